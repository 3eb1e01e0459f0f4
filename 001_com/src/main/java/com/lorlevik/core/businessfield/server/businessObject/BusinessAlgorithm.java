package com.lorlevik.core.businessfield.server.businessObject;

/**
 * A business algorithm that a formula runs with execute("class name", arguments...). An
 * implementation has a public no-argument constructor.
 */
public interface BusinessAlgorithm {

    /**
     * @param context the context of the current call, or null when there is none
     * @param args the formula arguments after the class name
     * @return the value of the algorithm
     */
    public Object execute(BusinessAlgorithmContext context, Object[] args);

    /**
     * @return a value of the type the algorithm returns, to check formulas without running it
     */
    public Object getSampleValue();
}
