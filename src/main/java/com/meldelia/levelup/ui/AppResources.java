/*
 * Republishes resource ids of the UI library's R class through nested classes grouped by resource
 * type, each field holding the same int as its R counterpart so both names resolve one resource.
 * Several types are spread over more than one class: arrays over two, booleans over three,
 * dimensions over two, integers over three, plurals over two, and styles over StyleIds and
 * OverrideStringIds, with some ids listed twice. The fields hold ids only; the values behind them
 * come from Resources calls at run time and can vary with device configuration. Deleting or
 * renaming a resource removes its R field, so every mirror of it must change too.
 */
package com.meldelia.levelup.ui;

/**
 * Resource ids of the UI library, grouped by resource type. Each constant is the
 * {@link R} id of the same name.
 */
public final class AppResources {

    /**
     * Animation ids.
     */
    public static final class AnimIds {
        /**
         * An R.anim id is loaded with AnimationUtils.loadAnimation(context, id), which builds a
         * new Animation object from the XML on every call.
         */
        public static final int levelup_locations_map_overlay_reveal =
                R.anim.levelup_locations_map_overlay_reveal;
        /**
         * Slide ids like these fit Activity.overridePendingTransition(enterAnim, exitAnim), which
         * must be called right after startActivity or finish to affect that transition; passing 0
         * for either side gives no animation on that side.
         */
        public static final int levelup_window_slide_down = R.anim.levelup_window_slide_down;
        public static final int levelup_window_slide_up = R.anim.levelup_window_slide_up;
    }

    /**
     * Array ids.
     */
    public static final class ArrayIds {
        /**
         * Array ids are read with Resources.getStringArray, getIntArray or obtainTypedArray, and
         * the call has to match how the array is declared in XML; items come back in the order the
         * XML lists them.
         */
        public static final int levelup_gender_labels = R.array.levelup_gender_labels;
        /**
         * Items that reference drawables are read as ids through
         * obtainTypedArray(id).getResourceId(i, defValue), and the TypedArray has to be recycled
         * once reading is done.
         */
        public static final int levelup_item_based_loyalty_progress_level_drawables =
                R.array.levelup_item_based_loyalty_progress_level_drawables;
        public static final int levelup_rewards_campaign_ids = R.array.levelup_rewards_campaign_ids;
        public static final int levelup_rewards_campaign_representations =
                R.array.levelup_rewards_campaign_representations;
        /**
         * Field names copy the R names exactly, so searching for a resource name finds both its R
         * field and this mirror.
         */
        public static final int levelup_ticket_category_key_names =
                R.array.levelup_ticket_category_key_names;
        public static final int levelup_ticket_category_key_values =
                R.array.levelup_ticket_category_key_values;
        public static final int levelup_tutorial_background_colors =
                R.array.levelup_tutorial_background_colors;
        /**
         * Arrays read side by side by index only agree when their XML keeps the same item order
         * and length; nothing in these ids links one array to another.
         */
        public static final int levelup_tutorial_headers = R.array.levelup_tutorial_headers;
        public static final int levelup_tutorial_images = R.array.levelup_tutorial_images;
        /**
         * Layout references in an array come back through getResourceId(i, 0), where the 0 default
         * marks an item that is not a resource reference.
         */
        public static final int levelup_tutorial_layouts = R.array.levelup_tutorial_layouts;
        public static final int levelup_tutorial_subtext = R.array.levelup_tutorial_subtext;
        public static final int levelup_visit_based_loyalty_progress_level_drawables =
                R.array.levelup_visit_based_loyalty_progress_level_drawables;
        public static final int navigation_not_payment_eligible_activity_names =
                R.array.navigation_not_payment_eligible_activity_names;
        public static final int navigation_payment_eligible_activity_icons =
                R.array.navigation_payment_eligible_activity_icons;
        public static final int navigation_payment_eligible_activity_labels =
                R.array.navigation_payment_eligible_activity_labels;
        public static final int navigation_payment_eligible_activity_names =
                R.array.navigation_payment_eligible_activity_names;
        /**
         * Like the rewards_ entries, this name has no levelup_ prefix; the mirror keeps R's
         * spelling whether or not the prefix is there.
         */
        public static final int status_level_step_colors = R.array.status_level_step_colors;
    }

    /**
     * Array ids (second name of {@link ArrayIds}).
     */
    public static final class array {
        /**
         * The array group holds two array ids that ArrayIds does not list, so an array id has to
         * be looked up in both classes.
         */
        public static final int levelup_tip_percentages = R.array.levelup_tip_percentages;
        public static final int rewards_reward_thresholds = R.array.rewards_reward_thresholds;
    }

    /**
     * Boolean ids.
     */
    public static final class BoolIds {
        /**
         * The field is the resource id, not the flag; Resources.getBoolean(id) returns the flag,
         * and a bools.xml under a configuration qualifier can give some devices a different value.
         */
        public static final int levelup_is_crashlytics_enabled =
                R.bool.levelup_is_crashlytics_enabled;
        /**
         * Testing the field itself instead of getBoolean(id) is true for any generated id, because
         * such ids are never zero.
         */
        public static final int levelup_is_google_maps_enabled =
                R.bool.levelup_is_google_maps_enabled;
        public static final int levelup_is_multi_merchant_whitelabel =
                R.bool.levelup_is_multi_merchant_whitelabel;
        public static final int levelup_is_onboarding_tutorial_enabled =
                R.bool.levelup_is_onboarding_tutorial_enabled;
    }

    /**
     * Boolean ids (second name of {@link BoolIds}).
     */
    public static final class BooleanIds {
        /**
         * BooleanIds holds one bool id that BoolIds does not, and BooleanResources holds yet
         * another, so a search for a flag must cover all three classes.
         */
        public static final int levelup_is_order_ahead_delivery_enabled =
                R.bool.levelup_is_order_ahead_delivery_enabled;
    }

    /**
     * Boolean ids (third name of {@link BoolIds}).
     */
    public static final class BooleanResources {
        /**
         * As in the other two boolean groups, only the id is stored here; the flag comes from
         * getBoolean.
         */
        public static final int levelup_enable_payment_preference_selection =
                R.bool.levelup_enable_payment_preference_selection;
    }

    /**
     * Color ids.
     */
    public static final class ColorIds {
        /**
         * A color id becomes an ARGB int through ContextCompat.getColor(context, id); if the
         * resource is a selector rather than one color, getColorStateList is needed to keep its
         * per-state colors.
         */
        public static final int levelup_activity_code_b_background =
                R.color.levelup_activity_code_b_background;
        public static final int levelup_activity_code_b_background_2 =
                R.color.levelup_activity_code_b_background_2;
        public static final int levelup_activity_code_b_tutorial_overlay_background =
                R.color.levelup_activity_code_b_tutorial_overlay_background;
        public static final int levelup_keypad_tip_selector_text_neutral =
                R.color.levelup_keypad_tip_selector_text_neutral;
        public static final int levelup_keypad_tip_selector_text_positive =
                R.color.levelup_keypad_tip_selector_text_positive;
        /**
         * Calls such as ImageView.setColorFilter(int) take the resolved color; passing this id
         * there instead would tint with the id's bit pattern read as a color.
         */
        public static final int levelup_merchant_reward_image_color_filter =
                R.color.levelup_merchant_reward_image_color_filter;
        public static final int status_level_highlighted_status_text =
                R.color.status_level_highlighted_status_text;
    }

    /**
     * Dimension ids.
     */
    public static final class DimenIds {
        /**
         * Resources.getDimensionPixelSize(id) converts to whole pixels for the screen density,
         * rounding and making any non-zero size at least one pixel; for example 8dp gives 12 px at
         * density 1.5 and 6 px at 0.75, while getDimension returns the unrounded float.
         */
        public static final int levelup_padding_pager_indicator_icons =
                R.dimen.levelup_padding_pager_indicator_icons;
        /**
         * View setters such as setMinimumHeight take the converted pixel count, not this id.
         */
        public static final int levelup_spinner_item_min_height =
                R.dimen.levelup_spinner_item_min_height;
    }

