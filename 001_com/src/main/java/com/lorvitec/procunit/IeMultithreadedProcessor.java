package com.lorvitec.procunit;

/**
 * A processor that can process requests on several threads at once, so a service creates one
 * instance and shares it.
 */
public interface IeMultithreadedProcessor extends IeProcessor {
}
