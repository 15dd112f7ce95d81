// Stand-in for the in-house REST framework: binds a Boolean handler parameter to a query parameter flag.
package org.hp.symphony.rest.server.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface QueryVariableBinding {
    String value();

    boolean required() default true;
}
