package com.garralin.rescenter.resauth.constants;

/**
 * @Descroption:申请状态常量类
 */
public class ApplyStatusConstants {
    /**
     * 待审核
     */
    public static final Integer UNDER_REVIEW = 0;

    /**
     * 通过
     */
    public static final Integer PASS = 1;

    /**
     * 不通过
     */
    public static final Integer REJECTED = 2;
}
