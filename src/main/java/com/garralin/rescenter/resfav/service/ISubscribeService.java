/*
 * Contract for catalog-node subscriptions: add from JSON, delete by comma-separated ids, list a
 * user's page, and find the subscriptions of given nodes.
 */
package com.garralin.rescenter.resfav.service;

import com.garralin.rescenter.resfav.bean.query.BaseFavourateQueryBean;
import com.garralin.rescenter.resfav.dto.TbresSubscribe;
import com.garralin.rescenter.resfav.dto.VTbresSubscribe;

import java.util.List;
import java.util.Map;

public interface ISubscribeService {

    TbresSubscribe add(String json, Long userid) throws Exception;

    void delete(String ids, Long userid);

    Map<String, Object> list(BaseFavourateQueryBean filter, Long userid);

    /**
     * ids is a single comma-separated string.
     */
    List<VTbresSubscribe> findSubsrcibeByNodeIds(String ids);
}
