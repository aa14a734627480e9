/*
 * Builds the pages of the "more" panel from a JSON array in the app asset fhmore.txt. Each entry
 * becomes a More holding its text, its image name and the drawable id found under that name. The
 * flat list is then cut into pages of PAGE_SIZE. When FHImChatComponent.isGroup_ is set, only the
 * first five entries are kept. An IO or JSON error is logged and an empty list of pages is
 * returned.
 */
package com.welmerex.rtc.ui.widget.msg;

import android.content.Context;
import android.content.res.Resources;

import com.zenvinex.FHImComponent.FHImChatComponent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取更多列表数据
 *
 */
public class MoreConfigUtil{

	private static final String TAG = "MoreConfigUtil";

	/**
	 * 每页显示条目数
	 */
	public static final int PAGE_SIZE = 6;

	/**
	 * 获取更多列表数据
	 */
	public List<List<More>> getMoreLists(Context context) {
		List<More> mMores = new ArrayList<More>();
		List<List<More>> mMoreLists = new ArrayList<List<More>>();
		InputStream inStream = null;
		try {
			inStream = context.getResources().getAssets().open("fhmore.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
			StringBuffer buffer = new StringBuffer();
			String temp = null;
			// Lines are joined without separators. JSON still parses because line breaks are only
			// whitespace between tokens.
			while ((temp = reader.readLine()) != null) {
				buffer.append(temp);
			}
			JSONArray dataArray = new JSONArray(buffer.toString());
			int arrayLength = dataArray.length();
			JSONObject obj;
			String txt, img;
			Resources resour = context.getResources();
			for (int i = 0; i < arrayLength; i++) {
				obj = dataArray.getJSONObject(i);
				txt = obj.getString("txt");
				img = obj.getString("img");
				// The check runs before the add, so group chats keep exactly five items; for
				// example, eight entries yield five.
				if(FHImChatComponent.isGroup_ && mMores.size() >= 5) break;
				More more = new More();
				more.setTxt(txt);
				more.setImg(img);
				// getIdentifier returns 0 when no drawable matches the img name.
				more.setId(resour
						.getIdentifier(img, "drawable", context.getPackageName()));
				mMores.add(more);
			}
			// For example, 11 items give ceil(11 / 6.0) = 2 pages.
			int pageCount = (int) Math.ceil(mMores.size() / (double) PAGE_SIZE);
			for (int i = 0; i < pageCount; i++) {
				// With 11 items, page 0 is subList(0, 6) and page 1 is the shorter subList(6, 11);
				// both are views backed by mMores.
				List<More> pageList = (i + 1) * PAGE_SIZE <= mMores.size() ? mMores.subList(i * PAGE_SIZE, (i + 1)
						* PAGE_SIZE) : mMores.subList(i * PAGE_SIZE, mMores.size());
				mMoreLists.add(pageList);
			}
		} catch (IOException e) {
			LogUtil.e(TAG, "MoreConfigUtil.initData(context):" + e.getMessage());
		} catch (JSONException e) {
			LogUtil.e(TAG, "MoreConfigUtil.initData(context):" + e.getMessage());
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "MoreConfigUtil.initData(context):" + e.getMessage());
				}
			}
		}
		return mMoreLists;
	}
}
