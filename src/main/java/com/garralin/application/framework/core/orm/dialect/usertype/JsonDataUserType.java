/*
 * Hibernate user type that stores a String property in a column of SQL type OTHER, such as json or
 * jsonb. It binds the text untyped and reads it back as plain text. Strings cannot change, so
 * copying, caching and merging all hand back the same instance.
 */
package com.garralin.application.framework.core.orm.dialect.usertype;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;

/** Maps a String property to a json/jsonb column. */
public class JsonDataUserType implements UserType {

	@Override
	public int[] sqlTypes() {
		return new int[] {Types.OTHER};
	}

	@Override
	public Class<?> returnedClass() {
		return String.class;
	}

	@Override
	public boolean equals(Object x, Object y) {
		return Objects.equals(x, y);
	}

	@Override
	public int hashCode(Object x) {
		return Objects.hashCode(x);
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner) throws SQLException {
		// A null column gives null; otherwise the text is returned as is, without any JSON
		// parsing.
		return rs.getString(names[0]);
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session) throws SQLException {
		if (value == null) {
			st.setNull(index, Types.OTHER);
		} else {
			// setObject with Types.OTHER is used instead of setString, so the text is not bound as
			// character varying and the database converts it to the column type.
			st.setObject(index, value, Types.OTHER);
		}
	}

	@Override
	public Object deepCopy(Object value) {
		// Returning the same instance is enough because a String cannot change, which matches
		// isMutable returning false.
		return value;
	}

	@Override
	public boolean isMutable() {
		return false;
	}

	@Override
	public Serializable disassemble(Object value) {
		return (Serializable) value;
	}

	@Override
	public Object assemble(Serializable cached, Object owner) {
		return cached;
	}

	@Override
	public Object replace(Object original, Object target, Object owner) {
		return original;
	}
}
