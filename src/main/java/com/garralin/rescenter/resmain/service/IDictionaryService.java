/*
 * Declares one lookup that returns the dictionary items as a map.
 */
package com.garralin.rescenter.resmain.service;

import java.util.Map;

public interface IDictionaryService {
    /**
     * 获取字典项
     */
    Map<String, Object> getDictionary() throws Exception;
}
