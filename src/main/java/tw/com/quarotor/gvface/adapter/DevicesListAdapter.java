/*
 * Lists devices in a RecyclerView for selection. An entry flagged isAllDeviceData shows the
 * localized "all devices" label and no address. Other entries show the device name and ip:port. A
 * "new" badge follows each bean's isNewTag. Each bind sets a fresh click listener on the row root,
 * which captures that row's bean and passes it to onItemClick. There is no null check on the
 * listener, so it must be set before rows are tapped. getOnItemClickListener returns whatever
 * listener is currently set.
 */
package tw.com.quarotor.gvface.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;

public class DevicesListAdapter extends RecyclerView.Adapter<DevicesListAdapter.CustomViewHolder> {

    private final String TAG =  getClass().getSimpleName();

    public interface OnGeoDeviceItemClickListener {
        void onItemClick(GeoDeviceBean item);
    }

    private OnGeoDeviceItemClickListener onGeoDeviceClickListener;

    /**
     * Caller's list held by reference. It must be non-null when constructed because its size is
     * logged.
     */
    private List<GeoDeviceBean> geoDeviceBeanList;
    private Context mContext;
    private int position;

    public OnGeoDeviceItemClickListener getOnItemClickListener()
    {
        return onGeoDeviceClickListener;
    }

    public void setOnItemClickListener(OnGeoDeviceItemClickListener onItemClickListener){
        this.onGeoDeviceClickListener = onItemClickListener;
    }

    public DevicesListAdapter(Context context ,List<GeoDeviceBean> geoDeviceList) {
        this.geoDeviceBeanList = geoDeviceList;
        this.mContext = context;
        Log.d(TAG,"GeoDeviceList size: "+this.geoDeviceBeanList.size());
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_devices, viewGroup , false);

        return new CustomViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(CustomViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Logs -1 (RecyclerView.NO_POSITION) when the holder has no current adapter position.
        Log.d(TAG,"onViewAttachedToWindow position: "+ holder.getAdapterPosition());
    }

    @Override
    public void onViewDetachedFromWindow(CustomViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        Log.d(TAG,"onViewDetachedFromWindow position: "+ holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {

        final GeoDeviceBean item = geoDeviceBeanList.get(position);

        // INVISIBLE rather than GONE keeps the row height the same for the "all devices" entry.
        // The else branch sets VISIBLE again, because a recycled row may have been hidden by that
        // entry.
        if(item.isAllDeviceData()){

            holder.tv_device_name.setText(R.string.g_all_device);
            holder.tv_device_ip.setVisibility(View.INVISIBLE);
        }else{

            holder.tv_device_name.setText(item.getDeviceInfoBean().getDeviceName());
            holder.tv_device_ip.setText(item.getIp() + ":"+String.valueOf(item.getPort()));
            holder.tv_device_ip.setVisibility(View.VISIBLE);
        }

        // Both branches set visibility, so a recycled row never keeps a stale badge.
        if(item.isNewTag()){

            holder.tv_new_tag.setVisibility(View.VISIBLE);
        }else{

            holder.tv_new_tag.setVisibility(View.INVISIBLE);
        }


        // The listener captures the final item, so a tap reports the bean bound here, not one
        // looked up by position later.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onGeoDeviceClickListener.onItemClick(item);
            }
        };

        holder.vg_rootView.setOnClickListener(clickListener);

    }

    @Override
    public int getItemCount() {
        return (geoDeviceBeanList != null ? geoDeviceBeanList.size() : 0);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        protected TextView tv_device_name;
        protected ViewGroup vg_rootView;
        protected TextView tv_device_ip;
        protected TextView tv_new_tag;

        public CustomViewHolder(View view) {

            super(view);

            vg_rootView = view.findViewById(R.id.vg_root);
            tv_device_name = view.findViewById(R.id.tv_device_name);
            tv_device_ip = view.findViewById(R.id.tv_device_ip);
            tv_new_tag = view.findViewById(R.id.tv_new_tag);
        }


    }
}
