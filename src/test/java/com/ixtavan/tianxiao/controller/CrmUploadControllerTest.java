/*
 * Drives CrmUploadController end to end with MockMvc. call adds the test's org id header, validate
 * posts a file and returns the task id, and await polls status until a predicate holds. Downloaded
 * sheets are read back with ExcelUploadFileReaderServiceImpl, and counts reduces a status to
 * total/success/fail/repeat for compact assertions. Tasks run in the background, so each step
 * waits for a status field before it checks results.
 */
package com.ixtavan.tianxiao.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixtavan.tianxiao.sal.upload.service.UploadFileReaderService;
import com.ixtavan.tianxiao.sal.upload.service.impl.CrmUploadServiceImpl;
import com.ixtavan.tianxiao.sal.upload.service.impl.ExcelUploadFileReaderServiceImpl;

import jakarta.servlet.ServletException;

/**
 * Runs every job through HTTP against the local Redis and MariaDB, each test as a new org.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class CrmUploadControllerTest {

	@Autowired
	private MockMvc mockMvc;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * A random positive org id keeps each test's rows in the shared database apart from other
	 * tests and earlier runs.
	 */
	private final String orgId = String.valueOf(ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE));

	@Test
	void templateHoldsTheHeaderRow() throws Exception {
		// The template holds only its header row, led by the 序号 column that the upload drops.
		assertEquals(List.of(List.of("序号", "姓名", "手机号")), rows(get("/upload/template").param("uploadType", "1")));
	}

	@Test
	void xlsxTaskGoesFromUploadToImportResult(CapturedOutput output) throws Exception {
		// columns in another order than the template's, the mobile typed as a number
		XSSFWorkbook workbook = new XSSFWorkbook();
		Sheet sheet = workbook.createSheet();
		fill(sheet.createRow(0), "序号", "手机号", "姓名");
		// The mobile is stored as a numeric cell, and the reader's formatter must render it as
		// 13800138000.
		fill(sheet.createRow(1), "1", null, "张三").getCell(1).setCellValue(13800138000d);
		fill(sheet.createRow(2), "2", "12345", "李四");
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		workbook.write(content);
		String taskId = validate(new MockMultipartFile("file", "a.xlsx", null, content.toByteArray()), false);
		// Two rows are read: 张三 passes, 李四 fails the mobile format, and none repeats.
		assertEquals("2/1/1/0", counts(await(taskId, status -> status.get("completeRate").asInt() == 100)));
		// Cells come back in the file's order, mobile before name, under the result sheet's fixed
		// 姓名/手机号 header.
		List<List<Object>> results = List.of(List.of("姓名", "手机号", "结果"), List.of("13800138000", "张三", "成功"),
				List.of("12345", "李四", "手机号格式不正确"));
		assertEquals(results, rows(get("/upload/validateResult").param("taskId", taskId)));

		call(post("/upload/import").param("taskId", taskId));
		// The import has ended once errorFileUrl is set, and the counts stay as validation left
		// them.
		assertEquals("2/1/1/0", counts(await(taskId, status -> !status.get("errorFileUrl").isNull())));
		// No cascadeId header was sent, and the stored owner is 0, which is a public clue.
		assertEquals("张三/0", jdbcTemplate.queryForObject("SELECT CONCAT(name, '/', cascade_id) FROM tx_consult_user"
				+ " WHERE org_id = ? AND mobile = '13800138000'", String.class, orgId));
		// Status 1 marks the record as done, with the same counts as the task.
		assertEquals("{status=1, total_count=2, success_count=1, fail_count=1, repeat_count=0}", jdbcTemplate.queryForMap(
				"SELECT status, total_count, success_count, fail_count, repeat_count FROM tx_upload_records WHERE org_id = ?",
				orgId).toString());
		// afterComplete ran because a public clue was saved, and it saw this org id.
		assertTrue(output.getOut().contains("public clues imported for org " + orgId));
		assertEquals(results, rows(get("/upload/importResult").param("taskId", taskId)));

		// Importing the same task again turns 张三's stored mobile into a repeat: 0 successes, 1
		// fail, 1 repeat.
		call(post("/upload/import").param("taskId", taskId));
		assertEquals("2/0/1/1", counts(await(taskId, status -> status.get("repeatCount").asInt() == 1)));
	}

	@Test
	void csvRowsAreCheckedWithoutOverrideAndStoredOnesUpdatedWithIt(CapturedOutput output) throws Exception {
		// A stored user with 13900000005 makes the last CSV row clash with the database.
		jdbcTemplate.update("INSERT INTO tx_consult_user (org_id, cascade_id, name, mobile) VALUES (?, 5, '旧名', '13900000005')", orgId);
		// The rows are: a valid one, a blank name, a 10-digit mobile, an all-blank line the reader
		// skips, a repeat of row 1's mobile, and a mobile already stored.
		MockMultipartFile file = csv("1,张三,13900000001\n2,,13900000002\n3,李四,1390000000\n,,\n4,王五,13900000001\n5,赵六,13900000005\n");
		String taskId = validate(file, false);
		// Five rows are counted because the blank line is skipped, and only 张三 passes.
		assertEquals("5/1/4/0", counts(await(taskId, status -> status.get("completeRate").asInt() == 100)));
		List<Object> outcomes = new ArrayList<Object>();
		rows(get("/upload/validateResult").param("taskId", taskId)).forEach(row -> outcomes.add(row.get(2)));
		// Outcomes come in row order after the header's 结果 cell, one failure message per failed
		// row.
		assertEquals(Arrays.asList("结果", "成功", "姓名不能为空", "手机号格式不正确", "手机号与文件中前面的行重复", "手机号已存在"), outcomes);

		// With override, the database check and the in-file duplicate check are skipped, so 王五 and
		// 赵六 pass too, giving three successes.
		taskId = validate(file, true);
		assertEquals("5/3/2/0", counts(await(taskId, status -> status.get("completeRate").asInt() == 100)));
		// cascadeId 9 makes the import run as a sub-account, so the rows are stored with owner 9
		// and none is public.
		call(post("/upload/import").param("taskId", taskId).header("cascadeId", "9"));
		assertEquals("5/3/2/0", counts(await(taskId, status -> !status.get("errorFileUrl").isNull())));
		// 王五 overwrote 张三 for 13900000001 because it comes later, and 赵六 replaced the stored 旧名
		// and its owner 5.
		assertEquals(List.of("13900000001/王五/9", "13900000005/赵六/9"), jdbcTemplate.queryForList("SELECT CONCAT(mobile, '/',"
				+ " name, '/', cascade_id) FROM tx_consult_user WHERE org_id = ? ORDER BY mobile", String.class, orgId));
		// No public clue was saved, so afterComplete logged nothing for this org.
		assertFalse(output.getOut().contains("public clues imported for org " + orgId));
	}

	@Test
	void badFilesEndInTheirErrors() throws Exception {
		// A file that is neither CSV nor Excel is refused during the request itself, so MockMvc
		// wraps the service's exception in a ServletException.
		ServletException refused = assertThrows(ServletException.class,
				() -> validate(new MockMultipartFile("file", "a.txt", null, "x".getBytes()), false));
		assertEquals("a.txt文件类型不支持,只支持CSV和excel文件", refused.getCause().getMessage());
		MockMultipartFile wrongHeader = new MockMultipartFile("file", "a.csv", null, "序号,名字,电话\n1,张三,13900000001\n".getBytes(StandardCharsets.UTF_8));
		// A header without 姓名 and 手机号 ends the task with an exception in its status rather than
		// with an HTTP error.
		assertEquals("EXCEL_TEMPLATE_VALIDATE_FAIL", await(validate(wrongHeader, false), status -> !status.get("exception").isNull())
				.at("/exception/errorCode").asText());
		// A CSV with only its header row has no data lines, and the task reports it as an empty
		// file.
		assertEquals("上传文件内容为空!", await(validate(csv(""), false), status -> !status.get("exception").isNull())
				.at("/exception/message").asText());
	}

	@Test
	void statusOfAnUnknownTaskIsEmptyAndNeedsAnOrg() throws Exception {
		// An unknown task id gives a status of zero counts and null fields instead of an error.
		JsonNode status = status("unknown");
		assertEquals("0/0/0/0", counts(status));
		assertTrue(status.get("uploadType").isNull() && status.get("exception").isNull());
		ServletException refused = assertThrows(ServletException.class,
				() -> mockMvc.perform(get("/upload/status").param("taskId", "unknown").header("orgId", "0")));
		assertEquals("orgId is illegal", refused.getCause().getMessage());
	}

	@Test
	void mainPrintsTheLengthOfTheRowItKept(CapturedOutput output) {
		// CrmUploadServiceImpl.main is run directly, and its output must end with 2 on a line of
		// its own.
		CrmUploadServiceImpl.main(new String[0]);
		assertTrue(output.getOut().endsWith("2" + System.lineSeparator()));
	}

	private MockHttpServletResponse call(MockHttpServletRequestBuilder request) throws Exception {
		// Every request carries the test's org id as the orgId header, which the sign-in filter
		// puts into TianxiaoPCContext.
		return mockMvc.perform(request.header("orgId", orgId)).andReturn().getResponse();
	}

	private String validate(MockMultipartFile file, boolean override) throws Exception {
		return call(multipart("/upload/validate").file(file).param("uploadType", "1").param("override", String.valueOf(override)))
				.getContentAsString();
	}

	private JsonNode status(String taskId) throws Exception {
		return new ObjectMapper().readTree(call(get("/upload/status").param("taskId", taskId)).getContentAsByteArray());
	}

	/**
	 * Up to 100 polls 100 ms apart, about ten seconds, before giving up with an AssertionError.
	 */
	private JsonNode await(String taskId, Predicate<JsonNode> done) throws Exception {
		for (int i = 0; i < 100; i++) {
			JsonNode status = status(taskId);
			if (done.test(status)) {
				return status;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("task " + taskId + " did not end");
	}

	private static String counts(JsonNode status) {
		// JsonNode renders numbers bare, so a status gives for example 2/1/1/0, and a missing
		// field shows as null.
		return status.get("totalCount") + "/" + status.get("successCount") + "/" + status.get("failCount") + "/" + status.get("repeatCount");
	}

	/**
	 * Reads a downloaded .xlsx with the service's own reader.
	 */
	private List<List<Object>> rows(MockHttpServletRequestBuilder request) throws Exception {
		// The reader drops wholly blank rows and turns empty cells into null, so the rows compare
		// against plain lists.
		UploadFileReaderService reader = new ExcelUploadFileReaderServiceImpl(new MockMultipartFile("file", call(request).getContentAsByteArray()));
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for (Object[] row; (row = reader.readData()) != null;) {
			rows.add(Arrays.asList(row));
		}
		return rows;
	}

	private static MockMultipartFile csv(String rows) {
		// Prefixes the template's header row, so callers pass only the data lines.
		return new MockMultipartFile("file", "a.csv", null, ("序号,姓名,手机号\n" + rows).getBytes(StandardCharsets.UTF_8));
	}

	private static Row fill(Row row, String... values) {
		for (int i = 0; i < values.length; i++) {
			row.createCell(i).setCellValue(values[i]);
		}
		return row;
	}
}
