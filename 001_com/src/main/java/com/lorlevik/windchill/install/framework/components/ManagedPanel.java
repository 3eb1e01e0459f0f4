/*
 * Exposes a plain JPanel as a panel component that callers fill through getPanel. It has no label
 * and no name, and it stores no value.
 */
package com.lorlevik.windchill.install.framework.components;

import com.lorlevik.windchill.install.framework.PanelComponent;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * This component displays a managed panel.
 */
public class ManagedPanel
   extends  PanelComponent
{
   static final Logger log = Logger.getLogger( ManagedPanel.class );
   public ManagedPanel()
   {
      super( "", "" );
      this.dataComponent = new JPanel();
      this.dataComponent.setFont( this.getFont() );
   }
   public JPanel getPanel()
   {
      // The cast holds because getComponent returns the JPanel made in the constructor.
      return (JPanel) this.getComponent();
   }
   public JComponent getComponent() {
      return this.dataComponent;
   }
   
   protected String getValue() { return null; }
   protected void setValue( String value ) { }
}
