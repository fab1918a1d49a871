/*
 * Serves style thumbnails as image bytes or data URIs. thumb reads a stored base64 data URI for a
 * style id through the DAO and decodes it. When nothing is stored, it falls back to a bundled
 * default.png that is read once and then cached in a static field. getThumb instead builds a
 * bounding box around a center point and has the internal map server export the style over it,
 * reprojecting the box to EPSG:3857 when asked. It returns the image as a JPEG data URI.
 */
package com.garralin.rescenter.style.service.impl;

import com.garralin.application.framework.core.utils.BboxUtils;
import com.garralin.application.framework.core.utils.PointUtils;
import com.garralin.dataserver.constants.ConfigConstants;
import com.garralin.rescenter.base.utils.HttpConnectionUtil;
import com.garralin.rescenter.style.bean.query.BaseStyleQueryBean;
import com.garralin.rescenter.style.dao.TbimeVtileStyleDao;
import com.garralin.rescenter.style.service.IThumbStyleService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import org.apache.commons.lang.StringUtils;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ThumbStyleServiceImpl implements IThumbStyleService {

	private final Logger logger = LoggerFactory.getLogger(ThumbStyleServiceImpl.class);

	@Autowired
	TbimeVtileStyleDao tbimeVtileStyleDao;

	@Autowired
	JdbcTemplate jdbcTemplate;

	public static String DEFAULT_THUMB_PATH = "";

	/**
	 * Filled by thumb the first time a style has no stored thumbnail, then returned by each later
	 * such call, so all those callers share one array.
	 */
	public static byte[] DEFAULT_THUMB_BYTE = null;

	@Override
	public byte[] thumb(BaseStyleQueryBean filter) throws IOException {
		String id = filter.getId();
		if (StringUtils.isNotEmpty(id)) {
			String thumb = tbimeVtileStyleDao.getThumb(id);
			if (StringUtils.isEmpty(thumb)) {
				if (DEFAULT_THUMB_BYTE == null) {
					DEFAULT_THUMB_BYTE = getDefaultThumb();
				}
				// 返回默认图片
				return DEFAULT_THUMB_BYTE;

			}
			// Expects a data URI such as "data:image/png;base64,QUJD": splitting on commas gives
			// ["data:image/png;base64", "QUJD"] and only index 1 is decoded, here into the bytes
			// of "ABC"; a value with no comma throws at index 1.
			String base64Str = thumb.split(",")[1];
			return Base64.getDecoder().decode(base64Str);
		}
		return null;
	}

	@Override
	public byte[] getDefaultThumb() throws IOException {
		ClassLoader cl = this.getClass().getClassLoader();
		// getResourceAsStream returns null when default.png is not on the classpath, and the read
		// loop below then throws NullPointerException.
		InputStream is = cl.getResourceAsStream("default.png");
		return InputStreamToByte(is);
	}

	private byte[] InputStreamToByte(InputStream is) throws IOException {
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int len = 0;
		byte[] buffer = new byte[1024];
		// read returns the count actually filled, or -1 at end of stream, so only len bytes are
		// copied; a 2500-byte file arrives as 1024, 1024 and 452.
		while ((len = is.read(buffer)) != -1) {
			bytestream.write(buffer, 0, len);
		}
		byte[] data = bytestream.toByteArray();
		bytestream.close();
		return data;
	}


	@Override
	public String getThumb(BaseStyleQueryBean filter, String center, Integer level, Boolean isProject) throws Exception{
		String belongService = filter.getBelongService();
		String styleId = filter.getStyleId();
		Integer srid = 4326;
		// A null isProject counts as false, so the center WKT is parsed with SRID 4326 unless
		// isProject is true.
		if(isProject != null && isProject) {
			srid = 3857;
		}
		Geometry centerPoint = PointUtils.getPointByWkt(center,srid);
		Double[] bbox = BboxUtils.getBbox(centerPoint,level);
		if(isProject != null && isProject) {
			// JTS Envelope takes (x1, x2, y1, y2), so entries 1 and 3 form the first axis and 0
			// and 2 the second; this matches GeoTools decoding EPSG:4326 with latitude as its
			// first axis by default.
			Envelope e = new Envelope(bbox[1],bbox[3],bbox[0],bbox[2]);
			CoordinateReferenceSystem geographic = CRS.decode("EPSG:4326");
			CoordinateReferenceSystem project = CRS.decode("EPSG:3857");
			MathTransform transform = CRS.findMathTransform(geographic, project, false);
			Envelope projected = JTS.transform(e,transform);
			bbox = new Double[]{projected.getMinX(),projected.getMinY(),projected.getMaxX(),projected.getMaxY()};
		}
		String bboxStr = StringUtils.join(bbox,',');
		String url = ConfigConstants.defaultMapServerInnerAddr  + "/vmap/" + belongService + "/export?styleId=" + styleId
				+ "&bbox=" + bboxStr + "&l=" + level + "&withlabel=1";
		// An empty or null result is logged with the full request URL and returns null; otherwise
		// the text is wrapped in the same comma-separated data URI shape that thumb splits.
		String result = HttpConnectionUtil.getImage(url);
		if(StringUtils.isEmpty(result)) {
			logger.error("获取默认缩略图失败，请求地址" + url);
			return null;
		}else {
			return "data:image/jpeg;base64," + result;
		}

	}}
