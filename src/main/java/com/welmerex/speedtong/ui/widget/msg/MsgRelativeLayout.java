/*
 * Builds a chat input bar inside this RelativeLayout: a text field with a send button, a
 * voice-record button, and two paged panels of grids, one for emoji and one for extra actions.
 * onFinishInflate runs initData, initLayout and initEvent in that order, because the grids, pagers
 * and dot indicators are built from the lists that initData fills, and listeners can only attach
 * once the views are found. onClick switches between text and voice modes and toggles the panels
 * and soft keyboard. Touches on the record button go to an OnRecordTouchListener, and text edits
 * swap the send and more buttons and handle '@' and bracketed tokens.
 */
package com.welmerex.speedtong.ui.widget.msg;

import com.welmerex.rtc.ui.widget.msg.Emoji;
import com.welmerex.rtc.ui.widget.msg.EmojiGridAdapter;
import com.welmerex.rtc.ui.widget.msg.More;
import com.welmerex.rtc.ui.widget.msg.StringUtils;
import com.welmerex.rtc.ui.widget.msg.ViewPagerAdapter;
import com.welmerex.rtc.ui.widget.msg.ViewUtil;
import com.welmerex.rtc.ui.widget.msg.WrapContentHeightViewPager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvinex.ImComponent.stub.ResManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Title: MsgRelativeLayout.java
 * </p>
 * <p>
 * Description: 消息底部输入框
 * </p>
 *
 */
