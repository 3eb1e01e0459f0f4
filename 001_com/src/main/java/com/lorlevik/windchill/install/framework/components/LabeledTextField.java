/*
 * Shows a label beside a text field in the default layout and uses the field's text as the
 * component's value.
 */
package com.lorlevik.windchill.install.framework.components;

import com.lorlevik.windchill.install.framework.PanelComponent;

import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * This component displays a label and a text field side by side.
 */
public class LabeledTextField extends PanelComponent {
   static final Logger log = Logger.getLogger( LabeledTextField.class );
   public LabeledTextField( String label, String name ) {
      super( label, name );
      this.dataComponent = new JTextField();
   }
   public JTextField getTextField() {
      return (JTextField) dataComponent;
   }
   public JComponent getComponent() {
      JPanel  panel = new JPanel();
      panel.setLayout( this.getDefaultLayoutManager() );
      JLabel label = createLabel( myLabel );
      // This is the same object that getTextField returns. It goes to processComponent together
      // with its label.
      final JTextField select = (JTextField)this.dataComponent;
      processComponent( select, label );
      // Only the left inset changes, to 2 pixels; the look-and-feel's other margins stay as they
      // are.
      Insets margin = select.getMargin();
      margin.left = 2;
      select.setMargin(margin);
      panel.add( label );
      panel.add( select );
      return panel;
   }
   protected String getValue() {
      return this.getTextField().getText();
   }
   protected void setValue( String value ) {
      // setValue and getValue pass the text through unchanged, with no trimming.
      this.getTextField().setText( value );
   }
}
