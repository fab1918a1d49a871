/*
 * Returns a fence's thumbnail as image bytes by decoding the Base64 part of the stored data URL,
 * and falls back to a bundled default.png whose bytes are loaded once and kept in a static field
 * shared by every instance of this class.
 */
package com.garralin.rescenter.data.service.impl;

import com.garralin.rescenter.data.dao.TbimeCustomFenceDao;
import com.garralin.rescenter.data.service.IThumbFenceService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ThumbFenceServiceImpl implements IThumbFenceService {
	
	private final Logger logger = LoggerFactory.getLogger(ThumbFenceServiceImpl.class);
	
	@Autowired
	TbimeCustomFenceDao fenceDao;
	
	@Autowired
	JdbcTemplate jdbcTemplate;
	
	public static String DEFAULT_THUMB_PATH = "";
	
	public static byte[] DEFAULT_THUMB_BYTE = null;
	
	@Override
	public byte[] thumb(String id) throws IOException {
		// Both a null and an empty id return null without touching the database.
		if(StringUtils.isNotEmpty(id)) {
			String thumb = fenceDao.getThumb(id);
			if(StringUtils.isEmpty(thumb)) {
				// The default image is read from the classpath only the first time it is needed
				// and then reused from the static field.
				if(DEFAULT_THUMB_BYTE == null) {
					DEFAULT_THUMB_BYTE = getDefaultThumb();
				}
				return DEFAULT_THUMB_BYTE;
			}
			// The stored value is a data URL, so the text after the first comma is the Base64
			// payload: "data:image/png;base64,iVBOR..." yields "iVBOR...".
			String base64Str=thumb.split(",")[1];
			return Base64.getDecoder().decode(base64Str);
		} else {
			return null;
		}
	}

	@Override
	public byte[] getDefaultThumb() throws IOException {
		InputStream inputStream  = this.getClass().getClassLoader().getResourceAsStream("default.png");
		return InputStreamToByte(inputStream);
	}
	
	private byte[] InputStreamToByte(InputStream is) throws IOException {   
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();   
		int ch;   
		byte[] buffer = new byte[1024];
		// Copies the stream in chunks of up to 1024 bytes until read returns -1, then returns the
		// collected bytes.
		while ((ch = is.read(buffer)) != -1) {   
			bytestream.write(buffer,0,ch);    
		}   
		byte data[] = bytestream.toByteArray();  
		bytestream.close();   
		return data;   
	} 

}
