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
     * this order: summ1 heading, summ3, file list, summ2, then any trace.
     */
    protected void renderMessage( String summ1, String summ2, Throwable traceE, String summ3, File[] files ) {
        if ( isSilentInstall() ) {
            super.renderMessage( summ1, summ2, traceE, summ3, files );
        }
        else {
    		StringBuffer buf = new StringBuffer();
    
    		buf.append("<h1>").append(summ1).append("</h1>");
    		buf.append("<p>").append(summ3).append("</p>");
    		// files must be non-null here; an empty array simply omits the list.
    		if (files.length > 0) {
    		    buf.append("<ul>");
    		    for (int i = 0; i < files.length; i += 1) {
    		        buf.append("<li>").append(files[i].getAbsolutePath()).append("</li>");
    		    }
    		    buf.append("</ul>");
    		}
    		buf.append("<p>").append(summ2).append("</p>");
    		if (traceE != null) {
    			buf.append("<pre>").append(WCInstallUtilities.formatException( traceE )).append("</pre>");
    		}
    
    		// summ1 serves as both the heading and the dialog title.
    		WCInstallUtilities.showOptionPane(component_, buf.toString(), summ1, JOptionPane.OK_OPTION);
    	}        
    }
        
}
