/*
 * Lists the locally stored persons from GvDatabaseManager and lets the user open or delete one.
 * onViewCreated binds an adapter to localPersonBeanList and sets its listeners. onStart and each
 * successful delete refill that same list and notify the adapter, showing a placeholder when it is
 * empty. A tap opens LocalPersonInfoActivity for the person. A long press asks for confirmation in
 * a dialog, then deletes the person by id and reloads the list.
 */
package tw.com.quarotor.gvface.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import tw.com.quarotor.gvface.activity.LocalPersonInfoActivity;
import tw.com.quarotor.gvface.adapter.RegisterFaceListAdapter;
import tw.com.quarotor.gvface.beans.LocalPersonBean;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.view.ProgressBarView;

public class RegisterFaceFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();
    private FrameLayout frameLayout;
    private ProgressBarView progressBar;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayout vg_no_data_local_person;
    /**
     * Shared with the adapter by reference, so it is only cleared and refilled, never reassigned.
     */
    private List<LocalPersonBean> localPersonBeanList = new ArrayList<>();
    private OnFragmentInteractionCallbackCommand fragmentCallback;
    private RegisterFaceListAdapter registerFaceListAdapter;
    private MyGeoUtilityLib lib = null;

    public RegisterFaceFragment() {
    }

    public void setOnFragmentInteractionCallback(OnFragmentInteractionCallbackCommand fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    public static RegisterFaceFragment newInstance() {
        RegisterFaceFragment registerFaceMainFragment = new RegisterFaceFragment();
        // Retained across rotations, so the list survives while views, adapter and listeners are
        // rebuilt for each new view.
        registerFaceMainFragment.setRetainInstance(true);   //螢幕旋轉時保留 Fragment

        return registerFaceMainFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
                .inflate(R.layout.fragment_register_face_main, null);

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
        // Reloads on every start, so changes made in LocalPersonInfoActivity show when the user
        // comes back.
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
        // Cleared before refilling so that repeated calls do not duplicate persons.
        localPersonBeanList.clear();

        localPersonBeanList.addAll(GvDatabaseManager.getInstance().getLocalPersonList());

        // The adapter is notified before the placeholder is toggled, so the rows and the no-data
        // view reflect the same list.
        if (registerFaceListAdapter != null) {
            registerFaceListAdapter.notifyDataSetChanged();
        }
        /** 若沒有資料則顯示無資料畫面 **/
        if (localPersonBeanList.isEmpty()) {
            vg_no_data_local_person.setVisibility(View.VISIBLE);
        } else {
            vg_no_data_local_person.setVisibility(View.GONE);
        }
    }

    private void findViews(View view) {
        //find override progressbar
        progressBar = view.findViewById(R.id.vg_progressbar);

        //find RecyclerView
        recyclerView = view.findViewById(R.id.recycler_view);

        //find no data view
        vg_no_data_local_person = view.findViewById(R.id.vg_no_data_local_person);
        // Hidden until updateDataAndInitData runs in onStart and checks the list.
        vg_no_data_local_person.setVisibility(View.GONE); // disable with default

        //init linearlayoutManager
        linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        // The adapter is created over the list before data is loaded; onStart fills it afterwards.
        registerFaceListAdapter = new RegisterFaceListAdapter(getActivity().getApplicationContext(), localPersonBeanList);
        recyclerView.setAdapter(registerFaceListAdapter);

        registerFaceListAdapter.setOnItemClickListener(new RegisterFaceListAdapter.OnLocalPersonItemClickListener() {
            @Override
            public void onItemClick(LocalPersonBean item) {
                // Click event on item
                Log.d(TAG, "Id: " + item.getId() + " face name: " + item.getName());
                // Opens the detail screen for the tapped person; the list reloads in onStart when
                // the user returns.
                startActivity(LocalPersonInfoActivity.newIntent(getActivity(), item));
            }
        });

        registerFaceListAdapter.setOnItemLongClickListener(new RegisterFaceListAdapter.OnLocalPersonItemLongClickListener() {
            @Override
            public void onItemLongClick(final LocalPersonBean item) {
                // LongClick event on item
                Log.d(TAG, "Id: " + item.getId() + " face name: " + item.getName());

                // The dialog is built with the Activity as context rather than the application
                // context used for the adapter, since a dialog needs an Activity window.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setMessage(getString(R.string.alert_dialog_local_face_delete_msg_content));
                // The dialog cannot be dismissed with Back or an outside touch, so the user must
                // choose OK or cancel.
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.g_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) { // ok button
                                // The list is reloaded only when deleteLocalPerson reports
                                // success; on failure the rows stay unchanged and only an error is
                                // logged.
                                if (GvDatabaseManager.getInstance().deleteLocalPerson(item.getId())) {
                                    updateDataAndInitData(); // 強制update UI
                                } else {
                                    Log.e(TAG, "delete local person database 出問題拉!!!");
                                }
                    }
                        });

                // Cancel needs no action because the dialog closes itself on a button press;
                // show() is called on the chained builder.
                builder.setNegativeButton(getString(R.string.g_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) { // cancel no do
                    }
                        }).show();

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
