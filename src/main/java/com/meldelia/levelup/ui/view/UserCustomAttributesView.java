package com.meldelia.levelup.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Edits the user's custom attributes: one field per attribute, hinted with its key.
 */
public final class UserCustomAttributesView extends LinearLayout {

    @NonNull
    private final Map<String, EditText> fields = new LinkedHashMap<String, EditText>();

    /**
     * @param context the context.
     * @param attrs the layout attributes.
     */
    public UserCustomAttributesView(@NonNull final Context context,
            @Nullable final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Shows one field per attribute.
     *
     * @param attributes the attributes.
     */
    public void setUserCustomAttributes(@NonNull final Map<String, String> attributes) {
        removeAllViews();
        fields.clear();
        for (final Map.Entry<String, String> attribute : attributes.entrySet()) {
            final EditText field = new EditText(getContext());
            field.setHint(attribute.getKey());
            field.setText(attribute.getValue());
            addView(field);
            fields.put(attribute.getKey(), field);
        }
    }

    /**
     * @return the attributes as edited; an empty field gives null.
     */
    @NonNull
    public Map<String, String> getUserCustomAttributes() {
        final Map<String, String> attributes = new LinkedHashMap<String, String>();
        for (final Map.Entry<String, EditText> field : fields.entrySet()) {
            final String value = field.getValue().getText().toString();
            attributes.put(field.getKey(), value.isEmpty() ? null : value);
        }
        return attributes;
    }
}
