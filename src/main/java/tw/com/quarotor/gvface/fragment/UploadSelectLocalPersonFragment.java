/*
 * Shows every locally stored person in a list for one device, chosen by the realm key given to
 * newInstance, and tracks which of them the user has picked. onViewCreated reads the key, loads
 * that device from GvDatabaseManager and passes it to findViewsAndInitData. That method fills the
 * full list, builds the adapter and wires the add, remove and select-all handlers. Each handler
 * updates selectLocalPersonBeanList, reports it to the registered callback with the command
 * "UpdateSelectLocalPersonCallback" and rewrites the count label. A callback set later only hears
 * about changes made after it was set.
 */
package tw.com.quarotor.gvface.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.adapter.UploadSelectLocalPersonListAdapter;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.beans.LocalPersonBean;
import tw.com.quarotor.gvface.database.GvDatabaseManager;

public class UploadSelectLocalPersonFragment extends Fragment {
    /**
     * Built from the runtime class's simple name, so a subclass would log under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Root returned by onCreateView; the inflated layout is its only child.
     */
    private FrameLayout frameLayout;

    //Geo Device
    private String geoDeviceRealmKey;

    //UI Components
    private Button btn_selectAllOrNotLocalPerson;
    private TextView tv_SelectLocalPersonNumber;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private UploadSelectLocalPersonListAdapter uploadSelectLocalPersonListAdapter;

    //Local List
    private List<LocalPersonBean> localPersonBeanList = new ArrayList<>();
    /**
     * Persons the user has picked. findViewsAndInitData clears it, so each new view starts with
     * nothing selected. The same list object is handed to the callback every time, so a receiver
     * that keeps the reference sees later changes.
     */
    private List<LocalPersonBean> selectLocalPersonBeanList = new ArrayList<>();

    //Callback
    private OnFragmentInteractionCallbackCommand fragmentCallback;

    public UploadSelectLocalPersonFragment() {
    }

