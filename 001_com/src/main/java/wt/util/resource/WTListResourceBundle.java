package wt.util.resource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.ListResourceBundle;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * A resource bundle whose entries are declared as <code>public static final String</code>
 * constants annotated with {@link RBEntry}: the constant's value is the key, the annotation's
 * value the message. Subclasses declare only the constants.
 */
public abstract class WTListResourceBundle extends ListResourceBundle {
    private static final Logger logger = LogR.getLogger(WTListResourceBundle.class.getName());

    /**
     * Builds the key/message pairs from the annotated constants of the concrete bundle class.
     */
    protected Object[][] getContents() {
        List<Object[]> contents = new ArrayList<Object[]>();
        for (Field field : getClass().getDeclaredFields()) {
            RBEntry entry = field.getAnnotation(RBEntry.class);
            int mod = field.getModifiers();
            if (entry == null || field.getType() != String.class || !Modifier.isStatic(mod))
                continue;
            try {
                field.setAccessible(true);
                contents.add(new Object[] { field.get(null), entry.value() });
            } catch (IllegalAccessException e) {
                logger.error("Cannot read resource key " + field, e);
            }
        }
        return contents.toArray(new Object[contents.size()][]);
    }
}
