/*
 * Maps a message's mime string to an integer type and builds a short preview text for a message,
 * using fixed bracketed labels for media and the raw content for text and notice messages. The
 * typed getters parse the message's JSON content once and cache the result in its parsedObject
 * field, so later calls on the same message reuse it.
 */
package com.welmerex.rtc.service.store.dataobj.content;

import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.rtc.utils.Utils;

import java.util.HashMap;

public class ContentParser {
	public static final String SMIME_TXT = "txt";
	public static final String SMIME_IMAGE = "image";
	public static final String SMIME_LOCATION = "loc";
	public static final String SMIME_VOICE = "voice";
	public static final String SMIME_VIDEO = "video";
	public static final String SMIME_FILE = "file";
	public static final String SMIME_GIF = "gif";
	public static final String SMIME_NOTICE = "notice";
	public static final String SMIME_SYSTEM_READREPLY = "system_readreply";
	
	public static final String SMIME_OTHER = "";
	/**
	 * 文本格式及子类型。
	 */
	public static final int MIME_TXT = 1;
	public static final int MIME_IMAGE = 2;
	public static final int MIME_LOCATION = 3;
	public static final int MIME_VOICE = 4;
	public static final int MIME_VIDEO = 5;
	public static final int MIME_FILE = 6;
	public static final int MIME_GIF = 7;
	public static final int MIME_NOTICE = 8;
	public static final int MIME_SYSTEM_READREPLY = 9;
	
	public static final int MIME_OTHER = 0;

	/**
	 * Filled once in the static block; strings not in it resolve to MIME_OTHER.
	 */
	private static HashMap<String, Integer> gMimeMap = new HashMap<String, Integer>();
	
	static {
		gMimeMap.put(SMIME_TXT, MIME_TXT);
        gMimeMap.put(SMIME_IMAGE, MIME_IMAGE);
        gMimeMap.put(SMIME_LOCATION, MIME_LOCATION);
        gMimeMap.put(SMIME_VOICE, MIME_VOICE);
        gMimeMap.put(SMIME_VIDEO, MIME_VIDEO);
        gMimeMap.put(SMIME_FILE, MIME_FILE);
        gMimeMap.put(SMIME_GIF, MIME_GIF);
        gMimeMap.put(SMIME_NOTICE, MIME_NOTICE);
        gMimeMap.put(SMIME_SYSTEM_READREPLY, MIME_SYSTEM_READREPLY);
	}
	
	public static int getMimeType(IMCommNormalMessage imf) {

		// A null or unlisted mime, such as "sticker", finds no entry and gives MIME_OTHER (0).
		Integer it = gMimeMap.get(imf.mime);
		return it == null ? MIME_OTHER : it.intValue();
	}
	
	public static String getDisplayContent(IMCommNormalMessage imf) {

		int mim = getMimeType(imf);

		String cont;
		switch (mim) {
			case ContentParser.MIME_TXT :
				// A text message whose userdata marks a location is shown as a location, not as
				// its text.
				if (Utils.isLocationMessage(imf.userdata)) {
					cont = "[位置]";
				} else
					cont = imf.content;
				break;
	
			case ContentParser.MIME_IMAGE :
		        cont = "[图片]";
				break;
	
			case ContentParser.MIME_VOICE :
				cont = "[语音]";
				break;
	
			case ContentParser.MIME_FILE :
				cont = "[文件]";
				// Any exception from the small-video check or the document parsing is swallowed,
				// which leaves the generic file label in place.
				try {
					// A non-empty small-video string in userdata labels the file as a small video;
					// otherwise the document JSON supplies the name, which shows as "null" if the
					// JSON has none.
					if (!"".equals(Utils.getSmallVideoString(imf.userdata))) {//说明是小视频
						cont = "[小视频]";
					}else {
						DocumentContent doc = getDocument(imf);
						cont = "[文件:" + doc.filename + "]";
					}
				} catch (Exception e) {
				}
				break;

			case ContentParser.MIME_VIDEO :
				cont = "[小视频]";
				break;
				
			case ContentParser.MIME_GIF :
				cont = "[图片]";
				break;
			case ContentParser.MIME_NOTICE:
				cont = imf.content;
				break;
	
			case ContentParser.MIME_LOCATION :
				cont = "[位置]";
				break;
	
			// Types without a case, including MIME_SYSTEM_READREPLY and MIME_OTHER, get the
			// generic message label.
			default :
				cont = "[消息]";
				break;
		}

		return cont;
	}

	public static ImageContent getImage(IMCommNormalMessage msg) {
		// parsedObject is one field shared by all four getters, so a message must be read through
		// the getter for its own type, or the cast fails.
		if (msg.parsedObject == null) {
			msg.parsedObject = ImageContent.parseContent(msg.content);
		}
		return (ImageContent)msg.parsedObject;
	}
	
	public static VoiceContent getVoice(IMCommNormalMessage msg) {
		if (msg.parsedObject == null) {
			msg.parsedObject = VoiceContent.parseContent(msg.content);
		}
		return (VoiceContent)msg.parsedObject;
	}
	
	public static DocumentContent getDocument(IMCommNormalMessage msg) {
		if (msg.parsedObject == null) {
			msg.parsedObject = DocumentContent.parseContent(msg.content);
		}
		return (DocumentContent)msg.parsedObject;
	}
	
	public static LocationContent getLocation(IMCommNormalMessage msg) {
		if (msg.parsedObject == null) {
			msg.parsedObject = LocationContent.parseContent(msg.content);
		}
		return (LocationContent)msg.parsedObject;
	}

}
