/*
 * Hosts the recognition dialog in an otherwise empty activity. onCreate copies the options from
 * its launching intent and immediately starts BaiduASRDigitalDialog for a result. onActivityResult
 * turns the dialog's outcome into one voiceRsp callback through spriteCallBack, which also
 * finishes this activity. The activity also creates a SpeechRecognizer bound to
 * VoiceRecognitionService and registers itself as its RecognitionListener; those callbacks update
 * the status and timing fields and pass text to print. onResults and onError both end in
 * spriteCallBack, so whichever reports first closes the activity.
 */
package com.welmerex.voicesdk.baiduvoice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import com.baidu.speech.VoiceRecognitionService;
import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class BaiduVoiceTransparentActivity extends Activity implements RecognitionListener {

    private static final String BDVoiceTAG = "Sdk2Api";
    private static final int EVENT_ERROR = 11;
    private SpeechRecognizer speechRecognizer;
    /**
     * Holds one of the STATUS_* values, moved forward by the listener callbacks and reset to
     * STATUS_None on error or result.
     */
    private int status = STATUS_None;
    private static final int REQUEST_UI = 1;
    public static final int STATUS_None = 0;
    public static final int STATUS_WaitingReady = 2;
    public static final int STATUS_Ready = 3;
    public static final int STATUS_Speaking = 4;
    public static final int STATUS_Recognition = 5;
    /**
     * Epoch milliseconds at which speech began; it is reset to 0 after an error or result, and
     * print measures elapsed time from it.
     */
    long time;
    /**
     * Stays -1 until onEndOfSpeech; onResults subtracts it to get the wait after speech ended.
     */
    private long speechEndTime = -1;

    private String apiKey;
    private String secretKey;
    private String language;
    private int prop;
    private String prompt;
    private String description;
    private int theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolves the layout id at run time from its dotted name through ResManager instead of
        // through a generated R field.
        setContentView(ResManager.getInstance().getResourcesIdentifier(this,"R.layout.activity_baidu_voice_transparent"));

        //获取语音识别对象.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this,
                new ComponentName(this, VoiceRecognitionService.class));

        //获取传递参数
        Bundle bundle = this.getIntent().getExtras();
        //判非空
        if(bundle != null){

            // Absent extras come back as null for strings and 0 for ints; with no bundle at all,
            // the fields keep those same defaults.
            apiKey = bundle.getString("apiKey");
            secretKey = bundle.getString("secretKey");
            language = bundle.getString("language");
            prop = bundle.getInt("prop");
            prompt = bundle.getString("prompt");
            description = bundle.getString("description");
            theme = bundle.getInt("theme");

        }

        // The dialog is started with request code 2; onActivityResult does not check the code, so
        // any returned result is handled as the dialog's.
        start();

        speechRecognizer.setRecognitionListener(this);

    }

    private void start() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        Intent intent = new Intent(this, BaiduASRDigitalDialog.class);
        intent.putExtra("apiKey", apiKey);
        intent.putExtra("secretKey", secretKey);
        intent.putExtra("language", language);
        intent.putExtra("prop", prop);
        intent.putExtra("prompt", prompt);
        intent.putExtra("description", description);
        intent.putExtra("theme", theme);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onDestroy() {
        // Releases the recognizer created in onCreate.
        speechRecognizer.destroy();
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result, such as a cancel, is reported through voiceRsp with code -1 before
        // finishing.
        if (resultCode == RESULT_OK) {
            // On OK, the dialog's extras are handled as a recognizer result bundle, so data must
            // be non-null and carry a RESULTS_RECOGNITION list.
            onResults(data.getExtras());
        } else {
            spriteCallBack(-1, "识别取消:" + resultCode);
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        status = STATUS_Ready;
        print("准备就绪，可以开始说话");

    }

    @Override
    public void onBeginningOfSpeech() {
        // speech start
        time = System.currentTimeMillis();
        status = STATUS_Speaking;
        print("检测到用户的已经开始说话");
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        // speech end
        speechEndTime = System.currentTimeMillis();
        status = STATUS_Recognition;
        print("检测到用户的已经停止说话");

    }


    /**
     * Maps each known SpeechRecognizer code to a label and always appends the raw code, so
     * ERROR_NO_MATCH yields its label followed by ":7". An unknown code yields only ":" and the
     * number. The text goes back with code -1, and the activity then finishes.
     */
    @Override
    public void onError(int error) {
        time = 0;
        status = STATUS_None;
        StringBuilder sb = new StringBuilder();
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                sb.append("音频问题");
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                sb.append("连接超时");
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                sb.append("其它客户端错误");
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                sb.append("没有语音输入");
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                sb.append("没有匹配的识别结果");
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                sb.append("引擎忙");
                break;
            case SpeechRecognizer.ERROR_NETWORK:

                sb.append("网络问题");//网络连接异常，详细说明请参照错误码。
                break;
            case SpeechRecognizer.ERROR_SERVER:

                sb.append("服务端错误");//服务器返回信息提示错误
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                sb.append("权限不足");// Android系统中，是否给应用授于录音、网络等权限
                break;
        }
        sb.append(":" + error);
        print("识别失败：" + sb.toString());
        spriteCallBack(-1,sb.toString());
    }

    /**
     * Shared exit for success, cancel and error: reports through the engine's static voiceRsp,
     * then finishes, so each report closes this activity.
     */
    private void spriteCallBack(int code,String message)
    {
        BaiduVoiceSdkEngine.voiceRsp(code,message);
        finish();
    }


    @Override
    public void onResults(Bundle results) {
        // Time from end of speech to result. If onEndOfSpeech never ran, speechEndTime is -1 and
        // this comes out near the current epoch time, which the 60-second check below filters out.
        long end2finish = System.currentTimeMillis() - speechEndTime;
        status = STATUS_None;
        ArrayList<String> nbest = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        print("识别成功：" + Arrays.toString(nbest.toArray(new String[nbest.size()])));
        // Only the first, best-ranked hypothesis is reported, with code 0; an empty list throws
        // IndexOutOfBoundsException here.
        spriteCallBack(0,nbest.get(0));

        // The raw result is pretty-printed with a 4-space indent; a missing or invalid value makes
        // the JSONObject constructor throw, which the warning branch catches.
        String json_res = results.getString("origin_result");
        try {
            print("origin_result=\n" + new JSONObject(json_res).toString(4));
        } catch (Exception e) {
            print("origin_result=[warning: bad json]\n" + json_res);
        }

        String strEnd2Finish = "";
        if (end2finish < 60 * 1000) {
            strEnd2Finish = "(waited " + end2finish + "ms)";
        }
        time = 0;

    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        // Interim hypotheses are only logged, never reported, and only when the list is non-empty.
        ArrayList<String> nbest = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (nbest.size() > 0) {
            print("~临时识别结果：" + Arrays.toString(nbest.toArray(new String[0])));
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        // Event 11 carries a "reason" value, and event 12 carries an engine_type where 0 is
        // reported as online and anything else as offline; other event types are ignored.
        switch (eventType) {
            case EVENT_ERROR:
                String reason = params.get("reason") + "";
                print("EVENT_ERROR, " + reason);
                break;
            case 12:
                int type = params.getInt("engine_type");
                print("*引擎切换至" + (type == 0 ? "在线" : "离线"));
                break;
        }
    }

    private void print(String msg) {
        long ms = System.currentTimeMillis() - time;
    }

}
