/*
 * Response envelope for paged lists that holds one page of results, kept untyped, together with a
 * total count.
 */
package com.garralin.application.framework.core.response;

public class BasePagerResponse extends BaseResponse {

	private Object results;
	private Long totalCount;

	public Object getResults() {
		return results;
	}

	public void setResults(Object results) {
		this.results = results;
	}

	public Long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Long totalCount) {
		this.totalCount = totalCount;
	}
}
