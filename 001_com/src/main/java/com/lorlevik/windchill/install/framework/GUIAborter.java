package com.lorlevik.windchill.install.framework;

import com.lorlevik.windchill.install.util.WCInstallUtilities;

import java.awt.Component;
import java.io.File;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Modifies the default abort behavior, and uses a graphical dialog
 * rather than the console to display information about the
 * aborted installation.
 */

class GUIAborter extends AbstractAborter {
    
    /** Logger */
    static final Logger LOGGER = Logger.getLogger(GUIAborter.class);    
    
    
    /** Graphical component for display of message */
    private Component component_;

    /**
     * Constructs a new aborter
     * @param component Component that will be used as a parent for the dialog
     */
    public GUIAborter( VariableAccess varAccess, Component component ) {
        super( varAccess );
        component_ = component;
    }

    /**
     * In a silent install the inherited rendering is used. Otherwise an HTML dialog is shown with
     * this order: heading, logLocationParagraph, file list, reasonMsg, then any trace.
     */
    protected void renderMessage( String heading, String reasonMsg, Throwable throwable, String logLocationParagraph, File[] logFiles ) {
        if ( isSilentInstall() ) {
            super.renderMessage( heading, reasonMsg, throwable, logLocationParagraph, logFiles );
        }
        else {
    		StringBuffer buf = new StringBuffer();
    
    		buf.append("<h1>").append(heading).append("</h1>");
    		buf.append("<p>").append(logLocationParagraph).append("</p>");
    		// logFiles must be non-null here; an empty array simply omits the list.
    		if (logFiles.length > 0) {
    		    buf.append("<ul>");
    		    for (int i = 0; i < logFiles.length; i += 1) {
    		        buf.append("<li>").append(logFiles[i].getAbsolutePath()).append("</li>");
    		    }
    		    buf.append("</ul>");
    		}
    		buf.append("<p>").append(reasonMsg).append("</p>");
    		if (throwable != null) {
    			buf.append("<pre>").append(WCInstallUtilities.formatException( throwable )).append("</pre>");
    		}
    
    		// heading serves as both the page heading and the dialog title.
    		WCInstallUtilities.showOptionPane(component_, buf.toString(), heading, JOptionPane.OK_OPTION);
    	}        
    }
        
}
