package com.ixtavan.tianxiao.sal.upload.service.impl;

import java.io.IOException;
import java.util.Iterator;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.web.multipart.MultipartFile;

import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.upload.service.UploadFileReaderService;

/**
 * Reads the first sheet of an .xls or .xlsx file, each cell as the text a user sees.
 */
public class ExcelUploadFileReaderServiceImpl implements UploadFileReaderService {

	private final DataFormatter formatter = new DataFormatter();

	private final Workbook workbook;

	private final Iterator<Row> rows;

	public ExcelUploadFileReaderServiceImpl(MultipartFile file) {
		try {
			workbook = WorkbookFactory.create(file.getInputStream());
		} catch (IOException e) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "读取Excel文件失败");
		}
		rows = workbook.getSheetAt(0).iterator();
	}

	@Override
	public Object[] readData() {
		return UploadFileReaderService.nextRow(rows, Row::getLastCellNum, (row, i) -> formatter.formatCellValue(row.getCell(i)));
	}

	@Override
	public void close() {
		try {
			workbook.close();
		} catch (IOException e) {
			// the workbook was read into memory: nothing is left open
		}
	}
}
