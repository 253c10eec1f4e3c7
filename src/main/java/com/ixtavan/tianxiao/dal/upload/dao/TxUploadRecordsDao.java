/*
 * Stores the record of one import in tx_upload_records. save inserts the starting fields and
 * writes the generated id back into the object. update later rewrites the status, counts and error
 * file url by that id, so it needs a record that save has already filled.
 */
package com.ixtavan.tianxiao.dal.upload.dao;

import java.sql.PreparedStatement;
import java.sql.Statement;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Repository;

import com.ixtavan.tianxiao.dal.upload.po.TxUploadRecords;

@Repository
public class TxUploadRecordsDao {

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * Inserts the record and stores its generated id in it.
	 */
	public void save(TxUploadRecords record) {
		KeyHolder keyHolder = new GeneratedKeyHolder();
		jdbcTemplate.update(connection -> {
			// RETURN_GENERATED_KEYS makes the driver report the new auto-increment id into
			// keyHolder.
			PreparedStatement ps = connection.prepareStatement(
					"INSERT INTO tx_upload_records (org_id, file_name, upload_type, status) VALUES (?, ?, ?, ?)",
					Statement.RETURN_GENERATED_KEYS);
			ps.setObject(1, record.getOrgId());
			ps.setString(2, record.getFileName());
			ps.setObject(3, record.getUploadType());
			ps.setObject(4, record.getStatus());
			return ps;
		}, keyHolder);
		// The record object is changed in place, so the caller keeps using the same instance for
		// later update calls.
		record.setId(keyHolder.getKey().longValue());
	}

	/**
	 * Only the id locates the row; orgId, fileName and uploadType are never rewritten after save.
	 */
	public void update(TxUploadRecords record) {
		jdbcTemplate.update("UPDATE tx_upload_records SET status = ?, total_count = ?, success_count = ?, fail_count = ?,"
				+ " repeat_count = ?, error_file_url = ? WHERE id = ?", record.getStatus(), record.getTotalCount(),
				record.getSuccessCount(), record.getFailCount(), record.getRepeatCount(), record.getErrorFileUrl(),
				record.getId());
	}
}
