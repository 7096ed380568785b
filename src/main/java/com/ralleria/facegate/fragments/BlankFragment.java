/*
 * Base fragment that, in the first onCreate of the process, resolves five color resources into
 * static ints shared by every subclass. On detach it clears the framework Fragment's private child
 * fragment manager field through reflection. Subclasses must call super.onCreate before reading
 * the COLOR_ fields, since they hold zero until the first lookup has run.
 */
package com.ralleria.facegate.fragments;

import android.app.Fragment;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import java.lang.reflect.Field;

import tw.com.quarotor.gvface.R;

public class BlankFragment extends Fragment {
    protected static int COLOR_PURE_BLACK, COLOR_PURE_WHITE, COLOR_GRAY, COLOR_RED_OFFLINE, COLOR_UPPER;
    /**
     * Static, so the color lookup runs once per process and later instances reuse the stored
     * values.
     */
    private static boolean initialColors = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (initialColors) {
            COLOR_PURE_BLACK = ResourcesCompat.getColor(getResources(), R.color.avc_color_pure_black, null);
            COLOR_PURE_WHITE = ResourcesCompat.getColor(getResources(), R.color.avc_color_pure_white, null);
            COLOR_GRAY = ResourcesCompat.getColor(getResources(), R.color.avc_color_gray, null);
            COLOR_RED_OFFLINE = ResourcesCompat.getColor(getResources(), R.color.avc_color_for_offline, null);
            COLOR_UPPER = ResourcesCompat.getColor(getResources(), R.color.avc_color_for_device, null);
            initialColors = false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clear the framework's private child fragment manager through reflection.
        try {
            // The field is found by its internal name; if it is absent or can't be accessed, the
            // exception is rethrown unchecked and detach ends with a crash.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

}
