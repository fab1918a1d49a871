/*
 * Status-and-message envelope that the other response types extend. A new instance starts as
 * SUCCESS, and the buildFailuaResponse factories set FAILURE with a message.
 */
package com.garralin.application.framework.core.response;

public class BaseResponse {

	private static final String SUCCESS = "SUCCESS";
	private static final String FAILURE = "FAILURE";

	private String status = SUCCESS;
	private String message;

	public static BaseResponse buildSuccessResponse() {
		return new BaseResponse();
	}

	public static BaseResponse buildSuccessResponse(String message) {
		BaseResponse response = new BaseResponse();
		response.setMessage(message);
		return response;
	}

	public static BaseResponse buildFailuaResponse(String message) {
		BaseResponse response = new BaseResponse();
		response.setStatus(FAILURE);
		response.setMessage(message);
		return response;
	}

	public static BaseResponse buildFailuaResponse(Exception e) {
		// Only the exception's message is kept; it can be null, as it is for many
		// NullPointerExceptions.
		return buildFailuaResponse(e.getMessage());
	}

	public boolean isSuccess() {
		// The status text is compared, so any status other than exactly SUCCESS counts as not
		// successful.
		return SUCCESS.equals(status);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
