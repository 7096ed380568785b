/*
 * Shows a live list of face-recognition events from one device. onCreate binds the observable list
 * to the layout, reads the device key, and sets up the list views. It then starts a polling loop
 * that asks the device for new events over and over on an IO thread. On the main thread, each good
 * response's events are sorted newest first and put at the top of the list, and the list is cut
 * back to 50 items. The adapter is told about each insert and removal. The loop's subscription is
 * kept in a CompositeDisposable, and disposing it in onDestroy stops the polling.
 */
package tw.com.quarotor.gvface.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.adapter.LiveEventResultListAdapter;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.databinding.ActivityLiveEventResultListBinding;
import tw.com.quarotor.gvface.view.ProgressBarView;
import tw.com.quarotor.gvfaceapi.Constants;
import tw.com.quarotor.gvfaceapi.FaceHttpApiClient;
import tw.com.quarotor.gvfaceapi.response.FaceRecongitionEventResult;

public class LiveEventResultListActivity extends AppCompatActivity {

    private final String TAG = this.getClass().getSimpleName();
    private RecyclerView recyclerView;
    private ProgressBarView pb_view;
    /**
     * Holds the polling subscription; disposing it in onDestroy ends the repeat loop.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private String geoDeviceRealmKey;
    private LiveEventResultListAdapter recyclerViewAdapter;
    /**
     * Shared by the data binding and the adapter, and changed only in the subscriber on the main
     * thread.
     */
    private final ObservableList<FaceRecongitionEventResult.TimeslotBean> queryEventResultList = new ObservableArrayList<>();
    /**
     * Upper bound on list length; older events beyond it are dropped after each insert.
     */
    private final int MAX_SHOW_ITEM_COUNTER = 50;

    public static Intent newIntent(Context context, String geoDeviceRealmKey) {
        Intent intent = new Intent(context, LiveEventResultListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("GeoDeviceRealmKey", geoDeviceRealmKey);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityLiveEventResultListBinding activityLiveEventResultListBinding = DataBindingUtil.setContentView(this, R.layout.activity_live_event_result_list);

        activityLiveEventResultListBinding.setMyBindingData(queryEventResultList);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            geoDeviceRealmKey = bundle.getString("GeoDeviceRealmKey");
            if (TextUtils.isEmpty(geoDeviceRealmKey)) {
                throw new RuntimeException();
            }
        }

        setToolbar();

        findViews();

        // Must come after findViews, because the subscriber uses recyclerView and
        // recyclerViewAdapter.
        queryEvent(geoDeviceRealmKey);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        compositeDisposable.dispose();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void findViews() {

        recyclerView = findViewById(R.id.recycler_view);
        pb_view = findViewById(R.id.vg_progressbar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerViewAdapter = new LiveEventResultListAdapter(queryEventResultList);
        recyclerViewAdapter.setOnItemClickListener(new LiveEventResultListAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Log.d(TAG, "onItemClick~~");
            }
        });

        recyclerView.setAdapter(recyclerViewAdapter);
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    /**
     * If no record matches the key, only an error is logged and the list stays empty.
     */
    private void queryEvent(String key) {

        GeoDeviceBean geoDeviceBean = GvDatabaseManager.getInstance().getGeoDeviceDataById(key);

        if (geoDeviceBean != null) {

            // Long-polls the device repeatedly; failed polls are retried
            Disposable d = Observable.just(new FaceHttpApiClient(geoDeviceBean.getIp(), geoDeviceBean.getPort(), geoDeviceBean.getAccount(), geoDeviceBean.getPassword(), false))
                    .map(new Function<FaceHttpApiClient, FaceRecongitionEventResult>() {
                        // A null or non-OK response is turned into an exception, so retry
                        // subscribes again. The client is built once by just, so every repeat and
                        // retry reuses it. Because retry has no limit, these failures never reach
                        // the error consumer.
                        @Override
                        public FaceRecongitionEventResult apply(@NonNull FaceHttpApiClient faceHttpApiClient) throws Exception {
                            FaceRecongitionEventResult rsp = sendQueryLiveEventCommand(faceHttpApiClient);
                            if (rsp != null && rsp.getResultCodeEnum().equals(Constants.RESPONSE_RESULT_CODE.OK)) {

                            } else {
                                throw new Exception();
                            }
                            return rsp;
                        }
                    })
                    .repeat()
                    .retry()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<FaceRecongitionEventResult>() {

                        @Override
                        public void accept(FaceRecongitionEventResult faceRecongitionEventResult) throws Exception {
                            // Runs on the main thread because of observeOn, so changing the bound
                            // list here is done on the UI thread.
                            List<FaceRecongitionEventResult.TimeslotBean> newEventsList = faceRecongitionEventResult.getTimeslot();//得到一個比較新的事件
                            if (newEventsList != null && !newEventsList.isEmpty()) {

                                // Sorts newest first; timestamps 100, 300, 200 become 300, 200,
                                // 100, so the newest event sits at index 0.
                                Collections.sort(newEventsList, new Comparator<FaceRecongitionEventResult.TimeslotBean>() {
                                    @Override
                                    public int compare(FaceRecongitionEventResult.TimeslotBean o1, FaceRecongitionEventResult.TimeslotBean o2) {
                                        return (int) (o2.getTimestamp() - o1.getTimestamp());
                                    }
                                });

                                // New events go in front of older ones; the adapter is told n
                                // items were inserted starting at position 0.
                                queryEventResultList.addAll(0, newEventsList);
                                recyclerViewAdapter.notifyItemRangeInserted(0, newEventsList.size());


                                // Scrolls to the top only when the list is already there, so a
                                // user reading further down is not moved.
                                if (!recyclerView.canScrollVertically(-1)) {
                                    recyclerView.smoothScrollToPosition(0);
                                }


                                //---將超過50(MAX_SHOW_ITEM_COUNTER)筆的資料移除
                                if (queryEventResultList.size() > MAX_SHOW_ITEM_COUNTER) {
                                    // Counts positions from 1 and removes each item past the 50th;
                                    // for 50 old plus 3 new items, positions 51 to 53 go, and
                                    // removal is reported as 3 items from index 50.
                                    int count = 0;
                                    int removeCounter = 0;
                                    Iterator iterator = queryEventResultList.iterator();
                                    while (iterator.hasNext()) {
                                        iterator.next();
                                        if (++count > MAX_SHOW_ITEM_COUNTER) {
                                            iterator.remove();
                                            removeCounter++;
                                        }
                                    }
                                    recyclerViewAdapter.notifyItemRangeRemoved(MAX_SHOW_ITEM_COUNTER, removeCounter);
                                }

                            }

                        }
                    }, new Consumer<Throwable>() {
                        // Reached only by errors that get past the unlimited retry; it shows a
                        // short failure toast.
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            Toast.makeText(LiveEventResultListActivity.this, R.string.g_fail, Toast.LENGTH_SHORT).show();
                        }
                    });

            compositeDisposable.add(d);
        } else {
            Log.e(TAG, "[Error]Can't find this device by key!!");
        }
    }

    /**
     * Makes one long-polling request; it blocks, but it runs on the IO scheduler because of
     * subscribeOn.
     */
    private FaceRecongitionEventResult sendQueryLiveEventCommand(FaceHttpApiClient faceHttpApiClient) {
        return faceHttpApiClient.faceRecognitionByLongPollingEventApi();
    }


}
