/*
 * Manages the node tree under each catalog: creating, renaming, deleting, enabling and reordering
 * nodes, storing per-node metadata parsed from XML, binding resources to nodes, and building tree
 * or flat views of the nodes. DAOs are used for entity reads and simple updates, while raw SQL
 * through JdbcTemplate works directly on tbres_catalog_node and tbres_catalog_resources_rel. Most
 * queries skip rows whose f_is_del is 1. Trees are built by passing flat id/pid maps to TreeUtils
 * with a catalog or node id as the root. The class-level @Transactional makes multi-statement
 * operations such as sort swaps and delete-then-putoff commit or roll back together.
 */
package com.garralin.rescenter.rescatalog.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.rescenter.base.config.RescenterConfig;
import com.garralin.rescenter.resauth.annotation.AdminAuthCheck;
import com.garralin.rescenter.rescatalog.bean.NodeMetaData;
import com.garralin.rescenter.rescatalog.dao.TbresCatalogDao;
import com.garralin.rescenter.rescatalog.dao.TbresCatalogNodeDao;
import com.garralin.rescenter.rescatalog.dao.VTbresCatalogNodeResourcesDao;
import com.garralin.rescenter.rescatalog.dto.TbresCatalog;
import com.garralin.rescenter.rescatalog.dto.TbresCatalogNode;
import com.garralin.rescenter.rescatalog.dto.VTbresCatalogNodeResources;
import com.garralin.rescenter.rescatalog.service.ICatalogNodeService;
import com.garralin.rescenter.rescatalog.utils.TreeUtils;
import com.garralin.rescenter.resmain.service.IBaseResourceService;
import com.garralin.rescenter.resmsg.task.MessageTask;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.json.XML;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 目录节点服务实现类
 */
@Service
@Transactional
public class CatalogNodeServiceImpl implements ICatalogNodeService {

    @Autowired
    private TbresCatalogNodeDao nodeDao;
    @Autowired
    private TbresCatalogDao catalogDao;
    @Autowired
    private VTbresCatalogNodeResourcesDao vtbresCatalogNodeResourcesDao;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private MessageTask msgTask;
    @Autowired
    private IBaseResourceService resService;

    @Autowired
    private RescenterConfig rescenterConfig;

    /**
     * Codes accepted by sort() as its type argument: 0 moves the node to first place, 1 swaps it
     * with the sibling just above, 2 swaps it with the sibling just below, and 3 moves it to last
     * place.
     */
    private final int SORT_STICK = 0;
    private final int SORT_TOP = 1;
    private final int SORT_BOTTOM = 2;
    private final int SORT_FOOTER = 3;

    @Override
    @AdminAuthCheck
    public void save(HttpServletRequest request, String json, Long userid) throws Exception {
        TbresCatalogNode node = JSON.parseObject(json, TbresCatalogNode.class);
        String pid = node.getPid();
        String id = node.getId();
        String name = node.getName();

        //校验同级同名
        String sql = "select count(*) from tbres_catalog_node where f_pid = ? and f_name = ? and f_id <> ? and f_is_del <> 1";
        // Sibling names must be unique among non-deleted nodes under the same pid. For a new node
        // the id is null and is bound as "", so every sibling is compared. For an edit, the node's
        // own row is excluded by f_id <> id, so keeping the same name passes.
        Long count = jdbcTemplate.queryForObject(sql, new String[]{pid, name, id == null ? "" : id}, Long.class);
        if (count > 0) {
            throw new BusinessException("该节点下已存在同名节点");
        }
        // An empty id means a new node. A non-empty id means an edit of an existing row.
        if (StringUtils.isEmpty(id)) {
            // A new node is appended after its siblings. A null f_sort counts as 1. For example,
            // with sibling sorts 1, 2 and 5 the new node gets 6. With no live siblings the query
            // returns no row, the exception branch runs, and the node gets 1.
            String s = "select COALESCE(f_sort,1) from tbres_catalog_node where f_pid=? and f_is_del <> 1 order by f_sort desc limit 1";
            try {
                Integer maxSort = jdbcTemplate.queryForObject(s, new Object[]{pid}, Integer.class);
                if (maxSort == null) {
                    node.setSort(1);
                } else {
                    node.setSort(maxSort + 1);
                }
            } catch (EmptyResultDataAccessException e) {
                node.setSort(1);
            }
            node.setCreateTime(new Date());
            node.setUpdateTime(new Date());
            node.setIsDel(0);
            nodeDao.save(node);
        } else {
            // An edit only changes name and keyword. Parent, sort, status and the other fields
            // sent in the JSON are ignored on this path.
            nodeDao.update(id, name, node.getKeyword());
        }
    }

