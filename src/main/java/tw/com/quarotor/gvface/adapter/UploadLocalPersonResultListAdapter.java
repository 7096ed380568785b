/*
 * Lists local persons after an upload, marking for each person whether any photo was accepted and
 * which photos or card number were rejected. The constructor loads the group labels and stores the
 * list, context and device. RecyclerView inflates rows through onCreateViewHolder, and
 * CustomViewHolder caches each row's views. onBindViewHolder fills them from the person's upload
 * status and per-photo result codes. A tap hands the bound person to the click listener, which
 * must be set with setOnItemClickListener before the first row is tapped.
 */
package tw.com.quarotor.gvface.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.application.MainApplication;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.beans.LocalPersonBean;
import tw.com.quarotor.gvface.beans.PhotoBean;
import tw.com.quarotor.gvface.utils.BitmapAndBase64StringToolUtil;
import tw.com.quarotor.gvfaceapi.Constants;

public class UploadLocalPersonResultListAdapter extends RecyclerView.Adapter<UploadLocalPersonResultListAdapter.CustomViewHolder> {
    private final String TAG = getClass().getSimpleName();
    private List<LocalPersonBean> localPersonBeanList;
    private Context mContext;
    private GeoDeviceBean geoDeviceBean;
    private UploadLocalPersonResultListAdapter.OnLocalPersonItemClickListener onLocalPersonItemClickListener;
    private String[] defaultFaceGroupArray;

    public UploadLocalPersonResultListAdapter(Context context, List<LocalPersonBean> itemList, @NonNull GeoDeviceBean geoDeviceBean) {
        // Group labels indexed by group id, read through the app-wide context.
        defaultFaceGroupArray = MainApplication.getAppContext().getResources().getStringArray(R.array.default_face_group);
        this.localPersonBeanList = itemList;
        this.mContext = context;
        this.geoDeviceBean = geoDeviceBean;
    }

    public UploadLocalPersonResultListAdapter.OnLocalPersonItemClickListener getOnItemClickListener() {
        return onLocalPersonItemClickListener;
    }

    public void setOnItemClickListener(UploadLocalPersonResultListAdapter.OnLocalPersonItemClickListener onLocalPersonItemClickListener) {
        this.onLocalPersonItemClickListener = onLocalPersonItemClickListener;
    }

    @Override
    public UploadLocalPersonResultListAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.item_upload_face_result_view, null);
        return new UploadLocalPersonResultListAdapter.CustomViewHolder(itemView);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull UploadLocalPersonResultListAdapter.CustomViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        Log.d(TAG, "onViewAttachedToWindow position: " + holder.getAdapterPosition());
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull UploadLocalPersonResultListAdapter.CustomViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Log.d(TAG, "onViewDetachedFromWindow position: " + holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(final UploadLocalPersonResultListAdapter.CustomViewHolder holder, int position) {
        final LocalPersonBean touchItem = localPersonBeanList.get(position);
        String base64String = "";
        if (touchItem.getPhotos() != null && !touchItem.getPhotos().isEmpty()) {
            base64String = touchItem.getPhotos().get(0).getBase64Str();
        }
        // The first photo is decoded during binding and set directly, with no placeholder or error
        // image.
        Bitmap bitmap = BitmapAndBase64StringToolUtil.convertStringToBitmap(base64String);
        holder.iv_local_person_face_icon.setImageBitmap(bitmap);
        holder.tv_local_person_name.setText(touchItem.getName());
        // The group id indexes the label array directly, so it must lie within the bounds of
        // default_face_group.
        holder.tv_local_person_group.setText(mContext.getString(R.string.device_face_management_group_prefix) + defaultFaceGroupArray[touchItem.getGroupId()]);


        // Both flags start false on every bind, and each icon's visibility is set in both branches
        // below. This means a recycled row does not keep the icons of its previous person.
        boolean ifShowEnrollErrorIcon = false;
        boolean ifShowEnrollIcon = false;
        String enrollErrorMsgString = "";
        // A duplicate card number overrides the photo results. Only the card error message is
        // shown, the photo codes are not examined, and the enroll icon stays hidden.
        boolean isWeigandCardNoError = touchItem.getUploadResultStatus().equals(Constants.RESPONSE_RESULT_STATUS_CODE.FAIL_CARDNO_DUPLICATE);
        if (isWeigandCardNoError) {
            ifShowEnrollErrorIcon = true;
            enrollErrorMsgString = mContext.getResources().getString(R.string.upload_face_weigand_card_error_msg);
        } else {
            // Append the 1-based index of every photo that was rejected
            enrollErrorMsgString = mContext.getResources().getString(R.string.upload_face_photo_result_msg);
            // Take three photos with codes OK, rejected and rejected. The text becomes the result
            // prefix followed by "(2)(3)", and both the enroll and error icons show, because a mix
            // of results sets both flags.
            int i = 1;
            for (PhotoBean photoBean : touchItem.getPhotos()) {
                if (photoBean.getResultCode().equals(Constants.RESPONSE_FACE_QUALIFIED_CODE.OK)) {
                    ifShowEnrollIcon = true;
                } else {
                    enrollErrorMsgString = enrollErrorMsgString + "(" + i + ")";
                    ifShowEnrollErrorIcon = true;
                }
                i++;
            }
        }
        // Shown when at least one photo returned the OK code.
        if (ifShowEnrollIcon) {
            holder.iv_enroll_icon.setVisibility(View.VISIBLE);
        } else {
            holder.iv_enroll_icon.setVisibility(View.INVISIBLE);
        }
        // The error icon and its message appear together whenever the card failed or any photo was
        // rejected.
        if (ifShowEnrollErrorIcon) {
            holder.iv_enroll_error_icon.setVisibility(View.VISIBLE);
            holder.tv_error_photo_index.setVisibility(View.VISIBLE);
            holder.tv_error_photo_index.setText(enrollErrorMsgString);
        } else {
            holder.iv_enroll_error_icon.setVisibility(View.INVISIBLE);
            holder.tv_error_photo_index.setVisibility(View.INVISIBLE);
        }
        // The listener field is read at tap time, so a listener set after binding still receives
        // taps. One must be set before the first tap.
        holder.vg_upload_face_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLocalPersonItemClickListener.onItemClick(touchItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return localPersonBeanList != null ? localPersonBeanList.size() : 0;
    }

    /**
     * Caches the row's views once per inflated row.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected RelativeLayout vg_upload_face_result;
        protected TextView tv_local_person_name;
        protected TextView tv_local_person_group;
        protected ImageView iv_local_person_face_icon;
        protected ImageView iv_enroll_icon;
        protected ImageView iv_enroll_error_icon;
        protected TextView tv_error_photo_index;


        public CustomViewHolder(View itemView) {
            super(itemView);
            vg_upload_face_result = itemView.findViewById(R.id.vg_upload_face_result);
            tv_local_person_name = itemView.findViewById(R.id.tv_local_person_name);
            tv_local_person_group = itemView.findViewById(R.id.tv_local_person_group);
            iv_local_person_face_icon = itemView.findViewById(R.id.iv_local_person_face_icon);
            iv_enroll_icon = itemView.findViewById(R.id.iv_enroll_icon);
            iv_enroll_error_icon = itemView.findViewById(R.id.iv_enroll_error_icon);
            tv_error_photo_index = itemView.findViewById(R.id.tv_error_photo_index);
        }
    }

    public interface OnLocalPersonItemClickListener {
        void onItemClick(LocalPersonBean localPersonBean);
    }
}