    /**
     * Dimension ids (second name of {@link DimenIds}).
     */
    public static final class DimensionIds {
        /**
         * The second dimension group adds one dimen id that DimenIds lacks;
         * getDimensionPixelOffset truncates instead of rounding, so 5.5 px gives 5 there but 6
         * from getDimensionPixelSize.
         */
        public static final int levelup_padding = R.dimen.levelup_padding;
    }

    /**
     * Drawable ids.
     */
    public static final class DrawableIds {
        /**
         * ContextCompat.getDrawable(context, id) returns a drawable that shares constant state
         * with others loaded from the same id, so mutate() must be called before changing its tint
         * or alpha if other views show it too.
         */
        public static final int levelup_credit_card_amex = R.drawable.levelup_credit_card_amex;
        /**
         * Each card image and its _gray form are separate drawable resources, so which one shows
         * depends only on which field the caller names.
         */
        public static final int levelup_credit_card_amex_gray =
                R.drawable.levelup_credit_card_amex_gray;
        public static final int levelup_credit_card_blank = R.drawable.levelup_credit_card_blank;
        public static final int levelup_credit_card_discover =
                R.drawable.levelup_credit_card_discover;
        public static final int levelup_credit_card_discover_gray =
                R.drawable.levelup_credit_card_discover_gray;
        public static final int levelup_credit_card_mastercard =
                R.drawable.levelup_credit_card_mastercard;
        public static final int levelup_credit_card_mastercard_gray =
                R.drawable.levelup_credit_card_mastercard_gray;
        public static final int levelup_credit_card_sprint = R.drawable.levelup_credit_card_sprint;
        public static final int levelup_credit_card_sprint_gray =
                R.drawable.levelup_credit_card_sprint_gray;
        public static final int levelup_credit_card_visa = R.drawable.levelup_credit_card_visa;
        public static final int levelup_credit_card_visa_gray =
                R.drawable.levelup_credit_card_visa_gray;
        public static final int levelup_ic_scan_code_loyalty =
                R.drawable.levelup_ic_scan_code_loyalty;
        public static final int levelup_ic_scan_code_pay = R.drawable.levelup_ic_scan_code_pay;
        /**
         * ImageView.setImageResource(id) reads and decodes the drawable on the UI thread when it
         * is called.
         */
        public static final int levelup_order_ahead_menu_item_card_web_image_placeholder =
                R.drawable.levelup_order_ahead_menu_item_card_web_image_placeholder;
        public static final int levelup_page_indicator_selected =
                R.drawable.levelup_page_indicator_selected;
        public static final int levelup_page_indicator_unselected =
                R.drawable.levelup_page_indicator_unselected;
        public static final int levelup_rewards_progress_image_0 =
                R.drawable.levelup_rewards_progress_image_0;
        public static final int levelup_rewards_status_step_background_highlighted =
                R.drawable.levelup_rewards_status_step_background_highlighted;
    }

