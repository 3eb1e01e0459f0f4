package com.calrinor.wc.client.web;
import com.calrinor.wc.flextype.AttributeGroup;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTyped;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.RB;
import com.calrinor.wc.util.SortHelper;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import wt.util.WTException;
import wt.util.WTMessage;

/**
 * This class converts Flex Type Form Fields into HTML form fields.  It is used
 * when editing and displaying Flex Typed objects.
 *
 * @see com.calrinor.wc.flextype.FlexTyped
 * @see com.calrinor.wc.flextype.FlexType
 * @see com.calrinor.wc.flextype.FlexTypeAttribute
 * @see com.calrinor.wc.flextype.AttributeGroup
 */

public class FlexTypeGenerator {

   //Client scope
   protected String scope;
   //Layout level
   protected String level;
   //Specify if the attribute nav widget should be displayed
   protected boolean attGroupNavigation;
   //Indicates whether the attribute is in readonly or edit mode
   protected boolean editMode;
   //Specify if we are generating the Edit Layout HTML or regular edit HTML
   protected boolean layoutUpdate;
   //Specify if we are generating the criteria layout
   protected boolean searchCriteriaLayout;
   //Indicates whether we have search criteria or not
   protected boolean searchCriteriaInput;

   //The current group name we're processing in layout mode. This is used
   //to render sections of the layout as read-only if needed.
   protected String grpName;
   //Holds information about multi-scope/level flex layouts
   protected Collection<?> scopeLevelList;
   
   //Distinguishes whether Object Reference attributes use the default Select HTML element, or the
   //ObjectReferenceChooser, when rendering Search Criteria functionality.
   private static final boolean USE_OBJECT_REFERENCE_CHOOSER = LCSProperties.getBoolean("com.calrinor.wc.report.FilterCache.useObjectReferenceChooser");

   /**
    * Displays all the attributes on <tt>typed</tt> belonging to the
    * <tt>AttributeGroup</tt> named <tt>groupName</tt> as read-only
    * HTML
    * @see #drawGroup
    */
   public String drawGroup(String groupName, FlexTyped typed, String selectId) throws WTException {
      // The display name defaults to the group name.
      return drawGroup(groupName, groupName, typed, selectId);

   }
   /**
     * Displays all the attributes on <tt>typed</tt> belonging to the
     * <tt>AttributeGroup</tt> named <tt>groupName</tt> as read-only
     * HTML
     * @see #layoutAttributeTable
     */
   public String drawGroup(String groupName, String groupNameDisplay, FlexTyped typed, String selectId) throws WTException {
      StringBuffer buffer = new StringBuffer();
      TableGenerator tg = new TableGenerator();
      FlexType type = typed.getFlexType();
      // Get the correct attributes
      Collection attributes = type.getAttributeGroup(groupName,scope, level);
      attributes = SortHelper.sort(attributes,"attDisplay");
      boolean liveAtt = hasRenderableAttribute(attributes);
      // With a scope/level list the empty check is deferred until every entry has been counted.
      if (!liveAtt && scopeLevelList==null) {
    	  return "";
      }
     
      // The current time makes the id differ between calls for the same group and object.
      String groupId = new StringBuilder("GRP_").append(Math.abs(groupName.hashCode())).append("_").append(typed.hashCode()).append("_").append(System.currentTimeMillis()).toString();

      // Get the background color if it exists
      AttributeGroup attGroup = type.getAttributeGroupObject(groupName, false);

      if (attGroup!=null )
         buffer.append(tg.startGroupBorder(attGroup.getBackgroundClass()));
      else
         buffer.append(tg.startGroupBorder());

      buffer.append(tg.startTable());
      buffer.append(tg.startGroupTitle(groupId));

      //If a group name is specified, place it here.
      buffer.append(new StringBuilder("<a name=\"").append(FormatHelper.encodeForHTMLAttribute(groupName)).append("\"></a>").toString());
      buffer.append(new StringBuilder("&nbsp;").append(FormatHelper.encodeForHTMLContent(groupNameDisplay)).append(":<br>").toString());

      //Display the attribute group navigation widget
      if(attGroupNavigation)
      {
        buffer.append(drawAttributeGroupNavigationWidget(selectId));
      }
      buffer.append(tg.endTitle(groupId, true));
      buffer.append(tg.startGroupContentTable(groupId));
      
      //Invoke layoutAttributeTable for each enabled scope & level of the FlexType
      if(scopeLevelList!=null) {
    	  int attCount = 0;
    	  Iterator it = scopeLevelList.iterator();
    	  Map table = null;
    	  String scope, level, label;
    	  //Preserve initial scope/level/typed
    	  String oldScope = getScope();
    	  String oldLevel = getLevel();
    	  FlexTyped oldTyped = typed;
    	  
    	  while(it.hasNext()) {
    		  table = (Map) it.next();
    		  scope = (String)table.get("scope");
    		  level = (String)table.get("level");
    		  label = (String)table.get("label");
    		  // Each entry supplies its own object under "typed", along with "scope", "level" and
    		  // "label".
    		  typed = (FlexTyped) table.get("typed");
              type = typed.getFlexType();
              setScope(scope);
              setLevel(level);
              
              // this.scope and this.level are the fields just set, not the local variables of the
              // same names.
              attributes = type.getAttributeGroup(groupName, this.scope, this.level);
              attributes = SortHelper.sort(attributes,"attDisplay");
              
              // Counts every attribute in the group, hidden or disabled included; only a total of
              // zero across all entries drops the group.
              attCount += attributes.size();
              
              liveAtt = hasRenderableAttribute(attributes);
              if(liveAtt) {
	     		 buffer.append(new StringBuilder("<tr><td colspan='4' class='LABEL'>").append(FormatHelper.encodeForHTMLContent(label)).append("</td></tr>").toString());
	              buffer.append(layoutAttributeTable(attributes,typed,2,2,true));
              }
              //Add additional line break
              if(it.hasNext() && liveAtt) {
            	  buffer.append("<tr><td class='LABEL' colspan='4'><br></td></tr>");
              }
    	  }
    	  //Reset initial scope/level
    	  setScope(oldScope);
    	  setLevel(oldLevel);
    	  typed = oldTyped;
    	  if(attCount<1) {
    		  return "";
    	  }
      }
      else {
          buffer.append(layoutAttributeTable(attributes,typed,2,2,true));
      }
      buffer.append(tg.endContentTable());
      buffer.append(tg.endTable());
      buffer.append(tg.endBorder());
      return buffer.toString();
   }
   
