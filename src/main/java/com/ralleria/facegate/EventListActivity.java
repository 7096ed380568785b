package com.ralleria.facegate;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.ralleria.facegate.database.GlobalRealmManager;
import com.ralleria.facegate.database.model.event.EventFace;
import com.ralleria.facegate.database.model.event.EventFrame;
import com.ralleria.facegate.service.EnrollManagerService;
import com.ralleria.facegate.service.manager.DeviceManager;
import com.ralleria.facegate.service.manager.EventHandleManager;
import tw.com.quarotor.gvface.utils.BitmapAndBase64StringToolUtil;
import com.ralleria.facegate.utils.adapter.event.EventClickOptionAdapter;
import com.ralleria.facegate.utils.adapter.event.EventFaceAdapter;
import com.ralleria.facegate.utils.avc_interfaces.EventListInterface;
import com.ralleria.facegate.utils.callback.AvcCallBack;
import com.ralleria.facegate.utils.callback.AvcCallBackInterface;
import com.ralleria.facegate.utils.callback.AvcProgressCallBack;
import com.ralleria.facegate.utils.callback.AvcProgressCallBackInterface;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.exceptions.RealmException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import tw.com.quarotor.gvface.R;

/**
 * Detect event occurred on door lock.
 * User can query historical events or track real-time events.
 * User can also enroll detected events for later identifying.
 */

public class EventListActivity extends Activity implements EventListInterface {

    /**
     * Log tag to identify source.
     */
    private static final String TAG = "EventListActivity";

    /**
     * Handler signal: query event successfully.
     */
    private static final int MSG_QUERY_SUCCESS = 1;

    /**
     * Handler signal: query event failed.
     */
    private static final int MSG_QUERY_FAIL = 2;

    /**
     * Handler signal: change history event query progress to percentage.
     */
    private static final int MSG_SET_PROGRESS_MAX = 3;

    /**
     * Handler signal: update history event query progress count.
     */
    private static final int MSG_SET_PROGRESS_COUNT = 4;

    /**
     * Handler signal: real-time query event time out.
     */
    private static final int MSG_QUERY_EVENT_TIME_OUT = 5;

    /**
     * Format for time of history query result.
     */
    private SimpleDateFormat formatOfTimestamp = new SimpleDateFormat("MM/dd HH:mm:ss");

    /**
     * Title of Activity.
     */
    private TextView tvEventTitle;

    /**
     * Query detail of Activity.
     */
    private TextView tvSubEventTitle;

    /**
     * Background title behind event list to show query result.
     */
    private TextView tvShowEventEmpty;

    /**
     * List of history event.
     */
    private ListView lvEventList;

    /**
     * Close Activity event button.
     */
    private ImageView ivCloseActivity;

    /**
     * Container to close Activity event button.
     */
    private LinearLayout ivCloseActivityContainer;

    /**
     * Bar to choose use live event or not.
     */
    private RelativeLayout rlShowLiveEventSwitch;

    /**
     * "Off" side of the real-time event switch.
     */
    private TextView tvSwitchOff;

    /**
     * "On" side of the real-time event switch.
     */
    private TextView tvSwitchOn;

    /**
     * Bar to choose new duration and re-query.
     */
    private RelativeLayout rlShowDuration;

    /**
     * Blow up imageView to display snapshot.
     */
    private ImageView ivShowFrame;

    /**
     * Realm database to enroll image received from device.
     */
    private Realm eventRealm;

    /**
     * Service used to connect to device, including event handle.
     */
    private EnrollManagerService mEnrollManagerService = null;

    /**
     * Flag of service connection.
     */
    private boolean mBound = false;

    /**
     * Adapter to display the objects of event list.
     */
    private EventFaceAdapter eventFaceAdapter;

    /**
     * Event faces currently stored in Realm.
     */
    private RealmResults<EventFace> eventFaceResults;

    /**
     * Thread handle to deal condition between UI and background tasks.
     */
    private Handler handler;

