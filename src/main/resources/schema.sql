CREATE TABLE IF NOT EXISTS tx_upload_records (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	org_id BIGINT NOT NULL,
	file_name VARCHAR(255),
	upload_type INT,
	status INT NOT NULL DEFAULT 0,
	total_count INT,
	success_count INT,
	fail_count INT,
	repeat_count INT,
	error_file_url VARCHAR(512)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS tx_consult_user (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	org_id BIGINT NOT NULL,
	cascade_id BIGINT NOT NULL,
	name VARCHAR(64) NOT NULL,
	mobile VARCHAR(11) NOT NULL,
	UNIQUE KEY uk_org_mobile (org_id, mobile)
) DEFAULT CHARSET = utf8mb4;
