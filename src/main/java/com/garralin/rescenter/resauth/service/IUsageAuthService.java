/*
 * Service contract for usage applications on resources: applying singly or by group, listing and
 * counting them, approving, rejecting in batches, deleting, fulfilling, messaging, and producing a
 * PDF of one application. Several operations come in both single-id and list or group forms, so a
 * change to one form may need a matching change in its counterpart.
 */
package com.garralin.rescenter.resauth.service;

import com.alibaba.fastjson.JSONObject;
import com.garralin.application.framework.core.response.BasePagerResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.framework.common.exception.GarralinException;
import com.garralin.rescenter.resauth.bean.query.ApplyQueryBean;

import java.io.File;
import java.net.URISyntaxException;
import java.util.List;

public interface IUsageAuthService {
    //利用申请
    void apply(String id, Long userid) throws Exception;

    BasePagerResponse list(ApplyQueryBean queryBean) throws Exception;

    Long count(Long userid, String type);

    //审批
    void approve(String id, Integer state, String msg) throws Exception;

    //用户资源预览角色ID集合
    String userPreviewRole(String typeName, Long userid) throws Exception;

    //用户资源下载角色ID集合
    String userDownloadRole(String typeName, Long userid) throws Exception;

    //利用情况
    JSONObject detail(String type) throws Exception;

    //删除数据
    void delete(String id, Long userid);
    //履行
    void achieve(String id, Long userId) throws URISyntaxException, GarralinException;

    /**
     * Batch counterpart of the single approve, taking a list of application ids and the acting
     * user's id.
     */
    void batchReject(List<String> applyIds, Long userId) throws Exception;

    /**
     * Overload of delete taking a list of application ids instead of one id.
     */
    void delete(List<String> applyIds, Long userId);


    BaseResponse getGroupList(ApplyQueryBean queryBean);

    void applyByGroup(String group, Long userId) throws GarralinException;

    /**
     * Two group approvals exist: this one takes a remark and a message page, the other a numeric
     * status.
     */
    void approveByGroup(String group, String remark, String msgPage) throws Exception;

    void approveByGroup(String group, Integer status) throws Exception;

    void sendMsg(String applyIds, String uid);

    File downloadApplyPdf(String id, String isPlan, Long userId);
}
