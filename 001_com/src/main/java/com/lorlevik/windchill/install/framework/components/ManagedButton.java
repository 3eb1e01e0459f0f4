/*
 * Places a caller-supplied button alone in a transparent panel and maps its selected state to the
 * value "1" or "0".
 */
package com.lorlevik.windchill.install.framework.components;

import com.lorlevik.windchill.install.framework.PanelComponent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * This component displays a managed button.
 */
public class ManagedButton
   extends  PanelComponent
{
   static final Logger log = Logger.getLogger( ManagedButton.class );
   public ManagedButton( String name, AbstractButton button )
   {
      // The label is empty; only the button itself is added to the panel.
      super( "", name );
      this.dataComponent = button;
   }
   public AbstractButton getButton()
   {
      return (AbstractButton) dataComponent;
   }
   public JComponent getComponent()
   {
      JPanel         panel = new JPanel();
      GridBagLayout       layout = new GridBagLayout();
      GridBagConstraints  constraints = new GridBagConstraints();
      panel.setLayout( layout );
      panel.setOpaque( false );
      // Insets of 2 pixels on top and 12 on the left offset the button inside its panel.
      constraints.insets = new Insets( 2, 12, 0, 0 );
      dataComponent.setFont( this.getFont() );
      layout.setConstraints( dataComponent, constraints );
      panel.add( dataComponent );
      return panel;
   }
   protected String getValue()
   {
      return (((AbstractButton)dataComponent).isSelected()) ? "1" : "0";
   }
   protected void setValue( String value )
   {
      AbstractButton button = (AbstractButton)this.dataComponent;
      if ( button != null )
      {
         // Only the exact string "1" selects the button, and any other value deselects it. A null
         // value throws NullPointerException, because equals is called on it.
         button.setSelected( value.equals( "1" ) );
      }
   }
   public GridBagConstraints getPreferredConstraints()
   {
      // Asks the enclosing grid to give the button the rest of its row, anchored at the left edge.
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridwidth           = constraints.REMAINDER;
      constraints.anchor              = constraints.WEST;
      return constraints;
   }
}
