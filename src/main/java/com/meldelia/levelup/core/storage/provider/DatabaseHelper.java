/*
 * Owns the app's single SQLite database. One helper per process creates the schema on first open,
 * turns on foreign-key enforcement each time the database is opened, and rebuilds most tables
 * whenever the stored version is older. createTables builds the oauths, payment_tokens and
 * preferences tables and then hands off to createCoreTables for the rest; each table is described
 * column by column with a TableBuilder and run with execSQL. onUpgrade drops only the tables named
 * in dropTables, so the three tables from createTables keep their rows, and version-gated steps
 * chosen by isUpgradeToVersion then reshape or migrate that kept data. Both onCreate and onUpgrade
 * finish by starting DatabasePreseedService with the application context held in mContext.
 */
package com.meldelia.levelup.core.storage.provider;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Build;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.meldelia.levelup.core.model.orderahead.OrderAheadConfiguration;
import com.meldelia.levelup.core.model.orderahead.OrderConveyance;
import com.meldelia.levelup.core.service.DatabasePreseedService;
import com.meldelia.levelup.core.storage.PreferenceReader;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.BuildVersions;

import java.util.Locale;

/**
 * {@link SQLiteOpenHelper} for the app's database.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Current database version.
     */
    private static final int DATABASE_VERSION = 66;

    /**
     * Database name that will persist at this location on internal storage.
     */
    private static final String DATABASE_NAME = "com.meldelia.levelup.app.sqlite3";

    /**
     * Class-specific lock.
     */
    private static final Object[] LOCK = new Object[1];

    /**
     * The object instance.
     */
    private static volatile DatabaseHelper sInstance;

    /**
     * Application context used for preseeding the database and writing preferences.
     */
    final Context mContext;

    /**
     * Helper method for building creation queries for this database.
     *
     * @param db the database to build the tables on
     */
    public static void createTables(final SQLiteDatabase db) {

        // These two tables are built through helpers that take the table name because onUpgrade
        // reuses the same helpers to build identical schemas under temporary names before copying
        // rows across.
        createOauthTable(db, "oauths");
        createPaymentTokensTable(db, "payment_tokens");

        // Create internal application preferences. The last argument of each column holds its
        // constraint flags.
        final TableBuilder preferences = new TableBuilder("preferences");
        // The version 40 upgrade step reads this table by matching the key column against a full
        // preference name, so key and value must keep these names.
        preferences.addIdColumn(BaseColumns._ID);
        preferences.addColumn("key", TableBuilder.ColumnType.TEXT, 6);
        preferences.addColumn("value", TableBuilder.ColumnType.TEXT, 0);
        // build() turns the columns added so far into one statement, and execSQL runs it at once,
        // so each table exists before the next builder starts.
        db.execSQL(preferences.build());

        // Create core tables
        createCoreTables(db);
    }

    /**
     * Builds the tables that onUpgrade throws away and rebuilds on every upgrade. Each of the 23
     * tables created here also appears in dropTables, so a table added here should be added there
     * as well, or an upgrade would try to create it while the old one still exists.
     */
    private static void createCoreTables(final SQLiteDatabase db) {

        // Unlike most tables here, app_constants keeps its list fields (merchant_ids,
        // custom_attributes) as BLOB columns rather than TEXT.
        final TableBuilder appConstants = new TableBuilder("app_constants");
        appConstants.addIdColumn(BaseColumns._ID);
        appConstants.addColumn("android_deeplink_prefix", TableBuilder.ColumnType.TEXT, 0);
        appConstants.addColumn("custom_attributes", TableBuilder.ColumnType.BLOB, 0);
        appConstants.addColumn("description", TableBuilder.ColumnType.TEXT, 0);
        appConstants.addColumn("merchant_ids", TableBuilder.ColumnType.BLOB, 0);
        appConstants.addColumn("id", TableBuilder.ColumnType.INTEGER, 6);
        appConstants.addColumn("image_url", TableBuilder.ColumnType.TEXT, 0);
        appConstants.addColumn("ios_deeplink_prefix", TableBuilder.ColumnType.TEXT, 0);
        appConstants.addColumn("menu_url", TableBuilder.ColumnType.TEXT, 0);
        appConstants.addColumn("name", TableBuilder.ColumnType.TEXT, 0);
        appConstants.addColumn("online_order_url", TableBuilder.ColumnType.TEXT, 0);
        appConstants.addColumn("windows_deeplink_prefix", TableBuilder.ColumnType.TEXT, 0);
        db.execSQL(appConstants.build());

        final TableBuilder apps = new TableBuilder("apps");
        apps.addIdColumn(BaseColumns._ID);
        apps.addColumn("id", TableBuilder.ColumnType.INTEGER, 6);
        apps.addColumn("description", TableBuilder.ColumnType.TEXT, 2);
        apps.addColumn("image_url", TableBuilder.ColumnType.TEXT, 0);
        apps.addColumn("name", TableBuilder.ColumnType.TEXT, 2);
        db.execSQL(apps.build());

        final TableBuilder campaignDetails = new TableBuilder("campaign_details");
        // The local id column for campaign_details takes its name from
        // CampaignDetailsContract.COLUMNS instead of BaseColumns._ID, like loyalties below; code
        // that queries these two tables must use that name.
        campaignDetails.addIdColumn(CampaignDetailsContract.COLUMNS);
        campaignDetails.addColumn("campaign_id", TableBuilder.ColumnType.INTEGER, 0);
        campaignDetails.addColumn("representation_type", TableBuilder.ColumnType.TEXT, 0);
        campaignDetails.addColumn("details", TableBuilder.ColumnType.TEXT, 0);
        db.execSQL(campaignDetails.build());

        // campaigns_v15 and campaigns share most columns, but only campaigns_v15 has campaign_type
        // and steps, while campaigns names its type column plain "type"; code that maps rows must
        // target the right table.
        final TableBuilder campaignsV15 = new TableBuilder("campaigns_v15");
        campaignsV15.addIdColumn(BaseColumns._ID);
        campaignsV15.addColumn("applies_to_all_merchants", TableBuilder.ColumnType.BOOLEAN, 0);
        campaignsV15.addColumn("campaign_type", TableBuilder.ColumnType.TEXT, 2);
        campaignsV15.addColumn("confirmation_html", TableBuilder.ColumnType.TEXT, 2);
        campaignsV15.addColumn("id", TableBuilder.ColumnType.INTEGER, 6);
        campaignsV15.addColumn("message_for_email_body", TableBuilder.ColumnType.TEXT, 0);
        campaignsV15.addColumn("message_for_email_subject", TableBuilder.ColumnType.TEXT, 0);
        campaignsV15.addColumn("message_for_facebook", TableBuilder.ColumnType.TEXT, 0);
        campaignsV15.addColumn("message_for_email_twitter", TableBuilder.ColumnType.TEXT, 0);
        campaignsV15.addColumn("name", TableBuilder.ColumnType.TEXT, 2);
        campaignsV15.addColumn("offer_html", TableBuilder.ColumnType.TEXT, 2);
        campaignsV15.addColumn("shareable", TableBuilder.ColumnType.BOOLEAN, 0);
        campaignsV15.addColumn("share_url_email", TableBuilder.ColumnType.TEXT, 0);
        campaignsV15.addColumn("share_url_facebook", TableBuilder.ColumnType.TEXT, 0);
        campaignsV15.addColumn("share_url_twitter", TableBuilder.ColumnType.TEXT, 0);
        campaignsV15.addColumn("sponsor", TableBuilder.ColumnType.TEXT, 0);
        campaignsV15.addColumn("steps", TableBuilder.ColumnType.TEXT, 0);
        campaignsV15.addColumn("value_amount", TableBuilder.ColumnType.INTEGER, 2);
        db.execSQL(campaignsV15.build());

        final TableBuilder campaigns = new TableBuilder("campaigns");
        campaigns.addIdColumn(BaseColumns._ID);
        campaigns.addColumn("applies_to_all_merchants", TableBuilder.ColumnType.BOOLEAN, 0);
        campaigns.addColumn("confirmation_html", TableBuilder.ColumnType.TEXT, 2);
        campaigns.addColumn("id", TableBuilder.ColumnType.INTEGER, 6);
        campaigns.addColumn("message_for_email_body", TableBuilder.ColumnType.TEXT, 0);
        campaigns.addColumn("message_for_email_subject", TableBuilder.ColumnType.TEXT, 0);
        campaigns.addColumn("message_for_facebook", TableBuilder.ColumnType.TEXT, 0);
        campaigns.addColumn("message_for_email_twitter", TableBuilder.ColumnType.TEXT, 0);
        campaigns.addColumn("name", TableBuilder.ColumnType.TEXT, 2);
        campaigns.addColumn("offer_html", TableBuilder.ColumnType.TEXT, 2);
        campaigns.addColumn("shareable", TableBuilder.ColumnType.BOOLEAN, 0);
        campaigns.addColumn("share_url_email", TableBuilder.ColumnType.TEXT, 0);
        campaigns.addColumn("share_url_facebook", TableBuilder.ColumnType.TEXT, 0);
        campaigns.addColumn("share_url_twitter", TableBuilder.ColumnType.TEXT, 0);
        campaigns.addColumn("sponsor", TableBuilder.ColumnType.TEXT, 0);
        campaigns.addColumn("type", TableBuilder.ColumnType.TEXT, 2);
        campaigns.addColumn("value_amount", TableBuilder.ColumnType.INTEGER, 2);
        db.execSQL(campaigns.build());

        final TableBuilder categories = new TableBuilder("categories");
        categories.addIdColumn(BaseColumns._ID);
        categories.addColumn("id", TableBuilder.ColumnType.INTEGER, 6);
        categories.addColumn("name", TableBuilder.ColumnType.TEXT, 2);
        db.execSQL(categories.build());

        final TableBuilder causeAffiliations = new TableBuilder("cause_affiliations");
        causeAffiliations.addIdColumn(BaseColumns._ID);
        // Here the id column is added with flag value 0, unlike the 6 used on id columns such as
        // those in apps, campaigns and claims, so it does not get the same constraints.
        causeAffiliations.addColumn("id", TableBuilder.ColumnType.INTEGER, 0);
        causeAffiliations.addColumn("percent_donation", TableBuilder.ColumnType.REAL, 2);
        db.execSQL(causeAffiliations.build());

        final TableBuilder claims = new TableBuilder("claims");
        claims.addIdColumn(BaseColumns._ID);
        claims.addColumn("campaign_id", TableBuilder.ColumnType.INTEGER, 0);
        claims.addColumn("code", TableBuilder.ColumnType.TEXT, 0);
        claims.addColumn("id", TableBuilder.ColumnType.INTEGER, 6);
        claims.addColumn("value_amount", TableBuilder.ColumnType.INTEGER, 0);
        claims.addColumn("value_remaining_amount", TableBuilder.ColumnType.INTEGER, 0);
        db.execSQL(claims.build());

        final TableBuilder creditCards = new TableBuilder("credit_cards");
        creditCards.addIdColumn(BaseColumns._ID);
        creditCards.addColumn("bin", TableBuilder.ColumnType.INTEGER, 0);
        creditCards.addColumn("debit", TableBuilder.ColumnType.INTEGER, 0);
        creditCards.addColumn("description", TableBuilder.ColumnType.TEXT, 0);
        creditCards.addColumn("expiration_month", TableBuilder.ColumnType.TEXT, 0);
        creditCards.addColumn("expiration_year", TableBuilder.ColumnType.TEXT, 0);
        creditCards.addColumn("id", TableBuilder.ColumnType.INTEGER, 6);
        creditCards.addColumn("last_4", TableBuilder.ColumnType.TEXT, 0);
        creditCards.addColumn("promoted", TableBuilder.ColumnType.INTEGER, 0);
        creditCards.addColumn("type", TableBuilder.ColumnType.TEXT, 0);
        db.execSQL(creditCards.build());

        // Rows here come from LastUpdatesContract.toContentValues: content_id is the SHA1 hash of
        // a table URI, its where clause and its arguments joined in order, and updated_at is the
        // date formatted by DateUtils.
        final TableBuilder lastUpdates = new TableBuilder("last_updates");
        lastUpdates.addIdColumn(BaseColumns._ID);
        lastUpdates.addColumn("content_id", TableBuilder.ColumnType.TEXT, 0);
        lastUpdates.addColumn("updated_at", TableBuilder.ColumnType.TEXT, 0);
        db.execSQL(lastUpdates.build());

        // Locations are keyed by the server id column. The merchant name and the menu URLs are
        // stored on each row, so a location can be shown without joining another table.
        final TableBuilder locations = new TableBuilder("locations");
        locations.addIdColumn(BaseColumns._ID);
        locations.addColumn("id", TableBuilder.ColumnType.INTEGER, 6);
        locations.addColumn("categories", TableBuilder.ColumnType.TEXT, 0);
        locations.addColumn("delivery_menu_url", TableBuilder.ColumnType.TEXT, 0);
        locations.addColumn("extended_address", TableBuilder.ColumnType.TEXT, 0);
        locations.addColumn("hours", TableBuilder.ColumnType.TEXT, 0);
        locations.addColumn("latitude", TableBuilder.ColumnType.INTEGER, 0);
        locations.addColumn("locality", TableBuilder.ColumnType.TEXT, 0);
        locations.addColumn("longitude", TableBuilder.ColumnType.INTEGER, 0);
        locations.addColumn("merchant_id", TableBuilder.ColumnType.INTEGER, 0);
        locations.addColumn("merchant_name", TableBuilder.ColumnType.TEXT, 0);
        locations.addColumn("name", TableBuilder.ColumnType.TEXT, 0);
        locations.addColumn("phone", TableBuilder.ColumnType.TEXT, 0);
        locations.addColumn("pickup_menu_url", TableBuilder.ColumnType.TEXT, 0);
        locations.addColumn("postal_code", TableBuilder.ColumnType.TEXT, 0);
        locations.addColumn("region", TableBuilder.ColumnType.TEXT, 0);
        locations.addColumn("shown", TableBuilder.ColumnType.BOOLEAN, 0);
        locations.addColumn("street_address", TableBuilder.ColumnType.TEXT, 0);
        locations.addColumn("last_updated", TableBuilder.ColumnType.TEXT, 0);
        db.execSQL(locations.build());

        final TableBuilder loyalties = new TableBuilder("loyalties");
        // merchant_id is added with flag value 4, which no other merchant_id column in this schema
        // uses.
        loyalties.addIdColumn(LoyaltiesContract.COLUMNS);
        loyalties.addColumn("loyalty_enabled", TableBuilder.ColumnType.BOOLEAN, 0);
        loyalties.addColumn("merchant_id", TableBuilder.ColumnType.INTEGER, 4);
        loyalties.addColumn("orders_count", TableBuilder.ColumnType.INTEGER, 0);
        loyalties.addColumn("progress_percentage", TableBuilder.ColumnType.INTEGER, 0);
        loyalties.addColumn("merchant_earn_amount", TableBuilder.ColumnType.INTEGER, 0);
        loyalties.addColumn("merchant_spend_amount", TableBuilder.ColumnType.INTEGER, 0);
        loyalties.addColumn("potential_credit_amount", TableBuilder.ColumnType.INTEGER, 0);
        loyalties.addColumn("savings_amount", TableBuilder.ColumnType.INTEGER, 0);
        loyalties.addColumn("spend_remaining_amount", TableBuilder.ColumnType.INTEGER, 0);
        loyalties.addColumn("total_volume_amount", TableBuilder.ColumnType.INTEGER, 0);
        db.execSQL(loyalties.build());

        // Create order-ahead tables
        final TableBuilder orderAheadCartItems = new TableBuilder("order_ahead_cart_items");
        // Every cart item column except special_instructions uses flag value 2. The selected
        // option ids are stored together in one BLOB column.
        orderAheadCartItems.addIdColumn(BaseColumns._ID);
        orderAheadCartItems.addColumn("amount", TableBuilder.ColumnType.INTEGER, 2);
        orderAheadCartItems.addColumn("description", TableBuilder.ColumnType.TEXT, 2);
        orderAheadCartItems.addColumn("menu_item_id", TableBuilder.ColumnType.INTEGER, 2);
        orderAheadCartItems.addColumn("name", TableBuilder.ColumnType.TEXT, 2);
        orderAheadCartItems.addColumn("option_ids", TableBuilder.ColumnType.BLOB, 2);
        orderAheadCartItems.addColumn("quantity", TableBuilder.ColumnType.INTEGER, 2);
        orderAheadCartItems.addColumn("special_instructions", TableBuilder.ColumnType.TEXT, 0);
        db.execSQL(orderAheadCartItems.build());

        // Besides creating this table, the method inserts one seed row, built through
        // OrderAheadConfigurationMapper, right after the execSQL below. Because createCoreTables
        // runs on both create and upgrade, and the table has just been dropped on upgrade, the
        // table always holds exactly that single row afterwards.
        final TableBuilder orderAheadConfigurations = new TableBuilder(
                "order_ahead_configurations");
        orderAheadConfigurations.addIdColumn(BaseColumns._ID);
        orderAheadConfigurations.addColumn("cart_location_id", TableBuilder.ColumnType.INTEGER, 0);
        orderAheadConfigurations.addColumn("delivery_address_id",
                TableBuilder.ColumnType.INTEGER, 0);
        orderAheadConfigurations.addColumn("fulfillment_type", TableBuilder.ColumnType.TEXT, 2);
        orderAheadConfigurations.addColumn("last_cart_add_at", TableBuilder.ColumnType.INTEGER, 0);
        orderAheadConfigurations.addColumn("last_delivery_address_id",
                TableBuilder.ColumnType.INTEGER, 0);
        orderAheadConfigurations.addColumn("last_pickup_location_id",
                TableBuilder.ColumnType.INTEGER, 0);
        orderAheadConfigurations.addColumn("menu_url", TableBuilder.ColumnType.TEXT, 0);
        orderAheadConfigurations.addColumn("selected_ready_time",
                TableBuilder.ColumnType.INTEGER, 0);
        orderAheadConfigurations.addColumn("tip_dollars", TableBuilder.ColumnType.INTEGER, 0);
        orderAheadConfigurations.addColumn("tip_percent", TableBuilder.ColumnType.INTEGER, 2);
        orderAheadConfigurations.addColumn("special_instructions", TableBuilder.ColumnType.TEXT,
                0);
        // The seed row that follows sets only the fulfillment type, PICKUP, and a final 0. Every
        // other field is null and becomes NULL in its column.
        db.execSQL(orderAheadConfigurations.build());

        // Seed the default order-ahead configuration.
        db.insert("order_ahead_configurations", null,
                OrderAheadConfigurationMapper.toContentValues(new OrderAheadConfiguration(null,
                        null, OrderConveyance.FulfillmentType.PICKUP, null, null, null, null,
                        null, null, null, 0)));

        // Orders are keyed by the text uuid column rather than an integer id, and the location and
        // merchant details are copied into the order row.
        final TableBuilder orders = new TableBuilder("orders");
        orders.addIdColumn(BaseColumns._ID);
        orders.addColumn("uuid", TableBuilder.ColumnType.TEXT, 6);
        orders.addColumn("balance_amount", TableBuilder.ColumnType.INTEGER, 0);
        orders.addColumn("bundle_closed_at", TableBuilder.ColumnType.TEXT, 0);
        orders.addColumn("bundle_descriptor", TableBuilder.ColumnType.TEXT, 0);
        orders.addColumn("contribution_amount", TableBuilder.ColumnType.INTEGER, 0);
        orders.addColumn("contribution_target_name", TableBuilder.ColumnType.TEXT, 0);
        orders.addColumn("created_at", TableBuilder.ColumnType.TEXT, 2);
        orders.addColumn("credit_applied_amount", TableBuilder.ColumnType.INTEGER, 0);
        orders.addColumn("credit_earned_amount", TableBuilder.ColumnType.INTEGER, 0);
        orders.addColumn("display_balance_amount", TableBuilder.ColumnType.INTEGER, 0);
        orders.addColumn("location_extended_address", TableBuilder.ColumnType.TEXT, 0);
        orders.addColumn("location_locality", TableBuilder.ColumnType.TEXT, 0);
        orders.addColumn("location_name", TableBuilder.ColumnType.TEXT, 0);
        orders.addColumn("location_postal_code", TableBuilder.ColumnType.TEXT, 0);
        orders.addColumn("location_region", TableBuilder.ColumnType.TEXT, 0);
        orders.addColumn("location_street_address", TableBuilder.ColumnType.TEXT, 0);
        orders.addColumn("location_id", TableBuilder.ColumnType.INTEGER, 0);
        orders.addColumn("merchant_name", TableBuilder.ColumnType.TEXT, 0);
        orders.addColumn("merchant_id", TableBuilder.ColumnType.INTEGER, 0);
        orders.addColumn("refunded_at", TableBuilder.ColumnType.TEXT, 0);
        orders.addColumn("requested_spend_amount", TableBuilder.ColumnType.INTEGER, 0);
        orders.addColumn("requested_total_amount", TableBuilder.ColumnType.INTEGER, 0);
        orders.addColumn("spend_amount", TableBuilder.ColumnType.INTEGER, 0);
        orders.addColumn("tip_amount", TableBuilder.ColumnType.INTEGER, 0);
        orders.addColumn("total_amount", TableBuilder.ColumnType.INTEGER, 0);
        orders.addColumn("transacted_at", TableBuilder.ColumnType.TEXT, 0);
        db.execSQL(orders.build());

        // Payment details beyond the listed amounts sit in the metadata BLOB column.
        final TableBuilder paymentMethods = new TableBuilder("payment_methods");
        paymentMethods.addIdColumn(BaseColumns._ID);
        paymentMethods.addColumn("description", TableBuilder.ColumnType.TEXT, 2);
        paymentMethods.addColumn("force_two_touch_in_store", TableBuilder.ColumnType.BOOLEAN, 0);
        paymentMethods.addColumn("metadata", TableBuilder.ColumnType.BLOB, 2);
        paymentMethods.addColumn("monthly_billing_day", TableBuilder.ColumnType.INTEGER, 0);
        paymentMethods.addColumn("monthly_transaction_limit_amount",
                TableBuilder.ColumnType.INTEGER, 0);
        paymentMethods.addColumn("payment_preference_type", TableBuilder.ColumnType.TEXT, 2);
        paymentMethods.addColumn("preload_reload_threshold_amount",
                TableBuilder.ColumnType.INTEGER, 0);
        paymentMethods.addColumn("preload_value_amount", TableBuilder.ColumnType.INTEGER, 0);
        paymentMethods.addColumn("type", TableBuilder.ColumnType.TEXT, 2);
        db.execSQL(paymentMethods.build());

        final TableBuilder recentlyCompletedOrders = new TableBuilder("recently_completed_orders");
        recentlyCompletedOrders.addIdColumn(BaseColumns._ID);
        recentlyCompletedOrders.addColumn("order_number", TableBuilder.ColumnType.TEXT, 2);
        recentlyCompletedOrders.addColumn("order_url", TableBuilder.ColumnType.TEXT, 2);
        recentlyCompletedOrders.addColumn("ready_time", TableBuilder.ColumnType.INTEGER, 2);
        db.execSQL(recentlyCompletedOrders.build());

        // The id column here is TEXT with flag value 2, while most other tables use an INTEGER id
        // with value 6.
        final TableBuilder rewards = new TableBuilder("rewards");
        rewards.addIdColumn(BaseColumns._ID);
        rewards.addColumn("created_at", TableBuilder.ColumnType.TEXT, 2);
        rewards.addColumn("description", TableBuilder.ColumnType.TEXT, 2);
        rewards.addColumn("expires_at", TableBuilder.ColumnType.TEXT, 0);
        rewards.addColumn("id", TableBuilder.ColumnType.TEXT, 2);
        rewards.addColumn("pausable", TableBuilder.ColumnType.BOOLEAN, 0);
        rewards.addColumn("paused", TableBuilder.ColumnType.BOOLEAN, 0);
        rewards.addColumn("source_campaign_id", TableBuilder.ColumnType.INTEGER, 0);
        rewards.addColumn("tags", TableBuilder.ColumnType.TEXT, 2);
        rewards.addColumn("title", TableBuilder.ColumnType.TEXT, 2);
        rewards.addColumn("usable", TableBuilder.ColumnType.BOOLEAN, 0);
        rewards.addColumn("usable_as_credit", TableBuilder.ColumnType.BOOLEAN, 0);
        rewards.addColumn("usable_now", TableBuilder.ColumnType.BOOLEAN, 0);
        rewards.addColumn("value_remaining_amount", TableBuilder.ColumnType.INTEGER, 0);
        db.execSQL(rewards.build());

        // scans keeps only free-form text in data alongside the local id.
        final TableBuilder scans = new TableBuilder("scans");
        scans.addIdColumn(BaseColumns._ID);
        scans.addColumn("data", TableBuilder.ColumnType.TEXT, 0);
        db.execSQL(scans.build());

        final TableBuilder userAddresses = new TableBuilder("user_addresses");
        userAddresses.addIdColumn(BaseColumns._ID);
        userAddresses.addColumn("address_type", TableBuilder.ColumnType.TEXT, 2);
        userAddresses.addColumn("extended_address", TableBuilder.ColumnType.TEXT, 0);
        userAddresses.addColumn("id", TableBuilder.ColumnType.INTEGER, 6);
        userAddresses.addColumn("latitude", TableBuilder.ColumnType.REAL, 2);
        userAddresses.addColumn("locality", TableBuilder.ColumnType.TEXT, 2);
        userAddresses.addColumn("longitude", TableBuilder.ColumnType.REAL, 2);
        userAddresses.addColumn("postal_code", TableBuilder.ColumnType.TEXT, 2);
        userAddresses.addColumn("region", TableBuilder.ColumnType.TEXT, 2);
        userAddresses.addColumn("street_address", TableBuilder.ColumnType.TEXT, 2);
        db.execSQL(userAddresses.build());

        // The server id here uses flag value 4, the same value used for merchant_id in loyalties.
        final TableBuilder users = new TableBuilder("users");
        users.addIdColumn(BaseColumns._ID);
        users.addColumn("id", TableBuilder.ColumnType.INTEGER, 4);
        users.addColumn("born_at", TableBuilder.ColumnType.TEXT, 0);
        users.addColumn("connected_to_facebook", TableBuilder.ColumnType.BOOLEAN, 0);
        users.addColumn("custom_attributes", TableBuilder.ColumnType.BLOB, 0);
        users.addColumn("debit_card_only", TableBuilder.ColumnType.BOOLEAN, 0);
        users.addColumn("email", TableBuilder.ColumnType.TEXT, 0);
        users.addColumn("first_name", TableBuilder.ColumnType.TEXT, 0);
        users.addColumn("gender", TableBuilder.ColumnType.TEXT, 0);
        users.addColumn("last_name", TableBuilder.ColumnType.TEXT, 0);
        users.addColumn("merchants_visited_count", TableBuilder.ColumnType.INTEGER, 2);
        users.addColumn("order_count", TableBuilder.ColumnType.INTEGER, 2);
        users.addColumn("phone", TableBuilder.ColumnType.TEXT, 0);
        users.addColumn("terms_accepted_at", TableBuilder.ColumnType.TEXT, 0);
        users.addColumn("global_credit_amount", TableBuilder.ColumnType.INTEGER, 0);
        users.addColumn("total_savings_amount", TableBuilder.ColumnType.INTEGER, 0);
        db.execSQL(users.build());

        // user_states is keyed by campaign_id, so each campaign can have only one progress row.
        final TableBuilder userStates = new TableBuilder("user_states");
        userStates.addIdColumn(BaseColumns._ID);
        userStates.addColumn("campaign_id", TableBuilder.ColumnType.INTEGER, 6);
        userStates.addColumn("current_cycle_percent_complete", TableBuilder.ColumnType.REAL, 2);
        userStates.addColumn("current_cycle_visit_number", TableBuilder.ColumnType.INTEGER, 2);
        userStates.addColumn("num_qualified_visits", TableBuilder.ColumnType.INTEGER, 2);
        userStates.addColumn("num_visits_from_next_reward", TableBuilder.ColumnType.INTEGER, 2);
        userStates.addColumn("visit_number_of_next_reward", TableBuilder.ColumnType.INTEGER, 2);
        db.execSQL(userStates.build());

        // Each web link row ties a location to a link type id, a title and a URL; all four columns
        // use flag value 2.
        final TableBuilder webLink = new TableBuilder("web_link");
        webLink.addIdColumn(BaseColumns._ID);
        webLink.addColumn("location_id", TableBuilder.ColumnType.INTEGER, 2);
        webLink.addColumn("web_link_type_id", TableBuilder.ColumnType.INTEGER, 2);
        webLink.addColumn("title", TableBuilder.ColumnType.TEXT, 2);
        webLink.addColumn("web_url", TableBuilder.ColumnType.TEXT, 2);
        db.execSQL(webLink.build());
    }

    /**
     * Creates the oauths schema under any table name. onCreate passes "oauths", and the version 33
     * upgrade passes a temporary name so that rows can be copied into the new layout.
     */
    private static void createOauthTable(final SQLiteDatabase db, final String name) {
        final TableBuilder oauths = new TableBuilder(name);
        oauths.addIdColumn(BaseColumns._ID);
        oauths.addColumn("oauth_token", TableBuilder.ColumnType.TEXT, 2);
        oauths.addColumn("merchant_id", TableBuilder.ColumnType.INTEGER, 0);
        oauths.addColumn("user_id", TableBuilder.ColumnType.INTEGER, 0);
        db.execSQL(oauths.build());
    }

    /**
     * Creates the payment_tokens schema under any table name. The version 37 upgrade uses it to
     * build a temporary copy, so this schema is also the one that survives the upgrade.
     */
    private static void createPaymentTokensTable(final SQLiteDatabase db, final String name) {
        final TableBuilder paymentTokens = new TableBuilder(name);
        paymentTokens.addIdColumn(BaseColumns._ID);
        paymentTokens.addColumn("id", TableBuilder.ColumnType.INTEGER, 6);
        paymentTokens.addColumn("data", TableBuilder.ColumnType.TEXT, 2);
        paymentTokens.addColumn("action", TableBuilder.ColumnType.TEXT, 0);
        paymentTokens.addColumn("message", TableBuilder.ColumnType.TEXT, 0);
        db.execSQL(paymentTokens.build());
    }

    /**
     * True when the version step lies in (oldVersion, newVersion]. For example, moving from 32 to
     * 66 gives 32 < 33 and 66 >= 33, so the 33 step runs; moving from 33 to 66 fails 33 < 33, so
     * it is skipped.
     */
    private static boolean isUpgradeToVersion(final int version, final int oldVersion,
            final int newVersion) {
        return oldVersion < version && newVersion >= version;
    }

    /**
     * @param tableName the table to drop
     * @return the query for dropping the table
     */
    static String dropTableSql(final String tableName) {
        // IF EXISTS turns the drop into a no-op in SQLite when the table is absent, so dropTables
        // can list tables that older databases may never have had.
        return ArgumentUtils.format("DROP TABLE IF EXISTS %s", new Object[] { tableName });
    }

    /**
     * Drops all tables from the given database.
     *
     * @param db the database to drop tables from
     */
    /* package */static void dropTables(final SQLiteDatabase db) {

        // oauths, payment_tokens and preferences are deliberately absent from this list, so an
        // upgrade keeps tokens, payment tokens and stored preferences while every core table is
        // emptied and rebuilt.
        db.execSQL(dropTableSql("app_constants"));
        db.execSQL(dropTableSql("apps"));
        db.execSQL(dropTableSql("campaigns"));
        db.execSQL(dropTableSql("campaign_details"));
        db.execSQL(dropTableSql("campaigns_v15"));
        db.execSQL(dropTableSql("categories"));
        db.execSQL(dropTableSql("cause_affiliations"));
        db.execSQL(dropTableSql("claims"));
        db.execSQL(dropTableSql("credit_cards"));
        db.execSQL(dropTableSql("last_updates"));
        db.execSQL(dropTableSql("locations"));
        db.execSQL(dropTableSql("loyalties"));
        db.execSQL(dropTableSql("order_ahead_cart_items"));
        db.execSQL(dropTableSql("order_ahead_configurations"));
        db.execSQL(dropTableSql("orders"));
        db.execSQL(dropTableSql("payment_methods"));
        db.execSQL(dropTableSql("recently_completed_orders"));
        db.execSQL(dropTableSql("rewards"));
        db.execSQL(dropTableSql("scans"));
        db.execSQL(dropTableSql("user_addresses"));
        db.execSQL(dropTableSql("users"));
        db.execSQL(dropTableSql("user_states"));
        db.execSQL(dropTableSql("web_link"));

        // Tables that are no longer created by this helper.
        db.execSQL(dropTableSql("cohorts"));
        // These names are dropped only so that databases from earlier schemas lose them; nothing
        // in this class creates them again.
        db.execSQL(dropTableSql("merchant_rewards"));
        db.execSQL(dropTableSql("merchants"));
        db.execSQL(dropTableSql("monetary_values"));
        db.execSQL(dropTableSql("order_ahead_order_items"));
    }

    /**
     * @param context {@link Context} that will be used to access application resources
     * @return the singleton {@link DatabaseHelper} that should be used in this process
     */
    public static DatabaseHelper getInstance(final Context context) {
        // Double-checked locking: the volatile field is read once without the lock, and the lock
        // is taken only while no instance exists yet. The context argument matters only on the
        // call that creates the instance; later calls ignore it.
        DatabaseHelper ret = sInstance;

        // Standard synchronized singleton access
        if (null == ret) {
            // LOCK is a private array used only as a monitor, so no other code can hold this lock.
            synchronized (LOCK) {

                // Read again inside the lock because another thread may have created the instance
                // between the first check and acquiring the lock.
                ret = sInstance;

                if (null == ret) {
                    ret = new DatabaseHelper(context);
                    // The instance is fully constructed before it is published to the volatile
                    // field, so threads that read it without the lock see a finished object.
                    sInstance = ret;

                }
            }
        }

        return ret;
    }

    private DatabaseHelper(final Context context) {
        // The file name and version are fixed here. SQLiteOpenHelper compares DATABASE_VERSION
        // with the version stored in the file to decide whether to call onCreate or onUpgrade on
        // first access.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Keeping the application context rather than the caller's context stops this process-wide
        // singleton from holding on to a shorter-lived context such as an activity.
        mContext = ArgumentUtils.checkNotNull(context.getApplicationContext());
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file has no stored version, and runs
        // it inside a transaction; that is why every table is created here in one pass.
        createTables(ArgumentUtils.checkNotNull(db));
        // The service is started only after all tables exist, so whatever it writes finds the
        // schema in place.
        DatabasePreseedService.start(mContext);
    }

    @Override
    public void onOpen(final SQLiteDatabase db) {
        // onOpen runs on every open, after onCreate or onUpgrade when those are needed.
        super.onOpen(db);

        if (!BuildVersions.isAtLeastJellyBean()) {
            db.execSQL("PRAGMA foreign_keys = ON;");
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onConfigure(final SQLiteDatabase db) {
        super.onConfigure(db);
        // On Jelly Bean and later, foreign keys are enabled here, before create or upgrade work
        // runs on the connection.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
            final int newVersion) {
        // The core tables are dropped and rebuilt first, whatever oldVersion is, so every upgrade
        // leaves them empty apart from the seeded order-ahead row until the preseed service runs.
        final SQLiteDatabase internaldb = ArgumentUtils.checkNotNull(db);
        dropTables(internaldb);
        createCoreTables(internaldb);

        // Each gated step below tests the same oldVersion and newVersion on its own, so a jump
        // across several thresholds runs all the matching steps in ascending order.
        if (isUpgradeToVersion(33, oldVersion, newVersion)) {

            // Rebuild the oauths table: create new, copy data, drop old, rename new.

            final String tempOAuthsTableName = "oauths_UPGRADE";
            // Only these two columns are carried over; merchant_id in the new table starts NULL
            // for each copied row.
            final String[] oAuthColumns = new String[] { "oauth_token", "user_id" };

            // The new table uses the current oauths schema under a temporary name, because the old
            // table still holds the rows to copy.
            createOauthTable(internaldb, tempOAuthsTableName);

            // Copy all data from the existing oauths table to the new temporary oauths table.
            final SQLiteQueryBuilder oauthQueryBuilder = new SQLiteQueryBuilder();
            oauthQueryBuilder.setTables("oauths");
            // With no selection, grouping or ordering, the builder yields a plain SELECT of the
            // listed columns from oauths. Appended to the INSERT below, it copies every existing
            // row into the temporary table.
            final String query = oauthQueryBuilder.buildQuery(oAuthColumns, null, null, null, null,
                    null);
            // The INSERT names the same columns in the same order as the SELECT, so values land in
            // the matching columns by position.
            internaldb.execSQL("INSERT INTO " + tempOAuthsTableName + " (" + TextUtils.join(", ", oAuthColumns)
                    + ") " + query);

            // Drop the existing oauths table and rename the temporary one.
            internaldb.execSQL(dropTableSql("oauths"));
            // Renaming after the drop gives the rebuilt table the name the rest of the code uses;
            // if the rename came first, it would clash with the existing oauths table.
            internaldb.execSQL("ALTER TABLE " + tempOAuthsTableName + " RENAME TO "
                    + "oauths");
        }

        // Same create, copy, drop and rename sequence as above, applied to payment_tokens.
        if (isUpgradeToVersion(37, oldVersion, newVersion)) {

            // Rebuild the payment_tokens table: create new, copy data, drop old, rename new.

            final String tempPaymentTokensTableName = "payment_tokens_UPGRADE";
            // Only data and id are copied; action and message start NULL in every migrated row.
            final String[] paymentTokenColumns = new String[] { "data", "id", };

            createPaymentTokensTable(internaldb, tempPaymentTokensTableName);

            // Copy all data from the existing payment tokens table to the new temporary one.
            final SQLiteQueryBuilder paymentTokenQueryBuilder = new SQLiteQueryBuilder();
            paymentTokenQueryBuilder.setTables("payment_tokens");
            // This SELECT reads data and id from the old table in that order, matching the column
            // list of the INSERT below.
            final String query = paymentTokenQueryBuilder.buildQuery(paymentTokenColumns, null,
                    null,
                    null, null,
                    null);
            internaldb.execSQL("INSERT INTO " + tempPaymentTokensTableName + " (" + TextUtils.join(", ", paymentTokenColumns)
                    + ") " + query);

            // Drop the existing payment tokens table and rename the temporary one.
            internaldb.execSQL(dropTableSql("payment_tokens"));
            internaldb.execSQL("ALTER TABLE " + tempPaymentTokensTableName + " RENAME TO "
                    + "payment_tokens");
        }

        // Moves the stored push-toggle preference into the beacon-scan preference. The preferences
        // table was not dropped above, so the old value is still readable here. If no value can be
        // read, true is written.
        if (isUpgradeToVersion(40, oldVersion, newVersion)) {
            // Step 1. Get the current push notifications toggle state
            boolean isBeaconEnabled = true;

            final String pushToggleKey =
                    "com.meldelia.levelup.push.storage.preference.boolean_notifications_toggle";
            // Only the value column is fetched, and it is matched by key. With the format below,
            // the selection becomes "key = ?" and the argument is the full toggle name.
            final String[] projection = new String[] {"value"};
            final String selection = String.format(Locale.US, "%s = ?", "key");
            final String[] selectionArgs = new String[] {pushToggleKey};
            Cursor cursor = null;

            // The cursor is closed in finally so that it is released even if getColumnIndexOrThrow
            // throws because value is missing.
            try {
                cursor = internaldb.query(
                        "preferences",
                        projection,
                        selection,
                        selectionArgs,
                        null, // group by
                        null, // having
                        null // sort
                );
                final int valueColumn = cursor.getColumnIndexOrThrow("value");
                // The stored value is used only when exactly one row matches. No row, or duplicate
                // rows for the key, leave the default of true.
                if (1 == cursor.getCount()) {
                    cursor.moveToFirst();
                    String valueString = cursor.getString(valueColumn);
                    if (null != valueString) {
                        // Boolean.valueOf gives true only for "true" in any letter case. "false",
                        // "1" or other text give false, while a null value keeps the default true.
                        isBeaconEnabled = Boolean.valueOf(valueString);
                    }
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }

            // Step 2. Write it to the new beacon scanning enabled prefs key
            PreferenceReader.putBoolean(internaldb,
                    "com.meldelia.levelup.beacon.storage.preference.BEACON_SCAN_ENABLED",
                    isBeaconEnabled);
        }

        // The preseed service is started after every upgrade as well, since the core tables it
        // serves were just emptied.
        DatabasePreseedService.start(mContext);
    }
}
