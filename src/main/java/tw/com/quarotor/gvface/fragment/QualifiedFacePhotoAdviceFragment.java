package tw.com.quarotor.gvface.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tw.com.quarotor.gvface.R;

/**
 * The first page of the photo advice (FacePhotoIndicatorManagerActivity): what a face photo that
 * the device takes looks like.
 */
public class QualifiedFacePhotoAdviceFragment extends Fragment {

    public static QualifiedFacePhotoAdviceFragment newInstance() {
        return new QualifiedFacePhotoAdviceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qualified_face_photo_advice, container, false);
    }
}
