package com.ixtavan.tianxiao.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ImportDataProcessType {

	CONSULT(1);

	/**
	 * The upload type number callers pass.
	 */
	private final int type;
}
