/*
 * Manages resource classifications stored in tbres_resources_classify, each sitting under a
 * numeric parent type that belongs to either the data or the service group. The methods that
 * change data carry @AdminAuthCheck and take the request and user id. New classify type numbers
 * come from the parent type: the first child gets parentType*1000+1, and each later child gets the
 * current maximum plus one. tree() relies on that numbering to group classifies by parent in a
 * single ordered pass. Extra metadata definitions are validated and stored as a JSON array on the
 * classify and read back by metaList; uploadMeta accepts them as XML in the format that
 * getMetaXMLEg produces.
 */
package com.garralin.rescenter.resmain.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.dataserver.constants.ResourcesTypeConstants;
import com.garralin.rescenter.resauth.annotation.AdminAuthCheck;
import com.garralin.rescenter.resmain.bean.ClassifyItemBean;
import com.garralin.rescenter.resmain.bean.ResExtraMetaBean;
import com.garralin.rescenter.resmain.dao.TbresResourcesClassifyDao;
import com.garralin.rescenter.resmain.dto.TbresResourcesClassify;
import com.garralin.rescenter.resmain.service.IResourcesClassifyService;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.naming.NoNameCoder;
import com.thoughtworks.xstream.io.xml.Xpp3Driver;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ResourcesClassifyServiceImpl implements IResourcesClassifyService {
    private final Logger logger = LoggerFactory.getLogger(ResourcesClassifyServiceImpl.class);

    @Autowired
    TbresResourcesClassifyDao classifyDao;

    @Autowired
    JdbcTemplate jdbcTemplate;

    /**
     * Creates a classify when it has no id and updates the stored row otherwise. In both cases the
     * name must be unique among classifies with the same parent type, and updateTime is set to the
     * current time before saving.
     */
    @Override
    @AdminAuthCheck
    public TbresResourcesClassify save(HttpServletRequest request, TbresResourcesClassify classify, Long userid) throws Exception {
        //先判断分类名称是否重复
        Integer parentType = classify.getParentType();
        String name = classify.getName();
        Date date = new Date(System.currentTimeMillis());
        // The f_id <> ? clause leaves out the row being updated, so saving a classify under its
        // own current name passes. For a new classify an empty string is bound instead of null,
        // because in SQL f_id <> NULL is never true and the count would always be zero.
        String nameCountSql = "select count(*) from tbres_resources_classify where f_parent_type = ? and f_name = ? and f_id <> ?";
        String id = StringUtils.isEmpty(classify.getId()) ? "" : classify.getId();
        Long count = jdbcTemplate.queryForObject(nameCountSql, new Object[]{parentType, name, id}, Long.class);
        // The duplicate check runs before any write, so a rejected save changes nothing.
        if(count > 0){
            throw new BusinessException("该分类下已存在同名三级分类");
        }
        //判断是新增还是更新
        if(StringUtils.isEmpty(classify.getId())) {
            classify.setCreateTime(date);
            // Reads the highest type under the parent. For example, parent 1001 with no children
            // gives 1001*1000+1 = 1001001, and if the highest is 1001003 the new classify gets
            // 1001004. Despite its name, maxType holds the new type.
            String sql = "select f_type from tbres_resources_classify where f_parent_type=? order by f_type desc limit 1 offset 0";
            List<Integer> typeList = jdbcTemplate.query(sql, new Object[]{parentType}, new RowMapper<Integer>() {
                @Override
                public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
                    return rs.getInt("f_type");
                }
            });
            Integer maxType = null;
            if (typeList.isEmpty()) {
                maxType = parentType * 1000 + 1;
            } else {
                maxType = typeList.get(0) + 1;
            }
            classify.setType(maxType);
        }else {
            // On update only name, parent type and description are copied onto the stored row, so
            // create time and metadata keep their stored values. A new parent gives the classify the
            // next type in that parent's range, and its resources follow it to the new type.
            TbresResourcesClassify existingClassify = classifyDao.findById(classify.getId()).get();
            if (!existingClassify.getParentType().equals(parentType)) {
                // Uses the same numbering rule as the create path, applied to the new parent's
                // range.
                List<Integer> typeList = jdbcTemplate.queryForList("select f_type from tbres_resources_classify where f_parent_type=? order by f_type desc limit 1", Integer.class, parentType);
                Integer newType = typeList.isEmpty() ? parentType * 1000 + 1 : typeList.get(0) + 1;
                // Matches on the old type number, so this must run before the next line overwrites
                // existingClassify's type.
                jdbcTemplate.update("update tbres_resources set f_type=? where f_type=?", newType, existingClassify.getType());
                existingClassify.setType(newType);
            }
            existingClassify.setName(classify.getName());
            existingClassify.setParentType(classify.getParentType());
            existingClassify.setDescription(classify.getDescription());
            // From here on classify is the stored row, so the shared tail stamps and saves that
            // row rather than the request object.
            classify = existingClassify;
        }
        classify.setUpdateTime(date);
        return classifyDao.save(classify);
    }

    /**
     * Deletes only the classifies that have no resource with f_is_del <> 1 in the view. The list
     * is returned early when empty because the SQL would end in an invalid "in ()". The caller's
     * list must be mutable, since removeAll edits it in place.
     */
    @Override
    @AdminAuthCheck
    public String delete(HttpServletRequest request, List<String> ids, Long userid) throws Exception {
        if(ids.isEmpty()){
            return "没有要删除的数据";
        }
        //判断分类下是否还有资源
        StringBuilder sql = new StringBuilder("select f_type_id from v_tbres_resources_classify where f_is_del <> 1 and f_type_id in (");
        for(int i=0;i<ids.size();i++){
            if(i>0){
                sql.append(",");
            }
            sql.append("?");
        }
        sql.append(")");
        // removeAll drops every element equal to any returned id, so an id repeated in the result
        // does no harm.
        List<String> idsWithRes = jdbcTemplate.queryForList(sql.toString(), ids.toArray(), String.class);

        int oldSize = ids.size();
        ids.removeAll(idsWithRes);
        int newSize = ids.size();
        // Example: five ids where two have resources leaves three to delete, and the message
        // reports 2 filtered. If all five have resources, nothing is deleted and an exception is
        // thrown.
        if(newSize == 0){
            throw new BusinessException("所要删除的分类下均包含资源");
        }
        classifyDao.delete(ids);
        return oldSize == newSize ? "删除成功" : ("删除成功，已过滤掉" + (oldSize - newSize) + "个包含资源的分类");
    }

    @Override
    public Object list(Integer page, Integer rows, Integer pType) throws Exception {
        if(page==null||rows==null){ //不需要分页
            BaseObjectResponse response = new BaseObjectResponse();
            String param = "Q_parentType_N_EQ="+pType;
            List<TbresResourcesClassify> list = classifyDao.findAll(new QuerySpecification(param),
                    Sort.by(Sort.Direction.DESC,
                    new String[]{"updateTime"}));
            response.setData(list);
            return response;
        }else {
            Page<TbresResourcesClassify> pages = classifyDao.findAll(null, PageRequest.of(page, rows, Sort.by(Sort.Direction.DESC,
                    new String[]{"updateTime"})));
            return pages;
        }
    }

    @Override
    public List<ClassifyItemBean> tree() throws Exception {
        List<TbresResourcesClassify> classifies = classifyDao.findAll(null, Sort.by(Sort.Direction.ASC, new String[]{"type"}));
        List<ClassifyItemBean> topList = new ArrayList<>();
        List<ClassifyItemBean> dataList = new ArrayList<>();
        List<ClassifyItemBean> serList = new ArrayList<>();
        topList.add(new ClassifyItemBean("数据", ResourcesTypeConstants.DATA_TYPE, null, dataList));
        topList.add(new ClassifyItemBean("服务", ResourcesTypeConstants.SERVICE_TYPE, null, serList));
        // One tracker serves both groups; this works because every data parent (1001-1999) sorts
        // before every service parent (2001-2999). Parent types outside those two ranges are
        // skipped.
        int tempPType = 0;
        for (TbresResourcesClassify classify:classifies){
            int pType = classify.getParentType();
            if(pType>1000 && pType< 2000){
                if(tempPType==pType){
                    dataList.get(dataList.size()-1).getChildren().add(new ClassifyItemBean(classify.getName(), classify.getType(), classify.getId(), null));
                }else {
                    String name = getResStr(ResourcesTypeConstants.DATA_TYPE, pType);
                    dataList.add(new ClassifyItemBean(name, pType, null, new ArrayList<>()));
                    tempPType = pType;
                    dataList.get(dataList.size()-1).getChildren().add(new ClassifyItemBean(classify.getName(), classify.getType(), classify.getId(), null));
                }
            }else if(pType>2000 && pType< 3000){
                if(tempPType==pType){
                    serList.get(serList.size()-1).getChildren().add(new ClassifyItemBean(classify.getName(), classify.getType(), classify.getId(), null));
                }else {
                    String name = getResStr(ResourcesTypeConstants.SERVICE_TYPE, pType);
                    serList.add(new ClassifyItemBean(name, pType, null, new ArrayList<>()));
                    tempPType = pType;
                    serList.get(serList.size()-1).getChildren().add(new ClassifyItemBean(classify.getName(), classify.getType(), classify.getId(), null));
                }
            }
        }
        // Data is removed first, which shifts service to index 0; hence the size test. If both
        // groups are empty the result is an empty list; if only service is empty, index 1 is
        // removed.
        if(dataList.isEmpty()) { //若数据分类下为空，则隐藏数据分类
            topList.remove(0);
        }
        if(serList.isEmpty()){
            if(topList.size()==1) { //数据与服务均无二级分类时，返回的列表为空
                topList.remove(0);
            }
            else {
                topList.remove(1);
            }
        }

        return topList;
    }

    @Override
    @AdminAuthCheck
    public void saveMeta(HttpServletRequest request, String meta, String classifyId, Long userid) throws Exception {
        //先判断是否符合规范
        try {
            JSON.parseArray(meta, ResExtraMetaBean.class);
        }catch (Exception e){
            throw new BusinessException("数据结构不符合规范");
        }
        // The text stored is exactly the meta string received, not a re-serialization of it.
        classifyDao.updatMeta(meta, classifyId, new Date(System.currentTimeMillis()));
    }

    @Override
    public List<ResExtraMetaBean> metaList(String classifyId, Integer type) throws Exception {
        TbresResourcesClassify classify = null;
        if(!StringUtils.isEmpty(classifyId)){
            classify = classifyDao.findById(classifyId).get();
        }else {
            List<TbresResourcesClassify> classifyList = classifyDao.findAll(new QuerySpecification("Q_type_N_EQ=" + type));
            if(classifyList.isEmpty()){
                return new ArrayList<>();
            }else {
                classify = classifyList.get(0);
            }
        }
        if(classify == null){
            throw new BusinessException("未找到该分类");
        }
        String meta = classify.getMetaData();
        if(StringUtils.isEmpty(meta)){
            return null;
        }else {
            return JSON.parseArray(meta, ResExtraMetaBean.class);
        }
    }

    /**
     * The first argument is the group type (data or service), the second is a parent type within
     * that group. Any combination not listed falls through to the unknown-type label.
     */
    private String getResStr(int pType, int type){
        if(pType == ResourcesTypeConstants.DATA_TYPE){ //数据大类
            if(type == ResourcesTypeConstants.VECTOR_DATA){
                return "矢量数据";
            }else if(type == ResourcesTypeConstants.FILE_DATA){
                return "文件数据";
            }else if(type == ResourcesTypeConstants.VECTOR_TILE_DATA){
                return "矢量瓦片数据";
            }else if(type == ResourcesTypeConstants.REGION_DATA){
                return "行政区划数据";
            }
        }else if(pType == ResourcesTypeConstants.SERVICE_TYPE){
            if(type == ResourcesTypeConstants.WMTS_SERVICE){
                return "WMTS";
            }else if(type == ResourcesTypeConstants.WMS_SERVICE){
                return "WMS";
            }else if(type == ResourcesTypeConstants.WFS_SERVICE){
                return "WFS";
            }else if(type == ResourcesTypeConstants.MAPSERVER_SERVICE){
                return "MapServer";
            }else if(type == ResourcesTypeConstants.VECTOR_TILE_SERVICE){
                return "VTS";
            }else if(type == ResourcesTypeConstants.SPATIAL_SERVICE){
                return "专题图服务";
            }else if(type == ResourcesTypeConstants.URL_SERVICE) {
                return "URL";
            }else if(type == ResourcesTypeConstants.REST_SERVICE) {
                return "REST";
            }
        }

        return "未知类型";
    }

    @Override
    @AdminAuthCheck
    public void uploadMeta(HttpServletRequest request, String xml, String classifyId, Long userid) throws Exception {
        //先将xml转成json再转成规定的格式
        List<ResExtraMetaBean> list = null;
        try {
            JSONObject json = XML.toJSONObject(xml);
            JSONArray jArr = new JSONArray();
            jArr = json.getJSONObject("metas").optJSONArray("meta");
            if (jArr == null) {
                jArr = new JSONArray().put(json.getJSONObject("metas").get("meta"));
            }
            list = com.alibaba.fastjson.JSON.parseArray(jArr.toString(), ResExtraMetaBean.class);
            checkXMLMeta(list);
        }catch (JSONException | org.json.JSONException e){
            logger.error("xml数据结构不正确", e);
            throw new BusinessException("数据结构不正确");
        }
        // Stores fastjson's serialization of the validated beans, not the uploaded XML.
        classifyDao.updatMeta(JSON.toJSONString(list), classifyId, new Date(System.currentTimeMillis()));
    }

    /**
     * Checks each entry in order and reports the first failure with its 1-based position.
     * Duplicate names are only detected after every entry has passed the per-entry rules.
     */
    private void checkXMLMeta(List<ResExtraMetaBean> list){
        Set<String> nameSet = new HashSet<>();
        String[] keywords = {"xmax", "xmin", "ymax", "ymin", "srid", "size", "suffix", "fileName"};
        for(int i=0;i<list.size();i++){
            ResExtraMetaBean meta = list.get(i);
            String name = meta.getName();
            // Removing all ASCII letters must leave nothing, so "area" passes while "area2" leaves
            // "2" and fails.
            if(StringUtils.isEmpty(name) || name.length()>20 || (name.replaceAll("[a-zA-Z]", "").length()>0)){
                throw new BusinessException("第"+(i+1)+"个元数据不合符规范：字段名称不得为空，且只能为英文，长度限制为20个字符！");
            }
            nameSet.add(name);
            for(String keyword : keywords){
                // The comparison is exact and case-sensitive, so "XMax" is not rejected.
                if(keyword.equals(name)){
                    throw new BusinessException("第"+(i+1)+"个元数据不合符规范：字段名称不得包含xmax、xmin、ymax、ymin、srid、size、suffix、fileName等关键字");
                }
            }
            String alias = meta.getAlias();
            if (StringUtils.isEmpty(alias) || alias.length()>10 ) {
                throw new BusinessException("第"+(i+1)+"个元数据不合符规范：显示名称不得为空，且长度限制为10个字符！");
            }
            Integer type = meta.getType();
            // Type codes 0-5 are accepted. Size is required and must be 1-10 for 0 and 1, and
            // 1-256 for 2; for other types it is optional but at most 1024.
            if(type == null || type<0 || type>5){
                throw new BusinessException("第"+(i+1)+"个元数据不合符规范：类型字段须为数字，且在0-5之间！");
            }
            Integer size = meta.getSize();
            if(type == 0 || type ==1 ){ //整型或浮点型
                if(size == null || size<1 || size >10){
                    throw new BusinessException("第"+(i+1)+"个元数据不合符规范：整型或浮点型的元数据长度限制1-10！");
                }
            }else if(type == 2){ //字符串型
                if(size == null || size<1 || size >256){
                    throw new BusinessException("第"+(i+1)+"个元数据不合符规范：字符类型的元数据长度限制1-30！");
                }
            }else {
                if(size != null && size >1024){
                    throw new BusinessException("第"+(i+1)+"个元数据不合符规范：元数据长度超限！");
                }
                //当数据类型为日期时，可以不填写长度

            }
            Boolean notNull = meta.isNotNull();
            if(notNull == null){
                throw new BusinessException("第"+(i+1)+"个元数据不合符规范：是否必填字段不能为空，且只能为true或false");
            }
            if(type ==5){ //枚举类型需要判断枚举值是否正确
                String enumStr = meta.getEnums();
                if(StringUtils.isEmpty(enumStr)){
                    throw new BusinessException("第"+(i+1)+"个元数据不合符规范：枚举类型的元数据枚举须包含一个及以上的枚举值");
                }
                String[] enums = enumStr.split(";");
                for(String enumItem : enums){
                    if(StringUtils.isEmpty(enumItem) || enumItem.length()>10 || enumItem.replaceAll("[0-9a-zA-Z\u4E00-\u9FA5]", "").length()>0){
                        throw new BusinessException("第"+(i+1)+"个元数据不合符规范：枚举值不得为空，限制10个字符，且不得包含特殊字符");
                    }
                }
            }
        }
        // A shorter set means at least one repeated name; for example, names a, a give a set of
        // size 1 against a list of size 2.
        if(nameSet.size()<list.size()){
            throw new BusinessException("元数据名称不允许重复");
        }
    }

    @Override
    public String getMetaXMLEg() throws Exception {
        ResExtraMetaBean res1 = new ResExtraMetaBean("integer", "整型", 0,10,0,null, true, null,null);
        ResExtraMetaBean res2 = new ResExtraMetaBean("float", "浮点型", 1,10,3,null, false, null,null);
        ResExtraMetaBean res3 = new ResExtraMetaBean("string", "字符串", 2,10,0,null, false, null,null);
        ResExtraMetaBean res4 = new ResExtraMetaBean("date", "日期", 3,16,0,null, false, null,null);
        ResExtraMetaBean res5 = new ResExtraMetaBean("boolean", "布尔", 4,5,0,null, false, null,null);
        ResExtraMetaBean res6 = new ResExtraMetaBean("enum", "枚举",5,16,0,null, false, null,"枚举1;枚举2");
        List<ResExtraMetaBean> list = new ArrayList<>();
        list.add(res1);
        list.add(res2);
        list.add(res3);
        list.add(res4);
        list.add(res5);
        list.add(res6);

        XStream xStream = new XStream(new Xpp3Driver(new NoNameCoder()));
        xStream.alias("metas", List.class);
        xStream.alias("meta", ResExtraMetaBean.class);
        return xStream.toXML(list);
    }

    @Override
    public TbresResourcesClassify getClassifyById(String id) throws Exception {
        return classifyDao.findById(id).get();
    }

}
