/*
 * Wraps a directory-only WCFileBrowser, with an optional label, as a panel component. Its string
 * value is the path typed or picked in the browser's text field.
 */
package com.lorlevik.windchill.install.framework.components;

import com.lorlevik.windchill.install.framework.PanelComponent;
import com.lorlevik.windchill.install.util.LocaleUtilities;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * This component displays a label and a text field side by side, and a 
 * browse button for the text field.  It allows for browsing to and picking a directory.
 */
public class LabeledDirectoryBrowser
   extends  PanelComponent
{
   static final Logger log = Logger.getLogger( LabeledDirectoryBrowser.class );
   public LabeledDirectoryBrowser( String name )
   {
      this( "", name );
   }
   public LabeledDirectoryBrowser( String label, String name ) {
      super(label,name);
      // The browser's text starts as the localized SELECT_DIRECTORY prompt until setValue replaces
      // it.
      this.dataComponent = new WCFileBrowser(LocaleUtilities.localize(componentsResource.class,"1",null),WCFileBrowser.DIRECTORY_CHOOSER);
   }
   public WCFileBrowser getFileBrowser() {
      return (WCFileBrowser) this.dataComponent;
   }
   public JComponent getComponent() {
      final WCFileBrowser browser = this.getFileBrowser();
      processComponent( browser, null );
      // A focus request on the outer panel goes to the browser, which hands it to its text field.
      JPanel panel = new JPanel() {
         public void requestFocus() { browser.requestFocus(); }
      };
      panel.setLayout( this.getDefaultLayoutManager() );
      // A null or blank label, as the one-argument constructor gives, adds no label at all.
      if ( myLabel != null && myLabel.trim().length() > 0 )
         panel.add( createLabel( myLabel ));
      panel.add( browser );
      return panel;
   }
   protected String getValue() {
      // Returns the raw, untrimmed field text, which is still the prompt if nothing has been set
      // or picked.
      return this.getFileBrowser().getPath();
   }
   protected void setValue( String value ) {
      this.getFileBrowser().setPath(value);
   }
}
