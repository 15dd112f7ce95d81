// Stand-in for the in-house REST framework: the media types a handler method can produce, with its negotiation priority.
package org.hp.symphony.rest.server.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ProducedMime {
    String[] value();

    double priority() default 1.0;
}
