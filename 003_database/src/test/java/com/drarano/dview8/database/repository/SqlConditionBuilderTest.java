/*
 * Exercises each condition operator of the repositories' shared query builder against three
 * hand-made DView8_Device documents. The documents differ in name case, numeric status, rank
 * letter, vendor presence, tag and port arrays and a nested extInfo object. Before each test the
 * rows are inserted with fresh UUIDs and this instance's networkId, and afterwards they are
 * deleted by that networkId. names() builds a two-entry condition map with networkId first, runs
 * DevicePostgresDB.query and returns the sorted sysNames, so each assertion reads as operator and
 * value in, matching names out. textNames() runs a map through the text-only condition string
 * instead of bound parameters.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.database.repository.device.postgresdb.DevicePostgresDB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * SqlConditionBuilder's operators as the repositories use them ({field, operator} keys, values
 * bound as parameters), run through DViewPersistencePostgresDB.query on rows of DView8_Device.
 * The rows are written as plain documents so the array operators have arrays of objects to work on.
 * Every condition map starts with networkId = this test's marker; callers build their maps with
 * HashMap, so any operator may come after another one.
 */
class SqlConditionBuilderTest extends PostgresRepositoryTest {

    @Autowired
    DevicePostgresDB devices;

    /**
     * Random for each instance and written into every row, so the first condition of each map
     * confines results to this test's three rows.
     */
    final String networkId = "junit-" + UUID.randomUUID();

    static final long DAY0 = 1_704_067_200_000L; // 2024-01-01T00:00:00Z

    /** Dates are stored the way the repositories write them: this pattern in the JVM's time zone. */
    static String day(int n) {
        // n is an int, but multiplying by the long literal widens it first; day(2), for example,
        // is DAY0 plus 172,800,000 ms, formatted in the JVM's zone.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date(DAY0 + n * 86_400_000L));
    }

