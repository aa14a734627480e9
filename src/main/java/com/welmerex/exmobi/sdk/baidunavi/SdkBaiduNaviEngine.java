/*
 * Starts Baidu turn-by-turn navigation from a JSON request. start parses the request into static
 * state: a route preference bit value, a real-or-simulated flag, and an ordered node list of
 * start, goBy waypoints and end, converting bd09ll coordinates to GCJ-02 on the way. It then shows
 * a reusable progress dialog and initializes the navigation SDK in a BNSDK folder on external
 * storage. The SDK's initSuccess callback reads that static state to launch route planning.
 * DemoRoutePlanListener then closes the dialog and either opens BaiduNaviGuideActivity with the
 * start node or shows a failure toast. Because the callbacks read the static fields, the node list
 * must be complete before initialization begins, as start ensures.
 */
package com.welmerex.exmobi.sdk.baidunavi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNRoutePlanNode.CoordinateType;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.navisdk.adapter.BaiduNaviManager.NaviInitListener;
import com.baidu.navisdk.adapter.BaiduNaviManager.RoutePlanListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名：SdkBaiduNaviEngine.java
 * @功能：百度地图sdk引擎入口
 */
public class SdkBaiduNaviEngine {

	
	/**
	 * Absolute path of the mounted external storage root, set by initDirs and passed to the SDK's
	 * init as its root directory; it stays null when storage is not mounted.
	 */
	private static String mSDCardPath = null;
	private final static String APP_FOLDER_NAME = "BNSDK";
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	/**
	 * Activity captured by initBaiduNavi; launchNavigator and the route plan listener use it after
	 * the SDK callbacks fire, so it must be set before those callbacks run.
	 */
	static Activity ac = null;
	/**
	 * Single shared progress dialog, created or reshown by showDialog and dismissed by the back
	 * key or by either route plan outcome.
	 */
	private static ProgressDialog progressDialog;
	private static Context dialogContext;
	
