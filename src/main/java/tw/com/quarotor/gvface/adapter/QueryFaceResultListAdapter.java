/*
 * Lists a device's enrolled faces through data binding and filters them by name. The adapter keeps
 * a full list and a shown list, which start as the same list; binding, item count and taps all
 * read the shown list. getFilter's performFiltering picks the full list for an empty keyword or
 * the case-insensitive name matches otherwise, and publishResults swaps that in as the shown list
 * and redraws. OnMyItemClickListener is told of each bind, long press and tap, and taps also carry
 * the item's NamelistBean.
 */
package tw.com.quarotor.gvface.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.databinding.ItemDeviceFaceListBinding;
import tw.com.quarotor.gvfaceapi.response.FaceNameListResult;

public class QueryFaceResultListAdapter extends RecyclerView.Adapter<QueryFaceResultListAdapter.CustomViewHolder> implements Filterable {
    private final String TAG = this.getClass().getSimpleName();
    private GeoDeviceBean geoDeviceBean;
    /**
     * Full, unfiltered list; every filter pass starts from it, so changing the keyword never loses
     * items.
     */
    private List<DeviceFaceBindingData> resultList;
    /**
     * List actually shown; publishResults replaces it, and until then it is the same list as
     * resultList.
     */
    private List<DeviceFaceBindingData> resultListFiltered;
    private OnMyItemClickListener onMyItemClickListener;

    public void setOnItemClickListener(OnMyItemClickListener onItemClickListener) {
        this.onMyItemClickListener = onItemClickListener;
    }

    public QueryFaceResultListAdapter(List<DeviceFaceBindingData> resultList, GeoDeviceBean geoDeviceBean) {
        this.resultListFiltered = resultList;
        this.resultList = resultList;
        this.geoDeviceBean = geoDeviceBean;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemDeviceFaceListBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_device_face_list, parent, false);
        return new CustomViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(QueryFaceResultListAdapter.CustomViewHolder holder, final int position) {
        // Position indexes the shown list, not the full list, so while a filter is active position
        // 0 is the first match.
        final DeviceFaceBindingData mData = resultListFiltered.get(position);

        holder.bind(mData);

        // Lets the listener see each item as it is bound, which happens again whenever the row
        // returns to view or the data set changes.
        if (onMyItemClickListener != null){
            onMyItemClickListener.onBindViewHolder(mData);
        }

        holder.binding.vgRoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onMyItemClickListener != null){
                    onMyItemClickListener.onItemLongClick(position);
                }
                // Returning true consumes the long press, so no click fires for it as well.
                return true;
            }
        });

        holder.binding.vgRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMyItemClickListener != null){
                    // The item is looked up again at tap time, from whichever shown list is
                    // current then.
                    DeviceFaceBindingData itemMdata = resultListFiltered.get(position);
                    onMyItemClickListener.onItemClick(position, itemMdata.rawData);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return resultListFiltered != null ? resultListFiltered.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The keyword must be non-null, since toString is called on it.
                String keyword = charSequence.toString();
                List<DeviceFaceBindingData> shownList;
                // An empty keyword restores the full list, undoing any earlier filter.
                if (keyword.isEmpty()) {
                    shownList = resultList;
                } else {
                    List<DeviceFaceBindingData> filteredList = new ArrayList<>();
                    for (DeviceFaceBindingData row : resultList) {
                        // Case-insensitive substring match: keyword "an" keeps "Andy" and "Ivan"
                        // but not "Bob"; each row's name must be non-null.
                        if (row.name.get().toLowerCase().contains(keyword.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    shownList = filteredList;
                }

                // performFiltering runs on a worker thread, so only publishResults assigns the
                // shown list, on the main thread.
                FilterResults filterResults = new FilterResults();
                filterResults.values = shownList;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                resultListFiltered = (ArrayList<DeviceFaceBindingData>) filterResults.values;
                // Swapping the list and then calling notifyDataSetChanged rebinds every visible
                // row against the new shown list.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Keeps the generated binding so onBindViewHolder can reach vgRoot and set the data variable.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder{
        public final ItemDeviceFaceListBinding binding;

        CustomViewHolder(ItemDeviceFaceListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(DeviceFaceBindingData mData) {
            // Attaches the viewmodel to the root view of the layout
            binding.setMyBindingData(mData);

            // Regenerate bindings immediately
            binding.executePendingBindings();
        }
    }

    /**
     * Row model the layout binds to; the two ObservableBoolean fields hold the check box state and
     * visibility, and rawData keeps the source NamelistBean.
     */
    public static class DeviceFaceBindingData {
        public ObservableField<String> uuid = new ObservableField<>();
        public ObservableField<String> name = new ObservableField<>();
        public ObservableField<String> group = new ObservableField<>();
        public ObservableField<String> base64Image = new ObservableField<>();
        public ObservableBoolean isCheckBoxStatus = new ObservableBoolean();
        public ObservableBoolean isCheckBoxVisibility = new ObservableBoolean();
        /**
         * Starts as an empty NamelistBean, so rawData is non-null even if never assigned.
         */
        public FaceNameListResult.NamelistBean rawData = new FaceNameListResult.NamelistBean();
    }

    /**
     * Callbacks for tap, long press and bind; only the tap also gets the raw NamelistBean.
     */
    public interface OnMyItemClickListener{
        void onItemClick(int pos, FaceNameListResult.NamelistBean rawData);
        void onItemLongClick(int pos);
        void onBindViewHolder(DeviceFaceBindingData data);
    }
}
