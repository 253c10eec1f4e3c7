/*
 * An unchecked exception pairing an ErrorCode with a message; the file readers throw it with
 * PARAM_ERROR when the upload can't be read.
 */
package com.ixtavan.tianxiao.exception;

import com.ixtavan.tianxiao.enums.ErrorCode;

import lombok.Getter;

@Getter
public class BussinessException extends RuntimeException {

	private static final long serialVersionUID = 2436218932563357513L;

	private final ErrorCode errorCode;

	public BussinessException(ErrorCode errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}
}
