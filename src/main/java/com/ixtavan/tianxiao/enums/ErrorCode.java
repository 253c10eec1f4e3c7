package com.ixtavan.tianxiao.enums;

/**
 * The type of the code a BussinessException carries.
 */
public interface ErrorCode {
}
