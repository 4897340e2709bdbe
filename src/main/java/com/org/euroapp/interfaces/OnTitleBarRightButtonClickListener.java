/*
 * A single no-argument callback for a click on the title bar's right button.
 */
package com.org.euroapp.interfaces;

public interface OnTitleBarRightButtonClickListener {

    void onButtonClick();
}
