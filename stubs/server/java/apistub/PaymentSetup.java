/*
 * Part of the stand-in API server (see ApiServer): setting up a payment method. Adds a card from
 * the signed card fields, removes the payment method, offers the payment preferences, and runs the
 * carrier billing set-up with the carrier's lookup URL.
 */
package apistub;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cards arrive as {@code {"credit_card": {"encrypted_number", "encrypted_cvv",
 * "encrypted_expiration_month", "encrypted_expiration_year", "postal_code"}}}; each encrypted
 * field is a token {@code $bt3|android_2_1_0$<key>$<data>}: the AES key encrypted with the
 * RSA key whose public half is the app's {@code levelup_credit_card_signing_key}, and the IV and
 * AES/CBC ciphertext of the field. Carrier accounts go through the stages the app polls: created,
 * processing (202), ready with the lookup URL, updated, processing, set up.
 */
public final class PaymentSetup {

    /** The private half of the app's card signing key (PKCS#8, Base64). */
    private static final String SIGNING_PRIVATE_KEY = "MIIEuwIBADANBgkqhkiG9w0BAQEFAASCBKUwggShAgEAAoIBAQDGV7yOeaCG53lK5CgFOFD3QNIe7xgaQsAWT3nmjBRqfomWLKjaowO/gH7Tele9v90jWd1wk1nqg2VxBEvHQuTcuKcmReIx68PpgZJiyE1ebsLaXayoyx5WrdN0mKkywKeFsUdHm/M4xplj1yUGVaf0NfOp+rkuKuG3u2hJCf1a6oDrgdgaif62LUGaMsnvkqYQNMJ+0v2Ff1LLQHmF8OHZ8gfvsexgSDJtUqkCrQB4IlwqpifyDdzW5l++kv55lSOgQggDPX2L38nQruMoX2XDIH3ANv60zYuLzcaJXH1o2Yz5fXkEiz5DDNMaWZHLX+7MRzTDTNUthnq132XPECUSSlBSJAGGawUSUZeZrlwrSuk++nxxGgK7wx2EYaJKyKLt/ZHUeO1UlP8lgKariBzi+7I9aMRndW4m50p3aXB9a7egM7RVz5GjKwlKXQ882LQSb95/9NgSFpHIpvBULfchwd0fGpeGnZTihaSkCUQPDivXaQocDn5pF/6aYkErfmurOVBVJQ/TxrjStxjQmbnu2wFVUpgqZhzuhfhFivauFOzE5gmWw5sWqdvn8GEydZ0aBzEt6uE1N5s79Yd6vQH9pJH79vhOJNLFTij5XBJme1/QNnI/LaKfr1sJOfO+eYqr2JnTBDj3VWeGU8jBwBn718E1z4PtI/UE4/ZTDH44CNCm5vHA4V4UkKKKqEH5w7dKE4oExRue4Uq5CRuXZvTxotmNeB0nzUBEZOOA1ujGb5OyEvQrfROiEbtsjV0SWeKSXBdusblEN5jAmqp3NJwJyJ2tIy967VIGA0rpcye6uBWClMUhg1t5UGI88br3gMk+/tMGygHTKJfIUzA8RjUYwCXrIqyGqDpJU/aP3xECzKEIs4Pots9Qn8t5AOyvKJUWz/VJOiPS4m7xjbZ/V9ulH5grA6RGiaDOUUGp91cCLHWb7HftQck4mE+HupPb5pUhrSYdq8h9u3d1LkC0hFyfjLJzPmXkS5x6wjsnvwho1KgWKj5ZIVJ0QTD9LOe8daAfiYkDJYOMbc0+ogy+GL/68rHEjFYiKjlLU+fYNwQTxQcz8eih944/byrL4dQuv0hVbZq9h/4R6PI3vqc5UCsp0EOG5tu09488iAMemn6PzW4D54fYp1UKqhEQAc0V0xpIzCti7txKEMUiZolup8w3nz7g8Sk2MXL78M34iKDDd4RdFRcDFcyiVNfnpVxH7BK28pSTPuSZPG0k0EKRBAQjcz1WU5HrUp0d/3QhkkobIIM1T001PpstnQ92U8UU2zqozKiNo8BV+e+CrvPIUyMGafyzS3BfxAZY+U3TSwyGqmd+eSEHLor55uOMH08KEAGL6l4h7mtW66IO+sppPIDW9hwzc5bkC0bIYfDjQXn1f2/KAy6TDhccSl31xezRplJikDgiIm7aLQrehmZ70pRQpnma15meD5SqUdZ+t5eHivBpNHrGsG2/BZLCkRVjEDQHZJC1lzfHiAgeySm46K7Iketkgwcn5juvUynmyvoFVdOCWEQdojmcUI8lb2kVsoBEP49DSW74y/LbBG1c4Op1Uuja49FBHS0r";

