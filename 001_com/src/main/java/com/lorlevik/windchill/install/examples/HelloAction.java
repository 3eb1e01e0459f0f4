/*
 * Example install action whose process method writes two debug messages around a dialog whose
 * title and message come from examplesResource keys 0 and 1.
 */
package com.lorlevik.windchill.install.examples;

import com.lorlevik.windchill.install.framework.InstallAction;

import org.apache.log4j.Logger;

public class HelloAction extends com.lorlevik.windchill.install.framework.InstallAction {

	static final Logger log = Logger.getLogger( com.lorlevik.windchill.install.examples.HelloAction.class );

	/**
	 * Builds an instance and passes the command-line arguments to processCustomAction from
	 * InstallAction.
	 */
	public static void main(String[] args) {
		HelloAction obj = new HelloAction();
		obj.processCustomAction(args);
	}

	public void process() throws Exception {
		log.debug("Hello World - 2");
		logNonLocalizedDebugMessage("I just ran Alex's Hello Action... yay");
		displayDialog( examplesResource.DIALOG_TITLE, null, examplesResource.DIALOG_MESSAGE, null, 1 );
		logNonLocalizedDebugMessage("tee hee");
	}
}
