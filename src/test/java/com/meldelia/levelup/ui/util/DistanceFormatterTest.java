/*
 * Checks that distance formatting in miles rounds up to the next tenth of a mile, converting
 * meters with DistanceUtils.convert before passing the value to the formatter.
 */
package com.meldelia.levelup.ui.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.meldelia.levelup.core.util.DistanceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DistanceFormatterTest {

    private static String miles(final float meters) {
        final Context context = RuntimeEnvironment.getApplication();
        return DistanceFormatter.formatDistance(context,
                DistanceUtils.convert(meters, DistanceUtils.DistanceUnit.MILE),
                DistanceUtils.DistanceUnit.MILE);
    }

    @Test
    public void roundsMilesUpToATenth() {
        // One meter is far below a tenth of a mile but still shows 0.1; 300 meters is about 0.19
        // miles and rounds up to 0.2.
        assertEquals("0.1 mi", miles(1));
        assertEquals("0.2 mi", miles(300));
        // 1609.344 meters is exactly one mile, so it stays at 1.0; 1650 meters is about 1.025
        // miles and goes up to 1.1.
        assertEquals("1.0 mi", miles(1609.344f));
        assertEquals("1.1 mi", miles(1650));
    }
}
