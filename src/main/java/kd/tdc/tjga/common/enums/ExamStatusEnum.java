/*
 * Review status codes; only waiting for evaluation, code 10, is defined here.
 */
package kd.tdc.tjga.common.enums;

/**
 * 评议状态
 */
public enum ExamStatusEnum {

    /**
     * 待评价
     */
    WAIT_EXAM("10");

    private final String value;

    ExamStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
