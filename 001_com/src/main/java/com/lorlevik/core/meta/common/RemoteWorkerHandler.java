package com.lorlevik.core.meta.common;

import wt.util.ClassCache;
import wt.util.WTException;

/**
 * Runs a {@link RemoteWorker} for a client. Here the method server is the running process, so the
 * worker runs in it directly.
 */
public class RemoteWorkerHandler {

    public static Object handleRemoteWorker(RemoteWorker worker, Object input) throws WTException {
        try {
            return worker.doWork(input);
        } catch (WTException e) {
            throw e;
        } catch (Exception e) {
            throw new WTException(e);
        }
    }

    /**
     * @param workerClassName class name of a RemoteWorker with a no-argument constructor
     */
    public static Object handleRemoteWorker(String workerClassName, Object input) throws WTException {
        try {
            return handleRemoteWorker((RemoteWorker)ClassCache.getClass(workerClassName).getDeclaredConstructor().newInstance(), input);
        } catch (ReflectiveOperationException e) {
            throw new WTException(e);
        }
    }
}