    /**
     * Hint showing to user when program queries history events.
     */
    private ProgressDialog waitRequestEvent;

    /**
     * Callback invoked by service when real-time event query finishes.
     */
    private AvcCallBack liveEventQueryCallback = null;

    /**
     * Time period text of history event query.
     */
    private String timeDuration;

    /**
     * Flag to record if enable real-time event query.
     */
    private boolean isLiveEnable;

    /**
     * Flag to identify if use real-time query.
     */
    private boolean isLiveEvent;

    /**
     * Contextual information of event.
     */
    private String filterName;

    /**
     * Contextual information of event.
     */
    private String filterGroup;

    /**
     * Contextual information of event.
     */
    private String filterOrganization;

    /**
     * Time value of query start and end time
     */
    private long longStartTime;

    /**
     * Time value of query start and end time
     */
    private long longEndTime;

    /**
     * Each query event has max page of events.
     */
    private int maxPage;

    /**
     * Segmentation of history query events.
     */
    private int currentPage;

    /**
     * Multiple display choices dialog: view photo, add as new user, add to exist user.
     */
    private AlertDialog dialog;

    /**
     * Dialog for adding event snapshot to an enrolled user.
     */
    private AlertDialog addExistDialog;

    /**
     * Dropping refresh widget
     */
    private SwipyRefreshLayout swipeRefreshLayout;

