/*
 * Binds a Base64 image string to an ImageView through a data-binding attribute and loads it with
 * Glide. A null or empty string shows the default photo icon. Any other string is decoded to bytes
 * and loaded, with that same icon shown as placeholder and on error.
 */
package tw.com.quarotor.gvface.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import androidx.databinding.BindingAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import tw.com.quarotor.gvface.R;

public class MyBindingAdapter {

    @BindingAdapter({"base64Str"})
    public static void bindImage(ImageView imageView, String base64Str) {
        Context context = imageView.getContext();
        if (TextUtils.isEmpty(base64Str)) {
            Glide.with(context).asBitmap().error(R.mipmap.ico_photo_default_large)
                 .load(R.mipmap.ico_photo_default_large).placeholder(R.mipmap.ico_photo_default_large).into(imageView);
        }
        else {
            byte[] bytes = Base64.decode(base64Str, Base64.DEFAULT);
            Glide.with(context).asBitmap().error(R.mipmap.ico_photo_default_large).load(bytes)
                 .placeholder(R.mipmap.ico_photo_default_large).into(imageView);
        }
    }
}
