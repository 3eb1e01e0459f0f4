/*
 * Writes installer variables into the load point's xconf files by building one list of StructConf
 * commands and running it in a single execute call. The list holds, in this order: an install
 * command for each declared xconf file, a SetSiteProperty for each WC variable whose value differs
 * from what VariableInitializer read at start, AddToProperty and RemoveFromProperty commands for
 * array elements and, when validation is on, a Propagate command whose analysis is logged
 * afterward. The comparison uses VariableInitializer's static map, which is empty if its xconf
 * read did not run, so every non-null value is then written.
 */
package com.lorlevik.windchill.install.actions;

import com.lorlevik.windchill.install.framework.LogDBPasswordInfo;
import com.lorlevik.windchill.install.framework.VariableNaming;
import com.lorlevik.windchill.install.util.LocaleUtilities;
import com.lorlevik.windchill.structconf.AddToProperty;
import com.lorlevik.windchill.structconf.InstallDeclarativeXconfFile;
import com.lorlevik.windchill.structconf.Propagate;
import com.lorlevik.windchill.structconf.RemoveFromProperty;
import com.lorlevik.windchill.structconf.SetSiteProperty;
import com.lorlevik.windchill.structconf.StructConfManager;
import com.lorlevik.windchill.structconf.XconfAnalysis;
import com.lorlevik.windchill.structconf.util.Verbosity;
import com.lorlevik.windchill.structconf.xconf.Paths;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

import org.apache.log4j.Logger;

public class XconfVariableSaver extends AbstractVariableManagementAction {
    static final Logger log = Logger.getLogger(XconfVariableSaver.class.getName());

    /**
     * Read after the DeclaredXconfFiles variable; both lists feed installDeclaredXconfFiles.
     */
    private static final String DECL_XCONF_FILES = "WC.declaredXconfFiles";

    /**
     * Decides per variable name whether a value is shown in log messages or replaced by an empty
     * string.
     */
    LogDBPasswordInfo logDBPwdInfo = new LogDBPasswordInfo();

    public static void main(final String[] args) {
        XconfVariableSaver actionInstance = new XconfVariableSaver();
        actionInstance.processCustomAction(args);
    }

    public synchronized void process() throws Exception {
        // Initialize xconf paths so StructConf has access to everything it
        // needs.
        File loadPoint = getLoadPoint();
        // Without a load point there is nowhere to write, so this fails with localized message 2
        // before any command is built.
        if (loadPoint == null) {
            throw new IllegalStateException(LocaleUtilities.localize(this, "2", (Object[]) null, getLocale()));
        }
        // A missing load point directory is created so Paths.init can point StructConf at it.
        if (!loadPoint.exists()) {
            loadPoint.mkdirs();
        }
        Paths.init(loadPoint, true);
        Verbosity.setVerbosity(Verbosity.DEBUG_VERBOSE);

        final StructConfManager structConfManager = new StructConfManager();
        ArrayList xconfCmds = new ArrayList();

        // Find existing unique declared xconf files and add to command list
        installDeclaredXconfFiles(xconfCmds);

        // Gather xconf values and add commands to set them into xconf
        setSiteSpecificProperties(xconfCmds);

        // Decide if you want an analysis of how good your xconf changes are
        // If so, add the command and report its results
        boolean doXconfValidation = getVariableAsBoolean("WC.XconfVariableSaver.validate");
        // Stays null unless validation is on; the report below reads it only under the same flag.
        Propagate validatePropagationCommand = null;
        if (doXconfValidation) {
            // Both flags, like validate, count as true when their variable is unset.
            validatePropagationCommand = new Propagate(getVariableAsBoolean("WC.XconfVariableSaver.force_propagate"), getVariableAsBoolean("WC.XconfVariableSaver.force_xconf_scan"));
            xconfCmds.add(validatePropagationCommand);
            logNonLocalizedDebugMessage("force_propagate:  " + getVariableAsBoolean("WC.XconfVariableSaver.force_propagate"));
            logNonLocalizedDebugMessage("force_xconf_scan: " + getVariableAsBoolean("WC.XconfVariableSaver.force_xconf_scan"));
        } else {
            logNonLocalizedDebugMessage("validate: " + getVariableAsBoolean("WC.XconfVariableSaver.validate"));
        }

        // Execute the assembled list of commands.
        structConfManager.execute(xconfCmds);

        //
        // Report the validation results
        //
        if (doXconfValidation) {
            XconfAnalysis validateStats = validatePropagationCommand.getXconfAnalysis();
            // A null analysis is reported with message 33, the same as one with no warnings and no
            // errors.
            if (validateStats != null && (validateStats.hasWarnings() || validateStats.hasErrors())) {
                StringWriter strw = new StringWriter();
                PrintWriter xconfWriter = new PrintWriter(strw, false);
                if (validateStats.hasWarnings()) {
                    validateStats.writeWarnings(xconfWriter);
                }
                if (validateStats.hasErrors()) {
                    validateStats.writeErrors(xconfWriter);
                }
                xconfWriter.flush();
                // The line separator starts the report on its own line after the message text.
                logMessage("32", new Object[] {System.getProperty("line.separator") + strw.toString()});
            } else {
                logMessage("33", null);
            }
        }
    }

