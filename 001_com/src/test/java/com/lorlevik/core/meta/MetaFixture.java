package com.lorlevik.core.meta;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.IdentifierFactory;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainer;
import com.lorlevik.core.meta.container.common.StandardMetaContainerFactory;

import wt.services.ServiceProviderHelper;
import wt.util.WTException;

/**
 * Values the tests make: a settings directory (wt.home) that names two operations and turns on
 * the enumeration display names of attribute container functions, and identifiers and containers
 * of one type, made by the program's own identifier factory and container factory.
 */
public final class MetaFixture {

    public static final String TYPE = "wt.part.WTPart";

    static {
        if (System.getProperty("wt.home") == null) {
            try {
                Path home = Files.createTempDirectory("meta-home");
                Files.createDirectories(home.resolve("codebase"));
                Files.writeString(home.resolve("codebase/wt.properties"),
                        "com.lorlevik.EnableEnumeratedName=true\n"
                        + "com.lorlevik.windchill.view=com.lorlevik.core.meta.common.OperationIdentifier\n"
                        + "com.lorlevik.windchill.update=com.lorlevik.core.meta.common.OperationIdentifier\n");
                System.setProperty("wt.home", home.toString());
            } catch (Exception e) {
                throw new ExceptionInInitializerError(e);
            }
        }
    }

    private MetaFixture() {
    }

    /** Makes sure the settings directory is in place (before the formula classes load). */
    public static void init() {
    }

    private static IdentifierFactory factory() {
        return (IdentifierFactory) ServiceProviderHelper.getService(IdentifierFactory.class, "logical");
    }

    public static TypeIdentifier type() throws WTException {
        return (TypeIdentifier) factory().get("IETYPE|" + TYPE);
    }

    public static AttributeTypeIdentifier attribute(String name) throws WTException {
        return (AttributeTypeIdentifier) factory().get(name, type());
    }

    /** A container of one instance of the type that holds the values, by attribute name. */
    public static AttributeContainer container(Map<String, Object> values) throws WTException {
        TypeInstanceIdentifier instance = type().newTypeInstanceIdentifier();
        HashMap<Object, Object> content = new HashMap<>();
        for (Map.Entry<String, Object> value : values.entrySet()) {
            content.put(attribute(value.getKey()).newAttributeIdentifier(instance), value.getValue());
        }
        return StandardMetaContainerFactory.getInstance().newAttributeContainer(content, new HashMap<>());
    }
}
