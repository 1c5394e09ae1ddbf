package com.ku6.duanku.util;

/**
 * 常量
 */
public class Constants {
	/** 从首页进入相册（intent extra "from"） */
	public static final int FROM_HOMEACT_SIGN = 1;
	/** 从调整页的图片网格进入相册 */
	public static final int FROM_ADJUST_GRIDVIEW_SIGN = 2;
	/** 一个作品最多可选图片数 */
	public static final int MAX_CAN_CHOOSE_IMAGE = 20;
	/** 一个片段最多可选图片数 */
	public static final int MAX_ITEM_CAN_CHOOSE_IMAGE = 6;
	/** 字幕最大字节数（GBK） */
	public static final Integer MAX_BYTE_CAN_INPUT_SUBTITLE = 40;
}
