// Stand-in for the AlertView dialog library (com.bigkoo.alertview), which no registry here serves: built on
// android.app.AlertDialog; an action sheet is a list with a cancel button.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A platform AlertDialog in this stub, so dialog rules for back presses and outside taps apply,
 * unlike the library, which adds its own view over the activity's content.
 */
public class AlertView {
    public enum Style {
        ActionSheet, Alert
    }

    private final AlertDialog dialog;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others, Context context,
                     Style style, final OnItemClickListener onItemClickListener) {
        List<String> items = new ArrayList<>();
        if (destructive != null) {
            items.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            items.addAll(Arrays.asList(others));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
        if (style == Style.ActionSheet || items.size() > 2) {
            builder.setItems(items.toArray(new String[0]), click(onItemClickListener, -2));
        } else {
            builder.setMessage(msg);
            if (items.size() > 0) {
                builder.setPositiveButton(items.get(0), click(onItemClickListener, 0));
            }
            if (items.size() > 1) {
                builder.setNeutralButton(items.get(1), click(onItemClickListener, 1));
            }
        }
        if (cancel != null) {
            builder.setNegativeButton(cancel, click(onItemClickListener, -1));
        }
        dialog = builder.create();
    }

    /** A position of -2 means the list row that was tapped. */
    private DialogInterface.OnClickListener click(final OnItemClickListener listener, final int position) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onItemClick(AlertView.this, position == -2 ? which : position);
                }
            }
        };
    }

    public AlertView setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
