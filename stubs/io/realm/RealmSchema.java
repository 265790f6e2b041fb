/* Stand-in for io.realm.RealmSchema: the stored tables by class name. */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RealmSchema {

    private final Map<String, List<Map<String, Object>>> tables;

    RealmSchema(Map<String, List<Map<String, Object>>> tables) {
        this.tables = tables;
    }

    /** The named table, or null when none is stored. */
    public RealmObjectSchema get(String className) {
        List<Map<String, Object>> rows = tables.get(className);
        return rows == null ? null : new RealmObjectSchema(rows);
    }

    public RealmObjectSchema create(String className) {
        List<Map<String, Object>> rows = tables.get(className);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(className, rows);
        }
        return new RealmObjectSchema(rows);
    }
}
