/*
 * Hibernate identifier generator that takes each new id from a PostgreSQL sequence named after the
 * table and column given in its parameters. It runs nextval on the session's own connection.
 */
package com.garralin.application.framework.core.orm.generator;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.type.Type;

/** Takes the next value of the serial sequence of the "table"/"field" parameters. */
public class CustomIDGenerator implements IdentifierGenerator, Configurable {

	/**
	 * Built once in configure as the lower-cased name table_field_seq; for example, table User and
	 * field Id give user_id_seq.
	 */
	private String sequence;

	@Override
	public void configure(Type type, Properties params, ServiceRegistry serviceRegistry) {
		sequence = (params.getProperty("table") + "_" + params.getProperty("field") + "_seq").toLowerCase();
	}

	@Override
	public Serializable generate(SharedSessionContractImplementor session, Object object) {
		// The name is bound as a parameter and cast to regclass, so an unknown sequence makes the
		// query itself fail.
		try (PreparedStatement ps = session.connection().prepareStatement("select nextval(cast(? as regclass))")) {
			ps.setString(1, sequence);
			try (ResultSet rs = ps.executeQuery()) {
				// nextval yields exactly one row, so the result of next is not checked.
				rs.next();
				return rs.getLong(1);
			}
		} catch (SQLException e) {
			// A database error fails the insert, and the message names the sequence.
			throw new HibernateException("nextval of " + sequence + " failed", e);
		}
	}
}
