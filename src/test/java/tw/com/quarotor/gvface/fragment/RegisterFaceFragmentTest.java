/*
 * Checks, under Robolectric, the register-face page that is opened from the navigation drawer.
 * Each local person saved through GvDatabaseManager should appear as a row with a group label, the
 * name of the device linked to that person, and the person's photo. A long press on a row should
 * delete the person only after the confirm dialog's positive button is pressed. A StandInDevice is
 * started before each test and stopped after it, and its bean supplies both the device id that is
 * linked and the device name the row is expected to show. The helpers build a person with a
 * one-colour JPEG, find a row by its name after forcing a layout, and compare the centre of that
 * row's face image to the colour.
 */
package tw.com.quarotor.gvface.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;
import tw.com.quarotor.gvface.activity.MainActivity;
import tw.com.quarotor.gvface.beans.LocalPersonBean;
import tw.com.quarotor.gvface.beans.PhotoBean;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.utils.BitmapAndBase64StringToolUtil;

/** The register-face page lists the local persons and deletes one after a confirm. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFaceFragmentTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so each test gets its own device whose id
     * and name the rows are checked against.
     */
    private StandInDevice device;

    @Before
    public void setUp() throws Exception {
        device = StandInDevice.startAndStore();
    }

    @After
    public void tearDown() {
        device.stop();
    }

    @Test
    public void personsShowPhotoGroupAndDevicesAndOneIsDeletedAfterTheConfirm() throws Exception {
        // Ann has group id 1 and Bob has group id 2. The expected label is the group prefix plus
        // the default_face_group entry at that index, so Ann's row must read prefix + groups[1].
        GvDatabaseManager.getInstance().addOrUpdateLocalPersonData(person("p-ann", "Ann", 1, 0xcc3333));
        GvDatabaseManager.getInstance().addOrUpdateLocalPersonData(person("p-bob", "Bob", 2, 0x33cc33));
        // Only Ann is linked to the device. Her row must show the device name in tv_fr_server_1,
        // while Bob's row keeps that view invisible.
        GvDatabaseManager.getInstance().updateGeoDeviceInLocalPersonRealm(new String[]{"p-ann"}, device.bean.getId());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.navigation_view_register_face, 0);
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        String[] groups = main.getResources().getStringArray(R.array.default_face_group);
        String prefix = main.getString(R.string.device_face_management_group_prefix);

        View ann = row(list, "Ann");
        assertEquals(prefix + groups[1], text(ann, R.id.tv_local_person_group));
        assertEquals(device.bean.getDeviceInfoBean().getDeviceName(), text(ann, R.id.tv_fr_server_1));
        assertEquals(View.VISIBLE, ann.findViewById(R.id.tv_fr_server_1).getVisibility());
        View bob = row(list, "Bob");
        assertEquals(prefix + groups[2], text(bob, R.id.tv_local_person_group));
        assertEquals(View.INVISIBLE, bob.findViewById(R.id.tv_fr_server_1).getVisibility());
        // The photo check is passed to waitFor as a condition rather than asserted once. The row
        // is looked up again each time the condition is evaluated, not captured beforehand.
        StandInDevice.waitFor("Ann's photo", () -> showsColour(row(list, "Ann"), 0xcc3333));

        row(list, "Ann").performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only dismisses the dialog, so after idling both persons are still
        // listed.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getItemCount());

        row(list, "Ann").performLongClick();
        // The positive button confirms the delete. The list drops to one row, and the database no
        // longer returns Ann by her id.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bob", text(row(list, "Bob"), R.id.tv_local_person_name));
        assertNull(GvDatabaseManager.getInstance().getLocalPerson("p-ann"));
    }

    /**
     * Each person gets a single photo: a 64 by 64 JPEG filled with rgb, stored as Base64. The list
     * row can later be matched against that colour.
     */
    private static LocalPersonBean person(String id, String name, int groupId, int rgb) throws Exception {
        LocalPersonBean bean = new LocalPersonBean();
        bean.setId(id);
        bean.setName(name);
        bean.setGroupId(groupId);
        PhotoBean photo = new PhotoBean();
        photo.setBase64Str(BitmapAndBase64StringToolUtil.convertBytesToB64String(StandInDevice.jpeg(64, 64, rgb)));
        bean.getPhotos().add(photo);
        return bean;
    }

    /** The row of that person as the list shows it, or null. */
    private static View row(RecyclerView list, String name) {
        // RecyclerView only has view holders for positions that have been laid out, so the list is
        // measured and laid out at exactly 480 by 800 before each search.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(text(row, R.id.tv_local_person_name))) {
                return row;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean showsColour(View row, int rgb) {
        // Anything other than a BitmapDrawable, such as an empty image, counts as not showing the
        // colour yet. The centre pixel must be within 15 of rgb on each channel, because JPEG
        // compression shifts colours slightly. For example, with 0xcc3333 a red of 0xc8 passes
        // (off by 4), but 0xb8 fails (off by 20).
        Drawable d = ((ImageView) row.findViewById(R.id.iv_local_person_face_icon)).getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Math.abs(Color.red(pixel) - Color.red(rgb)) < 16 && Math.abs(Color.green(pixel) - Color.green(rgb)) < 16
                && Math.abs(Color.blue(pixel) - Color.blue(rgb)) < 16;
    }
}
