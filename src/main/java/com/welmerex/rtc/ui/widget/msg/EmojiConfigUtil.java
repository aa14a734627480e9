/*
 * Loads an emoji table from the emoji.txt asset into a map from text codes to drawable names and
 * into pages for a picker, and turns message text into spans with emoji images. getInstance
 * creates a single instance lazily from the first Context it is given; contexts passed later are
 * ignored. getEmojiString replaces bracketed codes found in the map with image spans, and addEmoji
 * draws one picked emoji over a whole piece of text.
 */
package com.welmerex.rtc.ui.widget.msg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.zenvinex.FHImComponent.stub.ResManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiConfigUtil {
	public static final int ALIGN_BOTTOM = 0;
	public static final int ALIGN_BASELINE = 1;
	private static final String TAG = "EmojiConfigUtil";
	private HashMap<String, String> mEmojiMap;
	private List<Emoji> mEmojis;
	private Context mContext;
	/**
	 * Pages of at most PAGE_SIZE emojis, each followed by one extra entry that carries only the
	 * delete icon id.
	 */
	public List<List<Emoji>> mEmojiLists; // 拆分表情后
	private static EmojiConfigUtil mEmojiConfigUtil;
	private EmojiConfigUtil (Context context) {
		mContext=context;
		initData();
	}
	private static final int PAGE_SIZE = 20;
	private void initData(){
		this.mEmojiMap = new HashMap<String, String>();
		this.mEmojis = new ArrayList<Emoji>();
		this.mEmojiLists = new ArrayList<List<Emoji>>();
		// The asset is read whole and parsed as a JSON array of objects with "txt" and "img"
		// strings. An IO or JSON error is logged; the map and list keep only the entries read
		// before the failure, and no pages are built.
		BufferedReader bufferedReader = null;
		
		try {
			// 加载配置文件
			InputStream is = this.mContext.getResources().getAssets()
					.open("emoji.txt");
			bufferedReader = new BufferedReader(
					new InputStreamReader(is, "UTF-8"));
			String temp = null;
			StringBuffer sb = new StringBuffer();
			while ((temp = bufferedReader.readLine()) != null) {
				sb.append(temp);
			}
			JSONArray emojisArray = new JSONArray(sb.toString());
			if (emojisArray != null) {
				int length = emojisArray.length();
				Resources res = this.mContext.getResources();
				for (int i = 0; i < length; i++) {
					JSONObject emodisObject = emojisArray.getJSONObject(i);
					// 取得文本
					String txt = emodisObject.getString("txt");
					// 取得图形
					String img = emodisObject.getString("img");
					this.mEmojiMap.put(txt, img);
					
					Emoji emoji = new Emoji();
					emoji.setTxt(txt);
					emoji.setImg(img);
					// getIdentifier returns 0 when the app package has no drawable of that name,
					// so such entries keep id 0.
					int id = res.getIdentifier(img, "drawable", this.mContext.getPackageName());
					emoji.setId(id);
					this.mEmojis.add(emoji);
				}
			}
			// Adding 0.0 forces floating-point division so that ceil rounds up. For example, 45
			// emojis give 3 pages of 20, 20 and 5, which become 21, 21 and 6 entries once the
			// delete entry is added. An empty table gives no pages.
			int pages = (int) Math
					.ceil(this.mEmojis.size() / (PAGE_SIZE + 0.0)); // 求页数
			for (int i = 0; i < pages; i++) {
				List<Emoji> emjs = new ArrayList<Emoji>();
				if ((i + 1) * PAGE_SIZE <= this.mEmojis.size())
					for (int j = i * PAGE_SIZE; j < (i + 1) * PAGE_SIZE; j++) {
						emjs.add(this.mEmojis.get(j));
					}
				else
					for (int j = i * PAGE_SIZE; j < this.mEmojis.size(); j++) {
						emjs.add(this.mEmojis.get(j));
					}
				Emoji emo = new Emoji();
				emo.setId(ResManager.getInstance().getResourcesIdentifier("R.drawable.fhimplugin_face_del_ico_dafeult"));
				emjs.add(emo);
				this.mEmojiLists.add(emjs);
			}
		} catch (IOException e) {
			LogUtil.e(TAG,"EmojiConfigUtil.initData(context):"+e.getMessage());
		} catch (JSONException e) {
			LogUtil.e(TAG,"EmojiConfigUtil.initData(context):"+e.getMessage());
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					LogUtil.e(TAG,"EmojiConfigUtil.initData(context):"+e.getMessage());
				}
			}
		}
	}
	public List<List<Emoji>> getEmojiLists() {
		return mEmojiLists;
	}
	public static EmojiConfigUtil getInstance(Context context) {
		if (mEmojiConfigUtil == null)
			mEmojiConfigUtil = new EmojiConfigUtil(context);
		return mEmojiConfigUtil;
	}
	/**
	 * 这里是处理聊天界面接收的表情数据
	 */
	public SpannableString getEmojiString(String str, int align, int imageW) {
		SpannableString spanString = new SpannableString(str);
		int index = 0;
		// Each pass cuts the string after the next "]" and takes the last "[" before it. For
		// "hi[smile]x" this yields the token "[smile]" at offsets 2 to 9. index counts how many
		// characters have been cut, so each span lands at its position in the full string.
		while (str.length() > 0) {
			int end = str.indexOf("]");
			String tmp = str.substring(0, end + 1);
			int start = tmp.lastIndexOf("[");
			if (end < 0)
				break;
			// A "]" with no "[" before it gives null, which the map does not hold, so that chunk
			// is skipped.
			String embotion = start < 0 ? null : tmp.substring(start);
			String texts = this.mEmojiMap.get(embotion);
			if (texts != null) {
				int id = mContext.getResources().getIdentifier(texts, "drawable", mContext.getPackageName());
				if (id != 0) {
					Drawable d = mContext.getResources().getDrawable(id);
					// imageW is in dp; the image is drawn as a square of the converted pixel size.
					int dis = ResManager.dip2px(this.mContext, imageW);
					d.setBounds(0, 0, dis, dis);
					ImageSpan span = null;
					if (align == ALIGN_BOTTOM)
						span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
					else if (align == ALIGN_BASELINE)
						span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
					spanString.setSpan(span, index + start,
							index + end + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
			index += tmp.length();
			str = str.substring(tmp.length());
		}
		return spanString;
	}
	
	/**
	 * 加表情
	 */
	public SpannableString addEmoji(int idBefore, String srcText) {
		SpannableString spanString = null;
		Drawable drawable = null;
		ImageSpan span = null;
		
		// Null or empty text returns null instead of an empty span.
		if (TextUtils.isEmpty(srcText))
			return null;
			
		drawable = mContext.getResources().getDrawable(idBefore);
		int dis = ResManager.dip2px(this.mContext, 24.0F);
		drawable.setBounds(0, 0, dis, dis);
		span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);

		spanString = new SpannableString(srcText); // 将表情图片加入到SpannableString里
		// The span covers the whole text, so a single 24 dp image is drawn in place of all of
		// srcText.
		spanString.setSpan(span, 0, srcText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		
		return spanString;
	}
}
