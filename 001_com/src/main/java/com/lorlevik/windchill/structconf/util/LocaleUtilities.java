package com.lorlevik.windchill.structconf.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/** A collection of locale-related utility methods.
**/

public class LocaleUtilities
{
    static final Logger log = Logger.getLogger(LocaleUtilities.class);

    /** Get a Locale from a string of the similar format as used in the
      * resource source file.
    **/

    public static Locale getLocaleFromString(String localeString)
    {
        // StringTokenizer skips empty tokens, so "en__X" counts as two tokens and yields
        // Locale("en","X"). "en_US" gives Locale("en","US") and "de" gives Locale("de",""). Zero
        // or more than three tokens return null.
        StringTokenizer tok = new StringTokenizer(localeString, "_");
        int tokens = tok.countTokens();

        Locale locale = null;
        if (tokens == 3)
        {
            locale = new Locale((String) tok.nextElement(),
                                (String) tok.nextElement(),
                                (String) tok.nextElement());
        }
        else if (tokens == 2)
        {
            locale = new Locale((String) tok.nextElement(),
                                (String) tok.nextElement());
        }
        else if (tokens == 1)
        {
            locale = new Locale((String) tok.nextElement(), "");
        }
        return locale;
    }


/*
** Localization methods for an explicitly given locale.
*/

    /** Get the "localized" message for the given message_key string. The
      * message is retrieved from the resource associated with source_context.
      * The resource is for the requested locale. Furthermore, embedded
      * substitution strings are conforming to the MessageFormat's usage of {X}
      * patterns. References appear as "{0}" through "{9}". The message will
      * have the arguments from the args array substituted into it as dictated
      * by MessageFormat's rules.
      *
      * @param   source_context          The object or class to which the resources are to be retreived from.
      * @param   message_key             The name of the localizatable string.
      * @param   args                    The substitution parameters of the message.
      * @param   locale                  The locale to use.
      * @return  The formatted, localized string.
    **/

    public static String localize(Object source_context, String message_key, Object[] args, Locale locale)
    { return localize(source_context, message_key, args, locale, (ClassLoader)null); }

    public static String localize(Object source_context, String message_key, Object[] args, Locale locale, ClassLoader loader)
    {
        String result = null;

        // A Class is used as the resource class itself; any other object contributes its runtime
        // class. A null source_context throws NullPointerException.
        if (source_context instanceof Class)
        {
            result = localize((Class)source_context, message_key, args, locale, loader);
        }
        else
        {
            result = localize(source_context.getClass(), message_key, args, locale, loader);
        }

        return result;
    }

    /** Get the "localized" message for the given message_key string. The
      * message is retrieved from the resource associated with resource_class.
      * The resource is for the requested locale. Furthermore, embedded
      * substitution strings are conforming to the MessageFormat's usage of {X}
      * patterns. References appear as "{0}" through "{9}". The message will
      * have the arguments from the args array substituted into it as dictated
      * by MessageFormat's rules.
      *
      * @param   resource_class          The class to which the resources belong.
      * @param   message_key             The name of the localizatable string.
      * @param   args                    The substitution parameters of the message.
      * @param   locale                  The locale to use.
      * @return  The formatted, localized string.
    **/

    public static String localize(Class resource_class, String message_key, Object[] args, Locale locale)
    { return localize(resource_class, message_key, args, locale, (ClassLoader)null); }

    public static String localize(Class resource_class, String message_key, Object[] args, Locale locale, ClassLoader loader)
    {
        String resource_name = null;

        // ResourceBundle subclasses such as utilResource are looked up by their own name. Any
        // other class in this package maps by package to
        // "com.lorlevik.windchill.structconf.util.utilResource", so both resolve to the same bundle.
        if (ResourceBundle.class.isAssignableFrom(resource_class))
        {
            resource_name = resource_class.getName();
        }
        else
        {
            resource_name = resource_class.getPackage().getName();

            // A package without a dot, such as "util", becomes "utilResource" without repetition.
            if (resource_name.indexOf(".") != -1)  // append the last package segment, e.g. "a.b.util" -> "a.b.util.util"
            {
                resource_name = (resource_name + "." + resource_name.substring(resource_name.lastIndexOf(".")+1));
            }

            resource_name += "Resource";
        }

        return localize(resource_name, message_key, args, locale, loader);
    }

    /** Get the "localized" message for the given message_key string. The
      * message is retrieved from the resource resource_name. The resource is
      * for the requested locale. Furthermore, embedded substitution strings
      * are conforming to the MessageFormat's usage of {X} patterns. References
      * appear as "{0}" through "{9}". The message will have the arguments from
      * the args array substituted into it as dictated by MessageFormat's
      * rules.
      *
      * @param   resource_name           The name of resource that contains the text.
      * @param   message_key             The name of the localizatable string.
      * @param   args                    The substitution parameters of the message.
      * @param   locale                  The locale to use.
      * @return  The formatted, localized string.
    **/

    public static String localize(String resource_name, String message_key, Object[] args, Locale locale)
    { return localize(resource_name, message_key, args, locale, (ClassLoader)null); }

