/*
 * Contract for fence records. It offers paged listing, saving, deletion by id, a longitude and
 * latitude test that returns a list of strings, and a lookup by card and group ids.
 */
package com.garralin.rescenter.data.service;

import com.garralin.rescenter.data.dto.TbimeCustomFence;

import java.util.List;

import org.springframework.data.domain.Page;

public interface IElectricFenceService {

    Page<TbimeCustomFence> getFenceList(Integer page, Integer rows) throws Exception;

    TbimeCustomFence saveFence(TbimeCustomFence fence) throws Exception;

    void deleteFence(String id) throws Exception;

    List<String> inFence(Double lon, Double lat, String fenceId, String chartTitle) throws Exception;

    String queryFence(String cardId, String groupId) throws Exception;

}
