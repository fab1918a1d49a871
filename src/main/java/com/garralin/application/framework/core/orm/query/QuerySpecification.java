/*
 * Builds a JPA criteria predicate from a text filter for Spring Data queries. toPredicate splits
 * the filter into " AND (" groups, and terms chains the semicolon-separated terms of each piece
 * left to right. term splits one key into attribute and operator, and convert turns the value text
 * into the attribute's Java type. The instance holds only the final filter, so it can build
 * predicates for any number of queries.
 */
package com.garralin.application.framework.core.orm.query;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.data.jpa.domain.Specification;

/**
 * Filter "Q_attr_T_OP=value;..." : ';' joins terms with AND; " AND (" opens a group closed by ')',
 * in which a term prefixed QOR_ is ORed with the preceding ones. OP: EQ NE IN GE LE GT LT LK BTW;
 * Q_attr_NOTNULL= has no type part.
 */
public class QuerySpecification<T> implements Specification<T> {

	private final String filter;

	public QuerySpecification(String filter) {
		this.filter = filter;
	}

	@Override
	public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
		// A null filter becomes an empty text, which terms turns into cb.conjunction(), a
		// predicate that is true for every row.
		String[] parts = filter == null ? new String[0] : filter.split(" AND \\(");
		Predicate result = terms(parts.length > 0 ? parts[0] : "", root, cb);
		for (int i = 1; i < parts.length; i++) {
			// Only the first ')' closes a group, and the text after it is ANDed as ungrouped
			// terms; with no ')', the whole rest is the group. For example, "Q_a_S_EQ=x AND
			// (Q_b_S_EQ=y;QOR_c_S_EQ=z);Q_d_S_EQ=w" yields a=x AND (b=y OR c=z) AND d=w.
			int close = parts[i].indexOf(')');
			String group = close < 0 ? parts[i] : parts[i].substring(0, close);
			result = cb.and(result, terms(group, root, cb));
			if (close >= 0) {
				result = cb.and(result, terms(parts[i].substring(close + 1), root, cb));
			}
		}
		return result;
	}

	private Predicate terms(String text, Root<T> root, CriteriaBuilder cb) {
		Predicate result = null;
		for (String term : text.split(";")) {
			if (term.trim().isEmpty()) {
				continue;
			}
			// A term without QOR_ has its first two characters, normally Q_, removed.
			boolean or = term.startsWith("QOR_");
			Predicate p = term(term.substring(or ? 4 : 2), root, cb);
			// Terms combine left to right with no precedence, so "A;QOR_B;C" builds (A OR B) AND
			// C. A first term marked QOR_ simply starts the chain.
			result = result == null ? p : or ? cb.or(result, p) : cb.and(result, p);
		}
		// Returning a conjunction when there are no terms lets callers always combine the result
		// with cb.and.
		return result == null ? cb.conjunction() : result;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private Predicate term(String term, Root<T> root, CriteriaBuilder cb) {
		// Only the first '=' splits key from value, so the value may itself contain '='.
		int eq = term.indexOf('=');
		String key = term.substring(0, eq);
		String value = term.substring(eq + 1);
		// The operator follows the last '_', and the attribute is what comes before the '_'
		// preceding that. For example, "create_time_D_GE" gives op GE and attribute create_time.
		// The type part between them is not read; the type comes from the attribute.
		int opAt = key.lastIndexOf('_');
		String op = key.substring(opAt + 1);
		int typeAt = key.lastIndexOf('_', opAt - 1);
		// With no type part, as in "name_NOTNULL", typeAt is -1 and the attribute is everything
		// before the operator.
		String attr = key.substring(0, typeAt < 0 ? opAt : typeAt);
		Path path = root.get(attr);
		// The attribute's mapped Java type drives every conversion below.
		Class<?> type = path.getJavaType();
		switch (op) {
		case "NOTNULL":
			return cb.isNotNull(path);
		case "IN":
			List<Object> values = new ArrayList<>();
			// IN values are comma-separated and each one is converted; "null" in the list becomes
			// a null element.
			for (String v : value.split(",")) {
				values.add(convert(v, type));
			}
			return path.in(values);
		case "LK":
			// The value is wrapped in % on both sides unless it already contains %. So "abc"
			// matches as "%abc%", while "ab%" is used as given.
			return cb.like((Expression<String>) path, value.contains("%") ? value : "%" + value + "%");
		case "BTW":
			// BTW expects two bounds joined by &&, such as "10&&20". Both bounds are inclusive, as
			// with SQL BETWEEN.
			String[] range = value.split("&&");
			return cb.between(path, (Comparable) convert(range[0], type), (Comparable) convert(range[1], type));
		}
		Object v = convert(value, type);
		switch (op) {
		case "EQ":
			// The literal "null" turns EQ into IS NULL and NE into IS NOT NULL, because = NULL
			// never matches in SQL.
			return v == null ? cb.isNull(path) : cb.equal(path, v);
		case "NE":
			return v == null ? cb.isNotNull(path) : cb.notEqual(path, v);
		case "GE":
			return cb.greaterThanOrEqualTo(path, (Comparable) v);
		case "LE":
			return cb.lessThanOrEqualTo(path, (Comparable) v);
		case "GT":
			return cb.greaterThan(path, (Comparable) v);
		case "LT":
			return cb.lessThan(path, (Comparable) v);
		default:
			throw new IllegalArgumentException("Unknown query operator: " + term);
		}
	}

	private static Object convert(String value, Class<?> type) {
		// Only the exact text "null" produces a null value.
		if ("null".equals(value)) {
			return null;
		}
		// Dates are given as epoch milliseconds, so "1000" is one second after the epoch. The
		// value is built as the attribute's exact class so that the criteria comparison gets a
		// matching type.
		if (Date.class.isAssignableFrom(type)) {
			long millis = Long.parseLong(value);
			if (type == java.sql.Timestamp.class) {
				return new java.sql.Timestamp(millis);
			}
			return type == java.sql.Date.class ? new java.sql.Date(millis) : new Date(millis);
		}
		// Other types go through Spring's shared conversion service, e.g. "42" to Integer. Text it
		// cannot convert throws a conversion exception.
		return DefaultConversionService.getSharedInstance().convert(value, type);
	}
}
