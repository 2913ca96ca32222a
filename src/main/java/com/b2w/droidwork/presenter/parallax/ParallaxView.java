/*
 * Two callbacks that switch which set of toolbar icons is shown.
 */
package com.b2w.droidwork.presenter.parallax;

public interface ParallaxView {

    void showHiddenToolbarIcons();
    void showVisibleToolbarIcons();

}