    /**
     * View and tag ids.
     */
    public static final class IdResources {
        /**
         * A view id is resolved with findViewById on an inflated hierarchy, which returns null
         * when the layout in use has no view with that id; the same id can occur in several
         * layouts and is looked up per hierarchy.
         */
        public static final int category_spinner = R.id.category_spinner;
        public static final int category_text = R.id.category_text;
        public static final int code_screen_background = R.id.code_screen_background;
        public static final int levelup_activity_content = R.id.levelup_activity_content;
        /**
         * When an id like this serves as a container for FragmentTransaction.add or replace, the
         * view must be in the current layout when the transaction runs, or the fragment manager
         * throws for a missing view.
         */
        public static final int levelup_activity_fragment = R.id.levelup_activity_fragment;
        public static final int levelup_activity_onboarding_tutorial_button =
                R.id.levelup_activity_onboarding_tutorial_button;
        public static final int levelup_activity_onboarding_tutorial_viewpager =
                R.id.levelup_activity_onboarding_tutorial_viewpager;
        /**
         * The id only locates the view; click handling is attached in code, for example with
         * setOnClickListener on the found view.
         */
        public static final int levelup_claim_success_email_share =
                R.id.levelup_claim_success_email_share;
        public static final int levelup_claim_success_facebook_share =
                R.id.levelup_claim_success_facebook_share;
        public static final int levelup_claim_success_image = R.id.levelup_claim_success_image;
        public static final int levelup_claim_success_sharing_section =
                R.id.levelup_claim_success_sharing_section;
        public static final int levelup_claim_success_twitter_share =
                R.id.levelup_claim_success_twitter_share;
        public static final int levelup_code = R.id.levelup_code;
        public static final int levelup_credit_card_expiration =
                R.id.levelup_credit_card_expiration;
        public static final int levelup_credit_card_image = R.id.levelup_credit_card_image;
        public static final int levelup_credit_card_number = R.id.levelup_credit_card_number;
        public static final int levelup_credit_card_selected = R.id.levelup_credit_card_selected;
        public static final int levelup_date_picker = R.id.levelup_date_picker;
        public static final int levelup_delivery_address_extended_address =
                R.id.levelup_delivery_address_extended_address;
        public static final int levelup_delivery_address_locality =
                R.id.levelup_delivery_address_locality;
        public static final int levelup_delivery_address_postal_code =
                R.id.levelup_delivery_address_postal_code;
        public static final int levelup_delivery_address_region =
                R.id.levelup_delivery_address_region;
        public static final int levelup_delivery_address_street_address =
                R.id.levelup_delivery_address_street_address;
        public static final int levelup_expiration_date_picker_month =
                R.id.levelup_expiration_date_picker_month;
        public static final int levelup_expiration_date_picker_year =
                R.id.levelup_expiration_date_picker_year;
        public static final int levelup_expiration_date_spinner =
                R.id.levelup_expiration_date_spinner;
        public static final int levelup_fragment_content = R.id.levelup_fragment_content;
        public static final int levelup_fragment_onboarding_tutorial_background =
                R.id.levelup_fragment_onboarding_tutorial_background;
        public static final int levelup_fragment_onboarding_tutorial_header =
                R.id.levelup_fragment_onboarding_tutorial_header;
        public static final int levelup_fragment_onboarding_tutorial_image =
                R.id.levelup_fragment_onboarding_tutorial_image;
        public static final int levelup_fragment_onboarding_tutorial_subtext =
                R.id.levelup_fragment_onboarding_tutorial_subtext;
        public static final int levelup_gift_card_amount = R.id.levelup_gift_card_amount;
        public static final int levelup_gift_card_order_header_image =
                R.id.levelup_gift_card_order_header_image;
        public static final int levelup_gift_card_order_header_web_image =
                R.id.levelup_gift_card_order_header_web_image;
        public static final int levelup_keypad_container = R.id.levelup_keypad_container;
        public static final int levelup_keypad_key_backspace = R.id.levelup_keypad_key_backspace;
        /**
         * An R.id constant is a valid key for View.setTag(int, Object); keys that belong to the
         * framework or to no package make setTag throw IllegalArgumentException, which generated
         * app ids avoid.
         */
        public static final int levelup_list_item_claim_listener =
                R.id.levelup_list_item_claim_listener;
        public static final int levelup_list_item_credit_text = R.id.levelup_list_item_credit_text;
        /**
         * A tag stored under an id key is read back with getTag(sameId) as an Object, so the
         * reader casts it to whatever type the writer stored.
         */
        public static final int levelup_list_item_view_type = R.id.levelup_list_item_view_type;
        public static final int levelup_location_list_featured_webimageview =
                R.id.levelup_location_list_featured_webimageview;
        public static final int levelup_locations_map_overlay = R.id.levelup_locations_map_overlay;
        public static final int levelup_login_description = R.id.levelup_login_description;
        public static final int levelup_login_header = R.id.levelup_login_header;
        public static final int levelup_loyalty_progress_view = R.id.levelup_loyalty_progress_view;
        public static final int levelup_merchant_rewards_available_rewards =
                R.id.levelup_merchant_rewards_available_rewards;
        public static final int levelup_order_ahead_cart_footer =
                R.id.levelup_order_ahead_cart_footer;
        public static final int levelup_order_ahead_cart_review_order =
                R.id.levelup_order_ahead_cart_review_order;
        public static final int levelup_order_ahead_categories_pager =
                R.id.levelup_order_ahead_categories_pager;
        public static final int levelup_order_ahead_categories_tab =
                R.id.levelup_order_ahead_categories_tab;
        public static final int levelup_order_ahead_completed_order_order_item =
                R.id.levelup_order_ahead_completed_order_order_item;
        public static final int levelup_order_ahead_completed_order_recycler =
                R.id.levelup_order_ahead_completed_order_recycler;
        public static final int levelup_order_ahead_delivery_button =
                R.id.levelup_order_ahead_delivery_button;
        public static final int levelup_order_ahead_fulfillment_type_selector =
                R.id.levelup_order_ahead_fulfillment_type_selector;
        public static final int levelup_order_ahead_location_picker =
                R.id.levelup_order_ahead_location_picker;
        public static final int levelup_order_ahead_menu_content =
                R.id.levelup_order_ahead_menu_content;
        public static final int levelup_order_ahead_menu_error =
                R.id.levelup_order_ahead_menu_error;
        public static final int levelup_order_ahead_menu_header_spacer =
                R.id.levelup_order_ahead_menu_header_spacer;
        public static final int levelup_order_ahead_menu_item_card_name =
                R.id.levelup_order_ahead_menu_item_card_name;
        public static final int levelup_order_ahead_menu_item_card_price =
                R.id.levelup_order_ahead_menu_item_card_price;
        public static final int levelup_order_ahead_menu_item_card_web_image =
                R.id.levelup_order_ahead_menu_item_card_web_image;
        public static final int levelup_order_ahead_menu_item_special_instructions =
                R.id.levelup_order_ahead_menu_item_special_instructions;
        public static final int levelup_order_ahead_pickup_button =
                R.id.levelup_order_ahead_pickup_button;
        public static final int levelup_order_button = R.id.levelup_order_button;
        public static final int levelup_payment_type_credit_card =
                R.id.levelup_payment_type_credit_card;
        public static final int levelup_payment_type_debit_card =
                R.id.levelup_payment_type_debit_card;
        public static final int levelup_payment_type_header = R.id.levelup_payment_type_header;
        public static final int levelup_payment_type_remove = R.id.levelup_payment_type_remove;
        public static final int levelup_payment_type_remove_container =
                R.id.levelup_payment_type_remove_container;
        public static final int levelup_payment_type_skip = R.id.levelup_payment_type_skip;
        public static final int levelup_payment_type_sprint = R.id.levelup_payment_type_sprint;
        public static final int levelup_places_list_featured_pager =
                R.id.levelup_places_list_featured_pager;
        public static final int levelup_places_list_map = R.id.levelup_places_list_map;
        public static final int levelup_places_list_search = R.id.levelup_places_list_search;
        public static final int levelup_receipt_charged_later_to_card_divider =
                R.id.levelup_receipt_charged_later_to_card_divider;
        /**
         * A row and a divider with separate ids are separate views; setting the row to GONE leaves
         * the divider visible unless it is looked up and hidden as well.
         */
        public static final int levelup_receipt_charged_later_to_card_row =
                R.id.levelup_receipt_charged_later_to_card_row;
        public static final int levelup_receipt_charged_to_card =
                R.id.levelup_receipt_charged_to_card;
        public static final int levelup_receipt_charged_to_card_divider =
                R.id.levelup_receipt_charged_to_card_divider;
        public static final int levelup_receipt_charged_to_card_row =
                R.id.levelup_receipt_charged_to_card_row;
        public static final int levelup_receipt_contribution = R.id.levelup_receipt_contribution;
        /**
         * GONE takes a view out of the layout, while INVISIBLE hides it but keeps its space, so
         * the choice changes how neighbouring rows shift.
         */
        public static final int levelup_receipt_contribution_container =
                R.id.levelup_receipt_contribution_container;
        public static final int levelup_receipt_contribution_divider =
                R.id.levelup_receipt_contribution_divider;
        public static final int levelup_receipt_credit_applied =
                R.id.levelup_receipt_credit_applied;
        public static final int levelup_receipt_credit_applied_divider =
                R.id.levelup_receipt_credit_applied_divider;
        public static final int levelup_receipt_credit_applied_row =
                R.id.levelup_receipt_credit_applied_row;
        public static final int levelup_receipt_credit_used_caption =
                R.id.levelup_receipt_credit_used_caption;
        public static final int levelup_receipt_credit_used_divider =
                R.id.levelup_receipt_credit_used_divider;
        public static final int levelup_receipt_credit_used_row =
                R.id.levelup_receipt_credit_used_row;
        public static final int levelup_receipt_interstitial_button =
                R.id.levelup_receipt_interstitial_button;
        public static final int levelup_receipt_loyalty_earned_caption =
                R.id.levelup_receipt_loyalty_earned_caption;
        public static final int levelup_receipt_loyalty_earned_divider =
                R.id.levelup_receipt_loyalty_earned_divider;
        public static final int levelup_receipt_loyalty_earned_row =
                R.id.levelup_receipt_loyalty_earned_row;
        public static final int levelup_receipt_loyalty_section =
                R.id.levelup_receipt_loyalty_section;
        public static final int levelup_receipt_refunded = R.id.levelup_receipt_refunded;
        public static final int levelup_receipt_tip_amount = R.id.levelup_receipt_tip_amount;
        public static final int levelup_receipt_tip_divider = R.id.levelup_receipt_tip_divider;
        public static final int levelup_receipt_tip_row = R.id.levelup_receipt_tip_row;
        public static final int levelup_receipt_total_spent = R.id.levelup_receipt_total_spent;
        public static final int levelup_receipt_transaction_amount =
                R.id.levelup_receipt_transaction_amount;
        public static final int levelup_receipt_webimageview = R.id.levelup_receipt_webimageview;
        /**
         * The id carries no view type; the cast at the call site decides it, so a wrong cast fails
         * only at run time with ClassCastException.
         */
        public static final int levelup_recycler_view = R.id.levelup_recycler_view;
        public static final int levelup_recycler_view_title = R.id.levelup_recycler_view_title;
        public static final int levelup_rewards_current_status_blurb =
                R.id.levelup_rewards_current_status_blurb;
        public static final int levelup_rewards_current_status_label =
                R.id.levelup_rewards_current_status_label;
        public static final int levelup_rewards_item_earn_free =
                R.id.levelup_rewards_item_earn_free;
        public static final int levelup_rewards_must_spend = R.id.levelup_rewards_must_spend;
        public static final int levelup_rewards_progress = R.id.levelup_rewards_progress;
        public static final int levelup_rewards_progress_amount_towards_current_goal =
                R.id.levelup_rewards_progress_amount_towards_current_goal;
        public static final int levelup_rewards_progress_earn = R.id.levelup_rewards_progress_earn;
        public static final int levelup_rewards_progress_image =
                R.id.levelup_rewards_progress_image;
        public static final int levelup_rewards_progress_percent_towards_current_goal =
                R.id.levelup_rewards_progress_percent_towards_current_goal;
        public static final int levelup_rewards_progress_view = R.id.levelup_rewards_progress_view;
        public static final int levelup_rewards_progress_visit =
                R.id.levelup_rewards_progress_visit;
        public static final int levelup_rewards_remaining_spend_amount =
                R.id.levelup_rewards_remaining_spend_amount;
        public static final int levelup_rewards_remaining_steps =
                R.id.levelup_rewards_remaining_steps;
        public static final int levelup_rewards_spend_based_status_step_description =
                R.id.levelup_rewards_spend_based_status_step_description;
        public static final int levelup_rewards_spend_based_status_step_image =
                R.id.levelup_rewards_spend_based_status_step_image;
        public static final int levelup_rewards_spend_based_status_step_subtitle =
                R.id.levelup_rewards_spend_based_status_step_subtitle;
        public static final int levelup_rewards_spend_based_status_step_title =
                R.id.levelup_rewards_spend_based_status_step_title;
        public static final int levelup_rewards_spend_based_status_steps_list_container =
                R.id.levelup_rewards_spend_based_status_steps_list_container;
        public static final int levelup_rewards_visit_based_status_step_description =
                R.id.levelup_rewards_visit_based_status_step_description;
        public static final int levelup_rewards_visit_based_status_step_image =
                R.id.levelup_rewards_visit_based_status_step_image;
        public static final int levelup_rewards_visit_based_status_step_subtitle =
                R.id.levelup_rewards_visit_based_status_step_subtitle;
        public static final int levelup_rewards_visit_based_status_step_title =
                R.id.levelup_rewards_visit_based_status_step_title;
        public static final int levelup_rewards_visit_based_status_steps_list_container =
                R.id.levelup_rewards_visit_based_status_steps_list_container;
        public static final int levelup_rewards_will_earn = R.id.levelup_rewards_will_earn;
        public static final int levelup_spinner = R.id.levelup_spinner;
        public static final int levelup_sprint_caption_text = R.id.levelup_sprint_caption_text;
        public static final int levelup_sprint_disclaimer = R.id.levelup_sprint_disclaimer;
        public static final int levelup_sprint_instructions = R.id.levelup_sprint_instructions;
        /**
         * If this text view shows links from HTML, they only respond to taps after
         * setMovementMethod(LinkMovementMethod.getInstance()) is called on it.
         */
        public static final int levelup_terms_and_conditions = R.id.levelup_terms_and_conditions;
        public static final int levelup_user_favorite_location =
                R.id.levelup_user_favorite_location;
        public static final int levelup_user_first_name = R.id.levelup_user_first_name;
        public static final int levelup_user_last_name = R.id.levelup_user_last_name;
        public static final int levelup_visit_based_loyalty_progress_view =
                R.id.levelup_visit_based_loyalty_progress_view;
        /**
         * This field keeps the exact spelling of its R.id name, which comes from the android:id in
         * the layout XML, so renaming it in one place means renaming it in all of them.
         */
        public static final int levleup_merchant_rewards_empty_list_image =
                R.id.levleup_merchant_rewards_empty_list_image;
        public static final int loyalty_available_credit = R.id.loyalty_available_credit;
        public static final int scan_code_text = R.id.scan_code_text;
        public static final int tip_slider_text_layout = R.id.tip_slider_text_layout;
        public static final int view_pager = R.id.view_pager;
        public static final int view_pager_indicator = R.id.view_pager_indicator;
    }

