/*
 * Picks a zoom level index at which a bounding box fits a fixed 1366 by 700 pixel view, using a
 * table of per-level resolutions that halve from each level to the next.
 */
package com.garralin.rescenter.service.utils;

public class ZoomUtils {

    private static final double[] resolution =
            {1.40625, 0.703125, 0.3515625, 0.17578125, 0.087890625, 0.0439453125, 0.02197265625, 0.010986328125,
                    0.0054931640625, 0.00274658203125, 0.001373291015625, 0.0006866455078125, 0.00034332275390625,
                    0.000171661376953125, 0.0000858306884765625, 0.00004291534423828125, 0.00002145767211914062,
                    0.00001072883605957031, 0.00000536441802978515, 0.00000268220901489257, 0.000001341104507446289,
                    0.0000006705522537231445};

    private static final int pxWidth = 1366;
    private static final int pxHeight = 700;

    private static final int MIN_LEVEL = 5;

    public static Integer getZoom(Double left, Double top, Double right, Double bottom) {
        if (left == null || top == null || right == null || bottom == null) {
            return null;
        }

        double dataWidth = Math.abs(right - left);
        double dataHeight = Math.abs(top - bottom);

        // Scans from the finest level toward level 0 and returns the deepest level whose view is
        // strictly larger in both directions. E.g. a box 1.0 wide and 0.5 high fails at 11 (width
        // about 0.94) and returns 10 (about 1.88 by 0.96).
        for (int i = resolution.length - 1; i >= 0; i--) {
            double width = resolution[i] * pxWidth;
            double height = resolution[i] * pxHeight;
            if (width > dataWidth && height > dataHeight) {
                return i;
            }
        }
        // Reached only when even level 0 is too small, meaning width of at least 1920.9375 or
        // height of at least 984.375; it returns 5, not 0.
        return MIN_LEVEL;
    }
}
