/*
 * Static helpers for the dynamic enumeration providers: they turn locale strings into Locale
 * objects, build enumeration keys and collect the attributes that may be mapped.
 * getMappedAttributes chooses one of two inner filters from the runtime type of the view it is
 * given. Both filters share getFilteredPossibleAttributes. It first limits the work to types whose
 * root is the product or product-season-link type, then moves to the Placeholder-synchronized type
 * definition, lists that definition's valid attributes and keeps those the filter's isValid
 * accepts.
 */
package com.calrinor.wc.flextype.dynamicEnum.provider;

import com.calrinor.wc.flextype.TypeDefinitionHelper;
import com.calrinor.wc.flextype.validators.MappedAttributeValidator;
import com.calrinor.wc.placeholder.Placeholder;
import com.calrinor.wc.product.LCSProduct;
import com.calrinor.wc.season.LCSProductSeasonLink;
import com.lorlevik.core.lwc.common.view.AttributeDefinitionReadView;
import com.lorlevik.core.lwc.common.view.ReadView;
import com.lorlevik.core.lwc.common.view.TypeDefinitionReadView;
import com.lorlevik.core.meta.common.CorrectableException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.util.WTException;

/**
 * Helper methods for the dynamic enumeration providers.
 */
public class ProviderHelper {


	static final Logger logger = LogR.getLogger(ProviderHelper.class.getName());
	/**
	 * A single instance made when the class loads and handed out by getFlexVariableTypeCache to
	 * every caller.
	 */
	private static final FlexVariableTypeCache variableTypeCache = new FlexVariableTypeCache();


	/**
	 * Separates the cleaned text from its hash code in toLegalEnumKey.
	 */
	public static final String DELIM = "_-_";
	private static final String REG_EX = "[ \\t\\r\\n\\v\\f~:-]" ;
	private static final String REG_EX2 = "[ \\t\\r\\n\\v\\f!\"#$%&\'()*+,./:;<=>?@\\^_`{|}~-]" ;
	/**
	 * Matches every character except ASCII letters and digits, so replacing its matches leaves
	 * only [A-Za-z0-9].
	 */
	private static final String REG_EX3 = "[^A-Za-z0-9]" ;


