package tw.com.quarotor.gvfaceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import tw.com.quarotor.devicestandin.FaceDeviceStandIn;
import tw.com.quarotor.gvfaceapi.request.FaceRecognitionEventFilterBaseParameter;
import tw.com.quarotor.gvfaceapi.request.RegisterUserFaceParameter;
import tw.com.quarotor.gvfaceapi.request.RemoveUserFaceRequestParameter;
import tw.com.quarotor.gvfaceapi.request.UserInfoBaseParameter;
import tw.com.quarotor.gvfaceapi.response.FaceNameListResult;
import tw.com.quarotor.gvfaceapi.response.FaceRecongitionEventResult;
import tw.com.quarotor.gvfaceapi.response.GetDeviceInfoResult;
import tw.com.quarotor.gvfaceapi.response.RegisterFcmResult;
import tw.com.quarotor.gvfaceapi.response.RegisterUserFaceBatchResult;
import tw.com.quarotor.gvfaceapi.response.RegisterUserFaceResult;
import tw.com.quarotor.gvfaceapi.response.RemoveUserFaceBatchResult;
import tw.com.quarotor.gvfaceapi.response.UserFaceImageResult;

/**
 * The device calls the jobs make, against the device stand-in on loopback, parsed into the
 * result classes the screens read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceHttpApiClientTest {
    private FaceDeviceStandIn device;
    private FaceHttpApiClient client;
    private String jpeg;

    @Before
    public void setUp() throws IOException {
        device = FaceDeviceStandIn.start(0, "admin", "pass1234");
        client = new FaceHttpApiClient("127.0.0.1", device.getPort(), "admin", "pass1234", false);
        jpeg = Base64.getEncoder().encodeToString(jpeg(80, 60));
    }

    @After
    public void tearDown() {
        device.stop();
    }

    private static byte[] jpeg(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private static UserInfoBaseParameter.InfoBean info(String name, String groupId, String card) {
        return new UserInfoBaseParameter.InfoBean(name, "SampleOwner", "Authorized", groupId, "n1", "n2", 26, card);
    }

    @Test
    public void deviceInfoIsTheLoginAndAWrongPasswordIsNot() {
        GetDeviceInfoResult info = client.getDeviceInfoApi();
        assertEquals(Constants.RESPONSE_RESULT_CODE.OK, info.getResultCodeEnum());
        assertEquals(device.getDeviceId(), info.getDeviceId());
        assertEquals("white", info.getGroupList().get("1"));
        assertEquals("FR Server", info.getDeviceType());

        GetDeviceInfoResult refused = new FaceHttpApiClient("127.0.0.1", device.getPort(), "admin", "wrong", false).getDeviceInfoApi();
        assertEquals(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION, refused.getResultCodeEnum());
        assertNull(refused.getDeviceId());
    }

    @Test
    public void pushTokenIsRegisteredAndUnregistered() {
        RegisterFcmResult registered = client.registerFcm("Pixel", "15", "1.0", "token-1");
        assertEquals(Constants.RESPONSE_RESULT_CODE.OK, registered.getResultCodeEnum());
        assertEquals(Collections.singletonList("token-1"), device.getPushTokens());

        assertEquals(Constants.RESPONSE_RESULT_CODE.OK, client.unRegisterFcm("token-1").getResultCodeEnum());
        assertTrue(device.getPushTokens().isEmpty());
    }

    @Test
    public void uploadedFacesAreListedWithTheirPictureAndRemoved() {
        RegisterUserFaceBatchResult upload = client.registerUserFaceBatchApi(Arrays.asList(
                RegisterUserFaceParameter.createRegisterUserFaceDataParameter("u-1", info("Ann", "1", "012-34567"), Arrays.asList(jpeg, "bm90IGEganBlZw==")),
                RegisterUserFaceParameter.createRegisterUserFaceDataParameter("u-2", info("Bob", "2", ""), Collections.singletonList(jpeg))));
        RegisterUserFaceBatchResult.StatusDetail ann = upload.getUserFaceResult().get(0);
        assertEquals("u-1", ann.getUUID());
        assertEquals(Constants.RESPONSE_RESULT_STATUS_CODE.SUCCESS, ann.getStatus());
        assertEquals(Arrays.asList(Constants.RESPONSE_FACE_QUALIFIED_CODE.OK, Constants.RESPONSE_FACE_QUALIFIED_CODE.NOT_QUALIFY), ann.getQualified());

        FaceNameListResult list = client.faceNameListApi();
        assertEquals(2, list.getNamelist().size());
        FaceNameListResult.NamelistBean first = list.getNamelist().get(0);
        assertEquals("u-1", first.getUUID());
        assertEquals("Ann", first.getInfo().getName());
        assertEquals(1, Integer.parseInt(first.getInfo().getAdv_group()));
        assertEquals(26, first.getCustom_info().getWiegand_bits());
        assertEquals("012-34567", first.getCustom_info().getWiegand_card_no());

        UserFaceImageResult image = client.userFaceImageApi("u-1");
        assertEquals("u-1", image.getUUID());
        assertEquals(Collections.singletonList(jpeg), image.getPictures());

        RemoveUserFaceBatchResult removed = client.removeUserFaceBatchApi(Arrays.asList(
                new RemoveUserFaceRequestParameter("u-1"), new RemoveUserFaceRequestParameter("u-2")));
        assertEquals(Constants.RESPONSE_RESULT_STATUS_CODE.SUCCESS, removed.getResultStatus());
        assertTrue(client.faceNameListApi().getNamelist().isEmpty());
    }

    @Test
    public void aCardNumberTakenByAnotherFaceIsRefused() {
        client.registerUserFaceApi("u-1", info("Ann", "1", "012-34567"), Collections.singletonList(jpeg));

        RegisterUserFaceResult again = client.registerUserFaceApi("u-1", info("Ann B", "1", "012-34567"), Collections.singletonList(jpeg));
        assertEquals(Constants.RESPONSE_RESULT_STATUS_CODE.SUCCESS, again.getResultStatus());
        RegisterUserFaceResult other = client.registerUserFaceApi("u-2", info("Bob", "1", "012-34567"), Collections.singletonList(jpeg));
        assertEquals(Constants.RESPONSE_RESULT_STATUS_CODE.FAIL_CARDNO_DUPLICATE, other.getResultStatus());
        assertNull(other.getQualified());
        assertEquals(1, client.faceNameListApi().getNamelist().size());
    }

    @Test
    public void eventQueryPagesAndFiltersByCameraAndName() throws IOException {
        client.registerUserFaceApi("u-1", info("Ann", "1", ""), Collections.singletonList(jpeg));
        long from = System.currentTimeMillis() - 1000;
        device.makeEvent("u-1", 100, 0, jpeg(320, 240));
        device.makeEvent("u-1", 100, 0, jpeg(320, 240));
        device.makeEvent(null, 0, 1, jpeg(320, 240));
        long to = System.currentTimeMillis() + 1000;
        FaceRecognitionEventFilterBaseParameter.FilterBean all = new FaceRecognitionEventFilterBaseParameter.FilterBean(null, null, null, null, null);

        FaceRecongitionEventResult page = client.faceRecongitionEventApi(from, to, -1, 0, 2, all, "admin", "pass1234");
        assertEquals(3, page.getPage().getTotal_count());
        assertEquals(2, page.getTimeslot().size());
        FaceRecongitionEventResult.TimeslotBean.FacesBean ann = page.getTimeslot().get(0).getFaces().get(0);
        assertEquals("Ann", ann.getName());
        assertEquals(1, ann.getCustomInfo().getGroup_id());
        assertEquals(jpeg, ann.getEnroll_pic());
        assertEquals(1, client.faceRecongitionEventApi(from, to, -1, 2, 2, all, "admin", "pass1234").getTimeslot().size());

        FaceRecongitionEventResult camera2 = client.faceRecongitionEventApi(from, to, 1, 0, 50, all, "admin", "pass1234");
        assertEquals(1, camera2.getPage().getTotal_count());
        assertEquals(10000, camera2.getTimeslot().get(0).getFaces().get(0).getCustomInfo().getGroup_id());

        FaceRecognitionEventFilterBaseParameter.FilterBean bob = new FaceRecognitionEventFilterBaseParameter.FilterBean("Bob", null, null, null, null);
        assertEquals(0, client.faceRecongitionEventApi(from, to, -1, 0, 50, bob, "admin", "pass1234").getPage().getTotal_count());
    }

    @Test
    public void longPollAnswersWithTheEventThatArrives() throws Exception {
        client.registerUserFaceApi("u-1", info("Ann", "1", ""), Collections.singletonList(jpeg));
        CompletableFuture<FaceRecongitionEventResult> poll = CompletableFuture.supplyAsync(client::faceRecognitionByLongPollingEventApi);
        assertTrue(device.awaitLongPoll(5000));

        long timestamp = device.makeEvent("u-1", jpeg(320, 240));

        List<FaceRecongitionEventResult.TimeslotBean> live = poll.get(5, TimeUnit.SECONDS).getTimeslot();
        assertEquals(1, live.size());
        assertEquals(timestamp, live.get(0).getTimestamp());
        assertEquals("Ann", live.get(0).getFaces().get(0).getName());
        assertFalse(live.get(0).getSnapshot().isEmpty());
    }
}
