/*
 * Holds one assembly and its components, built from a registry XML element taken from a stream, a
 * file or an element already parsed, with components kept by id in file order. Callers change the
 * installed flags, versions, completeness and installer sequence, then saveToRegistryDir turns the
 * whole state back into an element through toElement. It writes that element as the assembly's
 * file in the registry directory set up in IAConstants, so an init method there must run before
 * saving. InstalledComponent is an inner class, so each component reads its enclosing assembly's
 * release id as the default product version.
 */
package com.lorlevik.windchill.instassm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An assembly (a product's installable unit) with its components, as the installer carries it
 * (the <code>install.ia</code> resource) and as the registry records it
 * (<code>&lt;assemblyId&gt;.ia</code>, see {@link RegistryFile}).
 */
public class InstalledAssembly {

    /**
     * Replaced as a whole by updateReleaseIdVersion; its assembly id names the file written by
     * saveToRegistryDir.
     */
    private ReleaseId releaseId_;
    private String productId_;
    private String productName_;
    private String displayLabel_;
    private String versionCode_;
    private String supportReleaseNumber_;
    private String supportDateCode_;
    private String installerSequence_;
    /**
     * Kept as read; toElement always stamps the installer's own code version instead, so a save
     * does not preserve this value.
     */
    private int originalInstregVersion_;
    /**
     * True unless the data says exactly "false", so a missing attribute counts as complete.
     */
    private boolean complete_;
    /** component id -> component, in file order */
    private final Map<String, InstalledComponent> components_ = new LinkedHashMap<String, InstalledComponent>();

    /**
     * Both public constructors parse with the assembly tag and then hand the root element to the
     * element constructor.
     */
    public InstalledAssembly(InputStream in) throws IAException, IOException {
        this(RegistryFile.read(in, RegistryFile.ASSEMBLY));
    }

    public InstalledAssembly(File file) throws IAException, IOException {
        this(RegistryFile.read(file, RegistryFile.ASSEMBLY));
    }

    /**
     * Reads the assembly attributes and then its components. The release id must be set before the
     * components are built, because a component without a productVersion falls back to it.
     */
    InstalledAssembly(Element e) throws IAException {
        releaseId_ = ReleaseId.createFrom(RegistryFile.get(e, "releaseIdentifier"));
        productId_ = RegistryFile.get(e, "productId");
        productName_ = RegistryFile.get(e, "productName");
        displayLabel_ = RegistryFile.get(e, "displayLabel");
        versionCode_ = RegistryFile.get(e, "versionCode");
        supportReleaseNumber_ = RegistryFile.get(e, "supportReleaseNumber");
        supportDateCode_ = RegistryFile.get(e, "supportDateCode");
        installerSequence_ = RegistryFile.get(e, "installerSequence");
        String v = RegistryFile.get(e, "instregVersion");
        try {
            // Trims before parsing, so " 2 " gives 2; a missing attribute gives 0, and non-numeric
            // text fails with IAException.
            originalInstregVersion_ = v == null ? 0 : Integer.parseInt(v.trim());
        } catch (NumberFormatException ex) {
            throw new IAException(ex, "Invalid instregVersion '" + v + "'");
        }
        complete_ = !"false".equals(RegistryFile.get(e, "complete"));
        // getElementsByTagName finds component elements at any depth below the assembly, not only
        // direct children.
        NodeList nodes = e.getElementsByTagName(RegistryFile.COMPONENT);
        for (int i = 0; i < nodes.getLength(); i++) {
            InstalledComponent c = new InstalledComponent((Element) nodes.item(i));
            // With a duplicate id, the later component replaces the earlier one but keeps the
            // first one's position in the map.
            components_.put(c.id_, c);
        }
    }

    /**
     * Replaces every character that is not a letter or digit by '_', so the short name can be
     * part of a variable name.
     */
    public static String sanitizeComponentShortName(String shortName) {
        // For example, "wnc-core 1" becomes "wnc_core_1"; null stays null.
        return shortName == null ? null : shortName.replaceAll("[^A-Za-z0-9]", "_");
    }

    public ReleaseId getReleaseId() {
        return releaseId_;
    }

    public String getAssemblyId() {
        return releaseId_.getAssemblyId();
    }

    public String getProductId() {
        return productId_;
    }

    public String getProductName() {
        return productName_;
    }

    /** The label to show; the product name when the data has none. */
    public String getDisplayLabel() {
        // Falls back to the product name only when no label was read, so an empty label is still
        // returned as is.
        return displayLabel_ != null ? displayLabel_ : productName_;
    }

    public String getVersionCode() {
        return versionCode_;
    }

    public String getSupportReleaseNumber() {
        return supportReleaseNumber_;
    }

    public String getSupportDateCode() {
        return supportDateCode_;
    }

    public String getInstallerSequence() {
        return installerSequence_;
    }

    public void setInstallerSequence(String installerSequence) {
        installerSequence_ = installerSequence;
    }

    /** The registry code version the data was written with (0 when the data does not say). */
    public int getOriginalInstregVersion() {
        return originalInstregVersion_;
    }

    /**
     * Lists only components whose installed flag is true, in file order.
     */
    public String[] getInstalledComponentIds() {
        List<String> ids = new ArrayList<String>();
        for (InstalledComponent c : components_.values()) {
            if (c.installed_) {
                ids.add(c.id_);
            }
        }
        return ids.toArray(new String[0]);
    }

    public InstalledComponent getInstalledComponent(String componentId) {
        return components_.get(componentId);
    }

    /** The ids of the components that belong to any of the given features (none for null). */
    public String[] getComponentIdsForFeatures(String[] featureShortNames) {
        List<String> ids = new ArrayList<String>();
        List<String> wanted = featureShortNames == null ? new ArrayList<String>() : Arrays.asList(featureShortNames);
        for (InstalledComponent c : components_.values()) {
            for (int i = 0; i < c.features_.length; i++) {
                if (wanted.contains(c.features_[i])) {
                    ids.add(c.id_);
                    // Stops at the first matching feature, so a component with features "a" and
                    // "b" is listed once even when both are wanted.
                    break;
                }
            }
        }
        return ids.toArray(new String[0]);
    }

    /**
     * An unknown component id is ignored without error.
     */
    public void setComponentIsInstalled(String componentId, boolean installed) {
        InstalledComponent c = components_.get(componentId);
        if (c != null) {
            c.installed_ = installed;
        }
    }

    public void setComplete(boolean complete) {
        complete_ = complete;
    }

    /** Sets the version part of the release id, e.g. "10.2.30.01"; the assembly id stays. */
    public void updateReleaseIdVersion(String version) throws ReleaseIdException {
        // Keeps the current assembly id and joins it with the version through the release id's
        // separator, then parses the result again.
        releaseId_ = ReleaseId.createFrom(getAssemblyId() + ReleaseId.getVersionSeparator() + version);
    }

    /** Writes <code>&lt;assemblyId&gt;.ia</code> into the registry directory. */
    public void saveToRegistryDir() throws IAException {
        // Creates the directory before writing, so a first save into a fresh registry does not
        // fail on a missing folder.
        IAConstants.ensureRegistryDirExists();
        Document doc = RegistryFile.newDocument();
        doc.appendChild(toElement(doc));
        RegistryFile.write(doc, new File(IAConstants.getRegistryDir(), getAssemblyId() + RegistryFile.ASSEMBLY_SUFFIX));
    }

    Element toElement(Document doc) {
        Element e = doc.createElement(RegistryFile.ASSEMBLY);
        RegistryFile.set(e, "instregVersion", String.valueOf(InstallationRegistryCodeManager.getInstallersInstregVersion()));
        RegistryFile.set(e, "releaseIdentifier", releaseId_.toString());
        RegistryFile.set(e, "productId", productId_);
        RegistryFile.set(e, "productName", productName_);
        RegistryFile.set(e, "displayLabel", displayLabel_);
        RegistryFile.set(e, "versionCode", versionCode_);
        RegistryFile.set(e, "supportReleaseNumber", supportReleaseNumber_);
        RegistryFile.set(e, "supportDateCode", supportDateCode_);
        RegistryFile.set(e, "installerSequence", installerSequence_);
        RegistryFile.set(e, "complete", String.valueOf(complete_));
        for (InstalledComponent c : components_.values()) {
            Element ce = doc.createElement(RegistryFile.COMPONENT);
            RegistryFile.set(ce, "id", c.id_);
            RegistryFile.set(ce, "shortName", c.shortName_);
            RegistryFile.set(ce, "componentVersion", c.componentVersion_.toString());
            RegistryFile.set(ce, "productVersion", c.productVersion_.toString());
            // Joined with plain commas; the reader splits on commas with surrounding spaces, so
            // features a and b round-trip as "a,b".
            RegistryFile.set(ce, "features", String.join(",", c.features_));
            // Written as "true" or "false"; the reader treats any other text as not installed.
            RegistryFile.set(ce, "installed", String.valueOf(c.installed_));
            e.appendChild(ce);
        }
        return e;
    }

    public String toString() {
        return releaseId_.toString();
    }

    /**
     * One component of the assembly: its own version and the version of the product it was last
     * installed or updated with.
     */
    public class InstalledComponent {
        private final String id_;
        private final String shortName_;
        private ReleaseId componentVersion_;
        private ReleaseId productVersion_;
        private final String[] features_;
        private boolean installed_;

        InstalledComponent(Element e) throws IAException {
            id_ = RegistryFile.get(e, "id");
            shortName_ = RegistryFile.get(e, "shortName");
            componentVersion_ = ReleaseId.createFrom(RegistryFile.get(e, "componentVersion"));
            String pv = RegistryFile.get(e, "productVersion");
            // A component without its own product version takes the assembly's release id, which
            // the outer constructor has already set.
            productVersion_ = pv == null ? releaseId_ : ReleaseId.createFrom(pv);
            String f = RegistryFile.get(e, "features");
            // " a , b " is trimmed to "a , b" and split into "a" and "b"; a missing or blank
            // attribute gives no features.
            features_ = f == null || f.trim().length() == 0 ? new String[0] : f.trim().split("\\s*,\\s*");
            // Unlike the assembly's complete flag, a missing attribute here means not installed.
            installed_ = "true".equals(RegistryFile.get(e, "installed"));
        }

        public String getShortName() {
            return shortName_;
        }

        public ReleaseId getComponentVersion() {
            return componentVersion_;
        }

        public ReleaseId getProductVersion() {
            return productVersion_;
        }

        /** Sets the version part of the component's release id, e.g. "10.2.30.01". */
        public void updateComponentVersion(String version) throws ReleaseIdException {
            // Keeps the component's own assembly id and replaces only the version part.
            componentVersion_ = ReleaseId.createFrom(componentVersion_.getAssemblyId()
                    + ReleaseId.getVersionSeparator() + version);
        }

        public void updateProductVersion(ReleaseId productVersion) {
            productVersion_ = productVersion;
        }
    }
}
