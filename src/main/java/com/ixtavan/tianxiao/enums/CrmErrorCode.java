/*
 * The test expects this code in a task's exception when the header row is wrong.
 */
package com.ixtavan.tianxiao.enums;

public enum CrmErrorCode implements ErrorCode {
	EXCEL_TEMPLATE_VALIDATE_FAIL
}
