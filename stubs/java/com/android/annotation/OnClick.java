// Stand-in for the outside Android page toolkit's click binding (not served by any registry):
// marks a method taking a View as the click handler of the views with the given ids.
package com.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    int[] value();
}
