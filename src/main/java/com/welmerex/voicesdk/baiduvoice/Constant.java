/*
 * Holds the recognition options as mutable static fields, which BaiduVoiceSdkEngine overwrites
 * before each launch. It also converts option names from the JSON request into the integer codes
 * passed to the dialog. Each converter returns a fixed fallback code for names it does not
 * recognise.
 */
package com.welmerex.voicesdk.baiduvoice;

public class Constant {

    public static int prop = 0;
    public static int theme = 0;
    /**
     * getDialogTheme overwrites this on every call, so it holds the last theme resolved; its
     * starting value is the same one the fallback branch assigns.
     */
    public static int DIALOG_THEME = 16777217;

    public static String apiKey = "";
    public static String secretKey = "";
    public static int language = 1536;
    public static String prompt = "";
    public static String description = "";


    public static final String CMN_HANS_CN = "cmn-Hans-CN";
    public static final String YUE_HANS_CN = "yue-Hans-CN";
    public static final String SICHUAN_HANS_CN = "sichuan-Hans-CN";
    public static final String EN_GB = "en-GB";


    /**
     * A switch on a String throws NullPointerException for a null lang; any unlisted tag maps to
     * the same code as cmn-Hans-CN.
     */
    public static int getLanguage(String lang){
        switch(lang){
            case CMN_HANS_CN:
                return 1536;
            case YUE_HANS_CN:
                return 1637;
            case SICHUAN_HANS_CN:
                return 1837;
            case EN_GB:
                return 1737;
            default:
                return 1536;

        }
    }

    /**
     * "input" and any unlisted name share the fallback code, and a null prop throws in the same
     * way as in getLanguage.
     */
    public static int getProp(String prop){
        switch (prop){
            case "music":
                return 10001;
            case "video":
                return 10002;
            case "app":
                return 10003;
            case "web":
                return 10004;
            case "search":
                return 10005;
            case "shopping":
                return 10006;
            case "health":
                return 10007;
            case "phone":
                return 10008;
            case "song":
                return 10009;
            case "medical":
                return 10052;
            case "car":
                return 10053;
            case "catering":
                return 10054;
            case "finance":
                return 10055;
            case "game":
                return 10056;
            case "recipes":
                return 10057;
            case "assistant":
                return 10058;
            case "map":
                return 10060;
            case "input":
            default:
                return 20000;
        }
    }

    /**
     * Compares using equals on the literal, so a null theme is accepted and takes the fallback;
     * blue_light has no branch of its own and also takes the fallback.
     */
    public static int getDialogTheme(String theme){

        if("blue_deep".equals(theme)){
            DIALOG_THEME = 33554433;
        }
        else if("red_light".equals(theme)){
            DIALOG_THEME = 16777218;
        }
        else if("red_deep".equals(theme)){
            DIALOG_THEME = 33554434;
        }
        else if("green_light".equals(theme)){
            DIALOG_THEME = 16777219;
        }
        else if("green_deep".equals(theme)){
            DIALOG_THEME = 33554435;
        }
        else if("orange_light".equals(theme)){
            DIALOG_THEME = 16777220;
        }
        else if("orange_deep".equals(theme)){
            DIALOG_THEME = 33554436;
        }
        else{
            DIALOG_THEME = 16777217;
        }
        return DIALOG_THEME;

    }

}
