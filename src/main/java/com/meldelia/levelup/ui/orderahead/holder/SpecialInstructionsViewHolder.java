package com.meldelia.levelup.ui.orderahead.holder;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meldelia.levelup.tip.label.AdapterItem;
import com.meldelia.levelup.tip.label.TipLabel;
import com.meldelia.levelup.ui.AppResources.IdResources;
import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.revieworder.SpecialInstructionsListener;
import com.meldelia.levelup.ui.text.TextChangeListener;
import com.meldelia.levelup.ui.util.ViewFinder;

/**
 * {@link BaseViewHolder} for {@link TipLabel} layouts used in order ahead special instructions
 * recyclerview.
 */
public final class SpecialInstructionsViewHolder extends BaseViewHolder {

    /**
     * The current TipLabel for this holder.
     */
    private TipLabel mItem;

    /**
     * The text view that holds the user's custom instructions.
     */
    @NonNull
    private final EditText mEditText;

    /**
     * The listener for events in this viewholder.
     */
    @NonNull
    private final SpecialInstructionsListener mListener;

    /**
     * A {@link TextChangeListener} for the contained {@link EditText}.
     */
    @NonNull
    private final TextChangeListener mTextWatcher;

    /**
     * Constructs a {@link SpecialInstructionsViewHolder}.
     *
     * @param parent the parent view group
     * @param listener the event listener
     */
    public SpecialInstructionsViewHolder(@NonNull final ViewGroup parent,
            @NonNull final SpecialInstructionsListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(
                LayoutIds.levelup_order_ahead_special_instructions, parent, false));
        mListener = listener;
        mEditText = (EditText) ViewFinder.findViewById(itemView,
                IdResources.levelup_order_ahead_menu_item_special_instructions);

        // Each edit is written into the bound item's label and then passed to the listener. This
        // only works once bind has set mItem, which is why the watcher is attached only in bind.
        mTextWatcher = new TextChangeListener() {
            @Override
            public final void onTextChanged(@Nullable final CharSequence text, final int start,
                    final int before, final int count) {
                // A null text is stored and reported as a null label.
                String stringText = null;
                if (text != null) {
                    stringText = text.toString();
                }
                mItem.label = stringText;
                mListener.onSpecialInstructionsChanged(stringText);
            }
        };
    }

    @Override
    public final void bind(@NonNull final AdapterItem item, final int position) {
        mItem = (TipLabel) item;
        // Detach before setText so that loading a recycled row's label is not reported as a user
        // edit or written into the previous item.
        mEditText.removeTextChangedListener(mTextWatcher);
        // The item's value is the maximum number of characters the user may type.
        mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mItem.value)});
        mEditText.setText(mItem.label);
        mEditText.addTextChangedListener(mTextWatcher);
    }
}
