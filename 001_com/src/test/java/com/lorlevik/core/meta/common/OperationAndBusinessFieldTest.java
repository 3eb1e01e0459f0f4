/*
 * Checks operation identifiers and business-field lookup against the fixture's settings.
 * MetaFixture.init runs once in the static block before any test, so the helpers' FACTORY and
 * SERVICE see the fixture's configuration. The test creates an ad hoc field and then finds it by
 * id and by a name fragment, so those lookups depend on the creation step coming first.
 */
package com.lorlevik.core.meta.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.lorlevik.core.businessfield.common.BusinessFieldIdFactory;
import com.lorlevik.core.businessfield.common.BusinessFieldIdFactoryHelper;
import com.lorlevik.core.businessfield.common.BusinessFieldNamespaceIdentifier;
import com.lorlevik.core.businessfield.common.BusinessFieldService;
import com.lorlevik.core.businessfield.common.BusinessFieldServiceHelper;
import com.lorlevik.core.meta.MetaFixture;

class OperationAndBusinessFieldTest {

    static {
        MetaFixture.init();
    }

    /** Operations come from the settings; business fields are looked up through the helpers' service and factory. */
    @Test
    void operationsAndBusinessFields() throws Exception {
        OperationIdentifier view = OperationIdentifier.newOperationIdentifier(OperationIdentifierConstants.VIEW);
        assertEquals(OperationIdentifierConstants.VIEW, view.toExternalForm());
        // An operation the settings lack gives null, not an exception.
        assertNull(OperationIdentifier.newOperationIdentifier(OperationIdentifierConstants.SEARCH));

        BusinessFieldIdFactory ids = BusinessFieldIdFactoryHelper.FACTORY;
        BusinessFieldService service = BusinessFieldServiceHelper.SERVICE;
        assertEquals("type|wt.part.WTPart_-_weight", ids.getTypeBusinessFieldIdentifier("weight", MetaFixture.type()).toExternalForm());
        // Creates the ad hoc field that the lookups below must find, with its two enumeration
        // values.
        service.createNonPersistedBusinessField("colour", "java.lang.String", null, Arrays.asList("red", "blue"));
        BusinessFieldNamespaceIdentifier adHoc = ids.getAdHocBusinessFieldNamespaceIdentifier();
        assertEquals(Arrays.asList("red", "blue"),
                service.getBusinessField(ids.getAdHocBusinessFieldIdentifier("colour")).getPropertyValue("enumerationValues", null, null));
        // "olo" is a fragment of "colour", so the search in the ad hoc namespace finds exactly the
        // one field created above.
        assertEquals(1, service.getBusinessFields(adHoc, "olo", null).size());
        // The WTPart type namespace holds no fields, even though a weight identifier for that type
        // can still be built above.
        assertEquals(0, service.getBusinessFieldSet(ids.getTypeBusinessFieldNamespaceIdentifier("wt.part.WTPart")).getSize());
    }
}