    @Override
    @AdminAuthCheck
    public void deleteNode(HttpServletRequest request, String ids, Long userid) throws Exception {
        //删除数组解析成集合
        List<String> idArr = new ArrayList<>();
        // The ids parameter must be a JSON array of strings, such as ["a","b"]. A parse failure is
        // reported as a business error instead of the raw exception.
        try {
            idArr = JSON.parseArray(ids, String.class);
        } catch (Exception e) {
            throw new BusinessException("解析请求参数失败");
        }
        if (idArr == null || idArr.isEmpty()) {
            throw new BusinessException("id不能为空");
        }
        // All nodes are loaded, soft-deleted ones included, so the tree walk in TreeUtils can
        // follow every pid link.
        String sql = "select f_id as id,f_pid as pid from tbres_catalog_node";
        List<Map<String, Object>> list = jdbcTemplate.queryForList(sql);
        // The id of each row that TreeUtils.getSubList returns for the requested ids is appended
        // to idArr. The node delete and the resource putoff below then both cover those rows as
        // well as the requested ones.
        List<Map<String, Object>> nodeList = TreeUtils.getSubList(idArr, list);
        for (Map<String, Object> map : nodeList) {
            String id = (String) map.get("id");
            idArr.add(id);
        }
        // 删除节点
        nodeDao.deleteNodes(idArr);
        //回滚资源
        resService.putoffByNodeIds(idArr, userid);
    }

    @Override
    @AdminAuthCheck
    public void setStatus(HttpServletRequest request, String id, Integer status, Long userid) throws Exception {
        if (status == null || StringUtils.isEmpty(id)) {
            throw new BusinessException("请求参数不能为空");
        }
        nodeDao.updateStatus(id, status);
    }