    /**
     * An unset variable yields true, so validation and both force flags are on by default; a set
     * value is true only when VariableNaming.isTrue accepts it.
     */
    private boolean getVariableAsBoolean(final String varName) {
        return ((getVariable(varName) == null) || VariableNaming.isTrue(getVariable(varName)));
    }

    private void installDeclaredXconfFiles(final Collection xconfCmds) {
        LinkedHashSet declXconfFileList = new LinkedHashSet();
        // The old and new lists are concatenated in order with duplicates removed; a file named in
        // both gets one install command.
        final String[] oldDeclaredXconfFiles = getVariableArray("DeclaredXconfFiles");
        if (oldDeclaredXconfFiles != null) {
            declXconfFileList.addAll(Arrays.asList(oldDeclaredXconfFiles));
        }
        final String[] newDeclaredXconfFiles = getVariableArray(DECL_XCONF_FILES);
        if (newDeclaredXconfFiles != null) {
            declXconfFileList.addAll(Arrays.asList(newDeclaredXconfFiles));
        }
        for (Iterator iter = declXconfFileList.iterator(); iter.hasNext();) {
            String declXconfFile = (String) iter.next();
            // Null entries in either array are skipped rather than turned into commands.
            if (declXconfFile != null) {
                xconfCmds.add(new InstallDeclarativeXconfFile(declXconfFile));
            }
        }
    }

