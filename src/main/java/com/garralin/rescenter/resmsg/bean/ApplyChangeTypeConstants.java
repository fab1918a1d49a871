package com.garralin.rescenter.resmsg.bean;

/**
 *
 * @Descriptioon:审批变更类型 通过、驳回
 *
 */
public class ApplyChangeTypeConstants {
    /**
     * 申请状态 1通过
     */
    final public static Integer APPROVE = 1;
    /**
     * 申请状态 2驳回
     */
    final public static Integer REJECT = 2;
}
