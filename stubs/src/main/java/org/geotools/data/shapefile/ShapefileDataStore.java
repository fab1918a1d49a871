// Stand-in for GeoTools' shapefile store: reads the 2-D geometries of the .shp file record by record (point, polyline, polygon, multipoint and their Z/M forms); the .dbf is not read.
package org.geotools.data.shapefile;

import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.data.simple.SimpleFeatureSource;
import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.algorithm.PointLocation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;
import org.opengis.feature.simple.SimpleFeature;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class ShapefileDataStore {
    private static final GeometryFactory FACTORY = new GeometryFactory();
    private final File shp;

    public ShapefileDataStore(File shp) {
        this.shp = shp;
    }

    /**
     * The charset argument is ignored here, unlike GeoTools, where it sets the encoding used to
     * read the text attributes of the .dbf file.
     */
    public void setCharset(Charset charset) {
    }

    // The store keeps no file open: the .shp is mapped and its channel closed when the features are read.
    public void dispose() {
    }

    public SimpleFeatureSource getFeatureSource() {
        return () -> {
            ByteBuffer file;
            try (FileChannel channel = FileChannel.open(shp.toPath())) {
                file = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            }
            if (file.limit() < 100 || file.getInt(0) != 9994) {
                throw new IOException(shp.getName() + "不是shp文件");
            }
            return () -> records(file.duplicate().position(100));
        };
    }

    private static SimpleFeatureIterator records(ByteBuffer buf) {
        return new SimpleFeatureIterator() {
            public boolean hasNext() {
                return buf.remaining() >= 12;
            }

            public SimpleFeature next() {
                if (!hasNext()) {
                    throw new NoSuchElementException("shp文件中没有要素");
                }
                buf.order(ByteOrder.BIG_ENDIAN).getInt();
                int end = buf.position() + 4 + buf.getInt() * 2;
                Geometry geometry = read(buf.order(ByteOrder.LITTLE_ENDIAN));
                buf.position(end);
                return () -> geometry;
            }

            // Nothing is released here because the mapped buffer holds no open channel, unlike
            // GeoTools, where closing the iterator releases the underlying shapefile readers.
            public void close() {
            }
        };
    }

    private static Geometry read(ByteBuffer b) {
        int type = b.getInt();
        switch (type) {
            case 0:
                return null;
            case 1: case 11: case 21:
                return FACTORY.createPoint(new Coordinate(b.getDouble(), b.getDouble()));
            case 8: case 18: case 28:
                b.position(b.position() + 32);
                return FACTORY.createMultiPointFromCoords(points(b, b.getInt()));
            case 3: case 13: case 23: case 5: case 15: case 25:
                b.position(b.position() + 32);
                int[] starts = new int[b.getInt() + 1];
                starts[starts.length - 1] = b.getInt();
                for (int i = 0; i < starts.length - 1; i++) {
                    starts[i] = b.getInt();
                }
                List<Coordinate[]> parts = new ArrayList<>();
                for (int i = 0; i < starts.length - 1; i++) {
                    parts.add(points(b, starts[i + 1] - starts[i]));
                }
                return type % 10 == 3 ? FACTORY.createMultiLineString(parts.stream().map(FACTORY::createLineString).toArray(LineString[]::new))
                        : polygons(parts);
            default:
                throw new IllegalArgumentException("不支持的shp几何类型" + type);
        }
    }

    private static Coordinate[] points(ByteBuffer b, int n) {
        Coordinate[] points = new Coordinate[n];
        for (int i = 0; i < n; i++) {
            points[i] = new Coordinate(b.getDouble(), b.getDouble());
        }
        return points;
    }

    // Clockwise rings are shells, counter-clockwise ones holes of the smallest shell around them; with no clockwise ring all are shells.
    private static Geometry polygons(List<Coordinate[]> rings) {
        List<LinearRing> shells = new ArrayList<>();
        List<LinearRing> holes = new ArrayList<>();
        for (Coordinate[] ring : rings) {
            (Orientation.isCCW(ring) ? holes : shells).add(FACTORY.createLinearRing(ring));
        }
        if (shells.isEmpty()) {
            shells = holes;
            holes = new ArrayList<>();
        }
        List<List<LinearRing>> holesOf = new ArrayList<>();
        shells.forEach(s -> holesOf.add(new ArrayList<>()));
        for (LinearRing hole : holes) {
            int best = -1;
            for (int i = 0; i < shells.size(); i++) {
                LinearRing shell = shells.get(i);
                if (shell.getEnvelopeInternal().covers(hole.getEnvelopeInternal())
                        && PointLocation.isInRing(hole.getCoordinateN(0), shell.getCoordinates())
                        && (best < 0 || shells.get(best).getEnvelopeInternal().covers(shell.getEnvelopeInternal()))) {
                    best = i;
                }
            }
            if (best < 0) {
                shells.add(hole);
                holesOf.add(new ArrayList<>());
            } else {
                holesOf.get(best).add(hole);
            }
        }
        Polygon[] polygons = new Polygon[shells.size()];
        for (int i = 0; i < polygons.length; i++) {
            polygons[i] = FACTORY.createPolygon(shells.get(i), holesOf.get(i).toArray(new LinearRing[0]));
        }
        return FACTORY.createMultiPolygon(polygons);
    }
}
