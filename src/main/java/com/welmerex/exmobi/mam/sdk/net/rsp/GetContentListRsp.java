/*
 * Flattens a content reply into ContentInfo entries when resultcode is "1". The body nests three
 * arrays: channels, then contents_list per channel, then contents per entry. Each object in the
 * innermost array becomes one entry carrying its channel_code, the publish time of its
 * contents_list entry and the reply's timestamp. Unless isHistory is set, that timestamp is also
 * saved through ChannelDB, so setHistory must be called before init to take effect.
 */
package com.welmerex.exmobi.mam.sdk.net.rsp;

import android.util.Log;

import com.welmerex.exmobi.mam.im.channel.db.ChannelDB;
import com.welmerex.exmobi.mam.sdk.model.GlobalSet;
import com.welmerex.exmobi.mam.sdk.net.obj.ContentInfo;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetContentListRsp extends BaseJsonResponseMsg {
	@Override
	public boolean isOK() {
		return "1".equals(resultcode);
	}

	public ArrayList<ContentInfo> getList() {
		return list;
	}

	private ArrayList<ContentInfo> list;

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("GetChannelListRsp", strResult);
		if (isOK()) {
			this.list = new ArrayList<ContentInfo>();

			String timestamp = jso.optString("timestamp");
			// With isHistory true, the timestamp stored in ChannelDB stays as it was.
			if (!isHistory) {
				ChannelDB.getInstance().updateStampTime(timestamp);
			}

			JSONArray ChannelInfos = jso.optJSONArray("channels");
			for (int i = 0; ChannelInfos != null && i < ChannelInfos.length(); i++) {
				// If getJSONObject throws, the error is printed and this empty placeholder is
				// kept; it has no contents_list, so the element adds nothing.
				JSONObject ChannelInfoJson = new JSONObject();
				try {
					ChannelInfoJson = ChannelInfos.getJSONObject(i);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				if (ChannelInfoJson == null) {
					continue;
				}
				String channelCode = ChannelInfoJson.optString("channel_code");

				JSONArray ContentInfos = ChannelInfoJson.optJSONArray("contents_list");
				for (int j = 0; ContentInfos != null && j < ContentInfos.length(); j++) {
					JSONObject ContentInfoJson = new JSONObject();
					try {
						ContentInfoJson = ContentInfos.getJSONObject(j);
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
					if (ContentInfoJson == null) {
						continue;
					}

					JSONArray contentList = new JSONArray();
					try {
						// A missing contents key throws and leaves the empty placeholder array, so
						// this entry adds nothing.
						contentList = ContentInfoJson.getJSONArray("contents");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (contentList == null) {
						continue;
					}

					for (int k = 0; contentList != null && k < contentList
							.length(); k++) {
						JSONObject content = new JSONObject();
						try {
							// Non-object elements, such as plain strings, are skipped without
							// ending the loop.
							content = contentList.get(k) instanceof JSONObject ? (JSONObject) contentList.get(k) : null;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (content == null) {
							continue;
						}

						ContentInfo contentInfo = new ContentInfo();
						contentInfo.mT = timestamp;
						contentInfo.channelCode = channelCode;
						// The two values are joined with one space; if both keys are missing, the
						// result is a single space.
						contentInfo.mPublishTime = ContentInfoJson.optString("publish_time") + " " + ContentInfoJson.optString("publish_stamp");
						contentInfo.mThumbImageId = content.optString("thumb_imageid");
						contentInfo.mTitle = content.optString("content_title");
						contentInfo.mAuthor = content.optString("content_author");
						contentInfo.mSummary = content.optString("summary");
						contentInfo.mId = content.optString("content_id");
						// content_url is appended to GlobalSet.MOSSSL_URL, so a missing
						// content_url yields the base URL alone.
						contentInfo.mUrl = GlobalSet.MOSSSL_URL + content.optString("content_url");

						list.add(contentInfo);
					}
				}
			}
		}
	}
	private boolean isHistory;

	public boolean isHistory() {
		return isHistory;
	}

	public void setHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}
}
