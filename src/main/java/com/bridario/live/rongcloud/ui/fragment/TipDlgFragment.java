/*
 * Builds a plain alert with one message and one button. The button's null listener means a tap
 * only closes the dialog.
 */
package com.bridario.live.rongcloud.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 主播竖屏开播时的提示。
 */
public class TipDlgFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("横屏直播效果更好，请把手机横过来")
                .setPositiveButton("知道了", null)
                .create();
    }
}
