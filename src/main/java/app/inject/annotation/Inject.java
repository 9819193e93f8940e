/*
 * Runtime-retained field annotation read reflectively. value holds a view id, and a non-empty
 * qualifier is passed to the service container.
 */
package app.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Inject {
    int value() default -1;

    String qualifier() default "";
}
