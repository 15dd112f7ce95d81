// Stand-in for the in-house REST framework: the URI template a urlet class is mounted at, below its parent urlets.
package org.hp.symphony.rest.server.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DispatchedPath {
    String[] value();

    Class<?>[] parent() default {};
}