    @Override
    @AdminAuthCheck
    public void sort(HttpServletRequest request, Integer type, String id, Long userid) throws Exception {
        // The node must exist. Its current sort and parent drive all four reorder modes.
        Optional<TbresCatalogNode> optional = nodeDao.findById(id);
        TbresCatalogNode node = optional.get();
        Integer sort = node.getSort();
        String pId = node.getPid();
        // Stick: every live sibling, the node itself included, is shifted down by one, and then
        // the node is set to 1. For example, siblings A=1, B=2, C=3 with C stuck become A=2, B=3,
        // C=4, then C=1. The order is needed because running the shift after the reset would move
        // the node to 2.
        if (type == SORT_STICK) {
            //判断是否已置顶
            if (sort == 1) {
                throw new BusinessException("已置顶");
            }
            String sql = "update tbres_catalog_node set f_sort = COALESCE(f_sort,1) + 1 where f_pid=? and f_is_del <> 1";
            String sql1 = "update tbres_catalog_node set f_sort = 1 where f_id=?";
            jdbcTemplate.update(sql, new Object[]{pId});
            jdbcTemplate.update(sql1, new Object[]{id});
        } else if (type == SORT_TOP) {
            try {
                // This finds the closest sibling with a smaller sort, and the two sort values are
                // exchanged. For example, node 5 with siblings 1 and 3 becomes 3 and the sibling
                // becomes 5. If no smaller sibling exists, queryForMap throws and the node is
                // reported as already at the top.
                String s = "select f_sort , f_id from tbres_catalog_node where f_sort < ? and f_pid= ? and f_is_del <> 1 order by f_sort desc limit 1";
                Map<String, Object> rowSet = jdbcTemplate.queryForMap(s, new Object[]{sort, pId});
                String lastId = (String) rowSet.get("f_id");
                Integer lastSort = (Integer) rowSet.get("f_sort");
                String sql = "update tbres_catalog_node set f_sort= ? where f_id = ?";
                jdbcTemplate.update(sql, new Object[]{lastSort, id});
                jdbcTemplate.update(sql, new Object[]{sort, lastId});
            } catch (EmptyResultDataAccessException e) {
                throw new BusinessException("已置顶");
            }
        } else if (type == SORT_BOTTOM) {
            try {
                // This mirrors the upward case. The nearest sibling with a larger sort trades
                // values with this node, and if there is none the node is reported as already at
                // the bottom.
                String s = "select f_sort,f_id from tbres_catalog_node where f_sort > ? and f_pid= ? and f_is_del <> 1 order by f_sort asc limit 1";
                Map<String, Object> rowSet = jdbcTemplate.queryForMap(s, new Object[]{sort, pId});
                String nextId = (String) rowSet.get("f_id");
                Integer nextSort = (Integer) rowSet.get("f_sort");
                String sql = "update tbres_catalog_node set f_sort = ? where f_id= ? ";
                jdbcTemplate.update(sql, new Object[]{sort, nextId});
                jdbcTemplate.update(sql, new Object[]{nextSort, id});
            } catch (EmptyResultDataAccessException e) {
                throw new BusinessException("已置底");
            }
        } else if (type == SORT_FOOTER) {
            // Footer: the node takes the largest sibling sort plus one, unless it already holds
            // that largest value. For example, sorts 1, 2 and 4 with the node at 2 give the node
            // 5. The other sorts are not renumbered, so gaps can remain.
            String s = "select COALESCE(f_sort,1) from tbres_catalog_node where f_pid=? and f_is_del <> 1 order by f_sort desc limit 1";
            Integer max = jdbcTemplate.queryForObject(s, new Object[]{pId}, Integer.class);
            if (max == null) {
                max = 1;
            }
            if (max.equals(sort)) {
                throw new BusinessException("已置底");
            }
            String sql = "update tbres_catalog_node set f_sort= ? where f_id= ?";
            jdbcTemplate.update(sql, new Object[]{max + 1, id});
        } else {
            throw new BusinessException("排序类别不正确");
        }
    }

    @Override
    public List<TbresCatalogNode> getNodesByPid(String pid) throws Exception {
        // The result is ordered by sort ascending, which is the sibling order that save and sort
        // maintain.
        String filterParam = "Q_pid_S_EQ=" + pid + ";Q_isDel_N_NE=" + 1;
        List<TbresCatalogNode> nodeList = nodeDao.findAll(new QuerySpecification(filterParam),
                Sort.by(Sort.Direction.ASC, "sort"));
        return nodeList;
    }

    @Override
    public JSONArray getAllNodeTree() throws Exception {
        Iterable<TbresCatalog> menus = catalogDao.findAll();
        // One query loads every enabled, non-deleted node of all catalogs. Each catalog then
        // becomes a level-0 root, and its children are picked out of the shared list by passing
        // the catalog id as the tree root.
        List<Map<String, Object>> nodeList = jdbcTemplate.queryForList("select f_id as id,f_pid as pid,f_level as level,f_name as name from tbres_catalog_node " +
                "where f_is_del <> 1 and f_status = 1 order by f_sort");
        JSONArray arr = new JSONArray();
        for (TbresCatalog menu : menus) {
            List<Map<String, Object>> list = TreeUtils.getTreeList(menu.getId(), nodeList);
            JSONObject json = new JSONObject();
            json.put("id", menu.getId());
            json.put("name", menu.getName());
            json.put("level", 0);
            json.put("children", list);

            arr.add(json);
        }

        return arr;
    }

