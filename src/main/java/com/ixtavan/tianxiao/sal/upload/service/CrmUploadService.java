package com.ixtavan.tianxiao.sal.upload.service;

import java.io.OutputStream;

import org.springframework.web.multipart.MultipartFile;

import com.ixtavan.tianxiao.sal.upload.dto.TaskStatus;

public interface CrmUploadService {

	void downloadConsultImportTemplate(int uploadType, OutputStream os);

	/**
	 * Validates the file in the background and returns the task id at once.
	 */
	String validateFile(Long orgId, int uploadType, boolean override, MultipartFile file);

	void downloadVaildateResult(OutputStream os, Long orgId, String taskId);

	void doImport(Long orgId, String taskId);

	void downloadImportResult(OutputStream os, Long orgId, String taskId);

	TaskStatus getTaskStatus(Long orgId, String taskId);
}
