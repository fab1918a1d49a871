// Stand-in for GeoTools' feature collection: an iterator over the features.
package org.geotools.data.simple;

import org.opengis.feature.simple.SimpleFeature;

import java.util.Iterator;

public interface SimpleFeatureCollection {
    Iterator<SimpleFeature> features();
}
