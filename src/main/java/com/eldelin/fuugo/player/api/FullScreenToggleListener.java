/*
 * Click handler for the screen-mode button: it switches the fragment between windowed and full
 * screen, swaps the icon, shows or hides the root's children and, for ticking subclasses, restarts
 * the 6000 ms hide timer.
 */
package com.eldelin.fuugo.player.api;

import android.view.View;

class FullScreenToggleListener implements View.OnClickListener {

    /**
     * Must be assigned before the first click, since it is read without a null check.
     */
    BasePlayerFragment fragment;

    @Override
    public void onClick(View v) {
        if (fragment.fullScreen) {
            fragment.screenModeButton.setImageResource(R.drawable.ic_maximize);
            fragment.setRootChildrenVisible(true);
            fragment.setWindowedScreen();
            if (fragment.shouldTickProgress()) {
                fragment.handler.removeCallbacks(fragment.hideTask);
                fragment.handler.postDelayed(fragment.hideTask, 6000);
                fragment.controlPanel.setVisibility(View.VISIBLE);
            }
        } else {
            fragment.screenModeButton.setImageResource(R.drawable.ic_minimize);
            fragment.setRootChildrenVisible(false);
            fragment.setFullScreen();
            if (fragment.shouldTickProgress()) {
                fragment.handler.removeCallbacks(fragment.hideTask);
                fragment.handler.postDelayed(fragment.hideTask, 6000);
            }
        }
    }
}
