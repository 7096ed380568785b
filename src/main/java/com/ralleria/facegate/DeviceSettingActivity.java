/*
 * Shows the device's FDFR switch, its confidence level and its IP and member counts, and clears
 * all event or user data, all through a bound EnrollManagerService. onCreate disables every
 * control and binds. Once connected, getSettings reads the values on a worker thread and posts
 * MSG_UPDATE_STATUS to AvcHandler, which paints the views and enables the controls on the main
 * thread. Every change follows one pattern: redraw, disable the affected controls, call the
 * service on a new thread, then post a MSG_RET_* message whose handling re-enables them. For
 * clears, that handling also toasts success or failure. levelOfConfidence and isFdfrEnabled are
 * shared between the UI thread and these workers.
 */
package com.ralleria.facegate;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.ralleria.facegate.service.EnrollManagerService;
import com.ralleria.facegate.service.manager.DeviceManager;
import com.ralleria.facegate.service.manager.UserInfoManager;

import java.lang.ref.WeakReference;

import tw.com.quarotor.gvface.R;

public class DeviceSettingActivity extends Activity implements View.OnClickListener {
    // TAG
    private static final String TAG = "DeviceSetting";

    // Message parameters
    private static final int MSG_UPDATE_STATUS = 0;
    /**
     * Together with MSG_UPDATE_STATUS, these are the Message.what codes posted by worker threads,
     * each matched by one case in AvcHandler.handleMessage.
     */
    private static final int MSG_RET_CLR_EVENT = 1;
    private static final int MSG_RET_CLR_USER = 2;
    private static final int MSG_RET_SET_CONFIDENCE = 3;
    private static final int MSG_RET_SET_FDFR_STATUS = 4;

    // Arguments parameters
    private static final int ARG_NO_INFO = 0;
    /**
     * Results carried in Message.arg1 of the clear replies. ARG_NO_INFO is used when enabling
     * after the initial load and shows no toast.
     */
    private static final int ARG_SUCCESS = 1;
    private static final int ARG_FAIL = 2;

    // host activity toast
    private Toast toast;

    // UI items
    private TextView tvIpAddress;
    private TextView tvMemberInfo;
    private TextView tvConfidenceLow;
    private TextView tvConfidenceMid;
    private TextView tvConfidenceHigh;
    private TextView tvFDFRSwitchOn;
    private TextView tvFDFRSwitchOff;
    private TextView tvClose;
    private Button btnClearAllEvent;
    private Button btnClearAllUser;

    // UI data items
    private String ipAddress;
    private String memberStatus;
    /**
     * Written by getSettings on a worker thread and by onClick on the main thread. Read by the
     * painters and by the threads that push values to the service.
     */
    private boolean isFdfrEnabled;
    private int levelOfConfidence;

    // UI management parameters
    private Handler handler;
    /**
     * Resolved once in onCreate so the painters do not look them up on every redraw.
     */
    private int COLOR_PURE_WHITE;
    private int COLOR_TRANSPARENT;
    private int COLOR_UPPER_THEME;
    /**
     * The open delete confirmation, kept so onStop can dismiss it.
     */
    private AlertDialog dialog;

    // Local service
    protected EnrollManagerService mEnrollManagerService = null;
    /**
     * True only between onServiceConnected and onServiceDisconnected. setConfidenceLevel and
     * clearData skip the service call while it is false.
     */
    protected boolean mBound = false;

