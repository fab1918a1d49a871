/*
 * Hibernate user type that reads a geometry column's hex text into a JTS Geometry. It writes a
 * Geometry back as hex extended WKB that carries its SRID. The type declares itself mutable, so
 * Hibernate gets a fresh copy through deepCopy whenever it snapshots, caches or merges a value.
 */
package com.garralin.application.framework.core.orm.dialect.usertype;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;

/** Maps a JTS Geometry to a PostGIS geometry column as hex EWKB, keeping the SRID. */
public class GeometryType implements UserType {

	@Override
	public int[] sqlTypes() {
		// Types.OTHER is the declared column type and is also used when binding in nullSafeSet,
		// leaving the conversion to the database.
		return new int[] {Types.OTHER};
	}

	@Override
	public Class<?> returnedClass() {
		return Geometry.class;
	}

	@Override
	public boolean equals(Object x, Object y) {
		if (x == null || y == null) {
			return x == y;
		}
		Geometry a = (Geometry) x, b = (Geometry) y;
		// Two geometries match only if they have the same SRID and the same coordinates in the
		// same order; equalsExact alone ignores the SRID.
		return a.getSRID() == b.getSRID() && a.equalsExact(b);
	}

	@Override
	public int hashCode(Object x) {
		return Objects.hashCode(x);
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner) throws SQLException {
		// Only the first column name is read. PostGIS returns geometry as hex EWKB when it is read
		// as a string.
		String hex = rs.getString(names[0]);
		if (hex == null) {
			return null;
		}
		try {
			// WKBReader understands EWKB, so an SRID embedded in the bytes ends up on the returned
			// geometry.
			return new WKBReader().read(WKBReader.hexToBytes(hex));
		} catch (ParseException e) {
			// Bytes that do not parse as WKB fail the load with a HibernateException that includes
			// the raw text.
			throw new HibernateException("Invalid geometry: " + hex, e);
		}
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session) throws SQLException {
		if (value == null) {
			st.setNull(index, Types.OTHER);
		} else {
			// WKBWriter(2, true) writes two dimensions and includes the SRID, so Z values are
			// dropped while the SRID is kept. toHex turns the bytes into the hex string that gets
			// bound.
			st.setObject(index, WKBWriter.toHex(new WKBWriter(2, true).write((Geometry) value)), Types.OTHER);
		}
	}

	@Override
	public Object deepCopy(Object value) {
		// copy() returns a new geometry, so changes to the entity's value do not reach the
		// snapshot Hibernate uses for dirty checking.
		return value == null ? null : ((Geometry) value).copy();
	}

	@Override
	public boolean isMutable() {
		return true;
	}

	@Override
	public Serializable disassemble(Object value) {
		// The copy is cast to Serializable for the second-level cache.
		return (Serializable) deepCopy(value);
	}

	@Override
	public Object assemble(Serializable cached, Object owner) {
		return deepCopy(cached);
	}

	@Override
	public Object replace(Object original, Object target, Object owner) {
		// Merge gives the target a copy of the detached value instead of sharing the same
		// instance.
		return deepCopy(original);
	}
}