	/**
	 * Returns the locales named in the array. An entry may name one by Locale.toString form (for
	 * example "en_US") or by the hyphenated aliases below, in any case. Unknown entries are
	 * skipped, so the result may be empty. A null or empty array, or an empty first element, gives
	 * all eleven locales instead.
	 */
	static Set<Locale> getLocales(final String[] pLocales) {
		// The capacity of 11 matches the size of the fallback set.
		Set<Locale> locales = new HashSet<Locale>(11);

		if (pLocales != null && pLocales.length != 0 && !pLocales[0].isEmpty()) {

			for(String locale : pLocales) {
				// Example: "EN-US" and "en_us" both add Locale.US. No string matches more than one
				// of these tests, so each entry adds at most one locale.
				if (locale.equalsIgnoreCase(Locale.US.toString()) || locale.equalsIgnoreCase("en-us")) {
					locales.add(Locale.US);
				}
				if (locale.equalsIgnoreCase(Locale.UK.toString()) || locale.equalsIgnoreCase("en-uk")) {
					locales.add(Locale.UK);
				}
				if (locale.equalsIgnoreCase(Locale.SIMPLIFIED_CHINESE.toString()) || locale.equalsIgnoreCase("zh-cn")) {
					locales.add(Locale.SIMPLIFIED_CHINESE);
				}
				if (locale.equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.toString()) || locale.equalsIgnoreCase("zh-tw")) {
					locales.add(Locale.TRADITIONAL_CHINESE);
				}
				// Locale.JAPANESE and the constants after it print as a bare language code ("ja",
				// "it", ...), so "ja_JP" is not matched here.
				if (locale.equalsIgnoreCase(Locale.JAPANESE.toString())) {
					locales.add(Locale.JAPANESE);
				}
				if (locale.equalsIgnoreCase(Locale.ITALIAN.toString())) {
					locales.add(Locale.ITALIAN);
				}
				if (locale.equalsIgnoreCase(Locale.KOREAN.toString())) {
					locales.add(Locale.KOREAN);
				}
				if (locale.equalsIgnoreCase(Locale.FRENCH.toString())) {
					locales.add(Locale.FRENCH);
				}
				if (locale.equalsIgnoreCase(Locale.GERMAN.toString())) {
					locales.add(Locale.GERMAN);
				}
				//The below two locales are matched by their language codes.
				if (locale.equalsIgnoreCase("es")){
					locales.add(new Locale("es"));
				}

				if (locale.equalsIgnoreCase("ru")){
					locales.add(new Locale("ru"));
				}
			}
		} else {
			// This set is used only when no locale list was supplied at all.
			locales.add(Locale.US);
			locales.add(Locale.UK);
			locales.add(Locale.SIMPLIFIED_CHINESE);
			locales.add(Locale.TRADITIONAL_CHINESE);
			locales.add(Locale.JAPANESE);
			locales.add(Locale.ITALIAN);
			locales.add(Locale.KOREAN);
			locales.add(Locale.FRENCH);
			locales.add(Locale.GERMAN);
			locales.add(new Locale("es"));
			locales.add(new Locale("ru"));
		}
		return locales;
	}


	/**
	 * Uses the same matching as getLocales but returns the first locale that matches. Example:
	 * "fr" gives Locale.FRENCH, while "xx", null or "" fall through to the system default.
	 */
	static Locale getDefaultLocale(final String pLocale) {

		// Default to the locale defined on the hash string, default to the
		// system default if a locale on the hash string is not defined.
		if (pLocale != null && pLocale.length() != 0) {
			
			if (pLocale.equalsIgnoreCase(Locale.US.toString()) || pLocale.equalsIgnoreCase("en-us")) {
				return Locale.US;
			} 
			if (pLocale.equalsIgnoreCase(Locale.UK.toString()) || pLocale.equalsIgnoreCase("en-uk")) {
				return Locale.UK;
			} 
			if (pLocale.equalsIgnoreCase(Locale.SIMPLIFIED_CHINESE.toString()) || pLocale.equalsIgnoreCase("zh-cn")) {
				return Locale.SIMPLIFIED_CHINESE;
			} 
			if (pLocale.equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.toString()) || pLocale.equalsIgnoreCase("zh-tw")) {
				return Locale.TRADITIONAL_CHINESE;
			} 
			if (pLocale.equalsIgnoreCase(Locale.JAPANESE.toString())) {
				return Locale.JAPANESE;
			} 
			if (pLocale.equalsIgnoreCase(Locale.ITALIAN.toString())) {
				return Locale.ITALIAN;
			} 
			if (pLocale.equalsIgnoreCase(Locale.KOREAN.toString())) {
				return Locale.KOREAN;
			} 
			if (pLocale.equalsIgnoreCase(Locale.FRENCH.toString())) {
				return Locale.FRENCH;
			} 
			if (pLocale.equalsIgnoreCase(Locale.GERMAN.toString())) {
				return Locale.GERMAN;
			} 
			if (pLocale.equalsIgnoreCase("es")){
				return new Locale("es");
			}

			if (pLocale.equalsIgnoreCase("ru")){
				return new Locale("ru");
			}

		}

		// Reached for null, empty or unrecognized input.
		return getSystemDefaultLocale();
	}


	/**
	 * Return the system default locale.
	 * @return the system default locale
	 */
	static Locale getSystemDefaultLocale() {

		return Locale.getDefault();
	}


	/**
	 * Given a String, convert it to a legal enumeration key.
	 * @param someString string to convert to an enumeration key
	 * @return enumeration key for the string
	 */
	public static String toLegalEnumKey( final String someString) {

		// Example: "Red Blue" becomes "RedBlue" + "_-_" + "Red Blue".hashCode(). The hash of the
		// full original string keeps "Red Blue" and "Red-Blue" apart, unless the two hashes
		// collide. A null argument throws NullPointerException here.
		String legalkey = someString.replaceAll(REG_EX3, "");
		return (legalkey + DELIM + someString.hashCode());
	}


	public static Collection<AttributeDefinitionReadView> getMappedAttributes(ReadView readView)  {

		// The filters are inner (non-static) classes, so an enclosing instance is needed to create
		// them.
		ProviderHelper ph = new ProviderHelper();


		try {
			// Any other kind of view, or a WTException from filtering, ends in the immutable empty
			// list at the bottom. The failure is logged only at debug level.
			if (readView instanceof AttributeDefinitionReadView) {
				return ph.new AttributeMappedAttributeFilter((AttributeDefinitionReadView) readView).getFilteredPossibleAttributes();
			} else if (readView instanceof TypeDefinitionReadView) {
				return ph.new TypeDefinitionMappedAttributeFilter((TypeDefinitionReadView) readView).getFilteredPossibleAttributes();
			}
		} catch (WTException e) {

			logger.debug("Unable to get mapping attribute for : " + readView , e);
		}

		return Collections.emptyList();
	}


	/**
	 * Object cache to store flex variable type startup data.
	 * @return the flex variable type cache
	 */
	public static FlexVariableTypeCache getFlexVariableTypeCache() {
		return variableTypeCache;
	}




	/**
	 * Base filter holding the view being mapped. Subclasses supply the type whose attributes are
	 * offered and the rule that decides whether each one is kept.
	 */
	private abstract class MappedAttributeFilter<M extends ReadView>  {

		private M readView;

		public MappedAttributeFilter(M readView) {
			this.readView = readView;
		}


		protected M getReadView() {
			return readView;
		}

		protected abstract boolean isValid(AttributeDefinitionReadView adrv) throws WTException;

		protected abstract TypeDefinitionReadView getTypeDefinition() throws WTException;

		private Collection<AttributeDefinitionReadView> getPossibleAttributes() throws WTException  {


			// Only types rooted at the product or product-season-link type get any candidates.
			// Every other type gets an empty list before the Placeholder lookup is made.
			TypeDefinitionReadView productType      = TypeDefinitionHelper.getTypeDefView(LCSProduct.class.getName());
			TypeDefinitionReadView seasonProductLinkType = TypeDefinitionHelper.getTypeDefView(LCSProductSeasonLink.class.getName());
			TypeDefinitionReadView rootType         = TypeDefinitionHelper.getRootTypeDefView(getTypeDefinition());

			if(!productType.equals(rootType) && !seasonProductLinkType.equals(rootType)){
				return Collections.emptyList();
			}


			// Candidates come from the Placeholder type definition synchronized with the subject's
			// type, not from the subject type itself.
			TypeDefinitionReadView typeDefinition   = TypeDefinitionHelper.getSynchTypeDefinition(getTypeDefinition(), Placeholder.class.getName());

			return TypeDefinitionHelper.getAllValidAttributes(typeDefinition);
		}


		public Collection<AttributeDefinitionReadView> getFilteredPossibleAttributes() throws WTException  {

			Collection<AttributeDefinitionReadView> possibleAtts = getPossibleAttributes();

			// Guards against getAllValidAttributes returning null as well as an empty collection.
			if(possibleAtts == null || possibleAtts.isEmpty()) {
				return Collections.emptyList();
			}

			// An ArrayList keeps the candidates in the order getAllValidAttributes gave them.
			Collection<AttributeDefinitionReadView> attributes = new ArrayList<AttributeDefinitionReadView>();
			for (AttributeDefinitionReadView possibleAtt : possibleAtts) {
				if(isValid(possibleAtt)){   
					logger.debug("possibleAtt is " + possibleAtt.getName() + " display name " + possibleAtt.getDisplayName()  + 
							"ati is " + possibleAtt.getAttributeTypeIdentifier().toExternalForm());
					attributes.add(possibleAtt);
				}

			}
			return attributes;
		}
	}


	public class AttributeMappedAttributeFilter extends MappedAttributeFilter<AttributeDefinitionReadView>{

		public AttributeMappedAttributeFilter(AttributeDefinitionReadView readView) {
			super(readView);
		}

		@Override
		public boolean isValid(AttributeDefinitionReadView atdr) throws WTException {

			// The validator reports a mapping it does not allow by throwing CorrectableException.
			// Catching it drops only that attribute instead of aborting the whole list.
			MappedAttributeValidator validator = new MappedAttributeValidator();

			try {
				validator.allowedAttributeMapping(this.getReadView(), atdr  );

			} catch (CorrectableException ex) {
				return false;
			}

			return true;
		}

		@Override
		protected TypeDefinitionReadView getTypeDefinition() throws WTException {
			// The root-type check and the Placeholder lookup use the type the mapped attribute
			// belongs to.
			return this.getReadView().getContextTypeView();
		}

	}




	/**
	 * Filter used when the subject is a whole type. It keeps every Placeholder attribute that
	 * passes the root-type check.
	 */
	public class TypeDefinitionMappedAttributeFilter extends MappedAttributeFilter<TypeDefinitionReadView>{

		public TypeDefinitionMappedAttributeFilter(TypeDefinitionReadView readView) {
			super(readView);
		}

		@Override
		public boolean isValid(AttributeDefinitionReadView adrv) throws WTException {
			// There is no rule for each attribute here, so only the root-type restriction applies.
			return true;
		}


		@Override
		protected TypeDefinitionReadView getTypeDefinition() throws WTException {
			return this.getReadView();
		}



	}










}
