/*
 * Assessment workflow nodes, each carrying its stored text code; the codes rise in steps of ten in
 * declared order.
 */
package kd.tdc.tjga.common.enums;

/**
 * 评定节点
 */
public enum AssessNodeEnum {

    /**
     * 员工申请
     */
    EMPAPPLY("10"),

    /**
     * 资料复核
     */
    DATAREVIEW("20"),

    /**
     * 评议安排
     */
    REVIEW_ARRANGE("30");

    private final String value;

    AssessNodeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
