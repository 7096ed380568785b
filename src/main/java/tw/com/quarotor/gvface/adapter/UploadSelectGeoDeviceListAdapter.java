/*
 * Lists devices to choose as an upload target, one row per device showing its name and its IP and
 * port. The constructor keeps the list. RecyclerView inflates rows with onCreateViewHolder,
 * CustomViewHolder caches three views, and onBindViewHolder fills them and stores the device on
 * the row's root view. A tap reads that stored device back and passes it to the listener given to
 * setOnItemClickListener, which must be set before the first tap.
 */
package tw.com.quarotor.gvface.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;

public class UploadSelectGeoDeviceListAdapter extends RecyclerView.Adapter<UploadSelectGeoDeviceListAdapter.CustomViewHolder> {
    private final String TAG = getClass().getSimpleName();
    private List<GeoDeviceBean> geoDeviceBeanList;
    private OnGeoDeviceItemClickListener onGeoDeviceClickListener;

    /**
     * The list is kept by reference. It must be non-null, because its size is logged at once.
     */
    public UploadSelectGeoDeviceListAdapter(Context context, List<GeoDeviceBean> itemList) {
        this.geoDeviceBeanList = itemList;
        Log.d(TAG, "GeoDeviceList size: " + this.geoDeviceBeanList.size());
    }

    public void setOnItemClickListener(OnGeoDeviceItemClickListener listener) {
        this.onGeoDeviceClickListener = listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row layout parameters
        // from the RecyclerView without adding it; RecyclerView adds the row itself.
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.item_uplaod_select_geo_device, parent, false);
        return new CustomViewHolder(itemView);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull CustomViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        Log.d(TAG, "onViewAttachedToWindow position: " + holder.getAdapterPosition());
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull CustomViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Log.d(TAG, "onViewDetachedFromWindow position: " + holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        final GeoDeviceBean geoDeviceBean = geoDeviceBeanList.get(position);

        holder.tv_gv_device_name.setText(geoDeviceBean.getDeviceInfoBean().getDeviceName());
        // The text is an "IP :" prefix, then the IP, a colon and the port.
        holder.tv_gvDeviceIp.setText("IP :"+geoDeviceBean.getIp() + ":" + String.valueOf(geoDeviceBean.getPort()));
        // The device is stored as the root view's tag and read back on click. A tap therefore
        // reports whichever device was last bound to that reused view, rather than relying on a
        // captured position.
        holder.vg_rootView.setTag(geoDeviceBean);
        holder.vg_rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGeoDeviceClickListener.onItemClick((GeoDeviceBean) v.getTag());
            }
        });
    }



    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return geoDeviceBeanList != null ? geoDeviceBeanList.size() : 0;
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup vg_rootView;
        private TextView tv_gvDeviceIp;
        private TextView tv_gv_device_name;

        public CustomViewHolder(View itemView) {
            super(itemView);
            // The click target is the row's container layout, found by its id.
            vg_rootView = itemView.findViewById(R.id.vg_container_percent_relative_layout);
            tv_gvDeviceIp = itemView.findViewById(R.id.tv_gv_device_ip);
            tv_gv_device_name = itemView.findViewById(R.id.tv_gv_device_name);
        }
    }

    public interface OnGeoDeviceItemClickListener {
        void onItemClick(GeoDeviceBean geoDeviceBean);
    }
}
