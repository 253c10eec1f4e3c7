/*
 * Codes a BussinessException carries; the file readers use PARAM_ERROR for unreadable uploads.
 */
package com.ixtavan.tianxiao.enums;

public enum CommonErrorCode implements ErrorCode {
	BUSINESS_ERROR, PARAM_ERROR
}
