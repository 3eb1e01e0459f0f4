package com.lorlevik.windchill.install.panels;

import com.lorlevik.windchill.install.framework.InstallPanel;
import com.lorlevik.windchill.install.framework.VariableNaming;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JCheckBox;

import org.apache.log4j.Logger;

/**
 * This panel is used to allow the user to choose one or more locales whose files should be installed.
 * <p>
 * The variables used by this panel are:
 * <ul>
 * <li><code>RESULT_VARIABLE_NAME</code> holds the string-array of the locales the user has selected, each in
 * <code>java.util.Locale.toString()</code> form.</li>
 * <li><code>BROKEN_OUT_RESULT_PREFIX</code> followed by a locale string names a variable that is set to true
 * for each selected locale.</li>
 * <li><code>RESULT_DESCRIPTION_NAME</code> holds the display names of the selected locales.</li>
 * <li><code>ALLOWED_LOCALES_VARIABLE_NAME</code> is an optional string-array restricting which of the codified
 * locales are presented to the user.</li>
 * </ul>
 */

public class LocaleChooser extends InstallPanel {
    static final Logger log = Logger.getLogger(LocaleChooser.class);

    public static String ALLOWED_LOCALES_VARIABLE_NAME = "WC.LocaleChooser.allowedLocales";
    public static String RESULT_VARIABLE_NAME = "WC_PROMPTED.locales";

    public static String BROKEN_OUT_RESULT_PREFIX = "WC.LocaleChooser.locale.";
    public static String RESULT_DESCRIPTION_NAME = "WC.LocaleChooser.selectLocaleName";

    /**
     * Maps each presented Locale.toString() to the display name shown in buildUI; validatePanel
     * reads it, so buildUI must run first.
     */
    HashMap full_display_to_locale_map = new HashMap(10);

    /**
     * Only these locales are ever offered; the allowed list can narrow them but never add others.
     * Matching uses toString(); for example, Locale.CHINA is "zh_CN".
     */
    private static Locale[] codifiedLocales = new Locale[] { new Locale("es", ""), new Locale("ru", ""),
            new Locale("pt_BR", ""), new Locale("ja", ""), new Locale("it", ""), new Locale("ko", ""), Locale.CHINA,
            Locale.TAIWAN, Locale.FRENCH, Locale.GERMAN };

    /**
     * Prompt the user for the set of locales to be installed.
     * 
     */
    @Override
    public void buildUI() {
        setTitle(panelsResource.CHOOSE_LOCALES__TITLE);
        setDescription(panelsResource.CHOOSE_LOCALES__DESCRIPTION);

        addCaption(panelsResource.SELECT_LOCALES, null, true);

        // Runs before the check boxes are added, so the result variable already holds English,
        // earlier selections and the user's locale when the boxes are bound to it.
        addCurrentUserLocaleToSelectedLocales();

        // Fall back to the default locale for display names and sorting.
        Locale locale = getLocale();
        if (locale == null) {
            locale = Locale.getDefault();
        }

        int size = 22;
        ArrayList v = new ArrayList(size);
        HashMap map = new HashMap(size / 2);

        Collator collator = Collator.getInstance(locale);

        Locale[] codified = getLocalesToPresent();
        for (int i = 0; i < codified.length; i++) {
            String full_name = codified[i].getDisplayName(locale);

            // Sorting on collation keys orders names by the display locale's rules rather than by
            // raw char codes; two names with equal keys would share one map entry.
            CollationKey key = collator.getCollationKey(full_name);
            v.add(key);
            map.put(key, codified[i]);

            // Save this for final determination of which locales were
            // determined.
            full_display_to_locale_map.put(codified[i].toString(), full_name);
        }

        // Present the list of locales alphabetically...
        Collections.sort(v);

        Iterator iter = v.iterator();
        while (iter.hasNext()) {
            CollationKey key = (CollationKey) iter.next();
            Locale current_locale = (Locale) map.get(key);
            
            JCheckBox locale_chooser = addCheckBox(panelsResource.CHOOSE_LOCALES__SELECT, new Object[] { key
                    .getSourceString() }, RESULT_VARIABLE_NAME, current_locale.toString());
            
            // English is always installed, so keep it selected and disabled.
            if (current_locale.equals(Locale.ENGLISH)) {
                locale_chooser.setSelected(true);
                locale_chooser.setEnabled(false);
            }
        }
    }

