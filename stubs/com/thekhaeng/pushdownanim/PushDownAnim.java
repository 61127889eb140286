// Stand-in for the PushDownAnim library (not served): shrinks the view while it is pressed,
// restores it on release, and passes clicks on to the listener.
package com.thekhaeng.pushdownanim;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class PushDownAnim {
    public static final TimeInterpolator DEFAULT_INTERPOLATOR = new AccelerateDecelerateInterpolator();
    public static final int MODE_SCALE = 0;
    public static final int MODE_STATIC_DP = 1;

    private final View view;
    private int mode = MODE_SCALE;
    private float scale = 0.97f;
    private long durationPush = 50, durationRelease = 125;
    private TimeInterpolator interpolatorPush = DEFAULT_INTERPOLATOR, interpolatorRelease = DEFAULT_INTERPOLATOR;

    @SuppressLint("ClickableViewAccessibility")
    private PushDownAnim(View view) {
        this.view = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only press, release and cancel are handled here, so a finger that slides off the
                // view keeps it shrunk until it lifts, whereas the PushDownAnim library restores
                // the size as soon as the touch leaves the view.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    animate(pushedScale(), durationPush, interpolatorPush);
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    animate(1f, durationRelease, interpolatorRelease);
                return false;
            }
        });
    }

    public static PushDownAnim setPushDownAnimTo(View view) {
        return new PushDownAnim(view);
    }

    /** MODE_SCALE takes the pressed scale itself; MODE_STATIC_DP takes how many dp the view shrinks. */
    public PushDownAnim setScale(int mode, float scale) {
        this.mode = mode;
        this.scale = scale;
        return this;
    }

    public PushDownAnim setDurationPush(long duration) {
        durationPush = duration;
        return this;
    }

    public PushDownAnim setDurationRelease(long duration) {
        durationRelease = duration;
        return this;
    }

    public PushDownAnim setInterpolatorPush(TimeInterpolator interpolator) {
        interpolatorPush = interpolator;
        return this;
    }

    public PushDownAnim setInterpolatorRelease(TimeInterpolator interpolator) {
        interpolatorRelease = interpolator;
        return this;
    }

    public PushDownAnim setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
        return this;
    }

    private float pushedScale() {
        if (mode == MODE_SCALE)
            return scale;
        if (view.getWidth() == 0)
            return 1f;
        float px = scale * view.getResources().getDisplayMetrics().density;
        return Math.max(0f, (view.getWidth() - px) / view.getWidth());
    }

    private void animate(float to, long duration, TimeInterpolator interpolator) {
        view.animate().scaleX(to).scaleY(to).setDuration(duration).setInterpolator(interpolator).start();
    }
}
