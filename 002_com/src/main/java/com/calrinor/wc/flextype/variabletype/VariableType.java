package com.calrinor.wc.flextype.variabletype;

/**
 * The variable types (datatypes) of flex type attributes.
 */
public class VariableType
{
	public enum VariableTypeEnum
	{
		TEXT("text"), TEXTAREA("textArea"), CHOICE("choice"), DRIVEN("driven"), FLOAT("float"), INTEGER("integer"),
		CURRENCY("currency"), DATE("date"), BOOLEAN("boolean"), SEQUENCE("sequence"), DERIVED("derived"),
		DERIVEDSTRING("derivedString"), COMPOSITE("composite"), MULTIOBJECT("multiobject"),
		ITERATEDMULTIOBJECT("iteratedmultiobject"), DISCUSSION("discussion"), URL("url"), IMAGE("image"),
		OBJECT_REF("object_ref"), OBJECT_REF_LIST("object_ref_list"), USERLIST("userList"), COLORSELECT("colorSelect"),
		MOALIST("moaList"), MOAENTRY("moaEntry"), UOM("uom"), CONSTANT("constant"), CAREWASHIMAGES("careWashImages");

		private final String name;

		VariableTypeEnum(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		/** The type of the given name (e.g. "derivedString"), ignoring case; null for an unknown name. */
		public static VariableTypeEnum getVariableTypeEnum(String name)
		{
			for (VariableTypeEnum v : values())
			{
				if (v.name.equalsIgnoreCase(name))
				{
					return v;
				}
			}
			return null;
		}
	}
}
