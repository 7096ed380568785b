/*
 * Shows the face-recognition events that one device returns for a saved filter, one page at a
 * time, and opens a detail screen for a tapped event. newIntent packs a device key and a
 * serializable QueryFilterSetting into the extras, and onCreate reads them back before it starts
 * the first query. queryEvent looks up the device in the local database and runs the blocking HTTP
 * request on an io thread. It then appends the page on the main thread and moves queryNextOffset
 * forward. Each swipe on the refresh layout asks for the next page until the total is reached.
 * Pending requests live in compositeDisposable, which onDestroy disposes.
 */
package tw.com.quarotor.gvface.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.adapter.QueryEventResultListAdapter;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.beans.QueryEventDetailBean;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.databinding.ActivityQueryEventResultListBinding;
import tw.com.quarotor.gvface.utils.DateTimeUtil;
import tw.com.quarotor.gvface.view.ProgressBarView;
import tw.com.quarotor.gvfaceapi.Constants;
import tw.com.quarotor.gvfaceapi.FaceHttpApiClient;
import tw.com.quarotor.gvfaceapi.request.FaceRecognitionEventFilterBaseParameter;
import tw.com.quarotor.gvfaceapi.response.FaceNameListResult;
import tw.com.quarotor.gvfaceapi.response.FaceRecongitionEventResult;

public class QueryEventResultListActivity extends AppCompatActivity {
    /**
     * Log tag taken from the runtime class's simple name.
     */
    private final String TAG = this.getClass().getSimpleName();
    private final static String BUNDLE_KEY_QUERY_FILTER_BEAN = "queryFilterBean";

    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private SwipyRefreshLayout sr_swipyRefreshLayout;
    private ProgressBarView pb_view;
    private RecyclerView recyclerView;
    private QueryEventResultListAdapter queryEventResultListAdapter;
    /**
     * Number of events already counted as received; it is sent as the offset of the next request.
     * It only grows, because the list is never cleared.
     */
    private int queryNextOffset = 0;

    /**
     * One list instance is shared by the data binding and the adapter, so each page appended here
     * reaches both.
     */
    private final ObservableList<FaceRecongitionEventResult.TimeslotBean> queryEventResultList = new ObservableArrayList<>();
    private String geoDeviceRealmKey;
    private QueryFilterSetting queryFilterSetting;

