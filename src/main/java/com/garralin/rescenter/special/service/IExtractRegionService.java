/*
 * The operations behind the region endpoints, all called by ExtractRegionAction with the request
 * parameters passed straight through.
 */
package com.garralin.rescenter.special.service;

import java.util.List;
import java.util.Map;

public interface IExtractRegionService {

  void collectRegioData(String data, Long userid) throws Exception;

  /**
   * The controller reads the results from the "data" key and the total from the "counts" key,
   * which it casts to Long.
   */
  Map<String, Object> getRegionList(Integer index, Integer rows);

  void clearRegionData() throws Exception;

  List<String> getTableList()throws Exception;

  List<String> getFieldList(String tableName)throws Exception;

  String getCollectStatus(Long userid);
}
