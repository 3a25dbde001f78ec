package com.meldelia.levelup.ui.application;

import android.app.Application;

/**
 * The app's {@link Application}. Parsing callbacks and the carrier-billing screen check for it.
 */
public class LevelUpApplication extends Application {
}
