// Stand-in for the product's lang module: a callback taking one parameter and returning a result.
package com.hp.systinet.lang;

public interface ExecutableParametrized<R, P> {

    R execute(P param);
}
