/*
 * Checks that the app's launcher entry starts MainActivity and that its first screen is set up:
 * the toolbar title, a DevicesMainFragment in the main container, which toolbar actions show, the
 * order and checked state of the drawer items, and that the drawer opens. Before each test,
 * GvRealmConfiguration.deleteFRServerDeviceInfoRealm is called so that every run starts from the
 * same stored state.
 */
package tw.com.quarotor.gvface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.application.MainApplication;
import tw.com.quarotor.gvface.database.GvRealmConfiguration;
import tw.com.quarotor.gvface.fragment.DevicesMainFragment;

/** The app starts as Android starts it and shows the devices page under its toolbar, with the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void emptyDatabase() {
        // Runs before every test, so data stored by an earlier test cannot change what the devices
        // page shows here.
        GvRealmConfiguration.deleteFRServerDeviceInfoRealm();
    }

    @Test
    public void launcherShowsTheDevicesPageWithTheDrawer() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        // The launch intent comes from the package's manifest, as a home screen would get it, so
        // this fails if another activity becomes the launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // setup() takes the activity through create, start, post-create, resume and visible, in
        // that order.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs the work queued on the main looper during setup, such as fragment transactions and
        // menu creation, before any view is read.
        ShadowLooper.idleMainLooper();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(app.getString(R.string.toolbar_host_management_title), toolbar.getTitle().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.vg_main_fragment_container) instanceof DevicesMainFragment);
        Menu actions = toolbar.getMenu();
        assertTrue(actions.findItem(R.id.action_add).isVisible());
        assertFalse(actions.findItem(R.id.add_local_person_item).isVisible());

        Menu drawerMenu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        // Menu.getItem counts hidden items too, so the old face item keeps index 3 even though it
        // is hidden, as a later assert checks.
        int[] order = {R.id.navigation_view_gv_device, R.id.navigation_view_notification_event,
                R.id.navigation_view_register_face, R.id.navigation_view_old_gv_face, R.id.navigation_view_setting};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], drawerMenu.getItem(i).getItemId());
        }
        // Index 0 is the devices item, which matches the page shown at start.
        assertTrue(drawerMenu.getItem(0).isChecked());
        assertFalse(drawerMenu.findItem(R.id.navigation_view_old_gv_face).isVisible());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false skips the animation, so after the looper runs the drawer is already fully
        // open.
        drawer.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }
}
