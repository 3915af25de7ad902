/*
 * Assessment basis with its stored code; only the by-level basis, code 2, is defined.
 */
package kd.tdc.tjga.common.enums;

/**
 * 评定依据
 */
public enum BasedOnEnum {

    /**
     * 按职级
     */
    LEVEL("2");

    private final String code;

    BasedOnEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
