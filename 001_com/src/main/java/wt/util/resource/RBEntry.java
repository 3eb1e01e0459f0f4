package wt.util.resource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The message text of a resource bundle entry. It is put on the <code>public static final
 * String</code> constant whose value is the entry's key; {@link WTListResourceBundle} reads it
 * at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RBEntry {
    /** The message text, in {@link java.text.MessageFormat} form when it takes inserts. */
    String value();
}
