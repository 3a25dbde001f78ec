/*
 * Gives push notification code its string and drawable ids, each field copying the int of the
 * same-named field of the UI library's R class, under lowercase nested names that read like R's
 * own groups.
 */
package com.meldelia.levelup.push;

import com.meldelia.levelup.ui.R;

/**
 * Resources of the push notifications.
 */
public final class PushResources {

    /**
     * String ids.
     */
    public static final class string {
        /**
         * Holds the same id as AppResources.StringIds.app_name, so renaming that string resource
         * means changing both mirrors.
         */
        public static final int app_name = R.string.app_name;
        public static final int levelup_activity_push_default =
                R.string.levelup_activity_push_default;
        public static final int levelup_activity_push_permissions_request =
                R.string.levelup_activity_push_permissions_request;
        public static final int levelup_activity_push_receipt =
                R.string.levelup_activity_push_receipt;
        public static final int levelup_activity_push_refer_a_friend =
                R.string.levelup_activity_push_refer_a_friend;
        public static final int levelup_gcm_sender_id = R.string.levelup_gcm_sender_id;
        public static final int levelup_push_channel_name = R.string.levelup_push_channel_name;
    }

    /**
     * Drawable ids.
     */
    public static final class drawable {
        public static final int levelup_ic_stat_notify = R.drawable.levelup_ic_stat_notify;
    }
}
