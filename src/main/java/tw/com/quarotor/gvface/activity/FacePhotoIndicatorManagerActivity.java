/*
 * Presents face-photo advice as two swipeable pages. The ViewPager only holds two blank colored
 * views. The advice itself is a fragment in a separate container, which is swapped on each page
 * change: page 0 shows qualified advice and any other page shows unqualified advice. The page
 * indicator dot is moved to match each selection. The qualified fragment is also placed at
 * startup, and the cancel icon closes the screen.
 */
package tw.com.quarotor.gvface.activity;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.rd.animation.type.AnimationType;

import java.util.ArrayList;
import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.adapter.FacePhotoIndicatorManagerAdapter;
import tw.com.quarotor.gvface.fragment.QualifiedFacePhotoAdviceFragment;
import tw.com.quarotor.gvface.fragment.UnqualifiedFacePhotoAdviceFragment;

public class FacePhotoIndicatorManagerActivity extends AppCompatActivity {

    private FacePhotoIndicatorManagerAdapter indicatorManagerAdapter;
    private PageIndicatorView pageIndicatorView;

    private String TAG = this.getClass().getSimpleName();
    private ImageView iv_cancel;

    /**
     * Takes no arguments, so the extras bundle stays empty.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, FacePhotoIndicatorManagerActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_photo_indicator_manager);

        findViewsAndListener();

    }

    @Override
    protected void onStart() {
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
    protected void onDestroy() {
        super.onDestroy();
    }


    private void findViewsAndListener() {

        iv_cancel = findViewById(R.id.iv_cancel);
        ViewPager viewPager = findViewById(R.id.viewPager);
        indicatorManagerAdapter = new FacePhotoIndicatorManagerAdapter();
        // The adapter gets its two page views before it is attached to the pager.
        indicatorManagerAdapter.setData(createPageList());


        pageIndicatorView = findViewById(R.id.pageIndicatorView);
        // Sets the color of the selected dot; the other dots keep the library default.
        pageIndicatorView.setSelectedColor(getResources().getColor(R.color.face_indicator_manager_dot_color));
        pageIndicatorView.setAnimationType(AnimationType.SCALE);

        viewPager.setAdapter(indicatorManagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected: " + position);

                // With two pages, 0 means qualified advice and 1 means unqualified; any higher
                // index would also show unqualified.
                if (position == 0) {
                    setQualifiedFacePhotoAdviceFragment();
                } else {
                    setUnqualifiedFacePhotoAdviceFragment();
                }

                // The indicator is not bound to the pager here, so its dot is moved by hand on
                // each selection.
                pageIndicatorView.setSelection(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacePhotoIndicatorManagerActivity.this.finish();
            }
        });


        // The pager does not report page 0 through onPageSelected on first display, so the
        // starting fragment is placed here.
        setQualifiedFacePhotoAdviceFragment();
    }

    @NonNull
    private List<View> createPageList() {

        // Both pages are the same plain color; the visible advice comes from the fragment
        // container, not from these views.
        List<View> pageList = new ArrayList<>();
        pageList.add(createPageView(R.color.face_indicator_manager_background_color));
        pageList.add(createPageView(R.color.face_indicator_manager_background_color));
        return pageList;
    }


    @NonNull
    private View createPageView(@ColorRes int backgroundColorRes) {
        //create a new view
        View view = new View(this);
        //set the desired color
        view.setBackgroundColor(getResources().getColor(backgroundColorRes));
        //return the view
        return view;
    }



    /**
     * A new fragment replaces whatever is in the container, so only one advice fragment is shown
     * at a time; it uses the platform FragmentManager.
     */
    public void setQualifiedFacePhotoAdviceFragment() {

        Log.d(TAG, "setQualifiedFacePhotoAdviceFragment");

        QualifiedFacePhotoAdviceFragment qualifiedFacePhotoAdviceFragment = QualifiedFacePhotoAdviceFragment.newInstance();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.vg_fragment_container, qualifiedFacePhotoAdviceFragment)
                .commit();
    }


    /**
     * Counterpart of setQualifiedFacePhotoAdviceFragment, using the same container with the
     * unqualified advice fragment.
     */
    public void setUnqualifiedFacePhotoAdviceFragment() {
        Log.d(TAG, "setUnqualifiedFacePhotoAdviceFragment");
        UnqualifiedFacePhotoAdviceFragment unqualifiedFacePhotoAdviceFragment = UnqualifiedFacePhotoAdviceFragment.newInstance();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.vg_fragment_container, unqualifiedFacePhotoAdviceFragment)
                .commit();
    }

}
