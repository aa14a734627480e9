/*
 * Connects the app to a customer-chat SDK through MQManager: init registers the app key, and show
 * turns a JSON description of the user into client info and then opens the chat screen. show reads
 * three optional parts, onlineConfig for agent scheduling, userInfo for fixed profile fields and
 * extraInfo for free name and value pairs, merging the profile and extra fields into one map. Each
 * missing or wrongly typed key is printed and skipped rather than stopping the call, so partial
 * JSON still opens the chat.
 */
package com.welmerex.exmobi.sdk.mechat;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.meiqia.core.MQManager;
import com.meiqia.core.MQScheduleRule;
import com.meiqia.core.callback.OnClientInfoCallback;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.meiqia.meiqiasdk.util.MQEmotionUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkMechatEngine {
	
	/**
	 * Set by init and also handed to MQEmotionUtil; null until init runs.
	 */
	public static Context mContext;
    /**
     * Default key, kept when init receives a null or empty key.
     */
    static String Appkey = "YOUR_MEIQIA_APP_KEY";
    
    public static void init(final Context context,String appkey){
    	mContext = context;
    	if ( (appkey != null) && (appkey.length() > 0) ) {
        	Appkey = appkey;
    	}
    	
        try {
            MQEmotionUtil.mContext = mContext; // 初始化表情工具的上下文
            // Initialises with the application context, while the failure toast uses the context
            // passed to init; success does nothing further.
            MQManager.init(context.getApplicationContext(), Appkey, new OnInitCallback() {
                @Override
                public void onSuccess(String clientId) {
                }

                @Override
                public void onFailure(int code, String message) {
                    Toast.makeText(context,"美恰初始化失败!",Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void show(final Context context, String jsonData) {
    	// A null or empty string does nothing, not even open the chat; text that is not valid JSON
    	// still sets empty client info and opens it.
    	if ( (jsonData != null) && (jsonData.length() > 0) ) {
    		Map<String, String> userInfo = new HashMap<>();
        	
        	// Stays null when parsing fails, which makes every later part skip.
        	JSONObject jsonObj = null;
            try {
            	jsonObj = new JSONObject(jsonData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
            
            JSONObject onlineConfigObj = null;
            if (jsonObj != null) {
                try {
                	onlineConfigObj = jsonObj.getJSONObject("onlineConfig");
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
            }
            
            if (onlineConfigObj != null) {
            	String agentId = "";
                try {
                	agentId = onlineConfigObj.getString("agentId");
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
                // Stays 0 when force is missing, which selects REDIRECT_ENTERPRISE.
                int force = 0;
                try {
                	force = onlineConfigObj.getInt("force");
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
                
                if ( (agentId != null) && (agentId.length() > 0 ) ) {
                	// Scheduling runs only when agentId is non-empty; force equal to 1 selects
                	// REDIRECT_NONE and any other value REDIRECT_ENTERPRISE, with the second id
                	// passed empty.
                	MQManager.getInstance(context).setScheduledAgentOrGroupWithId( agentId, "", (force==1) ? MQScheduleRule.REDIRECT_NONE : MQScheduleRule.REDIRECT_ENTERPRISE);
                }
            }
            
            JSONObject userInfoObj = null;
            if (jsonObj != null) {
                try {
                	userInfoObj = jsonObj.getJSONObject("userInfo");
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
            }
            
            if (userInfoObj != null) {
            	// Each field is read as a string and stored only when non-empty; some keys are
            	// renamed, such as realName to name, sex to gender and appUserId to userid, while
            	// birthday, job, appUserName and appNickName are stored under Chinese labels.
            	String realName;
    			try {
    				realName = userInfoObj.getString("realName");
    				if ( (realName != null) && (realName.length() > 0) ) {
    					userInfo.put("name", realName);
    				}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    			
    			String sex;
    			try {
    				sex = userInfoObj.getString("sex");
    				if ( (sex != null) && (sex.length() > 0) ) {
        				userInfo.put("gender", sex);
        			}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}

    			String birthday;
    			try {
    				birthday = userInfoObj.getString("birthday");
    				if ( (birthday != null) && (birthday.length() > 0) ) {
        				userInfo.put("生日", birthday);
        			}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}

    			String age;
    			try {
    				age = userInfoObj.getString("age");
    				if ( (age != null) && (age.length() > 0) ) {
        				userInfo.put("age", age);
        			}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}

    			String job;
    			try {
    				job = userInfoObj.getString("job");
    				if ( (job != null) && (job.length() > 0) ) {
        				userInfo.put("工作", job);
        			}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}

    			String comment;
    			try {
    				comment = userInfoObj.getString("comment");
    				if ( (comment != null) && (comment.length() > 0) ) {
        				userInfo.put("comment", comment);
        			}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}

    			String appUserId;
    			try {
    				appUserId = userInfoObj.getString("appUserId");
    				if ( (appUserId != null) && (appUserId.length() > 0) ) {
        				userInfo.put("userid", appUserId);
        			}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}

    			String appUserName;
    			try {
    				appUserName = userInfoObj.getString("appUserName");
    				if ( (appUserName != null) && (appUserName.length() > 0) ) {
        				userInfo.put("名称", appUserName);
        			}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}

    			String appNickName;
    			try {
    				appNickName = userInfoObj.getString("appNickName");
    				if ( (appNickName != null) && (appNickName.length() > 0) ) {
        				userInfo.put("昵称", appNickName);
        			}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    			
    			String tel;
    			try {
    				tel = userInfoObj.getString("tel");
    				if ( (tel != null) && (tel.length() > 0) ) {
        				userInfo.put("tel", tel);
        			}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}

    			String email;
    			try {
    				email = userInfoObj.getString("email");
    				if ( (email != null) && (email.length() > 0) ) {
        				userInfo.put("email", email);
        			}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}

    			String address;
    			try {
    				address = userInfoObj.getString("address");
    				if ( (address != null) && (address.length() > 0) ) {
        				userInfo.put("address", address);
        			}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}

    			String qq;
    			try {
    				qq = userInfoObj.getString("qq");
    				if ( (qq != null) && (qq.length() > 0) ) {
        				userInfo.put("qq", qq);
        			}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}

    			String weibo;
    			try {
    				weibo = userInfoObj.getString("weibo");
    				if ( (weibo != null) && (weibo.length() > 0) ) {
        				userInfo.put("weibo", weibo);
        			}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}

    			String weixin;
    			try {
    				weixin = userInfoObj.getString("weixin");
    				if ( (weixin != null) && (weixin.length() > 0) ) {
        				userInfo.put("weixin", weixin);
        			}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
            }
            
            JSONArray extraInfoArray = null;
            if (jsonObj != null) {
                try {
                	extraInfoArray = jsonObj.getJSONArray("extraInfo");
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    			
            }
            
            if (extraInfoArray != null) {
            	//循环添加数据
    			for (int i = 0;i < extraInfoArray.length();i++ ) 
    			{
    				JSONObject extraInfoObj = null;
    	            try {
    	            	extraInfoObj = extraInfoArray.getJSONObject(i);
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    				
    				if (extraInfoObj != null) {
        				String name = "";
        				try {
        					name = extraInfoObj.getString("name");
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        				
        				String value = "";
        				try {
        					value = extraInfoObj.getString("value");
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}

        				if ( (name != null) && (name.length() > 0) ) {
            				userInfo.put(name, value);
            			}
    				}
    			}
            }
            
        	// Sends the whole map, possibly empty; a failure only shows a toast.
        	MQManager.getInstance(context).setClientInfo(userInfo, new OnClientInfoCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(int code, String message) {
                    Toast.makeText(context, "设置用户信息失败", Toast.LENGTH_SHORT).show();
                }
            });

            // Starts the chat screen right after setClientInfo returns, not from its callback, so
            // it opens whether or not the client info was accepted.
            context.startActivity(new Intent(context, MQConversationActivity.class));
    	}
    }
}
