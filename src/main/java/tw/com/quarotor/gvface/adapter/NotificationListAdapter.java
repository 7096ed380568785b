/*
 * Shows a list of NotificationBean items in a RecyclerView, one item_notification_list row each.
 * onCreateViewHolder inflates a row and CustomViewHolder looks up its views once. onBindViewHolder
 * then fills the title, the formatted event time, the snapshot image and the unread tag from the
 * bean at that position. The snapshot comes from the bean's Base64 string when it is non-empty,
 * otherwise from its URL, and both paths load through Glide with a default photo as placeholder
 * and error image. A tap on a row hands the bound bean to the listener given to
 * setOnItemClickListener, if one is set.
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

import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.beans.NotificationBean;
import tw.com.quarotor.gvface.utils.DateTimeUtil;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.CustomViewHolder> {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Read when a row is tapped, not when it is bound, so a listener set after binding still
     * receives taps on rows already shown.
     */
    private OnNotificationClickListener onNotificationClickListener;
    /**
     * Held by reference with no copy, so changes the caller makes to this list appear only after
     * the adapter is notified.
     */
    private List<NotificationBean> notificationBeanList;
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

    /**
     * The list must be non-null here, since its size is logged.
     */
    public NotificationListAdapter(Context context, List<NotificationBean> notificationBeanList) {
        this.notificationBeanList = notificationBeanList;
        this.mContext = context;
        Log.d(TAG, "notificationBeanList size: "  + notificationBeanList.size());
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
    public void onBindViewHolder(NotificationListAdapter.CustomViewHolder holder, int position) {
        // Captured as final for the click listener built below; each bind makes a new listener, so
        // a recycled row reports its current bean.
        final NotificationBean touchItem = notificationBeanList.get(position);
        // The name label always gets the fixed text "Event Type", while the title and time come
        // from the bean.
        holder.tv_event_type_name.setText("Event Type");
        holder.tv_event_type_title.setText(touchItem.getTitle());
        // The event time is formatted through DateTimeUtil before display.
        holder.tv_event_type_date_time.setText(DateTimeUtil.convertPosixTimeToString_yyyymmdd_hhmm(touchItem.getEventTime()));

        // A non-empty Base64 snapshot wins over the URL; a null or empty string falls through to
        // the URL branch.
        if (!TextUtils.isEmpty(touchItem.getSnapshotBase64())){
            // Malformed Base64 makes decode throw IllegalArgumentException before Glide is
            // reached.
            byte[] data = Base64.decode(touchItem.getSnapshotBase64(), Base64.DEFAULT);
            // Loads the decoded bytes as a bitmap, showing the default photo while loading or if
            // decoding the image fails; a new load into the same ImageView, as after recycling,
            // replaces its earlier request.
            Glide.with(mContext)
                    .asBitmap()
                    .error(R.mipmap.ico_photo_default)
                    .load(data)
                    .placeholder(R.mipmap.ico_photo_default)
                    .into(holder.iv_event_type_icon);
        }
        else{
            Glide.with(mContext)
                    .load(touchItem.getSnapshotUrl())
                    .placeholder(R.mipmap.ico_photo_default)
                    .error(R.mipmap.ico_photo_default)
                    .into(holder.iv_event_type_icon);
        }

        // Both branches set visibility because holders are recycled and may still show the
        // previous row's tag; INVISIBLE keeps the tag's space, so the row layout does not shift.
        if (touchItem.isRead()){
            holder.tv_new_tag.setVisibility(View.INVISIBLE);
        }
        else{
            holder.tv_new_tag.setVisibility(View.VISIBLE);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onNotificationClickListener != null){
                    onNotificationClickListener.onItemClick(touchItem);
                }
            }
        };
        // Replaces any listener left from an earlier bind of this holder.
        holder.vg_constraint_layout.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return notificationBeanList != null ? notificationBeanList.size() : 0;
    }

    /**
     * Looks up each row view once when the holder is created, so binding only sets values.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder{
        protected ConstraintLayout vg_constraint_layout;
        protected ImageView iv_event_type_icon;
        protected TextView tv_event_type_name;
        protected TextView tv_event_type_title;
        protected TextView tv_event_type_date_time;
        protected TextView tv_new_tag;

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
     * Tap callback that receives the bean itself rather than a position.
     */
    public interface OnNotificationClickListener {
        void onItemClick(NotificationBean notification);
    }
}
