// Stand-in for the in-house REST framework: the request media type a handler method accepts.
package org.hp.symphony.rest.server.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ConsumedMime {
    String value();
}
