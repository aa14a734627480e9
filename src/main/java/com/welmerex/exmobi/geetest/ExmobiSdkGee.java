/*
 * Shows a GtDialog for a captcha challenge and reports the outcome by reflection to the static
 * setShowResponse of an engine class. Success sends code 0 with the parsed challenge, validate and
 * seccode. Cancelling sends -1, and any failure or unparseable result sends -2 with nulls. The
 * parsed values pass from parseJson to the callback through shared static fields.
 */
package com.welmerex.exmobi.geetest;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class ExmobiSdkGee {
    /**
     * Written by parseJson and read right after a successful parse; after a failed parse they may
     * mix old and new values, but they are not sent then.
     */
    private static String mGtChallenge = null;
    private static String mGtValidate = null;
    private static String mGtSecCode = null;

    public static void show(Context context, String gt, String challenge, Boolean success, Boolean enableHttps, String language) {
        // A null enableHttps counts as false, and a null or empty language falls back to "zh-cn".
        GtDialog dialog = new GtDialog.Builder(context, gt, challenge, success)
                .setBaseURL(enableHttps != null && enableHttps)
                .setLanguage(TextUtils.isEmpty(language)? "zh-cn" : language)
                .build();

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setShowCallback(-1, null, null, null);
            }
        });

        dialog.setGtListener(new GtDialog.GtListener() {
            @Override
            public void gtResult(boolean success, String result) {
                if (success) {
                    if (parseJson(result)) {
                        setShowCallback(0, mGtChallenge, mGtValidate, mGtSecCode);
                    } else {
                        setShowCallback(-2, null, null, null);
                    }
                } else {
                    setShowCallback(-2, null, null, null);
                }
            }

            @Override
            public void gtError() {
                setShowCallback(-2, null, null, null);
            }

            // Close and ready events send nothing to the engine.
            @Override
            public void gtCallClose() {
            }

            @Override
            public void gtCallReady(Boolean status) {
            }
        });
    }

    /**
     * Returns true only if the text is valid JSON containing all three string keys; invalid JSON
     * leaves json null and returns false, and the first missing key returns false.
     */
    private static boolean parseJson(String jsonString) {
        boolean ret = false;
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (json != null) {
            try {
                mGtChallenge = json.getString("geetest_challenge");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            try {
                mGtValidate = json.getString("geetest_validate");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            try {
                mGtSecCode = json.getString("geetest_seccode");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            ret = true;
        }
        return ret;
    }

    /**
     * The Class object is passed as receiver, which is ignored for a static method; reflection
     * failures are printed and swallowed, so the caller gets no signal.
     */
    private static void setShowCallback(Integer result, String challenge, String validate, String seccode) {
        String className = "com.welmerex.gaea.export.geetest.ExmobiSdkGeeEngine";
        try {
            Class clss = Class.forName(className);
            java.lang.reflect.Method method = clss.getMethod("setShowResponse", Integer.class, String.class, String.class, String.class);
            method.setAccessible(true);
            method.invoke(clss, result, challenge, validate, seccode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
