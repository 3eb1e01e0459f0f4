/*
 * Shows a label beside a combo box in a left-aligned row and uses the selected item's text as the
 * component's value.
 */
package com.lorlevik.windchill.install.framework.components;

import com.lorlevik.windchill.install.framework.PanelComponent;

import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * This component displays a label and a combo box side by side.
 */
public class LabeledComboBox
   extends   PanelComponent
{
   static final Logger log = Logger.getLogger( LabeledComboBox.class );
   public LabeledComboBox( String label, String name )
   {
      super( label, name );
      this.dataComponent = new JComboBox();
   }
   public JComboBox getComboBox()
   {
      return (JComboBox) dataComponent;
   }
   public JComponent getComponent()
   {
      JPanel  panel = new JPanel();
      panel.setLayout( new FlowLayout( FlowLayout.LEFT ) );
      JLabel  label    = this.createLabel( myLabel );
      JComboBox select = this.getComboBox();
      processComponent( select, label );
      panel.add( label );
      panel.add( select );
      return panel;
   }
   protected String getValue()
   {
      // An empty selection yields null; otherwise the item's toString is what gets stored.
      if (getComboBox().getSelectedItem() != null )
      {
         return getComboBox().getSelectedItem().toString();
      }
      else
      {
         return null;
      }
   }
   protected void setValue( String value )
   {
      // The stored string can reselect an item only if some item equals it, so the items should be
      // strings. A non-editable JComboBox keeps its current selection when nothing matches.
      getComboBox().setSelectedItem( value );
   }
}
