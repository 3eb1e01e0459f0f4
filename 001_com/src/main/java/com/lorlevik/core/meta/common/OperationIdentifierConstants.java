package com.lorlevik.core.meta.common;

/**
 * OperationIdentifierConstants defines a set of string constants for the most
 * commonly used OperationIdentifiers. By implementing this interface, these
 * commonly used constants can be referenced by their identifier name rather
 * than hard coding these values in the source code.
 */
public interface OperationIdentifierConstants {

    /**
     * STDOP protocol indentifier for a view operation.
     */
    public static final String VIEW                  = "STDOP|com.lorlevik.windchill.view";                    //$NON-NLS-1$

    /**
     * STDOP protocol indentifier for an update operation.
     */
    public static final String UPDATE                = "STDOP|com.lorlevik.windchill.update";                  //$NON-NLS-1$

    /**
     * STDOP protocol indentifier for a search operation.
     */
    public static final String SEARCH                = "STDOP|com.lorlevik.windchill.search";                  //$NON-NLS-1$

    /**
     * STDOP protocol indentifier for a change folder operation.
     */
    public static final String CHANGE_FOLDER         = "STDOP|com.lorlevik.windchill.changeFolder";            //$NON-NLS-1$

    /**
     * STDOP protocol indentifier for a change project operation.
     */
    public static final String CHANGE_PROJECT        = "STDOP|com.lorlevik.windchill.changeProject";           //$NON-NLS-1$

    /**
     * STDOP protocol indentifier for a change life cycle operation.
     */
    public static final String CHANGE_LIFE_CYCLE     = "STDOP|com.lorlevik.windchill.changeLifeCycle";         //$NON-NLS-1$

    /**
     * STDOP protocol indentifier for a change life cycle state operation.
     */
    public static final String CHANGE_LIFE_CYCLE_STATE = "STDOP|com.lorlevik.windchill.changeLifeCycleState";  //$NON-NLS-1$

    /**
     * STDOP protocol indentifier for a change view operation.
     */
    public static final String CHANGE_VIEW           = "STDOP|com.lorlevik.windchill.changeView";              //$NON-NLS-1$
    
    /**
     * STDOP protocol indentifier for a change classification operation.
     */
    public static final String CHANGE_CLASSIFICATION = "STDOP|com.lorlevik.windchill.changeClassification";     //$NON-NLS-1$
    
    /**
     * STDOP protocol indentifier for a change identifier operation.
     */
    public static final String CHANGE_IDENTIFIER     = "STDOP|com.lorlevik.windchill.changeIdentifier";    
    
    /**
     * STDOP protocol indentifier for a revise operation.
     */
    public static final String REVISE                = "STDOP|com.lorlevik.windchill.revise";    
    
    /**
     * STDOP protocol indentifier for a copy operation.
     */
    public static final String COPY                  = "STDOP|com.lorlevik.windchill.copy";    
    
    /**
     * STDOP protocol indentifier for a create operation.
     */
    public static final String CREATE                = "STDOP|com.lorlevik.windchill.create";    
    
    /**
     * STDOP protocol indentifier for a create operation with skip OIRs "com.lorlevik.windchill.createSkipOIRs"
     */
    public static final String CREATE_SKIP_OIRS              = "STDOP|com.lorlevik.windchill.createSkipOIRs";    
    
    /**
     * STDOP protocol indentifier for Process OIRs operation.
     */
    public static final String OIR                   = "STDOP|com.lorlevik.windchill.OIRProcessing";    
    
    /**
     * STDOP protocol indentifier for a delete operation.
     */
    public static final String DELETE                = "STDOP|com.lorlevik.windchill.delete";
  
}
