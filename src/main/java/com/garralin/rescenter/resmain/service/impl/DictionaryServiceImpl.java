/*
 * Supplies lookup tables that turn stored numeric codes into display labels. A static block builds
 * one code-to-label map per coded field and registers each in a single shared map under a string
 * key. The upload, spatialization and cache status maps sit one level deeper, under "statusType".
 * getDictionary adds the resource classification names from the classify service under "classes"
 * and returns that same shared map, so every caller receives the same object.
 */
package com.garralin.rescenter.resmain.service.impl;

import com.garralin.dataserver.constants.ResourcesTypeConstants;
import com.garralin.rescenter.resmain.dto.TbresResourcesClassify;
import com.garralin.rescenter.resmain.service.IDictionaryService;
import com.garralin.rescenter.resmain.service.IResourcesClassifyService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DictionaryServiceImpl implements IDictionaryService {

    /**
     * Filled once when the class loads. Keys are field names and values are code-to-label maps,
     * except "statusType", whose value is itself a map of maps; getDictionary writes one more
     * entry into it on each call.
     */
    private static final Map<String,Object> dictionary = new HashMap<>();
    @Autowired IResourcesClassifyService resourcesClassifyService;
    static{
        // Each local map is keyed by the code stored for its field, and none is visible to callers
        // until it is put into the dictionary at the end of the block.
        Map<Integer,String>ordersType  =new HashMap<>();
        Map<Integer,String>resourceType=new HashMap<>();
        Map<Integer,String>dataSource=new HashMap<>();
        Map<Integer,String>serviceSource=new HashMap<>();
        Map<Integer,String>serviceType=new HashMap<>();
        Map<Integer,String>dataType=new HashMap<>();
        Map<Integer,String>dbType=new HashMap<>();
        Map<Integer,String>materialSort=new HashMap<>();
        Map<Integer,String>approvalStatus=new HashMap<>();
        Map<Integer,String>secClass=new HashMap<>();
        Map<Integer,String>previewAble=new HashMap<>();
        Map<Integer,String>authType=new HashMap<>();
        Map<Integer,String>sepType=new HashMap<>();
        Map<Integer,String>encodingType=new HashMap<>();
        Map<Integer,String>publishStatus=new HashMap<>();
        Map<String, Object>statusType=new HashMap<>();
        Map<Integer,String>upload=new HashMap<>();
        Map<Integer,String>spatialization=new HashMap<>();
        Map<Integer,String>cache=new HashMap<>();
        Map<Integer,String>pubRang=new HashMap<>();
        Map<Integer,String>sridType=new HashMap<>();
        Map<Integer,String>resSource=new HashMap<>();
        // Code 0 here stands for the whole set, while resourceType below offers only the concrete
        // codes 1 and 2.
        ordersType.put(0,"全部");
        ordersType.put(1,"数据");
        ordersType.put(2,"服务");

        resourceType.put(1,"数据");
        resourceType.put(2,"服务");

        resSource.put(0,"本地注册");
        resSource.put(1,"用户发布");
        resSource.put(2,"外部注册");

        dataSource.put(0,"本地上传");
        dataSource.put(1,"外部注册");
        dataSource.put(2,"资源中心");

        serviceSource.put(0,"在线定制");
        serviceSource.put(1,"外部注册");
        serviceSource.put(2,"资源中心");
        serviceSource.put(3,"系统公开");

        // Service type codes sit in the 2000 range and data type codes below in the 1000 range;
        // three service entries take their codes from ResourcesTypeConstants rather than from
        // literals.
        serviceType.put(2001,"WMTS");
        serviceType.put(2002,"WMS");
        serviceType.put(2003,"MapServer");
        serviceType.put(2004,"VTS");
        serviceType.put(2005,"专题图服务");
        serviceType.put(ResourcesTypeConstants.WFS_SERVICE,"WFS");
        serviceType.put(ResourcesTypeConstants.REST_SERVICE,"REST");
        serviceType.put(ResourcesTypeConstants.URL_SERVICE,"URL");

        dataType.put(1001,"矢量数据");
        dataType.put(1002,"文件数据");
        dataType.put(1003,"矢量瓦片数据");
        dataType.put(1004,"行政区划数据");

        // Codes 999 and 2 carry the same label, so the label alone cannot tell these two states
        // apart.
        publishStatus.put(999,"未共享");
        publishStatus.put(0 ,"审核中");
        publishStatus.put(1 ,"已共享");
        publishStatus.put(2 ,"未共享");

        //上传状态
        upload.put(0,"上传中");
        upload.put(1,"上传完成");
        upload.put(2,"上传失败");
        //空间化状态
        spatialization.put(0,"空间化中");
        spatialization.put(1,"空间化完成");
        spatialization.put(2,"空间化失败");
        //缓存状态
        cache.put(0,"缓存中");
        cache.put(1,"缓存完成");
        cache.put(2,"缓存失败");


        // All three status maps use 0 for in progress, 1 for finished and 2 for failed, so a
        // client first picks the map by status kind and then the code; for example, statusType,
        // then cache, then 1 gives the cache-finished label.
        statusType.put("upload",upload);
        statusType.put("spatialization",spatialization);
        statusType.put("cache",cache);


        dbType.put(1,"Highgo");
        dbType.put(3,"Oracle");
        dbType.put(4,"MySQL");

        materialSort.put(3001,"符号");
        materialSort.put(3002,"纹理");
        materialSort.put(3003,"水印");

        approvalStatus.put(0,"审核中");
        approvalStatus.put(1,"审核通过");
        approvalStatus.put(2,"退回");

        secClass.put(0,"公开");
        secClass.put(1,"内部");
        secClass.put(2,"秘密");
        secClass.put(3,"机密");
        secClass.put(4,"绝密");

        pubRang.put(0,"不公开");
        pubRang.put(1,"指定政府部门");
        pubRang.put(2,"所有政府部门");
        pubRang.put(3,"社会公众");

        previewAble.put(0,"否");
        previewAble.put(1,"是");

        authType.put(0,"全部公开");
        authType.put(2,"内部授权");

        sepType.put(1,"逗号(英文)");
        sepType.put(2,"空格");
        sepType.put(3,"tab键");

        encodingType.put(0,"UTF-8");
        encodingType.put(1,"GBK");

        // Keys are EPSG spatial reference codes, for example 4326 for WGS 84 and 3857 for Web
        // Mercator.
        sridType.put(4326,"wgs84");
        sridType.put(4490,"cgcs2000");
        sridType.put(3857,"Web Mercator");
        sridType.put(4610,"xian80");
        sridType.put(4214,"beijing1954");


        // Registration order does not matter in a HashMap; each key is what clients use to fetch
        // the table.
        dictionary.put("ordersType",ordersType);
        dictionary.put("resourceType",resourceType);
        dictionary.put("dataSource",dataSource);
        dictionary.put("serviceType",serviceType);
        dictionary.put("dataType",dataType);
        dictionary.put("dbType",dbType);
        dictionary.put("materialSort",materialSort);
        dictionary.put("approvalStatus",approvalStatus);
        dictionary.put("secClass",secClass);
        dictionary.put("previewAble",previewAble);
        dictionary.put("authType",authType);
        dictionary.put("sepType",sepType);
        dictionary.put("encodingType",encodingType);
        dictionary.put("sridType",sridType);
        dictionary.put("publishStatus",publishStatus);
        dictionary.put("serviceSource",serviceSource);
        dictionary.put("statusType",statusType);
        dictionary.put("pubRang",pubRang);
        dictionary.put("resSource",resSource);
    }

    @Override
    public Map<String, Object> getDictionary() throws Exception {
        // Asks for page 0 with a size of 99999 and no filter so that all classifications come back
        // in one page. The cast requires the service to return a Spring Data Page.
        Page<TbresResourcesClassify> classes = (Page<TbresResourcesClassify>) resourcesClassifyService.list(0, 99999, null);
        List<TbresResourcesClassify> classesList = classes.getContent();
        // Maps each classification's type code to its name. Collectors.toMap throws
        // IllegalStateException if two classifications share a type, and a null name makes it
        // throw NullPointerException.
        Map<Integer, String> classesMap = classesList.stream().collect(
                Collectors.toMap(classItem -> classItem.getType(),
                        classItem -> classItem.getName()));
        // Replaces the previous "classes" entry in the shared static map, so holders of the
        // returned map see the latest call's result.
        dictionary.put("classes", classesMap);
        return dictionary;
    }


}
