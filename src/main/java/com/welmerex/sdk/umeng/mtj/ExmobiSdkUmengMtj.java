/*
 * Static wrapper over the Umeng MobclickAgent analytics API. init starts the agent with an app key
 * and channel and turns off automatic Activity duration tracking, so page timing comes only from
 * the explicit onResume/onPause and onPageStart/onPageEnd pairs. onEvent reads a JSON string and
 * picks one of three MobclickAgent event calls depending on which fields are present.
 */
package com.welmerex.sdk.umeng.mtj;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExmobiSdkUmengMtj {
	
	public static void init(String appKey, String channelId , Context context){
		MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(context,appKey,channelId,MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.startWithConfigure(config);
		/**
		 * 禁止默认的页面统计方式，这样将不会再自动统计Activity。
		 */
		MobclickAgent.openActivityDurationTrack(false);
	}
	
	/**
	 * 指定Activity页面打开时进行统计，建议在每个Activity的onResume函数中调用本函数
	 * @param context 传入Context对象，这里建议使用ActivityName.this
	 */
	public static void onResume(Context context){
		MobclickAgent.onResume(context);
	}
	
	/**
	 * 指定Activity页面结束时进行统计，建议在每个Activity的onPause函数中调用本函数
	 * @param context 传入Context对象，这里建议使用ActivityName.this
	 */
	public static void onPause(Context context){
		MobclickAgent.onPause(context);
	}
	
	
	/** 页面跟踪统计
	 * 该接口用来手动统计页面("pageName"为页面名称)，可用于Activity和Fragment之间的统计 
	 **/
	public static void onPageStart(String pageName)
	{
		MobclickAgent.onPageStart(pageName);
	}
	
	public static void onPageEnd(String pageName)
	{
		MobclickAgent.onPageEnd(pageName);
	}
	
	/**onEvent事件统计
	 * 传入的JSON字符串中 id 为事件ID，params 为事件属性，counter 为计数值；
	 * 没有 params 时只统计事件ID，没有 counter 时统计事件ID和属性。
	 * @param eventId 包含事件信息的JSON字符串
	 * @param context 传入Context对象，这里建议使用ActivityName.this
	 */
	 public static void onEvent(String eventId,Context context){
		 JSONObject jsonObject = null;
		 String eventID = "";
		 try {
			jsonObject = new JSONObject(eventId);
			eventID = jsonObject.getString("id");
		 }catch (JSONException e){
			 return ;
		 }
		 // Malformed JSON or a missing id has already returned above; an empty id is dropped here
		 // too, so nothing is recorded.
		 if(null == eventID || "".equals(eventID)){
			 return;
		 }
		 Map<String, Object> params = null;
		 // A missing or non-object params falls back to counting only the id, so counter is
		 // ignored then; for example {"id":"a","counter":3} ends in onEvent(context,"a").
		 try{
			 JSONObject objParams = jsonObject.getJSONObject("params");
			 params = Util.jsonToMap(objParams);
		 }catch (JSONException e02){
			 MobclickAgent.onEvent(context,eventID);
			 return;
		 }
		 
		 int counterInt = 0;
		 // With params but no integer counter the converted params are sent without a value;
		 // {"id":"buy","params":{"k":"v"},"counter":2} reaches onEventValue with 2.
		 try{
			 counterInt = jsonObject.getInt("counter");
		 }catch (JSONException e03){
			 MobclickAgent.onEvent(context,eventID,Util.toString(params));
			 return;
		 }
		 MobclickAgent.onEventValue(context,eventID,Util.toString(params), counterInt);
	 }
	 
	 public static void setCatchUncaughtExceptions(Boolean catchExceptions){
		 // A null Boolean is treated as false.
		 boolean isCatchExceptions = false;
		 if(null != catchExceptions){
			 isCatchExceptions = catchExceptions;
		 }
		 if(isCatchExceptions){
			 MobclickAgent.setCatchUncaughtExceptions(true);
		 }else{
			 MobclickAgent.setCatchUncaughtExceptions(false);
		 }
		 
	 }

}
