package com.meldelia.levelup.ui.fragment.navigation;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelia.levelup.core.storage.provider.LevelUpProvider;
import com.meldelia.levelup.core.util.NullUtils;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.fragment.AbstractContentFragment;
import com.meldelia.levelup.ui.util.ActivityIntents;
import com.meldelia.levelup.ui.util.IdGenerator;

import java.util.Locale;

/**
 * Content within a navigation drawer that either says "Create Lock" or "Remove Lock", depending if
 * the password lock value is set.
 */
public class NavigationListCreateLockFragment extends AbstractContentFragment implements
        View.OnClickListener {

    /**
     * Loader ID for password value loading.
     */
    protected static final int loaderId = IdGenerator.generateId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.levelup_fragment_navigation_create_lock, container,
                false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hide the content until the loader has finished.
        setContentShown(false);
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loader fills in the label and makes the content clickable. Until it finishes, the
        // content stays hidden and has no click listener.
        getLoaderManager().initLoader(loaderId, null, new PinLockLoaderCallbacks());
    }

    @Override
    public void onClick(final View view) {
        // Opens the same activity whether the label reads enable or disable.
        startActivity(ActivityIntents.getActivityIntent(getActivity(),
                R.string.levelup_activity_create_lock));
    }

    /**
     * Updates the content label based on if a pin is set/not set.
     *
     * @param isPinSet whether a pin is set or not
     */
    public void updateLabel(final boolean isPinSet) {
        // Either say "Enable" or "Disable" based on whether we previously found a lock value in
        // the database or not.
        final String label = getString(isPinSet ? R.string.levelup_navigation_label_pin_lock_disable
                : R.string.levelup_navigation_label_pin_lock_enable);

        ((TextView) getView().findViewById(R.id.levelup_fragment_content)).setText(label);
    }

    /**
     * LoaderCallbacks that loads pin security value.
     */
    private final class PinLockLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        @Override
        public void onLoadFinished(final Loader loader, final Object data) {
            final Cursor cursor = (Cursor) data;

            // Once the host is finishing, the view is left untouched.
            if (getActivity().isFinishing()) {
                return;
            }

            // Stays empty when no row matches or the stored value is null, and either case shows
            // the enable label.
            String passwordValue = "";

            if (cursor.getCount() > 0) {
                // Only the first matching row is read.
                cursor.moveToFirst();
                passwordValue = NullUtils.nonNull(cursor
                        .getString(cursor.getColumnIndexOrThrow("value")));
            }

            updateLabel(!passwordValue.isEmpty());
            // Only make the content clickable once the value has loaded.
            getView().findViewById(R.id.levelup_fragment_content).setOnClickListener(
                    NavigationListCreateLockFragment.this);
            // Shown only after both the label and the click listener are in place.
            setContentShown(true);
        }

        @Override
        public void onLoaderReset(final Loader loader) {
        }

        @Override
        public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
            final Context context = NullUtils
                    .nonNull(getActivity().getApplicationContext());
            // Selects the value column of the row whose key column equals the security-password
            // preference key. The key is bound as a selection argument, not written into the SQL.
            return new CursorLoader(context,
                    LevelUpProvider.getContentUri(context),
                    new String[] {"value"},
                    String.format(Locale.US, "%s = ?", "key"),
                    new String[] {"com.meldelia.levelup.ui.storage.preference.string_security_password"},
                    null);
        }
    }
}
