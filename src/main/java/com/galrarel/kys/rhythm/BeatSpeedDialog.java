/*
 * Lets the user pick a speed from 30 to 240 with two linked wheels: one lists named ranges, the
 * other lists every single value. Choosing a range jumps the value wheel to that range's minimum,
 * and choosing a value moves the range wheel to the range that contains it. Both paths end in
 * setRealValue, which stores the result that getValue returns. Builder creates the dialog,
 * attaches the title and buttons, and applies its initial value after show.
 */
package com.galrarel.kys.rhythm;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.galrarel.common.utils.LogUtils;
import com.galrarel.kys.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BeatSpeedDialog extends AlertDialog {

    private NumberPicker typePicker;
    private NumberPicker valuePicker;
    /**
     * Currently chosen speed, always written through setRealValue.
     */
    private int value;

    /**
     * Each entry starts with an inclusive min-max range that the regex below parses. The ranges
     * run contiguously from 30 to 240, so every speed on the value wheel falls in exactly one of
     * them.
     */
    private static final String[] BEAT_TYPES = {
            "30-40庄板",
            "41-46广板",
            "47-52慢板",
            "53-56柔板",
            "57-60小广板",
            "61-66行板",
            "67-69小行板",
            "70-88中板",
            "89-108小快板",
            "109-132快板",
            "133-184急板",
            "185-240最急板"};

    /**
     * The constructors are protected, so callers outside this package and its subclasses go
     * through Builder.
     */
    protected BeatSpeedDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    protected BeatSpeedDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected BeatSpeedDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_select_beat_speed, null);

        typePicker = (NumberPicker) view.findViewById(R.id.type);
        typePicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return "" + i;
            }
        });
        typePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Wheel index i shows BEAT_TYPES[i], so the indices run from 0 to 11.
        typePicker.setDisplayedValues(BEAT_TYPES);
        typePicker.setMaxValue(BEAT_TYPES.length - 1);
        typePicker.setMinValue(0);
        typePicker.setValue(0);
        typePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                LogUtils.i("oldVal=" + oldVal + ", newVal=" + newVal);
                // For example, index 3 selects the 53-56 range, and its first number, 53, becomes
                // the new value.
                String type = BEAT_TYPES[newVal];
                Pattern pattern = Pattern.compile("(\\d+)-(\\d+)");
                Matcher matcher = pattern.matcher(type);
                if (matcher.find()) {
                    String min = matcher.group(1);
                    setValue(Integer.valueOf(min));
                }
            }
        });

        // speeds 30..240
        String[] valueList = new String[211];
        // The 211 entries cover 30 through 240 inclusive: index i shows i + 30, so index 70 shows
        // 100.
        for (int i = 0; i < valueList.length; i++) {
            valueList[i] = String.format(Locale.getDefault(), "%1$d", i + 30);
        }

        valuePicker = (NumberPicker) view.findViewById(R.id.value);
        valuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        valuePicker.setDisplayedValues(valueList);
        valuePicker.setMaxValue(valueList.length - 1);
        valuePicker.setMinValue(0);
        valuePicker.setValue(0);
        valuePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                LogUtils.i("oldVal=" + oldVal + ", newVal=" + newVal);
                // Converts the wheel index back to a speed; for example, newVal 70 means 100.
                setRealValue(newVal + 30);
            }
        });

        setView(view);
    }

    /**
     * Finds the first range whose bounds contain v and moves the range wheel there; for example,
     * 100 falls in 89-108 at index 8. A v outside 30..240 matches no range and leaves that wheel
     * where it was. The method then stores v.
     */
    private void setRealValue(int v) {
        Pattern pattern = Pattern.compile("(\\d+)-(\\d+)");
        for (int i = 0; i < BEAT_TYPES.length; i++) {
            Matcher matcher = pattern.matcher(BEAT_TYPES[i]);
            if (matcher.find()) {
                String min = matcher.group(1);
                String max = matcher.group(2);
                if (v >= Integer.valueOf(min) && v <= Integer.valueOf(max)) {
                    typePicker.setValue(i);
                    break;
                }
            }
        }

        this.value = v;
    }

    public int getValue() {
        return value;
    }

    /**
     * Expects v in 30..240, so that v - 30 is a valid value-wheel index from 0 to 210.
     */
    public void setValue(int v) {
        setRealValue(v);
        valuePicker.setValue(v - 30);
    }

    public static class Builder {
        private Context mContext;
        private CharSequence mPositiveButtonText;
        private CharSequence mNegativeButtonText;
        private String mTitle;
        private DialogInterface.OnClickListener mNegativeButtonListener;
        private DialogInterface.OnClickListener mPositiveButtonListener;
        /**
         * Defaults to 30, the lowest speed.
         */
        private int mValue = 30;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.mPositiveButtonText = text;
            this.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.mNegativeButtonText = text;
            this.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setValue(int value) {
            this.mValue = value;
            return this;
        }

        /**
         * The initial value is not applied here; only show applies mValue.
         */
        public BeatSpeedDialog create() {
            BeatSpeedDialog customDialog = new BeatSpeedDialog(mContext);
            customDialog.setTitle(this.mTitle);
            customDialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveButtonText, mPositiveButtonListener);
            customDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeButtonText, mNegativeButtonListener);
            return customDialog;
        }

        public BeatSpeedDialog show() {
            BeatSpeedDialog customDialog = create();
            customDialog.show();
            // Applied after the dialog is shown. A dialog that was only created leaves both wheels
            // at index 0, which is speed 30.
            customDialog.setValue(mValue);
            return customDialog;
        }
    }
}
