// Stand-in for the FancyShowCaseView library, which no registry serves: only what the app calls.
package me.toptas.fancyshowcase.listener;

public interface OnCompleteListener {
    void onComplete();
}
