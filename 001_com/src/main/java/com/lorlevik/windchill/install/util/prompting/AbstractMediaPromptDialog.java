/*
 * Modal Swing dialog that asks for a directory holding an install disc and reports the outcome to
 * its caller through showPrompt. buildUi lays out a text field with Browse, OK and Cancel, plus
 * Skip on some platforms, and then blocks in setVisible. Each button handler sets its own flag and
 * disposes the dialog, and showPrompt turns those flags into a returned path or an exception.
 * Subclasses supply validCd, which OK and Enter call before a path is accepted. The last accepted
 * path is kept in a static field and prefilled in every later dialog.
 */
package com.lorlevik.windchill.install.util.prompting;

import com.lorlevik.windchill.install.framework.Platform;
import com.lorlevik.windchill.install.util.LocaleUtilities;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

/**
 * Base class for UI dialog boxes used for prompting users for an install CD.
 * 
 * 
 */
public abstract class AbstractMediaPromptDialog extends JDialog {

    static final Logger log = Logger.getLogger(AbstractMediaPromptDialog.class);
    /**
     * Localized once in the constructor from the visible name; the three-argument constructor also
     * inserts the disc index.
     */
    private String discPromptText;
    private String invalidDiscText;
    /**
     * Each handler sets its own flag just before dispose; none of them is set when the window's
     * close box is used.
     */
    private boolean cancelClicked = false;
    private boolean skipClicked = false;
    private boolean okAccepted = false;
    /**
     * Static, so it is shared by all dialogs in the JVM; it is updated only on an accepted OK and
     * prefills the next dialog's field.
     */
    private static String previousPath;
    /**
     * When false, Cancel disposes at once without the yes/no confirmation.
     */
    private boolean showCancelConfirmation = true;

    /**
     * Called by okClicked with the raw field text; false shows the invalid-location error and
     * leaves the dialog open.
     */
    public abstract boolean validCd(String path);

    private JTextField txtField;

    public AbstractMediaPromptDialog(JFrame owner, String mediaVisibleName) {

        super(owner, LocaleUtilities.localize(promptingResource.class, promptingResource.MEDIA_LOCATION_TITLE, null), true);

        this.discPromptText = LocaleUtilities.localize(promptingResource.class, promptingResource.INSERT_NEXT_MEDIA_DIALOG_MESSAGE,
                new Object[] { mediaVisibleName });

        this.invalidDiscText = LocaleUtilities.localize(promptingResource.class, promptingResource.INVALID_LOCATION_DIALOG_MESSAGE,
                new Object[] { mediaVisibleName });

    }

    public AbstractMediaPromptDialog(JFrame owner, String mediaVisibleName, String mediaIndex) {
        super(owner, LocaleUtilities.localize(promptingResource.class, promptingResource.MEDIA_LOCATION_TITLE, null), true);
        this.discPromptText = LocaleUtilities.localize(promptingResource.class,
                promptingResource.INSERT_NEXT_MEDIA_DIALOG_MESSAGE_NUM, new Object[] { mediaVisibleName, mediaIndex });

        this.invalidDiscText = LocaleUtilities.localize(promptingResource.class,
                promptingResource.INVALID_LOCATION_DIALOG_MESSAGE_NUM, new Object[] { mediaVisibleName, mediaIndex });

    }

    /**
     * Show the prompt for the next CD dialog box.
     * 
     * @return a String containing the entered CD path
     */
    public String showPrompt() throws InterruptedException, com.lorlevik.windchill.install.util.prompting.SkippedException {
        // setVisible on a modal dialog blocks until dispose(), so the flags are settled when read
        // below; closing the window sets none of them and counts as cancel.
        buildUi();
        if (cancelClicked || (!skipClicked && !okAccepted))
            throw new InterruptedException("User cancelled while locating media");
        if (skipClicked)
            throw new SkippedException("User skipped prompt dialog");
        // Reached only after okAccepted, so this is text that validCd accepted.
        return txtField.getText();
    }

    private void buildUi() {
        setAlwaysOnTop(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        try {
            // A failure is printed and ignored, and the dialog still opens with the current look
            // and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        txtField = new JTextField(35);

        // Initialize with last directory used.
        txtField.setText(previousPath);
        // Pressing Enter in the field runs the same validation as the OK button.
        txtField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okClicked();
            }
        });

        // Add text field
        JPanel inputPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridy = 0;
        // GridBagLayout copies the constraints on each add, so setting left to 5 below affects
        // only Browse. The field keeps its 40-pixel left margin, and Browse sits 5 pixels to its
        // right in the same row.
        Insets insets = new Insets(5, 40, 0, 0);
        constraints.insets = insets;
        inputPanel.add(txtField, constraints);

