/*
 * Builds a vector tile service record from a JSON payload and passes it, serialized back to a JSON
 * string, to the base service register method. The URL comes from the default map server, the
 * service name and the geometry type. Default flags, source, visibility and status are then
 * forced. On update, the id and creation time are copied from the user's existing record found by
 * the old name.
 */
package com.garralin.rescenter.service.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.dataserver.constants.ConfigConstants;
import com.garralin.dataserver.constants.ResourcesTypeConstants;
import com.garralin.rescenter.service.dao.TbimeCustomServiceDao;
import com.garralin.rescenter.service.dto.TbimeCustomService;
import com.garralin.rescenter.service.service.IBaseServiceService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VTSServiceRegisterManager {

    @Autowired
    private IBaseServiceService baseServiceService;

    @Autowired
    private TbimeCustomServiceDao tbimeCustomServiceDao;


    public TbimeCustomService register(JSONObject json, Long userid, Boolean isUpdate, String oldServiceName) throws Exception {
        TbimeCustomService service = json.toJavaObject(TbimeCustomService.class);
        service.setDescription(service.getDescription());
        service.setType(ResourcesTypeConstants.VECTOR_TILE_SERVICE);
        if(StringUtils.isNotEmpty(json.getString("geometryType"))){
            // These are substring tests and POINT is tried first, e.g. "MULTIPOINT" for service
            // roads gives defaultMapServer + "/label/roads/getData". Any other non-empty type,
            // such as POLYGON, gets the same /vmap URL as LINE.
            if(json.getString("geometryType").contains("POINT")){
                service.setUrl(ConfigConstants.defaultMapServer + "/label/"+ service.getServiceName()+"/getData");
            }else if(json.getString("geometryType").contains("LINE")){
                service.setUrl(ConfigConstants.defaultMapServer + "/vmap/"+service.getServiceName()+"/getMap");
            }else {
                service.setUrl(ConfigConstants.defaultMapServer + "/vmap/"+ service.getServiceName()+"/getMap");
            }
        }else {
            service.setUrl(ConfigConstants.defaultMapServer + "/vmap/"+ service.getServiceName()+"/getMap");
            // The label-map flag is set only when geometryType is missing or empty.
            service.setLabelmap(TbimeCustomService.LABEL_MAP);
        }

        if(StringUtils.isNotEmpty(service.getStyleId())){
            // Adds styleId as the query string, e.g. ".../vmap/roads/getMap?styleId=s1".
            service.setUrl(service.getUrl() + "?styleId=" + service.getStyleId());
        }

        service.setIsDefault(TbimeCustomService.NOT_DEFAULT);
        //服务来源默认为本地
        service.setSource(TbimeCustomService.LOCAL);
        //默认为私有服务
        service.setIsPublic(TbimeCustomService.PRIVATE);
        service.setSourceId(null);
        //默认状态为可用
        service.setStatus(TbimeCustomService.AVAILABLE);
        if (isUpdate){
            // Three conditions joined by semicolons: the user id, the previous service name and
            // the vector tile type.
            String filterParam = "Q_userid_L_EQ=" + userid;
            filterParam += (";Q_serviceName_S_EQ=" + oldServiceName);
            filterParam += (";Q_type_N_EQ=" + ResourcesTypeConstants.VECTOR_TILE_SERVICE);
            // get() throws NoSuchElementException when no record matches, so an update needs the
            // old name to exist for this user.
            TbimeCustomService old = tbimeCustomServiceDao.findOne(new QuerySpecification<>(filterParam)).get();
            service.setId(old.getId());
            service.setCreateTime(old.getCreateTime());
        } else {
            // A new registration drops any id the JSON carried.
            service.setId(null);
        }
        return baseServiceService.register(JSON.toJSONString(service), userid);
    }
}
