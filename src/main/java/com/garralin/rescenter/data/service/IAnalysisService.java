/*
 * Contract for previewing tabular content, either as text rows or as sheet listings, taken from an
 * uploaded MultipartFile or from stored data looked up by user and id, with each result returned
 * as a fastjson JSONObject.
 */
package com.garralin.rescenter.data.service;

import com.alibaba.fastjson.JSONObject;

import org.springframework.web.multipart.MultipartFile;

public interface IAnalysisService {

    JSONObject text(MultipartFile file, Integer rows, String type) throws Exception;

    JSONObject sheets(MultipartFile file) throws Exception;

    JSONObject excel(String sheet, Integer rows, String type) throws Exception;

    JSONObject text(Long userId, Integer rows, String type, Long id) throws Exception;

    JSONObject sheets(Long userId, Long id) throws Exception;
}
