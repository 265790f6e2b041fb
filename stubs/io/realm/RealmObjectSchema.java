/* Stand-in for io.realm.RealmObjectSchema: changes every stored row of one table. */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RealmObjectSchema {

    private final List<Map<String, Object>> rows;

    RealmObjectSchema(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    /** Adds the field to each row that lacks it, with the type's default (0, false or null). */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        Object value = fieldType == boolean.class ? Boolean.FALSE
                : fieldType.isPrimitive() ? (Object) 0 : null;
        for (Map<String, Object> row : rows) {
            if (!row.containsKey(fieldName)) {
                row.put(fieldName, value);
            }
        }
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        for (Map<String, Object> row : rows) {
            if (!row.containsKey(fieldName)) {
                row.put(fieldName, new ArrayList<>());
            }
        }
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (Map<String, Object> row : rows) {
            function.apply(new DynamicRealmObject(row));
        }
        return this;
    }
}
