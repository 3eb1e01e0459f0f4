/*
 * Prints a readable description of one structconf property to standard output, with each line
 * built from a localized message. The output has a header with the property name, then the
 * documentation fields, the multi-value delimiter, the current values, the locations that specify
 * the property and its target files. The property data comes from the collector inherited from
 * StructConfManagerCommand when execute runs. needsProperty accepts only the described name. If no
 * info is found, a single localized not-found line follows the header.
 */
package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;
import com.lorlevik.windchill.structconf.xconf.ParseLocator;
import com.lorlevik.windchill.structconf.xconf.PropertyDocumentation;

import java.io.File;

import org.apache.log4j.Logger;

public class DescribeProperty extends StructConfManagerCommand {

    static final Logger log = Logger.getLogger(DescribeProperty.class);

    private String propertyName_;

    public DescribeProperty(String propertyName) {
        super();
        propertyName_ = propertyName;
    }

    /**
     * Matching uses an exact, case-sensitive equals on the stored name, so a null name given to
     * the constructor makes every call throw NullPointerException.
     */
    public boolean needsProperty(String propertyName) {
        return propertyName_.equals(propertyName);
    }

    private void applicationOutput(String text) {
        System.out.println(text); // $NON-NLS-1$
    }
    
    /**
     * The header is printed before the lookup, so it appears even when the property turns out to
     * be unknown.
     */
    void execute() throws StructConfManagerException {

        applicationOutput(LocaleUtilities.localize(structconfResource.class, "73",
                new Object[] { propertyName_ }));

        PropertyInfo propertyInfo = getCollector().getPropertyInfo(propertyName_);

        if (propertyInfo != null) {
            PropertyDocumentation doc = propertyInfo.getDocumentation();
            // Without documentation, all the documentation lines are skipped, but the delimiter,
            // values, locations and target files are still printed.
            if (doc != null) {
                applicationOutput(LocaleUtilities.localize(structconfResource.class,
                        "97", new Object[] { doc.getCategory() }));

                applicationOutput(LocaleUtilities.localize(structconfResource.class,
                        "98", new Object[] { doc.getKey() }));

                applicationOutput(LocaleUtilities.localize(structconfResource.class,
                        "99", new Object[] { doc.getSynopsis() }));

                applicationOutput(LocaleUtilities.localize(structconfResource.class,
                        "100", new Object[] { doc.getDescription() }));
                
                // Only the deprecation line depends on its own value being present; the category,
                // key, synopsis and description are printed whether or not they are set.
                if(doc.getDeprecation() != null) {
					applicationOutput(LocaleUtilities.localize(structconfResource.class, 
							"101", new Object[] { doc.getDeprecation() }));
				}
            }
            
            if (propertyInfo.isDeclaredAsMultiValued()) {
                applicationOutput("   " + LocaleUtilities.localize(structconfResource.class,
                		"233", 
                		new Object[]{propertyInfo.getMultiValuedDelimiter()}));
            }

            String[] valuesArray = propertyInfo.getValues();
            // A null array prints nothing, while an empty array still prints the values heading
            // with no items under it.
            if (valuesArray != null) {
                applicationOutput(LocaleUtilities.localize(structconfResource.class,
                        "96", null));

                for (int i = 0; i < valuesArray.length; ++i) {
                    applicationOutput("   - " + valuesArray[i]); // $NON-NLS-1$
                }
            }

            ParseLocator[] specifyingFileLocations = propertyInfo.getSpecifyingFileLocations();
            if (specifyingFileLocations != null) {
                applicationOutput(LocaleUtilities.localize(structconfResource.class, "75", null));

                for (int i = 0; i < specifyingFileLocations.length; ++i) {
                    applicationOutput("   - " + specifyingFileLocations[i]); // $NON-NLS-1$
                }
            }

            File[] files = propertyInfo.getTargetFiles();
            // Unlike the values and locations sections, this section also needs a non-empty array,
            // so an empty one prints no heading. The heading here is fixed English text rather
            // than a localized message.
            if (files != null && files.length > 0) {
                applicationOutput("   Target File(s):"); // $NON-NLS-1$
                for (int j = 0; j < files.length; ++j) {
                    applicationOutput("   - " + files[j]); // $NON-NLS-1$
                }
            }
        }
        else {
            applicationOutput(LocaleUtilities.localize(structconfResource.class,
                    "74", null));
        }
    }

}
