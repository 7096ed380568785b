/*
 * Shows device cards in a RecyclerView. Each card has the device name, "IP :ip:port", a master or
 * slave label and a sync indicator. During syncing a spinning icon is shown; afterwards a status
 * icon replaces it. Each bind stores the card's GeoDeviceBean as the tag on the root view and the
 * three buttons. Every click handler reads the bean back from the tag of the view that was
 * clicked, so a recycled card always reports the bean it currently shows. Clicks are dropped while
 * no listener is set. The attach and detach overrides only log the holder's adapter position.
 */
package tw.com.quarotor.gvface.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.common.Constants;

public class DevicesCardViewAdapter extends RecyclerView.Adapter<DevicesCardViewAdapter.CustomViewHolder> {

    private final String TAG =  getClass().getSimpleName();

    /**
     * Each callback receives the bean of the card that was tapped, read from the clicked view's
     * tag.
     */
    public interface OnGeoDeviceItemClickListener {
        void onItemClick(GeoDeviceBean item);
        void onNotificationButtonClick(GeoDeviceBean geoDeviceBean);
        void onModifyButtonClick(GeoDeviceBean geoDeviceBean);
        void onDelButtonClick(GeoDeviceBean geoDeviceBean);
    }

    private OnGeoDeviceItemClickListener onGeoDeviceClickListener;

    /**
     * Held by reference and must be non-null at construction, because the constructor logs its
     * size.
     */
    private List<GeoDeviceBean> geoDeviceBeanList;
    private Context context;

    public DevicesCardViewAdapter(Context context ,List<GeoDeviceBean> geoDeviceList) {
        this.geoDeviceBeanList = geoDeviceList;
        this.context = context;
        Log.d(TAG,"GeoDeviceList size: "+this.geoDeviceBeanList.size());
    }

    public void setOnItemClickListener(OnGeoDeviceItemClickListener onItemClickListener){
        this.onGeoDeviceClickListener = onItemClickListener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_devices_card, viewGroup , false);

        return new CustomViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(CustomViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder has no current
        // adapter position, so the log can show -1.
        Log.d(TAG,"onViewAttachedToWindow position: "+ holder.getAdapterPosition());
    }

