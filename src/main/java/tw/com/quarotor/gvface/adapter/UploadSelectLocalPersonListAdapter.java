/*
 * Shows local people as selectable rows for upload to one device, each with a face image from the
 * first photo's Base64 string, a name, a group label and an icon marking whether the person is
 * already on that device. Selection lives in a Boolean list kept parallel to the person list. A
 * tap on the checkbox or on the row flips that flag and tells the listener to add or remove the
 * person. A new selection is refused once the maximum number of rows is selected. selectAllStatus
 * sets every flag at once and rebinds, and the listener must be set before the first tap because
 * both click handlers call it without a null check.
 */
package tw.com.quarotor.gvface.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.application.MainApplication;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.beans.LocalPersonBean;
import tw.com.quarotor.gvface.common.Constants;
import tw.com.quarotor.gvface.utils.BitmapAndBase64StringToolUtil;

public class UploadSelectLocalPersonListAdapter extends RecyclerView.Adapter<UploadSelectLocalPersonListAdapter.CustomViewHolder>  {


    private final String TAG = getClass().getSimpleName();
    private List<LocalPersonBean> localPersonBeanList;
    /**
     * One flag per person, by position, sized once in the constructor; the person list must not
     * grow afterwards, or get(position) in binding goes out of range.
     */
    private List<Boolean> isCheckBoxStatus;
    /**
     * Device whose enrollment the icon reports for each person.
     */
    private GeoDeviceBean geoDeviceBean;
    private Context mContext;
    /**
     * Group names indexed by a person's group id; this is read when the adapter is created, so
     * MainApplication.onCreate must already have run or getAppContext returns null here.
     */
    private String[] defaultFaceGroupArray = MainApplication.getAppContext().getResources().getStringArray(R.array.default_face_group);

    private OnLocalPersonItemClickListener onLocalPersonItemClickListener;

    public UploadSelectLocalPersonListAdapter(Context context, List<LocalPersonBean> localPersonBeanList, @NonNull GeoDeviceBean geoDeviceBean){
        this.localPersonBeanList = localPersonBeanList;
        // nCopies gives a fixed-size list, so it is copied into an ArrayList to allow set; for
        // example, 3 people start as [false, false, false].
        isCheckBoxStatus = new ArrayList<>(Collections.nCopies(localPersonBeanList.size(), false));
        mContext = context;
        this.geoDeviceBean = geoDeviceBean;

        Log.d(TAG, "LocalPersonList size: " + this.localPersonBeanList.size() + " isCheckBoxStatus size: " + isCheckBoxStatus.size());
    }

    public OnLocalPersonItemClickListener getOnItemClickListener() {
        return onLocalPersonItemClickListener;
    }

    public void setOnItemClickListener(OnLocalPersonItemClickListener onItemClickListener) {
        onLocalPersonItemClickListener = onItemClickListener;
    }

