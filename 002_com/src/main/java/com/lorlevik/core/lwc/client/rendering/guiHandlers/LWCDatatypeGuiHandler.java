package com.lorlevik.core.lwc.client.rendering.guiHandlers;

import org.apache.log4j.Logger;

import com.calrinor.wc.util.LCSProperties;
import com.lorlevik.core.components.descriptor.ModelContext;
import com.lorlevik.core.components.rendering.guicomponents.GUIComponentArray;
import com.lorlevik.core.lwc.common.view.AttributeDefaultValueReadView;
import com.lorlevik.core.lwc.common.view.AttributeDefinitionReadView;
import com.lorlevik.netmarkets.util.beans.NmCommandBean;

import wt.log4j.LogR;
import wt.util.WTException;

/**
 * Builds the type manager's input components of a datatype (default value, constraints) and reads
 * the default value to store from the submitted form. The handler of a datatype is the setting
 * com.lorlevik.core.lwc.client.rendering.guiHandlers.&lt;datatype class&gt;.
 */
public abstract class LWCDatatypeGuiHandler
{
	protected static final Logger LOGGER = LogR.getLogger(LWCDatatypeGuiHandler.class.getName());

	public abstract GUIComponentArray buildDefaultValueInputGUIComponents(AttributeDefinitionReadView attributeRV, AttributeDefaultValueReadView defaultValueRv, ModelContext context, boolean editable) throws WTException;

	public abstract GUIComponentArray buildConstraintInputGUIComponents(AttributeDefinitionReadView attributeRV, ModelContext context, String elementValue, boolean editable, String componentId) throws WTException;

	public abstract String getDefaultValueToPersist(AttributeDefinitionReadView attributeRV, NmCommandBean cmdBean) throws WTException;

	/** The handler of the attribute's datatype. */
	public static LWCDatatypeGuiHandler getHandler(AttributeDefinitionReadView attribute) throws WTException
	{
		String datatype = attribute.getDatatype().getName();
		String handler = LCSProperties.get("com.lorlevik.core.lwc.client.rendering.guiHandlers." + datatype);
		if (handler == null)
		{
			throw new WTException("No GUI handler for datatype " + datatype);
		}
		try
		{
			return (LWCDatatypeGuiHandler) Class.forName(handler).getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new WTException(e);
		}
	}

	/** The HTML of the default value input of the attribute, as its datatype's handler builds it. */
	public static String renderDefaultValueInput(AttributeDefinitionReadView attribute, boolean editable) throws WTException
	{
		return getHandler(attribute).buildDefaultValueInputGUIComponents(attribute, attribute.getDefaultValue(), new ModelContext(), editable).draw();
	}
}
