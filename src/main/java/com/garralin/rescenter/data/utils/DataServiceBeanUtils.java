/*
 * Static helper with a single conversion method that takes a TbimeCustomData entity and gives back
 * a DataServiceBean.
 */
package com.garralin.rescenter.data.utils;

import com.garralin.dataserver.mvc.dto.TbimeCustomData;
import com.northpool.service.config.data_service.DataServiceBean;

public class DataServiceBeanUtils {

    public static DataServiceBean convert(TbimeCustomData entity) {
        return null;
    }
}
