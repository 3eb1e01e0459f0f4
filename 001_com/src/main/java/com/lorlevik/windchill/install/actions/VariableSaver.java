/*
 * Saves installer variables: unless xconf manipulation is disabled, XconfVariableSaver first
 * writes them into xconf files; PromptedVariableSaver then runs in every case, after any xconf
 * step.
 */
package com.lorlevik.windchill.install.actions;

import org.apache.log4j.Logger;

public class VariableSaver extends AbstractVariableManagementAction {
    static final Logger log = Logger.getLogger(VariableSaver.class);

    public static void main(String[] args) {
        VariableSaver actionInstance = new VariableSaver();
        actionInstance.processCustomAction(args);
    }

    public synchronized void process() throws Exception {
        if (!disableXconfManipulation()) {
            invoke(new XconfVariableSaver());
        } else {
            logDebugMessage("29", null);
        }
        invoke(new PromptedVariableSaver());
    }
}
