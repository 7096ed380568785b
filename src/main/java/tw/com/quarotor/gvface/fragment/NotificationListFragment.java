/*
 * Shows the stored notification records in a list, newest first by createdTime, and marks them all
 * read when the fragment is destroyed. onCreate opens one Realm instance that the fragment keeps
 * until onDestroy. Each new view finds its widgets, shows the progress bar, then starts an
 * asynchronous sorted query. The query's change listener hides the progress bar, switches the
 * no-data view and scrolls to the top, while the adapter is given the same live results. Because
 * the instance is retained, the Realm and results outlive each rebuilt view.
 */
package tw.com.quarotor.gvface.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.adapter.NotificationListRealmAdapter;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.database.GvRealmConfiguration;
import tw.com.quarotor.gvface.database.model.NotificationRealm;
import tw.com.quarotor.gvface.view.ProgressBarView;

public class NotificationListFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();
    private ViewGroup vg_noData;
    private ProgressBarView progressBar;
    private RecyclerView recyclerView;
    public static final String BUNDLE_DATA_KEY_ALL_GEO_DEVICE = "All_Device";
    public static final String BUNDLE_DATA_KEY_GEO_DEVICE_ID = "GeoDeviceBean_ID";
    private OnFragmentInteractionCallbackCommand fragmentCallback;
    private NotificationListRealmAdapter notificationAdapter;
    /**
     * Owned by this fragment: opened in onCreate and closed in onDestroy, so it must not be used
     * after onDestroy.
     */
    private Realm mRealm;
    /**
     * Live query results shared by the change listener and the adapter; replaced each time
     * setUpRecyclerView runs.
     */
    private RealmResults<NotificationRealm> realmResults;

    public void setOnFragmentInteractionCallback(OnFragmentInteractionCallbackCommand fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    public NotificationListFragment() {
    }

    public static NotificationListFragment newInstance() {
        NotificationListFragment fragment = new NotificationListFragment();
        // Since the instance is retained, onCreate and onDestroy run once across rotations, while
        // onCreateView and onViewCreated run again for every new view.
        fragment.setRetainInstance(true);   //螢幕旋轉時保留 Fragment
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before any view exists, because setUpRecyclerView queries through this instance.
        mRealm = GvRealmConfiguration.getGvFaceInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Listeners are removed before the Realm that owns these results is closed, so no callback
        // can reach views after teardown.
        realmResults.removeAllChangeListeners();
        mRealm.close();

        //當跳出通知頁面後，設置已讀通知訊息
       GvDatabaseManager.getInstance().setAllNotificationDataIsRead();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is wrapped in a FrameLayout; onViewCreated receives this wrapper,
        // and findViewById still reaches the inflated children through it.
        FrameLayout wrapper = new FrameLayout(getContext());

        View view = (
                (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)
        ).inflate(R.layout.activity_notification_list, container, false);

        wrapper.addView(view);
        return wrapper;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // findViewAndInitData must run first, because enableProgressBar and setUpRecyclerView use
        // the fields it sets.
        findViewAndInitData(view);
        setListeners();
        enableProgressBar();
        setUpRecyclerView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void findViewAndInitData(View view) {
        //Hide the toolbar of the inflated layout
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);

        //Find no data view
        vg_noData = view.findViewById(R.id.vg_no_data);

        //find override progressbar
        progressBar = view.findViewById(R.id.vg_progressbar);

        //find RecyclerView
        recyclerView = view.findViewById(R.id.recycler_view);
    }

    private void setUpRecyclerView() {
        /*Observe RealmResults : 不同於一般query，在有更新資料的時候不需要重新下query */
        //Sorting the Queries by createdTime
        // A retained fragment runs this again for each new view; the earlier results stop listening.
        if (realmResults != null) realmResults.removeAllChangeListeners();
        // findAllAsync returns at once with results that are not yet loaded; the listener fires
        // when the query completes and again on later writes to NotificationRealm, so the list
        // stays current without a new query.
        realmResults = mRealm.where(NotificationRealm.class).sort("createdTime", Sort.DESCENDING).findAllAsync();
        realmResults.addChangeListener(new RealmChangeListener<RealmResults<NotificationRealm>>() {
            @Override
            public void onChange(@NonNull RealmResults<NotificationRealm> results) {
                disableProgressBar();   //close progress

                //Update View
                if (results.isEmpty()) {
                    vg_noData.setVisibility(View.VISIBLE);
                } else {
                    vg_noData.setVisibility(View.GONE);
                }
                /** Make sure recycler view is scroll to top if it is at top **/
                if (!recyclerView.canScrollVertically(-1)) {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Set Adapter
        notificationAdapter = new NotificationListRealmAdapter(getActivity(), realmResults);
        recyclerView.setAdapter(notificationAdapter);
    }

    private void setListeners() {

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
