/*
 * Main menu screen that binds to EnrollManagerService for its whole lifetime and routes taps to
 * the next screens. The device button asks the bound service whether it is connected, then opens
 * either the device user list or the login screen. The phone button opens the phone user list, and
 * the info button opens the about screen. A full-screen logo layer can fade out on tap, or after a
 * timer whose message comes back through a handler. Back and Up both stop the service and end the
 * process.
 */
package com.ralleria.facegate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ralleria.facegate.service.EnrollManagerService;

import java.lang.ref.WeakReference;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.utils.AppUtil;

public class MainMenuActivity extends AppCompatActivity
        implements View.OnClickListener {

    private final static String TAG = MainMenuActivity.class.getSimpleName();

    /**
     * Delay in milliseconds between arming the logo timer and the close message being sent.
     */
    private final static int LOGO_DISAPPEAR_TIME = 5000;
    /**
     * Message code that the handler maps to closing the logo layer.
     */
    private static final int MSG_CLOSE_LOGO = 1;

    /**
     * Static, so it outlives this activity instance: once any logo timer is armed it stays false
     * for the rest of the process.
     */
    private static boolean isFirstTime = true;

    /**
     * True only between onServiceConnected and onServiceDisconnected, and enrollManagerService is
     * non-null exactly while it is true.
     */
    private boolean mBound;
    private EnrollManagerService enrollManagerService;

    private Toolbar toolbar;
    private RelativeLayout rlLogo;
    private ImageView ivLogoBackground;
    private ImageView ivLogoIcon;
    private ImageView ivLogoText;

    private ImageView ivInfo;
    private ImageView ivDeviceMainMenu;
    private ImageView ivPhoneMainMenu;

    /**
     * Kept so that onStop can dismiss the leave dialog when the screen goes to the background.
     */
    private AlertDialog leaveActivityDialog;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_menu);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("GV Face");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        rlLogo = findViewById(R.id.rl_main_logo);

        ivLogoBackground = findViewById(R.id.iv_logo);
        ivLogoIcon = findViewById(R.id.iv_logo_icon);
        ivLogoText = findViewById(R.id.iv_logo_text);
        rlLogo.setOnClickListener(this);
        ivLogoBackground.setOnClickListener(this);
        ivLogoIcon.setOnClickListener(this);
        ivLogoText.setOnClickListener(this);

        ivDeviceMainMenu = findViewById(R.id.imb_device_mainmenu_normal);
        // Each menu button gets both listeners: the touch listener swaps the pressed image and the
        // click listener navigates.
        ivDeviceMainMenu.setOnTouchListener(ivTouchListener);
        ivDeviceMainMenu.setOnClickListener(this);
        ivPhoneMainMenu = findViewById(R.id.imb_phone_mainmenu_normal);
        ivPhoneMainMenu.setOnTouchListener(ivTouchListener);
        ivPhoneMainMenu.setOnClickListener(this);

        ivInfo = findViewById(R.id.btn_about_main_menu);
        ivInfo.setOnClickListener(this);

        // Created here on the main thread, so delayed logo messages are handled on the UI thread.
        handler = new AvcHandler(this);

        if (isFirstTime) {
            rlLogo.setVisibility(View.GONE);
        } else {
            rlLogo.setVisibility(View.GONE);
        }

        // Binding is asynchronous, so until onServiceConnected runs, goToDeviceUserListIfNeeded
        // ignores taps on the device button.
        doBind();
        AppUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The field is cleared only when a showing dialog is dismissed, so a dialog that was
        // already closed stays referenced until the next popLeaveOption.
        if (leaveActivityDialog != null) {
            if (leaveActivityDialog.isShowing()) {
                leaveActivityDialog.dismiss();
                leaveActivityDialog = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate always binds, so the connection is released here even if it never connected.
        doUnBind();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up follows the same path as Back, which stops the service and exits the process.
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        // The four logo views share one case, so a tap anywhere on the layer fades it out.
        switch (v.getId()) {
            case R.id.imb_device_mainmenu_normal:
                goToDeviceUserListIfNeeded();
                break;
            case R.id.imb_phone_mainmenu_normal:
                goToPhoneListActivity();
                break;
            case R.id.rl_main_logo:
            case R.id.iv_logo_icon:
            case R.id.iv_logo_text:
            case R.id.iv_logo:
                disappearMainLogo();
                break;
            case R.id.btn_about_main_menu:
                goToAppInfoActivity();
                break;
            default:
                break;
        }
    }

    private void doBind() {
        Intent intent = new Intent(this, EnrollManagerService.class);
        // BIND_AUTO_CREATE starts the service if it is not running and keeps it alive at least
        // while this binding exists.
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void doUnBind() {
        unbindService(mServiceConnection);
    }

    private void setNoBrand() {
        ivLogoIcon.setImageResource(R.drawable.logo_icon);
        ivLogoText.setImageResource(R.drawable.logo_text);
        ivLogoBackground.setImageResource(R.drawable.splash_screen);
        ivLogoBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        setLogoDisappearTimer();
    }

    /**
     * Chooses the splash image by height-to-width ratio. A 1080 x 1920 screen gives 1.78, which is
     * above 1.7, so it gets the tall image. A 1200 x 1920 screen gives 1.6 and any landscape size
     * gives less than 1, so those get the wide image.
     */
    private void setAdvanLogo() {
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        final float screenWidth = size.x;
        final float screenHeight = size.y;
        final float screenRatio = screenHeight / screenWidth;

        if (screenRatio > 1.7) {
            ivLogoBackground.setImageResource(R.drawable.splash_screen);
        } else {
            ivLogoBackground.setImageResource(R.drawable.splash_screen_wide);
        }
        setLogoDisappearTimer();
    }

    /**
     * Arms a one-shot close of the logo after LOGO_DISAPPEAR_TIME. The runnable sends
     * MSG_CLOSE_LOGO back through the same handler, which then fades the logo as if it had been
     * tapped.
     */
    private void setLogoDisappearTimer() {
        isFirstTime = false;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = MSG_CLOSE_LOGO;
                handler.sendMessage(msg);
            }
        };
        handler.postDelayed(runnable, LOGO_DISAPPEAR_TIME);
    }

    @Override
    public void onBackPressed() {
        // The service is stopped explicitly, and then the whole process is terminated instead of
        // only this activity being finished.
        stopService(new Intent(this, EnrollManagerService.class));
        System.exit(1);
    }

    private void disappearMainLogo() {
        // Fades the layer to transparent and then sets it GONE, so the invisible views stop
        // intercepting taps meant for the menu below.
        rlLogo.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rlLogo.setVisibility(View.GONE);
            }
        });
    }

    private void goToDeviceUserListIfNeeded() {
        // Nothing happens while unbound; once bound, the service's connection state picks between
        // the user list and the login screen.
        if (mBound) {
            if (enrollManagerService.isConnected()) {
                goToDeviceUserListActivity();
            } else {
                goToLoginActivity();
            }
        }
    }

    private void goToDeviceUserListActivity() {
        Intent intent = new Intent(getApplicationContext(), UserListActivity.class);
        // UserListActivity reads list_where to choose its first fragment, and device and phone are
        // the two values it accepts.
        intent.putExtra("list_where", "device");
        startActivity(intent);
    }

    private void goToLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void goToPhoneListActivity() {
        Log.d(TAG, "goToPhoneListActivity");
        Intent intent = new Intent(getApplicationContext(), UserListActivity.class);
        intent.putExtra("list_where", "phone");
        startActivity(intent);
    }

    private void goToAppInfoActivity() {
        Intent intent = new Intent(this, AppInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a dialog with a one-item list, where index 0 is the leave-and-close item that stops
     * the service and exits the same way Back does.
     */
    private void popLeaveOption() {
        String array[] = {getString(R.string.mainmenu_info_leave_and_close)};
        View view = getLayoutInflater().inflate(R.layout.avc_title_view, null);

        leaveActivityDialog = new AlertDialog.Builder(this, R.style.avc_theme_dialog)
                .setCancelable(true)
                .setCustomTitle(view)
                .setItems(array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            stopService(new Intent(MainMenuActivity.this, EnrollManagerService.class));
                            System.exit(1);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.info_cancel_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        // show() has to run before getButton and the window changes, because the dialog's buttons
        // and window are set up when it is first shown.
        leaveActivityDialog.show();
        leaveActivityDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(ContextCompat.getColor(this, R.color.avc_color_gray));
        leaveActivityDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leaveActivityDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.avc_round_corner_color_pure_white));
        TextView tvTitle = view.findViewById(R.id.tv_avc_title);
        // The title view was inflated without a parent and set as the custom title, so its text is
        // filled in through this reference.
        tvTitle.setText(getString(R.string.mainmenu_info_about_to_leave_and_close));
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "onServiceConnected");
            // The cast holds only because the service hands back its local EnrollServiceBinder,
            // which gives direct access to the service object.
            EnrollManagerService.EnrollServiceBinder binder = (EnrollManagerService.EnrollServiceBinder) iBinder;
            enrollManagerService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called when the connection to the service is lost; clearing both fields makes device
            // taps do nothing until it reconnects.
            enrollManagerService = null;
            mBound = false;
        }
    };

    private View.OnTouchListener ivTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            ImageView iv = (ImageView) view;
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (iv.getId() == R.id.imb_device_mainmenu_normal) {
                        iv.setImageResource(R.drawable.btn_device_mainmenu_press);
                    } else {
                        iv.setImageResource(R.drawable.btn_phone_mainmenu_press);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // DOWN shows the pressed image, UP and CANCEL the normal one. Any id other than
                    // the device button gets the phone images.
                    if (iv.getId() == R.id.imb_device_mainmenu_normal) {
                        iv.setImageResource(R.drawable.btn_device_mainmenu_normal);
                    } else {
                        iv.setImageResource(R.drawable.btn_phone_mainmenu_normal);
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's normal click handling
            // still runs.
            return false;
        }
    };

    /**
     * Static and holding only a weak reference, so a pending delayed message does not keep a
     * finished activity in memory; if the activity has been collected, the message is dropped.
     */
    private static class AvcHandler extends Handler {

        private WeakReference mActivity;

        AvcHandler(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainMenuActivity activity = (MainMenuActivity) mActivity.get();
            if (activity == null) return;
            switch (msg.what) {
                case MSG_CLOSE_LOGO:
                    // Reuses the click path with the logo layout's view, which leads to
                    // disappearMainLogo.
                    activity.onClick(activity.findViewById(R.id.rl_main_logo));
                    break;
            }
        }
    }
}
