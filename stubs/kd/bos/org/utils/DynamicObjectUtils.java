/*
 * Stand-in for the host platform: copies rows; entries and references are copied deeply.
 */
package kd.bos.org.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DynamicObjectUtils {

    /** Copies every property of from into to, but the primary key id. */
    public static void copy(DynamicObject from, DynamicObject to) {
        from.getDataMap().forEach((name, value) -> {
            if (!"id".equals(name)) {
                to.set(name, copyValue(value));
            }
        });
    }

    /** A deep copy of a row, an entry or a plain value. */
    public static Object copyValue(Object value) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((DynamicObjectCollection) value).forEach(row -> rows.add((DynamicObject) copyValue(row)));
            return rows;
        }
        if (value instanceof DynamicObject) {
            DynamicObject row = new DynamicObject();
            ((DynamicObject) value).getDataMap().forEach((name, field) -> row.set(name, copyValue(field)));
            return row;
        }
        return value;
    }
}
