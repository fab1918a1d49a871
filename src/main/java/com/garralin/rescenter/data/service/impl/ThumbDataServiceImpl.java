/*
 * Returns a data record's thumbnail as image bytes by decoding the Base64 part of the stored data
 * URL, and falls back to a bundled default.png whose bytes are loaded once and kept in a static
 * field shared by every instance.
 */
package com.garralin.rescenter.data.service.impl;

import com.garralin.dataserver.mvc.dao.TbimeCustomDataDao;
import com.garralin.rescenter.data.bean.query.BaseDataQueryBean;
import com.garralin.rescenter.data.service.IThumbDataService;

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
public class ThumbDataServiceImpl implements IThumbDataService {
	
	@Autowired
	TbimeCustomDataDao tbimeCustomDataDao;
	
	@Autowired
	JdbcTemplate jdbcTemplate;
	
	public static String DEFAULT_THUMB_PATH = "";
	
	public static byte[] DEFAULT_THUMB_BYTE = null;
	
	@Override
	public byte[] thumb(BaseDataQueryBean filter) throws IOException {
		Long id = filter.getId();
		if(id != null) {
			// A record with no stored thumbnail gets the default image; a null id returns null.
			String thumb = tbimeCustomDataDao.getThumb(id);
			if(StringUtils.isEmpty(thumb)) {
				// The default image is read only on first need and then reused from the static
				// field.
				if(DEFAULT_THUMB_BYTE == null) {
					DEFAULT_THUMB_BYTE = getDefaultThumb();
				}
				return DEFAULT_THUMB_BYTE;
			}
			// The stored value is a data URL, so the text after the first comma is the Base64
			// payload: "data:image/png;base64,iVBOR..." yields "iVBOR...".
			String base64Str=thumb.split(",")[1];
			return Base64.getDecoder().decode(base64Str);
		}
		return null;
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
		// Copies the stream in chunks of up to 1024 bytes until read returns -1, then returns
		// everything collected.
		while ((ch = is.read(buffer)) != -1) {   
			bytestream.write(buffer,0,ch);    
		}   
		byte data[] = bytestream.toByteArray();  
		bytestream.close();   
		return data;   
	} 

}
