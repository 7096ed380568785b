/*
 * Feeds a RecyclerView of photo bitmaps, one row per bitmap, each labelled with its 1-based
 * number. Every row holder forwards taps on the whole row to the shared HolderClickCallback.
 * Whether a row shows its delete button depends first on showDeleteButton and then, per position,
 * on the isOldPicture flags. A flagged position never shows the button.
 */
package com.ralleria.facegate.utils.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralleria.facegate.Constant;
import com.ralleria.facegate.utils.callback.HolderClickCallback;

import java.util.ArrayList;

import tw.com.quarotor.gvface.R;

/**
 * adapter for user photos recyclerview on the camera screen
 */
public class CameraUserPhotoAdapter extends RecyclerView.Adapter<CameraUserPhotoAdapter.ItemRowHolder> {
  private Context mContext;
  private LayoutInflater mLayoutInflater;
  private ArrayList<Bitmap> dataList;
  private HolderClickCallback callback;
  private boolean showDeleteButton;
  /**
   * Per-position flags where true hides the delete button. The array is indexed by adapter
   * position, so it must be at least as long as dataList whenever showDeleteButton is true.
   */
  private boolean[] isOldPicture;

  /**
   * custom ViewHolder
   */
  public class ItemRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    ImageView ivPhotoBitmap, ivDelete;
    TextView tvPhotoNumber;
    HolderClickCallback callback;

    /**
     * Looks up the row's views once, so binding does not search the view tree again on each
     * recycle.
     */
    public ItemRowHolder(View view, HolderClickCallback callback) {
      super(view);
      this.ivDelete = view.findViewById(R.id.iv_btn_user_photo_delete);
      this.ivPhotoBitmap = view.findViewById(R.id.iv_user_photo_bitmap);
      this.tvPhotoNumber = view.findViewById(R.id.tv_user_photo_number);
      this.callback = callback;
    }

    @Override
    public void onClick(View view) {
      // Forwards only the clicked view. No adapter position is passed along.
      callback.onClick(view);
    }
  }

  /**
   * Starts with every position unflagged, so with showDeleteButton true every row shows the delete
   * button. The flag array has Constant.MAX_PICTURE_NUMBER entries, not one per list item.
   */
  public CameraUserPhotoAdapter(Context context, ArrayList<Bitmap> dataList, HolderClickCallback callback, boolean showDeleteButton) {
    this.dataList = dataList;
    this.mContext = context;
    this.mLayoutInflater = LayoutInflater.from(mContext);
    this.callback = callback;
    this.showDeleteButton = showDeleteButton;
    isOldPicture = new boolean[Constant.MAX_PICTURE_NUMBER];
    for (int i = 0; i < Constant.MAX_PICTURE_NUMBER; i++) {
      isOldPicture[i] = false;
    }
  }

  /**
   * Keeps the caller's array itself, so later changes the caller makes to it take effect at the
   * next bind.
   */
  public CameraUserPhotoAdapter(Context context, ArrayList<Bitmap> dataList, HolderClickCallback callback, boolean showDeleteButton, boolean[] isOldPicture) {
    this.dataList = dataList;
    this.mContext = context;
    this.mLayoutInflater = LayoutInflater.from(mContext);
    this.callback = callback;
    this.showDeleteButton = showDeleteButton;
    this.isOldPicture = isOldPicture;
  }

  @Override
  public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = mLayoutInflater.inflate(R.layout.row_of_user_photos_for_camera, parent, false);

    ItemRowHolder holder = new ItemRowHolder(view, callback);
    // Registers the holder as the row's listener, so taps go through ItemRowHolder.onClick to the
    // callback.
    holder.itemView.setOnClickListener(holder);
    return holder;
  }

  @Override
  public void onBindViewHolder(ItemRowHolder holder, int position) {

    // With a null or empty list nothing is bound, and getItemCount already reports 0 rows in that
    // case.
    if (dataList != null && !dataList.isEmpty()) {

      holder.ivPhotoBitmap.setImageBitmap(dataList.get(position));
      // Position 0 reads "1", and position 2 reads "3".
      holder.tvPhotoNumber.setText("" + (position + 1));
      if (showDeleteButton) {

        // Both branches set visibility explicitly because a recycled holder may still carry the
        // state of the row it showed before.
        if (isOldPicture[position]){
          holder.ivDelete.setVisibility(View.GONE);
        }else{
          holder.ivDelete.setImageResource(R.drawable.btn_delete_photo_camera_normal);
          holder.ivDelete.setVisibility(View.VISIBLE);
        }
      } else {
        holder.ivDelete.setVisibility(View.GONE);
      }
    }
  }


  @Override
  public int getItemCount() {
    // A null list counts as zero rows instead of throwing.
    return (dataList != null) ? dataList.size() : 0;
  }
}
