/*
 * Keeps TbimeServiceCheckExtra check records in step with services. addCheck skips URL-service
 * types, then uses the count by serviceId to decide. It either updates name, type and url on the
 * existing rows, or inserts a new row in group "-1" with a status and frequency derived from type.
 * removeCheck deletes all rows for a service. Both methods log any exception and rethrow it
 * unchanged.
 */
package com.garralin.rescenter.resgateway.service.impl;

import com.garralin.dataserver.constants.ResourcesTypeConstants;
import com.garralin.rescenter.resgateway.bean.ServiceCheckBean;
import com.garralin.rescenter.resgateway.dao.TbimeServiceCheckExtraDao;
import com.garralin.rescenter.resgateway.dto.TbimeServiceCheckExtra;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 巡检服务增强
 *
 */
@Service
public class ServiceCheckManager {

    @Autowired(required = false)
    private TbimeServiceCheckExtraDao extraDao;

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 注册巡检信息
     * @param bean
     */
    public void addCheck(ServiceCheckBean bean) {
        try {
            Integer serviceType = bean.getServiceType();
            String serviceId = bean.getServiceId();
            // Integer division keeps the thousands block, so a type of 3005 is compared as 3
            // against URL_SERVICE. A null type skips this test and goes on.
            if(serviceType != null &&
                    serviceType / 1000 == ResourcesTypeConstants.URL_SERVICE) {
                // 不给URL类型添加服务扩展属性
                return;
            }

            Integer type = bean.getType();
            String serviceName = bean.getName();
            String url = bean.getUrl();
            // Type 2 gives status 1 and any other type gives 0. type must not be null here, since
            // it is unboxed.
            Integer status = type == 2 ?  1 : 0;
            Date now = new Date();

            //保存扩展信息
            String filterParam = "Q_serviceId_S_EQ=" + serviceId;
            //查询扩展巡检信息：当服务属性更新时，已有巡检信息，则重新赋值
            Long count = extraDao.getCountByServiceId(serviceId);
            // Existing rows keep their type, status, frequency and group; only name, serviceType,
            // url and updateTime change on every row with this serviceId.
            if(count > 0){
                extraDao.updateService(serviceId, serviceName, serviceType, url,now);
            }else{
                TbimeServiceCheckExtra extra = new TbimeServiceCheckExtra();
                extra.setName(serviceName);
                extra.setServiceType(serviceType);
                extra.setType(type);
                extra.setUrl(url);
                extra.setStatus(status);
                extra.setCreateTime(now);
                extra.setUpdateTime(now);
                extra.setServiceId(serviceId);
                // New records always start in group "-1".
                extra.setGroupId("-1");
                // Type 2 is checked with frequency 3, and any other type with 1.
                int frequency = type == 2 ? 3 : 1;
                extra.setFrequency(frequency);
                extraDao.save(extra);
            }
        } catch (Exception e) {
            logger.error("注册服务巡检信息失败", e);
            // Rethrown after logging, so callers still see the failure.
            throw e;
        }
    }

    /**
     * 删除巡检信息
     * @param serviceId
     */
    public void removeCheck(String serviceId) {
        try {
            extraDao.deleteByServiceId(serviceId);
        } catch (Exception e) {
            logger.error("删除服务巡检信息失败", e);
            // Same pattern as addCheck: the error is logged, then passed on to the caller.
            throw e;
        }
    }
}
