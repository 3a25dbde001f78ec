/*
 * Presents a support-ticket form made of a text field, a category spinner whose first entry is a
 * placeholder, and a submit button. onCreate loads the category keys, onViewCreated wires the
 * adapter and listeners, and the item-selected listener records the chosen position. The submit
 * click validates both inputs, then appends user-agent and device details to the text. The spinner
 * position doubles as the index into the key array, so the key and display-value arrays must line
 * up entry for entry. The finished request goes to the subclass's submitRequest, and the returned
 * worker fragment is added under its class name unless a fragment with that tag already exists.
 */
package com.meldelia.levelup.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.model.Ticket;
import com.meldelia.levelup.core.model.factory.json.TicketJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.UserAgents;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;
import com.meldelia.levelup.core.net.request.factory.TicketRequestBuilder;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.util.KeyboardUtils;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.util.Arrays;
import java.util.List;

/**
 * Fragment that represents a form to submit a support ticket.
 */
public abstract class AbstractSupportTicketFragment extends Fragment {

    /**
     * Index of the "Select a Category" placeholder entry.
     */
    private static final int SELECT_CATEGORY_INDEX = 0;

    /**
     * An array of keys for tickets, in an order corresponding to the list of key values. This is set
     * onCreate, based on {@link AppResources.ArrayIds#levelup_ticket_category_key_names}.
     */
    private String[] categoryKeys;

    /**
     * The currently-selected category. Defaults to SELECT_CATEGORY_INDEX, or 0.
     */
    private int selectedCategory;

    /**
     * The main category spinner.
     */
    private Spinner categorySpinner;

    /**
     * Adapter displayed by the category spinner.
     */
    private static final class CategoryAdapter extends ArrayAdapter<CharSequence> {
        /**
         * Constructs a new {@link CategoryAdapter}.
         *
         * @param context the {@link android.content.Context} in which we will cache inflated views
         * @param strings the set of category display names to display
         * @param layout The layout resource ID to be used for a stock view
         */
        public CategoryAdapter(@NonNull final Context context, @NonNull final List<CharSequence> strings,
                @LayoutRes final int layout) {
            // Each row's string lands in the text view with id category_text; submitTicket later
            // finds that same id inside the spinner to attach its error message.
            super(context, layout, AppResources.IdResources.category_text, strings);
        }

        @Override
        public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
            // Only the drop-down is changed here; getView is not overridden, so the closed spinner
            // can still show the placeholder as its initial value.
            if (position == SELECT_CATEGORY_INDEX) {
                /*
                 * Do not allow the "Select a Category" option to be selected. If this is being
                 * displayed in the drop-down, show an empty View instead.
                 */
                return new View(getContext());
            }

