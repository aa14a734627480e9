/*
 * Keeps string key/value pairs in an ArrayList in insertion order, so both lookup and index access
 * go through that one list. Lookups scan from index 0 and return the first match. put never
 * replaces an existing key, so repeated keys pile up as separate entries. Lookups differ on case:
 * get ignores case, while containsKey and getValueByKey do not.
 */
package com.welmerex.speedtong.im.core;

import java.util.ArrayList;

public class LinkeHashMap {

	/**
	 * Indexes taken by keyAt, getValue and remove are positions in this list.
	 */
	private ArrayList<DataInfo> keyList_ = new ArrayList<DataInfo>();

	public static class DataInfo {
		public String key_;
		public String value_;

		public DataInfo() {
			key_ = "";
			value_ = "";
		}

		public DataInfo(String setKey, String setValue) {
			this.key_ = setKey;
			this.value_ = setValue;
		}
	}

	/*
	 * 判断是否存有某个键值
	 */
	public boolean containsKey(String key) {
		if (key == null || keyList_ == null)
			return false;

		boolean rResult = false;
		for (int i = 0; i < keyList_.size();) {
			DataInfo item = keyList_.get(i);
			if (item != null) {
				if (item.key_ != null && item.key_.equals(key))
					return true;
			}
			++i;
		}

		return rResult;
	}

	/*
	 * 键值对<String, String>
	 */
	public void put(String key, String value) {
		// A null or empty key is dropped without notice; put("a","1") then put("a","2") gives two
		// entries, and get("a") still returns "1".
		if (key != null && key.length() > 0) {
			DataInfo item = new DataInfo();
			item.key_ = key;
			item.value_ = value;
			keyList_.add(item);
		}
	}

	/*
	 * 键值对<String, int>
	 */
	public void put(String key, int value) {
		// The int is stored as its decimal text, so 42 becomes "42".
		String value_ = String.valueOf(value);
		put(key, value_);
	}

	/*
	 * 取某一索引位置的key
	 */
	public String keyAt(int index) {
		// Out-of-range indexes give "" here and in valueAt, whereas getKey and getValue give null.
		if (index >= 0 && index < keyList_.size()) {
			DataInfo item = keyList_.get(index);
			if (item != null)
				return item.key_;
		}

		return "";
	}

	/*
	 * 取某一索引位置的value
	 */
	public String valueAt(int index) {
		if (index >= 0 && index < keyList_.size()) {
			DataInfo item = keyList_.get(index);
			if (item != null)
				return item.value_;
		}

		return "";
	}

	/*
	 * 移除某一索引位置的keyvalue
	 */
	public void remove(int index) {
		// Later entries shift down by one, so the entry at index 3 moves to index 2.
		if (index >= 0 && index < keyList_.size())
			keyList_.remove(index);
	}

	/*
	 * 返回keyvalue对的个数
	 */
	public int size() {
		return keyList_.size();
	}

	/*
	 * 根据key值查询value值
	 */
	public String get(String key) {
		for (int i = 0; i < keyList_.size();) {
			DataInfo info = keyList_.get(i);
			// Case-insensitive, so get("ID") finds a key stored as "id"; returns "" when nothing
			// matches.
			if (info.key_.equalsIgnoreCase(key))
				return info.value_;

			++i;
		}

		return "";
	}
	
	
	/*
	 * 清空所有keyvalue对
	 */
	public void clear(){
		keyList_.clear();
	}

	public void add(String key, String value) {
		// Unlike put, this accepts an empty key but rejects a null value.
		if (key != null && value != null) {
			DataInfo dataInfo = new DataInfo(key, value);
			keyList_.add(dataInfo);
		}
	}

	/*
	 * 取某一索引位置的key
	 */
	public String getKey(int index) {
		if (index >= 0 && keyList_ != null) {
			if (index < keyList_.size())
				return keyList_.get(index).key_;
		}

		return null;
	}

	/*
	 * 取某一索引位置的value
	 */
	public String getValue(int index) {
		if (index >= 0 && keyList_ != null) {
			if (index < keyList_.size())
				return keyList_.get(index).value_;
		}

		return null;
	}

	/*
	 * 根据id查询value值
	 */
	public String getValueByKey(String id) {
		String result = "";
		int length = keyList_.size();
		DataInfo dataInfo;
		for (int i = 0; i < length;) {
			dataInfo = (DataInfo) this.keyList_.get(i);
			// Case-sensitive match; id must be non-null, and "" is returned when no key matches.
			if (id.equals(dataInfo.key_)) {
				result = getValue(i);
				break;
			}
			++i;
		}
		return result;
	}

}
