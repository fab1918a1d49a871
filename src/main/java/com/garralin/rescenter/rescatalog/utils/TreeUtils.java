/*
 * Builds nested trees from flat lists of maps linked by their "id" and "pid" keys, and can also
 * collect all descendants of nodes or find the root of a given node. Children are attached by
 * putting a "children" list into the same map objects passed in, so the input maps are changed and
 * shared with the result. Each level rescans the whole list. getTreeListByNode first climbs the
 * pid links with getTopId to find the roots' parent id, then builds the tree below it.
 */
package com.garralin.rescenter.rescatalog.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TreeUtils {
    public static List<Map<String, Object>> getTreeList(String topId, List<Map<String, Object>> entityList) {
        // Keeps empty "children" lists on leaf nodes.
        return getTreeList(topId, entityList, true);
    }
    
    public static List<Map<String, Object>> getTreeList(String topId, List<Map<String, Object>> entityList, boolean showNullChild) {
        List<Map<String, Object>> resultList = new ArrayList<>();

        // 获取顶层元素集合
        String parentId;
        for (Map<String, Object> entity : entityList) {
            parentId = (String) entity.get("pid");
            // topId is the pid of the roots, not the id of a root node. It must not be null, since
            // equals is called on it.
            if (topId.equals(parentId)) {
                resultList.add(entity);
            }
        }

        // 获取每个顶层元素的子数据集合
        for (Map<String, Object> entity : resultList) {
            List<Map<String, Object>> children = getSubList((String) entity.get("id"), entityList, showNullChild);
            // With showNullChild false, a leaf gets no "children" key at all instead of an empty
            // list.
            if(children.isEmpty() && !showNullChild) {
                continue;
            }
            entity.put("children", children);
        }

        return resultList;
    }
    
    

    /**
     * 获取子节点集合
     *
     * @param id 父节点id
     * @param entityList 节点集合
     * @return 子节点集合
     */
    public static List<Map<String, Object>> getSubList(String id, List<Map<String, Object>> entityList, boolean showNullChild) {
        // Recurses depth-first: each call returns the direct children of id with their own
        // subtrees attached.
        List<Map<String, Object>> childList = new ArrayList<>();
        String parentId;

        //子节点的集合
        for (Map<String, Object> entity : entityList) {
            parentId = (String) entity.get("pid");
            if (id.equals(parentId)) {
                childList.add(entity);
            }
        }

        // 获取子节点的子数据集合
        if (childList.size() > 0) {
            for (Map<String, Object> entity : childList) {
                List<Map<String, Object>> children = getSubList((String) entity.get("id"), entityList, showNullChild);
                if(children.isEmpty() && !showNullChild) {
                    continue;
                }
                entity.put("children", children);
            }
        }

        return childList;
    }
    
    /**
     * 获取所有后代节点集合
     *
     * @param ids 父节点id集合
     * @param entityList 节点集合
     * @return 后代节点集合
     */
    public static List<Map<String, Object>> getSubList(List<String> ids, List<Map<String, Object>> entityList) {
        // Returns a flat list in depth-first order, with each child followed by its descendants. A
        // node under two of the given ids appears twice, and the nodes of the given ids themselves
        // are not included.
        List<Map<String, Object>> subList = new ArrayList<>();
        for (String id : ids) {
            getSub(id, entityList, subList);
        }
        return subList;
    }

    private static void getSub(String id, List<Map<String, Object>> entityList, List<Map<String, Object>> subList) {
        List<Map<String, Object>> childList = new ArrayList<>();
        String parentId;

        //子节点的集合
        for (Map<String, Object> entity : entityList) {
            parentId = (String) entity.get("pid");
            if (id.equals(parentId)) {
                childList.add(entity);
                // Each child is appended to the shared result before its own descendants are
                // collected.
                subList.add(entity);
            }
        }

        // 获取子节点的子数据集合
        if (childList.size() > 0) {
            for (Map<String, Object> entity : childList) {
                getSub((String) entity.get("id"), entityList, subList);
            }
        }
    }
    
    /**
     * 获取指定节点所在的整棵树
     *
     * @param nodeList 节点集合
     * @param nodeId 节点id
     * @return 从顶层开始的树
     */
    public static List<Map<String, Object>> getTreeListByNode(List<Map<String, Object>> nodeList, String nodeId) {
        // Returns null when no root parent is found, as happens for an empty node list. Otherwise
        // it returns the roots under that parent, with no empty children lists.
        String topId = getTopId(nodeList, nodeId);
        if(StringUtils.isEmpty(topId)) {
            return null;
        }
        List<Map<String,Object>> list = getTreeList(topId, nodeList, false);
        return list;
    }

    /**
     * Example: with A (pid R) and B (pid A), getTopId(list, "B") moves to A, then to R. R matches
     * no id, so R is returned. An id absent from the list is returned unchanged, and an empty list
     * gives "".
     */
    public static String getTopId(List<Map<String, Object>> nodeList, String nodeId) {
        int i = 0;
        for(int j=0;j<nodeList.size();j++) {
            Map<String, Object> node = nodeList.get(j);
            if (nodeId.equals(node.get("id"))) {
                nodeId = (String) node.get("pid");
                i++;
                return getTopId(nodeList, nodeId);
            }
            // i is still 0 here because a match returns at once, so this branch runs when the last
            // node is reached without a match.
            if(j==nodeList.size()-1 && i==0) {
                return nodeId;
            }
        }
        return "";
    }
}
