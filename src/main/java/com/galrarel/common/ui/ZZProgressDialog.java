/*
 * Builds a progress dialog from the zz_dialog_progress layout with an optional tip line. The
 * dialog comes back not yet shown.
 */
package com.galrarel.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.kys.R;

public class ZZProgressDialog {
    public ZZProgressDialog() {
    }

    public static Dialog create(Context context, String tip) {

        View view = LayoutInflater.from(context).inflate(R.layout.zz_dialog_progress, null);

        LinearLayout dialog_view = (LinearLayout) view.findViewById(R.id.dialog_view);
        TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);

        // A null or empty tip hides the text view instead of showing a blank line.
        if (TextUtils.isEmpty(tip)) {
            tipTextView.setVisibility(View.GONE);
        } else {
            tipTextView.setText(tip);
        }

        Dialog dialog = new Dialog(context, R.style.ZZProgressDialog);
        // Not cancelable, so the back key does not close it unless a key listener does, as
        // ZZBaseFragment adds.
        dialog.setCancelable(false);
        dialog.setContentView(dialog_view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return dialog;
    }

}
