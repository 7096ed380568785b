/*
 * Lists users from a Realm collection with photo, name and organization. In edit mode each row
 * also gets a checkbox backed by a boolean array. Callers toggle a row with setSelect and read the
 * whole array with getSelect to act on the chosen rows. The status icon is cleared on every bind.
 */
package com.ralleria.facegate.utils.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralleria.facegate.database.model.UserInfo;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;

import tw.com.quarotor.gvface.R;

public class DeviceUserListAdapter extends RealmBaseAdapter<UserInfo> {

  private Context context;
  private boolean isEdit;

  /**
   * Null unless in edit mode. Otherwise it holds one flag per row, sized to the collection at
   * construction, so rows added later have no entry.
   */
  private boolean[] isSelected;

  public DeviceUserListAdapter(Context context, OrderedRealmCollection<UserInfo> adapterData, boolean isEdit) {
    super(adapterData);
    this.context = context;
    this.isEdit = isEdit;
    this.isSelected = null;
    if (this.isEdit) {

      isSelected = new boolean[adapterData.size()];
      for (int i = 0; i < adapterData.size(); i++) {

        isSelected[i] = false;
      }
    }
  }

  /**
   * Toggles one row's flag and does nothing outside edit mode. pos must be below the array length
   * or the access throws ArrayIndexOutOfBoundsException.
   */
  public void setSelect(int pos) {
    if (isSelected == null) return;

    isSelected[pos] = !isSelected[pos];
  }

  public boolean[] getSelect() {
    // Returns the live array rather than a copy, so changes the caller makes to it show in the
    // next getView.
    return isSelected;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;

    if (convertView == null) {

      convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.row_of_user_list, parent, false);

      viewHolder = new ViewHolder();

      viewHolder.tvUserName = convertView.findViewById(R.id.tv_info_user_name);
      viewHolder.tvOrganization = convertView.findViewById(R.id.tv_info_user_organization);
      viewHolder.ivStatus = convertView.findViewById(R.id.iv_info_status);
      viewHolder.ivUserPhoto = convertView.findViewById(R.id.iv_info_user_photo);
      viewHolder.ivSelector = convertView.findViewById(R.id.iv_user_selector);

      convertView.setTag(viewHolder);

    } else {

      viewHolder = (ViewHolder) convertView.getTag();
    }

    if (adapterData != null) {
      final UserInfo item = adapterData.get(position);

      // Users with no stored bitmap get the default head image instead.
      if (item.isBitmapEmpty()) {

        viewHolder.ivUserPhoto.setImageResource(R.drawable.default_head_photo);

      } else {

        viewHolder.ivUserPhoto.setImageBitmap(item.getFirstBitmap());
      }

      if (isEdit) {

        viewHolder.ivSelector.setVisibility(View.VISIBLE);
        // Edit mode reads the flag directly, so the position must fall within the array sized at
        // construction.
        if (isSelected[position]) {
          viewHolder.ivSelector.setImageResource(R.drawable.checkbox_device_selected);
        } else {
          viewHolder.ivSelector.setImageResource(R.drawable.checkbox_unselected);
        }
      } else {

        viewHolder.ivSelector.setVisibility(View.GONE);
      }

      viewHolder.tvUserName.setText(item.getName());
      viewHolder.tvOrganization.setText(item.getOrganization());

      // Resource id 0 clears the image, so a recycled row does not keep another row's status icon.
      viewHolder.ivStatus.setImageResource(0);
    }

    return convertView;
  }

  private static class ViewHolder {
    TextView tvUserName;
    TextView tvOrganization;
    ImageView ivStatus;
    ImageView ivUserPhoto;
    ImageView ivSelector;
  }

}
