/*
 * Lists the geo devices held by GvDatabaseManager, headed by one synthetic "all devices" entry,
 * and opens NotificationListActivity when a row is tapped. onViewCreated builds the views and
 * binds an adapter to geoDeviceBeanList. onStart then clears and refills that same list and
 * notifies the adapter, so the rows are reloaded every time the fragment becomes visible again.
 * With no devices the list is left empty and a no-device view is shown instead.
 */
package tw.com.quarotor.gvface.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tw.com.quarotor.android.MyGeoUtilityLib;
import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.activity.NotificationListActivity;
import tw.com.quarotor.gvface.adapter.DevicesListAdapter;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.view.ProgressBarView;

public class NotificationMainFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();
    private FrameLayout frameLayout;
    private ProgressBarView progressBar;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayout vgNoGvDevices;
    /**
     * The adapter holds this exact list instance, so it is cleared and refilled in place and never
     * reassigned; a new list would leave the adapter showing stale rows.
     */
    private List<GeoDeviceBean> geoDeviceBeanList = new ArrayList<>();
    private OnFragmentInteractionCallbackCommand fragmentCallback;
    private DevicesListAdapter devicesListAdapter;
    private MyGeoUtilityLib lib = null;

    public NotificationMainFragment() {
    }

    public void setOnFragmentInteractionCallback(OnFragmentInteractionCallbackCommand fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    public static NotificationMainFragment newInstance() {
        NotificationMainFragment notificationMainFragment = new NotificationMainFragment();
        // Retained across rotations, so geoDeviceBeanList survives while the views and adapter are
        // rebuilt in onViewCreated.
        notificationMainFragment.setRetainInstance(true);   //螢幕旋轉時保留 Fragment

        return notificationMainFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frameLayout = new FrameLayout(getActivity());
        View view = (
                (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.fragment_notification_main, null);
        frameLayout.addView(view);

        return frameLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart follows onViewCreated, so vgNoGvDevices and the adapter already exist here;
        // reloading on each start shows current device data after returning from
        // NotificationListActivity.
        updateDataAndInitData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void updateDataAndInitData() {
        // Cleared first so that repeated onStart calls replace the rows rather than appending
        // duplicates.
        geoDeviceBeanList.clear();

        List<GeoDeviceBean> geoDeviceBeanGeoDeviceLists = new ArrayList<>();
        // Database results are copied into a local list so that geoDeviceBeanList is only filled
        // once the summary entry has been built.
        geoDeviceBeanGeoDeviceLists.addAll(GvDatabaseManager.getInstance().getGeoDeviceDataLists());

        if (!geoDeviceBeanGeoDeviceLists.isEmpty()) {
            vgNoGvDevices.setVisibility(View.GONE);
            // Create All Deivce List Data
            boolean isNew = false;
            // The summary entry is marked new if any device carries the new tag; with tags [false,
            // true, false] the loop stops at the second device and isNew is true.
            for (GeoDeviceBean bean : geoDeviceBeanGeoDeviceLists) {
                if (bean.isNewTag()) {
                    isNew = true;
                    break;
                }
            }

            // The synthetic entry goes in at index 0, ahead of the real devices, so 3 stored
            // devices give 4 rows.
            GeoDeviceBean geoDeviceBean = new GeoDeviceBean();
            geoDeviceBean.setAllDeviceData(true); // Tag All Device data
            geoDeviceBean.setNewTag(isNew);
            geoDeviceBeanList.add(geoDeviceBean);

            // add it back to list
            for (GeoDeviceBean bean : geoDeviceBeanGeoDeviceLists) {
                geoDeviceBeanList.add(bean);
            }

            if (devicesListAdapter != null) {
                devicesListAdapter.notifyDataSetChanged();
            }
        } else { // 若沒有資料則不顯示list
            // The list was already cleared above, so notifying here removes any rows an earlier
            // call had shown.
            if (devicesListAdapter != null) {
                devicesListAdapter.notifyDataSetChanged();
            }
            vgNoGvDevices.setVisibility(View.VISIBLE);
        }
    }

    private void findViews(View view) {
        //find override progressbar
        progressBar = view.findViewById(R.id.vg_progressbar);

        //find RecyclerView
        recyclerView = view.findViewById(R.id.recycler_view);

        //find no data view
        vgNoGvDevices = view.findViewById(R.id.vg_no_data_device);
        // Stays hidden until updateDataAndInitData in onStart decides whether there are devices.
        vgNoGvDevices.setVisibility(View.GONE); // disable with default

        //init linearlayoutManager
        linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        // The adapter is bound to geoDeviceBeanList while it may still be empty; onStart fills it
        // and calls notifyDataSetChanged.
        devicesListAdapter = new DevicesListAdapter(getActivity().getApplicationContext(), geoDeviceBeanList);
        recyclerView.setAdapter(devicesListAdapter);

        devicesListAdapter.setOnItemClickListener(new DevicesListAdapter.OnGeoDeviceItemClickListener() {
            @Override
            public void onItemClick(GeoDeviceBean item) {
                Log.d(TAG, "Id: " + item.getId() + " Ip: " + item.getIp());
                Intent intent;

                // A real device is passed to the activity as is; the synthetic summary entry is
                // not passed on, and null is sent in its place.
                if (!item.isAllDeviceData()) {
                    intent = NotificationListActivity.newIntent(getActivity(), item);
                } else { // All Device
                    intent = NotificationListActivity.newIntent(getActivity(), null);
                }

                startActivity(intent);
            }
        });

    }

    private void enableProgressBar() {
        progressBar.onEnable();
    }

    private void disableProgressBar() {
        progressBar.onDisable();
    }

    /**
     * Callback for passing interaction commands out of this fragment.
     */
    public interface OnFragmentInteractionCallbackCommand {
        void onFragmentInteraction(String command);

    }
}