    @BeforeEach
    void insertRows() throws Exception {
        // Written with single quotes for readability and turned into JSON double quotes before
        // insert, so no value here may contain an apostrophe. Edge-3 has no vendor or pos and has
        // empty tags and ports, which the presence, null and empty-array cases rely on.
        String[] docs = {
            "{'sysName':'core-1','status':1,'rank':'b','vendor':'Acme.Net','createTime':'" + day(1) + "',"
                + "'tags':['a','b'],'ports':[{'name':'ge1','speed':'100'},{'name':'ge2','speed':'1000'}],"
                + "'extInfo':{'acManagedAp':true,'acManagedApStatus':'Managed'},'pos':{'x':1}}",
            "{'sysName':'edge-2','status':-1,'rank':'c','vendor':'AcmexNet','createTime':'" + day(2) + "',"
                + "'tags':['b'],'ports':[{'name':'xe1','speed':'10000'}],"
                + "'extInfo':{'acManagedAp':false,'acManagedApStatus':'ConnectionFailed'},'pos':{'x':2}}",
            "{'sysName':'Edge-3','status':10,'rank':'a','createTime':'" + day(3) + "',"
                + "'tags':[],'ports':[],'extInfo':{'acManagedAp':false,'acManagedApStatus':'Other'}}"};
        // stringtype=unspecified makes the driver send setString values untyped, so the text
        // document goes into the jsonb column without an explicit cast.
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8?stringtype=unspecified", "postgres", "postgres");
             PreparedStatement ps = conn.prepareStatement("INSERT INTO DView8_Device (ID, DOCUMENT) VALUES (?, ?)")) {
            for (String doc : docs) {
                String id = UUID.randomUUID().toString();
                ps.setString(1, id);
                // After the quote replacement, the first brace is widened to prepend the id and
                // networkId, giving {"id":"<uuid>","networkId":"junit-…","sysName":"core-1",… for
                // the first row.
                ps.setString(2, doc.replace('\'', '"').replaceFirst("\\{", "{\"id\":\"" + id + "\",\"networkId\":\"" + networkId + "\","));
                ps.executeUpdate();
            }
        }
    }

    @AfterEach
    void removeRows() throws Exception {
        deleteRows("DView8_Device", "networkId", networkId);
    }

    private Map<String[], Object> where() {
        // LinkedHashMap keeps networkId first; array keys compare by identity, so every put adds a
        // new entry even when the contents are equal.
        Map<String[], Object> m = new LinkedHashMap<>();
        m.put(new String[]{"networkId", "equal"}, networkId);
        return m;
    }

    private List<String> names(String field, String op, Object value) {
        Map<String[], Object> m = where();
        m.put(new String[]{field, op}, value);
        // Sorting removes any dependence on row order; String sorting is case-sensitive, so
        // "Edge-3" comes before "core-1" and "edge-2" in every expected list.
        return devices.query(m).stream().map(Device::getSysName).sorted().collect(Collectors.toList());
    }

    @Test
    void comparisons() {
        assertEquals(Collections.singletonList("core-1"), names("sysName", "equal", "core-1"));
        // numbers compare as numbers: 10 is not "1"
        assertEquals(Collections.singletonList("core-1"), names("status", "equal", 1));
        assertEquals(Arrays.asList("Edge-3", "edge-2"), names("sysName", "notEqual", "core-1"));
        assertEquals(Arrays.asList("Edge-3", "edge-2"), names("rank", "notEqual", "b"));
        // Ranks compare as text: only "c" is greater than "b", and only "a" is less.
        assertEquals(Collections.singletonList("edge-2"), names("rank", "greater", "b"));
        assertEquals(Arrays.asList("core-1", "edge-2"), names("rank", "greaterEqual", "b"));
        assertEquals(Collections.singletonList("Edge-3"), names("rank", "less", "b"));
        assertEquals(Arrays.asList("Edge-3", "core-1"), names("rank", "lessEqual", "b"));
        // a Date is compared in the stored text form
        assertEquals(Arrays.asList("Edge-3", "edge-2"), names("createTime", "greaterEqual", new Date(DAY0 + 2 * 86_400_000L)));
        // ID is the table column, not a document key; its random value has to be looked up before
        // it can be matched.
        String id = devices.query(where()).stream().filter(d -> d.getSysName().equals("edge-2")).findFirst().get().getId();
        assertEquals(Collections.singletonList("edge-2"), names("ID", "equal", id));
        // equalJson takes a JSON fragment without braces; "x":1 matches core-1's pos, while edge-2
        // has x 2 and Edge-3 has no pos.
        assertEquals(Collections.singletonList("core-1"), names("pos", "equalJson", "\"x\":1"));
    }

    @Test
    void setsOfValues() {
        assertEquals(Arrays.asList("core-1", "edge-2"), names("sysName", "in", Arrays.asList("core-1", "edge-2", "none")));
        assertEquals(Collections.singletonList("Edge-3"), names("sysName", "notIn", Arrays.asList("core-1", "edge-2")));
        // Statuses 1 and 10 match core-1 and Edge-3; edge-2's -1 is left out.
        assertEquals(Arrays.asList("Edge-3", "core-1"), names("status", "in", Arrays.asList(1, 10)));
        // An empty list matches no row rather than dropping the condition.
        assertEquals(Collections.emptyList(), names("sysName", "in", Collections.emptyList()));
        // inIndex and or: a string is an element of an array field (or the value itself), a number the value
        assertEquals(Arrays.asList("core-1", "edge-2"), names("tags", "inIndex", Arrays.asList("b", "z")));
        assertEquals(Collections.singletonList("core-1"), names("tags", "inIndex", Collections.singletonList("a")));
        // Numbers are matched against the value itself: -1 picks edge-2 and 10 picks Edge-3.
        assertEquals(Arrays.asList("Edge-3", "edge-2"), names("status", "inIndex", Arrays.asList(-1, 10)));
        assertEquals(Collections.singletonList("core-1"), names("tags", "or", Arrays.asList("a", "z")));
        // A one-element or list selects the same row that equal would.
        assertEquals(Collections.singletonList("edge-2"), names("sysName", "or", Collections.singletonList("edge-2")));
    }

    @Test
    void regularExpressions() {
        // regex: contains, case-insensitive, the text taken literally
        assertEquals(Arrays.asList("Edge-3", "edge-2"), names("sysName", "regex", "EDGE"));
        // The dot counts only as a dot, so "e.N" is found in core-1's vendor but not in edge-2's,
        // which has an x in that place.
        assertEquals(Collections.singletonList("core-1"), names("vendor", "regex", "e.N"));
        // regex2: the whole value, case-insensitive
        assertEquals(Collections.singletonList("edge-2"), names("sysName", "regex2", "EDGE-2"));
        // A prefix alone does not match under regex2.
        assertEquals(Collections.emptyList(), names("sysName", "regex2", "edge"));
    }

    @Test
    void presenceAndNull() {
        assertEquals(Arrays.asList("core-1", "edge-2"), names("vendor", "exists", true));
        // exists false picks the one document without a vendor key, the same row that equal null
        // picks below.
        assertEquals(Collections.singletonList("Edge-3"), names("vendor", "exists", false));
        assertEquals(Collections.singletonList("Edge-3"), names("vendor", "equal", null));
        assertEquals(Arrays.asList("core-1", "edge-2"), names("vendor", "notEqual", null));
    }

    @Test
    void arrays() {
        // array: the field holds every listed element
        assertEquals(Arrays.asList("core-1", "edge-2"), names("tags", "array", "b"));
        // Both a and b must be present; edge-2 has only b.
        assertEquals(Collections.singletonList("core-1"), names("tags", "array", Arrays.asList("a", "b")));
        // "expression,key": a key of a nested object
        assertEquals(Collections.singletonList("core-1"), names("document->'extInfo',acManagedAp", "arrayEqual", true));
        assertEquals(Collections.singletonList("edge-2"), names("document->'extInfo',acManagedApStatus", "arrayIn",
                Arrays.asList("ConnectionFailed", "none")));
        assertEquals(Collections.singletonList("Edge-3"), names("document->'extInfo',acManagedApStatus", "arrayNotIn",
                Arrays.asList("ConnectionFailed", "Managed")));
        // Booleans work with arrayNotIn too: excluding true leaves the two rows whose acManagedAp
        // is false.
        assertEquals(Arrays.asList("Edge-3", "edge-2"), names("document->'extInfo',acManagedAp", "arrayNotIn",
                Collections.singletonList(true)));
        // "manag" is found case-insensitively inside "Managed", but not in "ConnectionFailed" or
        // "Other".
        assertEquals(Collections.singletonList("core-1"), names("document->'extInfo',acManagedApStatus", "arrayRegex", "manag"));
        // "array expression,key": any element of an array of objects
        assertEquals(Collections.singletonList("core-1"), names("document->'ports',name", "arrayEqual2", "ge2"));
        // "E1" matches the port names ge1 and xe1 with case ignored; Edge-3 has no ports.
        assertEquals(Arrays.asList("core-1", "edge-2"), names("document->'ports',name", "arrayRegex2", "E1"));
    }

    @Test
    void numbersListsAndNullsBindTheRightParameters() {
        // a number is compared as a number: 10 > 2, though the text "10" < "2"
        assertEquals(Collections.singletonList("Edge-3"), names("status", "greater", 2));
        // 1000 given as a number still finds the speed stored as the string "1000", on core-1's
        // second port.
        assertEquals(Collections.singletonList("core-1"), names("document->'ports',speed", "arrayEqual2", 1000));
        // A list given to arrayEqual matches any one of its values.
        assertEquals(Arrays.asList("Edge-3", "core-1"), names("document->'extInfo',acManagedApStatus", "arrayEqual",
                Arrays.asList("Managed", "Other")));
        List<String> all = Arrays.asList("Edge-3", "core-1", "edge-2");
        // An empty list for array places no limit, unlike the empty list for in above.
        assertEquals(all, names("tags", "array", Collections.emptyList()));
        // A null value for notIn leaves all three rows.
        assertEquals(all, names("ID", "notIn", null));
        // a condition that fails part-way is skipped together with the parameters it added
        assertEquals(all, names("tags", "inIndex", Arrays.asList(1, null)));
    }

    /** The names found through DViewPersistencePostgresDB.sqlConditionString, the text form without parameters. */
    private List<String> textNames(Map<String[], Object> m) {
        // The first argument is null and the SELECT is complete; sqlConditionString supplies the
        // condition text appended after the table name, with values written inline.
        return devices.executeQuery(null, "SELECT document FROM DView8_Device" + devices.sqlConditionString(m))
                .stream().map(Device::getSysName).sorted().collect(Collectors.toList());
    }

    @Test
    void sqlConditionStringOrJoinsWithOneAnd() {
        Map<String[], Object> m = where();
        // Only the two named rows inside this networkId come back, so the or alternatives are
        // joined to the networkId condition by a single AND.
        m.put(new String[]{"sysName", "or"}, Arrays.asList("core-1", "edge-2"));
        assertEquals(Arrays.asList("core-1", "edge-2"), textNames(m));
    }

    @Test
    void sqlConditionStringArrayHoldsEveryListedElement() {
        Map<String[], Object> m = where();
        m.put(new String[]{"tags", "array"}, Arrays.asList("a", "b"));
        assertEquals(Collections.singletonList("core-1"), textNames(m));
        m = where();
        m.put(new String[]{"tags", "array"}, Collections.emptyList());
        // As with query, an empty list for array leaves every row.
        assertEquals(Arrays.asList("Edge-3", "core-1", "edge-2"), textNames(m));
    }
}