            // Passing null instead of convertView makes the superclass build a fresh row, because
            // a recycled view could be the bare placeholder View, which has no category_text child
            // for ArrayAdapter to fill.
            return super.getDropDownView(position, null, parent);
        }
    }

    /**
     * Listener which submits the ticket when the submit button is pressed.
     */
    private final class SubmitClickListener implements View.OnClickListener {

        @Override
        public void onClick(@NonNull final View v) {
            // Only a view with id android.R.id.button1 triggers submission; any other id that
            // reaches this listener is ignored.
            switch (v.getId()) {
                case android.R.id.button1:
                    submitTicket();
                    break;
                default:
                    break;
            }
        }
    }

    private final AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(@NonNull final AdapterView<?> adapterView,
                @NonNull final View view, final int position, final long id) {
            // The raw spinner position is stored and used directly as an index into categoryKeys,
            // so 0 means the placeholder is still chosen.
            selectedCategory = position;
        }

        @Override
        public void onNothingSelected(@NonNull final AdapterView<?> adapterView) {
            // Intentionally do nothing.
        }
    };

    /**
     * Creates the worker fragment that will run the request.
     *
     * @param request the request to run.
     * @return the {@link LevelUpWorkerFragment} created.
     */
    public abstract LevelUpWorkerFragment<?> submitRequest(@NonNull AbstractRequest request);

    /**
     * Submits the ticket.
     */
    private void submitTicket() {
        final View view = getView();
        if (view != null) {
            KeyboardUtils.hideKeyboard(view);
        }
        final EditText editText = ViewFinder.findViewById(view, android.R.id.text1);

        // Trimming makes whitespace-only input count as blank: "   " becomes "" and fails the
        // emptiness check below.
        final String text = ArgumentUtils.checkNotNull(editText.getText().toString().trim());
        // Both checks run even when the first fails, so every bad field shows its error at once;
        // the later requestFocus wins, so focus ends on the category when both fail.
        boolean valid = true;

        if (TextUtils.isEmpty(text)) {
            editText.setError(getString(AppResources.StringIds.levelup_global_error_field_cannot_be_blank));
            editText.requestFocus();
            valid = false;
        } else {
            editText.setError(null);
        }

        // The category is only checked while the spinner is visible; otherwise selectedCategory
        // keeps whatever it holds, 0 by default, and the key at index 0 is sent.
        if (View.VISIBLE == categorySpinner.getVisibility()) {
            final TextView categoryText = (TextView) categorySpinner
                    .findViewById(AppResources.IdResources.category_text);

            if (SELECT_CATEGORY_INDEX == selectedCategory) {
                categoryText.setError(getString(AppResources.StringIds.levelup_global_error_field_cannot_be_blank));
                categoryText.requestFocus();
                valid = false;
            } else {
                categoryText.setError(null);
            }
        }

        /* Cannot submit when not attached to Activity. */
        final Context context = getActivity();

        // Failed validation and a detached fragment both stop here, before any request is built.
        if (!valid || null == context) {
            return;
        }

        // The builder is only read for its context and access-token retriever fields, which are
        // passed into the request below.
        final ApiRequestBuilder tbuilder = new TicketRequestBuilder(context,
                new AccessTokenCacheRetriever());

        /* Dump some (unsanitized) device info into the ticket. */
        final TelephonyManager manager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);

        // Each Build field becomes a "Name:value" line; the leading newline puts the first line
        // below the "---" that ends the format string it is inserted into.
        final String deviceInfo =
                "\nBrand:" + Build.BRAND + "\n" +
                        "Device:" + Build.DEVICE + "\n" +
                        "Display:" + Build.DISPLAY + "\n" +
                        "Fingerprint:" + Build.FINGERPRINT + "\n" +
                        "Hardware:" + Build.HARDWARE + "\n" +
                        "ID:" + Build.ID + "\n" +
                        "Manufacturer:" + Build.MANUFACTURER + "\n" +
                        "Model:" + Build.MODEL + "\n" +
                        "Product:" + Build.PRODUCT + "\n" +
                        "Tags:" + Build.TAGS + "\n" +
                        "Type:" + Build.TYPE + "\n" +
                        "User:" + Build.USER + "\n" +
                        "Version.Release:" + Build.VERSION.RELEASE + "\n" +
                        "Mobile Network (MCC+MNC):" + manager.getNetworkOperator();

        // The result is the trimmed text, a blank line, a "---" line, the user agent, the SDK
        // version line, "Android Build Info", then "---" directly followed by the device lines.
        final String finalText = text + ArgumentUtils.format("\n\n" +
                        "---\n" +
                        "%s\n" +
                        "LevelUp UISDK Version:%s\n" +
                        "Android Build Info\n" +
                        "---%s",
                UserAgents.getUserAgent(ArgumentUtils.checkNotNull(context.getApplicationContext())),
                "8.1.11",
                deviceInfo);

        // When the spinner is visible, selectedCategory cannot be 0 here because validation
        // already returned.
        final Ticket ticket = new Ticket(finalText, categoryKeys[selectedCategory]);

        final TicketJsonFactory fa = new TicketJsonFactory();

        // Builds a POST to the "tickets" path at version "v14" whose body is the ticket serialized
        // by the JSON factory.
        final LevelUpRequest request = new LevelUpRequest(tbuilder.context,
                HttpMethod.POST, "v14",
                "tickets", null, fa.toRequestSerializer(ticket),
                tbuilder.accessTokenRetriever);

        // Subclasses decide which worker fragment runs the request.
        final LevelUpWorkerFragment<?> fragment = submitRequest(request);

        // The tag is the worker's class name, so while a worker of that class is attached, a later
        // submission builds a request but adds no second worker.
        if (getFragmentManager().findFragmentByTag(fragment.getClass().getName()) == null) {
            getFragmentManager().beginTransaction()
                    .add(fragment, fragment.getClass().getName())
                    .commit();
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded before the view exists so submitTicket can index it; its order must match the
        // display-value array read in onViewCreated.
        categoryKeys = getActivity().getResources()
                .getStringArray(AppResources.ArrayIds.levelup_ticket_category_key_names);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.levelup_fragment_support_ticket,
                container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The keyboard is shown only on a fresh creation, not when state is being restored.
        if (savedInstanceState == null) {
            KeyboardUtils.showKeyboard(ViewFinder.findViewById(view, android.R.id.text1));
        }

        view.findViewById(android.R.id.button1).setOnClickListener(new SubmitClickListener());

        categorySpinner = ViewFinder.findViewById(view, AppResources.IdResources.category_spinner);
        final String[] categoryValues = getActivity().getResources()
                .getStringArray(AppResources.ArrayIds.levelup_ticket_category_key_values);

        // Display values go in the same order as categoryKeys, so spinner position i maps to key
        // i.
        final CategoryAdapter adapter = new CategoryAdapter(getActivity(), Arrays
                .asList(categoryValues), AppResources.LayoutIds.levelup_ticket_category_item);
        adapter.setDropDownViewResource(AppResources.LayoutIds.levelup_ticket_category_item);

        categorySpinner.setAdapter(adapter);
        categorySpinner.setOnItemSelectedListener(itemSelectedListener);
    }
}
