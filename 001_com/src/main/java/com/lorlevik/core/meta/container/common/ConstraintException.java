/*
 * Reports a constraint violation with its attribute, the offending content, the constraint's
 * identifier and the constraint's data attached. These come from setData, not from the
 * constructors, and must be set before a localized message is requested. The one-argument
 * getLocalizedMessage resolves the attribute's full display name through the default
 * DefinitionDescriptorFactory service. It then asks ConstraintExceptionLocalizer for a message key
 * and arguments and formats them with WTMessage. The two-argument form puts that text in front of
 * the standard WTException message.
 */
package com.lorlevik.core.meta.container.common;

import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.ConstraintIdentifier;
import com.lorlevik.core.meta.descriptor.common.DefinitionDescriptor;
import com.lorlevik.core.meta.descriptor.common.DefinitionDescriptorFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import wt.log4j.LogR;
import wt.services.ServiceProviderHelper;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTMessage;

public class ConstraintException extends WTException implements Serializable {
	private static final long serialVersionUID = -3615887957281037435L;

	private static final String CLASSNAME = ConstraintException.class.getName();

	private static final org.apache.log4j.Logger logger = LogR.getLogger(CLASSNAME);

	private AttributeIdentifier attributeIdentifier;

	private Object attributeContent;

	private ConstraintIdentifier constraintIdentifier;

	private ConstraintData constraintData;

	public AttributeIdentifier getAttributeIdentifier() {
		return attributeIdentifier;
	}

	public Object getAttributeContent() {
		return attributeContent;
	}

	/**
	 * @return the constraintIdentifier
	 */
	public ConstraintIdentifier getConstraintIdentifier() {
		return constraintIdentifier;
	}

	/**
	 * @return the constraintData
	 */
	public ConstraintData getConstraintData() {
		return constraintData;
	}

	public ConstraintException() {
		super();
	}

	public ConstraintException(String message) {
		super(message);
	}

	public ConstraintException(String message, String resource_id,
			Object[] values) {
		super(message, resource_id, values);
	}

	public ConstraintException(Throwable nested) {
		super(nested);
	}

	public ConstraintException(Throwable nested, String message) {
		super(nested, message);
	}

	public ConstraintException(Throwable nested, String message,
			String resource_id, Object[] values) {
		super(nested, message, resource_id, values);
	}

	/**
	 * Must be called before getLocalizedMessage with non-null attribute and constraint
	 * identifiers; a null one raises a NullPointerException there, which the WTException catch
	 * does not handle.
	 */
	public void setData(AttributeIdentifier attributeIdentifier,
			Object attributeContent, ConstraintIdentifier constraintIdentifier,
			ConstraintData constraintData) {
		this.attributeIdentifier = attributeIdentifier;
		this.attributeContent = attributeContent;
		this.constraintIdentifier = constraintIdentifier;
		this.constraintData = constraintData;
	}

	/*
	 * Prepends the constraint-specific message to the standard WTException
	 * message.
	 * 
	 * @see
	 * wt.util.WTException#getLocalizedMessage(java.util.Locale, boolean)
	 */
	@Override
	public String getLocalizedMessage(Locale locale, boolean members) {
		// Calls the one-argument override below, which returns null only when no message key was
		// found and an empty string when descriptor lookup fails.
		String constraintMessage = this.getLocalizedMessage(locale);
		if (constraintMessage == null)
			return super.getLocalizedMessage(locale, members);
		// If the descriptor lookup failed, the empty constraint message still adds a leading space
		// before the standard message.
		return constraintMessage + " " + super.getLocalizedMessage(locale, members);
	}

	@Override
	public String getLocalizedMessage(Locale locale) {
		String localizedMessage = "";
		// A null locale falls back to the locale of the current WTContext.
		if (locale == null)
			locale = WTContext.getContext().getLocale();
		try {
			DefinitionDescriptor definitionDescriptor = ((DefinitionDescriptorFactory) ServiceProviderHelper.getService(DefinitionDescriptorFactory.class, "default")).get(attributeIdentifier.getDefinitionIdentifier());
			localizedMessage = displayConstraintException(definitionDescriptor.getFullDisplay(), this, locale);
		} catch (WTException e) {
			// Lookup or formatting failures are logged and swallowed, so the caller receives an
			// empty string instead of an exception.
			logger.error(e.getLocalizedMessage(locale), e);
		}
		return localizedMessage;
	}

	private String displayConstraintException(String fullDisplay, ConstraintException constraintException, Locale locale) throws WTException {
		Object attributeContent = constraintException.getAttributeContent();
		String enforcementRuleClassname = constraintException.getConstraintIdentifier().getEnforcementRuleClassname();
		ConstraintData constraintData = constraintException.getConstraintData();
		// Without constraint data, the localizer receives null enforcement rule data.
		Serializable enforcementRuleData = constraintData == null ? null : constraintData.getEnforcementRuleData();
		ArrayList args = new ArrayList();
		// The localizer fills the empty args list as an output parameter, so it must be created
		// first; the returned key selects the template those arguments are formatted into.
		String messageKey = ConstraintExceptionLocalizer.getConstraintExceptionMessageKey(fullDisplay, attributeContent, enforcementRuleClassname, enforcementRuleData, args);
		if (messageKey != null) {
			return WTMessage.getLocalizedMessage(ConstraintExceptionLocalizer.RESOURCE, messageKey, args.toArray(), locale);
		} else {
			return null;
		}
	}
}
