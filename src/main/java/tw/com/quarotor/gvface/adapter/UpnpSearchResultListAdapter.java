/*
 * Lists devices found by a UPnP search, one row per result showing its hostname and its IP with
 * the web port, and reports the position of a tapped row to an optional listener.
 */
package tw.com.quarotor.gvface.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tw.com.quarotor.android.bean.UpnpSearchResultBean;
import tw.com.quarotor.gvface.R;

public class UpnpSearchResultListAdapter extends RecyclerView.Adapter<UpnpSearchResultListAdapter.CustomViewHolder> {

    private final String TAG = getClass().getSimpleName();

    private List<UpnpSearchResultBean> resultList;
    private OnMyItemClickListener onMyItemClickListener;
    private Context context;

    public UpnpSearchResultListAdapter(Context context, List<UpnpSearchResultBean> upnpSearchResultBeanList){
        resultList = upnpSearchResultBeanList;
        this.context = context;
    }

    public void setOnItemClickListener(OnMyItemClickListener onItemClickListener){
        onMyItemClickListener = onItemClickListener;
    }

    @Override
    public UpnpSearchResultListAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {

        // Passing the parent with attachToRoot false lets the row take layout params from the
        // RecyclerView while RecyclerView does the attaching itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upnpsearch_device_list, parent, false);

        return new CustomViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(UpnpSearchResultListAdapter.CustomViewHolder holder, int position) {
        UpnpSearchResultBean upnpSearchResultBean = resultList.get(position);
        holder.tv_deviceName.setText(upnpSearchResultBean.getHostname());
        // Shown as the IP, a colon, then the web port.
        holder.tv_deviceIp.setText(upnpSearchResultBean.getIp() + ":" + upnpSearchResultBean.getWebPort());
        // The row's position is stored as the root view's tag and read back when tapped, so a tap
        // on the third row reports 2.
        holder.vg_rootView.setTag(position);
        holder.vg_rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (onMyItemClickListener != null) {
                    onMyItemClickListener.onItemClick((Integer) v.getTag());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return resultList != null ? resultList.size() : 0;
    }

    class CustomViewHolder extends RecyclerView.ViewHolder{

        private ViewGroup vg_rootView;
        private TextView tv_deviceName;
        private TextView tv_deviceIp;

        CustomViewHolder(View itemView) {
            super(itemView);

            vg_rootView = itemView.findViewById(R.id.vg_root);
            tv_deviceName = itemView.findViewById(R.id.tv_device_name);
            tv_deviceIp = itemView.findViewById(R.id.tv_device_ip);
        }
    }

    /**
     * Gets the adapter position of the tapped row, as stored in its tag.
     */
    public interface OnMyItemClickListener{
        void onItemClick(int position);
    }

}
