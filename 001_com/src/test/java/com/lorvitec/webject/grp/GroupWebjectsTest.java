/*
 * Runs the group webjects Join-Groups and Translate-Group against small groups held in memory, and
 * checks the output group's name, class, row order and values. Each test builds its input groups
 * with group(). Then run() puts those groups into a Task as its virtual database, attaches a GRP
 * webject with the given name/value parameters, runs it through WebjectProcessor and returns the
 * first group of the result. column() then reads one attribute of every output element as text.
 * The last test checks that GroupWebjectException messages name the missing parameter, the missing
 * group count or the unknown type.
 */
package com.lorvitec.webject.grp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvitec.object.factory.Att;
import com.lorvitec.object.factory.Element;
import com.lorvitec.object.factory.Group;
import com.lorvitec.object.factory.Task;
import com.lorvitec.object.factory.Webject;
import com.lorvitec.procunit.webject.GroupWebjectException;
import com.lorvitec.procunit.webject.WebjectProcessor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GroupWebjectsTest {

    /**
     * JUnit fills this with a fresh temporary directory for each test; translateWithXsl writes its
     * style sheet there.
     */
    @TempDir
    Path dir;

    /**
     * Builds a group in which each row becomes one element and row[i] is the value of attribute
     * atts[i]; each row must have at least atts.length entries or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Group group(String name, String[] atts, Object[][] rows) {
        Group g = new Group(name);
        for (Object[] row : rows) {
            Element e = new Element();
            for (int i = 0; i < atts.length; i++) {
                // A null cell adds no attribute at all, so that element has no value for it; the
                // second QTY row in translateNamesTypesAndDefaults relies on this to get its
                // default.
                if (row[i] != null)
                    e.addAtt(new Att(atts[i], row[i]));
            }
            g.addElement(e);
        }
        return g;
    }

    /**
     * params are read as name/value pairs, and a name given twice, such as GROUP_IN, is added
     * twice; an odd count of params throws at params[i + 1].
     */
    private static Group run(String name, Group[] in, String... params) throws Exception {
        Task task = new Task();
        for (Group g : in)
            task.addVdb(g);
        Webject w = new Webject(name);
        // The GRP type routes the webject to the group webjects; the name chosen here picks the
        // operation.
        w.setType("GRP");
        for (int i = 0; i < params.length; i += 2)
            w.addParam(params[i], params[i + 1]);
        task.setWebject(w);
        // processTask's result is wrapped in a new Task only to reach its virtual database; just
        // its first group is returned, so tests can check one output group only.
        Task out = new Task(new WebjectProcessor().processTask(task));
        return new Group(out.getVdb().firstGroup());
    }

    /**
     * String.valueOf turns a missing value into the text "null", so a missing attribute shows up
     * in the list instead of failing.
     */
    private static List<String> column(Group g, String att) {
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < g.getElementCount(); i++)
            l.add(String.valueOf(g.getElementAt(i).getValue(att)));
        return l;
    }

    /**
     * Returns new groups on every call, so a test cannot change another test's input. Ids 2 and 10
     * appear in both groups, 3 only in people and 7 only in jobs.
     */
    private static Group[] people() {
        return new Group[] {
            group("people", new String[] {"id", "name"}, new Object[][] {{"10", "ann"}, {"2", "bob"}, {"3", "cy"}}),
            group("jobs", new String[] {"pid", "job"}, new Object[][] {{"2", "cook"}, {"10", "pilot"}, {"7", "vet"}})};
    }

    /** Inner join keeps matches; MAX join adds the unmatched rows with UNDEFINED; numeric SORTBY. */
    @Test
    void joinInnerAndFull() throws Exception {
        // JOINBY "id,pid" pairs people.id with jobs.pid. The numeric SORTBY puts "2" before "10",
        // where text order would put "10" first.
        Group inner = run("Join-Groups", people(), "GROUP_IN", "people", "GROUP_IN", "jobs",
            "JOINBY", "id,pid", "GROUP_OUT", "joined", "SORTBY", "id", "COMPARISON", "numeric");
        assertEquals("joined", inner.getName());
        assertEquals(List.of("2", "10"), column(inner, "id"));
        assertEquals(List.of("cook", "pilot"), column(inner, "job"));

        // A MAX join also keeps the unmatched rows, id 3 (cy, no job) and pid 7 (vet, no name),
        // and fills the missing values with the UNDEFINED text "-".
        Group max = run("Join-Groups", people(), "GROUP_IN", "people", "GROUP_IN", "jobs",
            "JOINBY", "id,pid", "GROUP_OUT", "all", "JOIN_TYPE", "MAX", "UNDEFINED", "-",
            "SORTBY", "id", "COMPARISON", "numeric");
        // The jobs-only row carries its pid 7 in the id column, which places it between 3 and 10.
        assertEquals(List.of("2", "3", "7", "10"), column(max, "id"));
        assertEquals(List.of("cook", "-", "vet", "pilot"), column(max, "job"));
        assertEquals(List.of("bob", "cy", "-", "ann"), column(max, "name"));
    }

    /** A numeric MAX join matches keys whose text order differs from their number order. */
    @Test
    void numericMaxJoinMatchesKeysOutOfTextOrder() throws Exception {
        // As text "10" sorts before "9", but as numbers 9 comes first; the expected result pairs
        // a9 with b9 and leaves a10 without a match.
        Group[] in = {
            group("a", new String[] {"k", "x"}, new Object[][] {{"9", "a9"}, {"10", "a10"}}),
            group("b", new String[] {"k", "y"}, new Object[][] {{"9", "b9"}})};
        Group o = run("Join-Groups", in, "GROUP_IN", "a", "GROUP_IN", "b", "JOINBY", "k", "GROUP_OUT", "o",
            "JOIN_TYPE", "MAX", "UNDEFINED", "-", "COMPARISON", "numeric");
        assertEquals(List.of("a9", "a10"), column(o, "x"));
        assertEquals(List.of("b9", "-"), column(o, "y"));
    }

    /** CASE_IGNORE matches keys that differ only in case. */
    @Test
    void joinIgnoringCase() throws Exception {
        Group[] in = {
            group("a", new String[] {"k", "x"}, new Object[][] {{"Key", "1"}}),
            group("b", new String[] {"k", "y"}, new Object[][] {{"kEY", "2"}})};
        // Without CASE_IGNORE the keys "Key" and "kEY" do not match, so the inner join gives no
        // elements.
        assertEquals(0, run("Join-Groups", in, "GROUP_IN", "a", "GROUP_IN", "b", "JOINBY", "k", "GROUP_OUT", "o").getElementCount());
        Group o = run("Join-Groups", in, "GROUP_IN", "a", "GROUP_IN", "b", "JOINBY", "k", "GROUP_OUT", "o", "CASE_IGNORE", "true");
        assertEquals("2", o.getElementAt(0).getValue("y"));
    }

    /** Names and types are translated, defaults filled in, untranslated attributes dropped. */
    @Test
    void translateNamesTypesAndDefaults() throws Exception {
        // The second row has no QTY value, so it gets its default. "junk" has no entry in the name
        // table, so it is dropped.
        Group data = group("data", new String[] {"PART_NO", "QTY", "junk"}, new Object[][] {{"p1", "5", "x"}, {"p2", null, "y"}});
        // The name table is one element whose attribute names are the source names (written here
        // in lower case, against PART_NO and QTY in the data) and whose values are the new names;
        // the test expects the names to match anyway.
        Group names = group("names", new String[] {"part_no", "qty"}, new Object[][] {{"Number", "Quantity"}});
        // The type table is keyed by the translated name, so Quantity becomes an Integer.
        Group types = group("types", new String[] {"Quantity"}, new Object[][] {{"int"}});
        // The defaults are also keyed by translated names; they fill the missing Quantity with 0
        // and give every element a State.
        Group defaults = group("defaults", new String[] {"Quantity", "State"}, new Object[][] {{"0", "open"}});
        Group out = run("Translate-Group", new Group[] {data, names, types, defaults}, "GROUP_IN", "data",
            "GROUP_OUT", "parts", "NAME_TRANS_TABLE", "names", "TYPE_TRANS_TABLE", "types", "DEFAULT_TABLE", "defaults",
            "CLASS", "Part");
        assertEquals("Part", out.getClassName());
        // The text "5" is converted to Integer 5 by the "int" entry of the type table.
        assertEquals(Integer.valueOf(5), out.getElementAt(0).getValue("Quantity"));
        assertEquals(Integer.valueOf(0), out.getElementAt(1).getValue("Quantity"));
        assertEquals("open", out.getElementAt(1).getValue("State"));
        assertEquals(null, out.getElementAt(0).getValue("junk"));
        assertEquals("p2", out.getElementAt(1).getValue("Number"));
    }

    /** An XSL style sheet transforms the group before translation. */
    @Test
    void translateWithXsl() throws Exception {
        // The style sheet reads every INSTANCE element of the group's XML form and writes a group
        // named "t" whose instances hold one attribute "upper": the name with a, b and c changed
        // to capitals, so "abba" becomes "ABBA" and "cab" becomes "CAB".
        Path xsl = dir.resolve("t.xsl");
        Files.writeString(xsl, "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
            + " xmlns:wc=\"http://www.lorvitec.com/ie\">"
            + "<xsl:template match=\"/\"><wc:COLLECTION><wc:GROUP NAME=\"t\">"
            + "<xsl:for-each select=\"//wc:INSTANCE\"><wc:INSTANCE><upper><xsl:value-of"
            + " select=\"translate(name,'abc','ABC')\"/></upper></wc:INSTANCE></xsl:for-each>"
            + "</wc:GROUP></wc:COLLECTION></xsl:template></xsl:stylesheet>");
        Group data = group("data", new String[] {"name"}, new Object[][] {{"abba"}, {"cab"}});
        Group out = run("Translate-Group", new Group[] {data}, "GROUP_IN", "data", "GROUP_OUT", "o", "XSL_URL", xsl.toString());
        assertEquals(List.of("ABBA", "CAB"), column(out, "upper"));
    }

    /** Missing parameters, a missing input group and an unknown type are reported. */
    @Test
    void errorsAreReported() throws Exception {
        // A join without GROUP_OUT must fail with a message naming that parameter.
        GroupWebjectException e = assertThrows(GroupWebjectException.class,
            () -> run("Join-Groups", people(), "GROUP_IN", "people", "GROUP_IN", "jobs", "JOINBY", "id"));
        assertTrue(e.getMessage().contains("GROUP_OUT"), e.getMessage());
        // A join given only one GROUP_IN must fail; the only check on the message is that it
        // contains "2".
        e = assertThrows(GroupWebjectException.class,
            () -> run("Join-Groups", people(), "GROUP_IN", "people", "JOINBY", "id", "GROUP_OUT", "o"));
        assertTrue(e.getMessage().contains("2"), e.getMessage());
        // The type table maps the attribute "name" to "color", which is not a known type, so the
        // translation must fail with a message naming it.
        Group types = group("types", new String[] {"name"}, new Object[][] {{"color"}});
        e = assertThrows(GroupWebjectException.class, () -> run("Translate-Group",
            new Group[] {people()[0], types}, "GROUP_IN", "people", "GROUP_OUT", "o", "TYPE_TRANS_TABLE", "types"));
        assertTrue(e.getMessage().contains("color"), e.getMessage());
    }
}
