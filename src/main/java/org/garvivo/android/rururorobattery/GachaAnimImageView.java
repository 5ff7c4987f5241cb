/*
 * Plays a fixed capsule frame sequence on an ImageView, one frame per DelayUtil tick, and tells an
 * optional listener when the last frame is shown. startAnimation resets to the first frame, then
 * scheduleNextFrame reposts itself until the sequence ends, and running blocks a restart
 * meanwhile.
 */
package org.garvivo.android.rururorobattery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GachaAnimImageView extends ImageView {

    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    /**
     * Repeated entries hold an image on screen for several ticks: 01 for six and 04 for three, so
     * eleven entries give ten steps after the first.
     */
    private static final int[] capsuleFrames = {R.drawable.img_capsule_01, R.drawable.img_capsule_01,
            R.drawable.img_capsule_01, R.drawable.img_capsule_01, R.drawable.img_capsule_01,
            R.drawable.img_capsule_01, R.drawable.img_capsule_02, R.drawable.img_capsule_03,
            R.drawable.img_capsule_04, R.drawable.img_capsule_04, R.drawable.img_capsule_04};
    private int frameIndex = 0;
    private boolean running = false;
    private AnimationEndListener listener = null;

    public GachaAnimImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void scheduleNextFrame() {

        DelayUtil.postDelayed(new DelayUtil.DelayedAction() {
            @Override
            public void run() {

                frameIndex++;

                setImageResource(capsuleFrames[frameIndex]);

                // Ends once the last index (10) is shown; running is cleared before the listener
                // call, so the listener can start the animation again.
                if (frameIndex >= capsuleFrames.length - 1) {
                    running = false;
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                    return;
                }

                scheduleNextFrame();
            }
        }, 200);
    }

    public void startAnimation() {

        // A call during playback is ignored rather than restarting from frame 0.
        if (running) {
            return;
        }

        frameIndex = 0;
        running = true;
        setImageResource(capsuleFrames[frameIndex]);

        scheduleNextFrame();
    }

    public void setOnListener(AnimationEndListener l) {
        this.listener = l;
    }
}
