/*
 * Prompts for the location of one distribution disc and hands the chosen path to the subclass's
 * setter. process() reads the expected set name, internal label, index and visible label from
 * subclass hooks, builds expectedMediaId from them, then opens a modal Prompt. That Prompt's
 * validCd turns each entered path into a media id through newMediaId(String) and compares it with
 * the expected id. Cancelling or closing the dialog aborts the installation with -1, while a
 * confirmed skip leaves the path unset and is only logged. expectedMediaId must exist before the
 * dialog is shown, which process() ensures by building it first.
 */
package com.lorlevik.windchill.install.util.prompting;

import com.lorlevik.windchill.install.framework.InstallAction;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * Prompts the administrator for the location of the Distribution Media.
 * 
 * If the administrator cancels the prompt then the installation will abort.
 * 
 * 
 */
public abstract class AbstractDistributionMediaPrompt extends InstallAction {

    static final Logger log = Logger.getLogger(AbstractDistributionMediaPrompt.class);

    private AbstractMediaId expectedMediaId;

    protected boolean standAloneInstall;

    protected abstract AbstractMediaId newMediaId(String path) throws Exception;

    protected abstract AbstractMediaId newMediaId(String name, String internalLabelName, String internalLabelValue, String index);

    protected abstract void setDistributionMediaPath(String path);

    protected abstract String getDistributionMediaPath();

    protected abstract String getDistributionMediaInternalLabelName();

    protected abstract String getDistributionMediaInternalLabelValue();

    protected abstract String getDistributionMediaIndex();

    protected abstract String getDistributionSetName();

    protected abstract String getDistributionMediaSilkLabel();
    
    protected abstract boolean getStandAloneInstall();
  
    
    public void process() throws Exception {
        String mediaSetName = getDistributionSetName();
        String mediaInternalLabelName = getDistributionMediaInternalLabelName();
        String mediaInternalLabelValue = getDistributionMediaInternalLabelValue();
        String mediaVisibleLabel = getDistributionMediaSilkLabel();
        String mediaIndex = getDistributionMediaIndex();
        expectedMediaId = newMediaId(mediaSetName, mediaInternalLabelName, mediaInternalLabelValue, mediaIndex);
        log.debug("mediaSetName: " + mediaSetName);
        log.debug("mediaInternalLabelName: " + mediaInternalLabelName);
        log.debug("mediaInternalLabelValue: " + mediaInternalLabelValue);
        log.debug("mediaVisibleLabel: " + mediaVisibleLabel);
        log.debug("mediaIndex: " + mediaIndex);
        log.debug("Trying to find support media!!!");

        try {
            // showPrompt blocks until the modal dialog closes, so the setter runs only after a
            // path has passed validCd and OK or Enter was accepted.
            setDistributionMediaPath(new Prompt(null, mediaVisibleLabel, mediaIndex).showPrompt());
        } catch (InterruptedException e) {
            // Raised when Cancel is confirmed or the window is closed without a choice.
            abortInstallation(-1);
        } catch (SkippedException e) {
            // On Skip no path is set, and process() returns normally.
            logNonLocalizedDebugMessage("External installer CD prompt - '" + e.getMessage() + "'");
        }
    }

    /**
     * Concrete subclass of AbstractMediaPromptDialog.
     * 
     * 
     */
    private class Prompt extends AbstractMediaPromptDialog {

        public Prompt(JFrame owner, String mediaName, String mediaIndex) {
            super(owner, mediaName, mediaIndex);
        }

        /**
         * Returns false when newMediaId rejects the path by throwing, which keeps the dialog open
         * and shows the invalid-location error; otherwise the id comparison decides.
         */
        public boolean validCd(String text) {
            boolean match = false;

            logNonLocalizedDebugMessage("Path provided " + text);
            log.debug("path provided = " + text);

            AbstractMediaId mediaId = null;
            try {
                mediaId = newMediaId(text);
            } catch (Exception e) {
                log.debug("Can not initialize newMediaID");
                return false;
            }

            logNonLocalizedDebugMessage(mediaId.getMediaInternalLabelValue() + " =? " + expectedMediaId.getMediaInternalLabelValue());
            logNonLocalizedDebugMessage(mediaId.getMediaIndex() + " =? " + expectedMediaId.getMediaIndex());
            logNonLocalizedDebugMessage(mediaId.getMediaSetName() + " =? " + expectedMediaId.getMediaSetName());
            // Both operands have the static type AbstractMediaId, so this calls the abstract
            // equals(AbstractMediaId) overload rather than Object.equals, and the subclass's
            // comparison rule applies.
            match = expectedMediaId.equals(mediaId);

            return match;
        }
    }
}