        // Add browse button.
        insets.left = 5;
        inputPanel.add(buildBrowseButton(), constraints);

        // Create button panel for OK and Cancel buttons.
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(buildOKButton());
        buttonPanel.add(buildCancelButton());
        // Skip exists only where Platform.isWIDE() is true; elsewhere showPrompt cannot throw
        // SkippedException.
        if (Platform.isWIDE()) {
        	buttonPanel.add(buildSkipButton());
        }

        // Add button panel to existing input panel.
        constraints.gridy = 1;
        // Row 1 spans both columns so the buttons sit centred under the field and Browse.
        constraints.gridwidth = 2;
        inputPanel.add(buttonPanel, constraints);

        // Create the JOptionPane
        Object[] msgObjects = { inputPanel };
        // The input panel is passed as the options array, so it replaces the option pane's own
        // buttons beneath the message text.
        setContentPane(new JOptionPane(discPromptText, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, msgObjects));
        pack();

        // Center the dialog on the screen
        Dimension parentSize = getOwner().getToolkit().getScreenSize();
        // Centres on the screen: a 500x200 dialog on a 1920x1080 screen lands at (710, 440).
        setLocation((int) ((parentSize.width - getSize().getWidth()) / 2), (int) ((parentSize.height - getSize().getHeight()) / 2));

        setVisible(true);
    }

    private void okClicked() {
        if (validCd(txtField.getText())) {
            previousPath = txtField.getText();
            okAccepted = true;
            dispose();
        } else {
            // The dialog stays open after the error so the user can correct the path.
            showInvalidCdDialog();
        }
    }

    private void showInvalidCdDialog() {
        JOptionPane.showMessageDialog(this, invalidDiscText, LocaleUtilities.localize(promptingResource.class, promptingResource.INVALID_LOCATION_TITLE, null), JOptionPane.ERROR_MESSAGE);
    }

    public void setShowCancelConfirmation(boolean showCancelConfirmation) {
        this.showCancelConfirmation = showCancelConfirmation;
    }

    private void cancelClicked() {
        if (showCancelConfirmation) {
            // Zero is YES_OPTION; choosing No or closing the confirmation leaves the prompt open.
            if (displayConfirmationDialog(LocaleUtilities.localize(promptingResource.class, promptingResource.CANCEL_DIALOG_MESSAGE, null),
                    LocaleUtilities.localize(promptingResource.class, promptingResource.ACTION_CONFIRMATION_TITLE, null)) == 0) {
                cancelClicked = true;
                dispose();
            }
        } else {
            cancelClicked = true;
            dispose();
        }
    }

    private void browseClicked() {
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setCurrentDirectory(new File(txtField.getText()));

        int returnVal = fc.showOpenDialog(this);
        // The field changes only when a directory was chosen and the chooser was not cancelled.
        if ((fc.getSelectedFile() != null) && (returnVal != JFileChooser.CANCEL_OPTION)) {
            try {
                // The canonical form resolves relative segments and links before the path is shown
                // and later validated.
                txtField.setText(fc.getSelectedFile().getCanonicalPath());
                log.debug("selected CD:" + fc.getSelectedFile().getCanonicalPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void skipClicked() {
        // The confirmation text here is fixed English, unlike the localized Cancel confirmation.
        if (displayConfirmationDialog("Skipping an installer can result in a corrupt installation.\nAre you sure you want to skip this installer?",
                "Skip Installer") == 0) {
            skipClicked = true;
            dispose();
        }
    }

    private int displayConfirmationDialog(String msg, String title) {
        // 0 is YES_NO_OPTION and 2 is WARNING_MESSAGE; a result of 0 means Yes.
        return JOptionPane.showConfirmDialog(this, msg, title, 0, 2);
    }

    private JButton buildOKButton() {
        JButton b = new JButton(LocaleUtilities.localize(promptingResource.class, promptingResource.OK, null));
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okClicked();
            }
        });
        return b;
    }

    private JButton buildCancelButton() {
        JButton b = new JButton(LocaleUtilities.localize(promptingResource.class, promptingResource.CANCEL, null));
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelClicked();
            }
        });
        return b;
    }

    private JButton buildBrowseButton() {
        JButton b = new JButton(LocaleUtilities.localize(promptingResource.class, promptingResource.BROWSE, null));
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browseClicked();
            }
        });
        return b;
    }

    private JButton buildSkipButton() {
        JButton skipButton = new JButton("Skip");
        skipButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                skipClicked();
            }
        });
        return skipButton;
    }

}
