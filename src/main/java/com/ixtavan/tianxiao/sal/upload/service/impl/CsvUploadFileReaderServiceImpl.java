/*
 * Parses the whole upload in memory as CSV and hands out its records one at a time through the
 * shared nextRow, which drops wholly blank lines.
 */
package com.ixtavan.tianxiao.sal.upload.service.impl;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.springframework.web.multipart.MultipartFile;

import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.upload.service.UploadFileReaderService;

/**
 * Reads a UTF-8 CSV file; skipHeader says whether its first line is skipped.
 */
public class CsvUploadFileReaderServiceImpl implements UploadFileReaderService {

	private final CSVParser parser;

	private final Iterator<CSVRecord> records;

	public CsvUploadFileReaderServiceImpl(MultipartFile file, boolean skipHeader) {
		try {
			// The whole file is decoded as UTF-8 into a string first; bytes in another charset
			// become replacement characters instead of an error.
			parser = CSVFormat.DEFAULT.parse(new StringReader(new String(file.getBytes(), StandardCharsets.UTF_8)));
		} catch (IOException e) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "读取CSV文件失败");
		}
		records = parser.iterator();
		if (skipHeader) {
			// The line skipped here is the first one that is not wholly blank, since readData
			// passes over blank lines too.
			readData();
		}
	}

	@Override
	public Object[] readData() {
		// Each record keeps its own length, so rows shorter or longer than the header come back as
		// they are.
		return UploadFileReaderService.nextRow(records, CSVRecord::size, CSVRecord::get);
	}

	@Override
	public void close() {
		try {
			parser.close();
		} catch (IOException e) {
			// the content is a string in memory: nothing is left open
		}
	}
}
