/*
 * Parses WKT into a JTS Point, optionally setting its SRID.
 */
package com.garralin.application.framework.core.utils;

import org.locationtech.jts.geom.Point;

public class PointUtils {

	/** Parses WKT "POINT(x y)". */
	public static Point getPointByWkt(String wkt) {
		// Text that is not WKT gives null, while valid WKT of another geometry kind throws
		// ClassCastException.
		return (Point) GeometryUtils.getGeometryFromWkt(wkt);
	}

	public static Point getPointByWkt(String wkt, Integer srid) {
		Point point = getPointByWkt(wkt);
		point.setSRID(srid);
		return point;
	}
}
