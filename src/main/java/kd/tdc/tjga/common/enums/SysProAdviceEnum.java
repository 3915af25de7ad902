/*
 * System promotion advice codes; only the other type, stored as 40, is defined.
 */
package kd.tdc.tjga.common.enums;

/**
 * 系统提拔建议
 */
public enum SysProAdviceEnum {

    /**
     * 其他
     */
    APPLY_TYPE_OTHER("40");

    private final String value;

    SysProAdviceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
