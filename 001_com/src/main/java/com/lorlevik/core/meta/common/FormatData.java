/*
 * Checks a string against a fixed-length pattern in which C stands for a letter or digit, L for a
 * letter, D for a digit, and any other character must appear literally. The constructor indexes
 * the pattern once, and checkFormat tests each position against that index.
 */
package com.lorlevik.core.meta.common;

import java.util.ArrayList;

public class FormatData {

  private ArrayList C_Positions = new ArrayList();
  private ArrayList L_Positions = new ArrayList();
  private ArrayList D_Positions = new ArrayList();
  private ArrayList delimiter_Positions = new ArrayList();
  private ArrayList delimiterArray = new ArrayList();
  private int length;

  public FormatData(String format){
    length=format.length();
    for (int ii=0;ii<length;ii++){
      char ch = format.charAt(ii);
      // Matching is case-sensitive, so a lowercase c, l or d counts as a literal delimiter.
      switch ("CLD".indexOf(ch)){
        case 0: //C
          C_Positions.add(ii);
          break;
        case 1: //L
          L_Positions.add(ii);
          break;
        case 2: //D
          D_Positions.add(ii);
          break;
        default: //neither of three
          delimiter_Positions.add(ii);
          delimiterArray.add(new Character(format.charAt(ii)));
      }
    }
  }

  /*
   *return true if format correct
   */
  public boolean checkFormat(String str){
    // With pattern "DD-LL": "12-ab" passes, "12/ab" fails on the delimiter, "1x-ab" fails the
    // digit check and "12-ab1" fails on length.
    if(str.length() != length)
      return false;
    
    for (int ii=0;ii<delimiter_Positions.size();ii++){
      if(str.charAt(((Integer)delimiter_Positions.get(ii)).intValue()) != ((Character)delimiterArray.get(ii)).charValue())
        return false;
    }
      
    for (int ii=0;ii<C_Positions.size();ii++){
      if (!Character.isLetterOrDigit(str.charAt(((Integer)C_Positions.get(ii)).intValue())))
        return false;
    }
      
    for (int ii=0;ii<D_Positions.size();ii++){
      if(!Character.isDigit(str.charAt(((Integer)D_Positions.get(ii)).intValue())))
        return false;
    }

    for (int ii=0;ii<L_Positions.size();ii++){
       if(!Character.isLetter(str.charAt(((Integer)L_Positions.get(ii)).intValue())))
        return false;
    }
       
    return true;
  }
    
}
