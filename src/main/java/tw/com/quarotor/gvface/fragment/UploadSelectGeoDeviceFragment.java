/*
 * Shows the devices stored in GvDatabaseManager as a vertical list and reports a tapped one to
 * whoever registered the callback. onViewCreated copies the database's devices into
 * geoDeviceBeanList and builds the adapter on that same list object. The callback has to be set
 * through setOnFragmentInteractionCallback before a tap for the tap to go anywhere. Each tap sends
 * Constants.NEXT_SELECT_LOCAL_PERSON_FRAGMENT with the tapped device.
 */
package tw.com.quarotor.gvface.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.adapter.UploadSelectGeoDeviceListAdapter;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.common.Constants;
import tw.com.quarotor.gvface.database.GvDatabaseManager;

/**
 * Step one of the upload: lists the stored devices. A tapped device is reported as
 * Constants.NEXT_SELECT_LOCAL_PERSON_FRAGMENT together with that device.
 */
public class UploadSelectGeoDeviceFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();

    //UI Components
    private RecyclerView recyclerView;
    /**
     * Rebuilt on every onViewCreated and given geoDeviceBeanList itself, so the list and the
     * adapter's items are one object.
     */
    private UploadSelectGeoDeviceListAdapter uploadSelectGeoDeviceListAdapter;

    //Local List
    private List<GeoDeviceBean> geoDeviceBeanList = new ArrayList<>();

    //Callback
    private OnFragmentInteractionCallbackCommand fragmentCallback;

    public UploadSelectGeoDeviceFragment() {
    }

    public static UploadSelectGeoDeviceFragment newInstance() {
        return new UploadSelectGeoDeviceFragment();
    }

    /**
     * Holds a single listener; a later call replaces the earlier one, and passing null stops taps
     * from being reported.
     */
    public void setOnFragmentInteractionCallback(OnFragmentInteractionCallbackCommand fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    /**
     * Receives the command for the next step together with the device chosen on this page.
     */
    public interface OnFragmentInteractionCallbackCommand {
        void onFragmentInteraction(String command, GeoDeviceBean selectGeoDeviceBean);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upload_select_geo_device, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared before filling so that a view rebuilt for the same fragment does not list every
        // device a second time.
        geoDeviceBeanList.clear();
        geoDeviceBeanList.addAll(GvDatabaseManager.getInstance().getGeoDeviceDataLists());

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Declares that adapter changes do not alter the RecyclerView's own size, so it can skip
        // measuring itself again on updates.
        recyclerView.setHasFixedSize(true);

        uploadSelectGeoDeviceListAdapter = new UploadSelectGeoDeviceListAdapter(getActivity(), geoDeviceBeanList);
        recyclerView.setAdapter(uploadSelectGeoDeviceListAdapter);
        uploadSelectGeoDeviceListAdapter.setOnItemClickListener(new UploadSelectGeoDeviceListAdapter.OnGeoDeviceItemClickListener() {
            @Override
            public void onItemClick(GeoDeviceBean geoDeviceBean) {
                Log.d(TAG, "select device Id: " + geoDeviceBean.getId());
                // With no callback registered the tap ends after the log line.
                if (fragmentCallback != null) fragmentCallback.onFragmentInteraction(Constants.NEXT_SELECT_LOCAL_PERSON_FRAGMENT, geoDeviceBean);
            }
        });
    }
}
