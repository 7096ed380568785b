package tw.com.quarotor.gvface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.shadows.ShadowLooper;

import tw.com.quarotor.devicestandin.FaceDeviceStandIn;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.database.GvRealmConfiguration;
import tw.com.quarotor.gvfaceapi.Constants;
import tw.com.quarotor.gvfaceapi.FaceHttpApiClient;
import tw.com.quarotor.gvfaceapi.request.UserInfoBaseParameter;
import tw.com.quarotor.gvfaceapi.response.GetDeviceInfoResult;

/**
 * Test fixture: the device stand-in on loopback, stored in the app's empty database the way the
 * devices page stores and syncs a device (AddFRServerActivity, DevicesMainFragment).
 */
public final class StandInDevice {
    public static final String ACCOUNT = "admin";
    public static final String PASSWORD = "123456";

    public final FaceDeviceStandIn server;
    public final GeoDeviceBean bean;

    private StandInDevice(FaceDeviceStandIn server, GeoDeviceBean bean) {
        this.server = server;
        this.bean = bean;
    }

    /** Starts a stand-in device, empties the database and stores the device in it. */
    public static StandInDevice startAndStore() throws IOException {
        return startAndStore(0);
    }

    /** As startAndStore(), for a device whose database role is dbType (1 master, 2 slave). */
    public static StandInDevice startAndStore(int dbType) throws IOException {
        GvRealmConfiguration.deleteFRServerDeviceInfoRealm();
        FaceDeviceStandIn server = FaceDeviceStandIn.start(0, ACCOUNT, PASSWORD, dbType);
        GeoDeviceBean bean = new GeoDeviceBean();
        bean.setId(UUID.randomUUID().toString());
        bean.setIp("127.0.0.1");
        bean.setPort(server.getPort());
        bean.setAccount(ACCOUNT);
        bean.setPassword(PASSWORD);
        bean.setCreatedTime(System.currentTimeMillis());
        bean.setLastUpdateTime(bean.getCreatedTime());
        GetDeviceInfoResult info = new FaceHttpApiClient("127.0.0.1", server.getPort(), ACCOUNT, PASSWORD, false).getDeviceInfoApi();
        assertEquals(Constants.RESPONSE_RESULT_CODE.OK, info.getResultCodeEnum());
        GvDatabaseManager.getInstance().saveGeoDevice(info, bean);
        GvDatabaseManager.getInstance().updateGeoDevice(info, bean);
        return new StandInDevice(server, GvDatabaseManager.getInstance().getGeoDeviceDataById(bean.getId()));
    }

    public void stop() {
        server.stop();
    }

    /** The app's own client of this device, to set up or look at what the device holds. */
    public FaceHttpApiClient client() {
        return new FaceHttpApiClient("127.0.0.1", server.getPort(), ACCOUNT, PASSWORD, false);
    }

    /** Registers a face on the device with one plain grey photo. */
    public void enroll(String uuid, UserInfoBaseParameter.InfoBean info) throws IOException {
        client().registerUserFaceApi(uuid, info, Collections.singletonList(Base64.getEncoder().encodeToString(jpeg(64, 64, 0x808080))));
    }

    /** Runs the main looper until the condition holds (background work posts its results there). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A small JPEG of one colour, as a camera or the gallery would give. */
    public static byte[] jpeg(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
