/*
 * Edits a face that already exists on a device. onCreate hides the camera and photo buttons, then
 * fetches the face's pictures from the device on an IO thread and appends them to the form's
 * person. savePersonInstead sends the form's fields with updateUserFaceApi and ends in one of
 * three dialogs: success, non-success status or thrown error. Each request builds its own
 * FaceHttpApiClient from the form's device. Each subscription is added to compositeDisposable.
 */
package tw.com.quarotor.gvface.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.beans.LocalPersonBean;
import tw.com.quarotor.gvface.beans.PhotoBean;
import tw.com.quarotor.gvface.common.Constants;
import tw.com.quarotor.gvfaceapi.FaceHttpApiClient;
import tw.com.quarotor.gvfaceapi.request.UserInfoBaseParameter;
import tw.com.quarotor.gvfaceapi.response.UpdateUserFaceResult;
import tw.com.quarotor.gvfaceapi.response.UserFaceImageResult;

/**
 * Edits a face on a device in the form of UploadLocalPersonResultDetailActivity: the save sends the
 * name, group and notes with update_user. That request carries no pictures, so the face's picture
 * on the device is shown as taken and no photo can be added.
 */
public class ModifyDeviceFacePersonInfoActivity extends UploadLocalPersonResultDetailActivity {
    private final String TAG = this.getClass().getSimpleName();

    public static Intent newIntent(Context context, GeoDeviceBean geoDeviceBean, LocalPersonBean localPersonBean) {
        // The device's id is passed as the realm key to the parent's newIntent, which also carries
        // the person. setClass then points the intent at this class.
        return newIntent(context, geoDeviceBean.getId(), localPersonBean)
                .setClass(context, ModifyDeviceFacePersonInfoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.toolbar_modify_face_title);
        findViewById(R.id.iv_add_face_camera).setVisibility(View.GONE);
        findViewById(R.id.iv_add_face_photo).setVisibility(View.GONE);

        compositeDisposable.add(Observable.fromCallable(new Callable<UserFaceImageResult>() {
            @Override
            public UserFaceImageResult call() {
                // This runs on Schedulers.io and looks the pictures up by the person's id.
                return faceHttpApiClient().userFaceImageApi(localPersonBeanResult.getId());
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserFaceImageResult>() {
                    @Override
                    public void accept(UserFaceImageResult userFaceImageResult) {
                        for (String picture : userFaceImageResult.getPictures()) {
                            PhotoBean photoBean = new PhotoBean();
                            photoBean.setBase64Str(picture);
                            // The pictures come from the device, so no quality check is run on
                            // them. Each one gets the OK code directly and is appended after any
                            // photos the person already had.
                            photoBean.setResultCode(tw.com.quarotor.gvfaceapi.Constants.RESPONSE_FACE_QUALIFIED_CODE.OK);
                            localPersonBeanResult.getPhotos().add(photoBean);
                        }
                        // This is called once after the loop on the main thread, even when the
                        // device returned no pictures, so the form is refreshed a single time.
                        checkAndUpdateUIError();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failed fetch is only logged, and the form stays usable with the photos
                        // the person already had.
                        Log.d(TAG, "face_images failed: " + throwable);
                    }
                }));
    }

    @Override
    protected boolean savePersonInstead(final LocalPersonBean newFacePersonBean) {
        compositeDisposable.add(Observable.fromCallable(new Callable<UpdateUserFaceResult>() {
            @Override
            public UpdateUserFaceResult call() {
                // The owner and status fields are fixed text. The group id goes as its decimal
                // string; for example, group 3 is sent as "3".
                UserInfoBaseParameter.InfoBean userInfoBean = new UserInfoBaseParameter.InfoBean(
                        newFacePersonBean.getName(),
                        "SampleOwner",
                        "Authorized",
                        String.valueOf(newFacePersonBean.getGroupId()),
                        newFacePersonBean.getNote1(),
                        newFacePersonBean.getNote2(),
                        newFacePersonBean.getWiegandType(),
                        newFacePersonBean.getWiegandNo()
                );
                // This updates the face stored under the person's id; no photo data is part of the
                // request.
                return faceHttpApiClient().updateUserFaceApi(newFacePersonBean.getId(), userInfoBean);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpdateUserFaceResult>() {
                    @Override
                    public void accept(UpdateUserFaceResult updateUserFaceResult) {
                        disableProgressBar();
                        // Only the SUCCESS status counts. Any other status, including null, gets
                        // the failure dialog.
                        if (tw.com.quarotor.gvfaceapi.Constants.RESPONSE_RESULT_STATUS_CODE.SUCCESS.equals(updateUserFaceResult.getResultStatus()))
                            uploadResultAlertDialog(ModifyDeviceFacePersonInfoActivity.this, Constants.STR_DIALOG_UPLOAD_MODIFY_WELL_TITLE, Constants.STR_DIALOG_UPLOAD_MODIFY_WELL_CONTENT);
                        else
                            uploadResultAlertDialog(ModifyDeviceFacePersonInfoActivity.this, "", Constants.STR_DIALOG_FAIL_CONTENT);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Anything thrown by the request call lands here and gets the error dialog
                        // rather than the failure one.
                        disableProgressBar();
                        uploadResultAlertDialog(ModifyDeviceFacePersonInfoActivity.this, "", Constants.STR_DIALOG_ERROR_CONTENT);
                    }
                }));
        // true is returned at once. The outcome arrives later in the two callbacks, and each of
        // them clears the progress bar.
        return true;
    }

    private FaceHttpApiClient faceHttpApiClient() {
        // A new client is built for every request from the current device's address, port, account
        // and password.
        return new FaceHttpApiClient(geoDeviceBean.getIp(), geoDeviceBean.getPort(), geoDeviceBean.getAccount(), geoDeviceBean.getPassword(), false);
    }
}
