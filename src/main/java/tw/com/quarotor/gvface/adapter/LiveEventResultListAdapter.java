/*
 * Shows face recognition event timeslots in a RecyclerView using data binding. On each bind, the
 * timeslot at that position becomes a new MyBindingData: its timestamp, snapshot and one
 * FacesResultBean per face. The result goes to the item_live_event binding and is applied right
 * away. Faces whose group id equals Constants.GROUP_ID_UNKNOWN show a localized "unknown" for both
 * group and name. Their ids and card number are not set. The row position is stored as the root
 * view's tag. Both the root click handler and the public onItemClick read it back and pass it to
 * the listener when one is set.
 */
package tw.com.quarotor.gvface.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableList;
import androidx.databinding.ObservableLong;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.application.MainApplication;
import tw.com.quarotor.gvface.common.Constants;
import tw.com.quarotor.gvface.databinding.ItemLiveEventBinding;
import tw.com.quarotor.gvfaceapi.response.FaceRecongitionEventResult;

public class LiveEventResultListAdapter extends RecyclerView.Adapter<LiveEventResultListAdapter.CustomViewHolder> {

    private final String TAG = getClass().getSimpleName();

    public interface OnMyItemClickListener {
        void onItemClick(int position);
    }

    private OnMyItemClickListener onMyItemClickListener;

    /**
     * Caller's list held by reference. A null list gives zero items.
     */
    private List<FaceRecongitionEventResult.TimeslotBean> resultList;

    public void setOnItemClickListener(OnMyItemClickListener onMyItemClickListener) {
        this.onMyItemClickListener = onMyItemClickListener;
    }

    public LiveEventResultListAdapter(List<FaceRecongitionEventResult.TimeslotBean> resultList) {

        this.resultList = resultList;
    }

    /**
     * Observable holder the layout binds to. One is built per bind and never reused between rows.
     */
    public static class MyBindingData {
        public ObservableLong timestamp;
        public ObservableField<String> snapshot;
        public ObservableList<FacesResultBean> faces;

        public MyBindingData() {
            this.timestamp = new ObservableLong();
            this.snapshot = new ObservableField<>();
            this.faces = new ObservableArrayList<>();
        }

        /**
         * One detected face. Fields left unset stay null in the layout.
         */
        public static class FacesResultBean {
            public ObservableField<String> UUID;
            public ObservableField<String> name;
            public ObservableField<String> faceGroup;
            public ObservableField<String> id1;
            public ObservableField<String> id2;
            public ObservableField<String> wiegandCardNo;
            public ObservableField<String> camName;

            public FacesResultBean() {
                this.UUID = new ObservableField<>();
                this.name = new ObservableField<>();
                this.faceGroup = new ObservableField<>();
                this.id1 = new ObservableField<>();
                this.id2 = new ObservableField<>();
                this.wiegandCardNo = new ObservableField<>();
                this.camName = new ObservableField<>();

            }
        }
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        public final ItemLiveEventBinding binding;

        CustomViewHolder(ItemLiveEventBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
        }


        /**
         * executePendingBindings applies the new values immediately instead of on the next frame,
         * so a recycled row does not briefly show the previous timeslot.
         */
        void bind(MyBindingData myBindingData) {
            binding.setMyBindingData(myBindingData);
            binding.executePendingBindings();
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ItemLiveEventBinding itemLiveEventBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                R.layout.item_live_event,
                parent, false);

        return new CustomViewHolder(itemLiveEventBinding);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        FaceRecongitionEventResult.TimeslotBean timeslotBean = resultList.get(position);

        MyBindingData myBindingData = new MyBindingData();
        myBindingData.timestamp.set(timeslotBean.getTimestamp());
        myBindingData.snapshot.set(timeslotBean.getSnapshot());

        for (FaceRecongitionEventResult.TimeslotBean.FacesBean facesBean : timeslotBean.getFaces()) {

            MyBindingData.FacesResultBean resultBean = new MyBindingData.FacesResultBean();

            resultBean.name.set(facesBean.getName());
            resultBean.UUID.set(facesBean.getUUID());
            // Camera name is set before the group check, so unknown faces still show which camera
            // saw them.
            resultBean.camName.set(facesBean.getCam_name());

            // Unknown faces override the name set above with the localized "unknown" string. id1,
            // id2 and wiegandCardNo stay unset.
            if (facesBean.getCustomInfo().getGroup_id() == Constants.GROUP_ID_UNKNOWN) {

                resultBean.faceGroup.set(MainApplication.getAppContext().getResources().getString(R.string.query_event_result_unknown));
                resultBean.name.set(MainApplication.getAppContext().getResources().getString(R.string.query_event_result_unknown));
            } else {
                resultBean.faceGroup.set(facesBean.getCustomInfo().getGroup_name());
                resultBean.id1.set(facesBean.getCustomInfo().getId());
                resultBean.id2.set(facesBean.getCustomInfo().getId2());
                resultBean.wiegandCardNo.set(facesBean.getCustomInfo().getWiegand_card_no());
                resultBean.camName.set(facesBean.getCam_name());
            }

            myBindingData.faces.add(resultBean);
        }

        holder.bind(myBindingData);

        // The position is stored as a boxed Integer, which the (int) casts in the click handlers
        // unbox.
        holder.binding.vgRoot.setTag(position);

        holder.binding.vgRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (onMyItemClickListener != null) {
                    onMyItemClickListener.onItemClick((int) view.getTag());
                }
            }
        });


    }

    /**
     * Works only with a view whose tag is an Integer position, like the root view tagged during
     * bind. Any other tag fails at the cast.
     */
    public void onItemClick(View view, MyBindingData myBindingData) {

        if (onMyItemClickListener != null) {

            Log.d(TAG, "aaa" + (int) view.getTag());
            onMyItemClickListener.onItemClick((int) view.getTag());
        }
    }

    @Override
    public int getItemCount() {
        return (resultList != null ? resultList.size() : 0);
    }


}
