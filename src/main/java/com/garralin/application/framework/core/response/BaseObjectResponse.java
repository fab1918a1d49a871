/*
 * Response envelope that adds a typed data payload to the status and message.
 */
package com.garralin.application.framework.core.response;

public class BaseObjectResponse<T> extends BaseResponse {

	private T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
