/*
 * Review method codes; the only one defined is general evaluation by item, stored as 10.
 */
package kd.tdc.tjga.common.enums;

/**
 * 评议方式
 */
public enum JudgeEvalWayEnum {

    /**
     * 按评价项通用评价
     */
    EVALUATION_ITEM_GENERAL("10");

    private final String value;

    JudgeEvalWayEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
