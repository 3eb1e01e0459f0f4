/*
 * Lets the user save the whole text of a Swing text component to a file picked in a save dialog.
 * Clicking runs saveClicked, which shows the dialog again and again until the user cancels or a
 * file is written, asking before it overwrites an existing file. writeFile then records the
 * canonical path and notifies every listener in a list shared by all buttons. Each listener can
 * read that path back through the event's source.
 */
package com.lorlevik.windchill.install.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

/**
 * A general purpose button to "save" a document to a file.
 */
public class SaveButton extends JButton {
	// Get the logger for this class
	static final Logger log = Logger.getLogger(SaveButton.class);
	private JTextComponent textComponent;
	private final String defaultName;
	private JFileChooser chooser;
	private String toLocation;
	/**
	 * Static, so a listener added once hears saves from every SaveButton instance. The list starts
	 * with room for one listener and grows as needed.
	 */
	private static ArrayList<SaveButtonEventListener> saveCompleteListeners = new ArrayList<SaveButtonEventListener>(1);

	public SaveButton(JTextComponent textComponent, String defaultName) {
		this.textComponent = textComponent;
		this.defaultName = defaultName;
		this.chooser = new JFileChooser();

		buildUi();
	}

	private void buildUi() {		
		setText(LocaleUtilities.localize(this, "1006", null));

		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveClicked();
			}
		});
	}


	/**
	 * The loop ends only on CANCEL_OPTION or after a write. A declined overwrite falls through, so
	 * the dialog is shown again.
	 */
	private void saveClicked() {
		File defaultFile = new File(defaultName);
		chooser.setSelectedFile(defaultFile);
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);

		int returnVal = 0;

		while (returnVal != JFileChooser.CANCEL_OPTION) {
			returnVal = chooser.showSaveDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();

				// make sure we don't clobber an existing file unless the user agrees
				if (file.exists()) {
					int answer = JOptionPane.showConfirmDialog(null, 
							LocaleUtilities.localize(this, "1007", null),
							LocaleUtilities.localize(this, "1008", null),
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE);

					// Any answer other than No, including closing the confirm dialog, counts as
					// consent to overwrite.
					if (answer != JOptionPane.NO_OPTION) {
						writeFile(file);
						break;
					}
					// the user declined, so let them pick another file
				} else {
					writeFile(file);
					break;
				}
			}
		}
	}

	private void writeFile(File file) {
		log.debug("saving to: " + file);
	    PrintWriter out;		

	    try {
	    	out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
	    	out.print(textComponent.getText());
	    	out.flush();
	    	out.close();
	    	// PrintWriter swallows I/O errors. checkError after close turns a failed write into
	    	// the IOException handled below, whose message names the parent directory.
	    	if (out.checkError()) throw new IOException("error writing " + file);
	    	// Set only after a successful write, so getSavedToLocation returns null until the
	    	// first save and then the path of the latest one.
	    	toLocation = file.getCanonicalPath();
	    	fireSaveCompleteEvent();
	   	} catch (IOException ioe) {
	   		JOptionPane.showMessageDialog(null, LocaleUtilities.localize(this, "1009", new Object[]{ file.getParent() }),
	   				LocaleUtilities.localize(this, "1010", null),
	   				JOptionPane.ERROR_MESSAGE);
	   	}
	}
	
	public String getSavedToLocation() {
		return toLocation;
	}
	
	private void fireSaveCompleteEvent() {
		for (SaveButtonEventListener SaveButtonEventListener: saveCompleteListeners) {
			SaveButtonEventListener.saveCompleteEvent(new SaveButtonEvent(this));
		}
	}
	
	public static void addSaveCompleteListener(SaveButtonEventListener SaveButtonEventListener) {
		saveCompleteListeners.add(SaveButtonEventListener);
	}
	
	public static void removeSaveCompleteListener(SaveButtonEventListener SaveButtonEventListener) {
		saveCompleteListeners.remove(SaveButtonEventListener);
	}
	
	public interface SaveButtonEventListener {
		public void saveCompleteEvent(SaveButtonEvent event);
	}
	
	public class SaveButtonEvent extends EventObject {
		
		/**
		 * Constructs a prototypical Event.
		 *
		 * @param source The object on which the Event initially occurred.
		 * @exception IllegalArgumentException  if source is null.
		 */
		public SaveButtonEvent(Object source) {
			super(source);
		}
	}


}
