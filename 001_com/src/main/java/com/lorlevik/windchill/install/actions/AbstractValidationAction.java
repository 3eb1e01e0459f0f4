package com.lorlevik.windchill.install.actions;

import com.lorlevik.windchill.install.framework.InstallAction;
import com.lorlevik.windchill.install.framework.VariableNaming;
import com.lorlevik.windchill.install.framework.frameworkResource;
import com.lorlevik.windchill.install.util.LocaleUtilities;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Template for install-time validation. process() runs evaluateRules(). On failure it sets
 * RESULT_VARIABLE to "1", reports the collected messages, and may abort the install.
 */
public abstract class AbstractValidationAction extends InstallAction {

   /** The Logger for this class */
   static final Logger log =
         Logger.getLogger( AbstractValidationAction.class );

   private ArrayList messages_;
   private boolean exit_on_error_;

   public static final String RESULT_VARIABLE =
         VariableNaming.getWcVariableName( "validationFailed" );

   public AbstractValidationAction() {
      messages_ = new ArrayList( 10 );
      exit_on_error_ = false;
   }

   public AbstractValidationAction( boolean aSilentInstall,
         boolean aUninstaller ) {
      super( aSilentInstall, aUninstaller );
      messages_ = new ArrayList( 10 );
      exit_on_error_ = false;
   }

   /**
    * Override this method to perform the desired validation checks.
    * If all checks pass return true. If any fail return false.
    * When checks fail messages describing the failure should be added
    * via the appropriate addMessage() method.
    * 
    * @return true if all validation checks pass, false otherwise
    */
   protected abstract boolean evaluateRules();

   /**
    * Synchronized because a run resets and then reads per-instance state (messages_ and
    * exit_on_error_). Two runs interleaving on the same instance would mix their messages.
    */
   public final synchronized void process() {
      // Clear any earlier result first, so the variable stays null when the rules pass.
      setVariable( RESULT_VARIABLE, null );
      // Silent installs abort on failure by default. This is set before evaluateRules() runs, so a
      // subclass can override it there with setExitOnError().
      exit_on_error_ = isSilentInstall();
      clearMessages();

      boolean result = evaluateRules();
      // The logged result is 1 for pass and 0 for fail, followed by the number of messages
      // collected.
      logMessage( actionsResource.class, "31",
            new Object[]{this.getClass().getName(), new Integer( result ? 1 : 0 ), new Integer( messages_.size() )} );

      if (result)
         return;

      setVariable( RESULT_VARIABLE, "1" );
      StringBuffer sb = new StringBuffer();
      StringBuffer sb_html = new StringBuffer();
      sb.append( LocaleUtilities.localize( actionsResource.class,
            "30", null ) ).append( "\n\n" );
      sb_html.append( "<h1>" ).append( LocaleUtilities.localize( actionsResource.class,
            "30", null ) ).append( "</h1>" );
      // The plain text joins messages with newlines and has no trailing newline. The HTML form
      // puts each message in its own <li>.
      for (Iterator it = messages_.iterator(); it.hasNext();) {
         String msg = (String) it.next();
         sb.append( msg );
         if (it.hasNext())
            sb.append( '\n' );
         sb_html.append( "<li>" ).append( msg ).append( "</li>" );
      }
      // Only interactive installs show the dialog. Silent installs report the messages solely
      // through the abort below.
      if (!isSilentInstall()) {
         logMessage( frameworkResource.class, "12",
               new Object[]{sb.toString()} );
         displayDialog( actionsResource.class, "30", null,
         	   frameworkResource.class, "12", new Object[]{sb_html.toString()},
               0 );
      }
      // The abort comes after the dialog, so an interactive user sees the messages before the
      // install stops.
      if (exitOnError()) {
         abortInstallation(  frameworkResource.class,
               "12", new Object[]{sb.toString()}, -1 );
      }
   }
   
   /**
    * Returns whether VariableNaming treats the value of RESULT_VARIABLE as true.
    */
   public boolean failed(){
	   return VariableNaming.isTrue(getVariable(RESULT_VARIABLE));
   }

   protected final void setExitOnError( boolean exitOnError ) {
      exit_on_error_ = exitOnError;
   }

   private boolean exitOnError() {
      return exit_on_error_;
   }

   protected final void addMessage( String bundleKey, Object[] args ) {
      messages_.add( LocaleUtilities.localize( this, bundleKey, args ) );
   }
   
   protected final void addMessage( Object objContext, String bundleKey,
                                    Object[] args  ) {
      messages_.add( LocaleUtilities.localize( objContext, bundleKey, args ) );
   }

   protected final void addLocalizedMessage( String msg ) {
      messages_.add( msg );
   }

   /**
    * 
    * Creates a yes/no dialog with the given message. If no is selected
    * validation fails. 
    *
    * @param resourceKey - the message key
    * @param args - arguments to be substituted into the localized message
    */
   protected final void addYesNoMessage( String resourceKey, Object[] args ) {
      // In silent installs no prompt is shown and RESULT_VARIABLE keeps its current value.
      if( !isSilentInstall() ) {
	      int ret = JOptionPane.showConfirmDialog( null, LocaleUtilities.localize( this, resourceKey, args, getLocale() ),
	    		  LocaleUtilities.localize( this, resourceKey, null, getLocale() ), JOptionPane.YES_NO_OPTION );
	      // Any answer other than yes counts as a failure, including closing the dialog.
	      if( ret != JOptionPane.YES_OPTION ) {
	    	  setVariable( RESULT_VARIABLE, "1" );
	      }
      }else{
    	  log.debug("The value entered in the field Distinguished Name of LDAP Configuration Properties Base is being " +
    	            "overwriten in your LDAP.");
      }
   }

   /**
    * <B>May also be used by derived classes to add localized messages.</B>
    */
   public void addLocalizedMessages( ArrayList messages ) {
      // The internal list itself is refused rather than appended to itself.
      if( messages == messages_ ) {
         new Throwable( "addLocalizedMessages: error: localized_messages==messages_" ).printStackTrace();
         return;
      }
      if( messages == null || messages.size() == 0 )
         return;
      messages_.addAll( messages );
   }

   public final ArrayList getMessages() {
	   int size = messages_.size();
      // Returns a shallow copy. Changing the returned list does not affect the collected messages.
      return (ArrayList) messages_.clone();
   }
   
   protected final void clearMessages() {
      messages_.clear();
   }
}
