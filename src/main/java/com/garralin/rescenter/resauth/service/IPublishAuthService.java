/*
 * Service contract for publishing resources and handling publish applications: publishing and
 * cancelling, listing, counting, detail lookup, approval singly or in bulk, and deletion. publish
 * returns the affected TbresResources.
 */
package com.garralin.rescenter.resauth.service;

import com.alibaba.fastjson.JSONObject;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.rescenter.resauth.bean.query.ApplyQueryBean;
import com.garralin.rescenter.resmain.dto.TbresResources;

import javax.servlet.http.HttpServletRequest;

public interface IPublishAuthService {

    TbresResources publish(String id, String pubType, Long userid) throws Exception;

    void cancel(String id, Long userid);

    BaseResponse getApplyList(ApplyQueryBean bean) throws Exception;

    Long count(Long userid, String type);

    JSONObject detail(String id) throws Exception;

    /**
     * The request-bearing approve also takes the acting user id; the overload below takes neither.
     */
    void approve(HttpServletRequest request, String id, String opinion, Integer standardType, String standard, Integer catchDecodeType, Integer dataFusionType, Long userid) throws Exception;

    void approve(String id, String opinion, Integer standardType, String standard, Integer catchDecodeType, Integer dataFusionType) throws Exception;

    void delete(String id, Long userid);

    void cancelPublish(String id, Long userid);

    /**
     * Bulk approval takes the ids as one string and the opinion as an Integer, unlike the single
     * approve's String opinion.
     */
    void mutilApprove(HttpServletRequest request, String idsList, Integer opinion, Long userid) throws Exception;
}
