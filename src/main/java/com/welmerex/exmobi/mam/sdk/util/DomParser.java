/*
 * Builds a DOM document with a new DocumentBuilderFactory on each call and wraps its root element
 * in DomElement. Each failure is logged or swallowed and reported as null.
 */
package com.welmerex.exmobi.mam.sdk.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 把 XML 文件或文本解析为根元素，失败为 null
 */
public class DomParser {

	private static final String TAG = DomParser.class.getSimpleName();

	/** 路径按 FileUtils.getFileInputStream 解析（相对路径在文件根目录下，assets:/ 为资源） */
	public static DomElement parseXmlFile(String path, Context context) {
		InputStream is = FileUtils.getFileInputStream(path, context);
		if (is == null) {
			return null;
		}
		try {
			return parse(is);
		} finally {
			try {
				// Closed in finally so the stream is released whether or not parsing succeeded; a
				// close error is ignored.
				is.close();
			} catch (Exception e) {
			}
		}
	}

	public static DomElement parseXmlText(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			// Trimmed first because an XML parser rejects whitespace before the XML declaration.
			return parse(new ByteArrayInputStream(xml.trim().getBytes("UTF-8")));
		} catch (Exception e) {
			return null;
		}
	}

	private static DomElement parse(InputStream is) {
		try {
			return new DomElement(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is)
					.getDocumentElement());
		} catch (Exception e) {
			L.e(TAG, "parse: " + e);
			return null;
		}
	}
}