    /**
     * The "GeoDeviceRealmKey" literal must match the key that onCreate reads. The filter must be
     * Serializable to go through putSerializable.
     */
    public static Intent newIntent(Context context, String geoDevicesRealmKey, QueryFilterSetting queryFilterSetting) {

        Intent intent = new Intent(context, QueryEventResultListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("GeoDeviceRealmKey", geoDevicesRealmKey);
        bundle.putSerializable(BUNDLE_KEY_QUERY_FILTER_BEAN, queryFilterSetting);
        intent.putExtras(bundle);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityQueryEventResultListBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_query_event_result_list);
        binding.setMyBindingData(queryEventResultList);


        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            geoDeviceRealmKey = bundle.getString("GeoDeviceRealmKey");
            // A missing or empty device key throws a RuntimeException, so the activity cannot
            // start without one.
            if (TextUtils.isEmpty(geoDeviceRealmKey)) {
                throw new RuntimeException();
            }
            // If the bundle is null, both fields stay null and the first query still runs with
            // them.
            queryFilterSetting = (QueryFilterSetting) bundle.getSerializable(BUNDLE_KEY_QUERY_FILTER_BEAN);
        }
        // setToolbar and findViews must run before pb_view.onEnable(), which needs the view found
        // by findViews.
        setToolbar();
        findViews();
        // The progress bar is hidden again in the success callback, the error callback, or the
        // device-not-found branch.
        pb_view.onEnable();
        queryEvent(geoDeviceRealmKey, queryFilterSetting);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the pending requests keeps their callbacks from touching views after the
        // activity is gone.
        compositeDisposable.dispose();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return true;
    }

    private void findViews() {
        recyclerView = findViewById(R.id.recycler_view);
        sr_swipyRefreshLayout = findViewById(R.id.sr_swipy_refresh_layout);
        pb_view = findViewById(R.id.vg_progressbar);

        // The listener ignores the swipe direction, so any swipe loads the next page and appends
        // it.
        sr_swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                /* do refresh */
                queryEvent(geoDeviceRealmKey, queryFilterSetting);
                // This runs before the result callback, because observeOn(mainThread) posts that
                // callback to the main thread, and it cannot run until this listener returns.
                sr_swipyRefreshLayout.setRefreshing(true);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        queryEventResultListAdapter = new QueryEventResultListAdapter(queryEventResultList);
        // Every field of the detail bean comes from the first face entry of the tapped timeslot.
        // Each listed timeslot therefore needs at least one face, or get(0) throws.
        queryEventResultListAdapter.setOnItemClickListener(new QueryEventResultListAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Log.d(TAG, "onItemClick~~");
                QueryEventDetailBean queryEventDetailBean = new QueryEventDetailBean();

                queryEventDetailBean.setGeoDeviceRealmId(geoDeviceRealmKey);
                queryEventDetailBean.setGroup_name(queryEventResultList.get(position).getFaces().get(0).getCustomInfo().getGroup_name());
                queryEventDetailBean.setGroup_id(queryEventResultList.get(position).getFaces().get(0).getCustomInfo().getGroup_id());

                queryEventDetailBean.setNoteOne(queryEventResultList.get(position).getFaces().get(0).getCustomInfo().getId());
                queryEventDetailBean.setNoteTwo(queryEventResultList.get(position).getFaces().get(0).getCustomInfo().getId2());
                queryEventDetailBean.setWeigandType(queryEventResultList.get(position).getFaces().get(0).getCustomInfo().getWiegand_bits());
                queryEventDetailBean.setWeigandNumber(queryEventResultList.get(position).getFaces().get(0).getCustomInfo().getWiegand_card_no());
                queryEventDetailBean.setName(queryEventResultList.get(position).getFaces().get(0).getName());
                queryEventDetailBean.setSnapshot(queryEventResultList.get(position).getSnapshot());
                // The event timestamp is formatted as a date-time string for the detail screen.
                queryEventDetailBean.setDate(DateTimeUtil.convertMillisecondsTimeToString_yyyymmdd_hhmmss(queryEventResultList.get(position).getTimestamp()));

                // The detail screen is told the face is unknown only when the group id is exactly
                // 10000.
                boolean isUnknown = queryEventDetailBean.getGroup_id() == tw.com.quarotor.gvface.common.Constants.GROUP_ID_UNKNOWN ? true : false;

                startActivity(QueryEventTypeDetailActivity.newIntent(QueryEventResultListActivity.this, queryEventDetailBean, isUnknown));
            }
        });
        recyclerView.setAdapter(queryEventResultListAdapter);
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar set just above, so setSupportActionBar must
        // come first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void queryEvent(final String geoDeviceRealmKey, final QueryFilterSetting queryFilterSetting) {

        // The device's connection data (ip, port, account, password) comes from the local
        // database. An unknown key skips the request and goes to the else branch.
        final GeoDeviceBean geoDeviceBean = GvDatabaseManager.getInstance().getGeoDeviceDataById(geoDeviceRealmKey);
        if (geoDeviceBean != null) {

            // The dummy item only triggers flatMap, so the blocking HTTP call inside it runs on
            // the io scheduler set by subscribeOn.
            Disposable disposable = Observable.just(new Object())
                    // Face event query
                    .flatMap(new Function<Object, ObservableSource<FaceRecongitionEventResult>>() {
                        @Override
                        public ObservableSource<FaceRecongitionEventResult> apply(Object o) throws Exception {
                            FaceRecongitionEventResult result = sendQueryEventCommand(geoDeviceBean.getIp(),
                                    geoDeviceBean.getPort(),
                                    geoDeviceBean.getAccount(),
                                    geoDeviceBean.getPassword(),
                                    queryFilterSetting,
                                    queryNextOffset);

                            // A null result or any result code other than OK becomes an error, as
                            // does an exception thrown by the request. Either way the error
                            // consumer shows the failure toast.
                            if (result != null && result.getResultCodeEnum().equals(Constants.RESPONSE_RESULT_CODE.OK)) {
                                return Observable.just(result);
                            } else {
                                return Observable.error(new Exception());
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Consumer<FaceRecongitionEventResult>() {
                                @Override
                                public void accept(FaceRecongitionEventResult result) throws Exception {
                                    sr_swipyRefreshLayout.setRefreshing(false);
                                    pb_view.onDisable();
                                    FaceRecongitionEventResult.PageBean pageBean = result.getPage();
                                    // The server's own offset is only logged. Paging goes by the
                                    // local queryNextOffset.
                                    int limitCount = pageBean.getLimit();
                                    int serverNextOffset = pageBean.getOffset();
                                    int totalCount = pageBean.getTotal_count();

                                    int realAddNum = 0;
                                    // The number added is the page limit, capped by how many
                                    // events remain. With total 120 and limit 50, the offset goes
                                    // 0→50→100, then adds 120−100=20 to reach 120.
                                    if (totalCount - queryNextOffset > limitCount) {
                                        realAddNum = limitCount;
                                    } else {
                                        realAddNum = totalCount - queryNextOffset;
                                    }

                                    queryNextOffset += realAddNum;

                                    Log.d(TAG, "query_event_result : limit:" + limitCount + ", offset:" + serverNextOffset + ",totalCount:" + totalCount + ",queryNextOffset:" + queryNextOffset);
                                    List<FaceRecongitionEventResult.TimeslotBean> queryEventBeanList = result.getTimeslot();
                                    // New rows are appended to the rows already shown, not swapped
                                    // in.
                                    queryEventResultList.addAll(queryEventBeanList);

                                    queryEventResultListAdapter.notifyDataSetChanged();

                                    // Once every event has been counted, swiping is turned off and
                                    // no more requests are sent.
                                    if (queryNextOffset >= totalCount) {
                                        sr_swipyRefreshLayout.setEnabled(false);
                                    }
                                }
                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // On failure the offset is left unchanged, so the next swipe
                                    // asks for the same page again.
                                    throwable.printStackTrace();
                                    pb_view.onDisable();
                                    sr_swipyRefreshLayout.setRefreshing(false);
                                    Toast.makeText(QueryEventResultListActivity.this, R.string.g_fail, Toast.LENGTH_SHORT).show();
                                }
                            });
            // Tracking the subscription lets onDestroy cancel it.
            compositeDisposable.add(disposable);
        } else {
            Log.e(TAG, "[Error]Can't find this device by key!!");
            pb_view.onDisable();
            // Without a device record there is nothing to query, so the progress bar is closed and
            // the failure is shown at once.
            Toast.makeText(QueryEventResultListActivity.this, R.string.g_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private FaceRecongitionEventResult sendQueryEventCommand(String ip,
                                                             int port, String account, String password, QueryFilterSetting queryFilterSetting, int offset) {
        // A new client is built for each request from the stored credentials. The same account and
        // password are passed again to the API call below.
        FaceHttpApiClient faceHttpApiClient = new FaceHttpApiClient(ip, port, account, password, false);

        String groupId = null;
        // A faceGroupIndex of -1 means no group filter and sends a null group id. Any other value
        // is sent as its decimal text, so 3 becomes "3". The field is unboxed here, so it must not
        // be null.
        if (queryFilterSetting.faceGroupIndex != -1) {
            groupId = queryFilterSetting.faceGroupIndex + "";
        }
        FaceRecognitionEventFilterBaseParameter.FilterBean filterBean =
                new FaceRecognitionEventFilterBaseParameter.FilterBean(
                        queryFilterSetting.userName,
                        groupId,
                        queryFilterSetting.note1,
                        queryFilterSetting.note2,
                        queryFilterSetting.wiegandNo
                );

        // Pages are fixed at 50 events. The offset decides which slice of the filtered time range
        // the device returns.
        return faceHttpApiClient.faceRecongitionEventApi(queryFilterSetting.startTimeInMillis, queryFilterSetting.endTimeInMillis, queryFilterSetting.cameraIndex, offset, 50, filterBean, account, password);
    }

    private FaceNameListResult sendQueryFaceCommand(String ip,
                                                    int port, String account, String password) {
        FaceHttpApiClient faceHttpApiClient = new FaceHttpApiClient(ip, port, account, password, false);
        return faceHttpApiClient.faceNameListApi();
    }

    /**
     * Holds every search criterion for the event query. It is Serializable so newIntent can carry
     * it in the intent bundle. The outer activity reads its private fields directly, which a
     * nested class allows.
     */
    static class QueryFilterSetting implements Serializable {
        private Long startTimeInMillis;
        private Long endTimeInMillis;
        private Integer cameraIndex;
        private Integer faceGroupIndex;
        private String userName;
        private String note1;
        private String note2;
        private String wiegandNo;

        public QueryFilterSetting(Long startTimeInMillis, Long endTimeInMillis, Integer cameraIndex, Integer faceGroupIndex, String userName, String note1, String note2, String wiegandNo) {
            this.startTimeInMillis = startTimeInMillis;
            this.endTimeInMillis = endTimeInMillis;
            this.cameraIndex = cameraIndex;
            this.faceGroupIndex = faceGroupIndex;
            this.userName = userName;
            this.note1 = note1;
            this.note2 = note2;
            this.wiegandNo = wiegandNo;
        }
    }
}
