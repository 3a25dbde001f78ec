package com.meldelia.levelup.resources;

/**
 * Resources related to sounds.
 */
public final class SoundResources {

    /**
     * Resources related to sounds.
     */
    public static final class Sounds {

        /**
         * Sound played when a beep event occurs.
         */
        public static final int beep;

        static {
            // Set in a static block, so it is not a compile-time constant and is not inlined into
            // callers.
            beep = 2131034115;
        }
    }
}
