package com.lorlevik.core.meta.common;

/**
 * A piece of work that runs in the method server on the input the client hands over.
 */
public abstract class RemoteWorker {

    public abstract Object doWork(Object input) throws Exception;
}
