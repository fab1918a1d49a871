/*
 * Pages through apply-log view rows and records new logs. getList turns the query bean into a
 * ';'-joined condition string for QuerySpecification and asks the view DAO for one page, ordered
 * by approveTime with the newest first. addLog saves a record through the table DAO, so reads and
 * writes go through two different DAOs. The class-level Transactional makes each public method run
 * in a transaction.
 */
package com.garralin.rescenter.resauth.service.impl;

import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.dataserver.constants.ResourcesTypeConstants;
import com.garralin.rescenter.resauth.bean.query.BaseApplyQueryBean;
import com.garralin.rescenter.resauth.dao.TbresApplyLogDao;
import com.garralin.rescenter.resauth.dao.VTbresApplyLogDao;
import com.garralin.rescenter.resauth.dto.TbresApplyLog;
import com.garralin.rescenter.resauth.dto.VTbresApplyLog;
import com.garralin.rescenter.resauth.service.IApplyLogService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ApplyLogServiceImpl implements IApplyLogService {

    @Autowired
    private TbresApplyLogDao logDao;
    @Autowired
    private VTbresApplyLogDao vLogDao;

    @Override
    public Page<VTbresApplyLog> getList(Integer applyType, BaseApplyQueryBean queryBean) {
        Integer page = queryBean.getPageIndex();
        Integer rows = queryBean.getRows();
        Long startTime = queryBean.getStartTime();
        Long endTime = queryBean.getEndTime();
        Integer source = queryBean.getSource();
        String resName = queryBean.getResName();
        Integer resType = queryBean.getResType();

        //查询条件
        StringBuffer param = new StringBuffer("Q_applyType_N_EQ=" + applyType);
        // The apply-type condition is always present; each later condition is appended with a
        // leading ';' only when its input is set.
        if (source != null) {
            param.append(";Q_source_N_EQ=" + source);
        }
        // The approval time range is applied only when both ends are given; a single bound on its
        // own is ignored.
        if (startTime != null && endTime != null) {
            param.append(";Q_approveTime_D_BTW=" + startTime + "&&" + endTime);
        }
        if (StringUtils.isNotEmpty(resName)) {
            param.append(";Q_resName_S_LK=%" + resName + "%");
        }
        // Type filter by band: above MIN_THIRD_CATEGORY the code matches exactly, above
        // MIN_SECOND_CATEGORY it spans resType*1000 to (resType+1)*1000, otherwise the same span
        // scaled by 1000*1000; e.g. a second-band 12 gives GE 12000 and LE 13000.
        if (resType != null) {
            if (resType > ResourcesTypeConstants.MIN_THIRD_CATEGORY) {
                param.append(";Q_resType_N_EQ=" + resType);
            } else if (resType > ResourcesTypeConstants.MIN_SECOND_CATEGORY) {
                param.append(";Q_resType_N_GE=" + resType * 1000);
                param.append(";Q_resType_N_LE=" + (resType + 1) * 1000);
            } else {
                param.append(";Q_resType_N_GE=" + resType * 1000 * 1000);
                param.append(";Q_resType_N_LE=" + (resType + 1) * 1000 * 1000);
            }
        }


        // PageRequest.of is zero-based and rejects a negative page or rows below one; a null
        // pageIndex or rows fails on unboxing before that point.
        Page<VTbresApplyLog> pages = vLogDao.findAll(new QuerySpecification(param.toString()), PageRequest.of(page, rows, Sort.by(Sort.Direction.DESC,"approveTime")));

        return pages;
    }

    @Override
    public void addLog(TbresApplyLog tbresApplyLog) {
        logDao.save(tbresApplyLog);
    }
}