    @Override
    public JSONArray getNodeTree(String menuId, Integer levels, Boolean onlyUsing) throws Exception {
        Optional<TbresCatalog> optional = catalogDao.findById(menuId);
        if (!optional.isPresent()) {
            throw new BusinessException("该目录不存在");
        }
        TbresCatalog catalog = optional.get();

        //查询该目录下所有节点
        StringBuffer sb = new StringBuffer();
        sb.append("select f_id as id,f_pid as pid,f_level as level,f_name as name,f_keyword as keyword from tbres_catalog_node " +
                "where f_is_del <> 1 and f_catalog_id = ?");
        // A null onlyUsing is treated like false, so disabled nodes are included.
        if (Boolean.TRUE.equals(onlyUsing)) {
            sb.append(" and f_status=1");
        }
        // The level limit is appended as a number from an Integer. For example, levels=2 keeps
        // nodes with f_level 1 and 2. A null or non-positive value applies no limit.
        if (levels != null && levels > 0) {
            sb.append(" and f_level<=" + levels);
        }
        sb.append(" order by f_level,f_sort ");

        // The single bind parameter is the catalog id. Rows come ordered by level and then sort,
        // which is the order TreeUtils receives them in.
        List<Map<String, Object>> nodeList = jdbcTemplate.queryForList(sb.toString(), new Object[]{menuId});


        List<Map<String, Object>> list = TreeUtils.getTreeList(menuId, nodeList);
        JSONArray arr = new JSONArray();
        JSONObject json = new JSONObject();
        json.put("id", catalog.getId());
        json.put("name", catalog.getName());
        json.put("level", 0);
        json.put("children", list);
        arr.add(json);

        return arr;
    }

    @Override
    public String getMeta(String id) throws Exception {
        return nodeDao.getMeta(id);
    }

