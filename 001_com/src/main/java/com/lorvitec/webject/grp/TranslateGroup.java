/*
 * Renames attributes, converts their value types and fills in default attributes for the elements
 * of one input group, optionally after an XSL transform. invoke first applies the stylesheet named
 * by XSL_URL when it is non-empty. If a name or type translation table is also given, it rebuilds
 * that result, or the raw input group, element by element. Each table is another input group of
 * the task, and only its first element is read: attribute name to new name, to target type, or to
 * default value. Type changes call one of the public to* overloads by reflection, chosen by the
 * method name from conversionMethods and the value's runtime class.
 */
package com.lorvitec.webject.grp;

import com.lorvitec.object.factory.Att;
import com.lorvitec.object.factory.Element;
import com.lorvitec.object.factory.Group;
import com.lorvitec.object.factory.Task;
import com.lorvitec.object.factory.Webject;
import com.lorvitec.procunit.webject.GroupWebjectException;
import com.lorvitec.xml.ProcessXml;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import wt.util.ThrowableUtils;

public class TranslateGroup extends GroupWebject {

    /**
     * Maps the lower-case type names allowed in the type table to the name of a conversion method
     * of this class; both "int" and "integer" lead to toInteger. Any other type name is rejected
     * with error 130 while the type table is read.
     */
    private static Hashtable conversionMethods = new Hashtable();
    
    static {
        conversionMethods.put("byte",    "toByte");
        conversionMethods.put("double",  "toDouble");
        conversionMethods.put("float",   "toFloat");
        conversionMethods.put("int",     "toInteger");
        conversionMethods.put("integer", "toInteger");
        conversionMethods.put("long",    "toLong");
        conversionMethods.put("short",   "toShort");
        conversionMethods.put("string",  "toString");
    }

