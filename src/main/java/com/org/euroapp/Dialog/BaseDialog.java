/*
 * Base for the app's dialog fragments that adds a blocking progress overlay, held in one field so
 * that each new overlay closes the previous one.
 */
package com.org.euroapp.Dialog;

import android.graphics.Color;
import android.support.v4.app.DialogFragment;

import com.org.euroapp.R;
import com.org.euroapp.customviews.customdialog.ACProgressFlower;

public class BaseDialog extends DialogFragment {

    private ACProgressFlower dialog;


    public void dismissProgressBar() {
        if (dialog != null)
            dialog.dismiss();
    }

    public void showProgressBar() {
        // Closing any overlay still up first keeps only one on screen; setCancelable(false) below
        // stops the back key from closing it.
        dismissProgressBar();
        dialog = new ACProgressFlower.Builder(getContext())
                .direction(100)
                .themeColor(Color.WHITE)
                .bgColor(getResources().getColor(R.color.colorPrimary))
                .bgAlpha(0.5f)
                .fadeColor(Color.DKGRAY).build();
        dialog.setCancelable(false);
        dialog.show();

    }
}
