// Stand-in for GeoTools' feature source: the features of one store.
package org.geotools.data.simple;

import java.io.IOException;

public interface SimpleFeatureSource {
    SimpleFeatureCollection getFeatures() throws IOException;
}