	/**
	 * showDialog makes the dialog non-cancelable, so this listener is what lets back close it. It
	 * acts only on key-down, so the matching key-up does nothing more, and returning false leaves
	 * the event unconsumed.
	 */
	private static DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			return false;
		}
	};
	
	
	/**
	 * @函数名称 :initBaiduNavi
	 * @功能描述 :初始化百度地图导航引擎
	 * @参数及返回值描述 
	 * @参数1 ：context
	 */
	public static void initBaiduNavi(Context context)
	{
		// The context must be an Activity or this cast throws ClassCastException; the Activity is
		// kept for the later callbacks.
		ac = (Activity)context;
		//在sd卡根目录创建BNSDK文件夹成功后再初始化导航
		if (initDirs())
		{
			initNavi(context);
		}
	}
	/**
	 * @函数名称 :showDialog
	 * @功能描述 :显示加载导航引擎框
	 * @参数及返回值描述 
	 * @参数1 ：context
	 */
	public static void showDialog(Context context)
	{
		// One static dialog is created for each activity and reused. The key listener is set
		// again on each show.
		if (null == progressDialog || dialogContext != context) {
			 String message="导航初始化中，请稍等...";
			// ProgressDialog.show creates and displays the dialog at once with an empty title; the
			// dialog is bound to this context, which is why a different context forces a new one.
			progressDialog = ProgressDialog.show(context, "",message);
			dialogContext = context;
			// Because the dialog is not cancelable, back does not cancel it by default;
			// onKeyListener dismisses it instead.
			progressDialog.setCancelable(false);
		} else {
			progressDialog.show();
		}
		progressDialog.setOnKeyListener(onKeyListener);
	}
	/**
	 * @函数名称 :initDirs
	 * @功能描述 :初始化根目录路径
	 * @参数及返回值描述 
	 * @返回值：boolean
	 */
	private static boolean initDirs() {
		// When storage is not mounted the path is null, initialization stops here, and the SDK is
		// not initialized for this request.
		mSDCardPath = getSdcardDir();
		if (mSDCardPath == null) {
			return false;
		}
		File f = new File(mSDCardPath, APP_FOLDER_NAME);
		if (!f.exists()) {
			try {
				// Only a thrown exception counts as failure; the boolean returned by mkdir is not
				// checked, so the method returns true after any attempt that does not throw.
				f.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * @函数名称 :initNavi
	 * @功能描述 :设置native库路径并初始化导航引擎
	 * @参数及返回值描述 
	 * @参数1：context
	 */
	private static void initNavi(final Context context) {
		//设置native 包路径
		BaiduNaviManager.getInstance().setNativeLibraryPath(context.getFilesDir().getAbsolutePath() + "/BaiduNaviSDK_SO");
		// init reports through the listener below; navigation starts only from initSuccess, using
		// the static route state that start filled before this call.
		BaiduNaviManager.getInstance().init((Activity) context, mSDCardPath, APP_FOLDER_NAME, new NaviInitListener() {
			
			@Override
			public void onAuthResult(int status, String msg) {
				// authinfo is reset each time, so a successful check (status 0) leaves it null and
				// no toast is shown; any nonzero status builds the failure text from the SDK's
				// message.
				authinfo = null;
				if (0 != status) {
					authinfo = "key校验失败, " + msg;
				}
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The runnable reads the static field when it runs on the UI thread, not
						// the value it had when it was posted.
						if(authinfo!=null){
							if(authinfo.length()>0){
								Toast.makeText(context, authinfo,
										Toast.LENGTH_LONG).show();
							}
						}
					}
				});
			}
			
			@Override
			public void initSuccess() {
		            // launchNavigator receives the list ordered start, waypoints, end; the
		            // listener gets only the start node, which later travels to the guide
		            // activity.
		            if(BaiduNaviManager.isNaviInited()){
		                BaiduNaviManager.getInstance().launchNavigator(ac,
		                        list,                           //传递参与算路的节点列表
		                        routeMode,                    //驾车偏好策略
		                        naviType,                        //设置真实导航(true)或模拟导航(false) 
		                        new DemoRoutePlanListener(sNode));
		            }
			}
			
			@Override
			public void initStart() {
				
			}
			
			@Override
			public void initFailed() {
				 Toast.makeText(context, "百度导航引擎初始化失败", Toast.LENGTH_SHORT).show();
			}
		},  null);
	
	}
	
	/**
	 * These are static; start sets the nodes and list afresh on each call.
	 */
	static String authinfo = null;
	 /**
	  * Start node, also handed to DemoRoutePlanListener and forwarded to the guide activity; null
	  * when the request has no start object.
	  */
	 static BNRoutePlanNode sNode = null;
	 /**
	  * End node kept aside until all goBy waypoints are added, so that it lands last in list.
	  */
	 static BNRoutePlanNode eNode = null;
	 // 算路偏好：1推荐 2时间最短 4距离最短 8少收费 16躲避拥堵
	 static int routeMode = 1; 	
	 /**
	  * true selects real navigation and false selects simulated navigation, per the
	  * launchNavigator argument; start sets false only when naviType is 1.
	  */
	 static boolean naviType = true;
	 /**
	  * Built by start in the order start, waypoints, end, and read by initSuccess; cleared at the
	  * top of each start call.
	  */
	 static List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
	
	/**
	 * 获得sd卡根目录
	 */
	private static String getSdcardDir() {
		// Returns the external storage root only in the MEDIA_MOUNTED state; read-only or removed
		// storage yields null.
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}
	
	/**
	 * @函数名称 :start
	 * @功能描述 :根据请求参数开启导航
	 * @参数及返回值描述 
	 * @参数1 ：args
	 */
	public static void start(Context context, String args){
		// Node order is start, then every goBy waypoint in array order, then the end node last.
		// The list and the start and end nodes are emptied on each call so that nodes from an
		// earlier request are not kept.
		list.clear();
		sNode = null;
		eNode = null;
		JSONObject jsonObject = null;
		// Null, empty or malformed args leave jsonObject null. In that case no nodes are added and
		// routeMode and naviType keep their earlier values, yet the dialog and SDK init below
		// still run.
		if(args!=null){
			if(args.length()>0){
				try {
					jsonObject = new JSONObject(args);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if(jsonObject!=null){
			String routeModeStr = "RECOMMEND";
			try {
				// A missing routeMode key throws JSONException and leaves the RECOMMEND default,
				// which maps to 1.
				routeModeStr = jsonObject.getString("routeMode");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// Maps the request string to the bit values listed beside routeMode, for example
			// MIN_DIST to 4. Strings that match no branch leave routeMode at 1.
			routeMode = 1;
			if(routeModeStr.equals("MIN_TIME")){
				routeMode = 2;
			}else if(routeModeStr.equals("MIN_DIST")){
				routeMode = 4;
			}else if(routeModeStr.equals("MIN_TOLL")){
				routeMode = 8;
			}else if (routeModeStr.equals("AVOID_TAFFICJAM")){
				routeMode = 16;
			}
			
			naviType = true;
			int naviTypeInt = 0;
			try {
				naviTypeInt = jsonObject.getInt("naviType");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// A missing naviType key leaves 0; any value other than 1 keeps real navigation.
			if(naviTypeInt==1){
				naviType = false;
			}
			JSONObject sTartObject = null;
			try {
				sTartObject = jsonObject.getJSONObject("start");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// A missing start object leaves sNode null and the list without a start entry.
			if(sTartObject!=null){
				// 起点参数
					double lon = 0;
					try {
						String strLon = sTartObject.getString("lon");
						if(strLon!=null){
							if(strLon.length()>0){
								// A missing or empty lon leaves 0; lat below follows the same
								// rule.
								lon = Double.valueOf(strLon);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					double lat = 0;
					try {
						String strLat = sTartObject.getString("lat");
						if(strLat!=null){
							if(strLat.length()>0){
								lat = Double.valueOf(strLat);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String name = "";
					try {
						name = sTartObject.getString("name");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String coordType = "bd09ll";
					try {
						coordType = sTartObject.getString("coordType");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Missing coordType defaults to bd09ll. For bd09ll, (lon, lat) is converted to
					// GCJ-02 through LocationClient and the type stays GCJ02. bd09mc and wgs84
					// keep their coordinates with their own type. Any other string is used as
					// GCJ02 without conversion.
					CoordinateType type = CoordinateType.GCJ02;
					if(coordType.equals("bd09mc")){
						type = CoordinateType.BD09_MC;
					}else if(coordType.equals("bd09ll")){
						//需要先将bd09ll 转换为 gcj02
						BDLocation bdLocation = new BDLocation();
						bdLocation.setLongitude(lon);
						bdLocation.setLatitude(lat);
						// 将bd09ll 坐标转为gcj02坐标 
						BDLocation targetBDLocation = LocationClient.getBDLocationInCoorType(bdLocation, "bd09ll2gcj");
						lat = targetBDLocation.getLatitude();
						lon = targetBDLocation.getLongitude();
					}else if(coordType.equals("wgs84")){
						type = CoordinateType.WGS84;
					}else if(coordType.equals("gcj02")){
						type = CoordinateType.GCJ02;
					}
					sNode = new BNRoutePlanNode(lon, lat, name, null, type);
					list.add(sNode);
			}
			
			JSONObject endObject = null;
			try {
				endObject = jsonObject.getJSONObject("end");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if(endObject!=null){
				//终点参数
				double lon = 0;
				try {
					String strLon = endObject.getString("lon");
					if(strLon!=null){
						if(strLon.length()>0){
							lon = Double.valueOf(strLon);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				double lat = 0;
				try {
					String strLat = endObject.getString("lat");
					if(strLat!=null){
						if(strLat.length()>0){
							lat = Double.valueOf(strLat);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String name = "";
				try {
					name = endObject.getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String coordType = "bd09ll";
				try {
					coordType = endObject.getString("coordType");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Same coordinate handling as the start node, so bd09ll input reaches the SDK as
				// GCJ-02.
				CoordinateType type = CoordinateType.GCJ02;
				if(coordType.equals("bd09mc")){
					type = CoordinateType.BD09_MC;
				}else if(coordType.equals("bd09ll")){
					//需要先将bd09ll 转换为 gcj02
					BDLocation bdLocation = new BDLocation();
					bdLocation.setLongitude(lon);
					bdLocation.setLatitude(lat);
					// 将bd09ll 坐标转为gcj02坐标 
					BDLocation targetBDLocation = LocationClient.getBDLocationInCoorType(bdLocation, "bd09ll2gcj");
					lat = targetBDLocation.getLatitude();
					lon = targetBDLocation.getLongitude();
				}else if(coordType.equals("wgs84")){
					type = CoordinateType.WGS84;
				}else if(coordType.equals("gcj02")){
					type = CoordinateType.GCJ02;
				}
				 // Not added to the list yet; it is appended after the waypoints.
				 eNode = new BNRoutePlanNode(lon, lat, name, null, type);
			}
			
			
			JSONArray sitePointArray = null;
			try {
				sitePointArray = jsonObject.getJSONArray("goBy");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if(sitePointArray!=null){
				if(sitePointArray.length()>0){
					// Each waypoint is parsed like the start node. An element that is not a JSON
					// object is skipped, and array order becomes route order.
					for (int i = 0; i < sitePointArray.length(); i++) {
						JSONObject sitePointObj = null;
						try {
							sitePointObj = sitePointArray.getJSONObject(i);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if(sitePointObj!=null){
							// 途经点参数
							double lon = 0;
							try {
								String strLon = sitePointObj.getString("lon");
								if(strLon!=null){
									if(strLon.length()>0){
										lon = Double.valueOf(strLon);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							double lat = 0;
							try {
								String strLat = sitePointObj.getString("lat");
								if(strLat!=null){
									if(strLat.length()>0){
										lat = Double.valueOf(strLat);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String name = "";
							try {
								name = sitePointObj.getString("name");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String coordType = "bd09ll";
							try {
								coordType = sitePointObj.getString("coordType");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							CoordinateType type = CoordinateType.GCJ02;
							if(coordType.equals("bd09mc")){
								type = CoordinateType.BD09_MC;
							}else if(coordType.equals("bd09ll")){
								//需要先将bd09ll 转换为 gcj02
								BDLocation bdLocation = new BDLocation();
								bdLocation.setLongitude(lon);
								bdLocation.setLatitude(lat);
								// 将bd09ll 坐标转为gcj02坐标 
								BDLocation targetBDLocation = LocationClient.getBDLocationInCoorType(bdLocation, "bd09ll2gcj");
								lat = targetBDLocation.getLatitude();
								lon = targetBDLocation.getLongitude();
							}else if(coordType.equals("wgs84")){
								type = CoordinateType.WGS84;
							}else if(coordType.equals("gcj02")){
								type = CoordinateType.GCJ02;
							}
							BNRoutePlanNode node = new BNRoutePlanNode(lon, lat, name, null, type);
							list.add(node);
						}
						
					}
				}
				
			}
			//将终点加集合
			if(eNode!=null){
				list.add(eNode);
			}
		}
		
		//显示加载框
		showDialog(context);
			//初始化百度导航引擎
			initBaiduNavi(context);
	}
	
	
	//算路完成后关闭加载框并跳转到导航页面
	public static class DemoRoutePlanListener implements RoutePlanListener {

		/**
		 * Node forwarded to the guide activity; start passes sNode, which is null when the request
		 * had no start.
		 */
		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			// Closes the loading dialog, if it is still up, before opening the guide activity.
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Intent intent = new Intent(ac,
					BaiduNaviGuideActivity.class);
			Bundle bundle = new Bundle();
			// The node travels as a Serializable extra under the public ROUTE_PLAN_NODE key.
			bundle.putSerializable(ROUTE_PLAN_NODE, (BNRoutePlanNode) mBNRoutePlanNode);
			intent.putExtras(bundle);
			ac.startActivity(intent);
		}

		@Override
		public void onRoutePlanFailed() {
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The toast uses the stored Activity ac, since the listener holds no context of its
			// own.
			Toast.makeText(ac, "算路失败", Toast.LENGTH_SHORT).show();
		}
	}
	
}
