/*
 * Shows a no-title update prompt with a tips text and three buttons: close, update and ignore.
 * Each button first dismisses the dialog, then calls its listener if one has been set. Back is
 * swallowed and outside touches do not cancel, so within this class only a button closes it.
 * Listeners are read at click time, so they may be set at any point before the tap.
 */
package com.galrarel.kys.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galrarel.kys.R;

public class UpdateDialog extends Dialog {

    private TextView tvTips;
    private View.OnClickListener updateListener;
    private View.OnClickListener closeListener;
    private View.OnClickListener ignoreListener;

    public UpdateDialog(Context context) {
        super(context, R.style.PopupDialog);
        this.init();
    }

    private void init() {
        // Requested before setContentView, which the window requires.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_update);
        tvTips = (TextView) findViewById(R.id.update_content);
        findViewById(R.id.update_id_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateDialog.this.dismiss();
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
            }
        });
        findViewById(R.id.update_id_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateDialog.this.dismiss();
                if (updateListener != null) {
                    updateListener.onClick(v);
                }
            }
        });
        findViewById(R.id.update_id_ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateDialog.this.dismiss();
                if (ignoreListener != null) {
                    ignoreListener.onClick(v);
                }
            }
        });
        // Together with onKeyDown, this keeps the dialog open until one of the three buttons is
        // pressed.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Does nothing if the layout has no update_content view.
     */
    public void setTips(String tips) {
        if (tvTips != null) {
            tvTips.setText(tips);
        }
    }

    public void setUpdateListener(View.OnClickListener updateListener) {
        this.updateListener = updateListener;
    }

    public void setCloseListener(View.OnClickListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setIgnoreListener(View.OnClickListener ignoreListener) {
        this.ignoreListener = ignoreListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for Back so the default handler never cancels the dialog; all other keys go
        // to Dialog.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
