/*
 * Stand-in for the host platform: the data store, one in-memory table per entity number. A query gives
 * copies (the select list is not applied); save stores a copy and gives a row without an id a
 * new one.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.org.utils.DynamicObjectUtils;

public class HRBaseServiceHelper {

    private static final Map<String, Map<Long, DynamicObject>> TABLES = new LinkedHashMap<>();

    private static final AtomicLong NEXT_ID = new AtomicLong(1_000_000L);

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject();
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return table().values().stream()
                .filter(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .map(row -> (DynamicObject) DynamicObjectUtils.copyValue(row))
                .toArray(DynamicObject[]::new);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        DynamicObject[] rows = query(selectFields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public void save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            if (row.getLong("id") == 0) {
                row.set("id", genLongId());
            }
            table().put(row.getLong("id"), (DynamicObject) DynamicObjectUtils.copyValue(row));
        }
    }

    public void saveOne(DynamicObject row) {
        save(new DynamicObject[] { row });
    }

    public void deleteByFilter(QFilter[] filters) {
        table().values().removeIf(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)));
    }

    public void deleteOne(long id) {
        table().remove(id);
    }

    private Map<Long, DynamicObject> table() {
        return TABLES.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }

    public static long genLongId() {
        return NEXT_ID.incrementAndGet();
    }

    public static Map<String, Map<Long, DynamicObject>> getTables() {
        return TABLES;
    }
}
