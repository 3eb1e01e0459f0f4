package com.calrinor.wc.client.web;

import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.flextype.FlexTypeScopeDefinition;
import com.calrinor.wc.flextype.FlexTyped;
import com.calrinor.wc.flextype.ForiegnKeyDefinition;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.product.LCSProduct;
import com.calrinor.wc.util.ACLHelper;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.RB;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import wt.fc.WTObject;
import wt.util.WTException;
import wt.util.WTMessage;

public class FlexTypeGenerator {

	protected String level;

	protected boolean update;
	protected boolean create;
	protected boolean disableMappedAttributes;

	protected Collection<?> scopeLevelList;
	
	protected boolean usingLCSMOATable = false;
	
	protected boolean skipSecLevelRequiredAttValidation = false;

	public static final String WT_IMAGE_LOCATION = LCSProperties.get("flexPLM.windchill.ImageLocation");

	private FlexType flexType;
	
	public String drawSearchReplaceMenuItem(FlexTypeAttribute att , String searchElementName , String replaceElementName , boolean checkAccess) throws WTException {
		return drawSearchReplaceMenuItem( att , searchElementName , replaceElementName , att.getAttKey() , checkAccess );
	}
	
	public String drawSearchReplaceMenuItem(FlexTypeAttribute att , String searchElementName , String replaceElementName , String usedKey , boolean checkAccess) throws WTException {
		
		String usedKeyEncoded = FormatHelper.encodeForJavascript( usedKey );
		searchElementName = FormatHelper.encodeForJavascript( searchElementName );
		replaceElementName = FormatHelper.encodeForJavascript( replaceElementName );
		String replaceButton = FormatHelper.encodeAndFormatForHTMLContent( (String)WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.FlexGeneratorRB", "replace_Btn",  RB.objA) );
		String addSelectionsButton = FormatHelper.encodeAndFormatForHTMLContent( (String)WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.FlexGeneratorRB", "addSelections_Btn",  RB.objA) );
		String removeSelectionsButton = FormatHelper.encodeAndFormatForHTMLContent( (String)WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.FlexGeneratorRB", "removeSelections_Btn",  RB.objA) );
		String appendSelectedOptionsToAllRecordsTitle = FormatHelper.encodeAndFormatForHTMLContent( (String)WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.FlexGeneratorRB", "appendSelectedOptionsToAllRecords_TLE" ,  RB.objA) );
		String removeSelectedOptionsToAllRecordsTitle = FormatHelper.encodeAndFormatForHTMLContent( (String)WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.FlexGeneratorRB", "removeSelectedOptionsToAllRecords_TLE" ,  RB.objA) );
		

		// Attributes the current mode may not write get only a line break and no button. Update
		// mode checks updateable, create mode checks settable, and when neither flag is set this
		// check passes.
		if((update && !att.isAttUpdateable()) || (create && !att.isAttSettable())) {
			return "<br>";
		} else {
			// Access rights are checked only when checkAccess is true, and only after the
			// attribute itself allows the write.
			if (checkAccess && (((update && !ACLHelper.hasEditAccess(att)) || (create && !ACLHelper.hasCreateAccess(att))))) {
				return "<br>";
			} else {
				StringBuffer buffer = new StringBuffer();
						
				if (replaceElementName == null) replaceElementName = att.getAttributeName();
				String replaceElementDisplay = replaceElementName + "Display";
				
				// Date searches read a separate element. For example, "dueDate" becomes
				// "dueDateDateString". This runs before the type branches, so the date branch
				// below already sees the suffixed name.
				if (att.getAttVariableType().equals("date")) {
					searchElementName = searchElementName + "DateString";
				}
				
				// These first three branches add no trailing line break, while the later ones do.
				if (att.getAttVariableType().equals("choice") || att.getAttVariableType().equals("object_ref_list")) {
					buffer.append( "<a class='button' onClick=\"javascript:searchReplace('select', '" + usedKeyEncoded + "', document.getElementById('" + searchElementName + "'), document.getElementById('" + replaceElementName + "'), '')\">" + replaceButton + "</a>" );

				} else if (att.getAttVariableType().equals("boolean") ||
					att.getAttVariableType().equals("moaEntry") ||
					att.getAttVariableType().equals("composite") ||
					att.getAttVariableType().equals("constant")) {
					
						buffer.append( "<a class='button' onClick=\"javascript:searchReplace('input', '" + usedKeyEncoded + "', document.getElementById('" + searchElementName + "'), document.getElementById('" + replaceElementName + "'), '')\">" + replaceButton + "</a>" );
				
					} else if (att.getAttVariableType().equals("currency") ||
						att.getAttVariableType().equals("float") ||
						att.getAttVariableType().equals("integer") ||
						att.getAttVariableType().equals("date")) {
						
							// numeric and date replace values are read from the separate "Input" element
							buffer.append( "<a class='button' onClick=\"javascript:searchReplace('input', '" + usedKeyEncoded + "', document.getElementById('" + searchElementName + "'), document.getElementById('" + replaceElementName + "Input'), '')\">" + replaceButton + "</a>" );
					
						} else if (att.getAttVariableType().equals("moaList")) {
								
									buffer.append( "<a class='button' onClick=\"javascript:searchReplace('input', '" + usedKeyEncoded + "', document.getElementById('" + searchElementName + "'), document.getElementById('" + replaceElementName + "'), '')\">" + replaceButton + "</a>" );
									// For moaList, the flag pair false,true removes the selected
									// options from every record, and true,false appends them.
									buffer.append( "<a class='button' title='" + removeSelectedOptionsToAllRecordsTitle + "' onClick=\"javascript:autoFillColumn('input', '" + usedKeyEncoded + "', document.getElementById('" + replaceElementName + "'), '', false, true)\">" + removeSelectionsButton + "</a>" );
									buffer.append( "<a class='button' title='" + appendSelectedOptionsToAllRecordsTitle + "' onClick=\"javascript:autoFillColumn('input', '" + usedKeyEncoded + "', document.getElementById('" + replaceElementName + "'), '', true, false)\">" + addSelectionsButton + "</a>" );
									buffer.append("<br>");

							} else if(att.getAttVariableType().equals("textArea")) {
				
									buffer.append( "<a class='button' onClick=\"javascript:searchReplace('textarea', '" + usedKeyEncoded + "', document.getElementById('" + searchElementName + "'), document.getElementById('" + replaceElementName + "'), '')\">" + replaceButton + "</a>" );
									buffer.append("<br>");

							} else if (att.getAttVariableType().equals("object_ref")) {

									// replaceElementDisplay goes into the call unquoted, so the
									// browser reads it as a script expression rather than a string
									// literal.
									buffer.append( "<a class='button' onClick=\"javascript:searchReplace('input', '" + usedKeyEncoded + "',document.getElementById('" + searchElementName + "'), document.getElementById('" + replaceElementName + "'), " + replaceElementDisplay + ")\">" + replaceButton + "</a>" );
									buffer.append("<br>");

								} else if (att.getAttVariableType().equals("image") || 
									att.getAttVariableType().equals("derivedString") || 
									att.getAttVariableType().equals("derived") || 
									att.getAttVariableType().equals("sequence")  ||
									att.getAttVariableType().equals("driven")) {

									// Image, derived, sequence and driven values are not edited
									// here, so they get only a line break.
									buffer.append("<br>");

								} else {
									// Any type not listed above falls back to a plain input
									// replace.
									buffer.append( "<a class='button' onClick=\"javascript:searchReplace('input', '" + usedKeyEncoded + "', document.getElementById('" + searchElementName + "'), document.getElementById('" + replaceElementName + "'), '')\">" + replaceButton + "</a>" );
									buffer.append("<br>");
			}
			
			return buffer.toString();
		}
		}
	}
	
	/**
	 * For a reference attribute, collects "refKey.attKey" for every attribute of the referenced
	 * type at its scope and level. For example, "supplier" and "name" give "supplier.name".
	 * Nothing is added for a null reference, for "USER", or when the reference has no flex type
	 * class.
	 */
	protected void addAllPartnerAttributes(FlexTypeAttribute fta, Map hash) throws WTException {

		String scope = null;
		String level = null;
		FlexType refType = null;
		try {
			ForiegnKeyDefinition ref = fta.getRefDefinition();
			if (ref == null || "USER".equals(ref.getName()) || ref.getFlexTypeClass() == null) {
				return;
			}
			// A throwaway instance of the referenced class lets the scope definition work out its
			// scope and level. It needs a public no-argument constructor, and any reflection
			// failure is rethrown as a WTException.
			Class c = Class.forName(ref.getRefClass());
			FlexTyped typed = (FlexTyped)c.newInstance();
			refType = fta.getRefType();
			// When the attribute names no specific type, the root type of the referenced class is
			// used.
			if (refType == null) {
				refType = FlexTypeCache.getFlexTypeRootByClass(ref.getFlexTypeClass());
			}
			FlexTypeScopeDefinition def = refType.getFlexTypeScopeDefinition();	
			scope = def.getScopeUsed(typed);
			level = def.getLevelUsed(typed);
		} catch (Exception e) { 
			e.printStackTrace();
			throw new WTException(e);
		}

		// A blank scope or level is passed on as null instead of an empty string.
		if (!FormatHelper.hasContent(scope)) scope = null; 
		if (!FormatHelper.hasContent(level)) level = null;

		Collection attCollection = new ArrayList(refType.getAllAttributes(scope, level, false)); 
		Collection partnerObjAttributes = new ArrayList();

		FlexTypeAttribute ta = null;
		Iterator it = null; 
		String attKey = fta.getAttKey();	
		
		for (it = attCollection.iterator();it.hasNext();) {
			ta = (FlexTypeAttribute)it.next();
			partnerObjAttributes.add( attKey + "." + ta.getAttKey());
		}
		
		// The map gets an entry only when the referenced type has at least one attribute.
		if (partnerObjAttributes.size() > 0) {
			hash.put(fta, partnerObjAttributes);
		}
	}	
	
	/**
	 * Collects the used keys whose text before the first dot equals this attribute's key, so
	 * "supplier.name" matches "supplier". Keys without a dot are skipped, and a null or empty
	 * collection leaves the map unchanged.
	 */
	protected void checkAttributeExistsAsPartnerObject(FlexTypeAttribute fta, Collection usedAttKeys, Map hash) {

		
		String ftaKey = fta.getAttKey();						

		if (usedAttKeys == null || usedAttKeys.size() < 1) {
			return;
		}

		Iterator it = usedAttKeys.iterator();
		String name = null;
		Collection partnerObjAttributes = new Vector();
		while (it.hasNext()) {
			name = (String)it.next();
			
			if (name.indexOf(".") < 0) continue;

			String sName = name.substring(0, name.indexOf("."));
			
			if (sName.equals(ftaKey)) {
				partnerObjAttributes.add(name);
			}	
		}
		
		if (partnerObjAttributes.size() > 0) {
			hash.put(fta, partnerObjAttributes);
		}
	}	
	
	public void setUsingLCSMOATable( boolean usingLCSMOATable ) {
		this.usingLCSMOATable = usingLCSMOATable;
	} 

	public boolean getUsingLCSMOATable() {
		return usingLCSMOATable;
	}
	
	public String drawLayoutCell(String display, String id, int col, int row) {

	  StringBuffer buffer = new StringBuffer();

	  buffer.append("<td nowrap ");

	  buffer.append("class='TBLL' ");

	  // The "col,row" id is what the cell-selection script receives through this element.
	  buffer.append("id='" + col + "," + row + "' ");

	  buffer.append("onClick=\"selectCell(this)\">");

	  if (id != null) {
		buffer.append("<div id='" + FormatHelper.encodeForHTMLAttribute( id ) + "'>");
		buffer.append( "&nbsp;&nbsp;&nbsp;" + FormatHelper.encodeForHTMLContent( display ) + "&nbsp;&nbsp;&nbsp;" );
	  } else {
		String cols = col + "";
		String rows = row + "";
		buffer.append("<div id='blankElem"+cols+rows+"'>");
		buffer.append("&nbsp;");
	  }

	  buffer.append("</div>");

	  buffer.append("</td>\n");

	  return buffer.toString();

	}
	
	public String drawLayoutColumns(String tableName, Collection atts, Map displayMap) {

		StringBuffer buffer = new StringBuffer();

		TableGenerator tg = new TableGenerator();

		tg.startBorder();

		buffer.append( "<table id='"+FormatHelper.encodeForHTMLAttribute(tableName)+"' border='0' width='30%'>\n" );

		buffer.append( "<tr>\n" );

		// Every cell goes into a single row: row stays 0 and col counts up once per attribute.
		int col = 0;
		int row = 0;

		for (Iterator it = atts.iterator(); it.hasNext();) {

			String id = (String) it.next();

			String display = (String)displayMap.get( id );

			buffer.append(drawLayoutCell(display, id, col, row));

			col++;

		}

		buffer.append( "</tr>\n" );

		buffer.append( "</table>\n" );

		tg.endBorder();

		return buffer.toString();

	}

	public String drawLayoutColumnsControls(String tableName) {

		StringBuffer buffer = new StringBuffer();
		buffer.append( "<td><a title=\"Move Left\" href=\"javascript:moveCell('left','" + FormatHelper.encodeForJavascript(tableName) + "')\"><img src=\"" + WT_IMAGE_LOCATION + "/button_prev.png\" alt=\"Move Cell Left\"></a></td>" );
		
		buffer.append( "<td><a title=\"Move Right\" href=\"javascript:moveCell('right','" + FormatHelper.encodeForJavascript(tableName) + "')\"><img src=\"" + WT_IMAGE_LOCATION + "/button_next.png\" alt=\"Move Cell Right\"></a></td>" );
		return buffer.toString();

	}
	
	/**
	 * Only keys that have a column in columnMap are kept. columns and attList are appended
	 * together, so they stay in step. A key such as "product.name" adds "name" to attList. A dot
	 * at index 0 leaves the key whole.
	 */
	public void extractColumns(Collection colKeys, Map columnMap, Collection attList , Collection columns) {

		Iterator it = colKeys.iterator();
		String tempKey = "";
		TableColumn potentialColumn = null;
		
		while (it.hasNext()) {
			tempKey = (String)it.next();
			potentialColumn = (TableColumn)columnMap.get(tempKey);
			if (potentialColumn != null) {
				columns.add( potentialColumn );
				if (tempKey.indexOf(".") > 0) {
					tempKey = tempKey.substring(tempKey.indexOf(".") + 1, tempKey.length() );
				}
				attList.add( tempKey );
			}
		}
	}
	
	/**
	 * Takes one object id and writes the generated details HTML to a file. A product gets a single
	 * PRODUCT scope/level entry. Any other type uses its scope definition's scope and level, when
	 * it has one. The process always exits with status 0, even after an error.
	 */
	public static void main(String[] args) {
		if (args.length > 0) {
			try {
				String id = args[0];

				// find the object by object ID
				WTObject object = (WTObject)LCSQuery.findObjectById(id);

				if( object instanceof FlexTyped) {
					FlexTyped typed = (FlexTyped)object;

					FlexTypeGenerator pftg = new FlexTypeGenerator();

					if (typed instanceof LCSProduct) {
						Collection scopeLevelList = new Vector();

						HashMap table = new HashMap();
						table.put("scope", "PRODUCT");
						table.put("level", "PRODUCT");
						table.put("label", "Product");
						table.put("typed", typed);
						table.put("multiObject_typed", typed);
						table.put("moduleName", "PRODUCT");
						table.put("image_typed", typed);

						
						scopeLevelList.add(table);

						pftg.setScopeLevelList( scopeLevelList );
						pftg.setSingleLevel( true );
						pftg.setModuleName( "PRODUCT" );

					} else {

						FlexType type = typed.getFlexType();
						FlexTypeScopeDefinition def = type.getFlexTypeScopeDefinition();

						if (def != null) {
							pftg.setScope( def.getScopeUsed(typed) );
							pftg.setLevel( def.getLevelUsed(typed) );
						}

					}
					
					// generate the details HTML and write it to a file
					String results = pftg.generateDetails(typed);
					
					BufferedWriter out = new BufferedWriter ( new FileWriter ("D:\\ptc\\wc8\\Windchill\\codebase\\rfa\\temp\\pdfexport\\files\\test.html" ) );
					out.write( results );
					out.flush();
					out.close();
				}
				else {
					System.out.println("Not a FlexTyped object...can not be used with PDFFlexTypeGenerator");
				}


			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
		else {
			System.out.println("USAGE: windchill com.calrinor.wc.client.web.pdf.PDFFlexTypeGenerator [object id]");
		}
		System.exit(0);
	}

	public boolean isDisableMappedAttributes() {
		return disableMappedAttributes;
	}

	public void setDisableMappedAttributes(boolean disableMappedAttributes) {
		this.disableMappedAttributes = disableMappedAttributes;
	}
	
	public static final boolean isMappedAttribute(FlexTyped typed, FlexTypeAttribute att) throws WTException{
		return isMappedAttribute(typed.getFlexType(), att);
	}
	
	/**
	 * This delegates to the cache; the FlexTyped overload resolves the object's own type first.
	 */
	public static final boolean isMappedAttribute(FlexType type, FlexTypeAttribute att)throws WTException{
		boolean isMapped = false;
		isMapped = FlexTypeCache.isMappedAttribute(type, att);
		
		return isMapped;
	}

	public boolean isSkipSecLevelRequiredAttValidation() {
		return skipSecLevelRequiredAttValidation;
	}

	public void setSkipSecLevelRequiredAttValidation(
			boolean skipSecLevelRequiredAttValidation) {
		this.skipSecLevelRequiredAttValidation = skipSecLevelRequiredAttValidation;
	}

	public FlexType getFlexType() {
		return flexType;
	}

	public void setFlexType(FlexType flexType) {
		this.flexType = flexType;
	}

	
	/**
	 * This method determines if search criteria attribute should be hidden or not.
	 *
	 * @param att 					FlexTypeAttribute
	 * @param additionalAttributes	Collection<FlexTypeAttribute>
	 * @return 						true if the attribute should be hidden
	*/
	private boolean isSearchCriteriaHidden ( FlexTypeAttribute att , Collection<FlexTypeAttribute> additionalAttributes ) throws WTException {
		boolean returnVal = true;
		if (additionalAttributes.contains(att)) {
			returnVal = false;
		}
		else if ( ( att.getAttLayoutColumn("SEARCH_CRITERIA_SCOPE", level ) > 0 ) && ( att.getAttLayoutRow("SEARCH_CRITERIA_SCOPE", level ) > 0 ) ) {
			returnVal = false;
		}
		
		return returnVal;
	}
	
}
