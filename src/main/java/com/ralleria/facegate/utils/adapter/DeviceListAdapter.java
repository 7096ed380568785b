/*
 * Lists DeviceInfo records from a Realm collection. Each row shows the device IP and its stored
 * timestamp, formatted as yyyy/MM/dd HH:mm:ss. Row views are recycled through a ViewHolder kept as
 * the view's tag.
 */
package com.ralleria.facegate.utils.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralleria.facegate.database.model.DeviceInfo;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import tw.com.quarotor.gvface.R;

/**
 * adapter of ListView using to display devices
 */
public class DeviceListAdapter extends RealmBaseAdapter<DeviceInfo> {

  private Context context;
  /**
   * One formatter is shared by every row. HH gives 24-hour time and uses the default time zone.
   */
  private SimpleDateFormat formatOfTimestamp = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

  public DeviceListAdapter(Context context, OrderedRealmCollection<DeviceInfo> data) {
    super(data);
    this.context = context;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;

    if (convertView == null) {

      // The context must be an Activity, or this cast throws ClassCastException.
      convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.row_of_device_list, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.tvDeviceIP = convertView.findViewById(R.id.tv_list_device_ip);
      viewHolder.tvTimeStamp = convertView.findViewById(R.id.tv_list_device_timestamp);
      convertView.setTag(viewHolder);

    } else {

      viewHolder = (ViewHolder) convertView.getTag();
    }

    // adapterData comes from RealmBaseAdapter. When it is null the row is returned without
    // binding.
    if (adapterData != null) {
      final DeviceInfo item = adapterData.get(position);
      viewHolder.tvDeviceIP.setText(item.getDeviceIP());
      // The timestamp is stored as a decimal string of epoch milliseconds. Long.parseLong throws
      // NumberFormatException if the string is empty or not numeric.
      viewHolder.tvTimeStamp.setText(formatOfTimestamp.format(new Timestamp(Long.parseLong(item.getTimeStamp()))));
    }
    return convertView;
  }

  private static class ViewHolder {
    TextView tvDeviceIP;
    TextView tvTimeStamp;
  }
}
