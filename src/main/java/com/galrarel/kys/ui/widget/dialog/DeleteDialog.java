/*
 * Builds a dialog with no title bar from the dialog_delete layout and wires its cancel and delete
 * views in the constructor; the listener may be null, and then the delete button just closes the
 * dialog.
 */
package com.galrarel.kys.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galrarel.kys.R;

/**
 * Asks before deleting an item: the tips name what goes; the delete button calls the listener and
 * closes the dialog, cancel only closes it.
 */
public class DeleteDialog extends Dialog {

  private TextView tvTips;
  private OnDeleteListener onDeleteListener;

  public DeleteDialog(Context context, OnDeleteListener onDeleteListener) {
    super(context);
    this.onDeleteListener = onDeleteListener;
    this.init();
  }

  private void init() {
    // requestFeature must come before setContentView; once content is set, the window refuses it.
    this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    this.setContentView(R.layout.dialog_delete);
    tvTips = (TextView) findViewById(R.id.tv_tips);
    findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (onDeleteListener != null) {
          onDeleteListener.onDelete();
        }
        dismiss();
      }
    });
  }

  /**
   * tvTips is found during construction, so this works before or after show.
   */
  public void setTips(String tips) {
    tvTips.setText(tips);
  }

  public interface OnDeleteListener {
    void onDelete();
  }
}
