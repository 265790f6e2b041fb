/* Stand-in for io.realm.DynamicRealmObject: one stored row during a migration. */
package io.realm;

import java.util.Map;

public class DynamicRealmObject {

    private final Map<String, Object> row;

    DynamicRealmObject(Map<String, Object> row) {
        this.row = row;
    }

    public void set(String fieldName, Object value) {
        row.put(fieldName, value);
    }
}
