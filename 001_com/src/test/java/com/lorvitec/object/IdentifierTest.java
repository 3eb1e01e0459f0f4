/*
 * Checks the Ie identifier classes against fixed string forms. Each test builds type, instance,
 * attribute and association identifiers from names and instance numbers, compares their external
 * forms with literal strings, and parses those strings back into equal objects. An association
 * identifier holds the identifier it was reached from as its context, so later tests build chains
 * of two or three links to check inverse, trim, concatenate and merge. A shared helper checks
 * equality after Java serialization.
 */
package com.lorvitec.object;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.ComparisonImpossibleException;
import com.lorlevik.core.meta.common.IdentifierFactory;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorvitec.object.factory.Element;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

import wt.services.ServiceProviderHelper;

class IdentifierTest {

    /**
     * Writes the object to a byte array and reads it back through a new stream. Closing the output
     * in the try block flushes it before the bytes are taken, so the read sees the whole object
     * graph; the comparisons on the result rely on each class's equals.
     */
    private static Object roundTrip(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    /** The external forms of type, instance, type instance and attribute type identifiers read back equal. */
    @Test
    void externalFormsReadBack() throws Exception {
        IeTypeIdentifier part = new IeTypeIdentifier("Part");
        IeInstanceIdentifier id = new IeInstanceIdentifier("42");
        // A type form is the IETYPE tag, a bar and the type name; instance forms use the IE tag in
        // the same way.
        assertEquals("IETYPE|Part", part.toExternalForm());
        assertEquals(part, new IeTypeIdentifier(part.toExternalForm()));
        assertEquals(id, new IeInstanceIdentifier(id.toExternalForm()));

        IeTypeInstanceIdentifier tii = new IeTypeInstanceIdentifier(part, id);
        // A type instance joins the type form and the instance form with a double tilde:
        // IETYPE|Part, then ~~, then IE|42.
        assertEquals("IETYPE|Part~~IE|42", tii.toExternalForm());
        assertEquals(tii, new IeTypeInstanceIdentifier(tii.toExternalForm()));

        IeAttributeTypeIdentifier weight = new IeAttributeTypeIdentifier("weight", part);
        // An attribute type appends a single tilde and IEA|name to the form of its context type.
        assertEquals("IETYPE|Part~IEA|weight", weight.toExternalForm());
        assertEquals(weight, new IeAttributeTypeIdentifier(weight.toExternalForm()));
        IeAttributeTypeIdentifier free = new IeAttributeTypeIdentifier("weight", null);
        assertEquals(free, new IeAttributeTypeIdentifier(free.toExternalForm()));
        // An attribute identifier made with no type instance keeps this same definition
        // identifier.
        assertEquals(free, free.newAttributeIdentifier(null).getDefinitionIdentifier());
        // A string with none of the separators is refused with IllegalArgumentException rather
        // than taken as a bare name.
        assertThrows(IllegalArgumentException.class, () -> new IeAttributeTypeIdentifier("no separators"));

        AttributeIdentifier ai = weight.newAttributeIdentifier(tii);
        assertEquals(ai, roundTrip(ai));
        assertEquals(tii, roundTrip(tii));
    }

    /** An association identifier makes a type instance of itself; freshness of unlike identifiers cannot be compared. */
    @Test
    void associationsAndComparison() throws Exception {
        IeTypeIdentifier part = new IeTypeIdentifier("Part");
        IeTypeIdentifier person = new IeTypeIdentifier("Person");
        IeAssociationTypeIdentifier owner = new IeAssociationTypeIdentifier("owner", person, part, true);
        // The association form is its name, a caret and the form of the first type given, Person;
        // the second type, Part, does not appear in it.
        assertEquals("owner^IETYPE|Person", owner.toExternalForm());
        IeTypeInstanceIdentifier tii = new IeTypeInstanceIdentifier(part, new IeInstanceIdentifier("1"));
        IeAssociationIdentifier assoc = new IeAssociationIdentifier(owner, new IeInstanceIdentifier("7"), tii);
        assertEquals(assoc, roundTrip(assoc));
        TypeInstance instance = assoc.newTypeInstance();
        assertNotNull(instance);
        // The type instance made from the association carries the association's own instance 7,
        // not instance 1 of the Part it was reached from.
        assertEquals("IE|7", ((Element)instance).getIdentifier().getInstanceIdentifier().toExternalForm());

        AttributeIdentifier ai = new IeAttributeTypeIdentifier("weight", part).newAttributeIdentifier(tii);
        // An attribute identifier and a type instance identifier are unlike kinds, so comparing
        // their freshness throws instead of returning an order.
        assertThrows(ComparisonImpossibleException.class, () -> ai.compareFreshness(tii));
    }

    /** The inverse of an association reached through another one runs back through both, from the far end. */
    @Test
    void inverseOfNestedAssociation() {
        IeTypeIdentifier part = new IeTypeIdentifier("Part");
        IeAssociationTypeIdentifier owner = new IeAssociationTypeIdentifier("owner", new IeTypeIdentifier("Person"), part, true);
        IeAssociationTypeIdentifier employer = new IeAssociationTypeIdentifier("employer", new IeTypeIdentifier("Company"), owner, true);
        IeAssociationIdentifier byOwner = new IeAssociationIdentifier(owner, new IeInstanceIdentifier("7"),
            new IeTypeInstanceIdentifier(part, new IeInstanceIdentifier("1")));
        // The chain runs from Part 1 through owner instance 7 to employer instance 3, and the
        // inverse is taken of the outermost link.
        AssociationIdentifier inverse = new IeAssociationIdentifier(employer, new IeInstanceIdentifier("3"), byOwner).getInverse();
        // Inverse forms use an at sign where the forward form has a caret; the outermost inverse
        // names owner and starts from Part 1, the far end.
        assertEquals("owner@IETYPE|Part~~IE|1", inverse.toExternalForm());
        AssociationIdentifier middle = (AssociationIdentifier) inverse.getContext();
        assertEquals("employer@IETYPE|Person~~IE|7", middle.toExternalForm());
        // The innermost context is Company instance 3, where the forward chain ended.
        assertEquals("IETYPE|Company~~IE|3", middle.getContext().toExternalForm());
    }

    /** Trimming at an outer association keeps the associations between it and the trimmed one. */
    @Test
    void trimKeepsInnerAssociations() {
        IeTypeIdentifier part = new IeTypeIdentifier("Part");
        IeAssociationTypeIdentifier owner = new IeAssociationTypeIdentifier("owner", new IeTypeIdentifier("Person"), part, true);
        IeAssociationTypeIdentifier employer = new IeAssociationTypeIdentifier("employer", new IeTypeIdentifier("Company"), owner, true);
        IeAssociationTypeIdentifier site = new IeAssociationTypeIdentifier("site", new IeTypeIdentifier("Plant"), employer, true);
        IeAssociationIdentifier byOwner = new IeAssociationIdentifier(owner, new IeInstanceIdentifier("7"),
            new IeTypeInstanceIdentifier(part, new IeInstanceIdentifier("1")));
        IeAssociationIdentifier byEmployer = new IeAssociationIdentifier(employer, new IeInstanceIdentifier("3"), byOwner);
        // Site instance 5 sits over employer 3, over owner 7, over Part 1; trimming at byOwner
        // removes that link and everything below it.
        AssociationIdentifier trimmed = (AssociationIdentifier) new IeAssociationIdentifier(site, new IeInstanceIdentifier("5"), byEmployer).trim(byOwner);
        // The result keeps instances 3 and 5 in its own data and 7 and 3 in its context, while
        // Part 1 no longer appears.
        assertEquals("employer^IETYPE|Company~~IE|3~IE|5", trimmed.getInstanceDataExternalForm());
        assertEquals("IETYPE|Person~~IE|7~IE|3", ((AssociationIdentifier) trimmed.getContext()).getInstanceDataExternalForm());
    }

    /** An attribute whose context is the association's data type is re-rooted onto the association, by concatenate and by merge. */
    @Test
    void concatenateReRootsAttributeOfTheDataType() throws Exception {
        IeAssociationTypeIdentifier owner = new IeAssociationTypeIdentifier("owner", new IeTypeIdentifier("Person"), new IeTypeIdentifier("Part"), true);
        // The default identifier factory parses the string into an attribute type whose context is
        // Person, the same type owner was given first.
        IdentifierFactory factory = (IdentifierFactory) ServiceProviderHelper.getService(IdentifierFactory.class, "default");
        AttributeTypeIdentifier name = (AttributeTypeIdentifier) factory.get("IETYPE|Person~IEA|name");
        // Because the attribute's context matches owner's Person type, concatenation puts owner's
        // form in front: owner^IETYPE|Person followed by ~IEA|name.
        assertEquals("owner^IETYPE|Person~IEA|name", owner.concatenate(name).toExternalForm());
        // Merge re-roots the attribute in the same way, so the result's context is owner itself.
        assertEquals(owner, owner.merge(name).getContext());
    }

    /** An association is equivalent to itself, so merging it with its inverse cancels the round trip. */
    @Test
    void mergeWithInverseCancels() throws Exception {
        IeAssociationTypeIdentifier describedBy = new IeAssociationTypeIdentifier("describedBy", new IeTypeIdentifier("Document"), new IeTypeIdentifier("Part"), true);
        assertTrue(describedBy.isEquivalentAttributeTypeIdentifier(describedBy));
        // Merging with the inverse yields null, meaning no path remains after going there and
        // back.
        assertNull(describedBy.merge(describedBy.getInverse()));
    }
}
