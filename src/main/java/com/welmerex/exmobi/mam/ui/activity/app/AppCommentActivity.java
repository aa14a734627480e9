/*
 * Collects a star rating and optional text review for one app and posts it to the server. The app
 * arrives as the "appInfo" extra in onCreate. The rating bar updates a label as the user moves it,
 * and the confirm button validates input before posting COMMENT_MSGNO to the activity's handler.
 * initHandler then builds an AppEvaluationEvent from the app and the current widgets and sends it,
 * and the reply, tagged 8888, comes back through the same handler. On success the star count and
 * text go back to the caller as RESULT_OK data and the screen closes.
 */
package com.welmerex.exmobi.mam.ui.activity.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.net.event.AppEvaluationEvent;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;

import java.io.Serializable;

/**
 * 发表应用评论Activity
 */
public class AppCommentActivity extends BaseActivity
{
    // 消息No.
    // 提交评论
    private static final int COMMENT_MSGNO = 20004;

    // 应用数据
    private AppDataInfo currentApp;

    /**
     * Read as a whole number of stars in three places: validation, the request and the result
     * intent. Each casts the float rating to int, so 3.5 becomes 3.
     */
    private RatingBar mobark_appcomment_star;

    /**
     * Shows the verbal label chosen in onRatingChanged for the current star count.
     */
    private TextView mobark_appcomment_star_desc;

    /**
     * Free comment text; it may be empty, and checkValid limits it to 140 characters.
     */
    EditText mobark_appcomment_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(ResManager.getInstance()
            .getResourcesIdentifier("R.string.exmobi_mam_sdk_act_appcomment_title"));

        // currentApp stays null when there are no extras or when "appInfo" is not an AppDataInfo.
        Bundle params = getIntent().getExtras();
        if (params != null)
        {
            Serializable serializable = params.getSerializable("appInfo");
            if (serializable instanceof AppDataInfo)
            {
                currentApp = (AppDataInfo) serializable;
            }
        }
    }

    // 页面异步消息处理
    @Override
    public void initHandler(Message msg)
    {
        switch (msg.what)
        {
            // 提交评论
            case COMMENT_MSGNO:
                // Shown before sending; the click listener checks isProgressBarShown, so further
                // taps are ignored until the reply hides it.
                showProgressBar();
                AppEvaluationEvent req = new AppEvaluationEvent();
                req.appid = currentApp.appid_;
                req.appname = currentApp.name_;
                req.appversion = currentApp.serversion_;
                req.appType = currentApp.apptype;
                // Truncates the float rating, so a 4.5 rating is sent as the string "4".
                int numStars = (int) mobark_appcomment_star.getRating();
                req.starnumber = numStars + "";
                req.message = mobark_appcomment_txt.getText().toString();

                BaseJsonResponseMsg rsp = new BaseJsonResponseMsg();
                // Tags the reply with 8888 so it is handled by the 8888 case below rather than by
                // COMMENT_MSGNO.
                rsp.setMsgno(8888);
                sendHttpMsg(req, rsp);
                break;
            case 8888:
                // Hidden whatever the outcome, so the button works again after a failed post. A
                // reply that is not OK shows no message and leaves the screen open.
                hideProgressBar();

                if (msg.obj instanceof ResponseMsg)
                {
                    ResponseMsg rs = (ResponseMsg) msg.obj;
                    if (rs.isOK())
                    {
                        showToast("评论发表成功");
                        Intent it = new Intent();
                        // Re-reads the widgets rather than the request, so the caller gets the
                        // current star count (again as a string) and text.
                        int numS = (int) mobark_appcomment_star.getRating();
                        it.putExtra("star", numS + "");
                        String text = mobark_appcomment_txt.getText().toString();
                        it.putExtra("message", text);
                        setResult(RESULT_OK, it);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initLayout()
    {
        setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_appcomment"));
    }

    @Override
    public void findAllButton()
    {
        super.findAllButton();

        mobark_appcomment_star = (RatingBar) findViewById(ResManager.getInstance().getResourcesIdentifier(
        "R.id.exmobi_mam_sdk_appcomment_star"));
        mobark_appcomment_star_desc = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_appcomment_star_desc"));
        mobark_appcomment_txt = (EditText) findViewById(ResManager.getInstance().getResourcesIdentifier(
        "R.id.exmobi_mam_sdk_appcomment_txt"));

        showLeftBtnLayout();
        // The third title-bar button acts as the submit button; its click is handled in
        // initButtonCallBack.
        showThirdBtnLayout(ResManager.getInstance()
            .getResourcesIdentifier("R.drawable.exmobi_mam_sdk_commentyes_selector"));
    }

    @Override
    public void initButtonCallBack()
    {
        super.initButtonCallBack();

        // 星星评论说明,根据分数，说明不同
        mobark_appcomment_star.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
        {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
            {
                // Fractional ratings are cut down, so 2.5 shows the 2-star label. A rating of 0
                // matches no case, and the label text is set to null.
                int ratingInt = (int) rating;

                String desc = null;

                switch (ratingInt)
                {
                    case 1:
                        desc = "逊爆了，给1分！";
                        break;
                    case 2:
                        desc = "不给力，给2分！";
                        break;
                    case 3:
                        desc = "还可以，给3分！";
                        break;
                    case 4:
                        desc = "很不错，给4分！";
                        break;
                    case 5:
                        desc = "好极了，给5分！";
                        break;
                }

                mobark_appcomment_star_desc.setText(desc);
            }
        });

        mobark_img_third.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ignores taps while a post is in progress, so one comment is not sent twice.
                if (!isProgressBarShown())
                {
                    boolean checkValid = checkValid();
                    if (checkValid)
                    {
                        getmHandler().sendEmptyMessage(COMMENT_MSGNO);
                    }
                }
            }
        });
    }

    // 校验输入的值是否合法
    private boolean checkValid()
    {
        boolean valid = false;
        int numStars = (int) mobark_appcomment_star.getRating();

        // A zero rating is rejected first, so the text length is only checked once at least one
        // star is set.
        if (numStars == 0)
        {
            showToast("请触摸星星评分");
        }
        else
        {
            String text = mobark_appcomment_txt.getText().toString();
            // Empty text is allowed. Only text longer than 140 characters fails, so 140 characters
            // pass and 141 show the toast.
            if (StringUtils.isNotEmpty(text) && text.length() > 140)
            {
                showToast("请输入评论字数不超过140个字");
            }
            else
            {
                valid = true;
            }
        }

        return valid;
    }

}
