/*
 * Holds one installed locale as a code and display name, read from registry XML or built from a
 * code, and written back by saveToRegistryDir as a one-element file named after the code in the
 * registry directory. The stream and element constructors and toElement all use the code and name
 * attributes, so a saved file reads back through the stream constructor.
 */
package com.lorlevik.windchill.instassm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A locale installed into the product (<code>&lt;code&gt;.loc</code>, see {@link RegistryFile}).
 */
public class InstalledLocale {

    public static final String PSEUDO_LOCALE_CODE = "pseudo";
    public static final String PSEUDO_LOCALE_NAME = "Pseudo Language";

    private final String code_;
    private final String name_;

    public InstalledLocale(InputStream in) throws IAException, IOException {
        this(RegistryFile.read(in, RegistryFile.LOCALE));
    }

    /** A locale in <code>Locale.toString()</code> form, e.g. "de" or "en_US", named in English. */
    public InstalledLocale(String localeCode) {
        this(localeCode, toLocale(localeCode).getDisplayName(Locale.ENGLISH));
    }

    public InstalledLocale(String localeCode, String name) {
        code_ = localeCode;
        // A null name becomes empty, so getName never returns null and toElement always writes a
        // name attribute.
        name_ = name == null ? "" : name;
    }

    InstalledLocale(Element e) {
        this(RegistryFile.get(e, "code"), RegistryFile.get(e, "name"));
    }

    private static Locale toLocale(String code) {
        // The limit of 3 keeps any further underscores in the variant: "en_US" gives Locale("en",
        // "US"), named "English (United States)".
        String[] p = code.split("_", 3);
        return p.length == 1 ? new Locale(p[0]) : p.length == 2 ? new Locale(p[0], p[1]) : new Locale(p[0], p[1], p[2]);
    }

    public String getName() {
        return name_;
    }

    public String getLocaleCode() {
        return code_;
    }

    /** Writes <code>&lt;code&gt;.loc</code> into the registry directory. */
    public void saveToRegistryDir() throws IAException {
        IAConstants.ensureRegistryDirExists();
        Document doc = RegistryFile.newDocument();
        // The element is the document's root, which RegistryFile.read returns directly when
        // reading the file back.
        doc.appendChild(toElement(doc));
        RegistryFile.write(doc, new File(IAConstants.getRegistryDir(), code_ + RegistryFile.LOCALE_SUFFIX));
    }

    Element toElement(Document doc) {
        Element e = doc.createElement(RegistryFile.LOCALE);
        RegistryFile.set(e, "code", code_);
        RegistryFile.set(e, "name", name_);
        return e;
    }

    public String toString() {
        return code_;
    }
}
