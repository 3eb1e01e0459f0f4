/*
 * Example installer panel that, when its UI is built, sets its title and description from
 * examplesResource, seeds several installer variables, and adds text fields, a directory browser,
 * captions, radio buttons and check boxes bound to those variables.
 */
package com.lorlevik.windchill.install.examples;

import com.lorlevik.windchill.install.framework.InstallPanel;

import java.net.InetAddress;

import org.apache.log4j.Logger;

public class MyPanel extends com.lorlevik.windchill.install.framework.InstallPanel
{
    static final Logger log = Logger.getLogger( com.lorlevik.windchill.install.examples.MyPanel.class );
    
    public void buildUI()
    {
		setTitle( examplesResource.TITLE );
		setDescription( examplesResource.DESCRIPTION );

				// Stays localhost if the local host name lookup throws; the exception is ignored.
				String hostname = "localhost";
				try {
					hostname = java.net.InetAddress.getLocalHost().getHostName();
				} catch (Exception e) {}

				// Defaults are set first, so each control added below names a variable that
				// already holds a value; the two Java entries copy their values from other
				// installer variables.
				setVariable( "$USER_HOSTNAME$", hostname );
				setVariable( "$UNIQUE_SERVERID$", "Windchill" );
				setVariable( "$JAVA_SDK_DIR$", getVariable("$JAVA_DOT_HOME$") );
				setVariable( "$JAVA_EXEC_COMMAND$", getVariable("$JAVA_EXECUTABLE$") );
				setVariable( "$BLAH$", "Test succeeded 4" );

				addTextField( examplesResource.HOSTNAME, null, "$USER_HOSTNAME$" );
				addTextField( examplesResource.SERVERID, null, "$UNIQUE_SERVERID$" );
				addDirectoryBrowser( examplesResource.JAVAHOME, null, "$JAVA_SDK_DIR$" );
				// SIMPLE's text is {0}, so the caption shows the string in the argument array.
				addCaption( examplesResource.SIMPLE,new Object[]{"This is a caption... blah blah"},false );
				addTextField( examplesResource.JAVACMD, null, "$JAVA_EXEC_COMMAND$" );
				addCaption( examplesResource.SIMPLE, new Object[]{"This is another caption... blah blah fas fsa fs af sd f dsf dsg gds sgd gds sgd sd s dsf ds sfdf dsfds fsd safd fds fds fsda fsd fsd fsd fsdfs dafsad fsd fsd fds fdsa df fasd asfd afsdfdsa fdas afd sdsf dfs fdsa fds fds fds afds fds afds afds fds fds afdsafd s df f ds fs sdf sdfs fd sfds fd fdsf dsdf sfd sfd fds fd fsd sfd sfd sfd fds fds dfs fds dfs dfs fds fds dfs fssdf sdf dsf fds fsd fsd fds"},true );
				// The four radio buttons share $BLAH$, each with its own value; $BLAH$ was preset
				// to the fourth button's value.
				addRadioButton(examplesResource.SIMPLE, new Object[]{"Test Radiobutton 1"}, "$BLAH$", "Test succeeded 1");
				addRadioButton(examplesResource.SIMPLE, new Object[]{"Test Rgffaschgsagfgsafggsahdhgghsghdshgshgfshadiobutton 2"}, "$BLAH$", "Test succeeded 2");
				addRadioButton(examplesResource.SIMPLE, new Object[]{"Test Radiobutton 3"}, "$BLAH$", "Test succeeded 3");
				addRadioButton(examplesResource.SIMPLE, new Object[]{"Test Radiobutton 4"}, "$BLAH$", "Test succeeded 4");

				// All four check boxes name the same variable WC_PROMPTED.locales, with values a
				// to d.
				addCheckBox(examplesResource.SIMPLE, new Object[]{"a"}, "WC_PROMPTED.locales", "a");
				addCheckBox(examplesResource.SIMPLE, new Object[]{"b"}, "WC_PROMPTED.locales", "b");
				addCheckBox(examplesResource.SIMPLE, new Object[]{"c"}, "WC_PROMPTED.locales", "c");
				addCheckBox(examplesResource.SIMPLE, new Object[]{"d"}, "WC_PROMPTED.locales", "d");
    }
}
