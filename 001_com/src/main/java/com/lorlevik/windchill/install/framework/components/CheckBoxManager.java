/*
 * Binds a group of check boxes to one array variable. Each box is registered under a distinct
 * value string. initializeFromVariables reads the array and ticks the boxes whose values it holds,
 * and storeToVariables writes back the values of the ticked boxes. The value-to-box map is the
 * only state, so every box must be added before initializeFromVariables runs, or a late box keeps
 * whatever state it had.
 */
package com.lorlevik.windchill.install.framework.components;

import com.lorlevik.windchill.install.framework.Log;
import com.lorlevik.windchill.install.framework.VariableAccess;
import com.lorlevik.windchill.install.framework.VariableBound;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JCheckBox;

import org.apache.log4j.Logger;

/**
 * This class allows us to get/set values to an array variable
 * and get set seleciton for a check box panel - handles 
 * setting them all to false at the start of a set.
 */
public class CheckBoxManager implements VariableBound
{
   static final Logger log = Logger.getLogger( CheckBoxManager.class );
   private String variableName_;
   /**
    * Maps each bound value to the single check box that stands for it.
    */
   private HashMap valueToButton_;
   public CheckBoxManager( String variableName )
   {
      this.variableName_ = variableName;
      valueToButton_ = new HashMap();
   }
   public void addCheckBox( JCheckBox checkBox, String value )
   {
      // Keys must be unique, so a second box for the same value is refused.
      if ( valueToButton_.get( value ) != null )
         throw new IllegalStateException( "Unable to create a managed checkbox group " +
                                          "with more than one checkbox bound to the variable " +
                                          "value: " + value );
      valueToButton_.put( value, checkBox );
   }
   public void initializeFromVariables( VariableAccess va )
   {
      String[] values = va.getVariableArray( variableName_ );
      StringBuffer buff = new StringBuffer();
      // A null array logs as an empty string, and a null entry adds nothing between its commas, so
      // {"a", null, "c"} logs as "a,,c".
      for ( int i = 0; values != null && i < values.length; i++ )
      {
         if ( i > 0 ) buff.append( ',' );
         if ( values[i] != null ) buff.append( values[i] );
      }
      Log.logDebugMessage( VariableBound.class, "3",
                           new Object[] {getClass().getName(), variableName_, buff.toString()} );
      this.setValues( values );
   }
   public void storeToVariables( VariableAccess va )
   {
      va.setVariableArray( variableName_, getValues() );
   }
   private String[] getValues()
   {
      // Values come out in HashMap order, so the stored array need not follow the order in which
      // boxes were added.
      ArrayList list = new ArrayList( valueToButton_.size() );
      Iterator iter = valueToButton_.keySet().iterator();
      String value;
      while ( iter.hasNext() )
      {
         value = (String) iter.next();
         if ( ((JCheckBox)valueToButton_.get( value )).isSelected() &&
              !list.contains( value ) )
         {
            list.add( value );
         }
      }
      // With nothing ticked, the result is an empty array, not null.
      String[] array = (String[]) list.toArray( new String[0] );
      return array;
   }
   private void setValues( String[] values )
   {
      // Every box is cleared first, so a value missing from the variable leaves its box unticked
      // instead of keeping an earlier state.
      Iterator iter = valueToButton_.values().iterator();
      while ( iter.hasNext() )
      {
         ((JCheckBox) iter.next()).setSelected( false );
      }
      if ( values == null ) return;
      JCheckBox checkBox;
      for ( int i = 0; i < values.length; i++ )
      {
         // Values with no registered box are skipped without error.
         checkBox = (JCheckBox) valueToButton_.get( values[i] );
         if ( checkBox != null ) checkBox.setSelected( true );
      }
   }
}