    @Override
    public UploadSelectLocalPersonListAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_local_person_view, null);

        return new UploadSelectLocalPersonListAdapter.CustomViewHolder(itemView);

    }

    @Override
    public void onViewAttachedToWindow(CustomViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // getAdapterPosition can be NO_POSITION (-1) when the holder is not tied to an item, here
        // and on detach.
        Log.d(TAG, "onViewAttachedToWindow position: " + holder.getAdapterPosition());
    }

    @Override
    public void onViewDetachedFromWindow(CustomViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        Log.d(TAG, "onViewDetachedFromWindow position: " + holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(UploadSelectLocalPersonListAdapter.CustomViewHolder holder, final int position) {

        // The group id is used directly as an index into defaultFaceGroupArray below, so it must
        // lie between 0 and the array length minus one; for example, id 1 shows the prefix
        // followed by the second group name.
        final LocalPersonBean localPersonBean = localPersonBeanList.get(position);
        String faceBase64Str = "";
        if (localPersonBean.getPhotos() != null && !localPersonBean.getPhotos().isEmpty()) {
            faceBase64Str = localPersonBean.getPhotos().get(0).getBase64Str();
        }
        // Only the first photo is shown; with a null or empty photo list an empty string goes to
        // the converter.
        holder.iv_local_person_face_icon.setImageBitmap(BitmapAndBase64StringToolUtil.convertStringToBitmap(faceBase64Str));

        // set person name
        holder.tv_local_person_name.setText(localPersonBean.getName());

        // set person group
        holder.tv_local_person_group.setText(mContext.getString(R.string.device_face_management_group_prefix) + defaultFaceGroupArray[localPersonBean.getGroupId()]);

        // set enroll status
        if (localPersonBean.getGeoDevices() != null && !localPersonBean.getGeoDevices().isEmpty()) {
            // contains compares with GeoDeviceBean.equals, so the icon shows only when this
            // person's device list holds an entry equal to the adapter's device; a null or empty
            // list hides it.
            if (localPersonBean.getGeoDevices().contains(geoDeviceBean)) {
                holder.iv_enroll_icon.setVisibility(View.VISIBLE);
            }else {
                holder.iv_enroll_icon.setVisibility(View.INVISIBLE);
            }
        }else {
            holder.iv_enroll_icon.setVisibility(View.INVISIBLE);
        }

        // A recycled holder keeps its old checked state, so it is reset here from the stored flag.
        holder.ch_select_enroll.setChecked(isCheckBoxStatus.get(position).booleanValue());
        holder.ch_select_enroll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Counts the flags already set, before this tap is stored.
                int checkCount = 0;
                for(Boolean checkedStatus : isCheckBoxStatus){
                    if(checkedStatus) checkCount++;
                }

                // A CheckBox toggles itself before its click listener runs, so this is the state
                // the user asked for.
                boolean isCheckStatus = holder.ch_select_enroll.isChecked();
                Log.d(TAG, "isCheckStatus: " + isCheckStatus + " checkCount 筆數(不超過 Max : 10)" + checkCount);
                // at most 10 people can be selected for upload; unchecking is always allowed
                if(checkCount < Constants.MAX_SELECT_UPLOAD_FACE_INFO_NUMBER || !isCheckStatus) {
                    if (isCheckStatus) {
                        onLocalPersonItemClickListener.onAddItemClick(localPersonBean);
                    } else {
                        onLocalPersonItemClickListener.onRemoveItemClick(localPersonBean);
                    }
                    // The flag is stored only when the change is accepted.
                    isCheckBoxStatus.set(position, isCheckStatus);
                }else{
                    // Over the limit the tick is undone, and the listener hears a removal only if
                    // this row's stored flag is set; with a limit of 10 and 10 rows set, checking
                    // an eleventh gives a count of 10, not below 10, so the box is cleared and,
                    // its flag being false, no callback is made.
                    holder.ch_select_enroll.setChecked(!isCheckStatus);
                    if(isCheckBoxStatus.get(position)){
                        onLocalPersonItemClickListener.onRemoveItemClick(localPersonBean);
                    }
                }
            }
        });

        holder.vg_select_local_person.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the row does not toggle the box, so this is the state before the tap;
                // unchecking is always allowed, and checking is allowed only while fewer than the
                // maximum flags are set.
                boolean isCheckStatus = holder.ch_select_enroll.isChecked();
                // as with the checkbox, no more than 10 people can be selected
                if(!isCheckStatus && Collections.frequency(isCheckBoxStatus, true) >= Constants.MAX_SELECT_UPLOAD_FACE_INFO_NUMBER) return;
                holder.ch_select_enroll.setChecked(!isCheckStatus);
                Log.d(TAG, "isCheckStatus: " + isCheckStatus);
                if(!isCheckStatus) {
                    onLocalPersonItemClickListener.onAddItemClick(localPersonBean);
                }else{
                    onLocalPersonItemClickListener.onRemoveItemClick(localPersonBean);
                }
                // position is the one captured when this row was bound.
                isCheckBoxStatus.set(position, !isCheckStatus);
            }
        });
    }

    @Override
    public int getItemCount() {
        return localPersonBeanList != null ? localPersonBeanList.size() : 0;
    }

    /**
     * Sets every flag and rebinds all rows; the listener is not called and the maximum is not
     * applied, so any selection the listener keeps is not updated here.
     */
    public void selectAllStatus(boolean isStatus){

        for(int i = 0; i < isCheckBoxStatus.size(); i++)
            isCheckBoxStatus.set(i, isStatus);

        notifyDataSetChanged();

    }

    /**
     * Looks up the row's views once per holder so that each bind reuses them.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {

        protected RelativeLayout vg_select_local_person;
        protected TextView tv_local_person_name;
        protected TextView tv_local_person_group;
        protected ImageView iv_local_person_face_icon;
        protected ImageView iv_enroll_icon;
        protected CheckBox ch_select_enroll;

        public CustomViewHolder(View itemView) {
            super(itemView);

            vg_select_local_person = itemView.findViewById(R.id.vg_select_local_person);
            tv_local_person_name = itemView.findViewById(R.id.tv_local_person_name);
            tv_local_person_group = itemView.findViewById(R.id.tv_local_person_group);
            iv_local_person_face_icon = itemView.findViewById(R.id.iv_local_person_face_icon);
            iv_enroll_icon = itemView.findViewById(R.id.iv_enroll_icon);
            ch_select_enroll = itemView.findViewById(R.id.ch_select_enroll);
        }
    }

    /**
     * Receives selection changes; add and remove are each called with the person whose row
     * changed.
     */
    public interface OnLocalPersonItemClickListener {
        void onAddItemClick(LocalPersonBean localPersonBean);
        void onRemoveItemClick(LocalPersonBean localPersonBean);
    }
}
