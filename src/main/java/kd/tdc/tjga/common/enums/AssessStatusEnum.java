/*
 * Assessment status codes; ApplyUnsubmitVaildator refuses to withdraw a bill in either of these
 * two states.
 */
package kd.tdc.tjga.common.enums;

/**
 * 评定状态
 */
public enum AssessStatusEnum {

    /**
     * 待申请
     */
    WAITAPPLY("10"),

    /**
     * 已完成，决议单审核或终止后
     */
    FINISHED("30");

    private final String value;

    AssessStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
