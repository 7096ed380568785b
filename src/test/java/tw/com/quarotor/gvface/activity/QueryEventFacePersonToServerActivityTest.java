/*
 * Makes an event on the device with no enrolled person and a snapshot, fetches it through the
 * client's event API, and copies the fields the detail screen needs into a QueryEventDetailBean.
 * From the detail screen the enroll button opens the enrollment form, which must show the event's
 * snapshot. After a name and group are entered and saved, the device must hold exactly one face
 * with that name and group, and the snapshot as its picture.
 */
package tw.com.quarotor.gvface.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;
import tw.com.quarotor.gvface.beans.QueryEventDetailBean;
import tw.com.quarotor.gvface.common.Constants;
import tw.com.quarotor.gvfaceapi.FaceHttpApiClient;
import tw.com.quarotor.gvfaceapi.request.FaceRecognitionEventFilterBaseParameter;
import tw.com.quarotor.gvfaceapi.response.FaceRecongitionEventResult;
import tw.com.quarotor.gvfaceapi.response.FaceNameListResult;

/** The unknown face of an event is enrolled on the device with the event's snapshot. */
@RunWith(RobolectricTestRunner.class)
public class QueryEventFacePersonToServerActivityTest {
    private StandInDevice device;

    @Before
    public void setUp() throws Exception {
        // Each test gets a freshly started and stored device, which tearDown stops.
        device = StandInDevice.startAndStore();
    }

    @After
    public void tearDown() {
        device.stop();
    }

    @Test
    public void theUnknownFaceIsEnrolledWithTheSnapshot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FaceHttpApiClient client = device.client();
        // A null person makes the event's face an unknown one; 160 is the snapshot width checked
        // on the form.
        device.server.makeEvent(null, StandInDevice.jpeg(160, 120, 0x3366cc));
        // the event as the result list hands it to the detail screen
        FaceRecongitionEventResult.TimeslotBean timeslot = client.faceRecongitionEventApi(0, Long.MAX_VALUE, -1, 0, 50,
                new FaceRecognitionEventFilterBaseParameter.FilterBean(null, null, null, null, null), StandInDevice.ACCOUNT, StandInDevice.PASSWORD).getTimeslot().get(0);
        // Carries only the fields the detail screen reads: the stored device id, the group and
        // name of the first face, and the snapshot.
        QueryEventDetailBean event = new QueryEventDetailBean();
        event.setGeoDeviceRealmId(device.bean.getId());
        event.setGroup_id(timeslot.getFaces().get(0).getCustomInfo().getGroup_id());
        event.setName(timeslot.getFaces().get(0).getName());
        event.setSnapshot(timeslot.getSnapshot());
        // The third argument is true only when the face's group equals Constants.GROUP_ID_UNKNOWN,
        // and that is the case for the event made with a null person.
        QueryEventTypeDetailActivity detail = Robolectric.buildActivity(QueryEventTypeDetailActivity.class,
                QueryEventTypeDetailActivity.newIntent(app, event, event.getGroup_id() == Constants.GROUP_ID_UNKNOWN)).setup().get();
        // Tapping enroll records the intent for QueryEventFacePersonToServerActivity, which is
        // built on the next line.
        detail.findViewById(R.id.iv_add_photo_to_enroll).performClick();

        QueryEventFacePersonToServerActivity form = Robolectric.buildActivity(QueryEventFacePersonToServerActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ImageView photo = form.findViewById(R.id.iv_take_new_pictures1);
        // The width matches the snapshot's 160, which shows the form took its picture from the
        // event.
        assertEquals(160, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        PersonForm.setText(form, R.id.et_face_name, "Dee");
        // Spinner position 1 is read back from the device as group "1" below.
        PersonForm.groupSpinner(form).setSelection(1);
        Dialog before = ShadowDialog.getLatestDialog();
        PersonForm.save(form);

        // The success message shows that the device answered the enrollment before the list is
        // read.
        assertEquals(form.getString(R.string.dialog_message_upload_modify_well_content), PersonForm.awaitDialogMessage(before));
        List<FaceNameListResult.NamelistBean> faces = client.faceNameListApi().getNamelist();
        assertEquals(1, faces.size());
        assertEquals("Dee", faces.get(0).getInfo().getName());
        assertEquals("1", faces.get(0).getInfo().getAdv_group());
        // The stored picture is compared as the same string the event API returned for the
        // snapshot, so the image went to the device unchanged.
        assertEquals(timeslot.getSnapshot(), client.userFaceImageApi(faces.get(0).getUUID()).getPictures().get(0));
    }
}
