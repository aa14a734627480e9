/*
 * Reads the JSON array stored in the asset more.txt and turns each object's txt and img fields
 * into a More entry. Each entry's image id is looked up by drawable name. The entries are then cut
 * into pages of PAGE_SIZE, each page a list of the kind MoreGridAdapter displays.
 */
package com.welmerex.speedtong.ui.widget.msg;

import com.welmerex.rtc.ui.widget.msg.LogUtil;
import com.welmerex.rtc.ui.widget.msg.More;

import android.content.Context;
import android.content.res.Resources;

import com.zenvinex.ImComponent.ImChatComponent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreConfigUtil {
	private static final String TAG = "MoreConfigUtil";
	public static final int PAGE_SIZE = 6;
	/**
	 * Returns the pages in file order. A read or parse failure is logged and yields an empty list,
	 * because pages are only built after the whole array has parsed.
	 */
	public List<List<More>> getMoreLists(Context context) {
		List<More> moreList = new ArrayList<More>();
		List<List<More>> moreLists = new ArrayList<List<More>>();;
		try {
			InputStream ins = context.getResources().getAssets()
					.open("more.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					ins, "UTF-8"));
			StringBuffer sb = new StringBuffer();
			String temp = null;
			int i = 0;
			try {
				while ((temp = reader.readLine()) != null) {
					sb.append(temp);
				}
			} finally {
				reader.close();
			}

			JSONArray jsonArray = new JSONArray(sb.toString());

			int length = jsonArray.length();
			More more;
			Resources mResource = context.getResources();
			int id;
			for (i = 0; i < length; i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				String txt = jsonObj.getString("txt");
				String img = jsonObj.getString("img");
				// group chats offer at most three entries
				if (ImChatComponent.isGroup_ && moreList.size() >= 3) {
					break;
				}
				more = new More();
				more.setTxt(txt);
				more.setImg(img);
				// getIdentifier returns 0 when no drawable has that name, so such an entry carries
				// id 0.
				id = mResource.getIdentifier(img, "drawable",
						context.getPackageName());
				more.setId(id);
				moreList.add(more);

			}
			// Adding 0d forces floating division so a last partial page still counts: 7 entries
			// give ceil(7/6.0) = 2 pages, the second holding only index 6.
			int pageCount = (int) Math.ceil(moreList.size() / (PAGE_SIZE + 0d));
			for (i = 0; i < pageCount; i++) {
				List<More> subList;
				if ((i + 1) * PAGE_SIZE <= moreList.size()) {
					// subList returns views backed by moreList, not copies.
					subList = moreList.subList(i * PAGE_SIZE, (i + 1)
							* PAGE_SIZE);
				}else{
					subList = moreList.subList(i * PAGE_SIZE,
							moreList.size());
				}
				moreLists.add(subList);
			}
		} catch (IOException e) {
			LogUtil.e(TAG, "MoreConfigUtil.initData(context):" + e.getMessage());
		} catch (JSONException e1) {
			LogUtil.e(TAG, "MoreConfigUtil.initData(context):" + e1.getMessage());
		}
		return moreLists;
	}
}
