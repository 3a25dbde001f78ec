/*
 * One test: once set up, the launcher starts the activity whose class name is stored in the
 * levelup_activity_main string resource, and then finishes itself.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.meldelia.levelup.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void handsOffToTheMainActivityAndFinishes() {
        final LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        final Intent started = shadowOf(activity).getNextStartedActivity();
        // The target comes from a string resource, so the test compares it with the component's
        // class name rather than with a class literal.
        assertEquals(activity.getString(R.string.levelup_activity_main),
                started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
