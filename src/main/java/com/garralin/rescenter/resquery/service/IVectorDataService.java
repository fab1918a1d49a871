/*
 * Lists the filtered, paged rows of one vector data resource for the given user.
 */
package com.garralin.rescenter.resquery.service;

import java.util.Map;

import org.pumpkin.database.relation.database.bean.DataDetailQueryBean;

public interface IVectorDataService {
	public Map<String,Object> list(String id,DataDetailQueryBean filter,Long userid) throws Exception;
}