    /**
     * Integer ids.
     */
    public static final class IntegerIds {
        /**
         * The field is an id; Resources.getInteger(id) returns the configured number, so
         * arithmetic on the field itself works with the id's large positive value, not the
         * setting.
         */
        public static final int levelup_assimilation_campaign_id =
                R.integer.levelup_assimilation_campaign_id;
        /**
         * If this value is used as a duration, calls such as Animator.setDuration take it as
         * milliseconds once it is read with getInteger.
         */
        public static final int levelup_long_animation_time = R.integer.levelup_long_animation_time;
        /**
         * An int holds at most 2147483647 milliseconds, about 24.8 days, so a product of such
         * values computed as int before widening to long can overflow.
         */
        public static final int levelup_security_timeout_millis =
                R.integer.levelup_security_timeout_millis;
        public static final int levelup_short_animation_time =
                R.integer.levelup_short_animation_time;
        /**
         * AppResources.integer lists this id as well; both fields hold the same int, so getInteger
         * gives the same value through either.
         */
        public static final int levelup_tip_us_cents_maximum_value =
                R.integer.levelup_tip_us_cents_maximum_value;
        public static final int levelup_visit_based_loyalty_campaign_id =
                R.integer.levelup_visit_based_loyalty_campaign_id;
    }

    /**
     * Integer ids (second name of {@link IntegerIds}).
     */
    public static final class IntegerResources {
        /**
         * This is the same R.integer id as IntegerIds.levelup_assimilation_campaign_id, listed
         * under a second class, so both change together when the resource is renamed.
         */
        public static final int levelup_assimilation_campaign_id =
                R.integer.levelup_assimilation_campaign_id;
    }

    /**
     * Integer ids (third name of {@link IntegerIds}).
     */
    public static final class integer {
        /**
         * The third integer group uses R's lowercase name, and its one field repeats
         * IntegerIds.levelup_tip_us_cents_maximum_value.
         */
        public static final int levelup_tip_us_cents_maximum_value =
                R.integer.levelup_tip_us_cents_maximum_value;
    }

