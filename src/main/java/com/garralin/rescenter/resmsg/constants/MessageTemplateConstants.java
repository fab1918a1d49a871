package com.garralin.rescenter.resmsg.constants;

/**
 *
 * @Descriptioon:消息模板
 *
 */
public class MessageTemplateConstants {
    /**
     * 订阅配置，资源新增推送信息 参数为目录名称 资源名称
     */
    public final static String SUBSCRIBE_INSERT_MSG_TEMPLATE = "您订阅的目录  %s  新增资源  %s  ";
    /**
     * 订阅配置，资源删除推送信息 参数为目录名称 资源名称
     */
    public final static String SUBSCRIBE_DELETE_MSG_TEMPLATE = "您订阅的目录  %s  资源  %s  被删除";
    /**
     * 订阅配置，资源移动推送信息 参数为目录名称 资源名称
     */
    public final static String SUBSCRIBE_MOVE_MSG_TEMPLATE = "您订阅的目录  %s  资源  %s  被移动";
    /**
     * 订阅配置，资源修改推送信息 参数为目录名称 资源名称
     */
    public final static String SUBSCRIBE_MODIFY_MSG_TEMPLATE = "您订阅的目录  %s  资源  %s  有更新";
    /**
     * 关联申请配置，资源删除推送信息 参数为资源名称
     */
    public final static String APPLY_DELETE_MSG_TEMPLATE = "您申请使用的资源  %s  被删除";
    /**
     * 关联申请配置，资源修改推送信息 参数为资源名称
     */
    public final static String APPLY_MODIFY_MSG_TEMPLATE = "您申请使用的资源  %s  有更新";
    /**
     * 申请变更配置，资源申请通过推送信息 参数为申请类型 资源名称
     */
    public final static String APPLY_APPROVE_MSG_TEMPLATE = "您申请%s的资源  %s  已通过";
    /**
     * 申请变更配置，资源申请驳回推送信息 参数为申请类型 资源名称
     */
    public final static String APPLY_REJECT_MSG_TEMPLATE = "您申请%s的资源  %s  被驳回";
}
