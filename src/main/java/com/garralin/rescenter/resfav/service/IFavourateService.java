/*
 * Contract for a user's favourites: add one from JSON, delete by favourite ids or by resource ids,
 * and list a page together with its total.
 */
package com.garralin.rescenter.resfav.service;

import com.garralin.rescenter.resfav.bean.query.BaseFavourateQueryBean;
import com.garralin.rescenter.resfav.dto.TbresFavourate;

import java.util.List;
import java.util.Map;

public interface IFavourateService {

    TbresFavourate add(String json, Long userid);

    void delete(String ids, Long userid);

    void delete(List<String> resIds, Long userid);

    Map<String, Object> list(BaseFavourateQueryBean filter, String contextPath, Long userid);
}