    /**
     * Layout ids.
     */
    public static final class LayoutIds {
        /**
         * A layout id is inflated with LayoutInflater.inflate(id, parent, false) or passed to
         * setContentView; with attachToRoot true, inflate adds the view to parent and returns the
         * parent rather than the new view.
         */
        public static final int levelup_activity_add_credit_card =
                R.layout.levelup_activity_add_credit_card;
        public static final int levelup_activity_add_sprint_billing =
                R.layout.levelup_activity_add_sprint_billing;
        public static final int levelup_activity_assimilation =
                R.layout.levelup_activity_assimilation;
        public static final int levelup_activity_attributions =
                R.layout.levelup_activity_attributions;
        public static final int levelup_activity_cafeteria_mode_rewards =
                R.layout.levelup_activity_cafeteria_mode_rewards;
        public static final int levelup_activity_claim_failure =
                R.layout.levelup_activity_claim_failure;
        public static final int levelup_activity_claim_success =
                R.layout.levelup_activity_claim_success;
        public static final int levelup_activity_code_b = R.layout.levelup_activity_code_b;
        public static final int levelup_activity_completed_order =
                R.layout.levelup_activity_completed_order;
        public static final int levelup_activity_create_lock =
                R.layout.levelup_activity_create_lock;
        public static final int levelup_activity_deep_link = R.layout.levelup_activity_deep_link;
        public static final int levelup_activity_edit_credit_cards =
                R.layout.levelup_activity_edit_credit_cards;
        public static final int levelup_activity_external_online_ordering =
                R.layout.levelup_activity_external_online_ordering;
        public static final int levelup_activity_forgot_password =
                R.layout.levelup_activity_forgot_password;
        public static final int levelup_activity_locations_list =
                R.layout.levelup_activity_locations_list;
        public static final int levelup_activity_lock = R.layout.levelup_activity_lock;
        public static final int levelup_activity_logged_out_landing =
                R.layout.levelup_activity_logged_out_landing;
        public static final int levelup_activity_logout = R.layout.levelup_activity_logout;
        public static final int levelup_activity_menu = R.layout.levelup_activity_menu;
        public static final int levelup_activity_not_payment_eligible =
                R.layout.levelup_activity_not_payment_eligible;
        public static final int levelup_activity_onboarding_tutorial =
                R.layout.levelup_activity_onboarding_tutorial;
        public static final int levelup_activity_order_ahead =
                R.layout.levelup_activity_order_ahead;
        public static final int levelup_activity_payment_method_detail =
                R.layout.levelup_activity_payment_method_detail;
        public static final int levelup_activity_registration_flow =
                R.layout.levelup_activity_registration_flow;
        public static final int levelup_activity_registration_flow_favorite_location =
                R.layout.levelup_activity_registration_flow_favorite_location;
        public static final int levelup_code_screen_overlay_tutorial =
                R.layout.levelup_code_screen_overlay_tutorial;
        public static final int levelup_fragment_add_sprint_billing =
                R.layout.levelup_fragment_add_sprint_billing;
        public static final int levelup_fragment_claim_success =
                R.layout.levelup_fragment_claim_success;
        public static final int levelup_fragment_date_of_birth_picker =
                R.layout.levelup_fragment_date_of_birth_picker;
        public static final int levelup_fragment_deep_link = R.layout.levelup_fragment_deep_link;
        public static final int levelup_fragment_delivery_address_add =
                R.layout.levelup_fragment_delivery_address_add;
        public static final int levelup_fragment_delivery_address_picker =
                R.layout.levelup_fragment_delivery_address_picker;
        public static final int levelup_fragment_expiration_date_picker =
                R.layout.levelup_fragment_expiration_date_picker;
        public static final int levelup_fragment_expiration_date_spinner =
                R.layout.levelup_fragment_expiration_date_spinner;
        public static final int levelup_fragment_external_online_ordering =
                R.layout.levelup_fragment_external_online_ordering;
        public static final int levelup_fragment_gift_card_order =
                R.layout.levelup_fragment_gift_card_order;
        public static final int levelup_fragment_gift_card_order_confirmation =
                R.layout.levelup_fragment_gift_card_order_confirmation;
        public static final int levelup_fragment_gift_card_order_success =
                R.layout.levelup_fragment_gift_card_order_success;
        public static final int levelup_fragment_keypad_tip_selector =
                R.layout.levelup_fragment_keypad_tip_selector;
        public static final int levelup_fragment_location_picker =
                R.layout.levelup_fragment_location_picker;
        public static final int levelup_fragment_locations_list =
                R.layout.levelup_fragment_locations_list;
        /**
         * A fragment layout is inflated in onCreateView with the container as parent and
         * attachToRoot false, because the fragment manager attaches the returned view itself.
         */
        public static final int levelup_fragment_login = R.layout.levelup_fragment_login;
        public static final int levelup_fragment_loyalty_progress =
                R.layout.levelup_fragment_loyalty_progress;
        public static final int levelup_fragment_merchant_rewards =
                R.layout.levelup_fragment_merchant_rewards;
        public static final int levelup_fragment_optional_user_info =
                R.layout.levelup_fragment_optional_user_info;
        public static final int levelup_fragment_optional_user_info_favorite_location =
                R.layout.levelup_fragment_optional_user_info_favorite_location;
        public static final int levelup_fragment_order_ahead_completed_order =
                R.layout.levelup_fragment_order_ahead_completed_order;
        public static final int levelup_fragment_order_ahead_menu =
                R.layout.levelup_fragment_order_ahead_menu;
        public static final int levelup_fragment_receipt = R.layout.levelup_fragment_receipt;
        public static final int levelup_fragment_recycler_view =
                R.layout.levelup_fragment_recycler_view;
        public static final int levelup_fragment_registration =
                R.layout.levelup_fragment_registration;
        public static final int levelup_fragment_rewards_progress =
                R.layout.levelup_fragment_rewards_progress;
        public static final int levelup_fragment_seekbar_tip_selector =
                R.layout.levelup_fragment_seekbar_tip_selector;
        public static final int levelup_fragment_select_payment_preference =
                R.layout.levelup_fragment_select_payment_preference;
        public static final int levelup_fragment_select_payment_type =
                R.layout.levelup_fragment_select_payment_type;
        public static final int levelup_fragment_sign_up = R.layout.levelup_fragment_sign_up;
        public static final int levelup_fragment_support_ticket =
                R.layout.levelup_fragment_support_ticket;
        public static final int levelup_fragment_tip_selector =
                R.layout.levelup_fragment_tip_selector;
        public static final int levelup_fragment_transaction_history =
                R.layout.levelup_fragment_transaction_history;
        public static final int levelup_fragment_visit_based_loyalty_progress =
                R.layout.levelup_fragment_visit_based_loyalty_progress;
        public static final int levelup_fragment_visit_based_loyalty_steps =
                R.layout.levelup_fragment_visit_based_loyalty_steps;
        /**
         * List row layouts are inflated with the parent ViewGroup and false so the layout params
         * of the XML root apply; inflating with a null parent drops them.
         */
        public static final int levelup_list_item_credit_card =
                R.layout.levelup_list_item_credit_card;
        public static final int levelup_list_item_header = R.layout.levelup_list_item_header;
        public static final int levelup_list_item_location_all_locations =
                R.layout.levelup_list_item_location_all_locations;
        public static final int levelup_order_ahead_menu_item_card =
                R.layout.levelup_order_ahead_menu_item_card;
        public static final int levelup_order_ahead_special_instructions =
                R.layout.levelup_order_ahead_special_instructions;
        public static final int levelup_places_list_featured =
                R.layout.levelup_places_list_featured;
        public static final int levelup_places_list_loading_footer =
                R.layout.levelup_places_list_loading_footer;
        public static final int levelup_rewards_item_based_loyalty =
                R.layout.levelup_rewards_item_based_loyalty;
        public static final int levelup_rewards_spend_based_loyalty =
                R.layout.levelup_rewards_spend_based_loyalty;
        public static final int levelup_rewards_spend_based_status =
                R.layout.levelup_rewards_spend_based_status;
        public static final int levelup_rewards_spend_based_status_step =
                R.layout.levelup_rewards_spend_based_status_step;
        public static final int levelup_rewards_visit_based_loyalty =
                R.layout.levelup_rewards_visit_based_loyalty;
        public static final int levelup_rewards_visit_based_status =
                R.layout.levelup_rewards_visit_based_status;
        public static final int levelup_rewards_visit_based_status_step =
                R.layout.levelup_rewards_visit_based_status_step;
        public static final int levelup_seekbar_label_text_view =
                R.layout.levelup_seekbar_label_text_view;
        public static final int levelup_select_payment_type_skip_row =
                R.layout.levelup_select_payment_type_skip_row;
        public static final int levelup_ticket_category_item =
                R.layout.levelup_ticket_category_item;
        public static final int levelup_viewpager_featured_places =
                R.layout.levelup_viewpager_featured_places;
    }

    /**
     * Menu ids.
     */
    public static final class MenuIds {
        /**
         * A menu id is inflated with getMenuInflater().inflate(id, menu) in onCreateOptionsMenu,
         * which has to return true for the menu to be shown.
         */
        public static final int levelup_all_locations_list_activity =
                R.menu.levelup_all_locations_list_activity;
    }

    /**
     * Text appearance style ids (second name of {@link StyleIds}).
     */
    public static final class OverrideStringIds {
        /**
         * Every field here is an R.style id, the same five that StyleIds also lists; they are
         * applied as styles, for example with TextViewCompat.setTextAppearance(view, id), and not
         * read as strings.
         */
        public static final int levelup_status_levels_current_status_name_override =
                R.style.levelup_status_levels_current_status_name_override;
        /**
         * TextView.setTextAppearance(int) exists only from API 23; older devices need the
         * (Context, int) form, and TextViewCompat chooses between the two.
         */
        public static final int levelup_status_levels_individual_status_description_override =
                R.style.levelup_status_levels_individual_status_description_override;
        public static final int levelup_status_levels_individual_status_name_override =
                R.style.levelup_status_levels_individual_status_name_override;
        public static final int levelup_status_levels_individual_status_subtitle_override =
                R.style.levelup_status_levels_individual_status_subtitle_override;
        /**
         * A text appearance sets only the attributes it declares, and the view keeps its current
         * values for any attribute the style leaves out.
         */
        public static final int levelup_status_levels_next_status_teaser_step_name =
                R.style.levelup_status_levels_next_status_teaser_step_name;
    }

