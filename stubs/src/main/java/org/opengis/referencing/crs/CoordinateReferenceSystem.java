// Stand-in for the OpenGIS coordinate reference system: only its EPSG code.
package org.opengis.referencing.crs;

public interface CoordinateReferenceSystem {
    /**
     * GeoTools' CRS objects have no getCode; their codes come from getIdentifiers().
     */
    String getCode();
}
