/*
 * Stand-in for the host platform: one condition on a row. A reference is compared by its id and numbers by
 * value; the compares are "=" and "in".
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String compare;

    private final Object value;

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public boolean test(DynamicObject row) {
        Object actual = row.get(property);
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).get("id");
        }
        switch (compare) {
            case "=":
                return same(actual, value);
            case "in":
                Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
                Object finalActual = actual;
                return values.stream().anyMatch(one -> same(finalActual, one));
            // Every compare but "=" and "in" throws here, while the platform's QFilter also takes
            // others, such as ">" or "like".
            default:
                throw new UnsupportedOperationException(compare);
        }
    }

    private static boolean same(Object actual, Object expected) {
        if (actual instanceof Number && expected instanceof Number) {
            return new BigDecimal(actual.toString()).compareTo(new BigDecimal(expected.toString())) == 0;
        }
        return Objects.equals(actual, expected);
    }
}