    /**
     * Returns a new Task holding only the output group, named GROUP_OUT and given type 1. Every
     * failure is reported as a GroupWebjectException.
     */
    @Override
    public Task invoke(Task task) throws GroupWebjectException {
        Task t = null;
        Element element;
        Element newElement;
        int inDx = 0;
        Group inGroup = null;
        Group outGroup = null;
        Object value;
        String groupOut;
        Webject webject = task.getWebject();
        // GROUP_OUT is checked first, so a missing output name fails with error 6 before any input
        // group or table is looked at.
        if ((groupOut = webject.paramValue("GROUP_OUT", null)) == null) {
            throw new GroupWebjectException(webject, "com.lorvitec.util.IEResource", "6", null);
        } else {
            outGroup = new Group(groupOut);
        }
        validateInputGroups(task, 1);
        inGroup = task.getGroupIn();
        String xslUrl;
        xslUrl = webject.paramValue("XSL_URL");
        String defaultTable;
        defaultTable = webject.paramValue("DEFAULT_TABLE", null);
        String nameTransTable;
        String typeTransTable;
        nameTransTable = webject.paramValue("NAME_TRANS_TABLE", null);
        typeTransTable = webject.paramValue("TYPE_TRANS_TABLE", null);
        // a default table needs a name or type translation table
        if (defaultTable != null && nameTransTable == null && typeTransTable == null)
            throw new GroupWebjectException(webject, "com.lorvitec.util.IEResource", "183", null);
        // The stylesheet result replaces the output group. Exceptions of any other type are
        // wrapped, so callers only ever see GroupWebjectException.
        if (!(xslUrl.equals(""))) {
            try {
                outGroup = ProcessXml.applyXsl(webject, task, inGroup);
            } catch (Exception e1) {
				if (e1 instanceof GroupWebjectException) {
                    throw (GroupWebjectException)e1;
                } else {
                    throw new GroupWebjectException(e1);
                }
            }
        }
        // Without a name or type table the group is returned unchanged: either the XSL result or,
        // with no stylesheet, an empty group named GROUP_OUT.
        if (nameTransTable != null || typeTransTable != null) {
            // Chains the two steps: the transformed group becomes the input of the translation and
            // a fresh output group is started, so translated elements are not appended to the
            // transformed ones.
            if (!(xslUrl.equals(""))) {
				inGroup = outGroup;
                outGroup = new Group(groupOut);
            }
			Hashtable nameTable = null;
            Hashtable typeTable = null;
            if (nameTransTable != null) {
                Group transGroup = task.getGroupIn(nameTransTable);
                if (transGroup == null) {
                    throw new GroupWebjectException(webject, "com.lorvitec.util.IEResource", "64", new String[] { nameTransTable } );
                }
				// An empty table group gives an empty map rather than an error, so every attribute
				// then counts as untranslated.
				element = transGroup.getElementAt(0);
				if (element == null) {
					element = new Element();
				}
                nameTable = new Hashtable();
                Att trans;
                Enumeration values;
				for (Enumeration e = element.getAtts(); e.hasMoreElements(); ) {
                    trans = (Att)e.nextElement();
					values =  trans.getValues();
					if (values.hasMoreElements()) {
                        // Keys are lower-cased so that lookups ignore the case of input attribute
                        // names. Only the first value of a table attribute is used, and a table
                        // attribute with no value adds no entry.
                        nameTable.put(trans.getName().toLowerCase(), values.nextElement());
                    }
                }
            }
            if (typeTransTable != null) {
                Group transGroup = task.getGroupIn(typeTransTable);
				if (transGroup == null) {
                    throw new GroupWebjectException(webject, "com.lorvitec.util.IEResource", "64", new String[] { typeTransTable } );
                }
				element = transGroup.getElementAt(0);
				if (element == null) {
					element = new Element();
				}
                typeTable = new Hashtable();
                String conversion;
                String classname;
				Att trans;
                Enumeration values;
				for (Enumeration e = element.getAtts(); e.hasMoreElements(); ) {
                    trans = (Att)e.nextElement();
					values = trans.getValues();
					if (values.hasMoreElements()) {
                        classname = (String)values.nextElement();
                        // The type name is matched without case, e.g. "Integer" and "INT" both map
                        // to toInteger, while "date" fails with error 130 naming "date".
                        conversion = (String)conversionMethods.get(classname.toLowerCase());
                        if (conversion == null) {
                            throw new GroupWebjectException(webject, "com.lorvitec.util.IEResource", "130", new String[] { classname } );
                        }
                        typeTable.put(trans.getName().toLowerCase(), conversion);
                    }
                }
            }
            Element defaults = new Element();
            String copyUntranslated;
            boolean copy = false;
            // Only YES or TRUE, in any case, keep attributes that the name table does not rename;
            // the default NO drops them.
            copyUntranslated = webject.paramValue("COPY_UNTRANSLATED", "NO");
			if (copyUntranslated.equalsIgnoreCase("YES") || copyUntranslated.equalsIgnoreCase("TRUE")) {
                copy = true;
            }
            if (defaultTable != null) {
                Class[] methodArgTypes;
                Group transGroup = task.getGroupIn(defaultTable);
                if (transGroup == null) {
                    throw new GroupWebjectException(webject, "com.lorvitec.util.IEResource", "64", new String[] { defaultTable } );
                }
				// Without DEFAULT_TABLE, defaults stays an empty element and adds nothing to the
				// output elements.
				defaults = transGroup.getElementAt(0);
				if (defaults == null) {
					defaults = new Element();
				}
				if (typeTable != null) {
                    String attName;
                    String typeName;
                    String conversion;
                    Att def;
                    Att newDef;
                    boolean replaceDef;
                    Enumeration atts;
                    Enumeration values;

					// Default values are converted up front with the type table, so defaults added
					// later carry the same types as translated values. An attribute is replaced in
					// defaults only when at least one of its values had a conversion; attributes
					// without a type entry stay as they are.
					for (atts = defaults.getAtts(); atts.hasMoreElements(); ) {
                        def = (Att)atts.nextElement();
                        attName = def.getName();
                        newDef = new Att(attName);
                        replaceDef = false;
						for (values = def.getValues(); values.hasMoreElements(); ) {
                            value = values.nextElement();
                            conversion = (String)typeTable.get(attName.toLowerCase());
                            if (conversion == null) {
                                newDef.addValue(value);
                                continue;
                            }
                            methodArgTypes = new Class[1];
                            methodArgTypes[0] = value.getClass();
                            try {
                                // getMethod matches the exact runtime class of the value: an
                                // Integer value with conversion toLong calls toLong(Integer). A
                                // value whose class has no overload here, or a parse failure
                                // inside the method, ends in error 130 naming the value's class.
                                Method method = this.getClass().getMethod(conversion, methodArgTypes);
                                Object obj = method.invoke(this, value);
                                newDef.addValue(obj);
                                replaceDef = true;
                            } catch (Exception e2) {
                                typeName = value.getClass().getName();
                            throw new GroupWebjectException(webject, ThrowableUtils.unwrapAndRethrowVirtualMachineErrors(e2),
                                                            "com.lorvitec.util.IEResource", "130", new String[] { typeName } );
                            }
                        }
                        if (replaceDef) {
                            defaults.removeAtt(attName);
                            defaults.addAtt(newDef);
                        }
                    }
                }
            }
            Enumeration values;
			// Each input element yields exactly one output element, in input order, even when all
			// of its attributes are dropped and it holds only defaults.
			for (inDx = 0; inDx < inGroup.getElementCount(); inDx++) {
                element = inGroup.getElementAt(inDx);
                newElement = new Element();
                Att att, def, newAtt;
                Class[] methodArgTypes;
				for (Enumeration e = element.getAtts(); e.hasMoreElements(); ) {
                    att = (Att)e.nextElement();
                    String attName = att.getName();
                    String result = null;
                    if (nameTable != null) {
                        result = (String)nameTable.get(attName.toLowerCase());
                    }
                    // An attribute with no new name is dropped unless COPY_UNTRANSLATED is set or
                    // the type table lists it under its own name; a kept attribute keeps its
                    // original name.
                    if (result == null) {
                        if (copy != true && (typeTable == null || typeTable.get(attName.toLowerCase()) == null)) {
                            continue;
                        }
                        result = attName;
                    }
                    newAtt = new Att(result);
					for (values = att.getValues(); values.hasMoreElements(); ) {
                        value = values.nextElement();
                        if (typeTable == null) {
                            newAtt.addValue(value);
                            continue;
                        }
                        String typeName;
                        // The conversion is looked up under the output name. With both tables, a
                        // renamed attribute is converted only if the type table uses its new name:
                        // with age renamed to years, an entry for years applies and an entry for
                        // age does not.
                        String conversion = (String)typeTable.get(result.toLowerCase());
                        if (conversion == null) {
                            newAtt.addValue(value);
                            continue;
                        }
                        methodArgTypes = new Class[1];
                        methodArgTypes[0] = value.getClass();
                        try {
                            // For example, the String "42" with toInteger becomes the Integer 42
                            // and "" becomes 0, while "4x" throws inside the method and is
                            // reported as error 130 for java.lang.String.
                            Method method = this.getClass().getMethod(conversion, methodArgTypes);
                            Object obj = method.invoke(this, value);
                            newAtt.addValue(obj);
                        } catch (Exception e2) {
                            typeName = value.getClass().getName();
                            throw new GroupWebjectException(webject, ThrowableUtils.unwrapAndRethrowVirtualMachineErrors(e2),
                                                            "com.lorvitec.util.IEResource", "130", new String[] { typeName } );
                        }
                    }
                    newElement.addAtt(newAtt);
                }
				// Defaults only fill names that the element lacks after translation, so a
				// translated or copied value always wins over a default of the same name.
				for (Enumeration e = defaults.getAtts(); e.hasMoreElements(); ) {
                    def = (Att)e.nextElement();
					if (newElement.getAtt(def.getName()) == null) {
                        newElement.addAtt(def);
                    }
                }
                outGroup.addElement(newElement);
            }
        }
		outGroup.setName(groupOut);
		outGroup.setType(1);
        // CLASS overrides the class name. Otherwise the class name of the group that was
        // translated is kept, which is the XSL output when a stylesheet and a table are both used.
        String voClass = webject.paramValue("CLASS", null);
        if (voClass != null) {
            outGroup.setClassName(voClass);
        } else {
            outGroup.setClassName(inGroup.getClassName());
        }
		t = new Task();
		t.addVdb(outGroup);
        return t;
    }

