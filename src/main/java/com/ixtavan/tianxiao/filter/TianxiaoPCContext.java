package com.ixtavan.tianxiao.filter;

/**
 * The signed-in org id and cascade id (the sub-account; null for the org's main account) of the
 * current thread.
 */
public class TianxiaoPCContext {

	private static final ThreadLocal<Integer> ORG_ID = new ThreadLocal<Integer>();

	private static final ThreadLocal<Integer> CASCADE_ID = new ThreadLocal<Integer>();

	public static Integer getOrgId() {
		return ORG_ID.get();
	}

	public static void setOrgId(Integer orgId) {
		ORG_ID.set(orgId);
	}

	public static Integer getTXCascadeId() {
		return CASCADE_ID.get();
	}

	public static void setTXCascadeId(Integer cascadeId) {
		CASCADE_ID.set(cascadeId);
	}
}