    /** The carrier and number the lookup URL reports. */
    public static final String CARRIER = "Sprint";
    public static final String MOBILE_DEVICE_NUMBER = "5555550100";

    private final Accounts accounts;
    private final Payments payments;
    private final String baseUrl;
    private final Map<Long, JSONObject> carrierAccounts = new LinkedHashMap<>();
    private final Map<Long, Long> carrierAccountOwners = new LinkedHashMap<>();
    private final Map<Long, Boolean> processing = new LinkedHashMap<>();
    private long nextCarrierAccountId = 1;

    /** Serves the payment set-up requests on {@code server}. */
    public PaymentSetup(final ApiServer server, final Accounts accounts, final Payments payments) {
        this.accounts = accounts;
        this.payments = payments;
        this.baseUrl = server.baseUrl();
        server.route("POST", "/v15/credit_cards", call -> {
            final JSONObject user = accounts.userOf(call);
            return null == user ? Accounts.unauthorized()
                    : addCard(user.getLong("id"), new JSONObject(call.body)
                            .getJSONObject("credit_card"));
        });
        server.route("DELETE", "/v15/payment_method", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final long userId = user.getLong("id");
            if (payments.removeCarrierAccount(userId)) {
                return ApiServer.Reply.json(200, "{}");
            }
            for (final JSONObject card : payments.cards(userId)) {
                if (card.getBoolean("promoted")) {
                    payments.remove(userId, card.getLong("id"));
                    return ApiServer.Reply.json(200, "{}");
                }
            }
            return Errors.reply(404, "No payment method.", "payment_method", "not_found");
        });
        server.route("GET", "/v15/payment_options_summary", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final JSONObject method = payments.paymentMethod(user.getLong("id"));
            if (null == method) {
                return Errors.reply(404, "No payment method.", "payment_method", "not_found");
            }
            return Accounts.wrap("payment_options_summary", optionsFor(method));
        });
        server.route("POST", "/v15/carrier_accounts", call -> {
            final JSONObject user = accounts.userOf(call);
            return null == user ? Accounts.unauthorized()
                    : Accounts.wrap("carrier_account", createCarrierAccount(user.getLong("id")));
        });
        server.route("GET", "/v15/carrier_accounts/(\\d+)", call -> {
            final JSONObject user = accounts.userOf(call);
            return null == user ? Accounts.unauthorized()
                    : pollCarrierAccount(user.getLong("id"), Long.parseLong(call.match.group(1)));
        });
        server.route("PUT", "/v15/carrier_accounts/(\\d+)", call -> {
            final JSONObject user = accounts.userOf(call);
            return null == user ? Accounts.unauthorized()
                    : updateCarrierAccount(user.getLong("id"), Long.parseLong(call.match.group(1)),
                            new JSONObject(call.body).getJSONObject("carrier_account"));
        });
        // The carrier's lookup page: the device's carrier and number, as text.
        server.route("GET", "/carrier/lookup/(\\d+)", call -> {
            final boolean known = null != carrierAccount(Long.parseLong(call.match.group(1)));
            // Any carrier account id that exists gets the same fixed carrier and number, whatever
            // device asks, while a real carrier lookup reports the line of the device that
            // requests it; an unknown id gives Status=Invalid.
            final String text = known ? "Carrier=" + CARRIER + "&MDN=" + MOBILE_DEVICE_NUMBER
                    + "&Status=Success" : "Status=Invalid";
            return new ApiServer.Reply(200, "text/plain", text.getBytes(StandardCharsets.UTF_8));
        });
    }

    /** Adds the card whose signed fields were sent, checking the number, expiry and CVV. */
    private ApiServer.Reply addCard(final long userId, final JSONObject fields)
            throws JSONException {
        final String number;
        final String cvv;
        final int month;
        final int year;
        try {
            number = decrypt(fields.getString("encrypted_number"));
            cvv = decrypt(fields.getString("encrypted_cvv"));
            month = Integer.parseInt(decrypt(fields.getString("encrypted_expiration_month")));
            year = Integer.parseInt(decrypt(fields.getString("encrypted_expiration_year")));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return Errors.reply(422, "The card could not be read.", "credit_card", "unreadable");
        }
        final String type = issuer(number);
        if (!number.matches("\\d{12,19}") || !luhn(number) || null == type) {
            return Errors.reply(422, "Card number is not valid.", "credit_card", "number_invalid");
        }
        if (month < 1 || month > 12 || YearMonth.of(year, month).isBefore(YearMonth.now())) {
            return Errors.reply(422, "Card has expired.", "credit_card", "expired");
        }
        if (!cvv.matches("\\d{3,4}")) {
            return Errors.reply(422, "CVV is not valid.", "credit_card", "cvv_invalid");
        }
        if (fields.optString("postal_code").trim().isEmpty()) {
            return Errors.reply(422, "Postal code can't be blank.", "credit_card",
                    "postal_code_blank");
        }
        return Accounts.wrap("credit_card",
                payments.addCard(userId, type, number, month, year, false));
    }

    /** The preferences a method may choose: credit cards bill monthly, debit cards preload. */
    private static JSONObject optionsFor(final JSONObject method) throws JSONException {
        final boolean debit = "debit_card".equals(method.optString("type"));
        return new JSONObject()
                .put("options", new org.json.JSONArray().put("instant_billing")
                        .put(debit ? "preload" : "monthly_billing"))
                .put("monthly_billing_day", 15).put("max_credit_limit_amount", 5000)
                .put("preload_value_amount", 2000).put("preload_reload_threshold_amount", 500);
    }

    private synchronized JSONObject createCarrierAccount(final long userId) throws JSONException {
        final long id = nextCarrierAccountId++;
        final JSONObject account = new JSONObject().put("id", id).put("ev_url", JSONObject.NULL);
        carrierAccounts.put(id, account);
        carrierAccountOwners.put(id, userId);
        processing.put(id, true);
        return account;
    }

    private synchronized JSONObject carrierAccount(final long id) {
        return carrierAccounts.get(id);
    }

    /**
     * The first poll after a change answers 202 (processing); the next gives the account, whose
     * lookup URL is set once it was created.
     */
    private synchronized ApiServer.Reply pollCarrierAccount(final long userId, final long id)
            throws JSONException {
        final JSONObject account = carrierAccounts.get(id);
        if (null == account || userId != carrierAccountOwners.get(id)) {
            return Errors.reply(404, "Carrier account not found.", "carrier_account", "not_found");
        }
        // The processing stage here always lasts exactly one poll: the first poll after a create
        // or update answers 202 and clears the flag, and the next poll answers 200. Tests that
        // step through the stages the app polls can count on that order.
        if (processing.get(id)) {
            processing.put(id, false);
            return ApiServer.Reply.json(202,
                    new JSONObject().put("carrier_account", account).toString());
        }
        if (account.isNull("ev_url")) {
            account.put("ev_url", baseUrl + "/carrier/lookup/" + id);
        }
        return Accounts.wrap("carrier_account", account);
    }

    private synchronized ApiServer.Reply updateCarrierAccount(final long userId, final long id,
            final JSONObject fields) throws JSONException {
        final JSONObject account = carrierAccounts.get(id);
        if (null == account || userId != carrierAccountOwners.get(id)) {
            return Errors.reply(404, "Carrier account not found.", "carrier_account", "not_found");
        }
        if (!CARRIER.equals(fields.optString("carrier"))
                || !fields.optString("mobile_device_number").matches("\\d{10}")) {
            return Errors.reply(422, "The carrier did not confirm this device.", "carrier_account",
                    "unconfirmed");
        }
        account.put("carrier", fields.getString("carrier"))
                .put("mobile_device_number", fields.getString("mobile_device_number"));
        processing.put(id, true);
        payments.useCarrierAccount(userId, account);
        return Accounts.wrap("carrier_account", account);
    }

    /** @return the carrier accounts set up by the user. */
    public synchronized java.util.List<JSONObject> carrierAccounts(final long userId) {
        final java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (final Map.Entry<Long, JSONObject> entry : carrierAccounts.entrySet()) {
            if (userId == carrierAccountOwners.get(entry.getKey())) {
                list.add(entry.getValue());
            }
        }
        return list;
    }

    /** Decrypts one signed card field. */
    static String decrypt(final String token) throws GeneralSecurityException {
        final String[] parts = token.split("\\$");
        if (4 != parts.length || !parts[1].startsWith("bt3|")) {
            throw new IllegalArgumentException("Not a signed field");
        }
        final PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(SIGNING_PRIVATE_KEY)));
        final Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        rsa.init(Cipher.DECRYPT_MODE, key);
        final byte[] aesKey = rsa.doFinal(Base64.getDecoder().decode(parts[2]));
        final byte[] data = Base64.getDecoder().decode(parts[3]);
        final Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"),
                new IvParameterSpec(Arrays.copyOf(data, 16)));
        return new String(aes.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    /** @return the card's issuer by its number's prefix, or null for an unknown one. */
    static String issuer(final String number) {
        if (number.startsWith("4")) {
            return "Visa";
        }
        if (number.matches("5[1-5].*") || number.matches("2[2-7].*")) {
            return "MasterCard";
        }
        if (number.matches("3[47].*")) {
            return "American Express";
        }
        if (number.startsWith("6011") || number.startsWith("65")) {
            return "Discover";
        }
        return null;
    }

    private static boolean luhn(final String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (1 == i % 2) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return 0 == sum % 10;
    }
}
