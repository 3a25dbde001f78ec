package com.teldania.teldania.android;

import org.json.JSONObject;
import org.junit.Before;

/**
 * A {@link StandInCase} whose app starts with Ada's account stored, as after a completed login.
 */
public abstract class SignedInCase extends StandInCase {

    /** The server's user object of the stored account. */
    protected JSONObject user;

    /** The id of the stored account. */
    protected long userId;

    @Before
    public final void signIn() throws Exception {
        user = storeAccount();
        userId = user.getLong("id");
    }
}
