// Stand-in for the outside Android page toolkit's view injection (not served by any registry):
// marks a field to be filled with the view of the given id by ViewUtils.inject.
package com.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    int value();
}
