/*
 * Contract returning thumbnail bytes for a data query, and the bytes of a default thumbnail, where
 * either call may throw IOException.
 */
package com.garralin.rescenter.data.service;

import com.garralin.rescenter.data.bean.query.BaseDataQueryBean;

import java.io.IOException;

public interface IThumbDataService {

    byte[] thumb(BaseDataQueryBean baseDataQueryBean) throws IOException;

    byte[] getDefaultThumb() throws IOException;
}
