/*
 * Loads an emoji table from the assets file emoji.txt, a JSON array of objects with "txt" and
 * "img" keys, into a text-to-drawable-name map, a flat list, and pages of 20 that each end in a
 * delete entry. getInstance builds one shared object on its first call, and the constructor parses
 * everything at that point. getEmojiString then scans message text for bracketed codes found in
 * the map and covers each with a sized ImageSpan. addEmoji covers a whole string with one 24dp
 * image.
 */
package com.welmerex.speedtong.ui.widget.msg;

import com.welmerex.rtc.ui.widget.msg.Emoji;
import com.welmerex.rtc.ui.widget.msg.LogUtil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.zenvinex.ImComponent.stub.ResManager;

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

	/**
	 * Created once by getInstance, so the Context passed on that first call is the one used for
	 * every later resource lookup.
	 */
	private static EmojiConfigUtil mEmojiConfigUtil;
	private HashMap<String, String> mEmojiMap;
	private Context mContext;
	private List<Emoji> mEmojis;
	/**
	 * Pages built by initData; this stays empty if the asset could not be read or parsed.
	 */
	public List<List<Emoji>> mEmojiLists;
	private static final String TAG = "EmojiConfigUtil";
	public static final int ALIGN_BOTTOM = 0;
	public static final int ALIGN_BASELINE = 1;
	private static final int PAGE_SIZE = 20;
	
    public List<List<Emoji>> getEmojiLists(){
    	return this.mEmojiLists;
    }
	
	private EmojiConfigUtil(Context context){
		this.mContext = context;
		this.mEmojiMap = new HashMap<String, String>();
		this.mEmojis = new ArrayList<Emoji>();
		this.mEmojiLists = new ArrayList<List<Emoji>>();

		initData();
	}
	/**
	 * readLine drops line breaks, so the lines are simply joined, which JSON parsing tolerates. An
	 * IOException or JSONException is only logged. Entries parsed before a bad element stay in the
	 * map and the flat list, but no pages are built, because paging runs after the parse loop.
	 */
	private void initData() {

		InputStream inStream = null;
		BufferedReader reader = null;
		StringBuffer buffer = null;
		JSONArray mEmojiObjArray = null;
		try {
			inStream = mContext.getResources().getAssets()
					.open("emoji.txt");
			reader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
			buffer = new StringBuffer();
			String temp = null;
			while ((temp = reader.readLine()) != null) {
				buffer.append(temp);
			}

			mEmojiObjArray = new JSONArray(buffer.toString());

			int length = mEmojiObjArray.length();
			JSONObject object = null;
			String txt = null;
			String img = null;
			
			 Resources resources = mContext.getResources();
			for (int i = 0; i < length; i++) {
				object = mEmojiObjArray.getJSONObject(i);
				txt = object.getString("txt");
				img = object.getString("img");
				mEmojiMap.put(txt, img);
				
				Emoji emoji = new Emoji();
				emoji.setTxt(txt);
				emoji.setImg(img);
				// getIdentifier returns 0 when no drawable has this name.
				emoji.setId(resources.getIdentifier(img,
						"drawable", mContext.getPackageName()));
				mEmojis.add(emoji);
			}

			// Example: 45 emojis give ceil(45 / 20.0) = 3 pages holding 20, 20 and 5 emojis. Zero
			// emojis give no pages.
			int pageCount = (int) Math.ceil(mEmojis.size() / (double)PAGE_SIZE);
			for (int i = 0; i < pageCount; i++) {
				List<Emoji> lsEmoji = new ArrayList<Emoji>();
				// A page is full when all of the next 20 entries exist; otherwise the last,
				// partial page runs to the end of the list.
				if((i + 1) * PAGE_SIZE <= mEmojis.size()) {
				   for(int j = i * PAGE_SIZE; j < (i + 1) * PAGE_SIZE; j++){
					   lsEmoji.add(mEmojis.get(j));
				   }
				}else {
				   for(int j = i * PAGE_SIZE; j <  mEmojis.size(); j++){
					   lsEmoji.add(mEmojis.get(j));
				   }						
				}
				//注入一个删除按钮
				Emoji emoji = new Emoji();
				emoji.setId(ResManager.getInstance()
						.getResourcesIdentifier("R.drawable.mobark_face_del_ico_dafeult"));
				lsEmoji.add(emoji);
				mEmojiLists.add(lsEmoji);
			}
		} catch (IOException e) {
			LogUtil.e(TAG, "EmojiConfigUtil.initData(context):" + e.getMessage());
		} catch (JSONException e) {
			LogUtil.e(TAG, "EmojiConfigUtil.initData(context):" + e.getMessage());
		} finally {
			// Closing the reader also closes the wrapped stream, so the stream is closed directly
			// only when the reader was never created.
			try {
				if (reader != null) {
					reader.close();
				} else if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
				LogUtil.e(TAG, "EmojiConfigUtil.initData(context):" + e.getMessage());
			}
		}
	}
	

	
	/**
	 * Returns the shared instance; the context argument is used only on the first call, when the
	 * asset is parsed.
	 */
	public static EmojiConfigUtil getInstance(Context context){
		if(null == mEmojiConfigUtil)
			mEmojiConfigUtil = new EmojiConfigUtil(context);
		
		return mEmojiConfigUtil;
	}
	
	/**
	 * 获得带有表情的字符串，该方法用来解析文本中含有表情字符的
	 * @param src 需要操作附加表情的文本
	 * @param align 表情图标对齐方式， ALIGN_BOTTOM， ALIGN_BASELINE
	 * @param emojiSize 表情图标大小
	 */
	public SpannableString getEmojiString(String src, int align, int emojiSize){
		SpannableString spannableString = new SpannableString(src);
		
		String input = src;
		String key = null;
		String text = null;
		
		int from = 0;
		int begin = 0;
		int end = 0;
		String img = null;
		int fId = 0;
		
		Drawable drawable = null;
		ImageSpan span = null;
		
		//查找input中完成的表情
		while (input.length() > 0){
			end = input.indexOf("]");
			key = input.substring(0, end + 1);
			//表情只会以[字符串]的形式出现，所以判断表情的方法是，查找]前面的[的位置
		    begin = key.lastIndexOf("[");
		    //找不到表情结束符时，停止查找
		    if(end < 0) {
		    	break;
		    }
		    // Using the last '[' means "[a[b]" tests only "[b]". When there is no '[', the text is
		    // ignored because img becomes null.
		    text = key.substring(Math.max(begin, 0));
		    //判断表情列表中是否有相关的表情，若有则属于合法表情
		    img = begin < 0 ? null : mEmojiMap.get(text);
		    //注入表情到文本，首先获取emoji表情所对应的drawable文件Id
		    if(null != img) {
		    	// A code that is in the map but whose drawable name does not resolve is left as
		    	// plain characters.
		    	fId = mContext.getResources().getIdentifier(img,
						"drawable", mContext.getPackageName());
		    	
				if(fId != 0 ) {
					drawable = mContext.getResources().getDrawable(fId);
					// emojiSize is in dp and is converted to pixels for a square bound.
					int height = ResManager.dip2px(mContext,
							emojiSize);
					drawable.setBounds(0, 0, height,
							height);
					
					if(align == 0) {//bottom
						span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
					}else if(align == 1) {//baseline
						span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
	            	}
					
					// from is the offset of the current input within src, so the span positions
					// are in src coordinates.
					spannableString.setSpan(span, (from + begin),
							(from + end + 1), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);		
				}
			}
		    input = input.substring(key.length());
		    from += key.length();
		}
		return spannableString;
	}
	
	/**
	 * 在输入框里面注入emoji表情图片
	 * @param rid 注入表情文件的rid
	 * @param src 注入表情的文本
	 */
	public SpannableString addEmoji(int rid, String src) {
		// Returns null for null or empty text.
		if(TextUtils.isEmpty(src))
			return null;
		
		Drawable drawable = mContext.getResources().getDrawable(rid);
		int side = ResManager.dip2px(mContext, 24.0F);
		drawable.setBounds(0, 0, side, side);
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
		SpannableString spannableString = null;
		spannableString = new SpannableString(src);

		// The single image covers every character of src, whatever its length.
		spannableString.setSpan(span, 0, src.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		return spannableString;
	}
}
