/*
 * Time unit of a business trip duration.
 */
package kd.wtc.wtam.common.model;

/**
 * 出差时长单位
 */
public enum BusiTimeTypeEnum {

    /**
     * 天
     */
    DAY("A");

    private final String code;

    BusiTimeTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
