/*
 * Shows scanned device IP strings in a ListView, one text row per string. Each row is inflated
 * from the layout id given at construction and reused through a holder stored as the row's tag.
 */
package com.ralleria.facegate.utils.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import tw.com.quarotor.gvface.R;

/**
 * adapter of ListView for search device ip
 */
public class DeviceIpScannedListAdapter extends ArrayAdapter<String> {

  private int mSrcId;
  private ArrayList<String> data;
  private Context mContext;

  /**
   * Keeps the same list the superclass holds, so getView reads the items that ArrayAdapter counts.
   */
  public DeviceIpScannedListAdapter(@NonNull Context context, int resource, ArrayList<String> objects) {
    super(context, resource, objects);
    this.data = objects;
    this.mSrcId = resource;
    this.mContext = context;
  }

  @Override
  public int getCount() {
    return super.getCount();
  }

  @Nullable
  @Override
  public String getItem(int position) {
    return super.getItem(position);
  }

  @NonNull
  @Override
  public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
    View row = convertView;
    ListHolder tempHolder;

    if (row == null) {

      // The context must be an Activity; any other Context type throws ClassCastException here.
      row = ((Activity) mContext).getLayoutInflater().inflate(mSrcId, parent, false);
      tempHolder = new ListHolder();
      tempHolder.txtIP = row.findViewById(R.id.tv_row_in_list_of_scanned_ip);
      row.setTag(tempHolder);

    } else {

      // A recycled row brings its holder back, which skips the findViewById lookup.
      tempHolder = (ListHolder) row.getTag();
    }

    // With a null or empty list, a recycled row keeps whatever text it had before.
    if (data != null && !data.isEmpty()) {

      tempHolder.txtIP.setText(data.get(position));
    }

    return row;
  }

  static class ListHolder {
    TextView txtIP;
  }

}