    /**
     * Misc process.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);
        findIds();
        init();
        setListener();

        // Wait for query
        if (!isLiveEvent) {
            // Only history mode shows a waiting dialog at start; live mode waits without one until
            // the first timeout.
            showProgressDialog();
        }

        // Bind service to query event and show event
        doBind();
    }

    /**
     * Continue real-time query if it is paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // If is real-time event and not in query mode, enable query.
        if (isLiveEvent && liveEventQueryCallback == null) {
            Log.d(TAG, "resume, query event");
            enableLiveEvent();
        }
    }

    /**
     * Pause real-time query.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // If is real-time event and service bound, stop query.
        if (isLiveEvent && mBound) {
            Log.d(TAG, "stop, exit live event");
            disableLiveEvent();
        }

        // If hint exists, close it.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }

        // If hint exists, close it.
        if (addExistDialog != null) {
            if (addExistDialog.isShowing()) {
                addExistDialog.dismiss();
                addExistDialog = null;
            }
        }
    }


    /**
     * Misc process. Release unused resources and finish query process.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // If hint exists, close it.
        closeProgressDialog();

        //If service bound, release it.
        doUnBind();
    }

    /**
     * Blow up photo showing mode with exit mode.
     */
    @Override
    public void onBackPressed() {
        // If is showing frame, then close it; else close activity.
        if (ivShowFrame.getVisibility() == View.VISIBLE) {
            ivShowFrame.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Link reference on xml document with program codes.
     */
    private void findIds() {
        tvShowEventEmpty = findViewById(R.id.tv_show_event_empty);
        tvEventTitle = findViewById(R.id.tv_event_title);
        tvSubEventTitle = findViewById(R.id.tv_event_sub_title);

        lvEventList = findViewById(R.id.lv_event_list);
        ivCloseActivity = findViewById(R.id.iv_close_event_activity);
        rlShowDuration = findViewById(R.id.rl_show_duration_bar);
        rlShowLiveEventSwitch = findViewById(R.id.rl_show_live_event_switch);
        tvSwitchOff = findViewById(R.id.tv_el_switch_off);
        tvSwitchOn = findViewById(R.id.tv_el_switch_on);
        ivCloseActivityContainer = findViewById(R.id.iv_close_event_activity_container);
        ivShowFrame = findViewById(R.id.iv_show_frame);
        swipeRefreshLayout = findViewById(R.id.sr_refresh_next_page);
    }

    /**
     * Initialize required variables.
     */
    private void init() {
        Intent mIntent = this.getIntent();
        tvShowEventEmpty.setVisibility(View.GONE);

        // Clear Realm storing events of previous query.
        GlobalRealmManager.deleteEventSlotsRealm();

        // Time zone used to set query duration
        TimeZone timezone = Calendar.getInstance().getTimeZone();
        // The formatter shows device-local time: its zone takes the device's raw offset, cast to
        // int.
        timezone.setRawOffset((int) DeviceManager.getInstance().getTimeZoneOfDevice());
        formatOfTimestamp.setTimeZone(timezone);

        // Check query mode
        if (mIntent.hasExtra("timestamp")) {
            // Query history event
            Bundle bundle = mIntent.getBundleExtra("timestamp");
            // Missing bounds default to -1, and the title then formats that value as a time.
            longStartTime = bundle.getLong("start_timestamp", -1);
            longEndTime = bundle.getLong("end_timestamp", -1);
            filterName = bundle.getString("name", "");
            filterGroup = bundle.getString("group", "");
            filterOrganization = bundle.getString("organization", "");
            isLiveEvent = false;
        } else {
            // Receive new event
            longStartTime = -1;
            longEndTime = -1;
            isLiveEvent = true;
            filterName = "";
            filterGroup = "";
            filterOrganization = "";
        }

        // Set title at top of Activity
        timeDuration = "";
        setTitles();

        // Send message back from service query
        handler = new AvcHandler(this);

        // Clean old history event query result
        lvEventList.setAdapter(null);
        eventFaceAdapter = null;

        // maxPage -1 means the page count is not yet known. currentPage is the 1-based page the
        // next query fetches.
        maxPage = -1;
        currentPage = 1;

        ivShowFrame.setVisibility(View.GONE);

        // Ready to query event
        if (isLiveEvent) {
            // Set callback as last step
            setLiveEventCallBack();

            // History query bar turn off; real-time switch on
            rlShowDuration.setVisibility(View.GONE);
            rlShowLiveEventSwitch.setVisibility(View.VISIBLE);
            // At this point the service is not bound, so this only draws the switch as off and
            // clears the callback set above. The callback is set up again in enableLiveEvent once
            // the service connects.
            disableLiveEvent();

        } else {
            // History query bar turn on; real-time switch off
            rlShowLiveEventSwitch.setVisibility(View.GONE);
            rlShowDuration.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set listener to response user behavior.
     */
    private void setListener() {
        ivCloseActivity.setOnClickListener(this);
        tvSubEventTitle.setOnClickListener(this);
        lvEventList.setOnItemClickListener(this);
        ivCloseActivityContainer.setOnClickListener(this);

        // Long click is not handled
        lvEventList.setOnItemLongClickListener(this);

        // Real-time switch only reacts in live event mode.
        if (isLiveEvent) {
            // The switch reacts only in live mode; in history mode it is hidden and has no
            // listeners.
            rlShowLiveEventSwitch.setOnClickListener(this);
            tvSwitchOn.setOnClickListener(this);
            tvSwitchOff.setOnClickListener(this);
        }

        ivShowFrame.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Define title of Activity.
     */
    private void setTitles() {
        if (isLiveEvent) {
            // Display incoming event names
            tvEventTitle.setText(getString(R.string.info_live_event));
        } else {
            // Display details of query
            tvEventTitle.setText(getString(R.string.info_search_result_title));

            // Time period of history query
            timeDuration = formatOfTimestamp.format(new Timestamp(longStartTime)) + " ~ " + formatOfTimestamp.format(new Timestamp(longEndTime));
            // timeDuration is reused by updateSubTitle; in live mode it stays empty.
            tvSubEventTitle.setText(timeDuration);
        }
    }

    /**
     * Set callback from Service.
     */
    private void setLiveEventCallBack() {
        liveEventQueryCallback = new AvcCallBack(new AvcCallBackInterface() {
            @Override
            public void success(String message) {
                // Still in query mode, do nothing
            }

            @Override
            public void fail(String message) {
            }

            @Override
            public void finish() {
                // Live query timed out, query again
                Message query_message = new Message();
                query_message.what = MSG_QUERY_EVENT_TIME_OUT;
                // finish() may be called on a service thread. Posting to the handler moves the
                // retry onto the UI thread, which shows a dialog.
                handler.sendMessage(query_message);
            }
        });
    }

    /**
     * Set subtitle of event query (real-time or history).
     */
    private void updateSubTitle() {
        // maxPage stays -1 until a history query succeeds. Once every page is loaded, currentPage
        // is greater than maxPage and only the time range is shown.
        if (maxPage < 0 || currentPage > maxPage) {
            tvSubEventTitle.setText(timeDuration);
        } else {
            // currentPage already points at the next page to fetch, so currentPage - 1 is the
            // number of pages loaded. With currentPage 2 and maxPage 5 the subtitle ends in
            // "(1/5)".
            tvSubEventTitle.setText(timeDuration + " (" + (currentPage - 1) + "/" + maxPage + ")");
        }
    }

    /**
     * Bind service to query history or device event.
     */
    private void doBind() {
        bindService(new Intent(this, EnrollManagerService.class), mServiceConnection, BIND_AUTO_CREATE);
        eventRealm = GlobalRealmManager.getEventSlotsRealmInstance();
    }

    /**
     * Releasing resources after query completely.
     */
    private void doUnBind() {
        if (mBound) {
            if (isLiveEvent) {
                // In live mode the service's live query is ended before unbinding.
                mEnrollManagerService.finishLiveEvent();
            }
            unbindService(mServiceConnection);
        }
        // This closes the Realm opened in doBind.
        eventRealm.close();
    }

    /**
     * Callback when service connected.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            mEnrollManagerService = ((EnrollManagerService.EnrollServiceBinder) service).getService();
            mBound = true;

            // The first query runs only after the service connects, because every query path uses
            // mEnrollManagerService.
            if (isLiveEvent) {
                enableLiveEvent();
            } else {
                queryEvent();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            mEnrollManagerService = null;
            mBound = false;
        }
    };

    /**
     * Display querying progress bar.
     */
    private void showProgressDialog() {
        waitRequestEvent = new ProgressDialog(EventListActivity.this, R.style.avc_theme_dialog);
        waitRequestEvent.setCancelable(false);

        String title = getString(R.string.info_query_event);
        // This title shows the page about to be fetched, for example "( 2 / 5)" while the second
        // of five pages loads.
        if (!isLiveEvent && maxPage > 0) {
            title += " ( " + currentPage + " / " + maxPage + ")";
        }

        waitRequestEvent.setTitle(title);
        waitRequestEvent.setMessage(getString(R.string.info_wait));
        waitRequestEvent.show();

        // The background is set after show(), once the dialog window exists.
        waitRequestEvent.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(EventListActivity.this, R.drawable.avc_round_corner_color_pure_white));
    }

    /**
     * Close querying progress bar.
     */
    private boolean closeProgressDialog() {
        // If close hint successfully, return true.
        if (waitRequestEvent != null && waitRequestEvent.isShowing()) {
            waitRequestEvent.dismiss();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_close_event_activity_container:
            case R.id.iv_close_event_activity: {
                this.finish();
                break;
            }
            case R.id.tv_event_sub_title: {
                checkRefreshMethod();
                break;
            }

            case R.id.tv_el_switch_on:
            case R.id.tv_el_switch_off: {
                // Either side of the switch toggles the current state, so tapping the already
                // active side also flips it.
                if (isLiveEnable) {
                    disableLiveEvent();
                } else {
                    enableLiveEvent();
                }
                break;
            }
            case R.id.iv_show_frame: {
                ivShowFrame.setVisibility(View.GONE);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unknown faces get an options dialog; known faces show the frame captured when event occurred.
        popOptionsAlertDialogIfNeeded(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }


    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        Log.d(TAG, "Refresh triggered at " + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
        // The pull indicator is stopped at once; the progress dialog reports the page load
        // instead.
        swipeRefreshLayout.setRefreshing(false);
        checkRefreshMethod();
    }

    /**
     * Set start and end time of event query.
     */
    private void setStartAndEndTime() {
        // The first call only sets the end to now and leaves the start at -1. Each later call
        // starts where the previous window ended, so live windows are consecutive: enabled at T0
        // gives (-1, T0), and a timeout at T1 gives (T0, T1).
        if (longEndTime < 0) {
            longEndTime = System.currentTimeMillis();
        } else {
            longStartTime = longEndTime;
            longEndTime = System.currentTimeMillis();
        }

    }

    /**
     * Response user pull behavior on history event list.
     */
    private void checkRefreshMethod() {
        if (isLiveEvent) {
            // If now is in real-time query mode, refresh do nothing.
        } else {
            // This also blocks refreshes after a failed first query, because currentPage 1 is
            // greater than the initial maxPage of -1.
            if (currentPage > maxPage) {
                // No more pages to fetch.
                Log.d(TAG, "no refresh : isLive " + isLiveEvent + " , page (" + currentPage + " / " + maxPage + ")");
            } else {
                queryNextPage();
            }
        }
    }

    /**
     * Query history event to get next page of events.
     */
    private void queryNextPage() {
        Log.d(TAG, "queryNextPage");

        // Display hint and then fetch next page of events.
        showProgressDialog();
        queryEvent();
    }

    /**
     * Query device event. Select history or real-time query based on user
     * selection.
     */
    private void queryEvent() {
        // The service call blocks, so it runs off the UI thread. Results come back only through
        // handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mEnrollManagerService.isConnected();

                // Query event for real-time event handle
                if (isLiveEvent) {
                    setStartAndEndTime();
                }

                Log.d(TAG, "query event : " + longStartTime + " to " + longEndTime);
                queryEventsInDuration();
            }
        }).start();
    }

    /**
     * Sending query event request to device.
     */
    private void queryEventsInDuration() {
        // Callback for history event query
        AvcProgressCallBack progressCallBack = new AvcProgressCallBack(new AvcProgressCallBackInterface() {
            @Override
            public void finish() {
                Log.d(TAG, "parse finished, go callback");
            }

            @Override
            public void progress(int count) {
                sendMessageToDialog(MSG_SET_PROGRESS_COUNT, "percentage", count);
            }

            @Override
            public void seMax(int max_number) {
                sendMessageToDialog(MSG_SET_PROGRESS_MAX, "percentage_max", max_number);
            }
        });

        // Refer to contextual information when fetching event from device.
        // Only non-empty filters are put in the bundle.
        Bundle contextual_data = null;
        // contextual_data stays null when every filter is empty, and only non-empty filters are
        // sent.
        if (!filterName.isEmpty()) {
            contextual_data = new Bundle();
            contextual_data.putString("name", filterName);
        }
        if (!filterGroup.isEmpty()) {
            if (contextual_data == null) {
                contextual_data = new Bundle();
            }
            contextual_data.putString("group", filterGroup);
        }
        if (!filterOrganization.isEmpty()) {
            if (contextual_data == null) {
                contextual_data = new Bundle();
            }
            contextual_data.putString("organization", filterOrganization);
        }

        // Query start time and end time to device
        Log.d(TAG,"query event from " + formatOfTimestamp.format(new Timestamp(longStartTime))
                + " to " + formatOfTimestamp.format(new Timestamp(longEndTime))  +
                " ,  current : "+ formatOfTimestamp.format(new Timestamp(System.currentTimeMillis())) );

        String check;
        if (isLiveEvent) {
            // Live queries convert the phone-side window to device time by adding the device
            // timestamp difference to both ends; history queries send the stored times unchanged.
            long timestamp_offset = DeviceManager.getInstance().getTimeStampDifferenceOfDevice();
            check = mEnrollManagerService.queryEventInDuration(longStartTime + timestamp_offset, longEndTime + timestamp_offset, progressCallBack);

        } else {
            // Pages hold 50 events and currentPage is 1-based, so page 3 asks the device for
            // events starting at offset 100.
            int offset = (currentPage - 1) * 50;
            check = mEnrollManagerService.queryEventInDuration(longStartTime, longEndTime, offset, contextual_data, progressCallBack);
        }

        // Query wrapped and check
        Message query_message = new Message();
        // Only the exact string "SUCCESS" counts as success; any other result closes the dialog
        // without updating the list.
        if (check.equals("SUCCESS")) {
            query_message.what = MSG_QUERY_SUCCESS;
            // maxPage and currentPage are written on the query thread before the success message
            // is posted, so the UI reads the new values when it handles that message. After a
            // successful first page with 5 pages in total, currentPage becomes 2.
            if (!isLiveEvent) {
                maxPage = EventHandleManager.getInstance().getMaxPageNumber();
                currentPage++;
            }
        } else {
            query_message.what = MSG_QUERY_FAIL;
        }
        handler.sendMessage(query_message);

        // Set callback as last query step
        if (isLiveEvent) {
            // The live callback is registered only after the query result has been posted. Its
            // finish() then starts the next query through MSG_QUERY_EVENT_TIME_OUT, and this cycle
            // continues until the callback is cleared.
            mEnrollManagerService.setQueryLiveEventCallBack(liveEventQueryCallback);
        }
    }

    /**
     * Refresh and show query result to user. If result is empty, then show
     * hint.
     */
    private void showEventList() {
        closeProgressDialog();

        // Check result from Realm.
        eventFaceResults = eventRealm.where(EventFace.class).findAll();

        // If achieving real-time mode, delete old results.
        if (isLiveEvent) {
            // Live results are trimmed before the adapter sees them.
            deleteOldResults();
        }

        // Show element count on adapter
        if (eventFaceResults.size() == 0) {
            tvShowEventEmpty.setVisibility(View.VISIBLE);
        } else {
            tvShowEventEmpty.setVisibility(View.GONE);
        }

        // Adapter turned on and notify information.
        if (eventFaceAdapter == null) {
            eventFaceAdapter = new EventFaceAdapter(this, eventFaceResults);
            lvEventList.setAdapter(eventFaceAdapter);
        } else {
            eventFaceAdapter.updateData(eventFaceResults);
        }

        // If it is history query, display page number.
        if (!isLiveEvent) {
            updateSubTitle();
        }
    }

    /**
     * Remove history evens from results and preserve only top 100 query results.
     */
    private void deleteOldResults() {
        try {
            eventRealm.beginTransaction();

            // Items at index 100 and above, in query order, are cascade-deleted inside one
            // transaction, so live mode keeps at most 100 faces. The live results shrink with each
            // delete, so they are deleted from the end.
            for (int i = eventFaceResults.size() - 1; i >= 100; i--) {
                eventFaceResults.get(i).cascadeDelete();
            }

            eventRealm.commitTransaction();
        } catch (RealmException e) {
            // The transaction is cancelled on failure so the Realm is not left inside an open
            // write transaction.
            eventRealm.cancelTransaction();
            e.printStackTrace();
        }
    }

    /**
     * Change hint to history query progress bar from dialog mode to progress
     * bar mode.
     */
    private void changeToPercentageDialog(Bundle data) {
        // The percentage dialog replaces the waiting dialog only if that dialog is still showing.
        // If it is already gone, for example after a failed query, no dialog appears.
        if (closeProgressDialog()) {
            int max = data.getInt("percentage_max");
            waitRequestEvent = new ProgressDialog(EventListActivity.this, R.style.avc_theme_dialog);
            waitRequestEvent.setTitle(getString(R.string.info_load_event_data));
            waitRequestEvent.setIndeterminate(false);
            waitRequestEvent.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            waitRequestEvent.setCancelable(false);
            waitRequestEvent.setMax(max);
            waitRequestEvent.show();
        }
    }

    /**
     * Show options for unknown faces, otherwise show the full frame.
     */
    private void popOptionsAlertDialogIfNeeded(int position) {
        EventFace face = (EventFace) (lvEventList.getAdapter()).getItem(position);
        // Only an exact name of "Unknown" gets the options dialog; every other face opens its
        // frame directly.
        if (face.getName().equals("Unknown")) {
            popOptionsDialog(position);
        } else {
            showFullFrame(face.getTimeStamp());
        }
    }

    /**
     * View full frame, add to exist user, new user
     */
    private void popOptionsDialog(int position) {
        ArrayList<String> optionData = new ArrayList<>();

        final EventFace face = (EventFace) (lvEventList.getAdapter()).getItem(position);

        optionData.add(new String(getString(R.string.info_option_view_photo)));

        // Add options
        if (!(face.getSnapshot() == null || face.getSnapshot().isEmpty())) {
            optionData.add(new String(getString(R.string.info_option_add_as_new_member)));
            optionData.add(new String(getString(R.string.info_option_add_to_exist_member)));
        }

        Log.d(TAG, "options size " + optionData.size());
        EventClickOptionAdapter eventClickOptionAdapter = new EventClickOptionAdapter(this, R.layout.row_of_event_face_click_option, optionData);


        // Editor and UI management
        dialog = new AlertDialog.Builder(this, R.style.avc_theme_dialog)
                .setCancelable(true)
                .setView(R.layout.dialog_of_event_click_options)
                .setNegativeButton(getString(R.string.info_cancel_button), null).create();
        dialog.show();

        // UI
        ListView optionElements = dialog.findViewById(R.id.lv_event_click_option);

        optionElements.setAdapter(eventClickOptionAdapter);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(EventListActivity.this, R.drawable.avc_round_corner_color_pure_white));
        optionElements.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The positions follow the order in which the options were added: view photo, add
                // as new member, add to existing member.
                switch (position) {
                    case 0: {
                        showFullFrame(face.getTimeStamp());
                        break;
                    }
                    case 1: {
                        enrollNewOne(face);
                        break;
                    }
                    case 2: {
                        addToExistUser(face);
                        break;
                    }
                }
                dialog.dismiss();
            }
        });

        // Set button color
        Button negativeButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(ResourcesCompat.getColor(getResources(),R.color.avc_color_gray,null));
    }

