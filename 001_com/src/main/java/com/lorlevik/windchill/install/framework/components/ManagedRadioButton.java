/*
 * Lays out a caller-supplied radio button in a transparent left-aligned row and maps its selected
 * state to "1" or "0".
 */
package com.lorlevik.windchill.install.framework.components;

import com.lorlevik.windchill.install.framework.PanelComponent;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.log4j.Logger;

/**
 * This component displays a managed radio button.
 */
public class ManagedRadioButton extends PanelComponent {
   
   static final Logger log = Logger.getLogger( ManagedRadioButton.class );
   
   public ManagedRadioButton( String label, String name, JRadioButton button ) {
      super(label,name);
      this.dataComponent = button;
   }

   public JComponent getComponent() {
      JPanel panel = new JPanel();
      panel.setLayout( new FlowLayout(FlowLayout.LEFT) );
      JRadioButton button = (JRadioButton) this.dataComponent;
      button.setFont( this.getFont() );
      panel.add( button );
      panel.setOpaque( false );
      // Fixes the row's preferred size at 355 by 26 pixels, whatever the length of the button's
      // text.
      panel.setPreferredSize( new Dimension(355,26) );
      return panel;
   }

   protected String getValue() {
      return ( ((JRadioButton)dataComponent).isSelected() ) ? "1" : "0";
   }

   protected void setValue( String value ) {
      JRadioButton button = (JRadioButton) this.dataComponent;
      // Only "1" selects the button; any other string asks for deselection. A null value throws
      // NullPointerException.
      if ( button != null ) button.setSelected( value.equals("1"));
   }

   /**
    * Takes the rest of the grid row, anchored west, the same way ManagedButton does.
    */
   public GridBagConstraints getPreferredConstraints() {
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridwidth           = constraints.REMAINDER;
      constraints.anchor              = constraints.WEST;
      return constraints;
   }

}
