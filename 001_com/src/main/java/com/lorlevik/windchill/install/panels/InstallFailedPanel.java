/*
 * Builds the installer panel shown after a failed installation. buildUI assembles one HTML string:
 * an optional error icon, a localized failure headline naming the product, the log location
 * paragraph, and a bulleted list of log files. It shows that string in a read-only editor pane and
 * also logs it. validatePanel aborts the installation with code -1, then returns true.
 */
package com.lorlevik.windchill.install.panels;

import com.lorlevik.windchill.install.framework.InstallPanel;
import com.lorlevik.windchill.install.framework.Log;
import com.lorlevik.windchill.install.util.LocaleUtilities;
import com.lorlevik.windchill.install.util.WCInstallUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Panel that informs the user that the installation has failed and encourages
 * her to look at the log files.
 */
public class InstallFailedPanel extends InstallPanel {
    static final Logger log = Logger.getLogger( InstallFailedPanel.class );

    public InstallFailedPanel() {
	super();
    }

    public void buildUI() {
	setTitle( "29" );

	String logLocationParagraph = Log.getLogLocationParagraph( this );
	JPanel panel = addEmptyPanel();

	StringBuffer msg = new StringBuffer();

	// The icon is looked up on the classpath. When it is absent, the headline goes in a plain
	// paragraph instead of a two-cell table.
	URL errorIconLoc = getClass().getClassLoader().getResource( "javax/swing/plaf/metal/icons/Error.gif" );

	if ( errorIconLoc != null ) {
	    msg.append( "<table border=\"0\" cellspacing=\"2\" cellpadding=\"0\"><tr valign=\"middle\"><td>" )
		.append( "<img src=\"" )
		.append( errorIconLoc.toString() )
		.append( "\">" )
		.append( "</td><td>" );
	} else {
	    msg.append( "<p>" );
	}

	// The configured full product name is preferred. When that variable is null, getProductName()
	// supplies the message argument instead.
	String fullProdName = getVariable( "WC.ifw.fullProductName" );
	if ( fullProdName != null ) {
	    msg.append( "<strong>" )
		.append( LocaleUtilities.localize( panelsResource.class, "30", new Object[] { fullProdName } ) )
		.append( "</strong>" );
	} else {
	    msg.append( "<strong>" )
		.append( LocaleUtilities.localize( panelsResource.class, "30", new Object[] { getProductName() } ) )
		.append( "</strong>" );
	}

	// This closes whichever wrapper was opened above, so the two branches must stay paired.
	if ( errorIconLoc != null ) {
	    msg.append( "</td></tr></table>" );
	} else {
	    msg.append( "</p>" );
	}
	msg.append( "<p>" )
	    .append( logLocationParagraph )
	    .append( "</p>" );

	File[] logFiles = Log.getLogFiles();
	// An empty log list emits no ul element at all.
	if ( logFiles.length > 0 ) {
	    msg.append( "<ul>" );
	    for ( int i = 0; i < logFiles.length; i++ ) {
		msg.append( "<li>" )
		    .append( logFiles[i].toString() )
		    .append( "</li>" );
	    }
	    msg.append( "</ul>" );
	}

	JEditorPane pane = new JEditorPane();
	pane.setEditable( false );
	pane.setContentType( "text/html" );
	pane.setText( WCInstallUtilities.createHtmlDocFor( panel, msg.toString() ) );
	
	logMessage( panelsResource.class, "37", new Object[] { msg } );

	// Sizes come from the panel's preferred height before the pane is added. For a height h, the
	// minimum is 355 by h, and the preferred and maximum sizes are 355 by 20h.
	Dimension pref = panel.getPreferredSize();

	pane.setMinimumSize( new Dimension( 355, pref.height ) );
	pane.setPreferredSize( new Dimension( 355, pref.height * 20 ) );
	pane.setMaximumSize( new Dimension( 355, pref.height * 20 ) );

	panel.add( pane,BorderLayout.CENTER );
    }

    public boolean validatePanel() {
	abortInstallation( -1 );  // force the installer to exit
	return true;
    }
}
