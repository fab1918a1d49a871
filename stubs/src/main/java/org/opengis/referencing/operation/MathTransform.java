// Stand-in for the OpenGIS coordinate transform: one 2-D point at a time.
package org.opengis.referencing.operation;

public interface MathTransform {
    /**
     * The OpenGIS MathTransform has no such method; it transforms DirectPositions or coordinate
     * arrays.
     */
    double[] transform(double x, double y);
}
