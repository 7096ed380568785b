/*
 * Pages a ViewPager through a list of views the caller builds in advance. Each page object is the
 * View itself: it is added to the container on instantiate and removed on destroy. Because
 * getItemPosition returns POSITION_NONE, every notifyDataSetChanged rebuilds all pages, which lets
 * setData replace the content.
 */
package tw.com.quarotor.gvface.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FacePhotoIndicatorManagerAdapter  extends PagerAdapter {

    private List<View> viewList = new ArrayList<>();

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        View view = viewList.get(position);


        // ViewGroup.addView throws if the view already has a parent, so each view may appear at
        // one position only.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Copies the elements into the adapter's own list. Null or empty data leaves zero pages.
     */
    public void setData(@Nullable List<View> data) {

        viewList.clear();
        if (data != null && !data.isEmpty()) {

            viewList.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list. Edits made through it show only after notifyDataSetChanged.
     */
    @NonNull
    public List<View> getData() {
        if (viewList == null) {
            viewList = new ArrayList<>();
        }
        return viewList;
    }

}
