/*
 * Fills a list of option rows from a string list. Each row shows the option's text and an icon
 * chosen only by the row's position. Rows are inflated from the layout passed in, and a holder
 * kept in the view's tag saves the child lookups when Android recycles a row.
 */
package com.ralleria.facegate.utils.adapter.event;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import tw.com.quarotor.gvface.R;

public class EventClickOptionAdapter extends ArrayAdapter<String> {
    ArrayList<String> optionList = null;
    Context context = null;
    int srcId = 0;
    eventHolder holder = null;

    /**
     * The context is later cast to Activity to get a layout inflater, so it must be an Activity.
     * resourceId must be a layout that contains iv_option_image and tv_option_text.
     */
    public EventClickOptionAdapter(Context context, int resourceId, ArrayList<String> objects) {
        super(context, resourceId, objects);
        this.optionList = objects;
        this.context = context;
        this.srcId = resourceId;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if(convertView == null) {
            convertView = ((Activity)context).getLayoutInflater().inflate(srcId, parent,false);
            holder = new eventHolder();
            holder.optionGuide = convertView.findViewById(R.id.iv_option_image);
            holder.optionText = convertView.findViewById(R.id.tv_option_text);
            convertView.setTag(holder);
        } else {
            holder = (eventHolder)convertView.getTag();
        }

        Log.d("adapter","position : "+position);

        // Only positions 0 to 2 set an icon; any later position keeps whatever image the row
        // already had.
        switch (position) {
            case 0:
                holder.optionGuide.setImageResource(R.drawable.icon_view_photo_action);
                break;
            case 1:
                holder.optionGuide.setImageResource(R.drawable.icon_white_list);
                break;
            case 2:
                holder.optionGuide.setImageResource(R.drawable.icon_white_list);
                break;
        }

        holder.optionText.setText(optionList.get(position));

        return convertView;
    }

    static class eventHolder {
        ImageView optionGuide;
        TextView optionText;
    }
}
