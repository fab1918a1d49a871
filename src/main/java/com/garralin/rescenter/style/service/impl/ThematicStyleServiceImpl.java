/*
 * Saves a thematic style and then publishes a service for it. saveThematic checks the server info
 * JSON, stores the style through IBaseStyleService, looks up the previous service name when
 * updating, and then calls createService. createService takes the source data ids from svrNames,
 * asks IVectorService for their spatial reference ids, picks one srid, and registers the service
 * with VTSServiceRegisterManager.
 */
package com.garralin.rescenter.style.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.rescenter.data.service.IVectorService;
import com.garralin.rescenter.service.service.impl.VTSServiceRegisterManager;
import com.garralin.rescenter.style.dao.VTbimeCustomStyleInfoDao;
import com.garralin.rescenter.style.dto.TbimeCustomStyleInfo;
import com.garralin.rescenter.style.dto.VTbimeCustomStyleInfo;
import com.garralin.rescenter.style.service.IBaseStyleService;
import com.garralin.rescenter.style.service.IThematicStyleService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ThematicStyleServiceImpl implements IThematicStyleService {
	@Autowired
	private VTbimeCustomStyleInfoDao vTbimeCustomStyleInfoDao;
	@Autowired
	private IBaseStyleService baseService;
	@Autowired
	private VTSServiceRegisterManager vtsManager;
	@Autowired
	private IVectorService vectorService;
	
	@Override
	public TbimeCustomStyleInfo saveThematic(String serverInfo, String meteData, byte[] styleContent, Long userid, Boolean isUpdate) throws Exception {
		JSONObject serverObj = JSON.parseObject(serverInfo);
		// serverName, svrNames and id are cast to String, so a non-string JSON value throws
		// ClassCastException.
		String serverName = (String)serverObj.get("serverName");
		String svrNames = (String) serverObj.get("svrNames");
		String dataid = (String)serverObj.get("id");
		
		String oldServiceName = null;
		//0.1 进行参数检查,服务名是空白，提示执行服务
		if(StringUtils.isEmpty(serverName) || StringUtils.isEmpty(svrNames)) {
			throw new BusinessException("服务信息不完整，无法保存");
		}
		
		//0.2 样式入库
		baseService.save(meteData, styleContent, userid, isUpdate);

		//0.3 提前判定是否执行服务发布
		String reload = "false";
		// On update, id must name an existing view record, because get() throws
		// NoSuchElementException otherwise; that record's belongService becomes oldServiceName for
		// register.
		if (isUpdate != null && isUpdate) {
			// 添加的时候没有id
			VTbimeCustomStyleInfo old = vTbimeCustomStyleInfoDao.findById(dataid).get();
			oldServiceName = old.getBelongService();
			
			if (serverName.equals(oldServiceName)) {
				reload = "true";
			}
		}
		
		//0.4 执行服务发布
		createService(meteData, userid, serverName, oldServiceName, svrNames, isUpdate);
		// Always returns null; the saved record is not passed back to the caller.
		return null;
	}
	
	private void createService(String meteData, Long userid, String serverName, String oldServiceName, String svrNames, Boolean isUpdate) throws Exception {
		JSONObject obj = JSON.parseObject(meteData);
		JSONObject dataObj = new JSONObject();
		dataObj.put("name", obj.get("name"));
		dataObj.put("serviceName", serverName);
		dataObj.put("thumb", obj.get("thumb"));
		dataObj.put("description", obj.get("description"));
		dataObj.put("styleId", obj.get("styleId"));
		dataObj.put("xmax",  obj.get("xmax"));
		dataObj.put("xmin",  obj.get("xmin"));
		dataObj.put("ymax",  obj.get("ymax"));
		dataObj.put("ymin",  obj.get("ymin"));
		
		String[] svrNameArr = svrNames.split(",");
		List<Long> idArr = new ArrayList<>();
		Long id = null;
		String sName = null;
		for (int i = 0; i < svrNameArr.length; i++) {
			sName = svrNameArr[i];
			// Each entry's id is the text after its last dash: roads-12 gives 12, an entry with no
			// dash is parsed whole, and non-numeric text throws NumberFormatException.
			int index = sName.lastIndexOf("-");
			id = Long.parseLong(sName.substring(index + 1));
			idArr.add(id);
		}
		
		Map<String, Object> extent = vectorService.getExtendAndZoom(idArr);
		Map<Object, Object> sridMap = (Map<Object, Object>) extent.get("sridMap");
		/**
		 * 根据svrNameArr查找到所有的srid,如果个数为1，说明坐标系一致，满足条件，<br>
		 * 如果个数不为1且其中包含3857，不满足条件<br>
		 * */
		Set<Object> sridSet = new HashSet();
		sridMap.forEach((k,v)->{
			sridSet.add(v);
		});
		// Several distinct srids are rejected only if 3857 is among them. Otherwise the first
		// value the HashSet iterates is used, and that order is not defined.
		if (sridSet.size() != 1) {
			if (sridSet.contains(3857)) {
				throw new BusinessException("多个数据源空间参考不一致");
			}
		}
		// An empty sridMap leaves the set empty, so next() throws NoSuchElementException.
		dataObj.put("srid", sridSet.iterator().next());
		// A null isUpdate is treated as false, so the service registers as a new one.
		vtsManager.register(dataObj, userid, Boolean.TRUE.equals(isUpdate), oldServiceName);
	}
}
