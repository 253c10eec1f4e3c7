package com.ixtavan.tianxiao.sal.upload.service;

import java.util.Iterator;
import java.util.function.BiFunction;
import java.util.function.ToIntFunction;

public interface UploadFileReaderService {

	/**
	 * The next row's cells in column order, a missing cell as null; null at the end of the file.
	 * Wholly blank rows are skipped.
	 */
	Object[] readData();

	void close();

	/**
	 * The next of rows that is not wholly blank, an empty cell as null; null when none is left.
	 */
	static <T> Object[] nextRow(Iterator<T> rows, ToIntFunction<T> size, BiFunction<T, Integer, String> cell) {
		while (rows.hasNext()) {
			T row = rows.next();
			Object[] lineData = new Object[Math.max(size.applyAsInt(row), 0)];
			boolean blank = true;
			for (int i = 0; i < lineData.length; i++) {
				String text = cell.apply(row, i);
				lineData[i] = text == null || text.isEmpty() ? null : text;
				blank &= lineData[i] == null;
			}
			if (!blank) {
				return lineData;
			}
		}
		return null;
	}
}
