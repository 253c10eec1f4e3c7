package com.ixtavan.tianxiao.dal.upload.po;

import lombok.Data;

/**
 * One import of an uploaded file, in tx_upload_records; status 0 while it runs, 1 when done.
 */
@Data
public class TxUploadRecords {

	private Long id;

	private Long orgId;

	private String fileName;

	private Integer uploadType;

	private Integer status;

	private Integer totalCount;

	private Integer successCount;

	private Integer failCount;

	private Integer repeatCount;

	private String errorFileUrl;
}
