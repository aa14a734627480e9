/*
 * Persists one PersonInfo in mamregister.xml as an XML document encrypted with KAesUtil.
 * savePerson writes each field as an escaped child of <register>, encrypts the text and writes it.
 * loadPerson reads the file back, decrypts and parses it, then copies whichever children exist
 * into a new PersonInfo. Load failures are logged or printed and turned into a PersonInfo with
 * default values instead of being thrown.
 */
package com.welmerex.exmobi.mam.sdk.model;

import android.content.Context;
import android.util.Log;

import com.welmerex.exmobi.mam.sdk.util.DomElement;
import com.welmerex.exmobi.mam.sdk.util.DomParser;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mam.sdk.util.KAesUtil;
import com.welmerex.exmobi.mam.sdk.util.Utils;

public class PersonSet {

	private static final String TAG = PersonSet.class.getSimpleName();

	/**
	 * Yields a default PersonInfo when the file is absent, when decryption throws, or when parsing
	 * throws. If the parser returns a null root, loadPersonInfo hands back null, and so does this
	 * method.
	 */
	public static PersonInfo loadPerson(Context con) {
		// The relative path resolves under the file root, to the file Utils.getSysFilePath("sys",
		// "mamregister.xml") names, where savePerson writes.
		String str = FileUtils.readFile("data/sys/mamregister.xml", con);
		PersonInfo result;

		if (str == null) {
			Log.e(TAG, "当前mamregister.xml不存在.");
			result = new PersonInfo();
		} else {
			try {
				str = KAesUtil.decrypt(str);
			} catch (Exception e) {
				e.printStackTrace();
				return new PersonInfo();
			}
			try {
				DomElement temp_element = DomParser.parseXmlText(str);
				result = loadPersonInfo(temp_element, con);
			} catch (Exception e) {
				e.printStackTrace();
				result = new PersonInfo();
			}
			
		}
        
		return result;
	}

	/**
	 * Each element is optional, and a missing one keeps the PersonInfo default, so a file without
	 * <isallowrememberpasswd> still yields "2" and allows remembering.
	 */
	private static PersonInfo loadPersonInfo(DomElement root, Context con) {

		if (root == null) {
			return null;
		}

		PersonInfo person = new PersonInfo();
		DomElement temp_element = root.selectChildNode("account");
		if (temp_element != null) {
			person.setAccount(temp_element.getText());
		}

		temp_element = root.selectChildNode("password");
		if (temp_element != null) {
			person.setPassword(temp_element.getText());
		}

		temp_element = root.selectChildNode("hidepassword");
		if (temp_element != null) {
			person.setHidePassword(temp_element.getText());
		}

		temp_element = root.selectChildNode("isallowrememberpasswd");
		if (temp_element != null) {
			person.setIsallowrememberpasswd(temp_element.getText());
		}
		temp_element = root.selectChildNode("isallowrememberuser");
		if (temp_element != null) {
			person.setIsallowrememberuser(temp_element.getText());
		}
		temp_element = root.selectChildNode("isautologin");
		if (temp_element != null) {
			person.setIsautologin(temp_element.getText());
		}

		return person;
	}

	/**
	 * Element names here must match those loadPersonInfo selects, or saved values will not come
	 * back on load.
	 */
	public static void savePerson(PersonInfo person, Context con) {

		StringBuffer buf = new StringBuffer();
		buf.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n");
		buf.append("<register>\r\n");
		buf.append("<account>").append(Utils.escapexml(person.getAccount()))
				.append("</account>\r\n");
		buf.append("<password>").append(Utils.escapexml(person.getPassword()))
				.append("</password>\r\n");
		buf.append("<hidepassword>").append(Utils.escapexml(person.getHidePassword()))
				.append("</hidepassword>\r\n");

		buf.append("<isallowrememberpasswd>")
				.append(Utils.escapexml(person.getIsallowrememberpasswd()))
				.append("</isallowrememberpasswd>\r\n");

		buf.append("<isallowrememberuser>")
				.append(Utils.escapexml(person.getIsallowrememberuser()))
				.append("</isallowrememberuser>\r\n");

		buf.append("<isautologin>")
				.append(Utils.escapexml(person.getIsautologin()))
				.append("</isautologin>\r\n");

		buf.append("</register>");

		String filePath = "";
		
		filePath = Utils.getSysFilePath("sys", "mamregister.xml");
		String Xml = "";
		// If encryption throws, Xml stays the empty string and that empty string is still passed
		// to writeFile.
		try {
			Xml = KAesUtil.encrypt(buf.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		FileUtils.writeFile(filePath, Xml, con);
	}

}
