// Stand-in for the FancyShowCaseView library, which no registry serves: only what the app calls.
package me.toptas.fancyshowcase.listener;

import android.view.View;

public interface OnViewInflateListener {
    void onViewInflated(View view);
}
