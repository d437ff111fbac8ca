/*
 * Marks an activity field with the view id that Injector looks up and assigns at runtime.
 */
package com.galrarel.kys.ui.widget.injectview;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectView {
  int value();
}
