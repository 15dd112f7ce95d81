// Stand-in for the in-house REST framework: holder of the uniform-interface handler annotations.
package org.hp.symphony.rest.server;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface UniformInterface {

    /** Marks a GET handler. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface Read {
    }
}
