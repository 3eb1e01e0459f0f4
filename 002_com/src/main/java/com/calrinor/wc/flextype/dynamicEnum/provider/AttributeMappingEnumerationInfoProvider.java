package com.calrinor.wc.flextype.dynamicEnum.provider;

import com.calrinor.wc.flextype.TypeDefinitionHelper;
import com.calrinor.wc.placeholder.Placeholder;
import com.lorlevik.core.lwc.common.dynamicEnum.EnumerationEntryInfo;
import com.lorlevik.core.lwc.common.dynamicEnum.EnumerationInfoManager;
import com.lorlevik.core.lwc.common.view.AttributeDefinitionReadView;
import com.lorlevik.core.lwc.common.view.PropertyHolderHelper;
import com.lorlevik.core.lwc.common.view.TypeDefinitionReadView;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.util.WTException;

public class AttributeMappingEnumerationInfoProvider extends StandardEnumerationInfoProvider<AttributeDefinitionReadView> {

	private static final String CLASSNAME = AttributeMappingEnumerationInfoProvider.class.getName();
	private static final Logger logger = LogR.getLogger(CLASSNAME);
	private static final String ATTRIBUTE_MAPPING_ENUMERATION_NAME = "Attribute Mapping";
	/**
	 * Matching ignores case, and the four keys must appear in this order, joined by '#'. Each
	 * value is a run of non-space characters other than '#', and may be empty.
	 */
	private static final String INITIALIZATION_STRING_REGEX = "(?i)locale=([\\S&&[^#]])*#defaultLocale=([\\S&&[^#]])*#autoSort=([\\S&&[^#]])*#propertyHolderId=([\\S&&[^#]])*";
	private static final String PLACEHOLDER_TYPE_NAME = Placeholder.class.getName();
	/**
	 * This is not the same string as ProviderHelper.DELIM ("_-_").
	 */
	public static final String ENUM_DELIMITER ="-_-";

	@Override
	public void initialize(EnumerationInfoManager pManager, String pInitializationString) {
		super.initialize(pManager, pInitializationString);
	}

	@Override
	protected EnumerationInfoProviderEventHandler registerEventHandler() throws WTException {
		return new AttributeMappingEventHandler(this);
	}

	@Override
	protected String getEnumerationInfoProviderName() {
		return ATTRIBUTE_MAPPING_ENUMERATION_NAME;
	}

	@Override
	protected Collection<AttributeDefinitionReadView> getEnumerationDatas() {

		// An empty collection here, from an unsupported property holder or a failed lookup, gives
		// an empty enumeration.
		return ProviderHelper.getMappedAttributes(getPropHolder());
	}

	@Override
	protected Set<EnumerationEntryInfo> createEnumerationEntryInfos(
			Set<Locale> pLocales,
			Collection<AttributeDefinitionReadView> pAttributes) {

		Set<EnumerationEntryInfo> enumEntryInfos = new LinkedHashSet<EnumerationEntryInfo>();
		// A WTException on any attribute ends the loop. Entries built before it are still
		// returned, and the failure is only logged.
		try {
			for (AttributeDefinitionReadView attribute : pAttributes) {
				
				// This must run first, because the entry name and localized texts below are read
				// from the resolved attribute, not the one passed in.
				attribute = retrieveCorrectPlaceholderLevel(attribute);
				
				//Retrieve the Context Type Name and the Enumeration Storage Value
				//associated with the attribute
				final TypeDefinitionReadView typeDefinition = attribute.getContextTypeView();
				String entryInfoName = typeDefinition.getName() + ENUM_DELIMITER + attribute.getAttributeTypeIdentifier().toLogicalForm();

				logger.debug(getEnumerationInfoProviderName() + " : " + entryInfoName);

				//Create the Enumeration Entry using a combination of the Context Type Name
				//and the unique Enumeration Storage Value key.
				EnumerationEntryInfo enumEntryInfo = new EnumerationEntryInfo(entryInfoName);

				//Set the localized display name, description and tooltip of the attribute
				//for every locale.
				for(Locale locale : pLocales) {

					enumEntryInfo.setLocalizableProperty("displayName",locale,PropertyHolderHelper.getDisplayName(attribute, locale));
					enumEntryInfo.setLocalizableProperty("description",locale,PropertyHolderHelper.getPropertyValue(attribute, locale, "description"));
					enumEntryInfo.setLocalizableProperty("tooltip", locale, PropertyHolderHelper.getPropertyValue(attribute, locale, "tooltip"));
                    logger.debug("enumEntryInfos... " + enumEntryInfo.toString());
				}

				enumEntryInfos.add(enumEntryInfo);
			}
		} catch (WTException e) {
			logger.error(e);
		}

		return enumEntryInfos;
	}

