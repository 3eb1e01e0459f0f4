package com.lorvitec.object.factory;

/**
 * A parameter value of a webject.
 */
public class Param
{
   private String data;

   public Param(String data)
   {
      this.data = data;
   }

   /** Returns the value of the parameter. */
   public String getData()
   {
      return(data);
   }
}
