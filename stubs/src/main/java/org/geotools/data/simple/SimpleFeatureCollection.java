// Stand-in for GeoTools' feature collection: an iterator over the features.
package org.geotools.data.simple;

public interface SimpleFeatureCollection {
    SimpleFeatureIterator features();
}