	/**
	 * Retrieve the correct 'level' Placeholder associated with the Placeholder being presented in
	 * this dynamic enumeration.
	 * @param pPlaceholderAtt: the 'initial alpha colored' placeholder attribute
	 * @return the correct Placeholder attribute associated with the proper 'level' zeta, etc of the placeholder
	 * @throws WTException
	 */
	private AttributeDefinitionReadView retrieveCorrectPlaceholderLevel(AttributeDefinitionReadView pPlaceholderAtt) throws WTException {

		//The below code handles, in the case of a Placeholder Mapping, non alpha Placeholder attributes
		//I.e., Revision Level Tallies Placeholders like Zeta, Gamma, etc.
		if(getPropHolder() instanceof AttributeDefinitionReadView) {
			AttributeDefinitionReadView attToBemapped = (AttributeDefinitionReadView)getPropHolder();
			String typeViewName = attToBemapped.getContextTypeView().getName();

			logger.debug("typeViewName is " + typeViewName);

			String placeholderViewName = pPlaceholderAtt.getContextTypeView().getName();

			// Only a mapped attribute whose type name contains '$' can switch level. Otherwise, or
			// when the property holder is not an attribute, the attribute is returned unchanged.
			if (typeViewName.contains("$")) {
				if (!placeholderViewName.contains("$")) {
					//This is most likely an alpha Placeholder, but in the case of Mapping to a Zeta leve Attribute
					//it won't.
					TypeDefinitionReadView correctView = TypeDefinitionHelper.getSynchTypeDefinition(attToBemapped.getContextTypeView(), PLACEHOLDER_TYPE_NAME);

					logger.debug(" Placeholder View... " + correctView.getName());


					// Takes the same-named attribute from the placeholder type synched with the
					// mapped attribute's context type.
					pPlaceholderAtt = correctView.getAttributeByName(pPlaceholderAtt.getName());

				}else{
					//Compare the parts before the first $ token of both type names
					String prefixAttToBeMapped = typeViewName.substring(0, typeViewName.indexOf("$"));
					String prefixPlaceholderAttTypeView  = placeholderViewName.substring(0, placeholderViewName.indexOf("$"));

					if (!prefixAttToBeMapped.equals(prefixPlaceholderAttTypeView)) {
						//since the prefixes are not the same, obtain the $ token for the Attribute Being Mapped originating off a zeta etc Placeholder
						TypeDefinitionReadView correctView = TypeDefinitionHelper.getSynchTypeDefinition(attToBemapped.getContextTypeView(), PLACEHOLDER_TYPE_NAME);

						logger.debug(" Placeholder View... " + correctView.getName());


						pPlaceholderAtt = correctView.getAttributeByName(pPlaceholderAtt.getName());

					}
				}
			} 
		}

		//minimum log used for verifying the correct Placholder Level has been retrieved.
		logger.debug("placholderAtt display name is " + pPlaceholderAtt.getDisplayName());
		return pPlaceholderAtt;

	}//end of method

	@Override
	protected String getInitializationStringRegEx() {
		return INITIALIZATION_STRING_REGEX;
	}

}//END of Class
