package com.ralleria.facegate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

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
 * Test fixture: a logged-in face-gate session on a device stand-in (through FaceGateHost), members
 * enrolled on the device by another client, direct questions to the device, and the events tab.
 */
public final class StandInFaceGate {
    private static final String ACCOUNT = FaceGateHost.ACCOUNT;
    private static final String PASSWORD = FaceGateHost.PASSWORD;

    public final FaceDeviceStandIn server;

    private StandInFaceGate(FaceDeviceStandIn server) {
        this.server = server;
    }

    /** Empty face-gate stores, a stand-in device, and the service logged in to it (FaceGateHost). */
    public static StandInFaceGate startAndLogin() throws Exception {
        FaceGateHost.reset();
        FaceDeviceStandIn server = FaceDeviceStandIn.start(0, ACCOUNT, PASSWORD);
        FaceGateHost.login(server);
        return new StandInFaceGate(server);
    }

    /** The device page as the login screen opens it, switched to its Events tab. */
    public static Activity eventsTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class).putExtra("list_where", "device");
        Activity page = Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
        page.findViewById(R.id.tv_switch_event).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** A member with one photo, enrolled on the device by another client. */
    public void enroll(String uuid, String name, String advGroup) throws IOException {
        String jpeg = java.util.Base64.getEncoder().encodeToString(StandInDevice.jpeg(64, 64, 0x3366cc));
        new FaceHttpApiClient("127.0.0.1", server.getPort(), ACCOUNT, PASSWORD, false).registerUserFaceApi(uuid,
                new UserInfoBaseParameter.InfoBean(name, "R&D", "", advGroup, "", "", 26, ""), Collections.singletonList(jpeg));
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
        server.stop();
    }
}
