package com.lorlevik.core.meta;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.Identifier;
import com.lorlevik.core.meta.common.IdentifierFactory;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.DefinitionIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainer;
import com.lorlevik.core.meta.descriptor.common.DefinitionDescriptor;
import com.lorlevik.core.meta.descriptor.common.DefinitionDescriptorFactory;

/**
 * Values the tests make: a settings directory (wt.home) that registers {@link Factory} as the
 * "logical" identifier factory and names two operations, and identifiers and containers of one
 * type whose attribute values are held in a map.
 */
public final class MetaFixture {

    public static final String TYPE = "wt.part.WTPart";

    static {
        if (System.getProperty("wt.home") == null) {
            try {
                Path home = Files.createTempDirectory("meta-home");
                Files.createDirectories(home.resolve("codebase"));
                Files.writeString(home.resolve("codebase/wt.properties"),
                        "wt.services/svc/default/" + IdentifierFactory.class.getName() + "/logical/null/0=" + Factory.class.getName() + "/singleton\n"
                        + "wt.services/svc/default/" + DefinitionDescriptorFactory.class.getName() + "/default/null/0=" + Descriptors.class.getName() + "/singleton\n"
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

    public static TypeIdentifier type() {
        return (TypeIdentifier) proxy(TypeIdentifier.class, "WCTYPE|" + TYPE, null, null);
    }

    public static AttributeTypeIdentifier attribute(String name) {
        return (AttributeTypeIdentifier) proxy(AttributeTypeIdentifier.class, "WCTYPE|" + TYPE + "~IBA|" + name, name, type());
    }

    /** A container that answers get(attribute type identifier) from the values, by attribute name. */
    public static AttributeContainer container(Map<String, Object> values) {
        return (AttributeContainer) Proxy.newProxyInstance(MetaFixture.class.getClassLoader(), new Class[] { AttributeContainer.class },
                (p, m, args) -> {
                    if (m.getName().equals("get") && args[0] instanceof AttributeTypeIdentifier) {
                        return values.get(((AttributeTypeIdentifier) args[0]).getAttributeName());
                    }
                    throw new UnsupportedOperationException(m.getName());
                });
    }

    private static Object proxy(Class<?> type, String externalForm, String name, TypeIdentifier context) {
        return Proxy.newProxyInstance(MetaFixture.class.getClassLoader(), new Class[] { type }, (p, m, args) -> {
            switch (m.getName()) {
                case "toExternalForm": case "toString": return externalForm;
                case "equals": return args[0] instanceof Identifier && externalForm.equals(((Identifier) args[0]).toExternalForm());
                case "hashCode": return externalForm.hashCode();
                case "getAttributeName": return name;
                case "getTypename": return TYPE;
                case "getContext": return context;
                default: throw new UnsupportedOperationException(m.getName());
            }
        });
    }

    /** The "logical" identifier factory of the tests: any name is an attribute of the type. */
    public static class Factory implements IdentifierFactory {
        public Identifier get(String externalForm) {
            return attribute(externalForm.substring(externalForm.lastIndexOf('|') + 1));
        }

        public Identifier get(String name, TypeIdentifier context) {
            return attribute(name);
        }
    }

    /** Any object of the interface whose methods answer from the map by method name. */
    public static <T> T answering(Class<T> type, Map<String, Object> answers) {
        return type.cast(Proxy.newProxyInstance(MetaFixture.class.getClassLoader(), new Class[] { type }, (p, m, args) -> {
            if (!answers.containsKey(m.getName())) {
                throw new UnsupportedOperationException(m.getName());
            }
            return answers.get(m.getName());
        }));
    }

    /** The "default" descriptor factory of the tests: an attribute is displayed by its name, capitalized. */
    public static class Descriptors implements DefinitionDescriptorFactory {
        public DefinitionDescriptor get(DefinitionIdentifier definition) {
            return get(definition, null, null);
        }

        public DefinitionDescriptor get(DefinitionIdentifier definition, AssociationIdentifier association, Locale locale) {
            String name = ((AttributeTypeIdentifier) definition).getAttributeName();
            String display = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            return answering(DefinitionDescriptor.class, Map.of("getDisplay", display, "getFullDisplay", display));
        }
    }
}