    /**
     * Can be set at any time. Every handler checks for null, so changes made while no callback is
     * set are not reported and are not replayed later.
     */
    public void setOnFragmentInteractionCallback(OnFragmentInteractionCallbackCommand fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    public interface OnFragmentInteractionCallbackCommand {
        void onFragmentInteraction(String command, List<LocalPersonBean> facesBeanList);
    }

    /**
     * Stores the key under "GeoDeviceRealmKey", the name onViewCreated reads back.
     * setRetainInstance(true) keeps this object and its fields when the host activity is
     * recreated, and only the view is rebuilt.
     */
    public static UploadSelectLocalPersonFragment newInstance(@NonNull String geoDeviceRealmKey) {
        UploadSelectLocalPersonFragment uploadSelectLocalPersonFragment = new UploadSelectLocalPersonFragment();
        Bundle bundle = new Bundle();
        bundle.putString("GeoDeviceRealmKey", geoDeviceRealmKey);
        uploadSelectLocalPersonFragment.setArguments(bundle);
        uploadSelectLocalPersonFragment.setRetainInstance(true);
        return uploadSelectLocalPersonFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent and then wrapped in a new FrameLayout, which
        // becomes the fragment's root view.
        frameLayout = new FrameLayout(getActivity());
        LayoutInflater layout_inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layout_inflater.inflate(R.layout.fragment_upload_select_local_person, null);
        frameLayout.addView(view);

        return frameLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null or empty key stops here with a RuntimeException. When there are no arguments at
        // all, the field keeps its current value and the lookup below uses that value.
        if(this.getArguments()!=null) {
            geoDeviceRealmKey = this.getArguments().getString("GeoDeviceRealmKey");
            if (geoDeviceRealmKey==null || geoDeviceRealmKey.isEmpty()) {
                throw new RuntimeException();
            }
        }

        // The device record found here is handed to the adapter together with the person list.
        GeoDeviceBean selectGeoDeviceBean = GvDatabaseManager.getInstance().getGeoDeviceDataById(geoDeviceRealmKey);
        findViewsAndInitData(view, selectGeoDeviceBean);
    }

    @Override
    public void onStart() {
        super.onStart();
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

    private void findViewsAndInitData(View view, @NonNull GeoDeviceBean geoDeviceBean) {
        // Both lists are cleared before loading. This keeps a view rebuilt on a retained instance
        // from doubling the entries or keeping old selections.
        if (localPersonBeanList!=null) localPersonBeanList.clear();
        if (selectLocalPersonBeanList!=null) selectLocalPersonBeanList.clear();
        localPersonBeanList.addAll(GvDatabaseManager.getInstance().getLocalPersonList());

        btn_selectAllOrNotLocalPerson = view.findViewById(R.id.btn_select_all_or_not_local_person);
        tv_SelectLocalPersonNumber = view.findViewById(R.id.tv_select_local_person_number);

        recyclerView = view.findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        // The adapter receives localPersonBeanList itself. Select-all later copies from this same
        // list.
        uploadSelectLocalPersonListAdapter = new UploadSelectLocalPersonListAdapter(getActivity().getApplicationContext(), localPersonBeanList, geoDeviceBean);
        recyclerView.setAdapter(uploadSelectLocalPersonListAdapter);

        uploadSelectLocalPersonListAdapter.setOnItemClickListener(new UploadSelectLocalPersonListAdapter.OnLocalPersonItemClickListener() {
            @Override
            public void onAddItemClick(LocalPersonBean localPersonBean) {
                // Appends without checking whether the bean is already selected, so a repeated add
                // event stores it twice.
                selectLocalPersonBeanList.add(localPersonBean);
                Log.d(TAG, "selectLocalPersonBeanList: "+selectLocalPersonBeanList.size()+" Id: "+localPersonBean.getId() + " face name: "+localPersonBean.getName());
                if (fragmentCallback!=null) fragmentCallback.onFragmentInteraction("UpdateSelectLocalPersonCallback", selectLocalPersonBeanList);
                // The label is the start text, then the count, then the end text. With three
                // persons selected, "3" sits between the two resource strings.
                tv_SelectLocalPersonNumber.setText(getResources().getText(R.string.upload_select_local_person_text_number_start)+String.valueOf(selectLocalPersonBeanList.size())+getResources().getText(R.string.upload_select_local_person_text_number_end));
            }

            @Override
            public void onRemoveItemClick(LocalPersonBean localPersonBean) {
                // remove(Object) drops the first equal entry. The list is left unchanged when the
                // bean is not present, but the callback and label still run.
                selectLocalPersonBeanList.remove(localPersonBean);
                Log.d(TAG, "selectLocalPersonBeanList: "+selectLocalPersonBeanList.size()+" Id: "+localPersonBean.getId() + " face name: "+localPersonBean.getName());
                if (fragmentCallback!=null) fragmentCallback.onFragmentInteraction("UpdateSelectLocalPersonCallback", selectLocalPersonBeanList);
                tv_SelectLocalPersonNumber.setText(getResources().getText(R.string.upload_select_local_person_text_number_start)+String.valueOf(selectLocalPersonBeanList.size())+getResources().getText(R.string.upload_select_local_person_text_number_end));
            }

        });

        btn_selectAllOrNotLocalPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always selects everything. The adapter is passed true, and the selection is
                // replaced by a copy of the full list. Any earlier partial selection is replaced
                // rather than added to, so the count equals the full list's size.
                uploadSelectLocalPersonListAdapter.selectAllStatus(true);
                selectLocalPersonBeanList.clear();
                selectLocalPersonBeanList.addAll(localPersonBeanList);
                if (fragmentCallback!=null) fragmentCallback.onFragmentInteraction("UpdateSelectLocalPersonCallback", selectLocalPersonBeanList);
                Log.d(TAG, "selectLocalPersonBeanList: "+selectLocalPersonBeanList.size());
                tv_SelectLocalPersonNumber.setText(getResources().getText(R.string.upload_select_local_person_text_number_start)+String.valueOf(selectLocalPersonBeanList.size())+getResources().getText(R.string.upload_select_local_person_text_number_end));
            }
        });
    }
}
