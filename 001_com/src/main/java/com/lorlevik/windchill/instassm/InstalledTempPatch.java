/*
 * Holds one installed temporary patch as a name and optional description, read from the name and
 * description attributes of registry XML and written back by saveToRegistryDir as a one-element
 * file named after the patch in the registry directory.
 */
package com.lorlevik.windchill.instassm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A temporary patch installed into the product (<code>&lt;name&gt;.tp</code>, see
 * {@link RegistryFile}).
 */
public class InstalledTempPatch {

    private final String name_;
    private final String description_;

    public InstalledTempPatch(InputStream in) throws IAException, IOException {
        this(RegistryFile.read(in, RegistryFile.TEMP_PATCH));
    }

    public InstalledTempPatch(String name, String description) {
        name_ = name;
        // The description may be null: toElement then writes no description attribute, a saved
        // file reads back null, and toString shows the name alone.
        description_ = description;
    }

    InstalledTempPatch(Element e) {
        this(RegistryFile.get(e, "name"), RegistryFile.get(e, "description"));
    }

    public String getName() {
        return name_;
    }

    /** Writes <code>&lt;name&gt;.tp</code> into the registry directory. */
    public void saveToRegistryDir() throws IAException {
        IAConstants.ensureRegistryDirExists();
        Document doc = RegistryFile.newDocument();
        doc.appendChild(toElement(doc));
        // The name is the file name, so saving a patch of the same name replaces its file.
        RegistryFile.write(doc, new File(IAConstants.getRegistryDir(), name_ + RegistryFile.TEMP_PATCH_SUFFIX));
    }

    Element toElement(Document doc) {
        Element e = doc.createElement(RegistryFile.TEMP_PATCH);
        RegistryFile.set(e, "name", name_);
        RegistryFile.set(e, "description", description_);
        return e;
    }

    public String toString() {
        return name_ + (description_ == null ? "" : " - " + description_);
    }
}
