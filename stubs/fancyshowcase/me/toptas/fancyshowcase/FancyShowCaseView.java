// Stand-in for the FancyShowCaseView library, which no registry serves: only what the app calls.
// It shows the custom view over the whole activity; it draws no highlight around the focused view.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import me.toptas.fancyshowcase.listener.OnViewInflateListener;

public class FancyShowCaseView {
    private final Builder builder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable inflate = this::inflate;
    private View view;
    private Runnable onRemoved;

    private FancyShowCaseView(Builder builder) {
        this.builder = builder;
    }

    /** After the delay, puts the custom view over the activity and plays the enter animation. */
    void show(Runnable onRemoved) {
        this.onRemoved = onRemoved;
        handler.postDelayed(inflate, builder.delay);
    }

    private void inflate() {
        ViewGroup root = (ViewGroup) builder.activity.getWindow().getDecorView();
        view = LayoutInflater.from(builder.activity).inflate(builder.layoutResource, root, false);
        view.setClickable(true);
        if (builder.closeOnTouch)
            view.setOnClickListener(v -> hide());
        root.addView(view);
        if (builder.inflateListener != null)
            builder.inflateListener.onViewInflated(view);
        if (builder.enterAnimation != null)
            view.startAnimation(builder.enterAnimation);
    }

    /** Plays the exit animation, whose end is expected to call removeView; without one, removes at once. */
    public void hide() {
        if (view != null && builder.exitAnimation != null)
            view.startAnimation(builder.exitAnimation);
        else
            removeView();
    }

    /** Takes the view away and lets the queue go on. */
    public void removeView() {
        detach();
        if (onRemoved != null) {
            Runnable next = onRemoved;
            onRemoved = null;
            next.run();
        }
    }

    void detach() {
        handler.removeCallbacks(inflate);
        if (view != null && view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        view = null;
    }

    public static class Builder {
        private final Activity activity;
        private int layoutResource;
        private OnViewInflateListener inflateListener;
        private Animation enterAnimation, exitAnimation;
        private boolean closeOnTouch = true;
        private int delay;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder focusOn(View view) {
            return this;
        }

        public Builder focusShape(FocusShape shape) {
            return this;
        }

        public Builder focusCircleRadiusFactor(double factor) {
            return this;
        }

        public Builder roundRectRadius(int radius) {
            return this;
        }

        public Builder customView(int layoutResource, OnViewInflateListener listener) {
            this.layoutResource = layoutResource;
            this.inflateListener = listener;
            return this;
        }

        public Builder enterAnimation(Animation animation) {
            enterAnimation = animation;
            return this;
        }

        public Builder exitAnimation(Animation animation) {
            exitAnimation = animation;
            return this;
        }

        public Builder disableFocusAnimation() {
            return this;
        }

        /**
         * Ignored: the overlay takes every touch, where the library lets touches on the focused
         * view through when this is true.
         */
        public Builder enableTouchOnFocusedView(boolean enable) {
            return this;
        }

        public Builder closeOnTouch(boolean close) {
            closeOnTouch = close;
            return this;
        }

        public Builder delay(int delay) {
            this.delay = delay;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