    private void setSiteSpecificProperties(final Collection xconfCmds) throws IOException {
        // Xconf property values to set
        HashMap xconfProperties = new HashMap();
        // Xconf that each var should be stored in
        HashMap xconfLocations = new HashMap();

        // Arrays and their element values to add
        HashMap xconfArraysElemsToAdd = new HashMap();

        // Arrays and their element values to remove
        HashMap xconfArraysElemsToRemove = new HashMap();

        VariableNaming wcVariableNaming = new VariableNaming(this);
        // Fills all four maps in one call; the property map is then pruned of unchanged values
        // before any command is made.
        wcVariableNaming.getWcVariablesToStoreInXconfs(xconfProperties, xconfLocations, xconfArraysElemsToAdd, xconfArraysElemsToRemove);

        removeUnchangedXconfValues(xconfProperties);

        //
        // Create SetSiteProperty commands for each name-value pair in propsToSet
        //
        for (Iterator iterator = xconfProperties.keySet().iterator(); iterator.hasNext();) {
            String wcVar = (String) iterator.next();
            String wcVal = (String) xconfProperties.get(wcVar);
            // A variable with a null value gets no SetSiteProperty command.
            if (wcVal == null) {
                continue;
            }
            String xconfLoc = (String) xconfLocations.get(wcVar);
            SetSiteProperty sspCmd = new SetSiteProperty(wcVar, wcVal);
            // With a target file the property is set in that xconf and message 1 is logged;
            // without one no target file is set and message 0 is logged. For names flagged by
            // logDBPwdInfo the value is logged as an empty string.
            if (xconfLoc != null) {
                logMessage("1", new Object[] {wcVar, logDBPwdInfo.isDBPasswordInfoFound(wcVar) ? "" : wcVal, xconfLoc});
                sspCmd.setTargetFile(xconfLoc);
            } else {
                if (logDBPwdInfo.isDBPasswordInfoFound(wcVar)) {
                    logMessage("0", new Object[] {wcVar, ""});
                } else
                    logMessage("0", new Object[] {wcVar, wcVal});
            }
            xconfCmds.add(sspCmd);
        }

        // Add new values to xconf arrays
        for (Iterator iterator = xconfArraysElemsToAdd.keySet().iterator(); iterator.hasNext();) {
            String xconfVar = (String) iterator.next();
            Object elemToAdd = xconfArraysElemsToAdd.get(xconfVar);
            if (elemToAdd == null) {
                continue;
            }
            logMessage("49", new Object[] {xconfVar, elemToAdd});
            // An element value may be a String[], giving one AddToProperty per element, or any
            // other object, turned into a string by concatenation, so an Integer 5 becomes "5".
            if (elemToAdd instanceof String[]) {
                String[] elems = (String[]) elemToAdd;
                for (int i = 0; i < elems.length; i++) {
                    xconfCmds.add(new AddToProperty(xconfVar, elems[i]));
                }
            } else {
                xconfCmds.add(new AddToProperty(xconfVar, elemToAdd + ""));
            }
        }

        // Remove elements from the xconf arrays
        for (Iterator iterator = xconfArraysElemsToRemove.keySet().iterator(); iterator.hasNext();) {
            String xconfVar = (String) iterator.next();
            Object elemToRemove = xconfArraysElemsToRemove.get(xconfVar);
            if (elemToRemove == null) {
                continue;
            }
            logMessage("50", new Object[] {xconfVar, elemToRemove});
            // Same split as for additions, producing RemoveFromProperty commands; all removals
            // come after all additions in the list.
            if (elemToRemove instanceof String[]) {
                String[] elems = (String[]) elemToRemove;
                for (int i = 0; i < elems.length; i++) {
                    xconfCmds.add(new RemoveFromProperty(xconfVar, elems[i]));
                }
            } else {
                xconfCmds.add(new RemoveFromProperty(xconfVar, elemToRemove + ""));
            }
        }
    }

    /**
     * Removes from the passed map every entry whose value equals the initial
     * site-specific xconf value read by {@link VariableInitializer}, so that
     * only changed values are stored into the xconf.
     * 
     * @param xconfProperties
     * @throws IOException
     */
    private void removeUnchangedXconfValues(final Map xconfProperties) throws IOException {
        final HashMap initialXconfValues = VariableInitializer.getInitialXconfValues();

        // Iterates over a copy of the key set because entries are removed from the map inside the
        // loop; removing while iterating the map's own key set would throw
        // ConcurrentModificationException.
        final HashSet<String> xconfPropNames = new HashSet<String>(xconfProperties.keySet());
        for (String xconfProp : xconfPropNames) {
            final String currVal = (String) xconfProperties.get(xconfProp);
            final String storedVal = (String) initialXconfValues.get(xconfProp);
            // An entry is dropped when both values are null or the initial value equals the
            // current one: initial "8080" with current "8080" is dropped, current "8081" is kept,
            // and a null current against a non-null initial is kept and later skipped in
            // setSiteSpecificProperties.
            if (currVal == null & currVal == storedVal || (storedVal != null && storedVal.equals(currVal))) {
                // No need to write an unchanged value to the xconf
                logMessage("8", new Object[] {xconfProp, logDBPwdInfo.isDBPasswordInfoFound(xconfProp) ? "" : storedVal});
                xconfProperties.remove(xconfProp);
            }
        }
    }
}
