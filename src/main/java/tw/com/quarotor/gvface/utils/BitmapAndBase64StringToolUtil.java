/*
 * Converts images between Bitmap, JPEG bytes, image files and single-line Base64 strings. Encoding
 * a Bitmap always compresses it to JPEG at Constants.PHOTO_COMPRESS_QUALITY and hands the bytes to
 * convertBytesToB64String. convertBitmapToBase64String then keeps lowering the quality until the
 * JPEG is under 50 KiB. covertSnapshotStringToSafeString instead decodes a Base64 string, shrinks
 * it so its longer side fits Constants.MAX_LENGTH_OF_LONGER_SIDE, and encodes once. The file-based
 * methods return null when the file is missing.
 */
package tw.com.quarotor.gvface.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import tw.com.quarotor.gvface.common.Constants;

public class BitmapAndBase64StringToolUtil {
    /**
     * NO_WRAP keeps the output on one line with no newline characters, and convertStringToBitmap
     * decodes with the same flag.
     */
    public static String convertBytesToB64String(byte[] imageBytes){
        return Base64.encodeToString(imageBytes,0, imageBytes.length, Base64.NO_WRAP);
    }

    public static String convertBitmapToBase64String(Bitmap bitmap){
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int options = Constants.PHOTO_COMPRESS_QUALITY;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, outputStream);

        // Only a first encoding larger than 50 * 1024 = 51200 bytes enters the loop; smaller ones
        // keep the configured quality.
        if (outputStream.toByteArray().length > 50 * 1024) {
            // Each pass lowers quality by 5, so starting at 80 the passes try 75, 70 and so on
            // down to 5; if even that is over the limit, the last encoding is still returned.
            while (options > 5) {
                try {
                    outputStream.flush();
                    // Reset clears the previous attempt so the stream holds only the newest JPEG;
                    // without it, attempts would be appended and the size check would count them
                    // all.
                    outputStream.reset();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                options -= 5;
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, outputStream);
                // The comparison is strict, so an encoding of exactly 51200 bytes triggers another
                // pass.
                if (50 * 1024 > outputStream.toByteArray().length) {
                    break;
                }
            }
        }

        byte[] imageData = outputStream.toByteArray();
        return BitmapAndBase64StringToolUtil.convertBytesToB64String(imageData);
    }

    public static Bitmap convertStringToBitmap(String photo) {
        byte[] imageBytes = Base64.decode(photo, Base64.NO_WRAP);
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not an image.
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }

    public static Bitmap convertFileToBitmap(File file) {
        Bitmap result = null;
        if(file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_8888 asks for four bytes per pixel with full alpha.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            result = BitmapFactory.decodeFile(file.getPath(), options);
        }
        return result;
    }

    public static String convertFileToBase64String(File file) {
        Bitmap bitmap = convertFileToBitmap(file);
        // null, like the bitmap, when the file does not exist or cannot be decoded
        return bitmap != null ? convertBitmapToBase64String(bitmap) : null;
    }

    public static String covertSnapshotStringToSafeString(String snapshotString){
        Bitmap originBitmap = convertStringToBitmap(snapshotString);
        Bitmap scaleBitmap = originBitmap;
        int safeWidthAndHeight = Constants.MAX_LENGTH_OF_LONGER_SIDE;

        // Scaling happens only when either side exceeds the limit; smaller images are re-encoded
        // at their original size.
        if (originBitmap.getWidth() > safeWidthAndHeight || originBitmap.getHeight() > safeWidthAndHeight) {
            int longEdge = originBitmap.getHeight() > originBitmap.getWidth()
                    ? originBitmap.getHeight()
                    : originBitmap.getWidth();
            // The factor comes from the longer edge, so both sides shrink equally and keep their
            // aspect ratio; with a limit of 640, a 1280x960 image gets scale 0.5 and becomes
            // 640x480.
            float scale = (float)safeWidthAndHeight / (float)longEdge;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            scaleBitmap = Bitmap.createBitmap(originBitmap,
                                              0,
                                              0,
                                              originBitmap.getWidth(),
                                              originBitmap.getHeight(),
                                              matrix,
                                              true);
        }

        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        // Unlike convertBitmapToBase64String, this compresses once with no size loop.
        scaleBitmap.compress(Bitmap.CompressFormat.JPEG, Constants.PHOTO_COMPRESS_QUALITY, byteOutputStream);
        byte[] newImageData = byteOutputStream.toByteArray();
        return BitmapAndBase64StringToolUtil.convertBytesToB64String(newImageData);
    }
}
