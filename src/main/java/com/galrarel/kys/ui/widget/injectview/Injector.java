/*
 * Fills an activity's InjectView-annotated fields by reflection. inject walks the fields declared
 * on the activity's class, looks up the view id from each annotation and stores the found view in
 * that field.
 */
package com.galrarel.kys.ui.widget.injectview;

import android.app.Activity;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public final class Injector {
  private final Activity mActivity;

  private Injector(Activity activity) {
    mActivity = activity;
  }

  /**
   * Each call makes a new injector; inject must run after the activity's content view is set, or
   * the lookups return null and it throws.
   */
  public static Injector get(Activity activity) {
    return new Injector(activity);
  }

  public void inject() {
    Class<?> cls = mActivity.getClass();
    // getDeclaredFields covers only the runtime class, not fields inherited from superclasses.
    for (Field field : cls.getDeclaredFields()) {
      for (Annotation annotation : field.getAnnotations()) {
        if (annotation.annotationType().equals(InjectView.class)) {
          try {
            Class<?> viewCls = field.getType();
            InjectView injectView = InjectView.class.cast(annotation);
            int resId = injectView.value();
            field.setAccessible(true);
            // Throws ClassCastException when the found view's type does not fit the field.
            Object target = viewCls.cast(mActivity.findViewById(resId));
            if (target == null) {
              throw new IllegalStateException(
                  "findViewById(" + resId + ") gave null for " + field + ", can't inject");
            }
            field.set(mActivity, target);
            field.setAccessible(false);
          } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
          }
        }
      }
    }
  }
}
