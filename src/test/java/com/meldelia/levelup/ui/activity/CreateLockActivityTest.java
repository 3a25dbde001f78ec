package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.fragment.dialog.BasicDialogFragment;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.StoredAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apistub.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class CreateLockActivityTest {

    private ApiStub stub;

    @Before
    public void setUp() throws Exception {
        Screens.resetDatabase();
        stub = new ApiStub();
        StoredAccount.create(RuntimeEnvironment.getApplication(), stub.accounts, "Ada",
                "ada@example.com", "secret1");
    }

    @After
    public void tearDown() {
        stub.close();
    }

    /** Opens the lock screen from the home screen's drawer entry, which reads {@code label}. */
    private FragmentActivity openFromDrawer(final int label) throws Exception {
        final ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class).setup();
        Screens.settle();
        final HomeActivity home = controller.get();
        final DrawerLayout drawer = home.findViewById(R.id.levelup_drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        Screens.settle();
        final TextView entry = home.getSupportFragmentManager().findFragmentByTag(
                "com.meldelia.levelup.ui.fragment.navigation.NavigationListCreateLockFragment")
                .getView().findViewById(R.id.levelup_fragment_content);
        assertEquals(home.getString(label), entry.getText().toString());
        entry.performClick();
        final android.content.Intent next = Screens.next(home);
        controller.pause().stop();
        return (FragmentActivity) Screens.start(next);
    }

    private static boolean dialogShown(final FragmentActivity screen, final int title) {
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
        PinLock.enter(screen, "4321");
        assertEquals(screen.getString(R.string.levelup_lock_passwords_do_not_match),
                PinLock.message(screen));
        assertNull(PinLock.storedPin());
    }

    @Test
    public void thePinCanBeRemoved() throws Exception {
        PinLock.store("1234");
        final FragmentActivity screen =
                openFromDrawer(R.string.levelup_navigation_label_pin_lock_disable);
        assertEquals(screen.getString(R.string.levelup_lock_enter_password),
                PinLock.message(screen));

        PinLock.enter(screen, "1234");
        assertNull(PinLock.storedPin());
        assertTrue(dialogShown(screen, R.string.levelup_lock_disabled_dialog_title));
    }
}