    /**
     * Identity overloads such as this one return the argument itself, so a value already of the
     * target type passes through unchanged.
     */
    public Byte toByte(Byte param) {
        return param;
    }

    /**
     * Narrowing follows Java primitive conversion: Double 300.7 is truncated to 300 and then
     * wrapped to the byte 44 (300 minus 256), with no range error.
     */
    public Byte toByte(Double param) {
        return new Byte(param.byteValue());
    }

    public Byte toByte(Float param) {
        return new Byte(param.byteValue());
    }

    public Byte toByte(Integer param) {
        return new Byte(param.byteValue());
    }

    public Byte toByte(Long param) {
        return new Byte(param.byteValue());
    }

    public Byte toByte(Number param) {
        return new Byte(param.byteValue());
    }

    public Byte toByte(Short param) {
        return new Byte(param.byteValue());
    }

    /**
     * An empty string becomes 0. Other text is parsed in base 10, so "abc" or "300" throws
     * NumberFormatException, which invoke reports as error 130.
     */
    public Byte toByte(String param) {
        if (param.length() < 1) {
            return new Byte((byte)0);
        } else {
            return new Byte(param);
        }
    }

    public java.lang.Double toDouble(Byte param) {
        return new java.lang.Double(param.doubleValue());
    }

    public java.lang.Double toDouble(Double param) {
        return param;
    }

    public java.lang.Double toDouble(Float param) {
        return new java.lang.Double(param.doubleValue());
    }

    public java.lang.Double toDouble(Integer param) {
        return new java.lang.Double(param.doubleValue());
    }

    public java.lang.Double toDouble(Long param) {
        return new java.lang.Double(param.doubleValue());
    }

    public java.lang.Double toDouble(Number param) {
        return new java.lang.Double(param.doubleValue());
    }

