/*
 * Service contract for apply-log records: one method pages through log view rows filtered by apply
 * type and a query bean, the other stores a new log entry.
 */
package com.garralin.rescenter.resauth.service;

import com.garralin.rescenter.resauth.bean.query.BaseApplyQueryBean;
import com.garralin.rescenter.resauth.dto.TbresApplyLog;
import com.garralin.rescenter.resauth.dto.VTbresApplyLog;

import org.springframework.data.domain.Page;

public interface IApplyLogService {
    //查询申请记录信息
    Page<VTbresApplyLog> getList(Integer applyType, BaseApplyQueryBean query);
    //添加申请记录
    void addLog(TbresApplyLog tbresApplyLog);
}
