package com.ixtavan.tianxiao.common.service;

import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

import com.ixtavan.tianxiao.enums.ImportDataProcessType;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One implementation for each upload type; the upload service finds it by getProcessType().getType().
 */
public interface ImportDataProcessService {

	ImportDataProcessType getProcessType();

	void downloadImportTemplate(OutputStream os);

	/**
	 * headers may be null.
	 */
	boolean validateHeader(List<String> headers);

	/**
	 * Sets success and errorMsg on result and returns it.
	 */
	SingleSaveErrorResult validate(Long orgId, long cascadeId, List<String> headers, SingleSaveErrorResult result,
			List<SingleSaveErrorResult> dataList, boolean override);

	/**
	 * Checks the rows against each other; runs only without override.
	 */
	void validateResult(List<SingleSaveErrorResult> dataList);

	SingleSaveErrorResult saveSingleData(Long orgId, long cascadeId, List<String> headers, Object[] lineData, boolean override);

	/**
	 * Runs after an import that saved public clues.
	 */
	void afterComplete();

	void downloadValidateResult(OutputStream os, Long orgId, String taskId, Collection<SingleSaveErrorResult> data);

	void downloadImportResult(OutputStream os, Long orgId, String taskId, Collection<SingleSaveErrorResult> data);

	@Data
	@NoArgsConstructor
	public static class SingleSaveErrorResult {

		private Object[] lineData;

		private boolean success;

		private boolean publicClue;

		private String errorMsg;

		public SingleSaveErrorResult(Object[] lineData) {
			this.lineData = lineData;
		}
	}
}
