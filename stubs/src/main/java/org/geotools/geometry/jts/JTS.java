// Stand-in for GeoTools' JTS helper: transforms an envelope by its four corners.
package org.geotools.geometry.jts;

import org.locationtech.jts.geom.Envelope;
import org.opengis.referencing.operation.MathTransform;

public class JTS {
    /**
     * Declares no TransformException, unlike GeoTools' JTS.transform.
     */
    public static Envelope transform(Envelope envelope, MathTransform transform) {
        Envelope result = new Envelope();
        for (double x : new double[]{envelope.getMinX(), envelope.getMaxX()}) {
            for (double y : new double[]{envelope.getMinY(), envelope.getMaxY()}) {
                double[] p = transform.transform(x, y);
                result.expandToInclude(p[0], p[1]);
            }
        }
        return result;
    }
}