    @Override
    public void onViewDetachedFromWindow(CustomViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        Log.d(TAG,"onViewDetachedFromWindow position: "+ holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int i) {


        GeoDeviceBean geoDeviceBean = geoDeviceBeanList.get(i);
        holder.tv_gvDeviceName.setText(geoDeviceBean.getDeviceInfoBean().getDeviceName());
        // The port is appended after a second colon, for example "IP :" + ip + ":" + port.
        holder.tv_gvDeviceIp.setText("IP :"+ geoDeviceBean.getIp() +":" + String.valueOf(geoDeviceBean.getPort()));

        // equals is called on the enum constant, so a null DB type safely falls to the last
        // branch. INVISIBLE there hides the label but keeps its space, so card layouts stay
        // aligned.
        if(GeoDeviceBean.DeviceInfoBean.DB_TYPE.MASTER.equals(geoDeviceBean.getDeviceInfoBean().getDbTypeEnum())){
            holder.tv_masterLabel.setVisibility(View.VISIBLE);
            holder.tv_masterLabel.setText(R.string.device_list_master_label);
        }else if(GeoDeviceBean.DeviceInfoBean.DB_TYPE.SLAVE.equals(geoDeviceBean.getDeviceInfoBean().getDbTypeEnum())){
            holder.tv_masterLabel.setVisibility(View.VISIBLE);
            holder.tv_masterLabel.setText(R.string.device_list_slave_label);
        }else{
            holder.tv_masterLabel.setVisibility(View.INVISIBLE);
        }


        // The notification button is hidden on every bind. Its tag and listener are still set
        // below, but it cannot be tapped while it is GONE.
        holder.btn_notification.setVisibility(View.GONE);

        // Tag set before the listener so the handler can recover the bean from the clicked view.
        holder.vg_rootView.setTag(geoDeviceBean);
        holder.vg_rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(onGeoDeviceClickListener != null){
                    onGeoDeviceClickListener.onItemClick((GeoDeviceBean) v.getTag());
                }
            }
        });

        holder.btn_notification.setTag(geoDeviceBean);
        holder.btn_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onGeoDeviceClickListener != null){
                    onGeoDeviceClickListener.onNotificationButtonClick((GeoDeviceBean)v.getTag());
                }
            }
        });

        holder.btn_modify.setTag(geoDeviceBean);
        holder.btn_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onGeoDeviceClickListener != null){
                    onGeoDeviceClickListener.onModifyButtonClick((GeoDeviceBean)v.getTag());
                }
            }
        });

        holder.btn_del.setTag(geoDeviceBean);
        holder.btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(onGeoDeviceClickListener != null){
                    onGeoDeviceClickListener.onDelButtonClick((GeoDeviceBean)v.getTag());
                }
            }
        });


        // Statuses are compared through getValue() ints. A new Animation is loaded each time a
        // syncing card is bound, and the device icon is not changed in this branch.
        if( Constants.SYNC_TYPE.SYNC_ING.getValue() == geoDeviceBean.getSyncStatus().getValue() ){

            holder.vg_sync_constraintLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(context , R.anim.iv_sync_animation);
            animation.setInterpolator(new LinearInterpolator());

            holder.iv_sync_icon.startAnimation(animation);

        }else{


            // clearAnimation is needed because a holder recycled from a syncing card would
            // otherwise keep spinning after it is rebound to a finished device.
            holder.iv_sync_icon.clearAnimation();
            holder.vg_sync_constraintLayout.setVisibility(View.GONE);

            // Connection, token and UUID failures all show the same failed-sync icon. Any other
            // finished status shows the normal server icon.
            if( Constants.SYNC_TYPE.SYNC_DONE_CONNECT_FAIL.getValue() == geoDeviceBean.getSyncStatus().getValue() ) {

                holder.iv_gv_device_icon.setImageResource(R.mipmap.ico_sync_failed);

            }else if(Constants.SYNC_TYPE.SYNC_DONE_TOKEN_FAIL.getValue() == geoDeviceBean.getSyncStatus().getValue() ) {

                holder.iv_gv_device_icon.setImageResource(R.mipmap.ico_sync_failed);
            }else if(Constants.SYNC_TYPE.SYNC_DONE_UUID_FAIL.getValue() == geoDeviceBean.getSyncStatus().getValue() ) {

                holder.iv_gv_device_icon.setImageResource(R.mipmap.ico_sync_failed);
            }else{

                holder.iv_gv_device_icon.setImageResource(R.mipmap.ico_server);
            }
        }
    }

    @Override
    public int getItemCount() {
        return (geoDeviceBeanList != null ? geoDeviceBeanList.size() : 0);
    }

    /**
     * Looks up each child view once per inflated card, so binds do not repeat findViewById.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        private ImageButton btn_notification;
        private ImageButton btn_modify;
        private ImageButton btn_del;
        private TextView tv_masterLabel;
        private TextView tv_gvDeviceName;
        private TextView tv_gvDeviceIp;
        private ImageView iv_sync_icon;
        private ImageView iv_gv_device_icon;
        private ViewGroup vg_rootView;
        private ConstraintLayout vg_sync_constraintLayout;

        public CustomViewHolder(View view) {
            super(view);

            vg_rootView = view.findViewById(R.id.vg_container_percent_relative_layout);
            vg_sync_constraintLayout = view.findViewById(R.id.vg_sync_constraintLayout);
            iv_sync_icon = view.findViewById(R.id.iv_sync_icon);
            iv_gv_device_icon = view.findViewById(R.id.iv_gv_device_icon);
            tv_gvDeviceIp = view.findViewById(R.id.tv_gv_device_ip);
            tv_gvDeviceName = view.findViewById(R.id.tv_gv_device_name);
            tv_masterLabel = view.findViewById(R.id.tv_master_label);
            btn_notification = view.findViewById(R.id.btn_notification);
            btn_modify = view.findViewById(R.id.btn_modify);
            btn_del = view.findViewById(R.id.btn_del);
        }
    }
}
