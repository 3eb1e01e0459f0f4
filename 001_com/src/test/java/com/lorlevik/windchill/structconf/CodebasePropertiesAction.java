/*
 * A test propagation action that copies the declared wt.server.codebase property into
 * codebase/action.properties under the product root. The constructor opens the derived file,
 * getDerivedFiles hands that file to the propagation, and evaluate adds the property's info to it.
 * evaluate fails when the property has no declaration.
 */
package com.lorlevik.windchill.structconf;

import java.io.File;
import java.io.IOException;

import com.lorlevik.windchill.structconf.xconf.Paths;

/**
 * A propagation action as an xconf names one: writes the property wt.server.codebase into
 * codebase/action.properties.
 */
public class CodebasePropertiesAction extends PropagationAction {

    private final DerivedProperties file;

    public CodebasePropertiesAction() throws PropagationActionException {
        try {
            // The product root comes from Paths, so Paths must be initialised before the action is
            // constructed.
            file = new DerivedProperties(new File(Paths.getProductRootDirectory(), "codebase/action.properties"), true);
        } catch (IOException e) {
            throw newPropagationActionException("cannot read the target", e);
        }
    }

    public DerivedFile[] getDerivedFiles() {
        return new DerivedFile[] { file };
    }

    public void evaluate(CollectedProperties props) throws PropagationActionException {
        PropertyInfo info = props.getPropertyInfo("wt.server.codebase");
        if (info == null)
            throw newPropgationActionException("wt.server.codebase is not declared");
        file.add(info);
    }
}
