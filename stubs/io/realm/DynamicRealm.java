/* Stand-in for io.realm.DynamicRealm: the stored rows (table name -> rows of field -> value) during a migration. */
package io.realm;

import java.util.List;
import java.util.Map;

public class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(Map<String, List<Map<String, Object>>> tables) {
        schema = new RealmSchema(tables);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
