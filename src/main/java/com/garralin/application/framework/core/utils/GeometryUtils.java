package com.garralin.application.framework.core.utils;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

public class GeometryUtils {

	/** Returns null when the text is not valid WKT. */
	public static Geometry getGeometryFromWkt(String wkt) {
		try {
			return new WKTReader().read(wkt);
		} catch (ParseException | RuntimeException e) {
			return null;
		}
	}
}