    /**
     * Plurals ids.
     */
    public static final class PluralIds {
        /**
         * getQuantityString(id, quantity, args) picks the plural form from quantity and fills
         * placeholders from args separately, so the count usually appears twice:
         * getQuantityString(id, 3, 3) uses the English other form with 3, while a quantity of 1
         * selects the one form.
         */
        public static final int levelup_place = R.plurals.levelup_place;
    }

    /**
     * Plurals ids (second name of {@link PluralIds}).
     */
    public static final class PluralsIds {
        /**
         * The second plurals group adds one id that PluralIds lacks; when a language's plural
         * category has no item in the resource, the other form is used instead.
         */
        public static final int levelup_merchant_rewards_available_rewards =
                R.plurals.levelup_merchant_rewards_available_rewards;
    }

    /**
     * Raw resource ids.
     */
    public static final class RawIds {
        /**
         * Resources.openRawResource(id) returns an InputStream over the file's bytes, and the
         * caller has to close it, in a finally block or with try-with-resources where the minimum
         * API allows it.
         */
        public static final int additional_attributions = R.raw.additional_attributions;
        /**
         * Raw files keep their bytes as stored, so text in them is decoded by the reader, for
         * example through an InputStreamReader with an explicit charset, not by the resource
         * system.
         */
        public static final int attributions = R.raw.attributions;
        public static final int attributions_google_play_services =
                R.raw.attributions_google_play_services;
    }

