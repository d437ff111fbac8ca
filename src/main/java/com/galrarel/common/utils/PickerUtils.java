package com.galrarel.common.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;

/**
 * Colours the selection dividers of the spinners inside a date or time picker. NumberPicker has no
 * public setter for them, so its mSelectionDivider field is set by reflection; a picker without
 * spinners, or a platform without the field, is left as it is.
 */
public class PickerUtils {

    private PickerUtils() {
    }

    public static void setDivider(DatePicker picker, Drawable divider) {
        setDividerOfChildren(picker, divider);
    }

    public static void setDivider(TimePicker picker, Drawable divider) {
        setDividerOfChildren(picker, divider);
    }

    private static void setDividerOfChildren(ViewGroup group, Drawable divider) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof NumberPicker) {
                try {
                    Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
                    field.setAccessible(true);
                    field.set(child, divider);
                    child.invalidate();
                } catch (Exception e) {
                    // not available on this platform
                }
            } else if (child instanceof ViewGroup) {
                setDividerOfChildren((ViewGroup) child, divider);
            }
        }
    }
}
