/*
 * Shows the clear icon as the right compound drawable only while the field is focused and
 * non-empty. The icon is recomputed after every text change, on every focus change, and once at
 * construction. A touch released over the icon's strip at the right edge empties the field.
 */
package com.galrarel.common.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.galrarel.kys.R;

/**
 * An EditText with a clear icon at its right end: shown while the field has focus and text, a
 * tap on it empties the field.
 */
public class EditTextWithDel extends AppCompatEditText {
    private Drawable delDrawable;

    public EditTextWithDel(Context context) {
        super(context);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        delDrawable = getResources().getDrawable(R.drawable.ic_edit_delete);
        // setCompoundDrawables draws a drawable with the bounds it already has, so they must be
        // set here.
        delDrawable.setBounds(0, 0, delDrawable.getIntrinsicWidth(), delDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDelIcon();
            }
        });
        // A View keeps only one focus listener, so a caller that sets its own replaces this one
        // and the icon stops updating on focus changes.
        setOnFocusChangeListener((v, hasFocus) -> updateDelIcon());
        updateDelIcon();
    }

    private void updateDelIcon() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = isFocused() && length() > 0 ? delDrawable : null;
        // Keeps the left, top and bottom drawables; only the right slot is swapped.
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable, so taps are checked only while the icon is showing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int x = (int) event.getX();
            // The strip includes the right padding. For example, width 600, paddingRight 20 and an
            // icon 48 wide make taps at x ≥ 532 clear the field. Returning true keeps this
            // ACTION_UP from reaching super.
            if (x >= getWidth() - getPaddingRight() - delDrawable.getBounds().width()) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
