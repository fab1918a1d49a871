// Stand-in for GeoTools' CRS factory: EPSG:4326 (GeoTools' axis order, latitude first) to EPSG:3857 by the closed spherical Mercator formula.
package org.geotools.referencing;

import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;

public class CRS {
    private static final double R = 6378137;

    public static CoordinateReferenceSystem decode(String code) {
        if (!"EPSG:4326".equals(code) && !"EPSG:3857".equals(code)) {
            throw new UnsupportedOperationException("不支持的空间参考" + code);
        }
        return () -> code;
    }

    /**
     * The lenient flag is ignored here, unlike GeoTools, where it lets a transform be built even
     * when datum-shift parameters are missing.
     */
    public static MathTransform findMathTransform(CoordinateReferenceSystem source, CoordinateReferenceSystem target, boolean lenient) {
        if (!"EPSG:4326".equals(source.getCode()) || !"EPSG:3857".equals(target.getCode())) {
            throw new UnsupportedOperationException("不支持的坐标转换" + source.getCode() + "->" + target.getCode());
        }
        return (lat, lon) -> new double[]{R * Math.toRadians(lon), R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2))};
    }
}
