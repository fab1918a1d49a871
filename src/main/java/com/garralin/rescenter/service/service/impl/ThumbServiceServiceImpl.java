/*
 * Turns a service id into thumbnail bytes. The stored thumb string is split on commas and its
 * second piece is Base64-decoded. An empty or missing thumb falls back to the default.png
 * classpath resource, which is read once and kept in a static field shared by all instances.
 */
package com.garralin.rescenter.service.service.impl;

import com.garralin.rescenter.service.bean.query.BaseServiceQueryBean;
import com.garralin.rescenter.service.dao.TbimeCustomServiceDao;
import com.garralin.rescenter.service.service.IThumbServiceService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ThumbServiceServiceImpl implements IThumbServiceService {

    @Autowired
    TbimeCustomServiceDao tbimeCustomServiceDao;

    @Autowired
    JdbcTemplate jdbcTemplate;

    public static String DEFAULT_THUMB_PATH = "";
    /**
     * Null until the first request that needs the default image; after that every such request
     * returns this same array.
     */
    public static byte[] DEFAULT_THUMB_BYTE = null;

    @Override
    public byte[] thumb(BaseServiceQueryBean filter) throws IOException {
        String id = filter.getId();
        if(StringUtils.isNotEmpty(id)){
            String thumb = tbimeCustomServiceDao.getThumb(id);
            if (StringUtils.isEmpty(thumb)) {
                if (DEFAULT_THUMB_BYTE == null) {
                    DEFAULT_THUMB_BYTE = getDefaultThumb();
                }
                return DEFAULT_THUMB_BYTE;

            } else {
                // Uses only the text between the first and second comma, e.g. "prefix,QUJD"
                // decodes "QUJD"; a thumb with no comma throws ArrayIndexOutOfBoundsException.
                String base64Str = thumb.split(",")[1];
                return Base64.getDecoder().decode(base64Str);
            }

        }
        // A null or empty id gets null, not the default image.
        return null;
    }

    @Override
    public byte[] getDefaultThumb() throws IOException {
        // Looks up default.png at the root of the classpath on each call; only thumb caches the
        // result.
        InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("default.png");
        return InputStreamToByte(inputStream);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the ch bytes filled on each
     * pass.
     */
    private byte[] InputStreamToByte(InputStream is) throws IOException {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;
        byte[] buffer = new byte[1024];
        while ((ch = is.read(buffer)) != -1) {
            bytestream.write(buffer,0,ch);
        }
        byte data[] = bytestream.toByteArray();
        bytestream.close();
        return data;
    }
}
