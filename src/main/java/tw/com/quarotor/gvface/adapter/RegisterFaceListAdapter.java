/*
 * Feeds a RecyclerView with one row per local person, showing the first stored photo, the name, a
 * group label and up to three device labels. The constructor loads the group labels once and keeps
 * the list and context. RecyclerView then calls onCreateViewHolder to inflate a row,
 * CustomViewHolder looks up the row's views once, and onBindViewHolder fills them for a position.
 * The click and long-click listeners sit in fields that are read only when a row is tapped, so
 * they can be set or replaced after rows are bound. The two listener interfaces at the end hand
 * the tapped person back to the caller.
 */
package tw.com.quarotor.gvface.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.application.MainApplication;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.beans.LocalPersonBean;
import tw.com.quarotor.gvface.utils.BitmapAndBase64StringToolUtil;

public class RegisterFaceListAdapter extends RecyclerView.Adapter<RegisterFaceListAdapter.CustomViewHolder> {
    private final String TAG = getClass().getSimpleName();
    private List<LocalPersonBean> localPersonBeanList;
    private Context mContext;
    private RegisterFaceListAdapter.OnLocalPersonItemClickListener onLocalPersonItemClickListener;
    private RegisterFaceListAdapter.OnLocalPersonItemLongClickListener onLocalPersonItemLongClickListener;
    /**
     * Group labels indexed by a person's group id. They are read through the app-wide context, so
     * they do not depend on which context the caller passes in.
     */
    private String[] defaultFaceGroupArray;

    /**
     * The list is kept by reference, so later changes by the caller show up once the adapter is
     * notified. Its size is read at once, so a non-null list is expected here even though
     * getItemCount accepts null.
     */
    public RegisterFaceListAdapter(Context context, List<LocalPersonBean> itemList) {
        defaultFaceGroupArray = MainApplication.getAppContext().getResources().getStringArray(R.array.default_face_group);
        this.localPersonBeanList = itemList;
        this.mContext = context;
        Log.d(TAG, "LocalPersonList size: " + this.localPersonBeanList.size());
    }

    public RegisterFaceListAdapter.OnLocalPersonItemClickListener getOnItemClickListener() {
        return onLocalPersonItemClickListener;
    }

    public void setOnItemClickListener(RegisterFaceListAdapter.OnLocalPersonItemClickListener onLocalPersonItemClickListener) {
        this.onLocalPersonItemClickListener = onLocalPersonItemClickListener;
    }

    public RegisterFaceListAdapter.OnLocalPersonItemLongClickListener getOnItemLongClickListener() {
        return onLocalPersonItemLongClickListener;
    }

    public void setOnItemLongClickListener(OnLocalPersonItemLongClickListener onLocalPersonItemLongClickListener) {
        this.onLocalPersonItemLongClickListener = onLocalPersonItemLongClickListener;
    }

