package com.garralin.rescenter.style.service;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.multipart.MultipartFile;

/**
 * Aggregates style types across services and handles style import and export.
 */
public interface ICenterService {
    /**
     * 聚合所有类型风格
     * @param userId
     * @param engineUrl
     * @param keyword
     * @param isSys
     * @param pageSize
     * @param type
     * @param isPublic
     * @return
     */
    public Map<String, Object> getStyle(HttpServletRequest request,Long userId, String engineUrl, String keyword, Integer isSys, String style, Integer pageSize, Integer type, Integer isPublic) ;

    /**
     * 导出风格
     * @param keyword
     * @param engineUrl
     * @return
     * @throws Exception
     */
    public String exportStyle(String keyword, Long engineUrl) throws Exception;

    /**
     * 导入风格
     * @param file
     * @return
     * @throws Exception
     */
    public Map<String, List<String>> parseStyleFile(MultipartFile file) throws Exception;

    /**
     * 导入数据
     * @param dataObj
     * @param overwrite
     */
    public Map<String, Object> importStyle(Map<String, List<String>> dataObj, Long overwrite)throws Exception;

    /**
     * 提交入库
     * @param token
     */
    public void commitStyle(String token, Long engineUrl)throws Exception;

    /**
     * 修改服务
     * @param serviceName
     * @param type
     * @return
     */
    public boolean editService(String serviceName, String type) throws Exception;

    /**
     * 下载数据
     * @param serverAsName
     * @return
     */
    public File downloadData(String serverAsName, Long engineUrl) throws Exception;
}
