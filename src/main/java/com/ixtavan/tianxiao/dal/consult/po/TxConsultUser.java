package com.ixtavan.tianxiao.dal.consult.po;

import lombok.Data;

/**
 * A consulting user of an org, in tx_consult_user; cascadeId is the owning sub-account, 0 for a
 * public clue.
 */
@Data
public class TxConsultUser {

	private Long orgId;

	private Long cascadeId;

	private String name;

	private String mobile;
}
