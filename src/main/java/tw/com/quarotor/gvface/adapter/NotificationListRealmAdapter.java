/*
 * Shows NotificationRealm records from a RealmResults query in a RecyclerView, using the same row
 * layout and view lookups as the list-based notification adapter. The superclass is built with
 * auto-update on, so it watches the results and refreshes the rows itself when the Realm data
 * change. onBindViewHolder takes each record through getItem, writes its body into the name label,
 * loads its snapshot from Base64 or URL through Glide and shows or hides the unread tag. A tap
 * hands the bound record to the listener, if one is set.
 */
package tw.com.quarotor.gvface.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.database.model.NotificationRealm;

public class NotificationListRealmAdapter extends RealmRecyclerViewAdapter<NotificationRealm, NotificationListRealmAdapter.CustomViewHolder> {
    private final String TAG = this.getClass().getSimpleName();
    private OnNotificationClickListener onNotificationClickListener;
    /**
     * Context passed to Glide.with for every snapshot load.
     */
    private Context mContext;

    public OnNotificationClickListener getOnItemClickListener() {
        return onNotificationClickListener;
    }

    public void setOnItemClickListener(OnNotificationClickListener onNotificationClickListener) {
        this.onNotificationClickListener = onNotificationClickListener;
    }

    public NotificationListRealmAdapter(Context context, RealmResults<NotificationRealm> data) {
        // true turns on auto-update: RealmRecyclerViewAdapter adds a change listener to the
        // results and issues the matching notify calls itself.
        super(data, true);
        this.mContext = context;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_list, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(CustomViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder has no adapter
        // position at this moment.
        Log.d(TAG, "onViewAttachedToWindow position: " + holder.getAdapterPosition());
    }

    @Override
    public void onViewDetachedFromWindow(CustomViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Log.d(TAG, "onViewDetachedFromWindow position: " + holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(NotificationListRealmAdapter.CustomViewHolder holder, int position) {
        // getItem reads from the live RealmResults, so the record reflects the Realm state at bind
        // time.
        final NotificationRealm item = getItem(position);
        // The record's body goes into the name label.
        holder.tv_event_type_name.setText(item.getBody());

        // A non-empty Base64 snapshot is decoded and used; otherwise the URL is loaded, with the
        // default photo as placeholder and error image in both cases.
        if (!TextUtils.isEmpty(item.getSnapshotBase64())){
            // Malformed Base64 makes decode throw IllegalArgumentException before Glide is
            // reached.
            byte[] data = Base64.decode(item.getSnapshotBase64(), Base64.DEFAULT);
            Glide.with(mContext)
                    .asBitmap()
                    .error(R.mipmap.ico_photo_default)
                    .load(data)
                    .placeholder(R.mipmap.ico_photo_default)
                    .into(holder.iv_event_type_icon);
        }
        else{
            Glide.with(mContext)
                    .load(item.getSnapshotUrl())
                    .placeholder(R.mipmap.ico_photo_default)
                    .error(R.mipmap.ico_photo_default)
                    .into(holder.iv_event_type_icon);
        }

        // Visibility is set in both branches because a recycled holder may still show the previous
        // record's state.
        if (item.isRead()){
            holder.tv_new_tag.setVisibility(View.INVISIBLE);
        }
        else{
            holder.tv_new_tag.setVisibility(View.VISIBLE);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onNotificationClickListener != null){
                    // The listener gets a live Realm object, which it must use on the thread and
                    // while the Realm that produced it is open.
                    onNotificationClickListener.onItemClick(item);
                }
            }
        };
        // Replaces any listener left from an earlier bind of this holder.
        holder.vg_constraint_layout.setOnClickListener(listener);

    }

    /**
     * Finds each row view once per holder, so binding only sets values.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder{
        ConstraintLayout vg_constraint_layout;
        ImageView iv_event_type_icon;
        TextView tv_event_type_name;
        TextView tv_event_type_title;
        TextView tv_event_type_date_time;
        TextView tv_new_tag;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            this.vg_constraint_layout = itemView.findViewById(R.id.vg_constraint_layout);
            this.iv_event_type_icon = itemView.findViewById(R.id.iv_event_type_icon);
            this.tv_event_type_name = itemView.findViewById(R.id.tv_event_type_name);
            this.tv_event_type_title = itemView.findViewById(R.id.tv_event_type_title);
            this.tv_event_type_date_time = itemView.findViewById(R.id.tv_event_type_date_time);
            this.tv_new_tag = itemView.findViewById(R.id.tv_new_tag);
        }
    }

    /**
     * Tap callback that receives the bound record itself.
     */
    public interface OnNotificationClickListener {
        void onItemClick(NotificationRealm notification);
    }
}
