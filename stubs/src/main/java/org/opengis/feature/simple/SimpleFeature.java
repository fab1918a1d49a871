// Stand-in for the OpenGIS feature GeoTools returns: here only its geometry.
package org.opengis.feature.simple;

public interface SimpleFeature {
    Object getDefaultGeometry();
}
