package com.meldelia.levelup.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;

import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.AppResources;

import java.util.Arrays;

/**
 * Dialog to show when selecting a gender. Shows a list of possible genders, and reports the
 * one the user selects.
 */
public abstract class AbstractGenderPickerDialogFragment extends DialogFragment {

    /**
     * Argument bundle key for the gender label selected.
     */
    private static final String genderLabelKey = ExtraKeys.getExtraKey(
            AbstractGenderPickerDialogFragment.class, "mGenderLabel");

    /**
     * The gender label selected during this session.
     */
    private String genderLabel;

    /**
     * The list of gender labels.
     */
    private String[] genderLabels;

    /**
     * Set the gender label in the provided bundle.
     * 
     * @param arguments the argument bundle in which to set the gender label.
     * @param genderLabel the gender label to set.
     */
    public final void putGenderLabel(final Bundle arguments, final String genderLabel) {
        super.setArguments(arguments);

        arguments.putString(genderLabelKey, genderLabel);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        if (arguments != null) {
            genderLabel = arguments.getString(genderLabelKey);
        }

        // The labels are loaded from resources on every create. A stored label that is not found
        // in this array gives index -1, so no row is checked.
        genderLabels = getActivity().getResources().getStringArray(
            AppResources.ArrayIds.levelup_gender_labels);
    }

    /**
     * Called when a gender category has been picked.
     * 
     * @param genderLabel the selected gender category label.
     */
    protected abstract void onGenderPicked(String genderLabel);

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        FragmentActivity context = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice, genderLabels);
        // -1 leaves no row checked; a null label skips the lookup.
        int gender = -1;
        if (genderLabel != null) {
            gender = Arrays.asList(genderLabels).indexOf(genderLabel);
        }

        builder.setTitle(getString(AppResources.StringIds.levelup_gender_picker_dialog_title));

        builder.setSingleChoiceItems(adapter, gender, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // An index at or beyond the array length reports nothing, but the call below still
                // runs.
                if (which < genderLabels.length) {
                    onGenderPicked(genderLabels[which]);
                }
                dismiss();
            }
        });

        builder.setNegativeButton(AppResources.StringIds.levelup_gender_picker_dialog_button_negative,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // The negative button reports null instead of a label, so onGenderPicked
                    // implementations must accept null.
                    onGenderPicked(null);
                }
            });

        return builder.create();
    }
}