public class MsgRelativeLayout extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Context kept from the constructor; used for inflation, animations, dip conversion and the
	 * input method service.
	 */
	private Context mContext;
	/**
	 * Same object as this; passed as the click and touch listener and as the inflation root.
	 */
	private MsgRelativeLayout mInstance = this;

	// data
	private EmojiConfigUtil mEmojiConversionUtil;
	/**
	 * One GridView per emoji page, in page order; becomes the emoji pager's page list.
	 */
	private List<View> mEmojiViews;
	/**
	 * One dot per emoji page, same order as mEmojiViews; the dot for the shown page is the
	 * selected one.
	 */
	private List<ImageView> mEmojiDotViews;
	/**
	 * Emoji grouped by page; the size of the outer list sets the number of emoji pages.
	 */
	private List<List<Emoji>> mEmojis;
	private List<View> mMoreViews;
	private List<ImageView> mMoreDotViews;
	/**
	 * Action items grouped by page; each inner list feeds one three-column grid.
	 */
	private List<List<More>> mMores;
	/**
	 * Flat list matched to action items by the index page * 6 + position. It stays null until
	 * onFinishInflate, so addOnMoreItemClickListener works only after inflation.
	 */
	private List<OnMoreItemClickListener> mOnMoreItemClickListeners;
	/**
	 * Page shown in the action pager; updated in onPageSelected and used to turn a grid position
	 * into a listener index.
	 */
	private int mCurrentMorePageIndex = 0;
	// views
	private ImageView mIvVoice;
	private ImageView mIvKeyboard;
	private ImageView mIvMore;
	private ImageView mIvEmoji;
	private EditText mEtInput;
	private RelativeLayout mRlInput;
	private Button mBtnRecord;
	private Button mBtnSend;
	private LinearLayout mLlEmoji;
	private LinearLayout mLlEmojiDots;
	private ViewPager mVpEmoji;
	private LinearLayout mLlMore;
	private LinearLayout mLlMoreDots;
	private WrapContentHeightViewPager mVpMore;

	// listener
	private OnSendClickListener mOnSendClickListener;
	private OnRecordTouchListener mOnRecordTouchListener;
	/**
	 * Read on every non-empty text change to decide whether the group-only '@' check runs. It must
	 * be set before the user types.
	 */
	private GoMessageChatActivityInfo mGoMessageChatActivityInfo;

	// define
	public MsgRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public MsgRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public MsgRelativeLayout(Context context) {
		super(context);
		mContext = context;
	}

	// method
	public void setOnSendClickListener(OnSendClickListener listener) {
		mOnSendClickListener = listener;
	}

	public void setOnRecordTouchListener(OnRecordTouchListener listener) {
		mOnRecordTouchListener = listener;
	}

	public void addOnMoreItemClickListener(OnMoreItemClickListener listener) {
		// Appends, so listeners must be added in the same order as the action items across all
		// pages.
		mOnMoreItemClickListeners.add(listener);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// init data
		initData();
		// init layout
		initLayout();
		// init event
		initEvent();
	}

	/**
	 * Creates the empty page, dot and listener lists and loads the emoji and action page lists.
	 * initLayout needs these before it builds any page.
	 */
	private void initData() {
		mEmojiConversionUtil = EmojiConfigUtil.getInstance(mContext);
		mEmojiViews = new ArrayList<View>();
		mEmojiDotViews = new ArrayList<ImageView>();
		mEmojis = mEmojiConversionUtil.getEmojiLists();
		mMoreViews = new ArrayList<View>();
		mMoreDotViews = new ArrayList<ImageView>();
		mMores = new MoreConfigUtil().getMoreLists(mContext);
		mOnMoreItemClickListeners = new ArrayList<OnMoreItemClickListener>();
	}

	/**
	 * Inflates the bar layout with this view as parent, looks up each child by a resource id
	 * resolved through ResManager, then builds both pagers.
	 */
	private void initLayout() {
		View view = LayoutInflater.from(mContext).inflate(
				ResManager.getInstance().getResourcesIdentifier("R.layout.implugin_im_msg"), mInstance, true);
		mIvVoice = (ImageView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_iv_msg_voice"));
		mIvKeyboard = (ImageView) view.findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.implugin_iv_msg_keyboard"));
		mIvMore = (ImageView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_iv_msg_more"));
		mIvEmoji = (ImageView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_iv_msg_emoji"));
		mEtInput = (EditText) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_et_msg_input"));
		mRlInput = (RelativeLayout) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_rl_msg_input"));
		mBtnRecord = (Button) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_btn_msg_record"));
		mBtnSend = (Button) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_btn_msg_send"));
		mLlEmoji = (LinearLayout) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_ll_msg_emoji"));
		mVpEmoji = (ViewPager) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_vp_msg_emoji"));
		mLlEmojiDots = (LinearLayout) view.findViewById(ResManager.getInstance().getResourcesIdentifier(
				"R.id.implugin_ll_msg_emoji_dots"));
		mLlMore = (LinearLayout) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_ll_msg_more"));
		mVpMore = (WrapContentHeightViewPager) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_vp_msg_more"));
		mLlMoreDots = (LinearLayout) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_ll_msg_more_dots"));
		initEmoji();
		initMore();
	}

	/**
	 * Routes clicks on the icons, input field and send button to onClick and touches on the record
	 * button to onTouch, then adds the text, key and focus listeners.
	 */
	private void initEvent() {
		mIvVoice.setOnClickListener(mInstance);
		mIvKeyboard.setOnClickListener(mInstance);
		mIvMore.setOnClickListener(mInstance);
		mIvEmoji.setOnClickListener(mInstance);
		mEtInput.setOnClickListener(mInstance);
		mBtnRecord.setOnTouchListener(mInstance);
		mBtnSend.setOnClickListener(mInstance);
		mEtInput.addTextChangedListener(new TextWatcher() {
			// Offset of the last edit and the number of characters it inserted, saved in
			// beforeTextChanged for afterTextChanged.
			int startLength = 0;
			int afterLength = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				startLength = start;
				afterLength = after;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field shows the more icon and a non-empty one shows the send button.
				// Clearing the text after a send therefore brings the more icon back.
				if (s.length() == 0) {
					mIvMore.setVisibility(View.VISIBLE);
					mBtnSend.setVisibility(View.GONE);
				} else {
					mIvMore.setVisibility(View.GONE);
					mBtnSend.setVisibility(View.VISIBLE);
					if (mGoMessageChatActivityInfo.isGroup()) {
						String lastStr;
						String lastStrBeforLast;
						// With a one-character text, the keyboard is hidden only when that
						// character is '@' and the edit inserted something.
						if (s.length() == 1) {
							if (afterLength > 0 && s.toString().equals("@")) {
								if (mEtInput.hasFocus()) {
									hideKeyboard();
								}
							}
						} else {
							if (mEtInput.hasFocus()) {
								// Picks the inserted character and the one before it. If the edit
								// was at offset 0 or at or past the end, the last two characters
								// are used instead. Example: typing '@' after "hi " gives start 3,
								// so lastStr is "@" and lastStrBeforLast is " ".
								if (startLength > 0 && startLength < s.length()) {
									lastStr = s.toString().substring(startLength, startLength + 1);
									lastStrBeforLast = s.toString().substring(startLength - 1, startLength);
								} else {
									lastStr = s.toString().substring(s.length() - 1, s.length());
									lastStrBeforLast = s.toString().substring(s.length() - 2, s.length() - 1);
								}
							} else {
								lastStr = s.toString().substring(s.length() - 1, s.length());
								lastStrBeforLast = s.toString().substring(s.length() - 2, s.length() - 1);
							}
							// Hides the keyboard only for a single inserted '@' whose previous
							// character is not '_' and fails both ResManager.isNumeric and
							// ResManager.isEnglish.
							if (afterLength == 1
									&& lastStr.equals("@")
									&& !"_".equals(lastStrBeforLast)
									&& !ResManager.isNumeric(lastStrBeforLast)
									&& !ResManager.isEnglish(lastStrBeforLast)) {
								if (mEtInput.hasFocus()) {

									hideKeyboard();
								}
							}
						}
					}
				}
			}
		});

		mEtInput.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 如果这时进行删除操作
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					// Cursor position before the delete key is applied; the character just before
					// it decides whether a whole token is removed.
					int mIndex = mEtInput.getSelectionStart();
					String inputString = mEtInput.getText().toString();
					String endchar = "";
					if (StringUtils.areNotEmpty(inputString) && mIndex > 0) {
						endchar = inputString.substring(mIndex - 1, mIndex);
					}
					// 光标前为\u2005时，删除到前一个@之后
					if (endchar.equals("\u2005")) {
						int indexat = inputString.substring(0, mIndex - 1).lastIndexOf("@");
						if (indexat >= 0) {
							Editable edit = mEtInput.getText();
							edit.delete(indexat + 1, mIndex);
						}
					}

				}

				// Not consuming the key lets the EditText apply its own delete, so the '@' left in
				// front of the cursor is removed next.
				return false;
			}
		});
		mEtInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

	}

	/**
	 * Builds one seven-column GridView per emoji page. Each grid either inserts an emoji span at
	 * the cursor or acts as a delete key, and then the pager and dots are wired up.
	 */
	private void initEmoji() {
		for (int index = 0; index < mEmojis.size(); index++) {
			GridView gvPage = new GridView(mContext);
			EmojiGridAdapter adapter = new EmojiGridAdapter(mContext, mEmojis.get(index));
			gvPage.setAdapter(adapter);
			gvPage.setVerticalScrollBarEnabled(false);
			gvPage.setNumColumns(7);
			gvPage.setBackgroundColor(Color.TRANSPARENT);
			gvPage.setHorizontalSpacing(1);
			gvPage.setVerticalSpacing(1);
			gvPage.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gvPage.setCacheColorHint(0);
			gvPage.setPadding(5, 0, 5, 0);
			gvPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gvPage.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			gvPage.setGravity(Gravity.CENTER);
			// 设置item点击监听，以插入符号
			gvPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Emoji item = (Emoji) parent.getItemAtPosition(position);
					int selection = mEtInput.getSelectionStart();
					Editable editable = mEtInput.getText();
					// 判断是否是删除按钮
					if (item.getId() == ResManager.getInstance().getResourcesIdentifier("R.drawable.mobark_face_del_ico_dafeult")) {
						String en = editable.toString();
						if (selection > 0) {
							String lastStr = en.substring(selection - 1, selection);
							// Removes a whole bracketed code when the character before the cursor
							// is ']'. Example: "ok[smile]" with the cursor at 9 finds '[' at 2 and
							// deletes 2..9, leaving "ok".
							if ("]".equals(lastStr) && en.lastIndexOf("[", selection - 1) >= 0) {
								int start = en.lastIndexOf("[", selection - 1);
								int end = selection;
								editable.delete(start, end);
								return;
							}
							// Otherwise one character before the cursor is deleted. Control then
							// reaches the insert check below, which inserts only when the item's
							// text is non-empty.
							editable.delete(selection - 1, selection);
						}
					}
					if (!TextUtils.isEmpty(item.getTxt())) {
						SpannableString spannableString = mEmojiConversionUtil.addEmoji(item.getId(), item.getTxt());
						// Inserts at the saved cursor position the span that EmojiConfigUtil
						// builds from the item's id and text.
						editable.insert(selection, spannableString);
					}
				}
			});
			mEmojiViews.add(gvPage);
		}
		mVpEmoji.setAdapter(new ViewPagerAdapter(mEmojiViews));
		mVpEmoji.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int size = mEmojiDotViews.size();
				// With one page or none there are no visible dots to update.
				if (size <= 1) {
					return;
				}
				for (int index = 0; index < mEmojiDotViews.size(); index++) {
					if (index == position) {
						mEmojiDotViews.get(index).setSelected(true);
					} else {
						mEmojiDotViews.get(index).setSelected(false);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mVpEmoji.setCurrentItem(0);
		// init dot
		initEmojiDots();
	}

	/**
	 * Inflates one dot per emoji page and selects the first. The dot row is hidden when there is
	 * at most one page.
	 */
	private void initEmojiDots() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		int size = mEmojiViews.size();
		ImageView dot;
		for (int index = 0; index < size; index++) {
			dot = (ImageView) inflater.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.implugin_im_dot"), null);
			mLlEmojiDots.addView(dot);
			mEmojiDotViews.add(dot);
		}
		if (size > 0) {
			mEmojiDotViews.get(0).setSelected(true);
		}
		if (size <= 1) {
			mLlEmojiDots.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one three-column GridView per action page. pxV starts at 120dp and is not reset, so
	 * from the first page with more than three items onward, pages get 180dp. The pager's height
	 * is the value left after the loop.
	 */
	private void initMore() {
		int pxV = ResManager.dip2px(mContext, 120);
		for (int index = 0; index < mMores.size(); index++) {
			GridView gvPage = new GridView(mContext);
			MoreGridAdapter adapter = new MoreGridAdapter(mContext, mMores.get(index));
			gvPage.setAdapter(adapter);
			gvPage.setVerticalScrollBarEnabled(false);
			gvPage.setNumColumns(3);
			gvPage.setBackgroundColor(Color.TRANSPARENT);
			gvPage.setHorizontalSpacing(ResManager.dip2px(mContext, 10));
			gvPage.setVerticalSpacing(ResManager.dip2px(mContext, 10));
			gvPage.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gvPage.setCacheColorHint(0);
			gvPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
			if (mMores.get(index).size() > 3) {
				pxV = ResManager.dip2px(mContext, 180);
			}
			gvPage.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, pxV));
			gvPage.setGravity(Gravity.CENTER);
			// 设置item点击
			gvPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 每页6项
					OnMoreItemClickListener listener = mOnMoreItemClickListeners.get(mCurrentMorePageIndex * 6 + position);
					if (listener != null) {
						listener.onMoreItemClick(view);
						// 点击后隐藏更多底布局
						hideMoreView();
					}
				}
			});
			mMoreViews.add(gvPage);
		}
		mVpMore.setAdapter(new ViewPagerAdapter(mMoreViews));
		mVpMore.setHeight(pxV);
		mVpMore.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// Kept up to date before the dot check so that item clicks map to the right
				// listener even when there are no dots.
				mCurrentMorePageIndex = index;
				int size = mMoreDotViews.size();
				if (size <= 1) {
					return;
				}
				for (int i = 0; i < size; i++) {
					if (i == index) {
						mMoreDotViews.get(i).setSelected(true);
					} else {
						mMoreDotViews.get(i).setSelected(false);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mVpMore.setCurrentItem(0);
		// init dot
		initMoreDots();
	}

	/**
	 * Builds the action page dots the same way as initEmojiDots: one per page, the first selected,
	 * and the row hidden for at most one page.
	 */
	private void initMoreDots() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		int size = mMoreViews.size();
		ImageView dot;
		for (int index = 0; index < size; index++) {
			dot = (ImageView) inflater.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.implugin_im_dot"), null);
			mLlMoreDots.addView(dot);
			mMoreDotViews.add(dot);
		}
		if (size > 0) {
			mMoreDotViews.get(0).setSelected(true);
		}
		if (size <= 1) {
			mLlMoreDots.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Voice mode: hides the keyboard and panels, swaps the voice icon for the keyboard icon
		// and the input for the record button, and shows the more icon.
		if (v.getId() == ResManager.getInstance().getResourcesIdentifier("R.id.implugin_iv_msg_voice")) {
			hideKeyboard();
			hideEmojiAndMoreView();
			mIvVoice.setVisibility(View.GONE);
			mIvKeyboard.setVisibility(View.VISIBLE);
			mRlInput.setVisibility(View.GONE);
			mBtnRecord.setVisibility(View.VISIBLE);
			mIvMore.setVisibility(View.VISIBLE);
			mBtnSend.setVisibility(View.GONE);
		} else if (v.getId() == ResManager.getInstance().getResourcesIdentifier("R.id.implugin_iv_msg_keyboard")) {
			// Text mode: restores the input field. More or send is chosen from the trimmed text,
			// so text made only of spaces shows the more icon here.
			hideKeyboard();
			hideEmojiAndMoreView();
			mIvVoice.setVisibility(View.VISIBLE);
			mIvKeyboard.setVisibility(View.GONE);
			mRlInput.setVisibility(View.VISIBLE);
			mBtnRecord.setVisibility(View.GONE);

			if (TextUtils.isEmpty(mEtInput.getText().toString().trim())) {
				mIvMore.setVisibility(View.VISIBLE);
				mBtnSend.setVisibility(View.GONE);
			} else {
				mIvMore.setVisibility(View.GONE);
				mBtnSend.setVisibility(View.VISIBLE);
			}

		} else if (v.getId() == ResManager.getInstance().getResourcesIdentifier("R.id.implugin_iv_msg_more")) {
			// Closes the emoji panel before toggling the action panel, so at most one of the two
			// panels is open.
			hideKeyboard();
			hideEmojiView();
			hideOrShowMoreView();
		} else if (v.getId() == ResManager.getInstance().getResourcesIdentifier("R.id.implugin_iv_msg_emoji")) {
			hideKeyboard();
			hideMoreView();
			// A second tap on the emoji icon closes the panel and asks for the keyboard again; a
			// view that is INVISIBLE matches neither branch.
			if (mLlEmoji.getVisibility() == View.VISIBLE) {
				hideEmojiView();
				showKeyboard();
			} else if (mLlEmoji.getVisibility() == View.GONE) {
				showEmojiView();
			}
		} else if (v.getId() == ResManager.getInstance().getResourcesIdentifier("R.id.implugin_et_msg_input")) {
			hideEmojiAndMoreView();
		} else if (v.getId() == ResManager.getInstance().getResourcesIdentifier("R.id.implugin_btn_msg_send")) {
			// Sends only trimmed, non-empty text and only when a listener is set. The field is
			// cleared afterwards, which triggers the text watcher.
			String content = mEtInput.getText().toString().trim();
			if (!TextUtils.isEmpty(content) && mOnSendClickListener != null) {
				mOnSendClickListener.onSendClick(v, content);
				mEtInput.setText("");
			}
		}
	}

	/**
	 * Checks visibility first, so calling it again does nothing and the animation does not replay.
	 */
	public void hideEmojiView() {
		if (mLlEmoji.getVisibility() == View.VISIBLE) {
			mLlEmoji.setVisibility(View.GONE);
			mLlEmoji.setAnimation(AnimationUtils.loadAnimation(mContext,
					ResManager.getInstance().getResourcesIdentifier("R.anim.implugin_im_push_bottom_out")));
		}
	}

	public void showEmojiView() {
		if (mLlEmoji.getVisibility() == View.GONE) {
			mLlEmoji.setVisibility(View.VISIBLE);
			mLlEmoji.setAnimation(AnimationUtils.loadAnimation(mContext,
					ResManager.getInstance().getResourcesIdentifier("R.anim.implugin_im_push_bottom_in")));
		}
	}

	/**
	 * Toggles only between VISIBLE and GONE; an INVISIBLE panel is left as it is.
	 */
	public void hideOrShowEmojiView() {
		if (mLlEmoji.getVisibility() == View.VISIBLE) {
			hideEmojiView();
		} else if (mLlEmoji.getVisibility() == View.GONE) {
			showEmojiView();
		}
	}

	public void hideMoreView() {
		if (mLlMore.getVisibility() == View.VISIBLE) {
			mLlMore.setVisibility(View.GONE);
			mLlMore.setAnimation(AnimationUtils.loadAnimation(mContext,
					ResManager.getInstance().getResourcesIdentifier("R.anim.implugin_im_push_bottom_out")));
		}
	}

	public void showMoreView() {
		if (mLlMore.getVisibility() == View.GONE) {
			mLlMore.setVisibility(View.VISIBLE);
			mLlMore.setAnimation(AnimationUtils.loadAnimation(mContext,
					ResManager.getInstance().getResourcesIdentifier("R.anim.implugin_im_push_bottom_in")));
		}
	}

	public void hideOrShowMoreView() {
		if (mLlMore.getVisibility() == View.VISIBLE) {
			hideMoreView();
		} else if (mLlMore.getVisibility() == View.GONE) {
			showMoreView();
		}
	}

	/**
	 * Closes both panels with the same checks and animation as hideEmojiView and hideMoreView,
	 * without toggling either one.
	 */
	public void hideEmojiAndMoreView() {
		if (mLlEmoji.getVisibility() == View.VISIBLE) {
			mLlEmoji.setVisibility(View.GONE);
			mLlEmoji.setAnimation(AnimationUtils.loadAnimation(mContext,
					ResManager.getInstance().getResourcesIdentifier("R.anim.implugin_im_push_bottom_out")));
		}
		if (mLlMore.getVisibility() == View.VISIBLE) {
			mLlMore.setVisibility(View.GONE);
			mLlMore.setAnimation(AnimationUtils.loadAnimation(mContext,
					ResManager.getInstance().getResourcesIdentifier("R.anim.implugin_im_push_bottom_out")));
		}
	}

	public void hideKeyboard() {
		ViewUtil.hideKeyboard(mEtInput);
	}

	public void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED asks the input method to show the keyboard for the input field.
		imm.showSoftInput(mEtInput, InputMethodManager.SHOW_FORCED);
	}

	public Editable getMsgContent() {
		return mEtInput.getText();
	}

	/**
	 * Replaces the text and puts the cursor at the end.
	 */
	public void setMsgContent(String content) {
		mEtInput.setText(content);
		mEtInput.setSelection(content.length());
	}

	/**
	 * 在光标处插入内容，光标不在文本中间时追加到末尾
	 * 
	 * @param content
	 */
	public void setMsgContentAppend(String content) {
		int index = mEtInput.getSelectionStart();
		// Inserts inside the text only when the cursor is strictly before the end. A cursor at the
		// end or a -1 selection appends instead.
		if (index >= 0 && index < mEtInput.length()) {
			mEtInput.getEditableText().insert(index, content);
		} else {
			mEtInput.getEditableText().append(content);
		}
	}

	public void setMsgContent(SpannableString content) {
		mEtInput.setText(content);
		mEtInput.setSelection(content.length());
	}

	// listener
	public interface OnSendClickListener {
		public void onSendClick(View v, String content);
	}

	public interface OnMoreItemClickListener {
		public void onMoreItemClick(View v);
	}

	public interface OnRecordTouchListener {
		public void onRecordTouchDown(View v, MotionEvent e);

		public void onRecordTouchMove(View v, MotionEvent e);

		public void onRecordTouchUp(View v, MotionEvent e);

		public void onRecordTouchCancel(View v, MotionEvent e);
	}

	/**
	 * Must be called before any text is entered, since the text watcher reads it without a null
	 * check.
	 */
	public void setGoMessageChatActivityInfo(GoMessageChatActivityInfo mGoMessageChatActivityInfo) {
		this.mGoMessageChatActivityInfo = mGoMessageChatActivityInfo;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only record-button touches are forwarded. The label switches to the pressed string on
		// down and back to the normal string on up or cancel, while a move leaves it unchanged.
		if (v.getId() == ResManager.getInstance().getResourcesIdentifier("R.id.implugin_btn_msg_record")) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mOnRecordTouchListener != null) {
					mOnRecordTouchListener.onRecordTouchDown(v, event);
				}
				mBtnRecord.setText(ResManager.getInstance().getResourcesIdentifier("R.string.implugin_msg_record_pressed"));
				break;
			case MotionEvent.ACTION_UP:
				if (mOnRecordTouchListener != null) {
					mOnRecordTouchListener.onRecordTouchUp(v, event);
				}
				mBtnRecord.setText(ResManager.getInstance().getResourcesIdentifier("R.string.implugin_msg_record_normal"));
				break;
			case MotionEvent.ACTION_MOVE:
				if (mOnRecordTouchListener != null) {
					mOnRecordTouchListener.onRecordTouchMove(v, event);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mOnRecordTouchListener != null) {
					mOnRecordTouchListener.onRecordTouchCancel(v, event);
				}
				mBtnRecord.setText(ResManager.getInstance().getResourcesIdentifier("R.string.implugin_msg_record_normal"));
				break;
			}
		}
		// Returning true consumes every touch, so after ACTION_DOWN the move, up and cancel events
		// keep reaching this listener.
		return true;
	}
}
