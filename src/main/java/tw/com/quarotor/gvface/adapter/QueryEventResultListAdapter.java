/*
 * Displays face recognition event timeslots through data binding, one item_event_list row per
 * TimeslotBean. Each bind copies the timeslot's timestamp and snapshot, plus each face's name,
 * UUID, enroll picture and camera name, into a fresh MyBindingData that the holder hands to the
 * generated ItemEventListBinding. The row position is stored as the root view's tag. Both the
 * row's click listener and the public onItemClick method read that tag back and pass it to
 * OnMyItemClickListener when one is set.
 */
package tw.com.quarotor.gvface.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableList;
import androidx.databinding.ObservableLong;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.databinding.ItemEventListBinding;
import tw.com.quarotor.gvfaceapi.response.FaceRecongitionEventResult;

public class QueryEventResultListAdapter extends RecyclerView.Adapter<QueryEventResultListAdapter.CustomViewHolder> {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Held by reference with no copy; the adapter must be notified after the caller changes it.
     */
    private List<FaceRecongitionEventResult.TimeslotBean> resultList;
    /**
     * Read at click time, so it can be set after rows are bound.
     */
    private QueryEventResultListAdapter.OnMyItemClickListener onMyItemClickListener;

    public void setOnItemClickListener(QueryEventResultListAdapter.OnMyItemClickListener onItemClickListener) {
        this.onMyItemClickListener = onItemClickListener;
    }

    public QueryEventResultListAdapter(List<FaceRecongitionEventResult.TimeslotBean> resultList) {
        this.resultList = resultList;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemEventListBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_event_list, parent, false);
        return new CustomViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(QueryEventResultListAdapter.CustomViewHolder holder, int position) {
        FaceRecongitionEventResult.TimeslotBean bean = resultList.get(position);
        // A new MyBindingData is built on each bind, so no observable state carries over from the
        // row this holder showed before.
        MyBindingData mData = new MyBindingData();

        mData.timestamp.set(bean.getTimestamp());
        mData.liveSnapshot.set(bean.getSnapshot());

        // getFaces must be non-null; a timeslot with two faces yields two FacesResultBean entries
        // in mData.faces, in the same order, and an empty list yields none.
        for (FaceRecongitionEventResult.TimeslotBean.FacesBean faceBean : bean.getFaces()){
            MyBindingData.FacesResultBean result = new MyBindingData.FacesResultBean();

            result.name.set(faceBean.getName());
            result.UUID.set(faceBean.getUUID());
            result.enrollPhoto.set(faceBean.getEnroll_pic());
            result.cameraName.set(faceBean.getCam_name());

            mData.faces.add(result);
        }

        // bind runs executePendingBindings, so the views hold the new values before the row is
        // laid out.
        holder.bind(mData);

        // The position travels to the click handler in the tag, boxed as Integer to match the cast
        // in onClick.
        holder.binding.vgRoot.setTag(position);
        holder.binding.vgRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMyItemClickListener != null) {
                    onMyItemClickListener.onItemClick((Integer) v.getTag());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return resultList != null ? resultList.size() : 0;
    }

    /**
     * Reads the position from the view's tag, so the view must be a row root tagged in
     * onBindViewHolder; a missing tag makes the int cast throw NullPointerException.
     */
    public void onItemClick (View view, MyBindingData data){
        if (onMyItemClickListener != null){
            Log.d(TAG, "aaa" + (int)view.getTag());
            onMyItemClickListener.onItemClick((int)view.getTag());
        }
    }

    /**
     * Keeps the generated binding so onBindViewHolder can reach vgRoot and set the data variable.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder{
        public final ItemEventListBinding binding;

        CustomViewHolder(ItemEventListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(MyBindingData mData) {
            // Attaches the viewmodel to the root view of the layout
            binding.setMyBindingData(mData);

            // Regenerate bindings immediately
            binding.executePendingBindings();
        }
    }

    /**
     * Observable model the row layout binds to: one timeslot with its list of faces.
     */
    public static class MyBindingData{
        public ObservableLong timestamp = new ObservableLong();
        public ObservableField<String> liveSnapshot = new ObservableField<>();
        public ObservableList<FacesResultBean> faces = new ObservableArrayList<>();

        public static class FacesResultBean{
            public ObservableField<String> UUID = new ObservableField<>();
            public ObservableField<String> name = new ObservableField<>();
            public ObservableField<String> cameraName = new ObservableField<>();
            public ObservableField<String> enrollPhoto = new ObservableField<>();

        }
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnMyItemClickListener{
        void onItemClick(int pos);
    }
}
