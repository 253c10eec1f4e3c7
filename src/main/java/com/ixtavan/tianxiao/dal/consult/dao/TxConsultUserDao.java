/*
 * Reads and writes the org's consulting users in tx_consult_user through JdbcTemplate.
 * existsMobile looks for a stored mobile before an import, save inserts plainly, and saveOrUpdate
 * overwrites the name and owner of a row that already has the mobile.
 */
package com.ixtavan.tianxiao.dal.consult.dao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.ixtavan.tianxiao.dal.consult.po.TxConsultUser;

@Repository
public class TxConsultUserDao {

	private static final String INSERT = "INSERT INTO tx_consult_user (org_id, cascade_id, name, mobile) VALUES (?, ?, ?, ?)";

	@Autowired
	private JdbcTemplate jdbcTemplate;

	public boolean existsMobile(Long orgId, String mobile) {
		// COUNT(*) always returns exactly one row, so queryForObject never meets an empty result.
		return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM tx_consult_user WHERE org_id = ? AND mobile = ?",
				Integer.class, orgId, mobile) > 0;
	}

	/**
	 * A mobile the org has already raises DuplicateKeyException.
	 */
	public void save(TxConsultUser user) {
		jdbcTemplate.update(INSERT, user.getOrgId(), user.getCascadeId(), user.getName(), user.getMobile());
	}

	/**
	 * A mobile the org has already gets the new name and owner.
	 */
	public void saveOrUpdate(TxConsultUser user) {
		// VALUES(col) refers to the value this INSERT tried to write, so only cascade_id and name
		// change; org_id and mobile stay as stored.
		jdbcTemplate.update(INSERT + " ON DUPLICATE KEY UPDATE cascade_id = VALUES(cascade_id), name = VALUES(name)",
				user.getOrgId(), user.getCascadeId(), user.getName(), user.getMobile());
	}
}
