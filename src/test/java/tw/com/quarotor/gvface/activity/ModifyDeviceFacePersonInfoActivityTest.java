/*
 * Enrolls one face on the device through the API client, then opens the device's face list and
 * taps that face's row. It checks that the edit form that opens is filled from the device's
 * record, picture included. The test then changes the name and group and saves. Reading the record
 * back from the device shows the new values, along with the custom info and the picture that were
 * not touched. setUp and tearDown start and stop the device around each test.
 */
package tw.com.quarotor.gvface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;
import tw.com.quarotor.gvface.utils.BitmapAndBase64StringToolUtil;
import tw.com.quarotor.gvfaceapi.FaceHttpApiClient;
import tw.com.quarotor.gvfaceapi.request.UserInfoBaseParameter;
import tw.com.quarotor.gvfaceapi.response.FaceNameListResult;

/** A row of the device's face list opens that face; the save sends the new info to the device. */
@RunWith(RobolectricTestRunner.class)
public class ModifyDeviceFacePersonInfoActivityTest {
    private StandInDevice device;
    private FaceHttpApiClient client;

    @Before
    public void setUp() throws Exception {
        // The device from startAndStore supplies both the API client and the bean id that the
        // activities receive in their intents.
        device = StandInDevice.startAndStore();
        client = device.client();
        // The fourth InfoBean field "1" is read back as adv_group, and "desk 4" comes back as the
        // custom info id, which the final asserts use to tell edited fields from kept ones.
        client.registerUserFaceApi("u-ann", new UserInfoBaseParameter.InfoBean("Ann", "SampleOwner", "Authorized", "1", "desk 4", "", 26, ""),
                Collections.singletonList(BitmapAndBase64StringToolUtil.convertBytesToB64String(StandInDevice.jpeg(200, 200, 0x3366cc))));
    }

    @After
    public void tearDown() {
        // Runs after every test, also when an assert fails, so the next test can start its own
        // device.
        device.stop();
    }

    @Test
    public void theEditedInfoIsSentToTheDevice() {
        DeviceFaceManagementActivity faces = Robolectric.buildActivity(DeviceFaceManagementActivity.class,
                DeviceFaceManagementActivity.newIntent(RuntimeEnvironment.getApplication(), device.bean.getId())).setup().get();
        RecyclerView list = faces.findViewById(R.id.recycler_view);
        // The list is filled asynchronously from the device, so the test polls with waitFor until
        // it holds the one enrolled face.
        StandInDevice.waitFor("Ann in the list", () -> list.getAdapter().getItemCount() == 1);
        // Robolectric does not lay out views on its own, and RecyclerView creates no view holders
        // until it is measured and laid out, so without this the holder lookup on the next lines
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The click only records the intent it would start, so the form is built here from that
        // recorded intent.
        ModifyDeviceFacePersonInfoActivity form = Robolectric.buildActivity(ModifyDeviceFacePersonInfoActivity.class,
                shadowOf(faces).getNextStartedActivity()).setup().get();
        assertEquals("Ann", PersonForm.text(form, R.id.et_face_name));
        // Group "1" from setUp shows at spinner position 1; likewise, choosing position 2 below is
        // read back from the device as "2".
        assertEquals(1, PersonForm.groupSpinner(form).getSelectedItemPosition());
        assertEquals(View.GONE, form.findViewById(R.id.iv_add_face_photo).getVisibility());
        ImageView photo = form.findViewById(R.id.iv_take_new_pictures1);
        // The picture arrives after the form opens, so the test waits for the first slot to settle
        // before reading its drawable.
        StandInDevice.waitFor("the face's picture", () -> form.findViewById(R.id.iv_btn_user_photo_delete1).getVisibility() == View.GONE);
        // 200 is the width passed to jpeg in setUp, so this is the enrolled picture.
        assertEquals(200, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        PersonForm.setText(form, R.id.et_face_name, "Ann Lee");
        PersonForm.groupSpinner(form).setSelection(2);
        // Kept so that awaitDialogMessage waits for a dialog newer than any shown before the save.
        Dialog before = ShadowDialog.getLatestDialog();
        PersonForm.save(form);

        assertEquals(form.getString(R.string.dialog_message_upload_modify_well_content), PersonForm.awaitDialogMessage(before));
        // Index 0 is Ann, because only one face is enrolled.
        FaceNameListResult.NamelistBean ann = client.faceNameListApi().getNamelist().get(0);
        assertEquals("Ann Lee", ann.getInfo().getName());
        assertEquals("2", ann.getInfo().getAdv_group());
        assertEquals("desk 4", ann.getCustom_info().getId());
        assertNotNull(client.userFaceImageApi("u-ann").getPictures().get(0));
    }
}
