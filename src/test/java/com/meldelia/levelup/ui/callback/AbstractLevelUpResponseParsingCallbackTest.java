/*
 * Exercises the failure branches of the response-parsing callback by feeding canned responses to a
 * user refresh callback hosted by a bare FragmentActivity. One test calls processResponse directly
 * and expects a ResponseException. The others go through onResponse and then check which dialog or
 * dialog fragment the callback shows for HTTP 404, 401 and 426.
 */
package com.meldelia.levelup.ui.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;

import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.ResponseCode;
import com.meldelia.levelup.core.net.request.factory.AccessTokenRequest;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.fragment.RequestRetryingErrorDialogFragment;
import com.meldelia.levelup.ui.fragment.dialog.UpdateRequiredDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The response-parsing callback's failure branches, through the user refresh callback.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractLevelUpResponseParsingCallbackTest {

    private FragmentActivity activity;
    private UserRefreshCallback callback;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The request is never sent; each test hands a response to the callback directly.
        callback = new UserRefreshCallback(
                new AccessTokenRequest(activity, null).newUserRequest(), "tag");
    }

    /**
     * Delivers a response as the network layer would, then runs pending fragment transactions and
     * idles the main looper so that any dialog the callback shows is attached before the asserts.
     */
    private void deliver(final int httpStatus, final String body) {
        callback.onResponse(activity, new LevelUpResponse(httpStatus, body), null, false);
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void unparsableSuccessIsAParseError() {
        try {
            // A 200 response whose body is not JSON must be reported as a parse error that keeps
            // the original HTTP status.
            callback.processResponse(activity, new LevelUpResponse(200, "not json"));
            fail();
        } catch (LevelUpWorkerFragment.ResponseException e) {
            assertEquals(ResponseCode.ERROR_PARSING, e.response.status);
            assertEquals(200, e.response.httpStatusCode);
        }
    }

    @Test
    public void notFoundShowsTheErrorDialogWithTheServerMessage() {
        // The dialog must show the message taken from the errors array in the body.
        deliver(404, "{\"errors\":[{\"message\":\"No such user.\"}]}");
        assertNotNull(activity.getSupportFragmentManager()
                .findFragmentByTag(RequestRetryingErrorDialogFragment.class.getName()));
        final android.app.AlertDialog dialog =
                (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("No such user.", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void loginRequiredShowsTheLogoutDialog() {
        // A 401 with an empty body must still put up a dialog; only its presence is checked.
        deliver(401, "");
        assertNotNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void upgradeShowsTheUpdateRequiredDialog() {
        // 426 is HTTP Upgrade Required; the dialog fragment is looked up by its tag, which is its
        // class name.
        deliver(426, "");
        assertNotNull(activity.getSupportFragmentManager()
                .findFragmentByTag(UpdateRequiredDialogFragment.class.getName()));
    }
}
