package com.garralin.rescenter.style.service;

import com.garralin.rescenter.style.bean.query.BaseStyleQueryBean;
import com.garralin.rescenter.style.dto.TbimeCustomStyleInfo;
import com.garralin.rescenter.style.dto.TbimeVtileStyle;
import com.garralin.rescenter.style.dto.VTbimeCustomStyleInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Style operations shared by personal and system styles; the engineUrl parameters point at the
 * rendering engine that holds style content.
 */
public interface IBaseStyleService {
    /**
     * 保存样式
     * @param name
     * @param content
     * @param userId
     */
    public TbimeCustomStyleInfo save(String name,byte[] content,Long userId, Boolean isPublic) throws Exception;

    /**
     * 根据id获取样式
     * @param userId
     * @param id
     * @param engineUrl
     * @return
     */
    public VTbimeCustomStyleInfo getStyle(Long userId, String id, String engineUrl)throws Exception;

    /**
     * 存入系统风格
     * @param styleInfo
     */
    public TbimeVtileStyle saveSystemStyle(TbimeVtileStyle styleInfo, Boolean refresh, boolean isBatch) throws Exception;

    /**
     * 将风格存入渲染引擎
     * @param id
     * @param engineUrl
     * @param content
     */
    public void saveStyle2Engine(String id, String engineUrl, byte[] content)throws Exception;

    /**
     * 系统切图风格获取
     * @param engineUrl
     * @param keyword
     * @param nameSpaces
     */
    public List<VTbimeCustomStyleInfo> getSystemStyleList(String keyword,
          String nameSpaces,String engineUrl, Integer type,Integer page,Integer rows,Integer sf) throws Exception;

    /**
     * 删除
     * @param id
     * @param userId
     */
    public void delete(String id,Long userId);

    /**
     * 后去所有系统风格
     * @param engineUrl
     * @param keyword
     * @return
     */
    public List<VTbimeCustomStyleInfo> getSystemStylesList(String keyword,String engineUrl,Integer page,Integer pageSize) throws Exception;

    /**
     * 获取个人风格列表
     * @param userId
     */
    public Map<String, Object> list(BaseStyleQueryBean baseStyleQueryBean, String engineUrl, Long userId);

    /**
     * 统计风格总数
     * @param userId
     * @return
     */
    public Long count(Long userId);

    /**
     * 设置公开状态
     * @param id
     * @param status
     * @param userId
     */
    public void setPublic(String id, Integer status, Long userId);

    /**
     * 删除样式
     * @param id
     * @param userId
     */
    public void deleteByService(String id, Long userId)throws Exception;

    /**
     * 导出所有有关信息
     * @param id
     * @param engineUrl
     * @param userId
     * @return
     */
    public File export(String id,String engineUrl, Long userId)throws IOException;

    /**
     * 导出风格到Excel
     * @param types
     * @param ids
     * @return
     * @throws Exception
     */
    public File exportStyle2Excel(String types, String resType ,int[] ids)throws Exception;

    /**
     * 批量删除
     * @param ids
     * @param userId
     */
    public void batchDelete(String[] ids, Long userId);

    /**
     * 添加静态图存储数据
     * @param type
     * @param name
     * @param id
     */
    public void addPublicStyle(String type, String name, String id);
}
