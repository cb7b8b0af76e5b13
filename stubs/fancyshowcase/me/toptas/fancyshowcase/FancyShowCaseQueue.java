// Stand-in for the FancyShowCaseView library, which no registry serves: only what the app calls.
package me.toptas.fancyshowcase;

import java.util.LinkedList;
import java.util.Queue;

import me.toptas.fancyshowcase.listener.OnCompleteListener;

/** Shows its views one after another; the complete listener runs when the last is gone or on cancel. */
public class FancyShowCaseQueue {
    private final Queue<FancyShowCaseView> queue = new LinkedList<>();
    private FancyShowCaseView current;
    private OnCompleteListener completeListener;

    public FancyShowCaseQueue add(FancyShowCaseView view) {
        queue.add(view);
        return this;
    }

    public void setCompleteListener(OnCompleteListener listener) {
        completeListener = listener;
    }

    public FancyShowCaseView getCurrent() {
        return current;
    }

    public void show() {
        current = queue.poll();
        if (current != null)
            current.show(this::show);
        else if (completeListener != null)
            completeListener.onComplete();
    }

    /** Drops the views still queued and ends the queue; hideCurrent also takes the shown one away. */
    public void cancel(boolean hideCurrent) {
        queue.clear();
        if (hideCurrent && current != null)
            current.detach();
        current = null;
        if (completeListener != null)
            completeListener.onComplete();
    }
}