    @Override
    @AdminAuthCheck
    public void saveMeta(HttpServletRequest request, String id, String json, Long userid) throws Exception {
        // Empty input clears the metadata by storing an empty JSON array.
        if (StringUtils.isEmpty(json)) {
            nodeDao.saveMeta("[]", id);
        } else {
            org.json.JSONObject meta = null;
            try {
                // The input is XML and is converted with org.json's XML.toJSONObject. The
                // top-level element must be named meta.
                meta = XML.toJSONObject(json);
            } catch (Exception e) {
                e.printStackTrace();
                throw new BusinessException("解析数据失败,请检查结构是否正确");
            }
            if (!meta.has("meta")) {
                throw new BusinessException("数据结构不正确，未包含meta标签");
            }
            // One <meta> element converts to an object, and repeated <meta> elements convert to an
            // array. Wrapping the object in brackets lets parseArray handle both shapes.
            Object jArr = meta.get("meta");
            String jArrStr = "";
            if (jArr instanceof org.json.JSONObject) {
                jArrStr = "[" + jArr.toString() + "]";
            } else {
                jArrStr = jArr.toString();
            }
            List<NodeMetaData> list = JSON.parseArray(jArrStr, NodeMetaData.class);

            //进行排序与去重
            list.sort(new Comparator<NodeMetaData>() {
                @Override
                public int compare(NodeMetaData o1, NodeMetaData o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });
            List<NodeMetaData> newList = new ArrayList<>();
            String tempName = "";
            for (NodeMetaData nodeMetaData : list) {
                String name = nodeMetaData.getName();
                if (StringUtils.isNotEmpty(name) && !tempName.equals(name)) {
                    newList.add(nodeMetaData);
                    tempName = name;
                }
            }

            nodeDao.saveMeta(JSON.toJSONString(newList), id);
        }

    }

    @Override
    public void bindResNode(String nodeId, String resId, String newNodeId, boolean msgPush) throws Exception {
        if (StringUtils.isEmpty(nodeId) || StringUtils.isEmpty(resId)) {
            throw new BusinessException("参数不完整");
        }
        // 查询关联表是否已关联
        String querySql = "select count(*) from tbres_catalog_resources_rel where f_node_id=? and f_res_id=?";
        Long count = jdbcTemplate.queryForObject(querySql, new Object[]{nodeId, resId}, Long.class);
        // 查询目标节点下是否存在该资源
        Long newCount = jdbcTemplate.queryForObject(querySql, new Object[]{newNodeId, resId}, Long.class);
        // A resource already bound to the target node is rejected before any change. This check
        // runs for both the add and the move paths.
        if (newCount > 0) {
            throw new BusinessException("该节点下已包含该资源");
        }
        if (count != null && count > 0) {
            // 更新相关联节点
            if (!StringUtils.isEmpty(newNodeId)) {
                String updateSql = "update tbres_catalog_resources_rel set f_node_id=? where f_node_id=? and f_res_id=?";
                // The move rewrites the existing relation row in place, so its id and create time
                // stay the same.
                jdbcTemplate.update(updateSql, new Object[]{newNodeId, nodeId, resId});
                //加入消息队列
                if (msgPush) {
                    msgTask.send(nodeId, resId, 3);
                }
            }
        } else {
            // 添加节点关联
            if (StringUtils.isEmpty(newNodeId)) {
                // A new relation row gets a random UUID id and the current time as its create
                // time.
                String id = UUID.randomUUID().toString();
                String insertSql = "insert into tbres_catalog_resources_rel(f_id,f_node_id,f_res_id,f_create_time) values(?,?,?,?)";
                jdbcTemplate.update(insertSql, new Object[]{id, nodeId, resId, new Date(System.currentTimeMillis())});
            } else {
                throw new BusinessException("节点与资源的关联关系不存在");
            }
        }
        // The binding message is sent for every successful call with msgPush set, including the
        // no-op case, and after the move message 3 (which goes to the old node's subscribers); a
        // moved resource is announced on its new node.
        if (msgPush) {
            // 通知元数据绑定消息
            msgTask.send(StringUtils.isEmpty(newNodeId) ? nodeId : newNodeId, resId, 0);
        }
    }

    @Override
    public void unBindResNode(String resId) throws Exception {
        // This removes the resource's bindings on every node, not on a single one.
        String sql = "delete from tbres_catalog_resources_rel where f_res_id=?";
        jdbcTemplate.update(sql, new Object[]{resId});
    }

    /**
     * 获取可移动的节点树
     */
    @Override
    public List<Map<String, Object>> getMoveList(String nodeId) throws Exception {
        // All non-deleted nodes are loaded whatever their status. TreeUtils shapes them into a
        // tree using nodeId.
        String sql = "select f_id as id, f_pid as pid, f_name as name from tbres_catalog_node where f_is_del <> 1 ";
        List<Map<String, Object>> nodeList = jdbcTemplate.queryForList(sql);
        return TreeUtils.getTreeListByNode(nodeList, nodeId);
    }

    @Override
    public List<Map<String, Object>> geUsingNodeTree() throws Exception {
        // The catalog configured as the default must exist. Its id is the root passed to
        // TreeUtils.
        String defaultId = rescenterConfig.getDefaultNodeId();
        TbresCatalog catalog = catalogDao.findById(defaultId).get();
        // Enabled, non-deleted nodes of all catalogs are loaded in level and sort order. An empty
        // result is reported as a business error instead of returning an empty tree.
        String sql = "select f_id as id, f_pid as pid, f_name as name ,f_level as level from tbres_catalog_node where f_status=1 and  f_is_del <> 1  order by f_level,f_sort";
        List<Map<String, Object>> nodeList = jdbcTemplate.queryForList(sql);
        if (nodeList.isEmpty()) {
            throw new BusinessException("系统目录当前没有节点，请联系管理员添加");
        }
        return TreeUtils.getTreeListByNode(nodeList, catalog.getId());
    }

    @Override
    public List<Map<String, Object>> getChildrenByNode(String nodeId, boolean isRecursion) throws Exception {
        String sql = "select f_id as id, f_pid as pid, f_name as name from tbres_catalog_node where  f_is_del <> 1 ";
        List<Map<String, Object>> nodeList = jdbcTemplate.queryForList(sql);
        // The recursive mode uses the single-id getSubList overload with false as its third
        // argument. The other mode uses the list overload, the same one deleteNode uses, with a
        // one-element list.
        if (isRecursion) {
            // 递归获取所有子节点
            return TreeUtils.getSubList(nodeId, nodeList, false);
        } else {
            List<String> nodeIdList = new ArrayList<>();
            nodeIdList.add(nodeId);
            return TreeUtils.getSubList(nodeIdList, nodeList);
        }
    }

    @Override
    public List<TbresCatalogNode> getParentsByNode(String nodeId) throws Exception {
        // All nodes are loaded, deleted ones included, ordered from the deepest level upward.
        // Parents have lower levels than their children, so each parent comes after its child in
        // this ordering.
        List<TbresCatalogNode> nodes = nodeDao.findAll(null, Sort.by(
                new Sort.Order(Sort.Direction.DESC, "level"),
                new Sort.Order(Sort.Direction.ASC, "sort")
        ));
        List<TbresCatalogNode> result = new ArrayList<>();
        TbresCatalogNode current = null;
        String parentId = null;
        // This is a single pass. The target node is matched first, then the row whose id equals
        // the last matched pid, and so on. For example, a level-3 node with parent P2 (level 2)
        // and grandparent P1 (level 1) yields [node, P2, P1], ordered from the node toward the
        // top.
        for (TbresCatalogNode node : nodes) {
            if (nodeId.equals(node.getId()) || ObjectUtils.equals(parentId, node.getId())) {
                result.add(node);
                current = node;
                parentId = current.getPid();
            }
        }
        return result;
    }

    @Override
    public List<VTbresCatalogNodeResources> getNodesByRes(String resId) throws Exception {
        // The result lists the rows of the node-resource view for this resource, one for each node
        // it is bound to.
        String filterParam = "Q_resId_S_EQ=" + resId;
        List<VTbresCatalogNodeResources> result = vtbresCatalogNodeResourcesDao.findAll(new QuerySpecification(filterParam));
        return result;
    }

    @Override
    public List<Map<String, Object>> getNodeList() {
        String sql = "select f_id as id, f_pid as pid, f_name as name from tbres_catalog_node where f_is_del <> 1";
        List<Map<String, Object>> nodeList = jdbcTemplate.queryForList(sql);
        return nodeList;
    }

    @Override
    public Map<String, TbresCatalogNode> getNodeWholeNameList() {
        String sql = "select f_id as id, f_pid as pid, f_name as name from tbres_catalog_node where f_is_del <> 1";
        Map<String, TbresCatalogNode> nodes = new HashMap<>();
        // The RowMapper is used only to fill the nodes map by id. Its null return values are
        // discarded.
        jdbcTemplate.query(sql, new RowMapper<Map<String, Object>>() {
            @Override
            public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
                TbresCatalogNode node = new TbresCatalogNode();
                node.setName(rs.getString("name"));
                node.setPid(rs.getString("pid"));
                node.setId(rs.getString("id"));
                nodes.put(rs.getString("id"), node);
                return null;
            }
        });
        // 计算全称
        Map<String, TbresCatalogNode> newNodes = new HashMap<>();
        for (String key : nodes.keySet()) {
            TbresCatalogNode node = nodes.get(key);
            // Each full name starts with " / ". For example, a top node R whose pid is not in the
            // map becomes " / R", and its child C becomes " / R / C".
            String name = getPNodeName(node.getPid(), nodes) + " / " + node.getName();
            TbresCatalogNode newNode = new TbresCatalogNode();
            newNode.setName(name);
            newNode.setId(key);
            newNode.setPid(node.getPid());
            newNodes.put(key, newNode);
        }
        return newNodes;
    }

    /**
     * This recursively builds the path of names ending at id. The walk stops, returning "", at the
     * first pid missing from the map, such as a catalog id or a deleted node.
     */
    private String getPNodeName(String id, Map<String, TbresCatalogNode> nodes) {
        TbresCatalogNode node = nodes.get(id);
        if (node != null) {
            return getPNodeName(node.getPid(), nodes) + " / " + node.getName();
        }
        return "";
    }

    @Override
    public List<String> getNodesByCatalogId(String catalogId) throws Exception {
        return nodeDao.getNodesByCatalogId(catalogId);
    }

    public List<String> getNodesByCatalogId(List<String> catalogId) throws Exception {
        return nodeDao.getNodesByCatalogId(catalogId);
    }

    @Override
    public List<String> getUsingNodes() throws Exception {
        // Only catalogs with status 1 are used. Their ids are gathered and passed to the list
        // overload to get the node ids of all enabled catalogs.
        String param = "Q_status_N_EQ=1";
        List<TbresCatalog> catalogList = catalogDao.findAll(new QuerySpecification(param));
        List<String> list = new ArrayList<>();
        for (TbresCatalog catalog : catalogList) {
            list.add(catalog.getId());
        }
        return getNodesByCatalogId(list);
    }
}