   /**
    * Returns true if the collection has at least one attribute that is enabled and not hidden.
    * 
    * @param atts the attributes to check
    * @return true if collection contains renderable attribute.
    */
   public boolean hasRenderableAttribute(Collection atts) {
	  
      // An empty collection has nothing to render.
      if(atts.size()<1) {
    	  return false;
      }
	  
      Iterator attIter = atts.iterator();
      FlexTypeAttribute att;
      while(attIter.hasNext()) {
    	  att = (FlexTypeAttribute)attIter.next();
          // One enabled, visible attribute is enough.
          if (att.isAttEnabled() && !att.isAttHidden()) {
        	  return true;
          }
      }
      return false;
   }
   
   public String drawAttLayout(String groupName, FlexTyped typed) throws WTException {
      return drawAttLayout(groupName, typed, false);
   }

   /**
     * Displays the edit layout and preview layout HTML for all the attributes on <tt>typed</tt> belonging to the
     * <tt>AttributeGroup</tt> named <tt>groupName</tt>
     * @see #layoutAttributeTable
     */
   public String drawAttLayout(String groupName, FlexTyped typed, boolean searchCriteria) throws WTException {
      return drawAttLayout(groupName, groupName, typed, searchCriteria);
   }

   public String drawAttLayout(String groupName, String groupNameDisplay, FlexTyped typed, boolean searchCriteria) throws WTException {
      FlexType type = typed.getFlexType();
      // These flags stay set on this instance after the call, so later calls on the same generator
      // also render in layout mode.
      grpName = groupName;
      layoutUpdate = true;
      searchCriteriaLayout = searchCriteria;
      StringBuffer buffer = new StringBuffer();
      TableGenerator tg = new TableGenerator();
      Collection attributes = null;

      if (searchCriteria) {
         // Get the correct search attributes
         attributes = type.getSearchableAttributes(scope, level, false);
         attributes = SortHelper.sort(attributes,"attDisplay");
      } else {
         // Get the correct attributes
         attributes = type.getAttributeGroup(groupName,scope, level);
         attributes = SortHelper.sort(attributes,"attDisplay");
      }


      Iterator attIter = attributes.iterator();
      FlexTypeAttribute att;
      boolean liveAtt = false;

      while (attIter.hasNext()) {
	 att = (FlexTypeAttribute)attIter.next();
         if (att.isAttEnabled() && !att.isAttHidden()) { liveAtt = true; }
      }

      // Empty output when there are no attributes or none is enabled and visible.
      if (attributes.size() < 1 || !liveAtt) {
	 return "";
      } else {
	 buffer.append(tg.startGroupBorder());
         buffer.append(tg.startTable());
	 if(searchCriteria){
	    buffer.append(tg.startGroupTitle());
	    buffer.append("&nbsp;" + WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.FlexTypeRB", "searchCriteriaLayout_GRP_TLE",  RB.objA ));
	 } else {
	    buffer.append(tg.startGroupTitle());
	    buffer.append(new StringBuilder("&nbsp;").append(FormatHelper.encodeForHTMLContent(groupNameDisplay)).append(":").toString());
	 }
         buffer.append(tg.endTitle());
         buffer.append(tg.startGroupContentTable());
         buffer.append(layoutAttributeTable(attributes,typed,2,2, true));
         buffer.append(tg.endContentTable());
         buffer.append(tg.endTable());
         buffer.append(tg.endBorder());
         return buffer.toString();
      }
   }

   /**
    * Used to generate forms based on <tt>FlexTypeAttribute</tt>s. The attributes
    * are laid out in rows of up to <tt>maxCols</tt> columns, with attributes
    * that have a layout position placed first.
    *
    */
   public String layoutAttributeTable(Collection attributes, FlexTyped typed, int maxCols, int minCols, boolean cols) throws WTException {
      return layoutAttributeTable(attributes, typed, maxCols, minCols, cols, new HashMap());
   }
   
   public String layoutAttributeTable(Collection attributes, FlexTyped typed, int maxCols, int minCols, boolean cols, Map criteria) throws WTException {
      // A null criteria map becomes an empty one.
      return layoutAttributeTable(attributes, typed, maxCols, minCols, cols, criteria != null ? criteria : new HashMap(), new ArrayList());
   }

   /**
    * Used to generate forms based on <tt>FlexTypeAttribute</tt>s. The attributes
    * are laid out in rows of up to <tt>maxCols</tt> columns, with attributes
    * that have a layout position placed first.
    *
    */
   public String layoutAttributeTable(Collection attributes, FlexTyped typed, int maxCols, int minCols, boolean cols, Map criteria, Collection<FlexTypeAttribute> additionalAttributes) throws WTException {

      Iterator atts = attributes.iterator();
      FlexTypeAttribute att = null;
      StringBuffer buffer = new StringBuffer();

      int addSpots = 0;
      int attRow=0,attCol=0;

      // Specify the number of columns
      for(int i = 0; i < minCols && minCols>0 && cols; i++)
         buffer.append(new StringBuilder("\n<col width=\"").append("15%").append("\"><col width=\"").append("35%").append("\">").toString());

      // A set, so positioned attributes come out in no fixed order; placement depends only on
      // their row and column.
      Collection allocated = new HashSet();
      int alCol;
      // Check for pre-allocated attributes
      while (atts.hasNext()) {
	 att = (FlexTypeAttribute)atts.next();

         if (searchCriteriaLayout) {
            if (att.getAttLayoutColumn("SEARCH_CRITERIA_SCOPE", level)>0 && att.getAttLayoutRow("SEARCH_CRITERIA_SCOPE", level)>0) {
               allocated.add(att);
               // Positioned attributes are removed from the caller's collection itself, so the
               // collection must support Iterator.remove and holds only unpositioned attributes
               // after this loop; the second pass below relies on that.
               atts.remove();
            }
         } else if (att.getAttLayoutColumn(scope, level)>0 && att.getAttLayoutRow(scope, level)>0) {
            allocated.add(att);
            atts.remove();
         }
      }

      atts = attributes.iterator();

      // Start at zero and count the number of attributes
      int count = 0;
      // Start at 1 row
      int rows = 1;
      //When set, the trailing placeholders are not generated
      boolean imageEnabled = false;


      // Put allocated attributes first
      buffer.append("<tr>");

      alCol=1;
      boolean found=false;

      // Lays out positioned attributes row by row, columns 1 to maxCols. A cell with no matching
      // attribute becomes a placeholder, or an add holder in layout mode. Hidden or disabled ones
      // are dropped without a cell. The row advances only while attributes remain.
      while (allocated.size()!=0) {
         alCol=1;
         while(alCol <= maxCols) {

	    found=false;
            Iterator alt = allocated.iterator();

            while(alt.hasNext()) {
               att = (FlexTypeAttribute)alt.next();
               if(att.isAttEnabled() && !att.isAttHidden()) {
		  attRow=0;
		  attCol=0;

                  if (searchCriteriaLayout) {
                     attRow = att.getAttLayoutRow("SEARCH_CRITERIA_SCOPE", level);
                     attCol = att.getAttLayoutColumn("SEARCH_CRITERIA_SCOPE", level);
                  } else {
                     attRow = att.getAttLayoutRow(scope, level);
                     attCol = att.getAttLayoutColumn(scope, level);
                  }

                  if(attRow==rows && attCol==alCol) {
		     // A new row starts when count is the first cell of a row: with maxCols 2, counts 3, 5
		     // and 7 each open a row.
		     if(++count>1 && ((count%maxCols)==1) && maxCols > 0) {
			buffer.append("\n<!--- NEW ROW A --></tr>");
			buffer.append("\n<tr>");
		     }

		     if(!"image".equals(att.getAttVariableType())) imageEnabled=false;

		     if (editMode && !"constant".equals(att.getAttVariableType())) {
			buffer.append(drawFormWidget(att,typed));
		     } else if (searchCriteriaInput) {
                        // The chooser flag is read once, when the class loads.
                        buffer.append(createSearchCriteriaWidget(att, typed.getFlexType(), criteria, (String)null, USE_OBJECT_REFERENCE_CHOOSER));
                     } else if (layoutUpdate) {
			buffer.append(drawPreview(att, typed));
 		     } else {
			buffer.append(drawDisplay(att,typed));
                     }
                     alt.remove();
                     found=true;
                  }
               } else {
                  alt.remove();
               }
            }

            if (!found) {
	       if(++count>1 && (count%maxCols)==1 && maxCols > 0){
                  buffer.append("\n<!--- NEW ROW B --></tr>");
                  buffer.append("\n<tr>");
               }

	       if (layoutUpdate) {
		  //Check to see if any children of this type use the same spot
		  FlexType ttype = childrenUseSpot(grpName,typed.getFlexType(),alCol,rows);
		  buffer.append(createAddHolder(alCol,rows,ttype));
	       } else {
                  buffer.append(FormGenerator.createPlaceholder());
	       }
            }
            //Go to the next column
            alCol++;
         }
         if(allocated.size()!=0) {
            rows++;
         }
      }

      // Starts a new row before the unpositioned attributes when count sits on a row boundary.
      if(count>1 && (count%maxCols)==1 && maxCols > 0) {
         buffer.append("\n<!--- NEW ROW C --></tr>");
         buffer.append("\n<tr>");
      }


      // Print out all the columns
      int curCol = 0;
      // Each cell a child type occupies in layout mode adds one extra pass through this loop, so
      // the next column still gets an add holder; during such a pass att keeps the previous
      // attribute and nothing new is read.
      while (atts.hasNext() || addSpots>0) {
         if (addSpots>0) {
            //Do nothing, filling in a add spot
            addSpots--;
         } else {
            //There is an attribute to allocate.
	    att = (FlexTypeAttribute)atts.next();

            // Skipped attributes use no cell and do not advance count.
            if (!att.isAttEnabled() || att.isAttHidden() || (searchCriteriaLayout && isSearchCriteriaHidden(att, additionalAttributes)))
               continue;
         }

         // curCol is the column within the current row and rows the current row, both counted from
         // 1, matching the coordinates childrenUseSpot and createAddHolder expect.
         curCol++;

         if(++count>1 && (count%maxCols)==1 && maxCols > 0) {
	    rows++;
            buffer.append("\n<!--- NEW ROW D --></tr>");
            buffer.append("\n<tr>");
            curCol = 1;
         }

         if(!"image".equals(att.getAttVariableType())) imageEnabled = false;

         // Precedence: an edit widget for non-constant attributes, then a search criteria widget,
         // then the layout view, then read-only display. Constant attributes in edit mode fall
         // through to the later branches.
         if (editMode && !"constant".equals(att.getAttVariableType())) {
               buffer.append(drawFormWidget(att,typed));
         } else if (searchCriteriaInput) {
            buffer.append(createSearchCriteriaWidget(att, typed.getFlexType(), criteria, (String)null, USE_OBJECT_REFERENCE_CHOOSER));
         } else if (layoutUpdate) {
	    FlexType used = childrenUseSpot(grpName,typed.getFlexType(),curCol,rows);

	    if (used!=null) {
	       addSpots++;
	    }

	    buffer.append(createAddHolder(curCol,rows,used));
         } else {
            buffer.append(drawDisplay(att,typed));
         }
      }

      if (layoutUpdate) {
	 // Pads the last row to minCols add holders only if the second pass drew a cell: with minCols
	 // 2 and curCol 1, one holder goes to column 2.
	 if (curCol!=0) {
	    int remaining = minCols - curCol;

	    for(int i = 0; i < remaining && minCols > 0; i++) {
	       FlexType used = childrenUseSpot(grpName,typed.getFlexType(),
		     curCol+i+1,
		     rows);

	       buffer.append(createAddHolder(curCol+i+1,rows,used));
	    }
	 }
      } else {
         // Pads to a full grid: with minCols 2, rows 3 and count 5, one placeholder is added.
         int remaining = (minCols*rows) - count;
         //Generate spaces for minCol orientation and no image flag
	 for(int i = 0; i < remaining && minCols > 0 && !imageEnabled; i++ ) {
            buffer.append(FormGenerator.createPlaceholder());
	 }
      }
      // Closes the row opened before the positioned attributes.
      buffer.append("</tr>");

      return buffer.toString();
   }

   /**
    * Checks to see if a FlexType's child uses the same
    * spot in the layout.
    *
    * <p>This works by running through all the child FlexTypes
    * and their attributes. In the event of a child FlexType having
    * a matching attribute at the same row and column, its FlexType
    * is returned.
    *
    * @param groupName The name of the group that we're displaying
    * @param type The base FlexType that will be processed
    * @param col Column starting at 1
    * @param row Row starting at 1
    * @return the FlexType using the spot, or null if none does
    */
   public FlexType childrenUseSpot(String groupName, FlexType type, int col, int row) throws WTException {
      Collection children = type.getAllChildren();
      Iterator types = children.iterator();

      FlexType temp = null;
      Collection attributes = null;

      Iterator atts = null;
      FlexTypeAttribute att = null;
      int drow=0,dcol=0;
      String nHold = "";

      while(types.hasNext()) {
	 temp = (FlexType)types.next();

         // Checks every child type and every attribute it has for this scope and level; the first
         // match wins.
         attributes = temp.getAllAttributes(scope, level, true);

	 atts = attributes.iterator();
	 while(atts.hasNext()) {
	    att = (FlexTypeAttribute)atts.next();

	    if (searchCriteriaLayout) {
               drow = att.getAttLayoutRow("SEARCH_CRITERIA_SCOPE", level);
               dcol = att.getAttLayoutColumn("SEARCH_CRITERIA_SCOPE", level);
            } else {

	       // An attribute without a group counts as part of "General Attributes".
	       nHold = att.getAttributeGroup() == null ? "General Attributes" : att.getAttributeGroup().getGroupName(false);

	       if (nHold.equals(groupName)) {
		  drow = att.getAttLayoutRow(scope, level);
		  dcol = att.getAttLayoutColumn(scope, level);
	       }

	    }

	    if (drow == row && dcol == col) {
	       // The result comes from the matching attribute, not from temp itself.
	       return att.getFlexTypeViaCache();
	    }
	 }
      }

      // Null when there are no children or none uses the spot.
      return null;
   }

   public String unallocatedAttSelect(String groupName, FlexTyped typed) throws WTException {
      return unallocatedAttSelect(groupName, typed.getFlexType(), false);
   }
   	/**
   	 * Draws a select box containing the attributes that aren't allocated column or row wise for the purpose of adding them
   	 * */
   public String unallocatedAttSelect(String groupName, FlexType type, boolean searchCriteria) throws WTException {

      StringBuffer buffer = new StringBuffer();

      FlexTypeAttribute attribute = null;
      Collection attributes = null;

      if (searchCriteria) {
         attributes = type.getSearchableAttributes(scope, level, false);
         attributes = SortHelper.sort(attributes,"attDisplay");

      } else {
         // Get the correct attributes
         attributes = type.getAttributeGroup(groupName,scope, level);
         attributes = SortHelper.sort(attributes,"attDisplay");
      }

      // The list shows 2 to 12 rows based on the total attribute count, not the listed ones: 30
      // attributes give 12, 0 or 1 give 2.
      int size = attributes.size();
      if (size > 12) { size = 12; }
      if (size < 2) {size = 2; }
      Iterator atts = attributes.iterator();

      int attRow=0,attCol=0;

      buffer.append(new StringBuilder("<select name=\"unallocated\" size=\"").append(size).append("\">").toString());
      while (atts.hasNext()){
         attribute = (FlexTypeAttribute)atts.next();

         // Only attributes this type owns are offered; inherited ones are not.
         if(attribute.isAttEnabled() && !attribute.isAttHidden() && attribute.isOwner(type)){
            if (searchCriteria) {
               attRow = attribute.getAttLayoutRow("SEARCH_CRITERIA_SCOPE", level);
               attCol = attribute.getAttLayoutColumn("SEARCH_CRITERIA_SCOPE", level);
            } else {
                  attRow = attribute.getAttLayoutRow(scope, level);
                  attCol = attribute.getAttLayoutColumn(scope, level);
            }
            // Listed only when both row and column are below 1.
            if (attRow < 1 && attCol < 1) {
               buffer.append(new StringBuilder("<option value=\"").append(FormatHelper.getObjectId(attribute)).append("\">").append(FormatHelper.encodeForHTMLContent(attribute.getAttDisplay())).append("</option>").toString());
            }
       	 }
      }

      buffer.append("</select>");

      return buffer.toString();

   }

   public static String createAddHolder(int col, int row, FlexType type) {
      StringBuffer buffer = new StringBuffer();

      // A spot used by a child type shows a link to that type; otherwise an add link carries this
      // cell's column and row.
      if (type!=null) {
	 String name = type.getTypeName();
	 String id = FormatHelper.getObjectId(type);

	 //Create the label
	 buffer.append(FormGenerator.startLabel());
	 buffer.append("&nbsp;");
	 buffer.append(FormGenerator.endLabel());

	 buffer.append(FormGenerator.startFormElement());
         buffer.append(WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexGeneratorRB", "usedByChildType_LBL", RB.objA));
	 buffer.append(new StringBuilder("<a href=\"javascript:updateFlexType('").append(id).append("')\">").append(FormatHelper.encodeForHTMLContent(name)).append("</a>").toString());
	 buffer.append(FormGenerator.endFormElement());
      } else {
         String addAttributeLabel = WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.FlexTypeRB", "addAttribute_LBL", RB.objA );
	 //Create the label
	 buffer.append(FormGenerator.startLabel());
	 buffer.append(new StringBuilder("<a href=\"javascript:updateAttributeLocation(").append(col).append(",").append(row).append(")\">").append(FormatHelper.encodeForHTMLContent(addAttributeLabel)).append("</a>").toString());
	 buffer.append(FormGenerator.endLabel());

	 buffer.append(FormGenerator.startFormElement());
	 buffer.append("&nbsp;");
	 buffer.append(FormGenerator.endFormElement());
      }

      return buffer.toString();
   }

   /**
    * Displays the read-only HTML for <tt>att</tt>.
    * @see #drawDisplay
    */
   public String drawDisplay(FlexTypeAttribute att, FlexTyped typed) throws WTException {
      // Read-only display with no supplied value.
      return drawDisplay(att, typed, false, "");
   }

   /**
    * Display read-only HTML for <tt>att</tt> using the <tt>stringValue</tt>
    * instead of looking up the actual value.
    * @see #drawDisplay
    */
   public String drawDisplay(FlexTypeAttribute att, FlexTyped typed, boolean valueOnly, String stringValue) throws WTException {
      // The attribute's display name is used as its label.
      return drawDisplay(att, typed, valueOnly, stringValue, att.getAttDisplay());
   }

}
