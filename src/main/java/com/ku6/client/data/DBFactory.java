/*
 * Returns a new DBOperator, each opening its own database transaction.
 */
package com.ku6.client.data;

import android.content.Context;

/** 创建数据操作 */
public class DBFactory {

	/** 创建一个数据库操作接口 */
	public static DBOperatorInterface NewDbOperator(Context context) {
		return new DBOperator(context);
	}

}
