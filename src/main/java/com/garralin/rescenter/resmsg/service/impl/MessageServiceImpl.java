/*
 * Creates, marks, deletes and lists per-user push messages. An approval decision produces one
 * message, saved through JPA. A resource change fans out to applicants whose usage application has
 * passed, and to subscribers of the resource's catalog nodes and those nodes' parents; those rows
 * are batch-inserted with JdbcTemplate. Change type codes are 0 insert, 1 modify, 2 delete and 3
 * move. Mark and delete each pick one of three scopes, and list builds a filter string for
 * QuerySpecification with unread-first paging.
 */
package com.garralin.rescenter.resmsg.service.impl;

import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.rescenter.resauth.dto.TbresUsageApply;
import com.garralin.rescenter.resauth.dto.VTbresApply;
import com.garralin.rescenter.resauth.service.IBaseApplyService;
import com.garralin.rescenter.resauth.service.IUsageAuthService;
import com.garralin.rescenter.rescatalog.dto.TbresCatalogNode;
import com.garralin.rescenter.rescatalog.dto.VTbresCatalogNodeResources;
import com.garralin.rescenter.rescatalog.service.ICatalogNodeService;
import com.garralin.rescenter.resfav.dto.VTbresSubscribe;
import com.garralin.rescenter.resfav.service.ISubscribeService;
import com.garralin.rescenter.resmain.dto.TbresResources;
import com.garralin.rescenter.resmain.service.IBaseResourceService;
import com.garralin.rescenter.resmsg.bean.ApplyChangeTypeConstants;
import com.garralin.rescenter.resmsg.constants.MessageTemplateConstants;
import com.garralin.rescenter.resmsg.dao.TbresMsgPushDao;
import com.garralin.rescenter.resmsg.dao.VTbresMsgResDao;
import com.garralin.rescenter.resmsg.dto.TbresMsgPush;
import com.garralin.rescenter.resmsg.dto.VTbresMsgRes;
import com.garralin.rescenter.resmsg.query.MessageQueryBean;
import com.garralin.rescenter.resmsg.service.IMessageService;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class MessageServiceImpl implements IMessageService {
    @Autowired
    TbresMsgPushDao tbresMsgPushDao;
    @Autowired
    VTbresMsgResDao tbresMsgResDao;
    @Autowired
    IBaseApplyService baseApplyService;
    @Autowired
    IUsageAuthService usageAuthService;
    @Autowired
    IBaseResourceService baseResourceService;
    @Autowired
    ICatalogNodeService catalogNodeService;
    @Autowired
    ISubscribeService subscribeService;
    /**
     * Used for raw view queries and the batch insert, which write rows without going through the
     * JPA entity.
     */
    @Autowired
    JdbcTemplate jdbcTemplate;

    /**
     * 新增消息 适用于订阅管理与申请关联管理功能
     *
     * @param resId
     * @param resName
     * @param node        页面传入node，用于直接向当前目录订阅用户推送消息
     * @param resChangeType
     * @throws Exception
     */
    @Override
    public void push(String resId, String resName, String node, Integer resChangeType)
            throws Exception {
        // Example: a delete (2) notifies both applicants and subscribers. An insert (0) or move
        // (3) notifies subscribers only.
        if (!ObjectUtils.equals(Integer.valueOf(0), resChangeType)
                && !ObjectUtils.equals(Integer.valueOf(3), resChangeType)) {
            // 新增和移动资源不通知申请用户
            pushApplyUsersMsg(resId, resChangeType);
        }
        // Subscribers are notified for every change type.
        pushSubscribeMsg(resId, resName, node, resChangeType);
    }

    /**
     * 新增消息 适用于申请通过和驳回功能
     *
     * @param applyId
     * @param applyType
     * @param applyChangeType
     * @param resId
     * @param userid
     */
    @Override
    public void push(String applyId, Integer applyType, String resId, Integer applyChangeType,
                     Long userid) {
        TbresMsgPush msg = new TbresMsgPush();
        // The applicant receives the message. Unread state and creation time are set here because
        // this path saves through JPA rather than write().
        msg.setUserid(userid);// 申请者
        msg.setApplyId(applyId);
        msg.setIsRead(TbresMsgPush.UN_READED);
        msg.setCreateTime(new Date());
        msg.setResId(resId);
        TbresResources res = baseResourceService.detail(resId);
        String msgTempl = null;
        // Only APPROVE (1) selects the approval template. Any other value, null included, gets the
        // rejection wording.
        if (ObjectUtils.equals(applyChangeType, ApplyChangeTypeConstants.APPROVE)) {
            msgTempl = MessageTemplateConstants.APPLY_APPROVE_MSG_TEMPLATE;
        } else {
            msgTempl = MessageTemplateConstants.APPLY_REJECT_MSG_TEMPLATE;
        }
        // Example: applyType 1, approval, resource named A gives "您申请发布的资源  A  已通过". Any other
        // applyType reads "使用".
        msg.setMsg(String.format(msgTempl,
                ObjectUtils.equals(1, applyType) ? "发布" : "使用", res.getName()));
        tbresMsgPushDao.save(msg);
    }

    private void pushSubscribeMsg(String resId, String resName, String node,
                                  Integer resChangeType) throws Exception {
        List<String> nodeIds = null;
        // For an insert the given node is taken as-is, with no emptiness check and no catalog
        // lookup, since it is the node the resource was added to.
        if (ObjectUtils.equals(resChangeType, 0)) {// 新增资源，则不需要判断是否是移动操作
            nodeIds = new ArrayList<>();
            nodeIds.add(node);
        } else if (StringUtils.isNotEmpty(node)) {// 否则如果传入了目录id，以此目录为准
            // 逻辑上目录操作只能有一个目录id
            nodeIds = new ArrayList<>();
            nodeIds.add(node);
        } else {// 没有传入目录id,则查询当前id关联的目录id
            // Without a node, every node the resource is currently linked to is used.
            List<VTbresCatalogNodeResources> nodes = catalogNodeService
                    .getNodesByRes(resId);
            nodeIds = nodes.stream().map(nodeIt -> nodeIt.getNodeId())
                    .collect(Collectors.toList());
        }
        // 考虑到目录是树形结构，所以这里要把子节点所有父目录也加上
        List<TbresCatalogNode> allNodes = new ArrayList<>();
        for (String nodeIt : nodeIds) {
            // Parents are gathered for each node separately, so nodes that share ancestors can put
            // the same node into allNodes more than once.
            List<TbresCatalogNode> nodes = catalogNodeService.getParentsByNode(nodeIt);
            allNodes.addAll(nodes);
        }
        // The subscription lookup takes a single comma-separated string, e.g. "n1,n2,root".
        String allNodeIds = allNodes.stream().map(nodeIt -> nodeIt.getId())
                .collect(Collectors.joining(","));
        List<VTbresSubscribe> subscribes = subscribeService.findSubsrcibeByNodeIds(allNodeIds);
        // With no subscribers, nothing is written.
        if (subscribes == null || subscribes.isEmpty()) {
            return;
        }
        String msgTempl = null;
        // Unboxes resChangeType, which the switch requires.
        switch (resChangeType) {
            case 0:
                msgTempl = MessageTemplateConstants.SUBSCRIBE_INSERT_MSG_TEMPLATE;
                break;
            case 1:
                msgTempl = MessageTemplateConstants.SUBSCRIBE_MODIFY_MSG_TEMPLATE;
                break;
            case 2:
                msgTempl = MessageTemplateConstants.SUBSCRIBE_DELETE_MSG_TEMPLATE;
                break;
            case 3:
                msgTempl = MessageTemplateConstants.SUBSCRIBE_MOVE_MSG_TEMPLATE;
                break;
        }
        // Lambdas need an effectively final reference, so the template is copied here.
        final String msgTemplate = msgTempl;
        List<TbresMsgPush> msgs =
                subscribes.stream().map(subscribe -> {
                    TbresMsgPush msg = new TbresMsgPush();
                    msg.setResId(resId);
                    msg.setUserid(subscribe.getUserid());
                    // Keeping the subscriber's node id lets node-scoped mark, delete and list find
                    // this message later.
                    msg.setNodeId(subscribe.getNodeId());
                    // The subscription's name fills the directory placeholder, and resName fills
                    // the resource placeholder.
                    msg.setMsg(String.format(msgTemplate, subscribe.getName(), resName));
                    return msg;
                }).collect(Collectors.toList());
        write(msgs);
    }

    /**
     * Called only for change types other than 0 and 3, so only the modify (1) and delete (2)
     * templates are mapped.
     */
    private void pushApplyUsersMsg(String resId, Integer resChangeType) {
        List<Map<String, Object>> applyUsers = findApplyUsers(resId);
        String msgTempl = null;
        switch (resChangeType) {
            case 1:
                msgTempl = MessageTemplateConstants.APPLY_MODIFY_MSG_TEMPLATE;
                break;
            case 2:
                msgTempl = MessageTemplateConstants.APPLY_DELETE_MSG_TEMPLATE;
                break;
        }
        final String msgTemplate = msgTempl;
        List<TbresMsgPush> msgs =
                applyUsers.stream().map(it -> {
                    TbresMsgPush msg = new TbresMsgPush();
                    msg.setResId(resId);
                    // JdbcTemplate row maps ignore key case, so "F_USERID" matches the lower-case
                    // column. The cast expects the driver to return the column as Long.
                    msg.setUserid((Long) it.get("F_USERID"));
                    // F_NAME from the usage-apply view fills the template's only placeholder. No
                    // node id is set, so these messages fall outside node-scoped operations.
                    msg.setMsg(String.format(msgTemplate, it.get("F_NAME")));
                    return msg;
                }).collect(Collectors.toList());
        write(msgs);
    }

    private List<Map<String, Object>> findNodesAndUsers(String resId) {
        String sql = "select * from v_tbres_catalog_node_user where f_res_id = ?";
        return jdbcTemplate.queryForList(sql, new Object[]{resId});
    }

    private List<Map<String, Object>> findApplyUsers(String resId) {
        String sql =
                "select f_name, f_userid from v_tbres_usage_apply where f_res_id = ? and f_status = ?";
        // Only applications in the passed status are returned, so pending or rejected applicants
        // get no message.
        return jdbcTemplate.queryForList(sql, new Object[]{resId, TbresUsageApply.PASS_STATUS});
    }

    private VTbresApply findApplyUser(String applyId) {
        return baseApplyService.detail(applyId);
    }

    /**
     * Inserts all messages in one JDBC batch. Each row gets a fresh UUID id and the unread flag.
     * The apply id and node id come from the message and are null where unset.
     */
    private void write(List<TbresMsgPush> msgs) {
        String insertSql =
                "INSERT INTO tbres_msg_push(\"f_id\", \"f_res_id\", \"f_userid\", \"f_msg\", \"f_is_read\", \"f_apply_id\",\"f_create_time\",\"f_node_id\") VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        jdbcTemplate.batchUpdate(insertSql, new BatchPreparedStatementSetter() {
            TbresMsgPush obj = null;
            final Object val = null;

            @Override
            public void setValues(PreparedStatement ps, int index) throws SQLException {
                // Spring calls setValues once for each index from zero up to getBatchSize() minus
                // one, so each index picks the matching message.
                obj = msgs.get(index);
                ps.setObject(1, UUID.randomUUID().toString());
                ps.setObject(2, obj.getResId());
                ps.setObject(3, obj.getUserid());
                ps.setObject(4, obj.getMsg());
                ps.setObject(5, TbresMsgPush.UN_READED);
                ps.setObject(6, obj.getApplyId());
                // The timestamp is taken per row at bind time, so rows in one batch may differ by
                // a few milliseconds.
                ps.setObject(7, new Timestamp(System.currentTimeMillis()));
                ps.setObject(8, obj.getNodeId());
            }

            @Override
            public int getBatchSize() {
                return msgs.size();
            }
        });
    }

    /**
     * 标记已读 只能三选一
     *
     * @param ids
     * @param nodeId
     * @param userid
     * @throws Exception
     */
    @Override
    public void mark(String ids, String nodeId, Long userid) throws Exception {
        // Precedence is fixed: no arguments marks everything the user owns, ids beats nodeId, and
        // nodeId is used only when ids is empty.
        if (StringUtils.isEmpty(ids) && StringUtils.isEmpty(nodeId)) {
            tbresMsgPushDao.mark(userid, new Date());
        } else if (StringUtils.isNotEmpty(ids)) {
            // Example: "a,b" becomes ["a","b"]. Ids not owned by the user are left unchanged by
            // the userid match.
            String[] idsArr = ids.split(",");
            List<String> idsList = Arrays.asList(idsArr);
            tbresMsgPushDao.mark(idsList, userid, new Date());
        } else {
            // 同时标记子目录下的消息
            List<Map<String, Object>> nodes = catalogNodeService.getChildrenByNode(nodeId, false);
            List<String> nodeIds = nodes.stream().map(nodeIt -> (String) nodeIt.get("id"))
                    .collect(Collectors.toList());
            // The node itself is added after its children so its own messages are included.
            nodeIds.add(nodeId);
            tbresMsgPushDao.markByNodeId(nodeIds, userid, new Date());
        }
    }

    /**
     * 删除消息 只能三选一
     *
     * @param ids
     * @param nodeId
     * @param userid
     * @throws Exception
     */
    @Override
    public void delete(String ids, String nodeId, Long userid) throws Exception {
        // Uses the same three-way precedence as mark, but removes rows instead.
        if (StringUtils.isEmpty(ids) && StringUtils.isEmpty(nodeId)) {
            tbresMsgPushDao.delete(userid);
        } else if (StringUtils.isNotEmpty(ids)) {
            String[] idsArr = ids.split(",");
            List<String> idsList = Arrays.asList(idsArr);
            tbresMsgPushDao.delete(idsList, userid);
        } else {
            List<Map<String, Object>> nodes = catalogNodeService.getChildrenByNode(nodeId, false);
            List<String> nodeIds = nodes.stream().map(nodeIt -> (String) nodeIt.get("id"))
                    .collect(Collectors.toList());
            // The node is added to its children so messages stored under it are deleted too.
            nodeIds.add(nodeId);
            tbresMsgPushDao.deleteByNodeId(nodeIds, userid);
        }
    }

    /**
     * 获取列表 按已读状态和目录id过滤，分页并按已读状态、创建时间排序
     *
     * @param filter
     * @param userid
     */
    @Override
    public Map<String, Object> list(MessageQueryBean filter, Long userid) {
        Integer isRead = filter.getIsRead();
        String nodeId = filter.getNodeId();
        Map<String, Object> map = new HashMap<>();
        // Example: user 5, isRead 0, empty nodeId gives "Q_userid_N_EQ=5;Q_isRead_N_EQ=0". A null
        // isRead leaves read state unfiltered.
        String filterParam = "Q_userid_N_EQ=" + userid;
        if (isRead != null) {
            filterParam += ";Q_isRead_N_EQ=" + isRead;
        }
        if (StringUtils.isNotEmpty(nodeId)) {
            // Unlike mark and delete, this matches only the exact node, not its children.
            filterParam += ";Q_nodeId_S_EQ=" + nodeId;
        }
        List<Sort.Order> orders = new ArrayList<>();
        // Sorts by read flag ascending, then newest first within each flag value.
        orders.add(new Sort.Order(Sort.Direction.ASC, "isRead"));
        orders.add(new Sort.Order(Sort.Direction.DESC, "createTime"));
        Page<VTbresMsgRes> pageResult = tbresMsgResDao.findAll(new QuerySpecification(filterParam),
                PageRequest.of(filter.getPageIndex(), filter.getRows(), Sort.by(orders)));
        map.put("data", pageResult.getContent());
        // The total counts every match across all pages, not just this page.
        map.put("count", pageResult.getTotalElements());
        return map;
    }
}
