/*
 * Hosts the app's main screen: a toolbar, a navigation drawer and one fragment container that the
 * drawer switches between the device list, the notification list, face registration and settings.
 * Each set...Fragment method swaps the container, sets the toolbar title and records the shown
 * screen in three boolean flags. A following invalidateOptionsMenu then makes onCreateOptionsMenu
 * rebuild the toolbar actions from those flags. onCreate binds GvFaceService for the activity's
 * lifetime and picks the first screen from the launching intent, and onResume re-syncs the
 * drawer's checked item with whatever fragment sits in the container.
 */
package tw.com.quarotor.gvface.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.fragment.ConfigFragment;
import tw.com.quarotor.gvface.fragment.DevicesMainFragment;
import tw.com.quarotor.gvface.fragment.NotificationListFragment;
import tw.com.quarotor.gvface.fragment.NotificationMainFragment;
import tw.com.quarotor.gvface.fragment.RegisterFaceFragment;
import tw.com.quarotor.gvface.service.GvFaceService;

public class MainActivity extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();

    /**
     * View Group
     */
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navView;
    private Menu globalMenu;

    /**
     * Screen flags read by checkMenuItemStatus; each set...Fragment method sets at most one of
     * them, and all three are false while settings is shown, so that screen gets no extra toolbar
     * actions.
     */
    private boolean isDevicesMainFragment = false;
    private boolean isNotificationMainFragment = false;
    private boolean isRegisterFaceFragment = false;

    /**
     * For GV Face Service
     */
    private GvFaceService gvFaceService;
    /**
     * Kept so onDestroy can unbind the same connection object that onCreate bound.
     */
    private ServiceConnection gvEyeServiceConnection;
    /**
     * onCreate checks only whether this extra is present; newIntent stores the key as its own
     * value.
     */
    public static final String BUNDLE_NOTIFICATION_MAIN_FRAGMENT = "NotificationMainFragment";

    /**
     * Builds an intent that opens the notification list. NEW_TASK lets a non-activity context,
     * such as a service or notification, start it, and CLEAR_TOP removes activities stacked above
     * an existing MainActivity in the task. Returns null when context is null, so callers must
     * check before starting it.
     */
    public static Intent newIntent(Context context) {
        if (context != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_NOTIFICATION_MAIN_FRAGMENT, BUNDLE_NOTIFICATION_MAIN_FRAGMENT);

            intent.setClass(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundle);
            return intent;
        }
        return null;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        setToolbarAndNavigationDrawer();

        gvEyeServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "GvFaceServiceBinder_onServiceDisconnected");
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "GvFaceServiceBinder_onServiceConnected");
                // Binding is asynchronous, so gvFaceService stays null until this callback runs.
                gvFaceService = ((GvFaceService.GvFaceServiceBinder) service).getService();

            }
        };
        final Intent serviceIntent = new Intent(this, GvFaceService.class);
        // BIND_AUTO_CREATE creates the service if needed, and this binding holds it until
        // onDestroy unbinds.
        bindService(serviceIntent, gvEyeServiceConnection, BIND_AUTO_CREATE);


        Bundle receivedBundle = getIntent().getExtras();
        // A launch through newIntent carries the extra, so the app opens on the notification list
        // with drawer position 1 checked. Any other launch, e.g. from the launcher with no extras,
        // opens the device list. Either way the flags are set before the first onCreateOptionsMenu
        // reads them.
        if (receivedBundle != null && receivedBundle.getString(BUNDLE_NOTIFICATION_MAIN_FRAGMENT) != null) {
            Log.e(TAG, "從Notification 進入點進來的!!!");
            navView.getMenu().getItem(1).setChecked(true);
            setGvDevicesNotificationFragment();
            invalidateOptionsMenu();
        } else {
            setGvDevicesFragment();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Returning from another activity can leave a stale checked entry, so the check is
        // re-derived from the fragment actually in the container.
        checkNavigationViewItem();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        // onCreate always assigns the connection before binding, so this releases the binding made
        // there.
        if (gvEyeServiceConnection != null) {
            unbindService(gvEyeServiceConnection);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so checkMenuItemStatus can edit it. AppCompat calls this method again after each
        // invalidateOptionsMenu, so the menu is rebuilt on every screen switch.
        globalMenu = menu;
        checkMenuItemStatus();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles clicks on the toolbar actions that checkMenuItemStatus shows; each one opens another
     * activity and leaves the current fragment in place. Every item id, matched or not, is
     * reported as handled.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            Log.d(TAG, "onMenuItemClick");
            switch (menuItem.getItemId()) {
                case R.id.action_add:
                    final Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName(MainActivity.this, AddFRServerActivity.class));
                    MainActivity.this.startActivity(intent);
                    break;
                case R.id.add_local_person_item:
                    MainActivity.this.startActivity(AddLocalPersonActivity.newIntent(MainActivity.this));
                    break;
                case R.id.upload_local_person_item:
                    MainActivity.this.startActivity(UploadLocalPersonActivity.newIntent(MainActivity.this));
                    break;
            }

            return true;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected");
        return super.onOptionsItemSelected(item);
    }


    /**
     * Maps the container's fragment to drawer positions 0, 1 and 2 by index, not by id, so
     * reordering the drawer menu resource changes which entry gets checked. A ConfigFragment or an
     * empty container matches nothing and leaves the current check unchanged.
     */
    private void checkNavigationViewItem() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.vg_main_fragment_container);
        Log.d("Current fragment: ", String.valueOf(currentFragment));

        if (currentFragment instanceof DevicesMainFragment) {
            navView.getMenu().getItem(0).setChecked(true);
        } else if (currentFragment instanceof NotificationListFragment) {
            navView.getMenu().getItem(1).setChecked(true);
        } else if (currentFragment instanceof RegisterFaceFragment) {
            navView.getMenu().getItem(2).setChecked(true);
        }
    }

    /**
     * Clearing first keeps repeated rebuilds from stacking duplicate copies of R.menu.main. The
     * flags then decide which actions are made visible and pinned: add-server on the device list,
     * add and upload local person on face registration, and none on notifications or settings.
     */
    private void checkMenuItemStatus() {
        globalMenu.clear();
        getMenuInflater().inflate(R.menu.main, globalMenu);
        if (isDevicesMainFragment) {
            globalMenu.findItem(R.id.action_add).setVisible(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else if (isNotificationMainFragment) {
            // do nothing
        } else if (isRegisterFaceFragment) {
            globalMenu.findItem(R.id.upload_local_person_item).setVisible(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            globalMenu.findItem(R.id.add_local_person_item).setVisible(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /**
     * Must run before any set...Fragment call, because those methods write the toolbar title and
     * the toolbar field is assigned only here.
     */
    private void setToolbarAndNavigationDrawer() {
        toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navView = findViewById(R.id.navigation_view);

        toolbar.setTitle(getResources().getString(R.string.toolbar_host_management_title));

        setSupportActionBar(toolbar); // 把上方工具列的初始佈署在activity上
        navView.setItemIconTintList(null); // 設定可以讓選單原始圖示顯示

        navView.getMenu().findItem(R.id.navigation_view_old_gv_face).setVisible(false); // 將舊的GV FACE隱藏

        // Screen entries swap the fragment and then invalidate the menu so the new flags apply.
        // The hidden old entry launches a separate activity instead. Handled items close the
        // drawer without animation, while an unknown id returns false and leaves the drawer open.
        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_view_gv_device:
                        setGvDevicesFragment();
                        invalidateOptionsMenu();
                        break;
                    case R.id.navigation_view_notification_event:
                        setGvDevicesNotificationFragment();
                        invalidateOptionsMenu();
                        break;
                    case R.id.navigation_view_register_face:
                        setRegisterFaceFragment();
                        invalidateOptionsMenu();
                        break;
                    case R.id.navigation_view_old_gv_face:
                        Intent oldGvFaceIntent = new Intent(Intent.ACTION_MAIN);
                        oldGvFaceIntent.setComponent(new ComponentName(MainActivity.this, com.ralleria.facegate.MainActivity.class));
                        MainActivity.this.startActivity(oldGvFaceIntent);
                        break;
                    case R.id.navigation_view_setting:
                        setConfigFragment();
                        invalidateOptionsMenu();
                        break;
                    default:
                        return false;
                }
                drawerLayout.closeDrawer(Gravity.LEFT, false);
                return true;
            }
        });

        // Built with the toolbar, the toggle takes over taps on the toolbar's navigation button to
        // open and close the drawer.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Log.d(TAG, "Drawer is open!");
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                Log.d(TAG, "Drawer is close!");
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                Log.d(TAG, "Drawer state change!");
            }
        });

        // syncState draws the toggle's indicator, and the next line replaces that drawable with
        // the app's own menu icon.
        actionBarDrawerToggle.syncState();
        toolbar.setNavigationIcon(R.mipmap.nav_menu);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
    }

    /**
     * Every call builds a fresh fragment and replaces whatever the container holds. commit is
     * asynchronous, so the new fragment is in place only after the pending transaction runs.
     * Callers invalidate the options menu afterwards so the flags set here take effect.
     */
    public void setGvDevicesFragment() {
        Log.d(TAG, "setGvDevicesFragment");
        DevicesMainFragment devicesMainFragment = DevicesMainFragment.newInstance();
        devicesMainFragment.setOnFragmentInteractionCallback(new DevicesMainFragment.OnFragmentInteractionCallbackCommand() {
            @Override
            public void onFragmentInteraction(String command) {
                Log.d(TAG, "DevicesMainFragment onFragmentInteraction command: " + command);
            }
        });
        toolbar.setTitle(R.string.toolbar_host_management_title);
        isDevicesMainFragment = true;
        isNotificationMainFragment = false;
        isRegisterFaceFragment = false;
        getSupportFragmentManager().beginTransaction().replace(R.id.vg_main_fragment_container, devicesMainFragment).commit();
    }

    public void setGvDevicesNotificationFragment() {
        Log.d(TAG, "setGvDevicesNotificationFragment");
        NotificationListFragment notificationListFragment = NotificationListFragment.newInstance();
        // This callback ignores every command it receives.
        notificationListFragment.setOnFragmentInteractionCallback(new NotificationListFragment.OnFragmentInteractionCallbackCommand() {
            @Override
            public void onFragmentInteraction(String command) {
            }
        });
        toolbar.setTitle(R.string.toolbar_notification_title);
        isDevicesMainFragment = false;
        isNotificationMainFragment = true;
        isRegisterFaceFragment = false;
        getSupportFragmentManager().beginTransaction().replace(R.id.vg_main_fragment_container, notificationListFragment).commit();
    }

    public void setRegisterFaceFragment() {
        Log.d(TAG, "setRegisterFaceFragment");
        RegisterFaceFragment registerFaceFragment = RegisterFaceFragment.newInstance();
        registerFaceFragment.setOnFragmentInteractionCallback(new RegisterFaceFragment.OnFragmentInteractionCallbackCommand() {
            @Override
            public void onFragmentInteraction(String command) {
                Log.d(TAG, "RegisterFaceFragment onFragmentInteraction command: " + command);
            }
        });
        toolbar.setTitle(R.string.toolbar_register_face_title);
        isDevicesMainFragment = false;
        isNotificationMainFragment = false;
        isRegisterFaceFragment = true;
        getSupportFragmentManager().beginTransaction().replace(R.id.vg_main_fragment_container, registerFaceFragment).commit();
    }

    /**
     * ConfigFragment gets no callback, and with all flags false the rebuilt menu adds no actions.
     */
    public void setConfigFragment() {
        Log.d(TAG, "setConfigFragment");
        ConfigFragment configFragment = ConfigFragment.newInstance();
        toolbar.setTitle(R.string.config_about_title);
        isDevicesMainFragment = false;
        isNotificationMainFragment = false;
        isRegisterFaceFragment = false;
        getSupportFragmentManager().beginTransaction().replace(R.id.vg_main_fragment_container, configFragment).commit();
    }
}
