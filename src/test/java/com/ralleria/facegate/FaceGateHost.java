package com.ralleria.facegate;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.gms.samples.vision.face.facetracker.FaceTrackerActivity;
import com.ralleria.facegate.database.GlobalRealmManager;
import com.ralleria.facegate.database.model.DeviceInfo;
import com.ralleria.facegate.service.EnrollManagerService;
import com.ralleria.facegate.service.manager.DeviceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import tw.com.quarotor.devicestandin.FaceDeviceStandIn;
import tw.com.quarotor.gvface.R;

/**
 * Test fixture for the face-gate screens: creates EnrollManagerService and serves its binder to
 * bindService as Android does, empties the part's stores and logs out between tests (they are
 * static per process), and logs in to a stand-in device through EnrollManagerService as the login
 * page does.
 */
public final class FaceGateHost {
    public static final String ACCOUNT = "admin";
    public static final String PASSWORD = "123456";

    private FaceGateHost() {
    }

    /** Logged out, empty stores, and EnrollManagerService served to bindService. */
    public static void reset() throws Exception {
        DeviceManager.getInstance().disconnect();
        Constant.resetDeviceGroupLists();
        GlobalRealmManager.deleteDeviceInfoRealm();
        GlobalRealmManager.deleteUserInDeviceInfoRealm();
        GlobalRealmManager.deleteUserInPhoneInfoRealm();
        GlobalRealmManager.deleteEventSlotsRealm();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnrollManagerService.class);
        IBinder binder = Robolectric.buildService(EnrollManagerService.class, intent).create().get().onBind(intent);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
    }

    /**
     * Takes one photo on the face-tracker screen that the user form started (intent) and comes back
     * to the form, as a person would. Needs CameraStandIn (see FaceTrackerActivityTest).
     */
    public static void takeOnePhoto(ActivityController<UserSettingActivity> form, Intent camera) {
        form.pause().stop();
        FaceTrackerActivity tracker = Robolectric.buildActivity(FaceTrackerActivity.class, camera).setup().get();
        tracker.findViewById(R.id.iv_btn_shot_camera).performClick();
        tracker.findViewById(R.id.tv_take_picture_complete).performClick();
        form.restart().resume();
    }

    /** Logs in to the stand-in through the bound service, as DeviceLoginFragment does. */
    public static void login(FaceDeviceStandIn device) {
        EnrollManagerService[] service = new EnrollManagerService[1];
        Context app = RuntimeEnvironment.getApplication();
        app.bindService(new Intent(app, EnrollManagerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((EnrollManagerService.EnrollServiceBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        ShadowLooper.idleMainLooper();
        String result = service[0].tryConnection(new DeviceInfo("127.0.0.1:" + device.getPort(), ACCOUNT, PASSWORD));
        if (!"SUCCESS".equals(result)) {
            throw new AssertionError("login to the stand-in: " + result);
        }
    }
}
