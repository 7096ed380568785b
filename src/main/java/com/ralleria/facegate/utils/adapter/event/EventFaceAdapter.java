/*
 * Turns face-recognition events from a live Realm collection into list rows, each with a snapshot,
 * a name, a time and the first confidence entry. Both timestamp formatters use the device's time
 * zone offset. A row shows a date header only when its day differs from the row above, so a
 * time-ordered collection reads as groups by day. A private lookup maps a user's UUID to a group
 * icon through a separate Realm instance.
 */
package com.ralleria.facegate.utils.adapter.event;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralleria.facegate.database.GlobalRealmManager;
import com.ralleria.facegate.database.model.UserInfo;
import com.ralleria.facegate.database.model.event.EventConfidence;
import com.ralleria.facegate.database.model.event.EventFace;
import com.ralleria.facegate.service.manager.DeviceManager;
import tw.com.quarotor.gvface.utils.BitmapAndBase64StringToolUtil;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmBaseAdapter;
import io.realm.exceptions.RealmException;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import tw.com.quarotor.gvface.R;

public class EventFaceAdapter extends RealmBaseAdapter<EventFace> {
    private Context context = null;
    /**
     * The yy/MM/dd string is also the day key compared between neighbouring rows, so changing this
     * pattern changes how rows are grouped.
     */
    private SimpleDateFormat formatOfYMD = new SimpleDateFormat("yy/MM/dd");
    private SimpleDateFormat formatOfHMS = new SimpleDateFormat("HH:mm:ss");
    private static final int EVENT_GROUP_NORMAL = R.drawable.icon_add_member_action;
    private static final int EVENT_GROUP_BLACK = R.drawable.icon_black_list;
    private static final int EVENT_GROUP_WHITE = R.drawable.icon_white_list;