    private void addCurrentUserLocaleToSelectedLocales() {

        // Always add the current locale:
        Locale current_user_locale = getLocale();

        String[] selected_locales = getVariableArray(RESULT_VARIABLE_NAME);
        List locales_as_strlist = new ArrayList(); 
        if (! locales_as_strlist.contains(Locale.ENGLISH) ) {
            // English always leads the saved list, whatever was stored before.
            locales_as_strlist.add(Locale.ENGLISH.toString());
        }

        // A missing variable or null entries are skipped; saved values keep their order after
        // English.
        for (int i = 0; selected_locales != null && i < selected_locales.length; i++) {
            if (selected_locales[i] != null) 
                locales_as_strlist.add(selected_locales[i]);
        }
        // Keeps the user's locale from being added twice when it was already saved.
        if (! locales_as_strlist.contains(current_user_locale.toString())) {
            // Add the current locale to the list if it isn't already there!
            locales_as_strlist.add(current_user_locale.toString());
        }

        // Save the resulting set of locales for the selection.
        setVariableArray(RESULT_VARIABLE_NAME,(String[]) locales_as_strlist.toArray(new String[0]));
    }

    private Locale[] getLocalesToPresent() {

        HashSet hs = null;

        String[] allowedLocales = getVariableArray(ALLOWED_LOCALES_VARIABLE_NAME);
        // An undefined or empty allowed list means no filter. Names must match Locale.toString(),
        // for example "zh_TW", and names outside the codified set are ignored.
        if (allowedLocales != null && allowedLocales.length > 0) {
            hs = new HashSet();
            for (int i = 0; i < allowedLocales.length; i++) {
                hs.add(allowedLocales[i]);
                logNonLocalizedDebugMessage("Will present the locale '" + allowedLocales[i] + "' to the user.");
            }
        } else {
            logNonLocalizedDebugMessage("All codified locales will be presented to user since the variable "
                    + ALLOWED_LOCALES_VARIABLE_NAME + "_LIST is undefined.");
        }

        ArrayList locales_to_present_to_user = new ArrayList(11);
        for (int i = 0; i < codifiedLocales.length; i++) {
            Locale locale = codifiedLocales[i];
            String localeName = locale.toString();
            // The result keeps the codified order; buildUI sorts it by display name afterwards.
            if (hs == null || hs.contains(localeName))
                locales_to_present_to_user.add(locale);
        }

        return (Locale[]) locales_to_present_to_user.toArray(new Locale[0]);
    }

    /**
     * Process the selections of the panel
     */
    @Override
    public boolean validatePanel(boolean skipping) {
        int same_length_int = 0;

        // Reset each per-locale variable before applying the selections.
        VariableNaming var_naming = new VariableNaming(this);
        // Every existing per-locale flag is cleared first, so a locale checked on an earlier pass
        // through this panel and now unchecked does not stay true.
        Map bv_locales = var_naming.getIAVariablesStartingWith(BROKEN_OUT_RESULT_PREFIX, false);
        Iterator iter = bv_locales.keySet().iterator();
        while (iter.hasNext()) {
            setVariable((String) iter.next(), "$NULL$");
        }

        // Given the selections, set each installer bool. var. to true.
        String[] locales_selected = getVariableArray(RESULT_VARIABLE_NAME);
        for (int i = 0; i < locales_selected.length; i++) {
            // The flag name is the prefix plus the locale string; for example, "ja" gives
            // "WC.LocaleChooser.locale.ja".
            var_naming.setTrue(BROKEN_OUT_RESULT_PREFIX + locales_selected[i]);
        }

        // Translate the selected locale values to their display names,
        // keeping the check-box values unchanged.
        locales_selected = getVariableArray(RESULT_VARIABLE_NAME);
        String logmsg = "";
        String[] prompted_values = new String[locales_selected.length];

        String locale_full_name;
        for (int i = 0; i < locales_selected.length; i++) {
            // Keys are the Locale.toString() values stored in buildUI; a selected value that was
            // not presented as a check box yields null at that index.
            locale_full_name = (String) full_display_to_locale_map.get(locales_selected[i]);
            prompted_values[i] = locale_full_name;
        }

        if (prompted_values != null) {
            setVariableArray(RESULT_DESCRIPTION_NAME, prompted_values);
        }

        // Even if they don't select any locales, that's O.K.
        return true;
    }

}
