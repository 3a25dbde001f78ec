/*
 * Checks PIN lock creation and removal from the drawer: a PIN is stored only after it is entered
 * twice the same, a mismatch stores nothing, and entering the stored PIN removes it. Whether the
 * drawer entry enables or disables the lock follows whether a PIN is already stored.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.fragment.dialog.BasicDialogFragment;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.SignedInCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateLockActivityTest extends SignedInCase {

    /** Opens the lock screen from the home screen's drawer entry, which reads {@code label}. */
    private FragmentActivity openFromDrawer(final int label) throws Exception {
        // The drawer entry is a fragment found by its class name as tag; its content TextView
        // carries the label and takes the click.
        final TextView entry = DrawerEntries.fragmentEntry(
                "com.meldelia.levelup.ui.fragment.navigation.NavigationListCreateLockFragment")
                .findViewById(R.id.levelup_fragment_content);
        final HomeActivity home = DrawerEntries.home.get();
        // The label shows which mode the entry is in, enable or disable, so a wrong mode fails
        // here before any PIN is typed.
        assertEquals(home.getString(label), entry.getText().toString());
        entry.performClick();
        final android.content.Intent next = Screens.next(home);
        // Home is paused and stopped before the next screen starts, as it is when covered.
        DrawerEntries.home.pause().stop();
        return (FragmentActivity) Screens.start(next);
    }

    private static boolean dialogShown(final FragmentActivity screen, final int title) {
        // A dialog counts only if it is a BasicDialogFragment under that class name's tag and
        // shows the given title.
        return PinLock.dialogShows(screen, BasicDialogFragment.class.getName(),
                screen.getString(title));
    }

    @Test
    public void drawerEntryCreatesAPinOnceConfirmed() throws Exception {
        final FragmentActivity screen =
                openFromDrawer(R.string.levelup_navigation_label_pin_lock_enable);
        assertTrue(screen instanceof CreateLockActivity);
        assertEquals(screen.getString(R.string.levelup_lock_create_a_lock_password),
                PinLock.message(screen));

        PinLock.enter(screen, "1234");
        assertEquals(screen.getString(R.string.levelup_lock_confirm_the_lock_password),
                PinLock.message(screen));
        // After the first entry nothing is stored yet; the screen asks for confirmation instead.
        assertNull(PinLock.storedPin());

        PinLock.enter(screen, "1234");
        assertEquals("1234", PinLock.storedPin());
        assertTrue(dialogShown(screen, R.string.levelup_lock_enabled_dialog_title));
    }

    @Test
    public void mismatchedConfirmationShowsItsError() throws Exception {
        final FragmentActivity screen =
                openFromDrawer(R.string.levelup_navigation_label_pin_lock_enable);
        PinLock.enter(screen, "1234");
        // A different second entry shows the mismatch message, and no PIN is stored.
        PinLock.enter(screen, "4321");
        assertEquals(screen.getString(R.string.levelup_lock_passwords_do_not_match),
                PinLock.message(screen));
        assertNull(PinLock.storedPin());
    }

    @Test
    public void thePinCanBeRemoved() throws Exception {
        // Storing a PIN first makes the drawer entry read the disable label.
        PinLock.store("1234");
        final FragmentActivity screen =
                openFromDrawer(R.string.levelup_navigation_label_pin_lock_disable);
        assertEquals(screen.getString(R.string.levelup_lock_enter_password),
                PinLock.message(screen));

        // One entry of the stored PIN is enough to remove it; no confirmation step follows.
        PinLock.enter(screen, "1234");
        assertNull(PinLock.storedPin());
        assertTrue(dialogShown(screen, R.string.levelup_lock_disabled_dialog_title));
    }
}
