/*
 * Copies four definition files from the test classpath into a fresh product home, then looks
 * definitions up by name in the query, change, profile-based-view and configurable-view caches.
 * Unknown names give null from the first three caches, but a WTException from the
 * configurable-view cache. Configurable-view layouts are picked by profile and view name and
 * rendered to an HTML table through the renderer factory. The class orders its tests by annotation
 * so that the one test marked @Order(1) runs first: it deletes the configurable-view file before
 * that cache is first read, and restores it.
 */
package com.calrinor.wc.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrinor.wc.StandInServer;
import com.calrinor.wc.changeAudit.ChangeDefinitionCache;
import com.calrinor.wc.pbv.ProfileBasedViewCache;
import com.calrinor.wc.pbv.ProfileBasedViewLayoutDefinition;
import com.lorlevik.core.layout.LayoutComponentRendererFactory;
import com.lorlevik.core.layout.configurableview.ConfigurableViewLayoutContainer;
import com.lorlevik.core.layout.configurableview.ConfigurableViewProfileMappingCache;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import wt.org.OrganizationServicesHelper;
import wt.util.WTException;

/**
 * The four definition caches read the definition files shipped under codebase/ of the product home.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DefinitionCachesTest {

    /** A product home holding the definition files shipped in codebase/. */
    @BeforeAll
    static void productHome() throws Exception {
        // The copy loop writes into the home returned here, so every resource must exist on the
        // test classpath under /codebase/. Files.copy also refuses a target that already exists.
        Path home = StandInServer.start(StandInServer.DATA);
        for (String f : new String[] {"queryDefinitions/queryDefinitions.xml", "changeTracking/changeTracking.xml", "PBV_Definitions.xml", "ConfigurableView_Definitions.xml"}) {
            // Subfolder paths such as queryDefinitions/queryDefinitions.xml need their parent
            // folder created first; for the two files directly under codebase this just creates
            // codebase itself.
            Files.createDirectories(home.resolve("codebase/" + f).getParent());
            try (InputStream in = DefinitionCachesTest.class.getResourceAsStream("/codebase/" + f)) {
                Files.copy(in, home.resolve("codebase/" + f));
            }
        }
    }

    @Test
    void queryAndChangeDefinitionsAreFoundByName() {
        // The lookup name is the query's key in queryDefinitions.xml. Types and hard attributes
        // come back as collections of maps, so the asserts read the first entry by its key.
        QueryDefinition def = QueryDefinitionCache.getQueryDefintion("MATERIAL_SEARCH");
        assertEquals(2, def.getTypes().size());
        assertEquals("Material", ((Map) def.getTypes().iterator().next()).get("TYPE_ROOT"));
        assertEquals("Material.typename", ((Map) def.getHardAttributes().iterator().next()).get("ATT_LOOKUPKEY"));
        // An unknown query name gives null, not an exception.
        assertNull(QueryDefinitionCache.getQueryDefintion("NO_SUCH_QUERY"));

        // Change definitions are keyed by a fully qualified class name. The attributes are
        // compared through toString, so both their order and their names must match the file.
        assertEquals("[productName, description]",
            ChangeDefinitionCache.getChangeDefintion("com.calrinor.wc.product.LCSProduct").getAttributes().toString());
        assertNull(ChangeDefinitionCache.getChangeDefintion("java.lang.String"));
    }

    @Test
    void profileBasedViewHoldsOneLayoutPerProfileSet() {
        // The "home" view holds two layouts. The cast below takes the first one iterated, so the
        // assert depends on the DESIGNERS entry coming first.
        assertEquals(2, ProfileBasedViewCache.getViewDefinition("home").getViewDefinitions().size());
        ProfileBasedViewLayoutDefinition designers = (ProfileBasedViewLayoutDefinition)
            ProfileBasedViewCache.getViewDefinition("home").getViewDefinitions().iterator().next();
        assertEquals("DESIGNERS", designers.getProfiles());
        // Columns print as id(label), in file order.
        assertEquals("[mySeasons(My Seasons), myProducts(My Products)]", designers.getColumns().toString());
        assertNull(ProfileBasedViewCache.getViewDefinition("nosuchview"));
    }

    /** The user's profile groups (upper-cased), and "All" for everyone. */
    @Test
    void profileGroupsOfTheUser() throws Exception {
        // Map.equals compares entries only, so whatever Map type the cache returns passes if it
        // holds exactly these two pairs: group name to upper-cased group name.
        assertEquals(Map.of("Designers", "DESIGNERS", "All", "ALL"),
            ProfileBasedViewCache.findProfileGroupsForUser(OrganizationServicesHelper.manager.getUser("designer")));
    }

    /** A profile without a mapping falls back to the "default" layout; an unknown view is refused. */
    @Test
    void configurableViewLayoutIsChosenByProfileAndRendered() throws Exception {
        // The layout is chosen from a profile name and a view name. The factory picks a renderer
        // for the container, and that renderer writes one table row per layout row.
        ConfigurableViewLayoutContainer designer = ConfigurableViewProfileMappingCache.getLayoutContainer("designer", "home");
        String html = LayoutComponentRendererFactory.getRenderer(designer).renderComponent(designer);
        assertTrue(html.startsWith("<table id=\"home_designerLayout\">"), html);
        assertTrue(html.contains("<tr><td id=\"mySeasons\">My Seasons</td><td id=\"myProducts\">My Products</td></tr>"), html);

        assertEquals("home_standardLayout", ConfigurableViewProfileMappingCache.getLayoutContainer("buyer", "home").getName());
        // An unknown view throws, unlike the other caches, which return null.
        assertThrows(WTException.class, () -> ConfigurableViewProfileMappingCache.getLayoutContainer("designer", "nosuchview"));
    }

    /** A definitions file missing at the first lookup is read at a later one; its comments are skipped. Runs before the cache is loaded. */
    @Test
    @Order(1)
    void configurableViewDefinitionsAreReadOnceTheFileIsThere() throws Exception {
        // The file must be the same one the setup copied in, so wt.home has to point at that home.
        Path file = Path.of(System.getProperty("wt.home"), "codebase/ConfigurableView_Definitions.xml");
        String xml = Files.readString(file);
        // With the file gone, the first lookup cannot load the cache and throws. This only holds
        // because this test runs before any other test touches the configurable-view cache.
        Files.delete(file);
        assertThrows(WTException.class, () -> ConfigurableViewProfileMappingCache.getLayoutContainer("designer", "home"));
        // The rewrite adds an XML comment right after the root tag. The next lookup must then both
        // retry a load that failed before and skip the comment node.
        Files.writeString(file, xml.replace("<configurableViews>", "<configurableViews>\n  <!-- the home page -->"));
        assertEquals("home_designerLayout", ConfigurableViewProfileMappingCache.getLayoutContainer("designer", "home").getName());
    }

    /** A label holding markup characters is written as text. */
    @Test
    void layoutLabelsAreWrittenAsText() throws Exception {
        // The container is built by hand, so no definitions file is involved. Each cell is a map
        // with an id and a label.
        ConfigurableViewLayoutContainer container = new ConfigurableViewLayoutContainer("home_buyerLayout");
        container.addRow(List.of(Map.of("id", "topsAndBottoms", "label", "Tops & Bottoms")));
        String html = LayoutComponentRendererFactory.getRenderer(container).renderComponent(container);
        // The ampersand in the label has to come out as &amp;; a raw & would make the output
        // malformed.
        assertTrue(html.contains("<td id=\"topsAndBottoms\">Tops &amp; Bottoms</td>"), html);
    }
}
