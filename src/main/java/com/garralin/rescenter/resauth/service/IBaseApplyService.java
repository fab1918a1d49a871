/*
 * Application query service: a paged list returned as a key-value map for a user, one detail view
 * row by id, and an Excel file export for chosen ids.
 */
package com.garralin.rescenter.resauth.service;

import com.garralin.rescenter.resauth.bean.query.BaseApplyQueryBean;
import com.garralin.rescenter.resauth.dto.VTbresApply;

import java.io.File;
import java.util.Map;

public interface IBaseApplyService {
    Map<String,Object>  list(BaseApplyQueryBean queryBean, Long userid);
    VTbresApply detail(String id);

    File getApplyDataToExcelFile(String[] ids);
}