    @Override
    public RegisterFaceListAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.item_register_face_view, null);
        return new RegisterFaceListAdapter.CustomViewHolder(itemView);
    }

    /**
     * The attach and detach hooks only log the holder's adapter position on top of the default
     * behaviour.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RegisterFaceListAdapter.CustomViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        Log.d(TAG, "onViewAttachedToWindow position: " + holder.getAdapterPosition());
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RegisterFaceListAdapter.CustomViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Log.d(TAG, "onViewDetachedFromWindow position: " + holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(final RegisterFaceListAdapter.CustomViewHolder holder, int position) {
        // Declared final so that both handlers below report the person bound in this call, even
        // after the holder is reused for another position.
        final LocalPersonBean touchItem = localPersonBeanList.get(position);
        // New handlers are set on every bind because holders are recycled. A null listener field
        // at tap time means the tap is ignored.
        holder.vg_register_face_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLocalPersonItemClickListener != null) {
                    onLocalPersonItemClickListener.onItemClick(touchItem);
                }
            }
        });
        holder.vg_register_face_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onLocalPersonItemLongClickListener != null) {
                    onLocalPersonItemLongClickListener.onItemLongClick(touchItem);
                }
                // Returning true consumes the long press even when no listener is set, so a long
                // press does not also fire the click handler.
                return true;
            }
        });
        // Only the first photo is shown. With no photos, an empty string goes to the converter
        // instead.
        String base64String = "";
        if (touchItem.getPhotos() != null && !touchItem.getPhotos().isEmpty()) {
            base64String = touchItem.getPhotos().get(0).getBase64Str();
        }
        // Glide shows the default icon while the bitmap loads and again if it cannot be loaded.
        // Loading into this ImageView replaces any earlier pending request for the same view.
        Glide.with(mContext)
                .asBitmap()
                .error(R.mipmap.ico_photo_default_large)
                .load(BitmapAndBase64StringToolUtil.convertStringToBitmap(base64String))
                .placeholder(R.mipmap.ico_photo_default_large)
                .into(holder.iv_local_person_face_icon);
        holder.tv_local_person_name.setText(touchItem.getName());
        // The group id is used directly as an array index, so it must lie between 0 and the length
        // of default_face_group minus one.
        holder.tv_local_person_group.setText(mContext.getString(R.string.device_face_management_group_prefix) + defaultFaceGroupArray[touchItem.getGroupId()]);
        List<GeoDeviceBean> geoDeviceBeanList = touchItem.getGeoDevices();
        // Every branch sets the visibility and text of all three device labels and the enroll
        // icon, so a recycled row keeps nothing from its previous person. INVISIBLE keeps each
        // label's space, so the row layout does not shift.
        if (geoDeviceBeanList != null && !geoDeviceBeanList.isEmpty()) {
            holder.iv_enroll_icon.setVisibility(View.VISIBLE);
            int serverCount = geoDeviceBeanList.size();
            if (serverCount == 1) {
                holder.tv_fr_server_1.setVisibility(View.VISIBLE);
                holder.tv_fr_server_2.setVisibility(View.INVISIBLE);
                holder.tv_fr_server_3.setVisibility(View.INVISIBLE);
                holder.tv_fr_server_1.setText(geoDeviceBeanList.get(0).getDeviceInfoBean().getDeviceName());
                holder.tv_fr_server_2.setText("");
                holder.tv_fr_server_3.setText("");
            } else if (serverCount == 2) {
                holder.tv_fr_server_1.setVisibility(View.VISIBLE);
                holder.tv_fr_server_2.setVisibility(View.VISIBLE);
                holder.tv_fr_server_3.setVisibility(View.INVISIBLE);
                holder.tv_fr_server_1.setText(geoDeviceBeanList.get(0).getDeviceInfoBean().getDeviceName());
                holder.tv_fr_server_2.setText(geoDeviceBeanList.get(1).getDeviceInfoBean().getDeviceName());
                holder.tv_fr_server_3.setText("");
            } else {
                holder.tv_fr_server_1.setVisibility(View.VISIBLE);
                holder.tv_fr_server_2.setVisibility(View.VISIBLE);
                holder.tv_fr_server_3.setVisibility(View.VISIBLE);
                holder.tv_fr_server_1.setText(geoDeviceBeanList.get(0).getDeviceInfoBean().getDeviceName());
                holder.tv_fr_server_2.setText(geoDeviceBeanList.get(1).getDeviceInfoBean().getDeviceName());
                holder.tv_fr_server_3.setText("+"+(serverCount-2));
            }
        } else {
            holder.tv_fr_server_1.setVisibility(View.INVISIBLE);
            holder.tv_fr_server_2.setVisibility(View.INVISIBLE);
            holder.tv_fr_server_3.setVisibility(View.INVISIBLE);
            holder.iv_enroll_icon.setVisibility(View.INVISIBLE);
            holder.tv_fr_server_1.setText("");
            holder.tv_fr_server_2.setText("");
            holder.tv_fr_server_3.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows rather than failing.
        return localPersonBeanList != null ? localPersonBeanList.size() : 0;
    }

    /**
     * Holds the row's child views, looked up once per inflated row, so binding does not repeat
     * findViewById calls.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected RelativeLayout vg_register_face_view;
        protected TextView tv_local_person_name;
        protected TextView tv_local_person_group;
        protected ImageView iv_local_person_face_icon;
        protected ImageView iv_enroll_icon;
        protected TextView tv_fr_server_1;
        protected TextView tv_fr_server_2;
        protected TextView tv_fr_server_3;

        public CustomViewHolder(View itemView) {
            super(itemView);
            vg_register_face_view = itemView.findViewById(R.id.vg_register_face_view);
            tv_local_person_name = itemView.findViewById(R.id.tv_local_person_name);
            tv_local_person_group = itemView.findViewById(R.id.tv_local_person_group);
            iv_local_person_face_icon = itemView.findViewById(R.id.iv_local_person_face_icon);
            iv_enroll_icon = itemView.findViewById(R.id.iv_enroll_icon);
            tv_fr_server_1 = itemView.findViewById(R.id.tv_fr_server_1);
            tv_fr_server_2 = itemView.findViewById(R.id.tv_fr_server_2);
            tv_fr_server_3 = itemView.findViewById(R.id.tv_fr_server_3);
        }
    }

    /**
     * Receives the person bound to the tapped row at the time of the tap.
     */
    public interface OnLocalPersonItemClickListener {
        void onItemClick(LocalPersonBean localPersonBean);
    }

    public interface OnLocalPersonItemLongClickListener {
        void onItemLongClick(LocalPersonBean localPersonBean);
    }
}
