package com.hp.systinet.platform.rest.transaction;

import com.hp.systinet.platform.rest.exceptions.PlatformRestException;
import com.hp.systinet.platform.rest.l10n.L10nPlatformRestCompat;

import java.util.concurrent.Callable;

import org.hp.symphony.rest.RestErrorCodes;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/** Provides wrapper for data access operation executors.
 * Pretty simple right now, but allows to apply some AOP or just try/catches around all read/write executions
 */
public class TransactionAwareExecutor {


    /**
     * Executes a data-access callable.
     *
     * @param <T> The return type.
     * @param executor The data-access callable.
     * @return The data.
     */
    @Transactional(readOnly=true, propagation=Propagation.REQUIRED)
    public <T> T executeReadonlyOperation(Callable<T> executor) {
        // Checked exceptions become a generic internal error. Runtime exceptions, including
        // PlatformRestException, pass through unchanged so their error codes survive.
        try {
            return executor.call();
        }
        catch (RuntimeException exc) {
            throw exc;
        }
        catch (Exception e) {
            throw new PlatformRestException(new L10nPlatformRestCompat("internal.error"), RestErrorCodes.APPLICATION_ERROR, e);
        }
    }

    /**
     * Executes a data-access callable.
     *
     * @param <T> The return type.
     * @param executor The data-access callable.
     * @return The data.
     */
    @Transactional(readOnly=false, propagation=Propagation.REQUIRED)
    public <T> T executeWritableOperation(Callable<T> executor) {
        // This is a self-call, so the read-only annotation on the target method does not apply to
        // it through a proxy. Under REQUIRED propagation the writable transaction opened here is
        // the one in effect.
        return executeReadonlyOperation(executor);
    }

}
