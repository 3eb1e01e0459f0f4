/*
 * Stand-in for the application server's introspection messages (wt.introspection): the texts of
 * the property checks that generated classes make.
 */
package wt.introspection;

import java.util.ListResourceBundle;

public class introspectionResource extends ListResourceBundle {
    protected Object[][] getContents() {
        return new Object[][] {
            { "20", "The value of {0} must not be longer than {1} characters." },
            { "22", "The value of {0} must not be empty." },
        };
    }
}
