/*
 * Serves resource thumbnails as raw image bytes. thumb reads the stored thumbnail text for an id
 * through the DAO and decodes the Base64 text between the first and second comma. When the stored
 * value is empty it falls back to default.png, which is read from the classpath once and then kept
 * in a static field.
 */
package com.garralin.rescenter.resmain.service.impl;

import com.garralin.rescenter.resmain.dao.TbresResourcesDao;
import com.garralin.rescenter.resmain.service.IResourceThumbService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ResourceThumbServiceImpl implements IResourceThumbService {
    @Autowired TbresResourcesDao tbresResourcesDao;
    /**
     * Filled by thumb on the first fallback and shared by all instances; null means not yet
     * loaded.
     */
    public static byte[] DEFAULT_THUMB_BYTE=null;



    @Override
    public byte[] thumb(String id) throws IOException {
        if(null != id) {
            String thumb=tbresResourcesDao.getThumb(id);
            if (StringUtils.isEmpty(thumb)){//当前资源不存在thumb值，使用默认
                if(null==DEFAULT_THUMB_BYTE){
                    DEFAULT_THUMB_BYTE=getDefaultThumb();
                }
                return DEFAULT_THUMB_BYTE;
            }else if(!StringUtils.isEmpty(thumb)&&thumb.split(",").length>=2){
                String base64Str=thumb.split(",")[1];
                return Base64.getDecoder().decode(base64Str);
            }

        }
        return  null;
    }

    @Override
    public byte[] getDefaultThumb() throws IOException {
        InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("default.png");
        return InputStreamToByte(inputStream);
    }
    //读取输入流的全部字节
    private byte[] InputStreamToByte(InputStream is) throws IOException {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;
        byte[] buffer=new byte[1024];
        // Reads in chunks of up to 1024 bytes until read returns -1, writing only the ch bytes
        // actually filled in each pass.
        while ((ch = is.read(buffer)) != -1) {
            bytestream.write(buffer,0,ch);
        }
        byte imgdata[] = bytestream.toByteArray();
        bytestream.close();
        return imgdata;
    }


}
