/*
 * Delegates the emptiness check to Apache Commons ObjectUtils.isEmpty, which also treats an empty
 * map as empty.
 */
package kd.tdc.tjga.common.util;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 对象工具
 */
public class TjgaObjectUtils {

    /**
     * null、空字符串、空集合、空数组为空
     */
    public static boolean isEmpty(Object value) {
        return ObjectUtils.isEmpty(value);
    }
}
