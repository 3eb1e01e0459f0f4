/*
 * Binds a set of radio buttons to one string variable. Each button is registered with the value it
 * stands for and is put into a shared ButtonGroup. initializeFromVariables selects the button
 * whose value equals the variable, and storeToVariables writes back the selected button's value.
 */
package com.lorlevik.windchill.install.framework.components;

import com.lorlevik.windchill.install.framework.VariableAccess;
import com.lorlevik.windchill.install.framework.VariableBound;

import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import org.apache.log4j.Logger;

public class RadioButtonManager implements VariableBound {
    
   static final Logger log = Logger.getLogger( RadioButtonManager.class );
   
   private ButtonGroup buttonGroup_;
   private String variableName_;
   /**
    * Several buttons may share a value, and adding the same button again replaces its value.
    */
   private HashMap buttonToValue_;
   
   public RadioButtonManager( String variableName ) {
      this.variableName_ = variableName;
      this.buttonGroup_  = new ButtonGroup();
      this.buttonToValue_ = new HashMap();
   }
   
   public void addRadioButton( JRadioButton button, String value ) {
      this.buttonGroup_.add( button );
      this.buttonToValue_.put(button,value);
   }
   
   public void initializeFromVariables( VariableAccess va ) {
      this.setValue( va.getVariable( this.variableName_ ) );
   }
   
   public void storeToVariables( VariableAccess va ) {
      va.setVariable( this.variableName_, this.getValue() );
   }

   /**
    * Returns the first selected button's value in HashMap order. It returns null when no button is
    * selected, and also when the selected button was registered with a null value.
    */
   private String getValue() {
      JRadioButton button;
      Iterator iter = buttonToValue_.keySet().iterator();
      while(iter.hasNext()) {
         button = (JRadioButton) iter.next();
         if ( button.isSelected() ) {
            return (String) buttonToValue_.get( button );
         }
      }
      return null;
   }

   private void setValue( String value ) {
      Iterator iter = buttonToValue_.keySet().iterator();
      JRadioButton button;
      String      current;
      while ( iter.hasNext() ) {
         button = (JRadioButton)iter.next();
         current = (String) buttonToValue_.get( button );
         // A null variable matches a button registered with null. Because the buttons share a
         // ButtonGroup, setSelected(false) cannot clear the group's choice, so a value that
         // matches no button leaves the earlier selection in place.
         button.setSelected( 
            (current == null && value == null) ||
            (current != null && current.equals(value)) );
      }
   }
   
}
