package tw.com.quarotor.gvface.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tw.com.quarotor.gvface.R;

/**
 * The second page of the photo advice (FacePhotoIndicatorManagerActivity): the face photos that
 * the device refuses.
 */
public class UnqualifiedFacePhotoAdviceFragment extends Fragment {

    public static UnqualifiedFacePhotoAdviceFragment newInstance() {
        return new UnqualifiedFacePhotoAdviceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unqualified_face_photo_advice, container, false);
    }
}
