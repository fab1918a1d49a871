// Stand-in for GeoTools' feature iterator: the features of a collection, one by one, closed after use.
package org.geotools.data.simple;

import org.opengis.feature.simple.SimpleFeature;

/**
 * Not Closeable here, unlike GeoTools' feature iterator.
 */
public interface SimpleFeatureIterator {
    boolean hasNext();

    SimpleFeature next();

    void close();
}
