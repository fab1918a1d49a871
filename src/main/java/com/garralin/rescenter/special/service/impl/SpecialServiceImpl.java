/*
 * Saves a user's special records and keeps a matching registered service in step with each save.
 * save parses the incoming JSON, checks ownership and service-name uniqueness, stamps times and
 * persists the record. It then builds a reduced JSON view, which createService turns into a
 * service entry for baseServiceService.register. On update, the service is found by the record's
 * name before the edit. getStyle looks a record up, and deleteByService hands deletion to the DAO.
 */
package com.garralin.rescenter.special.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.dataserver.constants.ConfigConstants;
import com.garralin.dataserver.constants.ResourcesTypeConstants;
import com.garralin.rescenter.service.dao.TbimeCustomServiceDao;
import com.garralin.rescenter.service.dto.TbimeCustomService;
import com.garralin.rescenter.service.service.IBaseServiceService;
import com.garralin.rescenter.special.dao.TbimeCustomSpecialDao;
import com.garralin.rescenter.special.dto.TbimeCustomSpecial;
import com.garralin.rescenter.special.service.ISpecialService;

import java.util.Date;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SpecialServiceImpl implements ISpecialService {
	
	private final Logger logger = LoggerFactory.getLogger(SpecialServiceImpl.class);

	@Autowired
	private TbimeCustomSpecialDao tbimeCustomSpecialDao;
	@Autowired
	private IBaseServiceService baseServiceService;
	@Autowired
	private TbimeCustomServiceDao tbimeCustomServiceDao;

	@Override
	public JSONObject save(Long userId, String json, Boolean isUpdate)
			throws Exception {
		String oldServiceName = null;
		// The JSON is parsed twice: once into the entity to save, and once as a raw object. The
		// raw object keeps xmax, xmin, ymax and ymin, which the property filter below would
		// otherwise drop from the response.
		TbimeCustomSpecial special = JSONObject.parseObject(json, TbimeCustomSpecial.class);
		JSONObject obj = JSON.parseObject(json);
		special.setUserid(userId);
		// 数据校验
		// 验证数据
		Date now = new Date();
		// A null isUpdate is handled as a create.
		if (isUpdate != null && isUpdate) {
			Optional<TbimeCustomSpecial> optional = tbimeCustomSpecialDao.findById(special.getId());
			if (!optional.isPresent()) {
				throw new BusinessException("您编辑的数据不存在");
			}
			TbimeCustomSpecial old = optional.get();
			// Read before the entity is saved, so createService can find the service registered
			// under the previous name.
			oldServiceName = old.getServiceName();
			if (!old.getUserid().equals(userId)) {
				throw new BusinessException("您没有该数据的操作权限");
			}
			// The name check runs only when the name changes, since an unchanged record would
			// count itself. The count covers every record with that name, not just this user's.
			if (!old.getServiceName().equals(special.getServiceName())) {
				// 创建过滤器
				String filterParam = "Q_serviceName_S_EQ=" + special.getServiceName();
				long repeat = tbimeCustomSpecialDao.count(new QuerySpecification(filterParam));
				if (repeat > 0) {
					throw new BusinessException("该服务名称已存在，请修改");
				}
			}
			// Keeps the stored creation time, whatever the incoming JSON holds.
			special.setCreateTime(old.getCreateTime());
		} else {
			// 创建过滤器
			String filterParam = "Q_serviceName_S_EQ=" + special.getServiceName();
			long repeat = tbimeCustomSpecialDao.count(new QuerySpecification(filterParam));
			if (repeat > 0) {
				throw new BusinessException("该服务名称已存在，请修改");
			}
			// Clearing the id makes the save insert a new row even when the client sent one.
			special.setId(null);
			special.setCreateTime(now);
		}
		special.setUpdateTime(now);
		// 保存数据
		tbimeCustomSpecialDao.save(special);
		// 返回数据
		// 以下数据返回给前端
		SimplePropertyPreFilter filter = new SimplePropertyPreFilter(TbimeCustomSpecial.class, 
				new String[]{"id", "name","serviceName", "thumb","description","createTime", "updateTime", "status", "zoom", "center"});
		// Serialising through the filter and parsing back yields an object with only the listed
		// fields. It is both the return value and the source of the service entry.
		String styleStr = JSON.toJSONString(special, filter);
		JSONObject styleObj = JSON.parseObject(styleStr);
		styleObj.put("xmax", obj.get("xmax"));
		styleObj.put("xmin", obj.get("xmin"));
		styleObj.put("ymax", obj.get("ymax"));
		styleObj.put("ymin", obj.get("ymin"));
		// 创建服务
		String styleContent = special.getStylecontent();
		createService(userId, styleObj,styleContent, oldServiceName,isUpdate);
		
		return styleObj;
	}
	
	private void createService(Long userId, JSONObject styleObj, String styleContent, String oldServiceName,Boolean isUpdate) throws Exception  {
		// 解析出服务
		TbimeCustomService service = JSON.parseObject(styleObj.toJSONString(),TbimeCustomService.class);
		service.setDescription(service.getDescription());
		service.setType(ResourcesTypeConstants.SPATIAL_SERVICE);
		// The URL is the configured prefix followed by the service name.
		service.setUrl(ConfigConstants.specialServerUrl + service.getServiceName());
		service.setIsDefault(TbimeCustomService.NOT_DEFAULT);
		service.setSource(TbimeCustomService.LOCAL);
		service.setIsPublic(TbimeCustomService.PRIVATE);
		service.setSourceId(null);
		if (isUpdate != null && isUpdate) {
			// 创建过滤器
			String filterParam = "Q_userid_L_EQ=" + userId;
			filterParam += ";Q_serviceName_S_EQ=" + oldServiceName;
			// 专题服务
			filterParam += ";Q_type_N_EQ=" + ResourcesTypeConstants.SPATIAL_SERVICE;
			// Matches owner, previous name and type. For example, user 7 renaming roads gives
			// Q_userid_L_EQ=7;Q_serviceName_S_EQ=roads;Q_type_N_EQ=… Reusing the found id points
			// register at the existing entry. If no row matches, Optional.get throws
			// NoSuchElementException.
			TbimeCustomService old = tbimeCustomServiceDao.findOne(new QuerySpecification<>(filterParam)).get();
			service.setId(old.getId());
		} else {
			service.setId(null);
		}
		// 注册服务
		baseServiceService.register(JSON.toJSONString(service), userId);
	}
	
	@Override
	public TbimeCustomSpecial getStyle(Long userid, String styleName, String serviceName)
			throws Exception {
		// 创建过滤器
		String filterParam = null;
		// A non-empty serviceName takes priority, and then the user is not part of the query.
		// Otherwise owner and style name are combined.
		if (StringUtils.isNotEmpty(serviceName)) {
			filterParam = "Q_serviceName_S_EQ=" + serviceName;
		} else {
			filterParam = "Q_userid_L_EQ=" + userid + ";Q_name_S_EQ=" + styleName;
		}
		// Optional.get throws NoSuchElementException when no record matches.
		TbimeCustomSpecial special = tbimeCustomSpecialDao.findOne(new QuerySpecification<>(filterParam)).get();
		return special;
	}

	@Override
	public void deleteByService(String serviceName, Long userid) {
		tbimeCustomSpecialDao.deleteByService(serviceName, userid);
		
	}

}
