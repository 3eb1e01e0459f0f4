/*
 * Shows a path text field with a Browse button that opens a JFileChooser in file or directory mode
 * and copies the approved choice back into the field. The chooser starts at the field's trimmed
 * text. When that is empty, it starts at the last file approved by any instance, which is held in
 * one static field that begins at the user's home directory. getPath and setPath read and write
 * the raw field text, and setEnabled switches the field, the button and the panel together.
 */
package com.lorlevik.windchill.install.framework.components;

import com.lorlevik.windchill.install.framework.Log;
import com.lorlevik.windchill.install.util.LocaleUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class WCFileBrowser extends JPanel implements ActionListener {
    
    static final Logger log = Logger.getLogger( WCFileBrowser.class );

    /**
     * These are the mode constants for the constructor. Any other mode matches neither branch in
     * actionPerformed, which leaves JFileChooser's default files-only mode and sets no title.
     */
    public final static int FILE_CHOOSER = 2002;
    public final static int DIRECTORY_CHOOSER = 1001;

    private JTextField textField_;
    private JButton button_;
    private int type;
    /**
     * Shared by every instance and updated on each approved choice, so a browser with an empty
     * field opens where the last one left off.
     */
    private static File memoryFile_ = new File(System.getProperty("user.home"));
    
    public WCFileBrowser() {
        this("",FILE_CHOOSER);
    }
    
    public WCFileBrowser(String path) {
        this(path,FILE_CHOOSER);
    }
    
    /**
     * The path argument becomes the field's starting text. The button's side margins and the
     * field's left margin are narrowed to 2 pixels.
     */
    public WCFileBrowser(String path, int type) {
        textField_ = new JTextField();
        button_    = new JButton(LocaleUtilities.localize(componentsResource.class,"2",null));
        Insets margins = button_.getMargin();
        margins.left = 2;
        margins.right = 2;
        button_.setMargin(margins);
        button_.addActionListener(this);
        button_.setMnemonic('B');
        textField_.setText(path);
        margins = textField_.getMargin();
        margins.left = 2;
        textField_.setMargin(margins);
        this.setLayout( new BorderLayout(5,5) );
        this.add(textField_,BorderLayout.CENTER);
        this.add(button_, BorderLayout.EAST);
        this.type = type;
        this.setOpaque(false);
    }
    
    public void actionPerformed(ActionEvent ev) {
        // A new chooser is built on each click, so no dialog settings carry over between clicks
        // except the remembered file.
        JFileChooser chooser = new JFileChooser();
        
        File fileToPreselect = getFileToPreselect();
        if (fileToPreselect != null) {
            // A bare name such as "setup.xml" has no parent, so the chooser keeps its default
            // directory and only preselects the name.
            File parent = fileToPreselect.getParentFile();
            if (parent != null) {
                chooser.setCurrentDirectory(parent);
            }
            chooser.setSelectedFile(fileToPreselect);            
        }
        
        if ( type == FILE_CHOOSER ) {
            // Hidden files are shown when picking files but hidden when picking directories.
            chooser.setFileHidingEnabled(false);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setDialogTitle(LocaleUtilities.localize(componentsResource.class,"0",null));
        }
        else if ( type == DIRECTORY_CHOOSER ) {
            chooser.setFileHidingEnabled(true);
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setDialogTitle(LocaleUtilities.localize(componentsResource.class,"1",null));
        }
        chooser.setApproveButtonText(LocaleUtilities.localize(componentsResource.class,"3",null));
        Component  comp = null;
        // The component that fired the event becomes the dialog's parent; a source that is not a
        // component leaves the parent null.
        Object src = ev.getSource();
        if ( src instanceof Component ) {
            comp = (Component) src;
        }
        // Cancelling or closing the dialog leaves both the field and the remembered file
        // unchanged.
        if ( chooser.showOpenDialog(comp) == JFileChooser.APPROVE_OPTION ) {
            File dir = chooser.getSelectedFile();
            memoryFile_ = dir;
            Log.logNonLocalizedDebugMessage( 
                           MessageFormat.format("Remembering {0} for future uses of file/dir chooser.",
                                                new Object[] { memoryFile_ }) );
            textField_.setText(dir.toString());
            // Moving the caret to 0 keeps the start of a long path in view.
            textField_.setCaretPosition(0);
        }
    }
    
    private File getFileToPreselect() {
        // The text is trimmed only for this lookup, so "  /opt/app " preselects /opt/app while
        // getPath still returns the spaces.
        String txt = textField_.getText().trim();
        if (txt.length() > 0) {
            Log.logNonLocalizedDebugMessage( 
                           MessageFormat.format("Choosing {0} from text field for preselecting in file/dir chooser.",
                                                new Object[] { txt }) );
            return new File(txt);
        }
        else if (memoryFile_ != null) {
            File result = memoryFile_;
            Log.logNonLocalizedDebugMessage( 
                           MessageFormat.format("Choosing {0} from memory file for preselecting in file/dir chooser.",
                                                new Object[] { result }) );
            return result;
        }
        return null;
    }
    
    public void requestFocus() {
        this.getTextField().requestFocus();
    }
    
    public JTextField getTextField() {
        return this.textField_;
    }
    
    public String getPath() {
        return this.textField_.getText();
    }
    
    public void setPath(String path) {
        this.textField_.setText(path);
    }
    
    /**
     * All three are switched together, so the field and the button never differ in enabled state
     * from the panel.
     */
    public void setEnabled(boolean enabled) {
        this.textField_.setEnabled(enabled);
        this.button_.setEnabled(enabled);
        super.setEnabled(enabled);
    }
}
