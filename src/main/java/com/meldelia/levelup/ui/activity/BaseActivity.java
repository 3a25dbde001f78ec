package com.meldelia.levelup.ui.activity;

/**
 * The base of the activities that are no drawer screens of their own; it behaves as
 * {@link BaseDrawerActivity}, whose navigation mode the theme selects.
 */
public abstract class BaseActivity extends BaseDrawerActivity {
}
