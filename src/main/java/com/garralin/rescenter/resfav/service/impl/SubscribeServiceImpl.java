/*
 * Manages a user's subscriptions to catalog nodes. add rejects a node when the user already
 * subscribes to it or to any of its ancestors, removes the user's subscriptions to the node's
 * children, and then saves it. list pages the user's subscriptions from the view. When counts are
 * requested, it sums message statistics over each subscribed node and the nodes under it, and
 * drops entries with no messages. findSubsrcibeByNodeIds looks up subscriptions of any user for
 * the given nodes.
 */
package com.garralin.rescenter.resfav.service.impl;

import com.alibaba.fastjson.JSON;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.framework.common.util.BeanCopyUtil;
import com.garralin.rescenter.rescatalog.dto.TbresCatalogNode;
import com.garralin.rescenter.rescatalog.service.ICatalogNodeService;
import com.garralin.rescenter.rescatalog.utils.TreeUtils;
import com.garralin.rescenter.resfav.bean.SubscribeMetaBean;
import com.garralin.rescenter.resfav.bean.query.BaseFavourateQueryBean;
import com.garralin.rescenter.resfav.dao.TbresSubscribeDao;
import com.garralin.rescenter.resfav.dao.VTbresMsgStatisDao;
import com.garralin.rescenter.resfav.dao.VTbresSubscribeDao;
import com.garralin.rescenter.resfav.dto.TbresSubscribe;
import com.garralin.rescenter.resfav.dto.VTbresMsgStatis;
import com.garralin.rescenter.resfav.dto.VTbresSubscribe;
import com.garralin.rescenter.resfav.service.ISubscribeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SubscribeServiceImpl implements ISubscribeService {

    @Autowired
    TbresSubscribeDao tbresSubscribeDao;

    @Autowired
    VTbresSubscribeDao vTbresSubscribeDao;

    @Autowired
    ICatalogNodeService catalogNodeService;

    @Autowired
    VTbresMsgStatisDao vTbresMsgStatisDao;

    @Autowired
    JdbcTemplate jdbcTemplate;

    @Override
    public TbresSubscribe add(String json, Long userid) throws Exception {
        TbresSubscribe sub = JSON.parseObject(json, TbresSubscribe.class);
        if(StringUtils.isEmpty(sub.getNodeId())){
            throw new BusinessException("缺少节点id");
        }
        sub.setUserid(userid);
        sub.setCreateTime(new Date());

        // The node's ancestors plus the node itself form the set checked for an existing
        // subscription, so subscribing to C under A>B checks A, B and C.
        List<TbresCatalogNode> parents = catalogNodeService.getParentsByNode(sub.getNodeId());
        List<String> nodeIds = parents.stream().map(node ->node.getId()).collect(Collectors.toList());
        nodeIds.add(sub.getNodeId());

        String filterParam = "Q_userid_N_EQ="+userid;
        filterParam += ";Q_nodeId_S_IN=" +  StringUtils.join(nodeIds, ",");
        // Any existing subscription on that path aborts the add before anything is deleted.
        long count = tbresSubscribeDao.count(new QuerySpecification(filterParam));
        if(count > 0){
            throw new BusinessException("不能重复添加");
        }

        // subscribing to a node replaces existing subscriptions to its children
        List<Map<String, Object>> children = catalogNodeService.getChildrenByNode(sub.getNodeId(), false);
        List<String> childrenNodeIds = children.stream().map(node -> (String)node.get("id")).collect(Collectors.toList());
        // Deletes only when there are children, which keeps the in clause non-empty.
        if(childrenNodeIds != null && !childrenNodeIds.isEmpty()){
            tbresSubscribeDao.deleteByNodeIds(childrenNodeIds, userid);
        }

        return tbresSubscribeDao.save(sub);
    }

    @Override
    public void delete(String ids, Long userid) {
        // Split on commas without trimming, as in the favourite delete; the query ignores ids that
        // belong to other users.
        String[] idsArr = ids.split(",");
        List<String> idsList = Arrays.asList(idsArr);
        tbresSubscribeDao.delete(idsList, userid);
    }

    @Override
    public Map<String, Object> list(BaseFavourateQueryBean filter, Long userid) {
        // getWithCount is unboxed, so a null flag throws here.
        boolean withCount = filter.getWithCount();
        Map<String, Object> map = new HashMap<>();
        String filterParam="Q_userid_N_EQ="+userid;
        // PageRequest.of takes a zero-based page number; results come newest first by createTime.
        Page<VTbresSubscribe> pageResult = vTbresSubscribeDao.findAll(new QuerySpecification(filterParam), PageRequest.of(filter.getPageIndex(), filter.getRows(), Sort.by(Sort.Direction.DESC, "createTime")));
        map.put("data", pageResult.getContent());
        map.put("count", pageResult.getTotalElements());
        // With no subscriptions the plain page is returned, even if counts were requested.
        if(pageResult.getTotalElements() == 0){
            return map;
        }

        if(withCount){
            List<VTbresSubscribe> list = pageResult.getContent();
            List<Map<String, Object>> nodesList = catalogNodeService.getNodeList();
            // 具体节点 子节点map
            Map<Object, Object> nodesListWithChild = list.stream().collect(Collectors.toMap(subscribe -> subscribe.getNodeId(), subscribe -> TreeUtils.getSubList(subscribe.getNodeId(), nodesList, false)));
            List<String> nodeIdList = new ArrayList<>();
            // nodeIdList gathers every subscribed node and all nodes under it, so one statistics
            // query covers the whole page.
            nodesListWithChild.forEach((key, value) -> {
                List<Map<String, Object>> subList = (List<Map<String, Object>>)value;
                nodeIdList.addAll(subList.stream().map(sub->(String)sub.get("id")).collect(Collectors.toList()));
                nodeIdList.add((String) key);
            });

            String filterParamStatis = "Q_nodeId_S_IN="+StringUtils.join(nodeIdList, ",");
            // Only statistics rows for this user that have messages are fetched.
            filterParamStatis += ";Q_totalCount_N_GT=0;Q_userid_N_EQ=" + userid;
            List<VTbresMsgStatis> statis = vTbresMsgStatisDao.findAll(new QuerySpecification(filterParamStatis));
            // This toMap also assumes one statistics row per node; a repeated node id throws.
            Map<String, VTbresMsgStatis> statisMap = statis.stream().collect(Collectors.toMap(s->s.getNodeId(), s->s));

            List<SubscribeMetaBean> result = list.stream().map(item->{
                SubscribeMetaBean bean = (SubscribeMetaBean)BeanCopyUtil.copyBean(item, SubscribeMetaBean.class);
                // 返回具体节点 子节点列表
                List<Map<String, Object>> nodes = (List<Map<String, Object>>) nodesListWithChild.get(bean.getNodeId());
                Map<String, Object> pNode = new HashMap<>();
                pNode.put("id", bean.getNodeId());
                // Appending the subscribed node itself mutates the list stored in
                // nodesListWithChild.
                nodes.add(pNode);

                List<VTbresMsgStatis> statisList = new ArrayList<>();
                nodes.forEach(node->{
                    String nodeId = (String)node.get("id");
                    if(statisMap.get(nodeId) != null){
                        statisList.add(statisMap.get(nodeId));
                    }
                });
                // Counts are summed over the node and the nodes under it, so rows with counts 2
                // and 3 give 5 unread.
                Integer unReadCount = statisList.stream().collect(Collectors.summingInt(s -> s.getCount()));
                Integer totalCount = statisList.stream().collect(Collectors.summingInt(s -> s.getTotalCount()));
                // A subscription with no messages under it maps to null and is filtered out below.
                if(totalCount == 0){
                    return null;
                }
                bean.setCount(unReadCount);

                // The latest update time among the matched rows becomes the bean's. compareTo
                // needs every matched row to have a non-null update time.
                Optional<VTbresMsgStatis> updateTimeOptional = statisList.stream().max(new Comparator<VTbresMsgStatis>() {
                    @Override
                    public int compare(VTbresMsgStatis o1, VTbresMsgStatis o2) {
                        return o1.getUpdateTime().compareTo(o2.getUpdateTime());
                    }
                });
                if(updateTimeOptional.isPresent()){
                    VTbresMsgStatis updateTime = updateTimeOptional.get();
                    bean.setUpdateTime(updateTime.getUpdateTime());
                }
                // The resource names of all matched rows are joined with commas.
                String resNames = statisList.stream().map(s->s.getResNames()).collect(Collectors.joining(","));
                bean.setResNames(resNames);

                return bean;
            }).collect(Collectors.toList());
            map.put("data", result.stream().filter(r->r!=null).collect(Collectors.toList()));
            // count stays the total from the page query, so after null entries are dropped, data
            // may hold fewer entries than count suggests.
            map.put("count", pageResult.getTotalElements());
            return map;
        }

        // Without withCount, the raw view rows from the page are returned.
        return map;
    }

    @Override
    public List<VTbresSubscribe> findSubsrcibeByNodeIds(String ids) {
        if(StringUtils.isEmpty(ids)){
            // Returns null, not an empty list, when ids is empty.
            return null;
        }
        // ids is passed through as the comma list of the in filter, with no user filter.
        String filterParam = "Q_nodeId_S_IN="+ids;
        List<VTbresSubscribe> result = vTbresSubscribeDao.findAll(new QuerySpecification(filterParam));
        return result;
    }
}
