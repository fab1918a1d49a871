// Stand-in for GeoTools' file store finder: only shapefiles.
package org.geotools.data;

import org.geotools.data.shapefile.ShapefileDataStore;

import java.io.File;

public class FileDataStoreFinder {
    public static ShapefileDataStore getDataStore(File file) {
        return new ShapefileDataStore(file);
    }
}
