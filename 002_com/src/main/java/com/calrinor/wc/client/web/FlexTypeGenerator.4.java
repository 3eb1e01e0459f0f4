package com.calrinor.wc.client.web;

import com.calrinor.wc.carewash.CareWashManager;
import com.calrinor.wc.client.ClientContext;
import com.calrinor.wc.construction.LCSConstructionInfo;
import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.document.LCSImage;
import com.calrinor.wc.flexbom.FlexBOMPart;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.flextype.FlexTyped;
import com.calrinor.wc.flextype.ForiegnKeyDefinition;
import com.calrinor.wc.measurements.LCSMeasurements;
import com.calrinor.wc.util.ACLHelper;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.MOAHelper;
import com.calrinor.wc.util.UserCache;
import com.calrinor.wc.util.VersionHelper;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import wt.enterprise.RevisionControlled;
import wt.fc.WTObject;
import wt.org.WTUser;
import wt.util.WTException;
import wt.vc.Mastered;
import wt.vc.wip.Workable;

/**
 * <code>FlexTypeGenerator</code> is the class responsible for
 * creating forms for the client.
 */

public class FlexTypeGenerator {

	/**
	 * When set, empty non-creatable attributes that have a default are drawn as input prompts.
	 */
	protected boolean create;
	/**
	 * Needed for the editable image widget, whose action is "UPDATE_" plus this name. When empty,
	 * images are drawn read-only.
	 */
	protected String moduleName;
	protected boolean displayImage = false;

	/**
	 * Read once when the class loads. It prefixes the quick-info URL built for object references.
	 */
	public static final String URL_CONTEXT;
    static{
    	URL_CONTEXT = LCSProperties.get("flexPLM.urlContext.override");        
    }