    // Settings
    private static final boolean NOT_APPLY = false;
    /**
     * Passed to the painters. NOT_APPLY only redraws, while APPLY_SETTING also sends the value to
     * the service.
     */
    private static final boolean APPLY_SETTING = !NOT_APPLY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);

        // Colors are resolved before the views are wired, because setConfidenceLevel and
        // changeEnableStatusOfFDFR paint with them.
        COLOR_PURE_WHITE = ContextCompat.getColor(DeviceSettingActivity.this,
                R.color.avc_color_pure_white);
        COLOR_TRANSPARENT = ContextCompat.getColor(DeviceSettingActivity.this,
                R.color.avc_color_transparent);
        COLOR_UPPER_THEME = ContextCompat.getColor(DeviceSettingActivity.this,
                R.color.avc_color_for_device);

        findIds();
        init();
        setListeners();
        // Binding comes last. Settings are loaded only after onServiceConnected, and until then
        // setListeners has left every control disabled.
        doBind();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Closes a pending confirmation when the screen leaves view, so a clear can only be
        // confirmed while it is visible. Clearing the field lets a later tap build a new dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // onCreate always binds, so the connection is released here even if it never connected.
        doUnBind();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_device_setting_close:
                finish();
                break;

            case R.id.tv_confidence_low:
                // Tapping the level that is already selected does nothing. Only a change is
                // redrawn and sent to the service.
                if (levelOfConfidence != Constant.CONFIDENCE_LOW) {
                    levelOfConfidence = Constant.CONFIDENCE_LOW;
                    setConfidenceLevel(APPLY_SETTING);
                }
                break;

            case R.id.tv_confidence_middle:
                if (levelOfConfidence != Constant.CONFIDENCE_MID) {
                    levelOfConfidence = Constant.CONFIDENCE_MID;
                    setConfidenceLevel(APPLY_SETTING);
                }
                break;

            case R.id.tv_confidence_high:
                if (levelOfConfidence != Constant.CONFIDENCE_HIGH) {
                    levelOfConfidence = Constant.CONFIDENCE_HIGH;
                    setConfidenceLevel(APPLY_SETTING);
                }
                break;

            case R.id.tv_switch_on:
            case R.id.tv_switch_off:
                // Both halves toggle the current value rather than setting a fixed one, and the
                // new value is drawn and sent at once.
                isFdfrEnabled = !isFdfrEnabled;
                changeEnableStatusOfFDFR(APPLY_SETTING);
                break;

            case R.id.btn_clear_all_event:
                // Clearing goes through a confirmation dialog. clearData runs only from its
                // positive button.
                popUpDeleteOptionDialog(Constant.DATA_EVENT);
                break;

            case R.id.btn_clear_all_user:
                popUpDeleteOptionDialog(Constant.DATA_USER);
                break;
        }
    }

    private void findIds() {
        tvClose = findViewById(R.id.tv_device_setting_close);
        tvIpAddress = findViewById(R.id.tv_device_ip);
        tvMemberInfo = findViewById(R.id.tv_member_information);
        tvConfidenceLow = findViewById(R.id.tv_confidence_low);
        tvConfidenceMid = findViewById(R.id.tv_confidence_middle);
        tvConfidenceHigh = findViewById(R.id.tv_confidence_high);
        tvFDFRSwitchOn = findViewById(R.id.tv_switch_on);
        tvFDFRSwitchOff = findViewById(R.id.tv_switch_off);
        btnClearAllEvent = findViewById(R.id.btn_clear_all_event);
        btnClearAllUser = findViewById(R.id.btn_clear_all_user);
    }

    private void init() {
        // The handler is created on the main thread, so messages sent from worker threads are
        // handled on the UI thread.
        handler = new AvcHandler(this);
        // This one Toast instance is reused by showToast for every message.
        toast = new Toast(this);
    }

    private void setListeners() {
        tvClose.setOnClickListener(this);
        tvConfidenceLow.setOnClickListener(this);
        tvConfidenceMid.setOnClickListener(this);
        tvConfidenceHigh.setOnClickListener(this);
        tvFDFRSwitchOn.setOnClickListener(this);
        tvFDFRSwitchOff.setOnClickListener(this);
        btnClearAllEvent.setOnClickListener(this);
        btnClearAllUser.setOnClickListener(this);

        // All controls start disabled. updateSettingUI enables them once the service has reported
        // the current settings.
        lockButton(Constant.DATA_EVENT);
        lockButton(Constant.DATA_USER);
        lockConfidenceLevel();
        lockFDFRSwitch();
    }

    protected void doBind() {
        // These codes will bind to this service as a client.
        Intent mIntent = new Intent(this, EnrollManagerService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(mIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    protected void doUnBind() {
        unbindService(mServiceConnection);
    }

    protected ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");

            // The cast relies on the binder coming from the in-process EnrollManagerService.
            EnrollManagerService.EnrollServiceBinder binder = (EnrollManagerService.EnrollServiceBinder) service;
            mEnrollManagerService = binder.getService();
            mBound = true;

            // Settings are loaded only after the service reference is set, because getSettings
            // dereferences mEnrollManagerService.
            getSettings();
        }

        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");

            mEnrollManagerService = null;
            mBound = false;
        }
    };

    private void showToast(String message) {
        LayoutInflater inflater = getLayoutInflater();
        // Each call inflates a fresh layout and sets it on the shared toast, replacing whatever
        // view it showed before.
        View toastLayout = inflater.inflate(R.layout.avc_toast, null);

        LinearLayout linearLayout = toastLayout.findViewById(R.id.ll_toast_background);
        linearLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.avc_round_corner_for_device, null));
        toast.setView(toastLayout);

        TextView tvAvcToast = toastLayout.findViewById(R.id.tv_avc_toast_text);
        tvAvcToast.setText(message);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    private void getSettings() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // When FDFR is off, the service's level is not read and CONFIDENCE_DISABLE is
                // stored instead.
                isFdfrEnabled = mEnrollManagerService.getFdfrStatus();
                if (isFdfrEnabled) {
                    levelOfConfidence = mEnrollManagerService.getConfidenceLevel();
                } else {
                    levelOfConfidence = Constant.CONFIDENCE_DISABLE;
                }

                // The display strings are built here, off the UI thread. The views receive them
                // only in updateSettingUI.
                ipAddress = getString(R.string.ds_info_device_ip) + DeviceManager.getInstance().getIP();

                // Each count follows its label directly. For example, totals 10, 7 and 3 give the
                // member label, then ':', then the total label with 10, the white label with 7 and
                // the black label with 3.
                memberStatus = getString(R.string.ds_info_member) + ":"
                        + getString(R.string.ds_total_number) + UserInfoManager.getInstance().getTotalNumber()
                        + getString(R.string.ds_white_number) + UserInfoManager.getInstance().getWhiteNumber()
                        + getString(R.string.ds_black_number) + UserInfoManager.getInstance().getBlackNumber();

                // The message moves the UI update to the main thread, since this worker must not
                // touch the views.
                Message msg = new Message();
                msg.what = MSG_UPDATE_STATUS;
                handler.sendMessage(msg);
            }
        });
        thread.start();
    }

    private void updateSettingUI() {
        // NOT_APPLY draws the loaded values without sending them back to the service.
        setConfidenceLevel(NOT_APPLY);
        tvIpAddress.setText(ipAddress);
        tvMemberInfo.setText(memberStatus);
        changeEnableStatusOfFDFR(NOT_APPLY);

        // With ARG_NO_INFO no toast appears. For DATA_USER the member counts are also re-read.
        unlockButton(Constant.DATA_EVENT);
        unlockButton(Constant.DATA_USER);
        unlockConfidenceLevel();
        unlockFDFRSwitch();
    }

    private void setConfidenceLevel(boolean isApplyToDevice) {
        // Every level is first reset to unselected, then the switch highlights the current one. A
        // value matching none of the three cases leaves all of them unselected.
        tvConfidenceLow.setBackgroundColor(COLOR_TRANSPARENT);
        tvConfidenceLow.setTextColor(COLOR_UPPER_THEME);
        tvConfidenceMid.setBackgroundColor(COLOR_TRANSPARENT);
        tvConfidenceMid.setTextColor(COLOR_UPPER_THEME);
        tvConfidenceHigh.setBackgroundColor(COLOR_TRANSPARENT);
        tvConfidenceHigh.setTextColor(COLOR_UPPER_THEME);

        switch (levelOfConfidence) {
            case Constant.CONFIDENCE_LOW:
                tvConfidenceLow.setBackgroundColor(COLOR_UPPER_THEME);
                tvConfidenceLow.setTextColor(COLOR_PURE_WHITE);
                break;
            case Constant.CONFIDENCE_MID:
                tvConfidenceMid.setBackgroundColor(COLOR_UPPER_THEME);
                tvConfidenceMid.setTextColor(COLOR_PURE_WHITE);
                break;
            case Constant.CONFIDENCE_HIGH:
                tvConfidenceHigh.setBackgroundColor(COLOR_UPPER_THEME);
                tvConfidenceHigh.setTextColor(COLOR_PURE_WHITE);
                break;
        }

        // Stops after drawing when only refreshing or when the service is not bound. A tapped
        // level is then shown but not sent.
        if (!isApplyToDevice || !mBound) {
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mEnrollManagerService.setConfidenceLevel(levelOfConfidence);

                Message msg = new Message();
                msg.what = MSG_RET_SET_CONFIDENCE;
                handler.sendMessage(msg);
            }
        });
        // The level buttons are disabled before the worker starts and re-enabled by
        // MSG_RET_SET_CONFIDENCE after the service call returns. This keeps one set in flight at a
        // time.
        lockConfidenceLevel();
        thread.start();
    }

    private void clearData(final int whichData) {
        // Without a bound service nothing happens and the button keeps its state.
        if (!mBound) {
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int result;
                if (mEnrollManagerService.clearAllData(whichData)) {
                    result = ARG_SUCCESS;
                } else {
                    result = ARG_FAIL;
                }

                Message msg = new Message();
                // Any value other than DATA_EVENT is reported as a user clear.
                if (whichData == Constant.DATA_EVENT) {
                    msg.what = MSG_RET_CLR_EVENT;
                } else {
                    msg.what = MSG_RET_CLR_USER;
                }

                msg.arg1 = result;
                handler.sendMessage(msg);
            }
        });
        // Disables only the button for the data being cleared. The handler re-enables it and
        // toasts according to arg1.
        lockButton(whichData);
        thread.start();
    }

    private void changeEnableStatusOfFDFR(boolean isApplyToDevice) {
        // When on, the right half gets the filled rounded background. When off, the left half gets
        // the device-colored one. The other half becomes transparent.
        if (isFdfrEnabled) {
            tvFDFRSwitchOff.setBackgroundColor(COLOR_TRANSPARENT);
            tvFDFRSwitchOn.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.avc_round_corner_right_color_uppper));
        } else {
            tvFDFRSwitchOff.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.avc_round_corner_left_for_device));
            tvFDFRSwitchOn.setBackgroundColor(COLOR_TRANSPARENT);
        }

        // The switch is locked before the thread starts and unlocked when MSG_RET_SET_FDFR_STATUS
        // arrives after setFdfrStatus returns.
        if (isApplyToDevice) {
            lockFDFRSwitch();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mEnrollManagerService.setFdfrStatus(isFdfrEnabled);

                    Message msg = new Message();
                    msg.what = MSG_RET_SET_FDFR_STATUS;
                    handler.sendMessage(msg);
                }
            });
            thread.start();
        }
    }

    /**
     * Values other than DATA_EVENT and DATA_USER are ignored.
     */
    private void lockButton(int whichData) {
        switch (whichData) {
            case Constant.DATA_EVENT:
                btnClearAllEvent.setEnabled(false);
                break;

            case Constant.DATA_USER:
                btnClearAllUser.setEnabled(false);
                break;
        }
    }

    private void unlockButton(int whichData) {
        unlockButton(whichData, ARG_NO_INFO);
    }

    /**
     * arg picks the toast. ARG_SUCCESS and ARG_FAIL each show one, while ARG_NO_INFO or any other
     * value shows none.
     */
    private void unlockButton(int whichData, int arg) {
        switch (arg) {
            case ARG_SUCCESS:
                showToast(getString(R.string.info_success));
                break;

            case ARG_FAIL:
                showToast(getString(R.string.info_fail));
                break;
        }

        switch (whichData) {
            case Constant.DATA_EVENT:
                btnClearAllEvent.setEnabled(true);
                break;

            case Constant.DATA_USER:
                // After a user clear the counts are re-read, so the member line reflects what
                // remains.
                reloadUserStauts();
                btnClearAllUser.setEnabled(true);
                break;
        }
    }

    private void reloadUserStauts() {
        // Uses the same format as getSettings, but it is built and set on the main thread.
        memberStatus = getString(R.string.ds_info_member) + ":"
                + getString(R.string.ds_total_number) + UserInfoManager.getInstance().getTotalNumber()
                + getString(R.string.ds_white_number) + UserInfoManager.getInstance().getWhiteNumber()
                + getString(R.string.ds_black_number) + UserInfoManager.getInstance().getBlackNumber();

        tvMemberInfo.setText(memberStatus);
    }

    private void lockConfidenceLevel() {
        tvConfidenceLow.setEnabled(false);
        tvConfidenceMid.setEnabled(false);
        tvConfidenceHigh.setEnabled(false);
    }

    private void unlockConfidenceLevel() {
        tvConfidenceLow.setEnabled(true);
        tvConfidenceMid.setEnabled(true);
        tvConfidenceHigh.setEnabled(true);
    }

    private void lockFDFRSwitch() {
        tvFDFRSwitchOff.setEnabled(false);
        tvFDFRSwitchOn.setEnabled(false);
    }

    private void unlockFDFRSwitch() {
        tvFDFRSwitchOff.setEnabled(true);
        tvFDFRSwitchOn.setEnabled(true);
    }

    /**
     * Any CLEAR_DATA other than DATA_EVENT gets the user confirmation text. The same value is
     * passed on to clearData.
     */
    private void popUpDeleteOptionDialog(final int CLEAR_DATA) {
        final String message;
        if (CLEAR_DATA == Constant.DATA_EVENT) {
            message = getString(R.string.da_delete_confirm_event);
        } else {
            message = getString(R.string.da_delete_confirm_user);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.avc_theme_dialog);

        builder.setCancelable(true).setMessage(message)
                .setPositiveButton(getString(R.string.info_clear_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // The dialog closes itself after this button, as AlertDialog
                                // buttons dismiss by default.
                                clearData(CLEAR_DATA);
                            }
                        })
                .setNegativeButton(getString(R.string.info_cancel_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        });

        // Stored so onStop can dismiss it. A later call replaces the reference.
        dialog = builder.create();
        dialog.show();

        // The buttons exist only after show(), so their colors and the window layout are applied
        // afterwards.
        Button buttonCancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button buttonOK = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonCancel.setTextColor(ResourcesCompat.getColor(getResources(), R.color.avc_color_gray, null));
        buttonOK.setTextColor(ResourcesCompat.getColor(getResources(), R.color.avc_color_for_offline, null));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.avc_round_corner_color_pure_white));
    }

    private static class AvcHandler extends Handler {
        /**
         * A weak reference, so pending messages do not keep the activity reachable after it is
         * gone.
         */
        private WeakReference mActivity;

        private AvcHandler(DeviceSettingActivity activity) {
            mActivity = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            DeviceSettingActivity activity = (DeviceSettingActivity) mActivity.get();
            // A message arriving after the activity has been collected is dropped.
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_UPDATE_STATUS:
                    activity.updateSettingUI();
                    break;

                case MSG_RET_CLR_EVENT:
                    activity.unlockButton(Constant.DATA_EVENT, msg.arg1);
                    break;

                case MSG_RET_CLR_USER:
                    activity.unlockButton(Constant.DATA_USER, msg.arg1);
                    break;

                case MSG_RET_SET_CONFIDENCE:
                    activity.unlockConfidenceLevel();
                    break;

                case MSG_RET_SET_FDFR_STATUS:
                    activity.unlockFDFRSwitch();
                    break;
            }
        }
    }
}
