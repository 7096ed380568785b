/*
 * Lists the phone's locally stored users. Each row shows name, organization, first photo and a
 * sync-status icon, plus a selection checkbox in edit mode. Selection state lives in a boolean
 * array that setIsSelected toggles and getIsSelected exposes, with its length fixed at
 * construction. The status icon separates users not yet on the device, users in sync, and users
 * whose phone copy has new pictures.
 */
package com.ralleria.facegate.utils.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralleria.facegate.database.model.UserInfo;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;

import tw.com.quarotor.gvface.R;

/**
 * adapter of ListView to show local users
 */
public class PhoneUserListAdapter extends RealmBaseAdapter<UserInfo> implements ListAdapter {

  private Context context;
  private boolean isEdit;
  private boolean[] isSelected;

  /**
   * Read-only mode: the selection array stays null and no checkbox is shown.
   */
  public PhoneUserListAdapter(Context context, OrderedRealmCollection<UserInfo> data) {
    super(data);
    this.context = context;
    this.isEdit = false;
    this.isSelected = null;
  }

  /**
   * constructor for edit
   *
   * @param context context
   * @param data    UserInfo list
   */
  public PhoneUserListAdapter(Context context, OrderedRealmCollection<UserInfo> data, boolean isEdit) {
    super(data);
    this.context = context;
    this.isEdit = isEdit;
    this.isSelected = null;
    if (this.isEdit) {
      // Every entry starts false by Java default, and the length matches the collection size at
      // this moment.
      isSelected = new boolean[data.size()];
    }
  }

  /**
   * set selected status
   *
   * @param pos position of item
   */
  public void setIsSelected(int pos) {
    if (isSelected == null) return;
    // A position past the array is ignored instead of throwing; for example, pos 5 with length 5
    // changes nothing.
    if (pos >= isSelected.length) return;

    isSelected[pos] = !isSelected[pos];
  }

  /**
   * get selected status
   *
   * @return boolean list
   */
  public boolean[] getIsSelected() {
    // This is the live array, so the caller sees later toggles and can change what is displayed.
    return isSelected;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;

    if (convertView == null) {

      convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.row_of_user_list, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.ivSelector = convertView.findViewById(R.id.iv_user_selector);
      viewHolder.tvUserName = convertView.findViewById(R.id.tv_info_user_name);
      viewHolder.tvOrganization = convertView.findViewById(R.id.tv_info_user_organization);
      viewHolder.ivStatus = convertView.findViewById(R.id.iv_info_status);
      viewHolder.ivUserPhoto = convertView.findViewById(R.id.iv_info_user_photo);
      convertView.setTag(viewHolder);

    } else {

      viewHolder = (ViewHolder) convertView.getTag();
    }

    if (adapterData != null) {
      final UserInfo item = adapterData.get(position);
      viewHolder.tvUserName.setText(item.getName());
      viewHolder.tvOrganization.setText(item.getOrganization());

      if (isEdit) {

        viewHolder.ivSelector.setVisibility(View.VISIBLE);
        // A row added after construction has no flag and shows unselected.
        if (position < isSelected.length && isSelected[position]) {
          viewHolder.ivSelector.setImageResource(R.drawable.checkbox_phone_selected);
        } else {
          viewHolder.ivSelector.setImageResource(R.drawable.checkbox_unselected);
        }
      } else {

        viewHolder.ivSelector.setVisibility(View.GONE);
      }

      viewHolder.ivUserPhoto.setImageBitmap(item.getFirstBitmap());

      int statusResId;
      // The status is chosen like this: a user not on the device shows the upload icon; a user on
      // the device without new pictures shows synced; a user on the device with a new picture
      // shows the updated-in-phone icon.
      if (!item.isUserInDevice()) {

        statusResId = R.drawable.icon_need_upload_cell;

      } else {
        if (!item.haveNewPicture()) {

          statusResId = R.drawable.icon_synced_cell;

        } else {

          statusResId = R.drawable.icon_updated_in_phone;
        }
      }
      // The icon is set on every bind, so recycled rows always show the current user's status.
      viewHolder.ivStatus.setImageResource(statusResId);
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
