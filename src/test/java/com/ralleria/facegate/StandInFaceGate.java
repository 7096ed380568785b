package com.ralleria.facegate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;


import com.ralleria.facegate.database.GlobalRealmManager;
import com.ralleria.facegate.database.model.DeviceInfo;
import com.ralleria.facegate.service.EnrollManagerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Collections;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import tw.com.quarotor.devicestandin.FaceDeviceStandIn;
import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;
import tw.com.quarotor.gvfaceapi.FaceHttpApiClient;
import tw.com.quarotor.gvfaceapi.request.UserInfoBaseParameter;

/**
 * Test fixture: a face-gate session. Empties the face-gate stores, starts the device stand-in,
 * creates EnrollManagerService as Android does for the screens that bind to it, and logs it in to
 * the stand-in as the login screen does (EnrollManagerService.tryConnection with "ip:port").
 */
public final class StandInFaceGate {
    public static final String ACCOUNT = "admin";
    public static final String PASSWORD = "123456";

    public final FaceDeviceStandIn server;
    public final EnrollManagerService service;

    private StandInFaceGate(FaceDeviceStandIn server, EnrollManagerService service) {
        this.server = server;
        this.service = service;
    }

    public static StandInFaceGate startAndLogin() throws IOException {
        GlobalRealmManager.deleteDeviceInfoRealm();
        GlobalRealmManager.deleteUserInDeviceInfoRealm();
        GlobalRealmManager.deleteUserInPhoneInfoRealm();
        GlobalRealmManager.deleteEventSlotsRealm();
        FaceDeviceStandIn server = FaceDeviceStandIn.start(0, ACCOUNT, PASSWORD);
        EnrollManagerService service = createService();
        assertEquals("SUCCESS", service.tryConnection(new DeviceInfo("127.0.0.1:" + server.getPort(), ACCOUNT, PASSWORD)));
        return new StandInFaceGate(server, service);
    }

    /** The service as Android creates it for the screens that bind to it. */
    public static EnrollManagerService createService() {
        Application app = RuntimeEnvironment.getApplication();
        EnrollManagerService service = Robolectric.buildService(EnrollManagerService.class).create().get();
        Intent intent = new Intent(app, EnrollManagerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, EnrollManagerService.class), service.onBind(intent));
        return service;
    }

    /** The device page as the login screen opens it, switched to its Events tab. */
    public static Activity eventsTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class).putExtra("list_where", "device");
        Activity page = Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
        page.findViewById(R.id.tv_switch_event).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** A member enrolled on the device by another client; returns its UUID. */
    public String enroll(String uuid, String name, String advGroup) throws IOException {
        String jpeg = java.util.Base64.getEncoder().encodeToString(StandInDevice.jpeg(64, 64, 0x3366cc));
        new FaceHttpApiClient("127.0.0.1", server.getPort(), ACCOUNT, PASSWORD, false).registerUserFaceApi(uuid,
                new UserInfoBaseParameter.InfoBean(name, "R&D", "", advGroup, "", "", 26, ""), Collections.singletonList(jpeg));
        return uuid;
    }

    /** Asks the device directly (not through the app) and returns its answer. */
    public String ask(String apibody) throws IOException {
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.getPort() + "/cgibin/ApiProxy.cgi")
                .post(new FormBody.Builder().add("apibody", apibody).add("username", ACCOUNT).add("password", PASSWORD)
                        .add("modulename", "com.ralleria.enrollservice").add("charset", "utf-8").build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    public void stop() {
        service.disconnect();
        server.stop();
    }
}