    public static String localize(String resource_name, String message_key, Object[] args, Locale locale, ClassLoader loader)
    {
        if (resource_name == null) throw new IllegalArgumentException("The resource_name parameter cannot be null.");
        if (message_key == null)   throw new IllegalArgumentException("The message_key parameter cannot be null.");
        if (locale == null)        throw new IllegalArgumentException("The locale parameter cannot be null.");
        ResourceBundle bundle;
        if (loader == null)
        {
            // MissingResourceException propagates if no bundle matches the name.
            bundle = ResourceBundle.getBundle(resource_name, locale);
        }
        else
        {
            bundle = ResourceBundle.getBundle(resource_name, locale, loader);
        }

        String message;
        try
        {
            // An unknown key throws MissingResourceException, which is not caught here. Only a
            // non-String value is turned into the RuntimeException below.
            message = bundle.getString(message_key);
            // Quotes are hidden before formatting and restored after it. Otherwise MessageFormat
            // treats a lone apostrophe as a quote start: "Can't open {0}" with "x" would print
            // "Cant open {0}" instead of "Can't open x".
            message = LocaleUtilities.preFormatMessage(message);
            // A null args array is accepted, and any placeholders then stay as literal text such
            // as "{0}". Several callers pass null for messages without placeholders.
            message = MessageFormat.format(message, args);
            // Every U+FFFF in the formatted text becomes an apostrophe, including any that came in
            // through the arguments.
            message = LocaleUtilities.postFormatMessage(message);
        }
        catch (ClassCastException e)
        {
            e.printStackTrace();
            throw new RuntimeException(MessageFormat.format("Message ''{0}'' in resource ''{1}'' is not a string", new Object[]{message_key, resource_name}));
        }

        return message;
    }

/*
** Localization methods for the default locale.
*/

    /** Get the "localized" message for the given message_key string. The
      * message is retrieved from the resource associated with source_context.
      * The resource is for the default locale. Furthermore, embedded
      * substitution strings are conforming to the MessageFormat's usage of {X}
      * patterns. References appear as "{0}" through "{9}". The message will
      * have the arguments from the args array substituted into it as dictated
      * by MessageFormat's rules.
      *
      * @param   source_context          The object or class to which the resources are to be retreived from.
      * @param   message_key             The name of the localizatable string.
      * @param   args                    The substitution parameters of the message.
      * @return  The formatted, localized string.
    **/

    public static String localize(Object source_context, String message_key, Object[] args)
    { return localize(source_context, message_key, args, (ClassLoader)null); }

    /**
     * The default locale is read on each call, so changing it affects later messages.
     */
    public static String localize(Object source_context, String message_key, Object[] args, ClassLoader loader)
    { return localize(source_context, message_key, args, Locale.getDefault(), loader); }

    /** Get the "localized" message for the given message_key string. The
      * message is retrieved from the resource associated with resource_class.
      * The resource is for the default locale. Furthermore, embedded
      * substitution strings are conforming to the MessageFormat's usage of {X}
      * patterns. References appear as "{0}" through "{9}". The message will
      * have the arguments from the args array substituted into it as dictated
      * by MessageFormat's rules.
      *
      * @param   resource_class          The class to which the resources belong.
      * @param   message_key             The name of the localizatable string.
      * @param   args                    The substitution parameters of the message.
      * @return  The formatted, localized string.
    **/

    public static String localize(Class resource_class, String message_key, Object[] args)
    { return localize(resource_class, message_key, args, (ClassLoader)null); }

    public static String localize(Class resource_class, String message_key, Object[] args, ClassLoader loader)
    { return localize(resource_class, message_key, args, Locale.getDefault(), loader); }

    /** Get the "localized" message for the given message_key string. The
      * message is retrieved from the resource resource_name. The resource is
      * for the default locale. Furthermore, embedded substitution strings
      * are conforming to the MessageFormat's usage of {X} patterns. References
      * appear as "{0}" through "{9}". The message will have the arguments from
      * the args array substituted into it as dictated by MessageFormat's
      * rules.
      *
      * @param   resource_name           The name of resource that contains the text.
      * @param   message_key             The name of the localizatable string.
      * @param   args                    The substitution parameters of the message.
      * @return  The formatted, localized string.
    **/

    public static String localize(String resource_name, String message_key, Object[] args)
    { return localize(resource_name, message_key, args, (ClassLoader)null); }

    public static String localize(String resource_name, String message_key, Object[] args, ClassLoader loader)
    { return localize(resource_name, message_key, args, Locale.getDefault(), loader); }

/*
** Message processing methods.
*/

    /** Replaces single quotes with a placeholder character so that
      * MessageFormat leaves them alone; the quoted braces "'{'" and "'}'"
      * are kept as they are.
    **/

    private final static String preFormatMessage(String message)
    {
        StringBuffer new_msg = new StringBuffer(64);
        int loc;

        // The quoted braces "'{'" and "'}'" are copied verbatim so MessageFormat still prints a
        // literal brace. Apostrophes in the text before them are replaced.
        while(true)
        {
            if (message.indexOf("'{'") >= 0 && (message.indexOf("'}'") < 0 || message.indexOf("'{'") < message.indexOf("'}'")))
            {
                loc = message.indexOf("'{'");
                new_msg.append(message.substring(0, loc).replace('\'', PACKETTIZED_QUOTE));
                new_msg.append("'{'");
                message = message.substring(loc+3);
            }
            else if (message.indexOf("'}'") >= 0)
            {
                loc = message.indexOf("'}'");
                new_msg.append(message.substring(0, loc).replace('\'', PACKETTIZED_QUOTE));
                new_msg.append("'}'");
                message = message.substring(loc+3);
            }
            else
            {
                new_msg.append(message.replace('\'', PACKETTIZED_QUOTE));
                break;
            }
        }

        message = new_msg.toString();

        return message;
    }

    // A placeholder character that has basically no direct valid
    // use in user-land.

    private static final char PACKETTIZED_QUOTE = '\uFFFF';

    /** After the java.text.MessageFormat method is completed, the placeholder
      * characters are turned back into single quotes.
    **/

    private final static String postFormatMessage(String message)
    { return message.replace(PACKETTIZED_QUOTE, '\''); }
}