	/**
	* drawDisplay - This method is used by FlexTypeGenerator to create the
	* view for an object attribute.
	* @param att - an instance of @link com.calrinor.wc.flextype.FlexTypeAttribute representing the attribute
	* @param typed - an instance of @link com.calrinor.wc.flextype.FlexTyped representing the object
	* @param valueOnly - a boolean indicating to draw just the value and not identifier
	* @param stringValue - the value to display when it is not read from the object
	* @param label - the label to display
	* @return the text representing the view
	*/
	public String drawDisplay( FlexTypeAttribute att, FlexTyped typed, boolean valueOnly, String stringValue, String label ) throws WTException {
		StringBuffer buffer = new StringBuffer();
		boolean checkedOutByOther = false;
		
		// Only construction info, measurements and BOM parts are checked for a checkout by another
		// user. The flag is read only by the image branch, where it hides the update widget. A
		// null typed fails every instanceof, so the Workable casts never see null.
		if( (typed instanceof LCSConstructionInfo || typed instanceof LCSMeasurements || typed instanceof FlexBOMPart) && VersionHelper.isCheckedOut((Workable)typed) && !VersionHelper.isCheckedOutByUser((Workable)typed) ){
			checkedOutByOther = true;
		}
		
		// When an object is given and valueOnly is false, the caller's stringValue is ignored and
		// replaced by the value read from the object.
		if (typed != null && !valueOnly) {
			stringValue =  getStringValue(att, typed);
		}

        //if this object is create mode and the attribute is not editable,
        //then we need to bring up the value prompt
        if(create && att.isAttSettable() && !ACLHelper.hasCreateAccess(att) &&
           !FormatHelper.hasContent(stringValue) && !valueOnly &&
           FormatHelper.hasContent(getDefaultValueForCreate(att, stringValue))){
           buffer.append( drawFormWidget( att, typed, true ) );

        } else {

			// Derived attributes get a null element id, so they render without the attribute key
			// as their id.
			String elementId = FormatHelper.hasContent(att.getAttDerivedFrom()) ? null : att.getAttKey();

			//If Attribute is a boolean, display as a Icon
			if( att.getAttVariableType().equals( "boolean" ) ){
				buffer.append( FormGenerator.createDisplay( label,
											stringValue,
											"BOOLEAN_FORMAT",
											null,
											true,
											new Integer(-1),
											null,
											null,
											null,
                                            elementId)
										);

			// If Attribute is a complex type, parse it before displaying
			}else if( att.isComplex() ){

				// Only moaList values are localized against the attribute's value list. Other
				// complex types are parsed without one.
				if(att.getAttVariableType().equals("moaList")){
					buffer.append( FormGenerator.createDisplay( label,
											MOAHelper.parseOutDelimsLocalized(stringValue, true, att.getAttValueList(), ClientContext.getContext().getLocale()),
											"STRING_FORMAT" )
										);
				} else if(att.getAttVariableType().equals("composite")){
					buffer.append( FormGenerator.createCompositeDisplay( label,
											stringValue,
											"STRING_FORMAT",
											att.getAttValueList(),
											ClientContext.getContext().getLocale() )
										);
				}else{
					buffer.append( FormGenerator.createDisplay( label,
											MOAHelper.parseOutDelimsLocalized(stringValue, true, null, ClientContext.getContext().getLocale()),
											"STRING_FORMAT" )
										);
				}
			}else if( att.getAttVariableType().equals( "float" ) ){
				buffer.append( FormGenerator.createDisplay( label,
											stringValue,
											"FLOAT_FORMAT",
											null,
											true,
											new Integer( att.getAttDecimalFigures() ),
											null,
											null,
											null,
                                            elementId)
										);
			}else if( att.getAttVariableType().equals( "constant" ) ){
				// Constants use the same float formatting and decimal figures as float attributes.
				buffer.append( FormGenerator.createDisplay( label,
											stringValue,
											"FLOAT_FORMAT",
											null,
											true,
											new Integer( att.getAttDecimalFigures() ),
											null,
											null,
											null,
                                            elementId)
										);
			}else if( att.getAttVariableType().equals( "derived" ) ){
				buffer.append( FormGenerator.createDisplay( label,
											stringValue,
											"FLOAT_FORMAT",
											null,
											true,
											new Integer(-1),
											null,
											null,
											null,
                                            elementId)
										);
			}else if( att.getAttVariableType().equals( "integer" ) ){
				buffer.append( FormGenerator.createDisplay( label,
											stringValue,
											"INT_FORMAT",
											null,
											true,
											new Integer(-1),
											null,
											null,
											null,
                                            elementId)
										);
            // sequence is type long
			} else if( att.getAttVariableType().equals( "sequence" ) ){
				buffer.append( FormGenerator.createDisplay( label,
											stringValue,
											"LONG_FORMAT",
											null,
											true,
											new Integer(-1),
											null,
											null,
											null,
                                            elementId)
										);

			} else if( att.getAttVariableType().equals( "currency" ) ){
				buffer.append( FormGenerator.createDisplay( label,
											stringValue,
											"CURRENCY_FORMAT",
											null,
											true,
											new Integer( att.getAttDecimalFigures() ),
											null,
											att.getCurrencyCode(),
											null,
                                            elementId)
											);
			} else if( att.getAttVariableType().equals( "uom" ) ){
				buffer.append( FormGenerator.createUOMDisplay(
											label,
											stringValue,
											att.getUomType(),
											MOAHelper.getMOACollection(att.getUnitInputTypes()),
											MOAHelper.getMOACollection(att.getPromptSigDigits())
											) );

			} else if( att.getAttVariableType().equals( "date" ) ){
				Date d = null;

				if (typed != null && !valueOnly) {
					d = (Date)att.getValue( typed );
				}

				// In valueOnly mode the date is parsed from stringValue, and a parse failure shows
				// an empty date. If typed is null and valueOnly is false, d stays null.
				if (valueOnly) {
					try {
                        if(att.isDateIncludeTime()){
                            d = FormatHelper.parseDate( FormatHelper.applyFormat(stringValue, "GMT_TO_LOCAL_FORMAT_DATE_ONLY") );                            
                        } else {
                            d = FormatHelper.parseDateIgnoreTZ( FormatHelper.applyFormat(stringValue, "DATE_ONLY_IGNORE_TZ_STRING_FORMAT") );
                        }
					} catch (ParseException e) {
						d = null;
					}
				}

                String format = "DATE_ONLY_IGNORE_TZ_STRING_FORMAT";
                // Attributes that include a time show date and time. Otherwise only the date is
                // shown, ignoring the time zone.
                if(att.isDateIncludeTime()){
                    format = "DATE_TIME_STRING_FORMAT";
                }
				buffer.append( FormGenerator.createDisplay( label, d, format, null, elementId ) );



			} else if( att.getAttVariableType().equals( "image" ) ){
				if (!valueOnly && typed != null) {
					// Revision-controlled owners are addressed by version id, so the image update
					// acts on that version.
					String ownerId = FormatHelper.getObjectId( (WTObject)typed );
					if( typed instanceof RevisionControlled ) {
						ownerId = FormatHelper.getVersionId( (RevisionControlled)typed );
					}
					if( ACLHelper.hasEditAccess(att) && !FlexTypeCache.getFlexTypeFromPath("Multi-Object").isAssignableFrom( typed.getFlexType() ) && !checkedOutByOther && FormatHelper.hasContent(moduleName)){
						buffer.append( FormGenerator.createImageWidget( att.getAttributeName(),
															label,
															stringValue,
															"UPDATE_" + moduleName,
															ownerId ) );
					} else {
						buffer.append( FormGenerator.createImageWidgetNoUpdate( stringValue ) );
					}
				} else if (valueOnly && typed != null) {
					buffer.append( FormGenerator.createImageWidgetNoUpdate( stringValue ) );
				}

			// Adding case for User List , then get the mail-to link
			}else if( att.getAttVariableType().equals( "userList" )){
				String display = "";
				String link = "";

				if( FormatHelper.hasContent( stringValue )  ){
					FlexObject user = UserCache.getUser(stringValue);
					if( user != null ){
						display = user.getString(UserCache.NAME);
						// Deleted users keep their name but get no mailto link.
						if(!user.getBoolean(UserCache.DELETED)){
							link = "mailto:" + user.getString(UserCache.EMAIL);
						}
					}
				}

				buffer.append( FormGenerator.createDisplay( label, display, "STRING_FORMAT", link, true, new Integer(-1), null, null, null, elementId ) );
			}
			else if(att.getAttVariableType().equals( "careWashImages" )){
				String key = "";
				String locale = "";
				// If the locale cannot be read, the empty string is passed on for the image URLs.
				try {
					locale = ClientContext.getContext().getLocale().toString();
				} catch(WTException we) {
					locale = "";
				}
				int index = 0;
				if (!FormatHelper.hasContent(stringValue))
				{
					// An empty value is replaced with a fixed default so that charAt can still
					// pick one character per care-wash symbol. Each symbol's index from
					// CareWashManager must fall within the string's length.
					stringValue = "AAAAA"; //default value
				}
                buffer.append( FormGenerator.createLabel( label ) );
				buffer.append( FormGenerator.startDisplay() );
				Iterator carewashOrder = CareWashManager.getSymbolOrder().iterator();
				while ( carewashOrder.hasNext() )
				{
					key = (String)carewashOrder.next();
					index = CareWashManager.getIndex(key);

					buffer.append("<img id=\"" + FormatHelper.encodeForHTMLAttribute(att.getAttributeName() + "_" + key) + "Image\" " + "src=\"" + CareWashManager.getEncodedURL(key,locale,stringValue.charAt(index)+"") + "\">");
				}
				buffer.append( FormGenerator.endDisplay() );
			}
			else if( (att.getAttVariableType().equals( "object_ref" ) || att.getAttVariableType().equals( "object_ref_list" )) && !valueOnly ){

				String currentId = stringValue;
				// A stored id of "0" counts as no reference, which leaves display and link empty.
				if ("0".equals(currentId)) {
					currentId = "";
				}
				String display = "";
				String link = null;
				ForiegnKeyDefinition def = att.getRefDefinition();
				String linkId = "";
				WTObject obj = null;
				if( FormatHelper.hasContent( currentId ) ){
					obj = (WTObject)att.getValue( typed );

					display = getObjRefDisplayValue( obj, att);
					linkId = FormatHelper.getObjectId(obj);

					// Master references are resolved to their latest iteration, so the link
					// carries a version id rather than the master's id.
					if( "master".equals( def.getRefType() ) ){
						obj = VersionHelper.latestIterationOf((Mastered)obj);
						linkId = FormatHelper.getVersionId((RevisionControlled)obj);
					} else if( "version".equals( def.getRefType() ) ){
						linkId = FormatHelper.getVersionId((RevisionControlled)obj);
					}


					if( obj instanceof WTUser ){
						String emailAddress = ((WTUser)obj).getEMail();
						if( FormatHelper.hasContent( emailAddress ) ){
							link = "mailto:" + emailAddress;
						}
					}
                    else if ( obj instanceof Mastered )
                    {
                        link = "javascript:view" + FormatHelper.applyFormat(def.getChooserModule(), "CASE_FORMAT") + "('" + linkId + "')";
                    }
					else if (linkId.indexOf("LCSImage")>-1 && displayImage)
					{
						link = "LCSImage:DisplayImage&&&&" + ((LCSImage)obj).getImageLocation();
						FormGenerator.setDisplayImage(true);
					}
					else
					{
						link = "javascript:viewObject('" + linkId + "')";
					}
				}

				
				// Users get no quick-info URL, because their link is already the mailto.
				if (obj != null && obj instanceof WTUser) {
					
					buffer.append( FormGenerator.createDisplay( label, display, "STRING_FORMAT", link, false, new Integer(0), "", "", null, elementId ) );	
				} else {
					buffer.append( FormGenerator.createDisplay( label, display, "STRING_FORMAT", link, false, new Integer(0), "", "", URL_CONTEXT+ "/jsp/main/Main.jsp?activity=GET_QUICK_INFO&oid=" + linkId, elementId ) );
				}
			}else if( att.getAttVariableType().equals("url") ){
				String value = null;

				String urlTarget = LCSProperties.get("com.calrinor.wc.flextype.UrlWidget.TargetAttribute");

				// Only "_self" and "_blank" are accepted from the property. A missing or other
				// value falls back to "_blank".
				if (urlTarget == null || (!urlTarget.equals("_self")&&!urlTarget.equals("_blank"))) {
					urlTarget = "_blank";
				}

				if(FormatHelper.hasContent(stringValue)) {
					value = FormatHelper.formatURLAddress(stringValue, urlTarget);
				}

				buffer.append( FormGenerator.createDisplay(	label, value, "STRING_FORMAT", null, false, new Integer(-1), null, null, null, elementId) );

			}else if( att.getAttVariableType().equals("textArea") ){
				buffer.append( FormGenerator.createDisplay( label,
						stringValue,
						"STRING_FORMAT",
						null,
						true,
						new Integer(-1),
						null, null, null, elementId)
				);
			}else if( att.getAttVariableType().equals("driven") ){
			    try {
					// If the key cannot be looked up, the exception is printed and the raw stored
					// key is displayed.
					if (stringValue != null && !"".equals(stringValue)) {
						stringValue = att.getAttValueList().getValue(stringValue, ClientContext.getContext().getLocale());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				buffer.append( FormGenerator.createDisplay( label,
										stringValue,
										"STRING_FORMAT",
										null,
										true,
										new Integer(-1),
										null, null, null, elementId)
								  );
			}else if( att.getAttVariableType().equals("choice") ){
			    Locale locale = ClientContext.getContext().getLocale();
				buffer.append( FormGenerator.createDisplay( label,
										att.getAttValueList().getValue(stringValue,locale),
										"STRING_FORMAT",
										null,
										true,
										new Integer(-1),
										null, null, null, elementId)
								  );
			}
            else if( att.getAttVariableType().equals("colorSelect") ){
                buffer.append(FormGenerator.createColorSelectDisplay(label, stringValue, att.getAttValueList()));
            }
            else {

				buffer.append( FormGenerator.createDisplay( label,
										stringValue,
										"STRING_FORMAT",
										null,
										true,
										new Integer(-1),
										null, null, null, elementId)
								  );
			}
        }

		return buffer.toString();
	}

	/**
	* drawDisplayNonHTML - Draws the non-HTML view for an object attribute,
	* using the attribute's display name as the label.
	* @param att - an instance of @link com.calrinor.wc.flextype.FlexTypeAttribute representing the attribute
	* @param typed - an instance of @link com.calrinor.wc.flextype.FlexTyped representing the object
	* @return the text representing the view
	*/
	public String drawDisplayNonHTML( FlexTypeAttribute att, FlexTyped typed, boolean valueOnly, String stringValue) throws WTException {

		// The label defaults to the attribute's display name.
		return drawDisplayNonHTML( att, typed, valueOnly, stringValue, att.getAttDisplay());

	}

}
