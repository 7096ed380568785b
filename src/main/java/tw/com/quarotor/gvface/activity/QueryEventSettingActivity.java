/*
 * Screen that collects filter criteria for one device's events and opens the result list with
 * them. newIntent packs the device key, and onCreate loads that device, wires the views and fills
 * the face group spinner from the device info. Each of the from and to fields opens a date dialog
 * and then a time dialog, and the chosen instant is stored in fromCalendar or toCalendar. Those
 * two fields are shared state: the dialog callbacks write them and the query menu handler reads
 * them, along with the spinners and text fields, to build a QueryFilterSetting.
 */
package tw.com.quarotor.gvface.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.database.GvDatabaseManager;

public class QueryEventSettingActivity extends AppCompatActivity {

    private final String TAG = this.getClass().getSimpleName();
    private final SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private static final String TAG_DATETIME_FRAGMENT_FROM = "TAG_DATETIME_FRAGMENT_FROM";
    private static final String TAG_DATETIME_FRAGMENT_TO = "TAG_DATETIME_FRAGMENT_TO";

    /**
     * Key of the device record, read from the launch extras and passed unchanged to the result
     * screen.
     */
    private String geoDeviceRealmKey;
    /**
     * Null until both a date and a time are picked, and reset to null on cancel or on an inverted
     * range; a query runs only when both bounds are non-null.
     */
    private Calendar fromCalendar;
    private Calendar toCalendar;
    private EditText et_from;
    private EditText et_to;
    private Spinner sp_cameraIndex;
    private Spinner sp_faceGroup;
    private EditText et_name;
    private EditText et_note1;
    private EditText et_note2;
    private EditText et_wiegand_no;

