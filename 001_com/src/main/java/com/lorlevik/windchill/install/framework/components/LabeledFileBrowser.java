package com.lorlevik.windchill.install.framework.components;

import com.lorlevik.windchill.install.framework.PanelComponent;
import com.lorlevik.windchill.install.util.LocaleUtilities;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * This component displays a label and a text field side by side, and a 
 * browse button for the text field.  It allows for browsing to and picking a file.
 */
public class LabeledFileBrowser
   extends  PanelComponent
{
   static final Logger log = Logger.getLogger( LabeledFileBrowser.class );
   public LabeledFileBrowser( String name )
   {
      // The empty label means getComponent adds no label, only the browser.
      this( "", name );
   }
   public LabeledFileBrowser( String label, String name ) {
      super(label,name);
      // Builds a FILE_CHOOSER browser whose field shows the SELECT_FILE text until the bound
      // variable is loaded into it; its dialog title is set when Browse is clicked.
      this.dataComponent = new WCFileBrowser(LocaleUtilities.localize(componentsResource.class,"0",null));
   }
   public WCFileBrowser getFileBrowser() {
      return (WCFileBrowser) this.dataComponent;
   }
   public JComponent getComponent() {
      final WCFileBrowser file_browser = this.getFileBrowser();
      processComponent( file_browser, null );
      // Focus requests on the wrapper panel go to the browser, which passes them on to its text
      // field.
      JPanel panel = new JPanel() {
         public void requestFocus() { file_browser.requestFocus(); }
      };
      panel.setLayout( this.getDefaultLayoutManager() );
      // A null or blank label adds nothing, so the browser is the only child.
      if ( myLabel != null && myLabel.trim().length() > 0 )
         panel.add( createLabel( myLabel ));
      panel.add( file_browser );
      return panel;
   }
   protected String getValue() {
      return this.getFileBrowser().getPath();
   }
   protected void setValue( String value ) {
      this.getFileBrowser().setPath(value);
   }
}
