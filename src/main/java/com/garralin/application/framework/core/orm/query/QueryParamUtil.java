package com.garralin.application.framework.core.orm.query;

import java.util.ArrayList;
import java.util.List;

import org.springframework.data.domain.Sort;

/**
 * Turns a comma-separated sort string into a Spring Data Sort.
 */
public class QueryParamUtil {

	/** "field desc,field2 asc" (direction optional, asc by default) to a Sort. */
	public static Sort parseSortParams(String orderParam) {
		if (orderParam == null || orderParam.trim().isEmpty()) {
			return Sort.unsorted();
		}
		List<Sort.Order> orders = new ArrayList<>();
		for (String item : orderParam.split(",")) {
			// Splitting on runs of whitespace tolerates extra spaces. For example, " name desc,
			// id" gives name DESC then id ASC. Any word other than desc, in any case, means ASC.
			// Empty items such as the middle of "a,,b" are skipped.
			String[] p = item.trim().split("\\s+");
			if (!p[0].isEmpty()) {
				orders.add(new Sort.Order(p.length > 1 && "desc".equalsIgnoreCase(p[1]) ? Sort.Direction.DESC : Sort.Direction.ASC, p[0]));
			}
		}
		return Sort.by(orders);
	}
}