    /**
     * Stores the key under "GeoDeviceRealmKey", the same extra name onCreate reads back.
     */
    public static Intent newIntent(Context context, String geoDeviceRealmKey) {
        Intent intent = new Intent(context, QueryEventSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("GeoDeviceRealmKey", geoDeviceRealmKey);
        intent.putExtras(bundle);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_event_setting);

        Bundle extras = getIntent().getExtras();
        // When there are no extras at all this check is skipped and the key stays null; only a
        // present but empty key throws here.
        if (extras != null) {
            geoDeviceRealmKey = extras.getString("GeoDeviceRealmKey");
            if (TextUtils.isEmpty(geoDeviceRealmKey)) {
                throw new RuntimeException();
            }
        }

        GeoDeviceBean geoDeviceBean = GvDatabaseManager.getInstance().getGeoDeviceDataById(geoDeviceRealmKey);
        // The face group list comes from the device info, so a missing device or missing info
        // stops the screen with a RuntimeException.
        if (geoDeviceBean == null || geoDeviceBean.getDeviceInfoBean() == null) {
            throw new RuntimeException();
        }

        // findViews must run before initFaceGroupSpinner, because it assigns the sp_faceGroup
        // field the spinner setup writes to.
        setToolbar();
        findViews();
        initCalenderView();
        initFaceGroupSpinner(geoDeviceBean.getDeviceInfoBean().getFaceGroups());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_query_event, menu);
        return true;
    }

    private void setToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar was just called, so the action bar exists for these two calls.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The listener returns true for every item, so all toolbar menu clicks are consumed here
        // even when they are not the query item.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.query) {
                    // Spinner position 0 means "All" (no filter, -1)
                    int cameraIndex = (int) (sp_cameraIndex.getSelectedItemId() == 0 ? -1 :
                            sp_cameraIndex.getSelectedItemId() - 1);
                    // Same mapping as the camera spinner: position 0 becomes -1, and position n
                    // becomes group index n-1, e.g. the third entry (id 2) gives 1. With an
                    // ArrayAdapter the item id equals the position.
                    int faceGroupIndex = (int) (sp_faceGroup.getSelectedItemId() == 0 ? -1 :
                            sp_faceGroup.getSelectedItemId() - 1);
                    // Empty text is turned into null, so the result screen gets null rather than
                    // an empty string for an unused field.
                    String name = et_name.getText().toString().isEmpty() ? null : et_name.getText().toString();
                    String note1 = et_note1.getText().toString().isEmpty() ? null : et_note1.getText().toString();
                    String note2 = et_note2.getText().toString().isEmpty() ? null : et_note2.getText().toString();
                    String wiegandNo = et_wiegand_no.getText().toString().isEmpty() ? null : et_wiegand_no.getText().toString();
                    // If either bound is missing the tap does nothing and shows no message.
                    if (fromCalendar != null && toCalendar != null) {
                        QueryEventResultListActivity.QueryFilterSetting queryFilterSetting = new QueryEventResultListActivity.QueryFilterSetting(
                                fromCalendar.getTimeInMillis(),
                                toCalendar.getTimeInMillis(),
                                cameraIndex,
                                faceGroupIndex,
                                name,
                                note1,
                                note2,
                                wiegandNo
                        );
                        startActivity(QueryEventResultListActivity.newIntent(QueryEventSettingActivity.this, geoDeviceRealmKey, queryFilterSetting));
                    }
                }
                return true;
            }
        });
    }

    private void initCalenderView() {
    }

    /**
     * Builds "All" at position 0, followed by the group names in list order, which is what the -1
     * / n-1 mapping in the query handler relies on. For groups [A, B] the titles are ["All", "A",
     * "B"], and picking B gives faceGroupIndex 1. An empty list returns early and sets no adapter.
     */
    private void initFaceGroupSpinner(List<GeoDeviceBean.FaceGroupBean> faceGroups) {
        if (faceGroups.isEmpty()) {
            return;
        }

        final String[] spinnerTitles = new String[faceGroups.size() + 1];
        int index = 0;
        spinnerTitles[index] = "All";
        index++;
        for (GeoDeviceBean.FaceGroupBean faceGroup : faceGroups) {
            spinnerTitles[index] = faceGroup.getName();
            index++;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, spinnerTitles);
        sp_faceGroup.setAdapter(adapter);
    }

    private void findViews() {
        sp_cameraIndex = findViewById(R.id.sp_camera_index);
        et_from = findViewById(R.id.et_from);
        et_to = findViewById(R.id.et_to);

        sp_cameraIndex = findViewById(R.id.sp_camera_index);
        sp_faceGroup = findViewById(R.id.sp_face_group);
        et_name = findViewById(R.id.et_name);
        et_note1 = findViewById(R.id.et_note1);
        et_note2 = findViewById(R.id.et_note2);
        et_wiegand_no = findViewById(R.id.et_wiegand_no);
        // The Wiegand field is hidden, so the user has no way to type a value into it here.
        et_wiegand_no.setVisibility(View.GONE);

        // With no key listener the field cannot be typed into, so its text only ever comes from
        // the dialogs.
        et_from.setKeyListener(null);
        // The focus listener covers the first tap, which gives the field focus. The click listener
        // covers later taps while it is already focused.
        et_from.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    showDateDialog(et_from);
            }
        });
        et_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateDialog(et_from);
            }
        });

        et_to.setKeyListener(null);
        et_to.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    showDateDialog(et_to);
            }
        });
        et_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateDialog(et_to);
            }
        });
    }

    /**
     * Works out the instant the pickers start on and then chains a date dialog into a time dialog.
     * The stored calendar is written only when the time is set. If this bound is unset and the
     * other one is set, the pickers start one day away from the other bound at the same clock
     * time; e.g. an end at day D 09:30 opens the start picker on day D-1 at 09:30. Otherwise they
     * start on this bound's own value, or on the current time.
     */
    private void showDateDialog(EditText editText) {
        final boolean isFrom = editText == et_from;
        Calendar tempCalendar;
        if (isFrom) {
            if (fromCalendar == null) {
                tempCalendar = Calendar.getInstance();
                if (toCalendar != null) {
                    tempCalendar.setTimeInMillis(toCalendar.getTimeInMillis());
                    tempCalendar.add(Calendar.DAY_OF_MONTH, -1);
                }
            } else {
                // This is the stored calendar itself, not a copy, but it is only read below.
                tempCalendar = fromCalendar;
            }
        } else {
            if (toCalendar == null) {
                tempCalendar = Calendar.getInstance();
                if (fromCalendar != null) {

                    tempCalendar.setTimeInMillis(fromCalendar.getTimeInMillis());
                    tempCalendar.add(Calendar.DAY_OF_MONTH, 1);
                }
            } else {
                tempCalendar = toCalendar;
            }
        }

        final int year = tempCalendar.get(Calendar.YEAR);
        final int monthOfYear = tempCalendar.get(Calendar.MONTH);
        final int dayOfMonth = tempCalendar.get(Calendar.DAY_OF_MONTH);
        // Copied into a final local so the nested listeners can read the seed's hour and minute.
        final Calendar finalTempCalendar = tempCalendar;
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                QueryEventSettingActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The time dialog opens on the seed's hour and minute in 24-hour mode.
                        final int hourOfDay = finalTempCalendar.get(Calendar.HOUR_OF_DAY);
                        final int minuteOfHour = finalTempCalendar.get(Calendar.MINUTE);
                        TimePickerDialog timePickerDialog = new TimePickerDialog(QueryEventSettingActivity.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                                Calendar tempCalendar = Calendar.getInstance();
                                // A fresh Calendar is built, so a stored calendar is replaced and
                                // never mutated. Seconds and milliseconds are set to zero, so the
                                // stored millis match the minute shown in the field.
                                tempCalendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour, 0);
                                tempCalendar.set(Calendar.MILLISECOND, 0);
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                                editText.setText(simpleDateFormat.format(tempCalendar.getTime()));

                                // The bound is stored before the range check, so the check
                                // compares the new value with the other bound.
                                if (isFrom) {
                                    fromCalendar = tempCalendar;
                                } else {
                                    toCalendar = tempCalendar;
                                }

                                // Reject a range whose start lies after its end
                                if (fromCalendar != null && toCalendar != null && fromCalendar.getTimeInMillis() > toCalendar.getTimeInMillis()) {
                                    // Only the bound just edited is cleared; the other keeps its
                                    // value and its text.
                                    Toast.makeText(QueryEventSettingActivity.this, R.string.query_event_select_endday_and_startday, Toast.LENGTH_SHORT).show();
                                    if (isFrom) {
                                        fromCalendar = null;
                                    } else {
                                        toCalendar = null;
                                    }
                                    editText.setText("");
                                }

                            }
                        }, hourOfDay, minuteOfHour, true);
                        timePickerDialog.setCancelable(false);
                        // Cancelling at the time step throws away the date already picked and any
                        // earlier value of this bound, leaving the field empty.
                        timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (isFrom) {
                                    fromCalendar = null;
                                } else {
                                    toCalendar = null;
                                }
                                editText.setText("");
                            }
                        });
                        timePickerDialog.show();
                    }
                },
                year, monthOfYear, dayOfMonth);
        datePickerDialog.setCancelable(false);
        // Cancelling the date step also clears this bound instead of keeping its previous value.
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (isFrom) {
                    fromCalendar = null;
                } else {
                    toCalendar = null;
                }
                editText.setText("");
            }
        });
        datePickerDialog.show();
    }
}
