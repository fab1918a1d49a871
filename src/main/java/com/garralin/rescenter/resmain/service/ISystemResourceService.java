/*
 * Declares a query-driven resource listing for a user and a gateway sync that takes no arguments.
 */
package com.garralin.rescenter.resmain.service;

import com.garralin.rescenter.resmain.bean.query.BaseResourcesQueryBean;

import java.util.Map;

public interface ISystemResourceService {

    Map<String, Object> list(BaseResourcesQueryBean queryBean, Long userId);

    void syncGateway();
}
