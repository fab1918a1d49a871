/*
 * Reads a page of rows from the external spatial table behind a vector data resource. The
 * connection details, table and geometry settings come from the resource's access JSON. When the
 * filter has a region code, that region's geometry is read from the local database as WKT in the
 * resource's SRID and set on the filter. The result map also gets the geometry type and a copy of
 * the resource with its access details cleared.
 */
package com.garralin.rescenter.resquery.service.impl;

import com.alibaba.fastjson.JSON;
import com.garralin.dataserver.bean.access.VectorDataAccessBean;
import com.garralin.framework.common.util.BeanCopyUtil;
import com.garralin.rescenter.resmain.bean.meta.BaseSpatialMetaBean;
import com.garralin.rescenter.resmain.dao.TbresResourcesDao;
import com.garralin.rescenter.resmain.dto.TbresResources;
import com.garralin.rescenter.resquery.service.IVectorDataService;

import java.sql.Connection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.pumpkin.database.relation.database.bean.DataDetailQueryBean;
import org.pumpkin.database.relation.database.dao.RelationSpatialDao;
import org.pumpkin.database.relation.database.datasource.manager.DataSourceManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class VectorDataServiceImpl implements IVectorDataService {

	@Autowired
	TbresResourcesDao tbresFavourateDao;

	@Autowired
	JdbcTemplate jdbcTemplate;
	
	@Override
	public Map<String, Object> list(String id, DataDetailQueryBean filter,Long userid) throws Exception {
 	   // A missing resource id throws NoSuchElementException from get().
 	   TbresResources res = tbresFavourateDao.findById(id).get();
 	   String regionCode = filter.getRegionCode();
 	   if(StringUtils.isNotEmpty(regionCode)) {
 		   //根据srid转换geom
 		   BaseSpatialMetaBean spatial = JSON.parseObject(res.getMetaData(), BaseSpatialMetaBean.class);
 		   Integer srid = spatial.getSrid();
 		   // The region geometry is converted to the resource's SRID so that it can be compared
 		   // with the table's geometries.
 		   String wkt = getWktByRegionCodeAndSrid(regionCode,srid);
 		   filter.setWkt(wkt);
 	   }
 	   VectorDataAccessBean access = JSON.parseObject(res.getAccess(), VectorDataAccessBean.class);
 	   // A new connection is opened for each call from the access address, user and password, and
 	   // the finally block always closes it.
 	   Connection conn = DataSourceManager.getConnection(access.getAddress(), access.getUser(), access.getPassword());
       try {
       conn.setAutoCommit(false);
       RelationSpatialDao dao = RelationSpatialDao.getInstance(conn);
       String geomField=access.getGeometryField();
       String geoType = access.getGeometryType();
       Map<String, Object> datas = dao.getTableDatas(access.getTableName(),geomField,filter,conn);
       datas.put("geometryType", geoType);
       // Access is cleared on the copy so that the connection details, password included, are not
       // placed in the response.
       TbresResources message = BeanCopyUtil.copyBean(res, TbresResources.class);
       message.setAccess(null);
       datas.put("dataMessage", message);
       return datas;
       } finally {
           conn.close();
       }
	}
	
	/**
	 * Chooses the region table by code prefix: "33" reads tbime_custom_region and "G5" or "H5"
	 * reads zjframe5w. For SRID 3857 the geometry is transformed; for any other SRID it is
	 * returned as stored.
	 */
	public String getWktByRegionCodeAndSrid(String regionCode,Integer srid) {
		String sql = null;
 	   if(regionCode.startsWith("33")) {
 		   //市 或 县查
 		   if(srid==3857) {
 			   sql ="SELECT  st_astext(ST_Transform(geom,3857))  from tbime_custom_region where f_code = ?";
 		   }else {
 			  sql ="SELECT  st_astext(geom)  from tbime_custom_region where f_code = ?";
 		   }
 	   }else if(regionCode.startsWith("G5") || regionCode.startsWith("H5")){
 		   String condition = " f_code = ? ";
 		   // A code containing "x" becomes a prefix match on its first four characters, so
 		   // "G5AB0x" becomes "G5AB%".
 		   if(regionCode.contains("x")) {
 			  condition = " f_code like ? ";
 			  regionCode = regionCode.substring(0, 4)+"%";
 		   }
 		   if(srid==3857) {
 			  sql ="SELECT  st_astext(ST_Transform(geom,3857))  from zjframe5w where "+condition;
			   }else {
			  sql ="SELECT  st_astext(geom)  from zjframe5w where  "+ condition;
 		   }
 	   }
 	   // queryForObject requires exactly one row, so a code must match a single region, including
 	   // when the LIKE form is used.
 	   return jdbcTemplate.queryForObject(sql, new Object[]{regionCode}, String.class);
	}

}
