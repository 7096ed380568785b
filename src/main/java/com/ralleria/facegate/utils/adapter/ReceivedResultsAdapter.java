/*
 * Shows received result strings in a ListView, one row of centered black text per string. Rows are
 * recycled through a holder stored as the row's tag.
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
 * adapter of ListView to display received results
 */
public class ReceivedResultsAdapter extends ArrayAdapter<String> {

  private int mSrcId;
  private Context mContext;
  private ArrayList<String> data;

  /**
   * Keeps the same list as the superclass, so getView indexes the items ArrayAdapter counts.
   */
  public ReceivedResultsAdapter(@NonNull Context context, int resource, ArrayList<String> objects) {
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

      // The context must be an Activity, or this cast throws ClassCastException.
      row = ((Activity) mContext).getLayoutInflater().inflate(mSrcId, parent, false);
      tempHolder = new ListHolder();
      tempHolder.txtResult = row.findViewById(R.id.tv_result_row);
      row.setTag(tempHolder);

    } else {

      tempHolder = (ListHolder) row.getTag();
    }

    // With a null or empty list, a recycled row keeps its previous text and styling.
    if (data != null && !data.isEmpty()) {

      tempHolder.txtResult.setText(data.get(position));

      // 0xff000000 is fully opaque black in ARGB. Color and alignment are reapplied on each bind.
      tempHolder.txtResult.setTextColor(0xff000000);
      tempHolder.txtResult.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    }

    return row;
  }

  static class ListHolder {
    TextView txtResult;
  }
}
