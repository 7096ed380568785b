/*
 * A frame layout that inflates a panel holding a progress bar and a text label, and lets callers
 * show or hide that panel, change its label and query whether it is shown. On creation it starts a
 * single 15-second animation of the bar from 0 to 100 that slows toward the end, then hides the
 * panel. The panel therefore starts hidden until onEnable is called. The visibility of the panel
 * is the status that getProgressbarStatus reports.
 */
package tw.com.quarotor.gvface.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tw.com.quarotor.gvface.R;

public class ProgressBarView extends FrameLayout {
    private final String TAG = getClass().getSimpleName();

    private LinearLayout vg_progress_bar;
    private ProgressBar pb_view;
    private TextView tv_progressbar;

    public ProgressBarView(@NonNull Context context) {
        super(context);
        initProgressBarView(context);
    }

    public ProgressBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initProgressBarView(context);
    }

    /**
     * Both constructors call this. With attachToRoot set to true, inflate returns this view, so
     * the lookups search the newly attached children.
     */
    private void initProgressBarView(Context context) {
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = mLayoutInflater.inflate(R.layout.progressbar_view, this, true);
        vg_progress_bar = contentView.findViewById(R.id.vg_progress_bar);
        pb_view = contentView.findViewById(R.id.pb_view);
        tv_progressbar = contentView.findViewById(R.id.tv_progressbar);

        // animation
        ObjectAnimator animator =  ObjectAnimator.ofInt(pb_view,"progress",0,100);
        // The animation runs once from construction, and nothing here restarts it, so showing the
        // panel later does not replay it.
        animator.setDuration(15000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();

        // Hides the panel from the start.
        onDisable();
    }

    public void onEnable() {
        vg_progress_bar.setVisibility(VISIBLE);
    }

    public void onDisable() {
        vg_progress_bar.setVisibility(GONE);
    }

    public void updateProgressbarText(String string) {
        tv_progressbar.setText(string);
    }

    public boolean getProgressbarStatus() {
        // True only for VISIBLE; both INVISIBLE and GONE give false.
        return (vg_progress_bar.getVisibility() == View.VISIBLE);
    }
}