    /**
     * Show frame captured for event.
     */
    private void showFullFrame(long timestamp) {
        EventFrame eventFrame = eventRealm.where(EventFrame.class).equalTo("timeStamp",
                timestamp).findFirst();
        // If the stored frame string is empty, the enlarged view stays hidden.
        if (!eventFrame.getFrame().isEmpty()) {
            ivShowFrame.setImageBitmap(BitmapAndBase64StringToolUtil.convertStringToBitmap(eventFrame.getFrame()));
            ivShowFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enroll the event snapshot as a new user.
     */
    private void enrollNewOne(EventFace face) {
        if (!(face.getSnapshot() == null || face.getSnapshot().isEmpty())) {

            Intent intent = new Intent(this, UserSettingActivity.class);
            Bundle bundle = new Bundle();
            // Only a marker is passed. The image itself travels through snapshot.jpg in the app
            // files directory.
            bundle.putString("snapshot", "snapshot");
            // Put base64 string in to file
            if (!saveEventSnapshot(face.getSnapshot())) {
                return;
            }
            bundle.putBoolean("device", true);
            intent.putExtra("UUID", bundle);

            startActivity(intent);
        }
    }

    /**
     * Save event snapshot. Returns false if it could not be decoded or written.
     */
    private boolean saveEventSnapshot(String snapshot) {
        try {
            // Save snapshots in to file.
            File imgFile = new File(this.getFilesDir(), "snapshot.jpg");
            // The file name is fixed, so each save replaces the snapshot written by the previous
            // enroll action.
            if (imgFile.exists()) {
                imgFile.delete();
            }
            imgFile.createNewFile();
            Bitmap bitmap = BitmapAndBase64StringToolUtil.convertStringToBitmap(snapshot);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The snapshot is re-encoded as JPEG at quality 100 before it is written.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            byte[] bs = bytes.toByteArray();
            FileOutputStream fileOutputStream = new FileOutputStream(imgFile);
            fileOutputStream.write(bs);
            fileOutputStream.flush();
            fileOutputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Add event picture to enrolled user as another representation.
     */
    private void addToExistUser(EventFace face) {
        Intent intent = new Intent(this, ChooseListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("snapshot", "snapshot");

        // Put base64 string in to file
        if (!saveEventSnapshot(face.getSnapshot())) {
            return;
        }
        intent.putExtra("re_enroll", bundle);

        startActivity(intent);
    }

    /**
     * Change percentage of history event query.
     */
    private void changePercentage(Bundle data) {
        int count = data.getInt("percentage");
        // Progress arriving while no dialog is showing is dropped.
        if (waitRequestEvent != null && waitRequestEvent.isShowing()) {
            waitRequestEvent.setProgress(count);
        }
    }

    /**
     * Pass query progress to the handler to update the hint.
     */
    private void sendMessageToDialog(int what, String key, int count) {
        // The bundle keys passed in must be "percentage" or "percentage_max", the keys that
        // changePercentage and changeToPercentageDialog read.
        Message message = new Message();
        message.what = what;
        Bundle bundle = new Bundle();
        bundle.putInt(key, count);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Query real-time events again after the live query timed out.
     */
    private void queryLiveEvent() {
        showProgressDialog();
        queryEvent();
    }

    /**
     * Turn real-time event tracking off.
     */
    private void disableLiveEvent() {
        tvSwitchOff.setBackground(ContextCompat.getDrawable(EventListActivity.this, R.drawable.avc_round_corner_left_for_device));
        tvSwitchOn.setBackgroundResource(R.color.avc_color_transparent);
        if (mBound) {
            mEnrollManagerService.finishLiveEvent();
        }

        // Prevent from executing callback.
        liveEventQueryCallback = null;
        isLiveEnable = false;
    }

    /**
     * Turn real-time event tracking on.
     * Event list would remain old events, and new events would
     * be query from last query end time to now.
     */
    private void enableLiveEvent() {
        // onResume can run before the service connects. In that case nothing is enabled here, and
        // onServiceConnected calls this again.
        if (!mBound) {
            // Service not bound yet
            return;
        }

        isLiveEnable = true;
        tvSwitchOn.setBackground(ContextCompat.getDrawable(EventListActivity.this, R.drawable.avc_round_corner_right_color_uppper));
        tvSwitchOff.setBackgroundResource(R.color.avc_color_transparent);

        // This opens a new window ending now. The query that follows a timeout continues from this
        // end time, so events already listed are kept and only newer ones are fetched.
        setStartAndEndTime();

        setLiveEventCallBack();

        mEnrollManagerService.setQueryLiveEventCallBack(liveEventQueryCallback);

    }

    /**
     * Handler base class which would keep a class referrence to parent class.
     */
    private static class AvcHandler extends Handler {
        /**
         * The weak reference keeps pending messages from holding the Activity in memory.
         */
        private WeakReference mActivity;

        private AvcHandler(EventListActivity activity) {
            mActivity = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EventListActivity activity = (EventListActivity) mActivity.get();
            // If the Activity has already been collected or destroyed (its Realm is closed then),
            // queued query results and progress updates are dropped.
            if (activity == null || activity.isDestroyed()) {
                return;
            }

            Bundle bundle = msg.getData();
            switch (msg.what) {
                case MSG_QUERY_SUCCESS: {
                    activity.showEventList();
                    break;
                }
                case MSG_QUERY_FAIL: {
                    activity.closeProgressDialog();
                    break;
                }
                case MSG_SET_PROGRESS_MAX: {
                    activity.changeToPercentageDialog(bundle);
                    break;
                }
                case MSG_SET_PROGRESS_COUNT: {
                    activity.changePercentage(bundle);
                    break;
                }

                case MSG_QUERY_EVENT_TIME_OUT: {
                    activity.queryLiveEvent();
                    break;
                }
                default:
                    break;
            }
        }

    }
}
