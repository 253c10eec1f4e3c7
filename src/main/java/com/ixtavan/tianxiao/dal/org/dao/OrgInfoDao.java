package com.ixtavan.tianxiao.dal.org.dao;

import org.springframework.stereotype.Repository;

/**
 * The org's data; the upload service holds it and calls nothing on it yet.
 */
@Repository
public class OrgInfoDao {
}
