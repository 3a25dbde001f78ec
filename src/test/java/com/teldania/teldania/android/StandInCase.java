package com.teldania.teldania.android;

import android.app.Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiStub;

/**
 * A test against a fresh database and its own stand-in server, which it closes at the end.
 */
public abstract class StandInCase {

    /** The application under test. */
    protected final Application app = RuntimeEnvironment.getApplication();

    /** The stand-in server of the running test. */
    protected ApiStub stub;

    @Before
    public final void startStandIn() throws Exception {
        Screens.resetDatabase();
        stub = new ApiStub();
    }

    /** Stores Ada's account, as a completed login does; @return the server's user object. */
    protected final JSONObject storeAccount() throws Exception {
        return StoredAccount.create(app, stub.accounts, "Ada", "ada@example.com", "secret1");
    }

    @After
    public final void closeStandIn() {
        stub.close();
    }
}
