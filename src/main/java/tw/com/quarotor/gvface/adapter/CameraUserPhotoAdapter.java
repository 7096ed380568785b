/*
 * Shows user photos as RecyclerView rows. A null entry is an empty slot and gets a placeholder
 * image. A delete icon appears only when deletion is enabled and the photo's isOldPicture flag is
 * false. The adapter keeps the caller's list and flag array as given, and each bind reads both at
 * the same position. A tap on the delete icon calls the listener from setOnItemClickListener with
 * that row's position. The listener is called without a null check, so set it before any row can
 * be tapped.
 */
package tw.com.quarotor.gvface.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.common.Constants;

public class CameraUserPhotoAdapter extends RecyclerView.Adapter<CameraUserPhotoAdapter.ItemRowHolder>
{
    /**
     * Photo per slot, shared with the caller. A null element marks an empty slot, which shows the
     * placeholder and never shows a delete icon.
     */
    private ArrayList <Bitmap> dataList;
    private Context mContext;
    private boolean showDeleteButton;
    /**
     * Indexed by row position. True hides that row's delete icon even when deletion is enabled.
     */
    private boolean[] isOldPicture;
    private OnCameraPhotoItemClickListener OnCameraPhotoItemClickListener;
    /**
     * Placeholder for empty slots. Only the first constructor decodes it, so with the second
     * constructor empty slots bind a null bitmap and show no image.
     */
    private Bitmap resourcesBitmap = null;
    private LayoutInflater mLayoutInflater;
    public CameraUserPhotoAdapter(Context context , ArrayList <Bitmap> dataList,boolean showDeleteButton)
    {
        this.dataList = dataList;
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.showDeleteButton = showDeleteButton;
        // The array has Constants.MAX_PICTURE_NUMBER entries, all false, so every filled slot
        // counts as new and shows its delete icon when deletion is enabled.
        this.isOldPicture = new boolean[Constants.MAX_PICTURE_NUMBER];
        for(int i = 0 ; i < Constants.MAX_PICTURE_NUMBER ; i ++)
            isOldPicture[i] = false;

        resourcesBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.img_photo_box);
    }

    /**
     * Uses the caller's flags array directly, so later changes to it show up on the next bind.
     */
    public CameraUserPhotoAdapter(Context context , ArrayList <Bitmap> dataList,boolean showDeleteButton,boolean[] isOldPicture)
    {
        this.dataList = dataList;
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.showDeleteButton = showDeleteButton;
        this.isOldPicture = isOldPicture;
    }

    public void setOnItemClickListener(OnCameraPhotoItemClickListener onItemClickListener) {
        this.OnCameraPhotoItemClickListener =onItemClickListener;
    }

    public interface OnCameraPhotoItemClickListener {
        void onItemClick(View view , int position);
    }

    @Override
    public CameraUserPhotoAdapter.ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v= mLayoutInflater.inflate(R.layout.row_face_photos_camera, parent, false);
        return new ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(final CameraUserPhotoAdapter.ItemRowHolder holder,final int position)
    {
        // With no data the holder is left unchanged.
        if(dataList == null || dataList.isEmpty())
            return;

        if(dataList.get(position) != null)
        {
            holder.ivPhotoBitmap.setImageBitmap(dataList.get(position));
            holder.ivDelete.setVisibility(View.VISIBLE);
            // Visibility rule: deletion enabled and flag false gives VISIBLE; deletion enabled and
            // flag true gives GONE; deletion disabled gives GONE.
            if(showDeleteButton)
            {
                if(isOldPicture[position])
                    holder.ivDelete.setVisibility(View.GONE);
                else
                    holder.ivDelete.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.ivDelete.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.ivPhotoBitmap.setImageBitmap(resourcesBitmap);
            holder.ivDelete.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, so a recycled view reports the position it was last
        // bound at rather than an earlier one.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnCameraPhotoItemClickListener.onItemClick(view , position);
            }
        });

    }

    @Override
    public int getItemCount()
    {
        return (null != dataList ? dataList.size() : 0);
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        ImageView ivDelete;
        ImageView ivPhotoBitmap;
        public ItemRowHolder(View itemView)
        {
            super(itemView);
            ivDelete = itemView.findViewById(R.id.iv_btn_user_photo_delete);
            ivPhotoBitmap = itemView.findViewById(R.id.iv_user_photo_bitmap);
        }
    }
}
