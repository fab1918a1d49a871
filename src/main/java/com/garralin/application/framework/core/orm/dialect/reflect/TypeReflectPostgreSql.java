/*
 * Maps PostgreSQL data type names to simple Java type names, ignoring case.
 */
package com.garralin.application.framework.core.orm.dialect.reflect;

/** Maps an information_schema data_type of PostgreSQL to a Java type name. */
public class TypeReflectPostgreSql {

	public static String getTypeName(String pgDataType) {
		// A null type is switched as an empty text and falls to default. Any unlisted type, such
		// as text, gives String. "TIMESTAMP WITH TIME ZONE" lowercases to a match and gives Date.
		switch (pgDataType == null ? "" : pgDataType.toLowerCase()) {
		case "smallint":
		case "integer":
			return "Integer";
		case "bigint":
			return "Long";
		case "real":
		case "double precision":
		case "numeric":
			return "Double";
		case "boolean":
			return "Boolean";
		case "date":
		case "timestamp without time zone":
		case "timestamp with time zone":
			return "Date";
		default:
			return "String";
		}
	}
}
