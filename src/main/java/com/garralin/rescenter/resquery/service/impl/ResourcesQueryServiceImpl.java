/*
 * Builds each resource's full-text search vector and writes it into f_key with
 * to_tsvector('test_parser', ...). The text is one comma-joined string made from the resource's
 * name, description, type label, SRID label and searchable metadata values. The two build paths
 * also add catalog node names. There are three entry points: one resource by id, every resource of
 * one type, and updateIndex over every row not marked deleted. The per-type build loads the
 * classify record and the dictionary once and passes them to a private helper. updateIndex repeats
 * the logic inline and differs in the type-label key, the SRID default and the null handling.
 */
package com.garralin.rescenter.resquery.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.dataserver.constants.ResourcesTypeConstants;
import com.garralin.rescenter.rescatalog.dto.VTbresCatalogNodeResources;
import com.garralin.rescenter.rescatalog.service.ICatalogNodeService;
import com.garralin.rescenter.resmain.bean.ResExtraMetaBean;
import com.garralin.rescenter.resmain.dao.TbresResourcesClassifyDao;
import com.garralin.rescenter.resmain.dao.TbresResourcesDao;
import com.garralin.rescenter.resmain.dto.TbresResources;
import com.garralin.rescenter.resmain.dto.TbresResourcesClassify;
import com.garralin.rescenter.resmain.resources.ResourcesTypeManager;
import com.garralin.rescenter.resmain.service.IDictionaryService;
import com.garralin.rescenter.resquery.service.IResourcesQueryService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ResourcesQueryServiceImpl implements IResourcesQueryService{
	@Autowired
	TbresResourcesDao tbresResourcesDao;

	@Autowired
	TbresResourcesClassifyDao classifyDao;
	
	@Autowired
	ICatalogNodeService catalogNodeService;
	
	@Autowired
	IDictionaryService dictionaryService;
	
	@Autowired
	JdbcTemplate jdbcTemplate;

	/**
	 * findById(...).get() throws NoSuchElementException when the id has no row.
	 */
	public void build(String resId) throws Exception {
		TbresResources res = tbresResourcesDao.findById(resId).get();
 	   TbresResourcesClassify classify = classifyDao.findByType(res.getType());
 	   
 	   String classMetaStr = classify.getMetaData();
 	   // The classify metadata is a JSON array of field definitions that decides which metadata
 	   // keys feed the index.
 	   List<ResExtraMetaBean> classMetaBeans = JSON.parseArray(classMetaStr, ResExtraMetaBean.class);
 	   List<String> keys = new ArrayList<String>();
 	   keys.add(res.getName());
 	   keys.add(res.getDescription());
 	   Map<String,Object> dic = dictionaryService.getDictionary();
 	   Integer type = res.getType();
 	   Map<Integer, Object> types = null;
 	   // The top category picks the dictionary section for the type label: DATA_TYPE reads
 	   // "dataType", anything else reads "serviceType".
 	   if(ResourcesTypeManager.getTopCategory(type).equals(ResourcesTypeConstants.DATA_TYPE)) {
 		   types = (Map<Integer, Object>)dic.get("dataType");
 	   }else {
 		   types = (Map<Integer, Object>)dic.get("serviceType");
 	   }
 	   // A type with no label adds null, which StringUtils.join renders as empty, so ["a", null,
 	   // "b"] joins to "a,,b".
 	   keys.add((String)types.get(type));
 	   Map<Integer, Object> sridMap = (Map<Integer, Object>)dic.get("sridType");
 	   JSONObject meta = JSON.parseObject(res.getMetaData());
 	   Integer srid = meta.getInteger("srid");
 	   keys.add((String)sridMap.get(srid));
 	   classMetaBeans.forEach(classMetaBean->{
 		   // A needSearch of null counts as searchable; only keys actually present in the resource
 		   // metadata are indexed.
 		   if((classMetaBean.getNeedSearch() == null || classMetaBean.getNeedSearch()) && meta.containsKey(classMetaBean.getName())) {
 			   //有检索标志，并且有字段值,分词
 			   Object v = meta.get(classMetaBean.getName());
  			   if(v != null) {
  				   // For fields of type 5 the stored value is an Integer index into the enums
  				   // string split on ";"; enums "a;b;c" with value 1 indexes "b".
  				   if(5 == classMetaBean.getType()) {
					   String enums = classMetaBean.getEnums();
					   String[] enumsArr = enums.split(";");
					   v = enumsArr[(Integer)v]; 
				   }
  				   keys.add(v.toString());
  			   }
 		   }
 	   });
 	   
 	   //目录节点
 	   List<VTbresCatalogNodeResources> nodes = catalogNodeService.getNodesByRes(resId);
 	   // Catalog node names are added so that searching for a node name also finds its resources.
 	   nodes.forEach(node->keys.add(node.getNodeName()));
 	   String key = StringUtils.join(keys, ",");
 	 
 	   // The tsvector is produced by the database with the 'test_parser' text search
 	   // configuration.
 	   String sql = "update tbres_resources set f_key = to_tsvector('test_parser', ? ) where f_id = ?";
 	   jdbcTemplate.update(sql, key, res.getId());
	}
	
	/**
	 * Does the same work as build(String) but takes the classify record and dictionary from the
	 * caller, so a per-type batch looks them up only once.
	 */
	private void build(TbresResources res,TbresResourcesClassify classify,Map<String,Object> dic) throws Exception {
 	   String classMetaStr = classify.getMetaData();
 	   List<ResExtraMetaBean> classMetaBeans = JSON.parseArray(classMetaStr, ResExtraMetaBean.class);
 	   List<String> keys = new ArrayList<String>();
 	   keys.add(res.getName());
 	   keys.add(res.getDescription());
 	   Integer type = res.getType();
 	   Map<Integer, Object> types = null;
 	   if(ResourcesTypeManager.getTopCategory(type).equals(ResourcesTypeConstants.DATA_TYPE)) {
 		   types = (Map<Integer, Object>)dic.get("dataType");
 	   }else {
 		   types = (Map<Integer, Object>)dic.get("serviceType");
 	   }
 	   keys.add((String)types.get(type));
 	   Map<Integer, Object> sridMap = (Map<Integer, Object>)dic.get("sridType");
 	   JSONObject meta = JSON.parseObject(res.getMetaData());
 	   Integer srid = meta.getInteger("srid");
 	   keys.add((String)sridMap.get(srid));
 	   classMetaBeans.forEach(classMetaBean->{
 		   if((classMetaBean.getNeedSearch() == null || classMetaBean.getNeedSearch()) && meta.containsKey(classMetaBean.getName())) {
 			   //有检索标志，并且有字段值,分词
 			   Object v = meta.get(classMetaBean.getName());
  			   if(v != null) {
  				   if(5 == classMetaBean.getType()) {
					   String enums = classMetaBean.getEnums();
					   // This path splits enums on "," rather than ";", so enums "a,b,c" with
					   // value 1 indexes "b".
					   String[] enumsArr = enums.split(",");
					   v = enumsArr[(Integer)v]; 
				   }
  				   keys.add(v.toString());
  			   }
 		   }
 	   });
 	   
 	   //目录节点
 	   List<VTbresCatalogNodeResources> nodes = catalogNodeService.getNodesByRes(res.getId());
 	   nodes.forEach(node->keys.add(node.getNodeName()));
 	   String key = StringUtils.join(keys, ",");
 	 
 	   String sql = "update tbres_resources set f_key = to_tsvector('test_parser', ? ) where f_id = ?";
 	   jdbcTemplate.update(sql, key, res.getId());
	}
	
	/**
	 * Each resource is built inside its own try, so an exception is printed and the loop moves on
	 * to the next resource.
	 */
	public void build(Integer type) throws Exception {
		List<TbresResources> res = tbresResourcesDao.findAllByType(type);
		TbresResourcesClassify classify = classifyDao.findByType(type);
		Map<String,Object> dic = dictionaryService.getDictionary();
		res.forEach(r->{
			try {
				build(r,classify,dic);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		
	}

	@Override
	public void updateIndex() throws Exception{
		// Only the five columns the keys need are loaded, and rows whose f_is_del equals
		// TbresResources.DELETED are excluded.
		String sql = "select f_id,f_name,f_description,f_type,f_meta_data from tbres_resources where f_is_del <> ? ";
		// The mapper fills only id, name, description, type and metadata; every other field stays
		// unset.
		List<TbresResources> resList = jdbcTemplate.query(sql, new Object[]{TbresResources.DELETED},new RowMapper<TbresResources>() {

			@Override
			public TbresResources mapRow(ResultSet rs, int rowNum) throws SQLException {
				TbresResources res = new TbresResources();
				res.setId(rs.getString("f_id"));
				res.setName(rs.getString("f_name"));
				res.setDescription(rs.getString("f_description"));
				res.setType(rs.getInt("f_type"));
				res.setMetaData(rs.getString("f_meta_data"));
				return res;
			}

		});
		
		Map<String,Object> dic = dictionaryService.getDictionary();
       for(TbresResources res: resList) {
    	   // The classify record is read for every resource, one query per row.
    	   TbresResourcesClassify classify = classifyDao.findByType(res.getType());
    	   
    	   String classMetaStr = classify.getMetaData();
    	   List<ResExtraMetaBean> classMetaBeans = JSON.parseArray(classMetaStr, ResExtraMetaBean.class);
    	   List<String> keys = new ArrayList<String>();
    	   keys.add(res.getName());
    	   keys.add(res.getDescription());
    	   Integer type = res.getType();
    	   Map<Integer, Object> types = null;
    	   if(ResourcesTypeManager.getTopCategory(type).equals(ResourcesTypeConstants.DATA_TYPE)) {
    		   types = (Map<Integer, Object>)dic.get("dataType");
    	   }else {
    		   types = (Map<Integer, Object>)dic.get("serviceType");
    	   }
    	   // The type label here is looked up by the second category of the type, not by the full
    	   // type as in the build methods.
    	   keys.add((String)types.get(ResourcesTypeManager.getSecondCategory(type)));
    	   Map<Integer, Object> sridMap = (Map<Integer, Object>)dic.get("sridType");
    	   JSONObject meta = JSON.parseObject(res.getMetaData());
    	   // 4326 survives only if getInteger throws; a missing "srid" key returns null and the
    	   // SRID label lookup then adds null.
    	   Integer srid = 4326;
    	   try{srid = meta.getInteger("srid");}catch(Exception e) {} 
    	   keys.add((String)sridMap.get(srid));

    	   // Types whose classify metadata is null or an empty array index only name, description,
    	   // type label and SRID label.
    	   if(null!=classMetaBeans&&!classMetaBeans.isEmpty()) {
	    	   classMetaBeans.forEach(classMetaBean->{
	    		   if((classMetaBean.getNeedSearch() == null || classMetaBean.getNeedSearch()) && meta.containsKey(classMetaBean.getName())) {
	    			   //有检索标志，并且有字段值,分词
	    			   Object v = meta.get(classMetaBean.getName());
	     			   if(v != null) {
	     				   if(5 == classMetaBean.getType()) {
	   					   String enums = classMetaBean.getEnums();
	   					   String[] enumsArr = enums.split(";");
	   					   v = enumsArr[(Integer)v]; 
	   				   }
	     				   keys.add(v.toString());
	     			   }
	    		   }
	    	   });
    	   }
   	   // No catalog node names are added in this path.
   	   String key = StringUtils.join(keys, ",");
   	 
   	   String indexSql = "update tbres_resources set f_key = to_tsvector('test_parser', ? ) where f_id = ?";
   	   jdbcTemplate.update(indexSql, key, res.getId());
       }
	
		
	}
	
	
}
