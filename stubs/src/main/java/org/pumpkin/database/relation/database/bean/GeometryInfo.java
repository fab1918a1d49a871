// Stand-in for the pumpkin JDBC library's geometry column description, as PostGIS geometry_columns gives it.
package org.pumpkin.database.relation.database.bean;

public class GeometryInfo {
    public enum GeometryType {
        POINT, MULTIPOINT, LINESTRING, MULTILINESTRING, POLYGON, MULTIPOLYGON, GEOMETRYCOLLECTION, GEOMETRY
    }

    private final String geometryFieldName;
    private final Integer srid;
    private final GeometryType type;

    public GeometryInfo(String geometryFieldName, Integer srid, GeometryType type) {
        this.geometryFieldName = geometryFieldName;
        this.srid = srid;
        this.type = type;
    }

    public String getGeometryFieldName() {
        return geometryFieldName;
    }

    public Integer getSrid() {
        return srid;
    }

    public GeometryType getType() {
        return type;
    }
}
