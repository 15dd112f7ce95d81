// Stand-in for the in-house REST framework: the HTTP verbs a handler method serves.
package org.hp.symphony.rest.server.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.hp.symphony.rest.http.HttpMethod;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HttpMethods {
    HttpMethod[] value();
}
