/*
 * Exposes the upload workflow over HTTP for the org signed in on the current thread. A client
 * fetches a template, posts a file to validate and gets a task id, polls status, downloads the
 * validation result, starts the import, then downloads the import result. Each handler passes the
 * org id from TianxiaoPCContext to CrmUploadService, and the three downloads stream an .xlsx
 * straight into the response.
 */
package com.ixtavan.tianxiao.controller;

import java.io.IOException;
import java.io.OutputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import com.ixtavan.tianxiao.filter.TianxiaoPCContext;
import com.ixtavan.tianxiao.sal.upload.dto.TaskStatus;
import com.ixtavan.tianxiao.sal.upload.service.CrmUploadService;

import jakarta.servlet.http.HttpServletResponse;

@RestController
@RequestMapping("/upload")
public class CrmUploadController {

	@Autowired
	private CrmUploadService crmUploadService;

	@GetMapping("/template")
	public void template(@RequestParam int uploadType, HttpServletResponse response) throws IOException {
		crmUploadService.downloadConsultImportTemplate(uploadType, attachment(response, "template.xlsx"));
	}

	@PostMapping("/validate")
	public String validate(@RequestParam MultipartFile file, @RequestParam int uploadType,
			@RequestParam(defaultValue = "false") boolean override) {
		// The task id comes back as the plain response body; the test reads it with
		// getContentAsString.
		return crmUploadService.validateFile(orgId(), uploadType, override, file);
	}

	@GetMapping("/status")
	public TaskStatus status(@RequestParam String taskId) {
		return crmUploadService.getTaskStatus(orgId(), taskId);
	}

	@GetMapping("/validateResult")
	public void validateResult(@RequestParam String taskId, HttpServletResponse response) throws IOException {
		crmUploadService.downloadVaildateResult(attachment(response, "validateResult.xlsx"), orgId(), taskId);
	}

	@PostMapping("/import")
	public void doImport(@RequestParam String taskId) {
		// Returns nothing; the client polls status to see the import finish.
		crmUploadService.doImport(orgId(), taskId);
	}

	@GetMapping("/importResult")
	public void importResult(@RequestParam String taskId, HttpServletResponse response) throws IOException {
		crmUploadService.downloadImportResult(attachment(response, "importResult.xlsx"), orgId(), taskId);
	}

	private static Long orgId() {
		// The context holds an Integer while the service takes a Long; with no signed-in org the
		// id stays null instead of failing on unboxing.
		Integer orgId = TianxiaoPCContext.getOrgId();
		return orgId == null ? null : orgId.longValue();
	}

	/**
	 * Content type and disposition are set before the stream is handed out, because headers set
	 * after the body has been committed are ignored.
	 */
	private static OutputStream attachment(HttpServletResponse response, String fileName) throws IOException {
		response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		response.setHeader("Content-Disposition", "attachment; filename=" + fileName);
		return response.getOutputStream();
	}
}