    public EventFaceAdapter(Context context, OrderedRealmCollection<EventFace> realmResults) {
        super(realmResults);
        this.context = context;
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = calendar.getTimeZone();
        // setRawOffset takes milliseconds, so the device value is used as a millisecond offset
        // after being cut down to an int.
        timeZone.setRawOffset((int) DeviceManager.getInstance().getTimeZoneOfDevice()); // 先設定 timezone 再設定時間輸出格式
        formatOfHMS.setTimeZone(timeZone);
        formatOfYMD.setTimeZone(timeZone);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.row_of_event_face, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.llTimestampRow = convertView.findViewById(R.id.ll_timestamp_row);
            viewHolder.tvTimeYearMonthDay = convertView.findViewById(R.id.tv_event_face_timestamp_ymd);
            viewHolder.ivEventFaceSnapshot = convertView.findViewById(R.id.iv_info_event_snapshot);
            viewHolder.ivGroupInfo = convertView.findViewById(R.id.iv_event_group_info);
            viewHolder.tvFaceName = convertView.findViewById(R.id.tv_event_face_name);
            viewHolder.tvTimeHourMinuteSecond = convertView.findViewById(R.id.tv_event_face_timestamp_hms);
            viewHolder.tvFirstConfidenceLevel = convertView.findViewById(R.id.tv_event_first_confidence_level);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // With no backing data, the inflated or recycled row is returned unchanged.
        if (adapterData != null) {
            EventFace item = adapterData.get(position);
            Timestamp itemTimestamp = new Timestamp(item.getTimeStamp());
            String itemDateYMD = formatOfYMD.format(itemTimestamp);

            boolean isShowYearMonthDayArea;
            if (position == 0) { // 第一個顯示, 則 一定顯示 年月日
                isShowYearMonthDayArea = true;
            } else { // 與前一個年月日一樣, 則不顯示本列的年月日
                // For example, if rows 3 and 4 format to the same day string, row 4 hides its
                // header, while row 5 on a later day shows one.
                Timestamp lastTimestamp = new Timestamp(adapterData.get(position-1).getTimeStamp());
                String lastDateYMD = formatOfYMD.format(lastTimestamp);
                if (lastDateYMD.equals(itemDateYMD)) {
                    isShowYearMonthDayArea = false;
                } else {
                    isShowYearMonthDayArea = true;
                }
            }

            // Visibility is set in both branches because a recycled row may still hold the state
            // of the row it showed before.
            if (isShowYearMonthDayArea) {
                viewHolder.llTimestampRow.setVisibility(View.VISIBLE);
                viewHolder.tvTimeYearMonthDay.setText(itemDateYMD);
            } else {
                viewHolder.llTimestampRow.setVisibility(View.GONE);
            }

            viewHolder.tvTimeHourMinuteSecond.setText(formatOfHMS.format(itemTimestamp));

            // The snapshot is a Base64 string decoded to a bitmap; an empty string falls back to
            // the default head photo.
            if (item.getSnapshot().isEmpty()) {
                viewHolder.ivEventFaceSnapshot.setImageResource(R.drawable.default_head_photo);
            } else {
                viewHolder.ivEventFaceSnapshot.setImageBitmap(BitmapAndBase64StringToolUtil.convertStringToBitmap(item.getSnapshot()));
            }

            // The group icon is hidden on every row, and the name colour is reset each time so
            // recycled rows start alike.
            viewHolder.ivGroupInfo.setVisibility(View.GONE);
            viewHolder.tvFaceName.setText(item.getName());
            viewHolder.tvFaceName.setTextColor(Color.BLACK);
            // getConfidences returns one EventConfidence, which is treated as the top match.
            if (item.getConfidences() != null) {
                EventConfidence firstConfidence = item.getConfidences();
                String firstConfidenceName = firstConfidence.getName();
                String firstConfidenceLevel = firstConfidence.getScore() + "";
                // The text is the similarity label, then the score as "(score)% ", then the
                // matched name. For example, label "Sim", score 87 and name "abc" give "Sim(87)%
                // abc", which has length 12.
                String desc = context.getString(R.string.info_similarity) + "(" + firstConfidenceLevel + ")% ";
                desc += firstConfidenceName;
                Spannable txt = new SpannableString(desc);
                // The spans split at total length minus name length. In the example, characters 0
                // to 9 are gray and the name, 9 to 12, is blue.
                txt.setSpan(new ForegroundColorSpan(0xff4a4a4a), 0, desc.length()-firstConfidenceName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txt.setSpan(new ForegroundColorSpan(0xff0092bc), desc.length()-firstConfidenceName.length(), desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tvFirstConfidenceLevel.setText(txt, TextView.BufferType.SPANNABLE);
            } else {
                // Cleared so a recycled row does not keep an earlier row's similarity text.
                viewHolder.tvFirstConfidenceLevel.setText("");
            }
        }
        return convertView;
    }

    /**
     * Finds the first UserInfo whose UUID matches and maps its group "normal", "black" or "white"
     * to a drawable. A missing user, any other group string or a RealmException all give the
     * black-list icon.
     */
    private int findGroup(String uuid) {
        Realm realm = GlobalRealmManager.getUserInfoInDeviceRealmInstance();
        int currDrawabledId = EVENT_GROUP_BLACK;
        try {
            UserInfo currUserInfo = realm.where(UserInfo.class).equalTo("UUID", uuid).findFirst();
            if (currUserInfo != null) {
                switch (currUserInfo.getGroup()) {
                    case "normal":
                        currDrawabledId = EVENT_GROUP_NORMAL;
                        break;
                    case "black":
                        currDrawabledId = EVENT_GROUP_BLACK;
                        break;
                    case "white":
                        currDrawabledId = EVENT_GROUP_WHITE;
                        break;
                }
            }
        } catch (RealmException e) {
            e.printStackTrace();
        } finally {
            // A Realm instance is opened on each call, so it is closed in finally on every path,
            // including after an exception.
            realm.close();
        }

        return currDrawabledId;

    }

    /**
     * Holds a row's child views; it is stored in the row's tag so the lookups run once per
     * inflated view.
     */
    private static class ViewHolder {
        LinearLayout llTimestampRow;
        TextView tvTimeYearMonthDay;
        ImageView ivEventFaceSnapshot;
        ImageView ivGroupInfo;
        TextView tvFaceName;
        TextView tvTimeHourMinuteSecond;
        TextView tvFirstConfidenceLevel;
    }

}
