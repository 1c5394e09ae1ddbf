/*
 * Holds a HashList of strings whose key function is getFirstChar, so every entry is keyed by its
 * own first character.
 */
package com.ku6.client.ui;

import com.ku6.client.tools.HashList;
import com.ku6.client.tools.KeySort;

public class AssortPinyinList {
	private HashList<String, String> hashList;

	public AssortPinyinList() {
		hashList = new HashList<String, String>(new KeySort<String, String>() {

			@Override
			public String getKey(String element) {
				return getFirstChar(element);
			}
		});
	}

	/**
	 * 返回字符串的第一个字符，作为分组的键
	 */
	public String getFirstChar(String str) {
		// An empty string throws StringIndexOutOfBoundsException here, since substring(0, 1) needs
		// at least one character.
		return str.substring(0, 1);
	}

	public HashList<String, String> getHashList() {
		return hashList;
	}

}
