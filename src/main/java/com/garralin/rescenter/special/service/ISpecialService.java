/*
 * The style operations used by SpecialStyleAction for saving and fetching per-user custom style
 * records.
 */
package com.garralin.rescenter.special.service;

import com.alibaba.fastjson.JSONObject;
import com.garralin.rescenter.special.dto.TbimeCustomSpecial;

public interface ISpecialService {


  JSONObject save(Long userid, String dataJson, Boolean isUpdate) throws Exception;

  TbimeCustomSpecial getStyle(Long userid, String styleId, String serviceName) throws Exception;

  /**
   * The arguments come in the same order as in TbimeCustomSpecialDao.deleteByService.
   */
  void deleteByService( String serviceName,Long userid);
}