    public java.lang.Double toDouble(Short param) {
        return new java.lang.Double(param.doubleValue());
    }

    /**
     * An empty string becomes 0.0; otherwise the text is parsed as a decimal floating-point
     * literal, e.g. "1e3" gives 1000.0.
     */
    public java.lang.Double toDouble(String param) {
        if (param.length() < 1) {
            return new Double(0.0);
        } else {
            return new java.lang.Double(param);
        }
    }

    public Float toFloat(Byte param) {
        return new Float(param.floatValue());
    }

    public Float toFloat(Double param) {
        return new Float(param.floatValue());
    }

    public Float toFloat(Float param) {
        return param;
    }

    public Float toFloat(Integer param) {
        return new Float(param.floatValue());
    }

    public Float toFloat(Long param) {
        return new Float(param.floatValue());
    }

    public Float toFloat(Number param) {
        return new Float(param.floatValue());
    }

    public Float toFloat(Short param) {
        return new Float(param.floatValue());
    }

    public Float toFloat(String param) {
        if (param.length() < 1) {
            return new Float(0.0F);
        } else {
            return new Float(param);
        }
    }

    public Integer toInteger(Byte param) {
        return new Integer(param.intValue());
    }

    /**
     * Truncates toward zero: 3.9 gives 3 and -3.9 gives -3.
     */
    public Integer toInteger(Double param) {
        return new Integer(param.intValue());
    }

    public Integer toInteger(Float param) {
        return new Integer(param.intValue());
    }

    public Integer toInteger(Integer param) {
        return param;
    }

    /**
     * Keeps only the low 32 bits, so 4294967297L (2 to the power 32, plus 1) becomes 1.
     */
    public Integer toInteger(Long param) {
        return new Integer(param.intValue());
    }

    public Integer toInteger(Number param) {
        return new Integer(param.intValue());
    }

    public Integer toInteger(Short param) {
        return new Integer(param.intValue());
    }

    /**
     * An empty string becomes 0. Text such as "3.5" is not an integer literal and throws, which
     * invoke reports as error 130.
     */
    public Integer toInteger(String param) {
        if (param.length() < 1) {
            return new Integer(0);
        } else {
            return new Integer(param);
        }
    }

    public Long toLong(Byte param) {
        return new Long(param.longValue());
    }

    public Long toLong(Double param) {
        return new Long(param.longValue());
    }

    public Long toLong(Float param) {
        return new Long(param.longValue());
    }

    public Long toLong(Integer param) {
        return new Long(param.longValue());
    }

    public Long toLong(Long param) {
        return param;
    }

    public Long toLong(Number param) {
        return new Long(param.longValue());
    }

    public Long toLong(Short param) {
        return new Long(param.longValue());
    }

    /**
     * An empty string becomes 0L; other text must be a base-10 integer within long range.
     */
    public Long toLong(String param) {
        if (param.length() < 1) {
            return new Long(0L);
        } else {
            return new Long(param);
        }
    }

    public Short toShort(Byte param) {
        return new Short(param.shortValue());
    }

    /**
     * Converts through int, so 70000.0 becomes 70000 and then wraps to the short 4464 (70000 minus
     * 65536).
     */
    public Short toShort(Double param) {
        return new Short(param.shortValue());
    }

    public Short toShort(Float param) {
        return new Short(param.shortValue());
    }

    public Short toShort(Integer param) {
        return new Short(param.shortValue());
    }

    public Short toShort(Long param) {
        return new Short(param.shortValue());
    }

    public Short toShort(Number param) {
        return new Short(param.shortValue());
    }

    public Short toShort(Short param) {
        return param;
    }

    /**
     * An empty string becomes 0; other text must be a base-10 integer from -32768 to 32767.
     */
    public Short toShort(String param) {
        if (param.length() < 1) {
            return new Short((short)0);
        } else {
            return new Short(param);
        }
    }

    public String toString(String param) {
        return param;
    }

    public String toString(Byte param) {
        return param.toString();
    }

    public String toString(java.lang.Double param) {
        return param.toString();
    }

    public String toString(Float param) {
        return param.toString();
    }

    public String toString(Integer param) {
        return param.toString();
    }

    public String toString(Long param) {
        return param.toString();
    }

    public String toString(Number param) {
        return param.toString();
    }

    public String toString(Short param) {
        return param.toString();
    }

    /**
     * Uses the standard Date text form, which contains the default time zone of the JVM, so the
     * output depends on where it runs.
     */
    public String toString(Date param) {
        return param.toString();
    }

    /**
     * Decodes the bytes with the platform default charset, so non-ASCII content can differ between
     * JVMs.
     */
    public String toString(byte[] param) {
        return new String(param);
    }

}