    /**
     * String ids.
     */
    public static final class StringIds {
        /**
         * Same id as PushResources.string.app_name; getString(id) returns the text for the current
         * locale and falls back to the default values folder when no translation exists.
         */
        public static final int app_name = R.string.app_name;
        public static final int levelup_activity_claim = R.string.levelup_activity_claim;
        public static final int levelup_activity_claim_failure =
                R.string.levelup_activity_claim_failure;
        public static final int levelup_activity_claim_success =
                R.string.levelup_activity_claim_success;
        public static final int levelup_activity_code_screen =
                R.string.levelup_activity_code_screen;
        public static final int levelup_activity_completed_order =
                R.string.levelup_activity_completed_order;
        public static final int levelup_activity_forgot_password =
                R.string.levelup_activity_forgot_password;
        public static final int levelup_activity_gift_card_order =
                R.string.levelup_activity_gift_card_order;
        public static final int levelup_activity_interstitial =
                R.string.levelup_activity_interstitial;
        public static final int levelup_activity_location_details =
                R.string.levelup_activity_location_details;
        public static final int levelup_activity_location_full_details =
                R.string.levelup_activity_location_full_details;
        public static final int levelup_activity_lock = R.string.levelup_activity_lock;
        public static final int levelup_activity_logged_out_landing =
                R.string.levelup_activity_logged_out_landing;
        public static final int levelup_activity_main = R.string.levelup_activity_main;
        public static final int levelup_activity_not_payment_eligible =
                R.string.levelup_activity_not_payment_eligible;
        public static final int levelup_activity_onboarding_tutorial =
                R.string.levelup_activity_onboarding_tutorial;
        public static final int levelup_activity_receipt = R.string.levelup_activity_receipt;
        public static final int levelup_activity_refer_a_friend =
                R.string.levelup_activity_refer_a_friend;
        /**
         * Strings used as analytics keys are still localizable resources, so if a translated
         * folder overrides one, the logged value changes with the device locale.
         */
        public static final int levelup_analytics_action_locations_search_performed =
                R.string.levelup_analytics_action_locations_search_performed;
        public static final int levelup_analytics_action_password_lock_attempt =
                R.string.levelup_analytics_action_password_lock_attempt;
        public static final int levelup_analytics_category_ui_action =
                R.string.levelup_analytics_category_ui_action;
        public static final int levelup_analytics_label_log_out =
                R.string.levelup_analytics_label_log_out;
        public static final int levelup_analytics_label_password_attempt_number =
                R.string.levelup_analytics_label_password_attempt_number;
        public static final int levelup_app_link_login_required =
                R.string.levelup_app_link_login_required;
        public static final int levelup_app_url_host_campaign_lowercase =
                R.string.levelup_app_url_host_campaign_lowercase;
        public static final int levelup_app_url_host_gift_card_order =
                R.string.levelup_app_url_host_gift_card_order;
        public static final int levelup_app_url_host_pay = R.string.levelup_app_url_host_pay;
        public static final int levelup_app_url_host_refer_a_friend =
                R.string.levelup_app_url_host_refer_a_friend;
        /**
         * getString(id, args) formats with String.format in the current locale, so placeholders
         * such as %d and %s must match the order and types of the args; a mismatch throws an
         * IllegalFormatException at run time, not at compile time.
         */
        public static final int levelup_assimilation_success_message_format =
                R.string.levelup_assimilation_success_message_format;
        public static final int levelup_callout_generic_interstitial =
                R.string.levelup_callout_generic_interstitial;
        /**
         * Dialog builders accept the id directly, for example AlertDialog.Builder.setTitle(int),
         * which resolves the text itself.
         */
        public static final int levelup_cc_add_expiration_date_dialog_title =
                R.string.levelup_cc_add_expiration_date_dialog_title;
        public static final int levelup_cc_add_expiration_date_label_format =
                R.string.levelup_cc_add_expiration_date_label_format;
        public static final int levelup_cc_add_expiration_date_label_with_year_format =
                R.string.levelup_cc_add_expiration_date_label_with_year_format;
        public static final int levelup_cc_edit_expiration_date_format =
                R.string.levelup_cc_edit_expiration_date_format;
        public static final int levelup_claim_success_how_to_hint_text_format =
                R.string.levelup_claim_success_how_to_hint_text_format;
        public static final int levelup_claim_success_overlay_text_format =
                R.string.levelup_claim_success_overlay_text_format;
        public static final int levelup_credit_prefix = R.string.levelup_credit_prefix;
        public static final int levelup_date_of_birth_picker_dialog_title =
                R.string.levelup_date_of_birth_picker_dialog_title;
        public static final int levelup_delivery_address_picker_title =
                R.string.levelup_delivery_address_picker_title;
        public static final int levelup_favorite_location_picker_dialog_title =
                R.string.levelup_favorite_location_picker_dialog_title;
        /**
         * AlertDialog.Builder.setNegativeButton(int, listener) takes the id directly, and a null
         * listener makes the button just dismiss the dialog.
         */
        public static final int levelup_gender_picker_dialog_button_negative =
                R.string.levelup_gender_picker_dialog_button_negative;
        public static final int levelup_gender_picker_dialog_title =
                R.string.levelup_gender_picker_dialog_title;
        public static final int levelup_generic_abort = R.string.levelup_generic_abort;
        public static final int levelup_generic_retry = R.string.levelup_generic_retry;
        /**
         * If this string holds HTML markup, it only becomes styled text after Html.fromHtml;
         * arguments formatted into it first are not escaped, so markup characters in them are
         * parsed as HTML unless they are escaped with TextUtils.htmlEncode.
         */
        public static final int levelup_gift_card_order_confirmation_at_html_format =
                R.string.levelup_gift_card_order_confirmation_at_html_format;
        public static final int levelup_gift_card_order_confirmation_message_html_format =
                R.string.levelup_gift_card_order_confirmation_message_html_format;
        public static final int levelup_gift_card_order_confirmation_message_none =
                R.string.levelup_gift_card_order_confirmation_message_none;
        public static final int levelup_gift_card_order_confirmation_to_email_html_format =
                R.string.levelup_gift_card_order_confirmation_to_email_html_format;
        public static final int levelup_gift_card_order_confirmation_to_name_and_email_html_format =
                R.string.levelup_gift_card_order_confirmation_to_name_and_email_html_format;
        public static final int levelup_gift_card_order_header_format =
                R.string.levelup_gift_card_order_header_format;
        public static final int levelup_gift_card_order_success_description_format =
                R.string.levelup_gift_card_order_success_description_format;
        public static final int levelup_gift_card_order_success_header_format =
                R.string.levelup_gift_card_order_success_header_format;
        public static final int levelup_global_error_field_cannot_be_blank =
                R.string.levelup_global_error_field_cannot_be_blank;
        public static final int levelup_global_error_field_email_not_valid =
                R.string.levelup_global_error_field_email_not_valid;
        public static final int levelup_google_play_services_title =
                R.string.levelup_google_play_services_title;
        public static final int levelup_google_play_services_unavailable =
                R.string.levelup_google_play_services_unavailable;
        public static final int levelup_keypad_tip_selector_tip_format =
                R.string.levelup_keypad_tip_selector_tip_format;
        public static final int levelup_location_full_details_available_credit_format =
                R.string.levelup_location_full_details_available_credit_format;
        public static final int levelup_location_not_found_message =
                R.string.levelup_location_not_found_message;
        public static final int levelup_location_not_found_positive_button_text =
                R.string.levelup_location_not_found_positive_button_text;
        public static final int levelup_location_not_found_title =
                R.string.levelup_location_not_found_title;
        public static final int levelup_locations_list_none_nearby =
                R.string.levelup_locations_list_none_nearby;
        public static final int levelup_locations_list_within_distance_format =
                R.string.levelup_locations_list_within_distance_format;
        public static final int levelup_locations_list_within_distance_near_you_format =
                R.string.levelup_locations_list_within_distance_near_you_format;
        public static final int levelup_locations_map_place_right_here =
                R.string.levelup_locations_map_place_right_here;
        /**
         * getString ignores plural rules, so a count placed with it keeps the same wording for 1
         * and for larger numbers, whereas getQuantityString chooses a form.
         */
        public static final int levelup_locations_map_showing_places_count_format =
                R.string.levelup_locations_map_showing_places_count_format;
        public static final int levelup_lock_confirm_the_lock_password =
                R.string.levelup_lock_confirm_the_lock_password;
        public static final int levelup_lock_create_a_lock_password =
                R.string.levelup_lock_create_a_lock_password;
        public static final int levelup_lock_disabled_dialog_message =
                R.string.levelup_lock_disabled_dialog_message;
        public static final int levelup_lock_disabled_dialog_title =
                R.string.levelup_lock_disabled_dialog_title;
        public static final int levelup_lock_enabled_dialog_message =
                R.string.levelup_lock_enabled_dialog_message;
        public static final int levelup_lock_enabled_dialog_title =
                R.string.levelup_lock_enabled_dialog_title;
        public static final int levelup_lock_enter_password = R.string.levelup_lock_enter_password;
        public static final int levelup_lock_incorrect_password =
                R.string.levelup_lock_incorrect_password;
        public static final int levelup_lock_passwords_do_not_match =
                R.string.levelup_lock_passwords_do_not_match;
        public static final int levelup_lock_too_many_attempts =
                R.string.levelup_lock_too_many_attempts;
        public static final int levelup_login_password_hint_format =
                R.string.levelup_login_password_hint_format;
        public static final int levelup_login_to_app_header_format =
                R.string.levelup_login_to_app_header_format;
        public static final int levelup_login_to_app_with_levelup_header_format =
                R.string.levelup_login_to_app_with_levelup_header_format;
        public static final int levelup_login_welcome_back_header_format =
                R.string.levelup_login_welcome_back_header_format;
        public static final int levelup_login_with_levelup_header =
                R.string.levelup_login_with_levelup_header;
        public static final int levelup_name = R.string.levelup_name;
        public static final int levelup_order_ahead_add_an_address =
                R.string.levelup_order_ahead_add_an_address;
        public static final int levelup_order_ahead_add_delivery_address_required =
                R.string.levelup_order_ahead_add_delivery_address_required;
        public static final int levelup_order_ahead_cart_review_order_format =
                R.string.levelup_order_ahead_cart_review_order_format;
        public static final int levelup_order_ahead_clear_cart_message =
                R.string.levelup_order_ahead_clear_cart_message;
        public static final int levelup_order_ahead_clear_cart_negative_button_text =
                R.string.levelup_order_ahead_clear_cart_negative_button_text;
        public static final int levelup_order_ahead_clear_cart_positive_button_text =
                R.string.levelup_order_ahead_clear_cart_positive_button_text;
        public static final int levelup_order_ahead_clear_cart_title =
                R.string.levelup_order_ahead_clear_cart_title;
        public static final int levelup_order_ahead_location_picker_title =
                R.string.levelup_order_ahead_location_picker_title;
        public static final int levelup_order_ahead_menu_missing =
                R.string.levelup_order_ahead_menu_missing;
        public static final int levelup_order_ahead_no_pickup_locations_found =
                R.string.levelup_order_ahead_no_pickup_locations_found;
        public static final int levelup_order_ahead_recreate_order_message =
                R.string.levelup_order_ahead_recreate_order_message;
        public static final int levelup_order_ahead_recreate_order_negative_button_text =
                R.string.levelup_order_ahead_recreate_order_negative_button_text;
        public static final int levelup_order_ahead_recreate_order_positive_button_text =
                R.string.levelup_order_ahead_recreate_order_positive_button_text;
        public static final int levelup_order_ahead_recreate_order_title =
                R.string.levelup_order_ahead_recreate_order_title;
        public static final int levelup_order_ahead_suggested_orders_tab_title =
                R.string.levelup_order_ahead_suggested_orders_tab_title;
        public static final int levelup_payment_type_header_format =
                R.string.levelup_payment_type_header_format;
        public static final int levelup_payment_type_sprint_caption =
                R.string.levelup_payment_type_sprint_caption;
        public static final int levelup_payment_type_sprint_wifi_dialog_message =
                R.string.levelup_payment_type_sprint_wifi_dialog_message;
        public static final int levelup_payment_type_sprint_wifi_dialog_title =
                R.string.levelup_payment_type_sprint_wifi_dialog_title;
        public static final int levelup_progress_dialog_default_text =
                R.string.levelup_progress_dialog_default_text;
        public static final int levelup_receipt_address_format =
                R.string.levelup_receipt_address_format;
        public static final int levelup_receipt_charged_to_card_format =
                R.string.levelup_receipt_charged_to_card_format;
        public static final int levelup_receipt_credit_used_format =
                R.string.levelup_receipt_credit_used_format;
        /**
         * If this string holds a date pattern for a formatter such as SimpleDateFormat, every
         * translation must keep valid pattern letters, since the constructor throws
         * IllegalArgumentException for a bad pattern.
         */
        public static final int levelup_receipt_date_format = R.string.levelup_receipt_date_format;
        public static final int levelup_receipt_interstitial_button_callout =
                R.string.levelup_receipt_interstitial_button_callout;
        public static final int levelup_receipt_levelup_credit_paid_format =
                R.string.levelup_receipt_levelup_credit_paid_format;
        public static final int levelup_receipt_loyalty_earned_format =
                R.string.levelup_receipt_loyalty_earned_format;
        public static final int levelup_receipt_refunded = R.string.levelup_receipt_refunded;
        public static final int levelup_reset_password_success =
                R.string.levelup_reset_password_success;
        public static final int levelup_rewards_credit_format =
                R.string.levelup_rewards_credit_format;
        public static final int levelup_rewards_item_earn_free =
                R.string.levelup_rewards_item_earn_free;
        public static final int levelup_rewards_remaining_spend =
                R.string.levelup_rewards_remaining_spend;
        public static final int levelup_rewards_remaining_steps =
                R.string.levelup_rewards_remaining_steps;
        public static final int levelup_rewards_spend_based_status_remaining_progress_finished =
                R.string.levelup_rewards_spend_based_status_remaining_progress_finished;
        public static final int levelup_rewards_spend_based_status_remaining_progress_format =
                R.string.levelup_rewards_spend_based_status_remaining_progress_format;
        public static final int levelup_rewards_spend_based_status_step_spend_requirement_format =
                R.string.levelup_rewards_spend_based_status_step_spend_requirement_format;
        public static final int levelup_rewards_status_current_step_format =
                R.string.levelup_rewards_status_current_step_format;
        public static final int levelup_rewards_status_current_step_format_default =
                R.string.levelup_rewards_status_current_step_format_default;
        public static final int levelup_rewards_status_step_name_format =
                R.string.levelup_rewards_status_step_name_format;
        public static final int levelup_rewards_visit_based_status_remaining_progress_finished =
                R.string.levelup_rewards_visit_based_status_remaining_progress_finished;
        public static final int levelup_rewards_visit_based_status_remaining_progress_format =
                R.string.levelup_rewards_visit_based_status_remaining_progress_format;
        public static final int levelup_rewards_visit_based_status_step_visit_requirement_format =
                R.string.levelup_rewards_visit_based_status_step_visit_requirement_format;
        public static final int levelup_scan_to_earn_rewards =
                R.string.levelup_scan_to_earn_rewards;
        public static final int levelup_scan_to_earn_rewards_and_pay =
                R.string.levelup_scan_to_earn_rewards_and_pay;
        public static final int levelup_seekbar_tip_selector_tooltip_format =
                R.string.levelup_seekbar_tip_selector_tooltip_format;
        public static final int levelup_select_payment_preference_instant_billing_description_text =
                R.string.levelup_select_payment_preference_instant_billing_description_text;
        public static final int levelup_select_payment_preference_instant_billing_option_text =
                R.string.levelup_select_payment_preference_instant_billing_option_text;
        public static final int levelup_select_payment_preference_instant_billing_submit_button_text =
                R.string.levelup_select_payment_preference_instant_billing_submit_button_text;
        public static final int levelup_select_payment_preference_monthly_billing_description_text_format =
                R.string.levelup_select_payment_preference_monthly_billing_description_text_format;
        public static final int levelup_select_payment_preference_monthly_billing_option_text =
                R.string.levelup_select_payment_preference_monthly_billing_option_text;
        public static final int levelup_select_payment_preference_monthly_billing_submit_button_text =
                R.string.levelup_select_payment_preference_monthly_billing_submit_button_text;
        public static final int levelup_select_payment_preference_preload_description_text_format =
                R.string.levelup_select_payment_preference_preload_description_text_format;
        public static final int levelup_select_payment_preference_preload_option_text =
                R.string.levelup_select_payment_preference_preload_option_text;
        public static final int levelup_select_payment_preference_preload_submit_button_text_format =
                R.string.levelup_select_payment_preference_preload_submit_button_text_format;
        public static final int levelup_sign_up_submit_button_text_format =
                R.string.levelup_sign_up_submit_button_text_format;
        public static final int levelup_sprint_disclaimer_html_format =
                R.string.levelup_sprint_disclaimer_html_format;
        public static final int levelup_sprint_generic_error_message =
                R.string.levelup_sprint_generic_error_message;
        public static final int levelup_sprint_generic_error_title =
                R.string.levelup_sprint_generic_error_title;
        public static final int levelup_sprint_instructions_html_format =
                R.string.levelup_sprint_instructions_html_format;
        public static final int levelup_tip_entry_format = R.string.levelup_tip_entry_format;
        public static final int levelup_tip_title_format = R.string.levelup_tip_title_format;
        /**
         * Title ids can go straight to Activity.setTitle(int), which resolves the string itself.
         */
        public static final int levelup_title_all_locations_list =
                R.string.levelup_title_all_locations_list;
        public static final int levelup_title_assimilation = R.string.levelup_title_assimilation;
        public static final int levelup_title_attributions = R.string.levelup_title_attributions;
        public static final int levelup_title_claim = R.string.levelup_title_claim;
        public static final int levelup_title_claim_failure = R.string.levelup_title_claim_failure;
        public static final int levelup_title_claim_success = R.string.levelup_title_claim_success;
        public static final int levelup_title_code = R.string.levelup_title_code;
        public static final int levelup_title_create_lock = R.string.levelup_title_create_lock;
        public static final int levelup_title_delivery_address_add =
                R.string.levelup_title_delivery_address_add;
        public static final int levelup_title_edit_cards = R.string.levelup_title_edit_cards;
        public static final int levelup_title_forgot_password =
                R.string.levelup_title_forgot_password;
        public static final int levelup_title_link_card = R.string.levelup_title_link_card;
        public static final int levelup_title_lock = R.string.levelup_title_lock;
        public static final int levelup_title_logged_out_landing =
                R.string.levelup_title_logged_out_landing;
        public static final int levelup_title_login = R.string.levelup_title_login;
        public static final int levelup_title_menu = R.string.levelup_title_menu;
        public static final int levelup_title_not_payment_eligible =
                R.string.levelup_title_not_payment_eligible;
        public static final int levelup_title_online_ordering =
                R.string.levelup_title_online_ordering;
        public static final int levelup_title_optional_user_info =
                R.string.levelup_title_optional_user_info;
        public static final int levelup_title_order_ahead = R.string.levelup_title_order_ahead;
        public static final int levelup_title_order_ahead_completed_order =
                R.string.levelup_title_order_ahead_completed_order;
        public static final int levelup_title_payment_method_detail =
                R.string.levelup_title_payment_method_detail;
        public static final int levelup_title_registration = R.string.levelup_title_registration;
        public static final int levelup_title_rewards = R.string.levelup_title_rewards;
        public static final int levelup_title_select_payment_preference =
                R.string.levelup_title_select_payment_preference;
        public static final int levelup_title_select_payment_type =
                R.string.levelup_title_select_payment_type;
        public static final int levelup_title_sign_up_format =
                R.string.levelup_title_sign_up_format;
        public static final int levelup_title_sprint_add = R.string.levelup_title_sprint_add;
        public static final int levelup_tutorial_done = R.string.levelup_tutorial_done;
        public static final int levelup_tutorial_skip = R.string.levelup_tutorial_skip;
        public static final int levelup_url_menu_internal_prefix =
                R.string.levelup_url_menu_internal_prefix;
        /**
         * A literal percent sign must be written as %% when text goes through getString(id, args);
         * for example %d%% with 25 gives 25%, while a lone % before a character that is not a
         * conversion throws UnknownFormatConversionException.
         */
        public static final int rewards_percent_format = R.string.rewards_percent_format;
        public static final int rewards_progress_earn = R.string.rewards_progress_earn;
        public static final int rewards_progress_earn_format =
                R.string.rewards_progress_earn_format;
        public static final int rewards_progress_spend = R.string.rewards_progress_spend;
        public static final int rewards_progress_visit_format =
                R.string.rewards_progress_visit_format;
    }

    /**
     * Style ids.
     */
    public static final class StyleIds {
        /**
         * Only levelup_rewards_text_appearance_money is unique to StyleIds; the other five fields
         * also appear in OverrideStringIds with the same values.
         */
        public static final int levelup_rewards_text_appearance_money =
                R.style.levelup_rewards_text_appearance_money;
        /**
         * A style id can also be passed to new ContextThemeWrapper(context, id) or as a view
         * constructor's defStyleRes; what it changes depends on the attributes the style declares.
         */
        public static final int levelup_status_levels_current_status_name_override =
                R.style.levelup_status_levels_current_status_name_override;
        public static final int levelup_status_levels_individual_status_description_override =
                R.style.levelup_status_levels_individual_status_description_override;
        public static final int levelup_status_levels_individual_status_name_override =
                R.style.levelup_status_levels_individual_status_name_override;
        public static final int levelup_status_levels_individual_status_subtitle_override =
                R.style.levelup_status_levels_individual_status_subtitle_override;
        public static final int levelup_status_levels_next_status_teaser_step_name =
                R.style.levelup_status_levels_next_status_teaser_step_name;
    }
}
