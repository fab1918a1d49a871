// Stand-in for GeoTools' JTS factory finder: a default GeometryFactory; the hints are ignored.
package org.geotools.geometry.jts;

import org.locationtech.jts.geom.GeometryFactory;

public class JTSFactoryFinder {
    public static GeometryFactory getGeometryFactory(Object hints) {
        return new GeometryFactory();
    }
}
