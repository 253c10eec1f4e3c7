/*
 * Validates and stores name-and-mobile rows for the consult upload type, and writes its template
 * and result sheets as .xlsx. validate checks each row alone and, without override, against stored
 * mobiles. validateResult then marks later duplicates within the file, reading the mobile column
 * that validate left in a ThreadLocal. saveSingleData checks the row again and inserts it, or
 * upserts it with override. Columns are found by header text, so their order in the file does not
 * matter.
 */
package com.ixtavan.tianxiao.sal.consult.service.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.ixtavan.tianxiao.common.service.ImportDataProcessService;
import com.ixtavan.tianxiao.dal.consult.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.consult.po.TxConsultUser;
import com.ixtavan.tianxiao.enums.ImportDataProcessType;
import com.ixtavan.tianxiao.filter.TianxiaoPCContext;

/**
 * The consult import: rows of 姓名 and 手机号, stored as the org's consulting users.
 */
@Service
public class ConsultImportDataProcessServiceImpl implements ImportDataProcessService {
	private static final Logger log = LoggerFactory.getLogger(ConsultImportDataProcessServiceImpl.class);

	private static final String NAME = "姓名";

	private static final String MOBILE = "手机号";

	/**
	 * Exactly 11 digits beginning with 1, and matches() needs the whole string: 13800138000
	 * passes, 12345 and 1390000000 fail.
	 */
	private static final Pattern MOBILE_PATTERN = Pattern.compile("1\\d{10}");

	/**
	 * validateResult gets no headers: validate, which runs before it on the same worker thread,
	 * leaves the mobile column here.
	 */
	private static final ThreadLocal<Integer> MOBILE_INDEX = new ThreadLocal<Integer>();

	@Autowired
	private TxConsultUserDao txConsultUserDao;

	@Override
	public ImportDataProcessType getProcessType() {
		return ImportDataProcessType.CONSULT;
	}

	@Override
	public void downloadImportTemplate(OutputStream os) {
		// the upload service drops the first column of every row
		write(os, null, "序号", NAME, MOBILE);
	}

	@Override
	public boolean validateHeader(List<String> headers) {
		return headers != null && headers.contains(NAME) && headers.contains(MOBILE);
	}

	@Override
	public SingleSaveErrorResult validate(Long orgId, long cascadeId, List<String> headers, SingleSaveErrorResult result,
			List<SingleSaveErrorResult> dataList, boolean override) {
		// This is set again for every row; all rows share one header list, so the value
		// validateResult reads is the same for each.
		MOBILE_INDEX.set(headers.indexOf(MOBILE));
		// The database lookup runs only for rows that passed the single-row checks, and it is
		// skipped with override because those rows will overwrite the stored one.
		if (check(headers, result) && !override
				&& txConsultUserDao.existsMobile(orgId, cell(result.getLineData(), MOBILE_INDEX.get()))) {
			fail(result, "手机号已存在");
		}
		return result;
	}

	@Override
	public void validateResult(List<SingleSaveErrorResult> dataList) {
		Set<String> mobiles = new HashSet<String>();
		for (SingleSaveErrorResult result : dataList) {
			// Only rows that are still successful take part, and the first one with a mobile keeps
			// success. For example, rows 张三 and 王五 both have 13900000001, so the later 王五 row
			// fails. A failed row's mobile is never added to the set.
			if (result.isSuccess() && !mobiles.add(cell(result.getLineData(), MOBILE_INDEX.get()))) {
				fail(result, "手机号与文件中前面的行重复");
			}
		}
	}

	@Override
	public SingleSaveErrorResult saveSingleData(Long orgId, long cascadeId, List<String> headers, Object[] lineData,
			boolean override) {
		// A fresh result is built instead of reusing the validation one, so the single-row checks
		// run again on the stored line.
		SingleSaveErrorResult result = new SingleSaveErrorResult(lineData);
		if (!check(headers, result)) {
			return result;
		}
		TxConsultUser user = new TxConsultUser();
		user.setOrgId(orgId);
		user.setCascadeId(cascadeId);
		user.setName(cell(lineData, headers.indexOf(NAME)));
		user.setMobile(cell(lineData, headers.indexOf(MOBILE)));
		// Without override, a mobile the org already has makes save throw DuplicateKeyException
		// out of this method instead of returning a failed result.
		if (override) {
			txConsultUserDao.saveOrUpdate(user);
		} else {
			txConsultUserDao.save(user);
		}
		// imported by the org's main account, so the clue has no owner
		result.setPublicClue(cascadeId == 0);
		return result;
	}

	@Override
	public void afterComplete() {
		// The org id comes from the thread context, so it is logged only if the calling thread has
		// it set.
		log.info("public clues imported for org {}", TianxiaoPCContext.getOrgId());
	}

	@Override
	public void downloadValidateResult(OutputStream os, Long orgId, String taskId, Collection<SingleSaveErrorResult> data) {
		writeResult(os, data);
	}

	@Override
	public void downloadImportResult(OutputStream os, Long orgId, String taskId, Collection<SingleSaveErrorResult> data) {
		writeResult(os, data);
	}

	private void writeResult(OutputStream os, Collection<SingleSaveErrorResult> data) {
		write(os, data, NAME, MOBILE, "结果");
	}

	/**
	 * An .xlsx of the header and, for each result, its row and 成功 or its error.
	 */
	private void write(OutputStream os, Collection<SingleSaveErrorResult> data, String... header) {
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			Sheet sheet = workbook.createSheet();
			fill(sheet.createRow(0), header);
			if (data != null) {
				for (SingleSaveErrorResult result : data) {
					// getLastRowNum + 1 appends below the header and the earlier rows.
					// ArrayUtils.add copies lineData with the outcome as its new last cell, so the
					// cells keep the file's column order and the result follows however many cells
					// the row had.
					fill(sheet.createRow(sheet.getLastRowNum() + 1),
							ArrayUtils.add(result.getLineData(), result.isSuccess() ? "成功" : result.getErrorMsg()));
				}
			}
			workbook.write(os);
		} catch (IOException e) {
			throw new IllegalStateException("writing the excel file failed", e);
		}
	}

	private static void fill(Row row, Object[] values) {
		for (int i = 0; i < values.length; i++) {
			// A null value passes through as a null string, which leaves the cell blank.
			row.createCell(i).setCellValue(Objects.toString(values[i], null));
		}
	}

	/**
	 * Sets success and errorMsg by the rules of a single row.
	 */
	private static boolean check(List<String> headers, SingleSaveErrorResult result) {
		// Starts as success and lets at most one failure overwrite it; a blank name is reported
		// before a bad mobile.
		result.setSuccess(true);
		if (StringUtils.isBlank(cell(result.getLineData(), headers.indexOf(NAME)))) {
			fail(result, "姓名不能为空");
		} else if (!MOBILE_PATTERN.matcher(StringUtils.defaultString(cell(result.getLineData(), headers.indexOf(MOBILE)))).matches()) {
			fail(result, "手机号格式不正确");
		}
		return result.isSuccess();
	}

	private static void fail(SingleSaveErrorResult result, String errorMsg) {
		result.setSuccess(false);
		result.setErrorMsg(errorMsg);
	}

	private static String cell(Object[] lineData, int index) {
		// A row shorter than the header, with its trailing empty cells dropped, yields null here
		// instead of an index error; with a 2-cell row, column 2 gives null.
		return index < lineData.length ? Objects.toString(lineData[index], null) : null;
	}
}
