/*
 * Contract for shape data. It covers deletion by a numeric or String id, export returning a
 * String, download by task id, caching, status checks by type codes, upload and database entry of
 * typed data, and conversion of an uploaded shapefile into WKT text.
 */
package com.garralin.rescenter.data.service;

import com.garralin.dataserver.mvc.dto.TbimeCustomData;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

public interface IShapeService {

    void deleteData(Long id) throws Exception;

    void deleteData(String id) throws Exception;

    String exportData(Long id) throws Exception;

    File downloadData(String taskId) throws Exception;

    String cacheData(String dataId) throws Exception;

    List<Map<String, Object>> checkDataStatus(Integer[] dataTypesInt);

    TbimeCustomData upload(MultipartFile file, String type, Long userId) throws Exception;

    TbimeCustomData dbenter(Long id, String type, Long userId) throws Exception;

    String shp2wkt(MultipartFile file);
}
