/*
 * A chat input bar that builds its children after XML inflation and routes their events back to
 * itself. A text row, a hold-to-record button, an emoji pager and a pager of extra actions share
 * the bottom area. Click handlers switch between them by changing visibility and the soft
 * keyboard, with slide animations when a panel opens or closes. Emoji pages insert spans at the
 * cursor and delete bracketed tokens as one unit, and more-panel clicks reach listeners by page
 * and position. setGoMessageChatActivityInfo must be called before any non-empty text reaches the
 * input, because the text watcher reads it.
 */
package com.welmerex.rtc.ui.widget.msg;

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

import com.zenvinex.FHImComponent.stub.ResManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 关于：
 * 
 * 自定义RelativeLayout。
 * 聊天界面底部输入面板。
 * 
 * 功能：
 * 1、底部消息录入面板
 * 2、表情键盘
 * 3、更多面板
 * 
 * 提供接口：
 * 1、{@link OnSendClickListener}：输入面板发送按钮监听。
 * 2、{@link OnRecordTouchListener}：按住录音按钮监听。
 * 3、{@link OnMoreItemClickListener}：更多面板条目监听。
 * 
 * 说明：
 * 1、外部操控该组件，尽量使用本类提供的方法。
 * </pre>
 * 
 */
public class MsgRelativeLayout extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * 按钮点击监听。
     */
    public interface OnSendClickListener{

        /**
         * 输入面板上，发送按钮的点击监听。
         */
        void onSendClick(View view, String text);

    }

    /**
     * 按住录音按钮监听。
     */
    public static interface OnRecordTouchListener{

        /**
         * 按住录音按钮触摸事件-按下。
         */
        void onRecordTouchDown(View view, MotionEvent event);

        /**
         * 按住录音按钮触摸事件-抬起。
         */
        void onRecordTouchUp(View view, MotionEvent event);

        /**
         * 按住录音按钮触摸事件-移动。
         */
        void onRecordTouchMove(View view, MotionEvent event);

        /**
         * 按住录音按钮触摸事件-取消。
         */
        void onRecordTouchCancel(View view, MotionEvent event);

    }

    /**
     * 更多面板条目点击事件监听。
     */
    public static interface OnMoreItemClickListener{

        /**
         * 更多面板条目点击监听。
         */
        void onMoreItemClick(View view);

    }

    /**
     * Set by every constructor; later used for inflation, dp conversion, animations and the input
     * method service.
     */
    private Context mContext;
    /**
     * Obtained in initData; supplies the emoji page lists and builds the spans that emoji clicks
     * insert.
     */
    private EmojiConfigUtil mEmojiConversionUtil;
    /**
     * The layout itself, used as the inflation root and as the click and touch listener for the
     * child views.
     */
    private MsgRelativeLayout mInstance = this;

    // 输入面板
    private ImageView mIvVoice; // 语音图片
    private ImageView mIvKeyboard; // 键盘图标
    private ImageView mIvMore; // 更多图标
    private ImageView mIvEmoji; // 表情图标
    private EditText mEtInput; // 消息输入框
    /**
     * Swapped with mBtnRecord by the voice and keyboard icons, so only one of the two is visible
     * at a time.
     */
    private RelativeLayout mRlInput; // 消息输入框所在以相对布局为父容器的布局
    private Button mBtnRecord; // 按住录音按钮
    /**
     * Shown in place of mIvMore whenever the input holds text; the text watcher and the keyboard
     * branch of onClick do the swap.
     */
    private Button mBtnSend; // 发送按钮

    // 表情面板
    private LinearLayout mLlEmoji; // 表情面板
    private ViewPager mVpEmoji; // 表情分页
    private LinearLayout mLlEmojiDots; // 表情图标点状指示器

    // 更多面板
    private LinearLayout mLlMore; // 更多面板所在的LinearLayout
    /**
     * Given a fixed height at the end of initMore, taken from the tallest page setting computed
     * there.
     */
    private WrapContentHeightViewPager mVpMore; // 更多条目所在的ViewPager
    private LinearLayout mLlMoreDots; // 更多条目点状指示器

    // 表情面板
    private List<ImageView> mEmojiDotViews; // 表情页面的点状指示器的View
    private List<View> mEmojiViews; // 多个表情页面View
    /**
     * Each inner list is one pager page; each page becomes one GridView in initEmoji.
     */
    private List<List<Emoji>> mEmojis; // 多个表情页面数据列表

    // 更多面板
    private List<ImageView> mMoreDotViews; // 更多页面的点状指示器的View
    private List<View> mMoreViews; // 多个更多页面View
    /**
     * Pages of more items, three columns per page; a page with more than three items needs a
     * second row.
     */
    private List<List<More>> mMores; // 多个更多页面数据列表
    /**
     * Flat list read at index page * 6 + position, so listeners must be added in the same order as
     * the items across all pages.
     */
    private List<OnMoreItemClickListener> mOnMoreItemClickListeners;// 更多的条目点击监听列表
    /**
     * Updated only by the more pager's onPageSelected and read by the item click handler to find
     * the listener.
     */
    private int mCurrentMorePageIndex = 0; // 当前更多页面的下标

    /**
     * May stay null; the send branch of onClick checks for null before calling it.
     */
    private OnSendClickListener mOnSendClickListener; // 输入面板发送按钮监听

    private OnRecordTouchListener mOnRecordTouchListener; // 按住录音按钮触摸事件监听

    /**
     * Read by the text watcher for every non-empty text change, so it must be set before the user
     * can type.
     */
    private GoMessageChatActivityInfo mGoMessageChatActivityInfo; // 传进来的一些信息

    /**
     * Only stores the context; the child views and lists exist after onFinishInflate, so the
     * public methods need a layout inflated from XML.
     */
    public MsgRelativeLayout(Context context){
        super(context);
        mContext = context;
    }

    public MsgRelativeLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
    }

    public MsgRelativeLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * 设置输入面板发送按钮监听。
     */
    public void setOnSendClickListener(OnSendClickListener l){
        this.mOnSendClickListener = l;
    }

    /**
     * 设置按住录音按钮监听。
     */
    public void setOnRecordTouchListener(OnRecordTouchListener l){
        this.mOnRecordTouchListener = l;
    }

    /**
     * 为多个更多条目添加点击监听。
     */
    public void addOnMoreItemClickListener(OnMoreItemClickListener l){
        // The list is created in initData, so this must be called after inflation has finished.
        mOnMoreItemClickListeners.add(l);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        initData();
        initLayout();
        initEvent();
    }

    /**
     * 初始化数据。
     */
    private void initData(){
        mEmojiConversionUtil = EmojiConfigUtil.getInstance(mContext);

        // 表情
        mEmojiViews = new ArrayList<View>();
        mEmojiDotViews = new ArrayList<ImageView>();
        // The number of lists returned here sets the number of emoji pages and dots.
        mEmojis = mEmojiConversionUtil.getEmojiLists();

        // 更多
        mMoreViews = new ArrayList<View>();
        mMoreDotViews = new ArrayList<ImageView>();
        mMores = new MoreConfigUtil().getMoreLists(mContext);
        mOnMoreItemClickListeners = new ArrayList<OnMoreItemClickListener>();

    }

    /**
     * 初始化布局。
     */
    private void initLayout(){

        // Attached to this layout, so the returned view is the layout itself and the lookups below
        // search its new children; every id is resolved by name at run time.
        View view = LayoutInflater.from(mContext).inflate(ResManager.getInstance()
                .getResourcesIdentifier("R.layout.fhimplugin_im_msg"), mInstance, true);

        mIvVoice = (ImageView) view.findViewById(ResManager.getInstance()
                .getResourcesIdentifier("R.id.fhimplugin_iv_msg_voice"));

        mIvKeyboard = (ImageView) view.findViewById(ResManager.getInstance()
                .getResourcesIdentifier("R.id.fhimplugin_iv_msg_keyboard"));

        mIvMore = (ImageView) view.findViewById(ResManager.getInstance()
                .getResourcesIdentifier("R.id.fhimplugin_iv_msg_more"));

        mIvEmoji = (ImageView) view.findViewById(ResManager.getInstance()
                .getResourcesIdentifier("R.id.fhimplugin_iv_msg_emoji"));

        mEtInput = (EditText) view.findViewById(ResManager.getInstance()
                .getResourcesIdentifier("R.id.fhimplugin_et_msg_input"));

        mRlInput = (RelativeLayout) view.findViewById(ResManager.getInstance()
                .getResourcesIdentifier("R.id.fhimplugin_rl_msg_input"));

        mBtnRecord = (Button) view.findViewById(ResManager.getInstance()
                .getResourcesIdentifier("R.id.fhimplugin_btn_msg_record"));

        mBtnSend = (Button) view.findViewById(ResManager.getInstance()
                .getResourcesIdentifier("R.id.fhimplugin_btn_msg_send"));

        mLlEmoji = (LinearLayout) view.findViewById(ResManager.getInstance()
                .getResourcesIdentifier("R.id.fhimplugin_ll_msg_emoji"));

        mVpEmoji = (ViewPager) view.findViewById(ResManager.getInstance()
                .getResourcesIdentifier("R.id.fhimplugin_vp_msg_emoji"));

        mLlEmojiDots = (LinearLayout) view.findViewById(ResManager.getInstance()
                .getResourcesIdentifier("R.id.fhimplugin_ll_msg_emoji_dots"));

        mLlMore = (LinearLayout) view.findViewById(ResManager.getInstance()
                .getResourcesIdentifier("R.id.fhimplugin_ll_msg_more"));

        mVpMore = (WrapContentHeightViewPager) view.findViewById(ResManager.getInstance()
                .getResourcesIdentifier("R.id.fhimplugin_vp_msg_more"));

        mLlMoreDots = (LinearLayout) view.findViewById(ResManager.getInstance()
                .getResourcesIdentifier("R.id.fhimplugin_ll_msg_more_dots"));

        // Runs after all views are found, because both methods fill pagers and dot rows found
        // above.
        initEmoji();
        initMore();

    }

    /**
     * 初始化事件。
     */
    private void initEvent(){

        // Each click goes to onClick, which tells the views apart by id; the record button uses
        // onTouch instead.
        mIvVoice.setOnClickListener(mInstance);
        mIvKeyboard.setOnClickListener(mInstance);
        mIvMore.setOnClickListener(mInstance);
        mIvEmoji.setOnClickListener(mInstance);
        mEtInput.setOnClickListener(mInstance);
        mBtnRecord.setOnTouchListener(mInstance);
        mBtnSend.setOnClickListener(mInstance);

        // beforeTextChanged keeps the change's start and inserted length so that afterTextChanged
        // can find the typed character.
        mEtInput.addTextChangedListener(new TextWatcher() {

            // 初始位置
            int startLength = 0;
            int afterLength = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
                // 初始位置
                startLength = start;
                // after is the number of characters that replace the old range; 1 means a single
                // typed character.
                afterLength = after;
            }

            @Override
            public void afterTextChanged(Editable s){

                // Empty text shows the more icon and hides send; any character, even a space,
                // swaps them.
                if (s.length() == 0) {
                    mIvMore.setVisibility(View.VISIBLE);
                    mBtnSend.setVisibility(View.GONE);
                } else {
                    mIvMore.setVisibility(View.GONE);
                    mBtnSend.setVisibility(View.VISIBLE);

                    // 群聊时处理@功能
                    if (mGoMessageChatActivityInfo.isGroup()) {

                        // 字数为1
                        if (s.length() == 1) {

                            // at 的监听
                            if ((afterLength > 0) && s.toString().equals("@")) {
                                // The one-character case only checks that the whole text is "@"
                                // and that characters were inserted.
                                if (mEtInput.hasFocus()) {
                                    hideKeyboard();
                                }
                            }
                        } else {
                            // 新增的字符
                            String last = "";
                            // 新增字符前一个值
                            String lastSecond = "";

                            // at 的监听
                            if (mEtInput.hasFocus() && (startLength > 0) && (startLength < s.length())) {
                                // startLength < length keeps startLength + 1 in range. Example:
                                // "ab" with cursor at 1 and "@" typed gives s "a@b", start 1,
                                // after 1, so last is "@" and lastSecond is "a".
                                last = s.toString().substring(startLength, startLength + 1);
                                lastSecond = s.toString().substring(startLength - 1, startLength);
                            } else {
                                // Used without focus, when the edit starts at 0 or when the start
                                // is at or past the end; the text has at least two characters
                                // here, so both substrings are valid.
                                last = s.toString().substring((s.length() - 1), s.length());
                                lastSecond = s.toString().substring((s.length() - 2), (s.length() - 1));
                            }

                            // 新增一个字符，为@，隐藏键盘
                            if ((afterLength == 1) && last.equals("@")) {
                                // 前一个字符不是下划线、数字或字母时才隐藏键盘
                                if (!"_".equals(lastSecond) && !ResManager.isNumeric(lastSecond)
                                        && !ResManager.isEnglish(lastSecond)) {
                                    // Reached only when one character was inserted, it is "@", and
                                    // the character before it passes the three checks above.
                                    if (mEtInput.hasFocus()) {
                                        hideKeyboard();
                                    }
                                }
                            }
                        }

                    }
                }
            }
        });

        // On a delete key press, a mention that ends with U+2005 (four-per-em space) before the
        // cursor is cut back to its @.
        mEtInput.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event){
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // 是否有删除事件，有则进入
                    if (event.getAction() == 0) {

                        // 输入内容后光标停留的位置
                        int index = mEtInput.getSelectionStart();
                        String text = mEtInput.getText().toString();
                        String endchar = "";
                        // index > 0 keeps index - 1 valid; otherwise endchar stays empty and
                        // nothing is removed.
                        if (StringUtils.areNotEmpty(text) && index > 0) {
                            endchar = text.substring(index - 1, index);
                        }
                        if (endchar.equals("\u2005")) {

                            // 截取@符号
                            String begin = text.substring(0, index - 1);

                            // 找出@的位置,进行删除
                            int indexat = begin.lastIndexOf("@");
                            if (indexat >= 0) {
                                Editable editable = mEtInput.getText();
                                // Example: "hi @Tom" plus U+2005 with the cursor at 8 gives begin
                                // "hi @Tom", indexat 3, and delete(4, 8) leaves "hi @".
                                editable.delete(indexat + 1, index);
                            }
                        }
                    }
                }
                // The key is not consumed, so the EditText's own handling still runs after this.
                return false;

            }
        });

        mEtInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus){
            }
        });

    }

    /**
     * 初始化表情视图。
     */
    private void initEmoji(){
        // One seven-column GridView per emoji page, added to mEmojiViews in page order for the
        // pager adapter.
        for (int i = 0; i < mEmojis.size(); i++) {
            GridView gvPage = new GridView(mContext);
            EmojiGridAdapter adapter = new EmojiGridAdapter(mContext, mEmojis.get(i));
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
            gvPage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            gvPage.setGravity(Gravity.CENTER);

            gvPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                    // The item whose id is the delete drawable acts as a backspace at the cursor.
                    Emoji item = (Emoji) parent.getItemAtPosition(position);

                    int selection = mEtInput.getSelectionStart();
                    Editable editable = mEtInput.getText();

                    if (item.getId() == ResManager.getInstance()
                            .getResourcesIdentifier("R.drawable.fhimplugin_face_del_ico_dafeult")) {
                        String text = editable.toString();
                        if (selection > 0) {
                            // 查找光标前的 "]"
                            String temp = text.substring(selection - 1, selection);
                            // 找出"[" ,进行删除
                            int start = text.lastIndexOf("[", selection - 1);
                            // A "]" before the cursor removes back to the nearest "[". Example:
                            // "hi[smile]" with cursor 9 gives start 2, and delete(2, 9) leaves
                            // "hi".
                            if ("]".equals(temp) && start >= 0) {
                                int end = selection;

                                editable.delete(start, end);
                                return;
                            }

                            // With no bracket token, one character before the cursor is removed;
                            // at cursor 0 nothing happens.
                            editable.delete(selection - 1, selection);
                        }
                    }

                    // Items with text are inserted as a span at the cursor position read before
                    // any deletion.
                    if (!TextUtils.isEmpty(item.getTxt())) {
                        SpannableString spannableString = mEmojiConversionUtil.addEmoji(item.getId(), item.getTxt());
                        editable.insert(selection, spannableString);
                    }

                }
            });

            mEmojiViews.add(gvPage);

        }

        mVpEmoji.setAdapter(new ViewPagerAdapter(mEmojiViews));

        mVpEmoji.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position){
                // With one page or none there is nothing to switch, so the dots are left as they
                // are.
                int size = mEmojiDotViews.size();
                if (size > 1) {
                    for (int i = 0; i < mEmojiDotViews.size(); i++) {
                        if (i == position) {
                            mEmojiDotViews.get(i).setSelected(true);

                        } else {

                            mEmojiDotViews.get(i).setSelected(false);

                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){

            }

            @Override
            public void onPageScrollStateChanged(int state){

            }

        });

        mVpEmoji.setCurrentItem(0);

        // Runs after the pager is built because the dot count comes from mEmojiViews.
        initEmojiDots();

    }

    /**
     * 初始化表情指示器。
     */
    private void initEmojiDots(){
        // One dot per page; the first is selected, and the row is hidden when there is at most one
        // page.
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        int size = mEmojiViews.size();
        for (int i = 0; i < size; i++) {
            ImageView dot = (ImageView) layoutInflater.inflate(ResManager.getInstance()
                    .getResourcesIdentifier("R.layout.fhimplugin_im_dot"), null);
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
     * 初始化更多视图。
     */
    private void initMore(){
        // pxV starts at 120dp and, once any page has more than three items, stays at 180dp for
        // that page and every later one. Example: page sizes 2 then 6 give heights 120dp and
        // 180dp, and the pager gets 180dp.
        int pxV = ResManager.dip2px(mContext, 120);
        for (int i = 0; i < mMores.size(); i++) {
            GridView gvPage = new GridView(mContext);
            MoreGridAdapter adapter = new MoreGridAdapter(mContext, mMores.get(i));
            gvPage.setAdapter(adapter);
            gvPage.setVerticalScrollBarEnabled(false);
            // Three columns, so more than three items take a second row, which is why the height
            // rises above.
            gvPage.setNumColumns(3);
            gvPage.setBackgroundColor(Color.TRANSPARENT);
            gvPage.setHorizontalSpacing(ResManager.dip2px(mContext, 10));
            gvPage.setVerticalSpacing(ResManager.dip2px(mContext, 10));
            gvPage.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gvPage.setCacheColorHint(0);
            gvPage.setSelector(new ColorDrawable(Color.TRANSPARENT));

            if (mMores.get(i).size() > 3) {
                pxV = ResManager.dip2px(mContext, 180);
            }

            gvPage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, pxV));

            gvPage.setGravity(Gravity.CENTER);

            gvPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                    // Example: page 1, position 2 reads listener 8; a null entry is skipped and
                    // the panel stays open.
                    OnMoreItemClickListener listener = mOnMoreItemClickListeners.get((mCurrentMorePageIndex * 6)
                            + position);
                    if (listener != null) {
                        listener.onMoreItemClick(view);
                        // 选中更多功能之后，隐藏功能面板
                        hideMoreView();
                    }
                }
            });

            mMoreViews.add(gvPage);

        }

        mVpMore.setAdapter(new ViewPagerAdapter(mMoreViews));

        // The final pxV, the tallest height set above, becomes the pager's height.
        mVpMore.setHeight(pxV);

        mVpMore.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position){
                // Saved before the dots update so that item clicks on this page map to the right
                // listeners.
                mCurrentMorePageIndex = position;

                int size = mMoreDotViews.size();
                if (size > 1) {
                    for (int i = 0; i < size; i++) {
                        if (i == position) {
                            mMoreDotViews.get(i).setSelected(true);

                        } else {

                            mMoreDotViews.get(i).setSelected(false);
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
            }

            @Override
            public void onPageScrollStateChanged(int state){
            }

        });

        mVpMore.setCurrentItem(0);

        initMoreDots();

    }

    /**
     * 初始化更多指示器。
     */
    private void initMoreDots(){
        // Same steps as initEmojiDots, for the more pages.
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        int size = mMoreViews.size();
        for (int i = 0; i < size; i++) {
            ImageView dot = (ImageView) layoutInflater.inflate(ResManager.getInstance()
                    .getResourcesIdentifier("R.layout.fhimplugin_im_dot"), null);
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
    public void onClick(View v){
        // Voice mode: keyboard and panels are closed, and the text row gives way to the record
        // button. More is shown and send hidden whatever the text is, since send needs the text
        // row.
        if (v.getId() == ResManager.getInstance().getResourcesIdentifier("R.id.fhimplugin_iv_msg_voice")) {
            hideKeyboard();
            hideEmojiAndMoreView();

            mIvVoice.setVisibility(View.GONE);
            mIvKeyboard.setVisibility(View.VISIBLE);

            mRlInput.setVisibility(View.GONE);
            mBtnRecord.setVisibility(View.VISIBLE);
            mIvMore.setVisibility(View.VISIBLE);
            mBtnSend.setVisibility(View.GONE);

        } else if (v.getId() == ResManager.getInstance().getResourcesIdentifier("R.id.fhimplugin_iv_msg_keyboard")) {

            // Back to text mode; the send or more choice uses the trimmed text, so whitespace-only
            // input shows the more icon here.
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

        } else if (v.getId() == ResManager.getInstance().getResourcesIdentifier("R.id.fhimplugin_iv_msg_more")) {

            // The emoji panel closes first, so at most one panel is open after the toggle.
            hideKeyboard();
            hideEmojiView();

            // 显示隐藏更多
            hideOrShowMoreView();

        } else if (v.getId() == ResManager.getInstance().getResourcesIdentifier("R.id.fhimplugin_iv_msg_emoji")) {

            hideKeyboard();

            hideMoreView();

            // 显示隐藏表情面板
            if (mLlEmoji.getVisibility() == View.VISIBLE) {
                hideEmojiView();
                showKeyboard();
            } else if (mLlEmoji.getVisibility() == View.GONE) {
                showEmojiView();
            }

        } else if (v.getId() == ResManager.getInstance().getResourcesIdentifier("R.id.fhimplugin_et_msg_input")) {
            // 隐藏表情面板、更多面板
            hideEmojiAndMoreView();

        } else if (v.getId() == ResManager.getInstance().getResourcesIdentifier("R.id.fhimplugin_btn_msg_send")) {
            // Trimmed text is sent only when non-empty and a listener is set; clearing the input
            // then makes the watcher show the more icon again.
            String content = mEtInput.getText().toString().trim();
            if (!TextUtils.isEmpty(content) && (mOnSendClickListener != null)) {
                mOnSendClickListener.onSendClick(v, content);
                mEtInput.setText("");
            }
        }
    }

    /**
     * 隐藏表情面板。
     */
    public void hideEmojiView(){
        // Acts only on a visible panel, so repeated calls do not replay the slide-out animation.
        if (mLlEmoji.getVisibility() == View.VISIBLE) {
            mLlEmoji.setVisibility(View.GONE);
            mLlEmoji.setAnimation(AnimationUtils.loadAnimation(mContext, ResManager.getInstance()
                    .getResourcesIdentifier("R.anim.fhimplugin_im_push_bottom_out")));
        }
    }

    /**
     * 显示表情面板。
     */
    public void showEmojiView(){
        if (mLlEmoji.getVisibility() == View.GONE) {
            mLlEmoji.setVisibility(View.VISIBLE);
            mLlEmoji.setAnimation(AnimationUtils.loadAnimation(mContext, ResManager.getInstance()
                    .getResourcesIdentifier("R.anim.fhimplugin_im_push_bottom_in")));
        }
    }

    /**
     * 隐藏或显示表情面板。
     */
    public void hideOrShowEmojiView(){
        // Only VISIBLE and GONE are handled; an INVISIBLE panel stays as it is.
        if (mLlEmoji.getVisibility() == View.VISIBLE) {
            hideEmojiView();
        } else if (mLlEmoji.getVisibility() == View.GONE) {
            showEmojiView();
        }
    }

    /**
     * 隐藏更多面板。
     */
    public void hideMoreView(){
        // Same rule as hideEmojiView: only a visible panel is hidden and animated.
        if (mLlMore.getVisibility() == View.VISIBLE) {
            mLlMore.setVisibility(View.GONE);
            mLlMore.setAnimation(AnimationUtils.loadAnimation(mContext, ResManager.getInstance()
                    .getResourcesIdentifier("R.anim.fhimplugin_im_push_bottom_out")));
        }
    }

    /**
     * 显示更多面板。
     */
    public void showMoreView(){
        if (mLlMore.getVisibility() == View.GONE) {
            mLlMore.setVisibility(View.VISIBLE);
            mLlMore.setAnimation(AnimationUtils.loadAnimation(mContext, ResManager.getInstance().getResourcesIdentifier(
                    "R.anim.fhimplugin_im_push_bottom_in")));
        }
    }

    /**
     * 隐藏或显示更多面板。
     */
    public void hideOrShowMoreView(){
        if (mLlMore.getVisibility() == View.VISIBLE) {
            hideMoreView();
        } else if (mLlMore.getVisibility() == View.GONE) {
            showMoreView();
        }
    }

    /**
     * 隐藏表情面板和更多面板。
     */
    public void hideEmojiAndMoreView(){
        // 隐藏表情面板
        if (mLlEmoji.getVisibility() == View.VISIBLE) {
            // Same steps as hideEmojiView and hideMoreView, each run only for a visible panel.
            mLlEmoji.setVisibility(View.GONE);
            mLlEmoji.setAnimation(AnimationUtils.loadAnimation(mContext, ResManager.getInstance()
                    .getResourcesIdentifier("R.anim.fhimplugin_im_push_bottom_out")));
        }
        // 隐藏更多面板
        if (mLlMore.getVisibility() == View.VISIBLE) {
            mLlMore.setVisibility(View.GONE);
            mLlMore.setAnimation(AnimationUtils.loadAnimation(mContext, ResManager.getInstance()
                    .getResourcesIdentifier("R.anim.fhimplugin_im_push_bottom_out")));
        }
    }

    /**
     * 隐藏软键盘。
     */
    public void hideKeyboard(){
        ViewUtil.hideKeyboard(mEtInput);
    }

    /**
     * 显示软键盘。
     */
    public void showKeyboard(){
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to show the keyboard for the input field.
        imm.showSoftInput(mEtInput, InputMethodManager.SHOW_FORCED);

    }

    /**
     * 获取输入面板消息内容。
     */
    public Editable getMsgContent(){
        // Returns the live Editable, so edits to it change the field and fire the text watcher.
        return mEtInput.getText();
    }

    /**
     * 设置输入面板消息内容。
     */
    public void setMsgContent(String content){
        // The cursor moves to the end of the new text; content must not be null since its length
        // is read.
        mEtInput.setText(content);
        mEtInput.setSelection(content.length());
    }

    public void setMsgContentAppend(String content){
        // The text is inserted at a cursor strictly inside the text and appended otherwise.
        // Example: "abc" with cursor 1 inserts at 1; cursor 3 or -1 appends.
        int index = mEtInput.getSelectionStart();
        if (index >= 0 && index < mEtInput.length()) {
            mEtInput.getEditableText().insert(index,content);
        }else{
            mEtInput.getEditableText().append(content);
        }
    }

    /**
     * 设置输入面板消息内容。
     */
    public void setMsgContent(SpannableString content){
        // Same as the String version, keeping the spans of the given text.
        mEtInput.setText(content);
        mEtInput.setSelection(content.length());
    }

    public void setGoMessageChatActivityInfo(GoMessageChatActivityInfo mGoMessageChatActivityInfo){
        this.mGoMessageChatActivityInfo = mGoMessageChatActivityInfo;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event){

        // Only the record button is handled: down and up or cancel also change its text, while
        // move is only forwarded.
        if (v.getId() == ResManager.getInstance().getResourcesIdentifier("R.id.fhimplugin_btn_msg_record")) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mOnRecordTouchListener != null) {
                        mOnRecordTouchListener.onRecordTouchDown(v, event);
                    }
                    // The button text follows the finger: pressed on down, normal on up or cancel.
                    mBtnRecord.setText(ResManager.getInstance().getResourcesIdentifier(
                            "R.string.fhimplugin_msg_record_pressed"));
                    break;

                case MotionEvent.ACTION_UP:
                    if (mOnRecordTouchListener != null) {
                        mOnRecordTouchListener.onRecordTouchUp(v, event);
                    }
                    mBtnRecord.setText(ResManager.getInstance().getResourcesIdentifier(
                            "R.string.fhimplugin_msg_record_normal"));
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
                    mBtnRecord.setText(ResManager.getInstance().getResourcesIdentifier(
                            "R.string.fhimplugin_msg_record_normal"));
                    break;

                default:
                    break;
            }

        }

        // Every touch is consumed, so the button's own touch handling does not run.
        return true;
    }

}
