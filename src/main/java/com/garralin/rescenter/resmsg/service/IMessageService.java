package com.garralin.rescenter.resmsg.service;

import com.garralin.rescenter.resmsg.query.MessageQueryBean;

import java.util.Map;

/**
 * Message creation, read marking, deletion and paged listing for resource change and apply events.
 */
public interface IMessageService {

  /**
   * 新增消息 适用于申请通过和驳回功能
   *
   * @param applyId
   * @param applyType
   * @param resId
   * @param applyChangeType
   * @param userid
   */
  void push(String applyId, Integer applyType, String resId, Integer applyChangeType, Long userid);

  /**
   * 新增消息 适用于订阅管理与申请关联管理功能
   *
   * @param resId
   * @param resName
   * @param node 页面传入node，用于直接向当前目录订阅用户推送消息
   * @param resChangeType
   * @throws Exception
   */
  void push(String resId, String resName, String node,
            Integer resChangeType) throws Exception;

  /**
   * 标记已读
   *
   * @param ids
   * @param nodeId
   * @param userid
   */
  void mark(String ids, String nodeId, Long userid) throws Exception;

  /**
   * 删除消息
   *
   * @param ids
   * @param nodeId
   * @param userid
   */
  void delete(String ids, String nodeId, Long userid) throws Exception;

  /**
   * 获取列表
   * @param userid
   * @return
   */
  Map<String, Object> list(MessageQueryBean filter, Long userid);
}
