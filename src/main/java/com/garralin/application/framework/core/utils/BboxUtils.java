package com.garralin.application.framework.core.utils;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;

public class BboxUtils {

	/** [minX, minY, maxX, maxY] in degrees of one 256px tile at the given level, centred on the point. */
	public static Double[] getBbox(Geometry center, Integer level) {
		Point p = center.getCentroid();
		// Level 0 gives half 180, a 360-degree box; level 1 gives half 90.
		double half = 180.0 / Math.pow(2, level);
		return new Double[] {p.getX() - half, p.getY() - half, p.getX() + half, p.getY() + half};
	}
}
