/*
 * Finds each app's module definitions and keeps the stored module table in step with them. Each
 * definition lives in a folder named "<appid>&&<apptype>" under the modules directory, holding
 * modules/modules.xml. Discovery runs from getModulesFolders through isModlueXmlExist and an
 * AppManager lookup to parseModuleXml. Writes go through addAppModules, which deletes an app's
 * rows and then inserts at most AppConstant.getModuleMaxNum rows per account and ecid.
 * getSelectedModule and getDisplayModuleQueue read the stored rows, and replaceModulesParam fills
 * a ${modules} placeholder from them. The account and ecid always come from Global.
 */
package com.welmerex.exmobi.mam.sdk.biz.app;

import android.content.Context;

import com.welmerex.exmobi.mam.exmobi.ExmobiDB;
import com.welmerex.exmobi.mam.exmobi.Module;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.manager.AppManager;
import com.welmerex.exmobi.mam.sdk.model.AppConstant;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.sdk.util.XmlNode;
import com.welmerex.exmobi.mam.sdk.util.XmlNodeList;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public class ModuleUtil {

	/**
	 * 获取手机安装的内置应用的承载模块列表
	 */
	public static ArrayList<Module> getAppModules(Context context) {

		// Parses each accepted app's xml again, after getModuleApps has already parsed it once to
		// count modules.
		ArrayList<Module> modules = new ArrayList<Module>();
		ArrayList<AppDataInfo> exmobiApp = getModuleApps(context);
		for (AppDataInfo appDataInfo : exmobiApp) {
			ArrayList<Module> module = parseModuleXml(context,
					appDataInfo.appid_, appDataInfo.apptype);
			if (module != null) {
				modules.addAll(module);
			}
		}

		return modules;
	}

	public static ArrayList<AppDataInfo> getModuleApps(Context context) {

		ArrayList<AppDataInfo> list = new ArrayList<AppDataInfo>();

		// Null when the modules directory is missing or empty, which this method treats as no
		// apps.
		ArrayList<AppDataInfo> appM = getModulesFolders();

		if (appM != null) {
			for (AppDataInfo appDataInfo : appM) {
				// 判断ModlueXml是否存在
				if (isModlueXmlExist(context, appDataInfo.appid_,
						appDataInfo.apptype)) {
					// Folders whose app is unknown to AppManager are skipped, even when their xml
					// exists.
					AppDataInfo app = AppManager.getInstance().getApp(
							appDataInfo.appid_, appDataInfo.apptype);
					if (app != null) {
						ArrayList<Module> modules = parseModuleXml(context,
								appDataInfo.appid_, appDataInfo.apptype);
						// Apps whose xml parses to null or to no modules are left out. Each kept
						// entry takes its count from the xml and its name from the AppManager
						// record.
						if (modules != null && modules.size() > 0) {
							appDataInfo.setModluesCount(modules.size());
							appDataInfo.name_ = app.name_;
							list.add(appDataInfo);
						}
					}
				}
			}
		}

		return list;
	}

	/**
	 * 解析承载模块xml文件
	 */
	public static ArrayList<Module> parseModuleXml(Context context,
			String appid_, String apptype) {

		// Null when appid or apptype is empty. new File(null) then throws NullPointerException,
		// which the catch turns into a null result.
		String modlueXmlPath = getModlueXmlPath(context, appid_, apptype);

		ArrayList<Module> modules = null;

		XmlNode xmlNode = new XmlNode();
		try {
			xmlNode.loadInputStream(new FileInputStream(new File(modlueXmlPath)));

			String payload = null; // 是否有载荷
			String defaultUrl = null;
			String defaultParam = null;

			// A root <payload> node makes every module a payload module with payload "2", sharing
			// the payload's url and param.
			XmlNode payloadNode = xmlNode.selectSingleNode("payload");
			if (payloadNode != null) {
				payload = "2";
				defaultUrl = payloadNode.selectSingleNodeText("url");
				defaultParam = payloadNode.selectSingleNodeText("param");
			}

			// A null node list or a parse failure gives null, while a node list with no items
			// gives an empty list.
			XmlNodeList moduleNodes = xmlNode.selectChildNodes("module");

			if (moduleNodes != null) {

				modules = new ArrayList<Module>();

				for (int i = 0; i < moduleNodes.count(); i++) {

					Module module = new Module();

					XmlNode node = moduleNodes.get(i);

					String modulename = node.selectSingleNodeText("modulename");
					module.setModulename(modulename);

					String moduleimg = node.selectSingleNodeText("moduleimg");
					module.setModuleimg(moduleimg);

					String scheme = node.selectSingleNodeText("scheme");

					module.setScheme(scheme);

					if (payload != null) {
						module.setPayload(payload);
					}

					// Without a payload, each module reads its own url and param. For example,
					// modules A with url "a" and B with url "b" keep "a" and "b".
					if (payload == null) {
						defaultUrl = node.selectSingleNodeText("url");
						defaultParam = node.selectSingleNodeText("param");
					}

					module.setUrl(defaultUrl);
					module.setParam(defaultParam);

					String defaultflag = node
							.selectSingleNodeText("defaultflag");

					module.setDefaultflag(defaultflag);

					// App id and type come from the arguments, not from the xml.
					module.setAppid(appid_);
					module.setAppType(apptype);

					modules.add(module);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return modules;
	}

	private static String getModlueXmlPath(Context context, String appid_,
			String apptype) {

		String modulesDirectory = Utils.getModulesDirectory();

		String moduleFolderName = getModuleFolderName(appid_, apptype);

		String appModuleXmlPath = null;

		if (StringUtils.isNotEmpty(moduleFolderName)) {

			// For example, directory "/m", appid "A1" and type "2" give
			// "/m/A1&&2/modules/modules.xml".
			appModuleXmlPath = modulesDirectory + "/" + moduleFolderName
					+ "/modules/" + "modules.xml";
		}

		return appModuleXmlPath;
	}

	private static boolean isModlueXmlExist(Context context, String appid_,
			String apptype) {

		String moduleXmlPath = getModlueXmlPath(context, appid_, apptype);
		if (StringUtils.isNotEmpty(moduleXmlPath)) {
			File file = new File(moduleXmlPath);
			if (file.exists()) {
				return true;
			}
		}

		return false;
	}

	private static ArrayList<AppDataInfo> getModulesFolders() {
		// Stays null when the directory is missing or lists nothing. Otherwise the list may still
		// be empty if no subdirectory name contains "&&".
		ArrayList<AppDataInfo> list = null;
		String modulesDirectory = Utils.getModulesDirectory();

		File file = new File(modulesDirectory);
		if (file.exists()) {
			File[] listFiles = file.listFiles();
			if (listFiles != null && listFiles.length > 0) {
				list = new ArrayList<AppDataInfo>();
				for (File file2 : listFiles) {
					if (file2.isDirectory()) {
						String fileName = file2.getName();
						if (fileName.contains("&&")) {
							AppDataInfo di = new AppDataInfo();
							// A name such as "A1&&2" splits into appid "A1" and apptype "2".
							String[] split = fileName.split("&&");
							di.appid_ = split[0];
							di.apptype = split[1];
							list.add(di);
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Applies the same folder, xml and AppManager checks as getModuleApps but skips parsing, and
	 * returns at the first app that passes.
	 */
	public static boolean isAppModuleExist(Context context) {

		ArrayList<AppDataInfo> appM = getModulesFolders();

		if (appM != null) {
			for (AppDataInfo appDataInfo : appM) {
				// 判断ModlueXml是否存在
				if (isModlueXmlExist(context, appDataInfo.appid_,
						appDataInfo.apptype)) {
					AppDataInfo app = AppManager.getInstance().getApp(
							appDataInfo.appid_, appDataInfo.apptype);
					if (app != null) {
						return true;
					}
				}
			}
		}

		return false;
	}

	private static String getModuleFolderName(String appId, String appType) {

		String appName = null;

		// Null when either part is empty. The path builders then return null as well.
		if (StringUtils.isNotEmpty(appId) && StringUtils.isNotEmpty(appType)) {
			appName = appId + "&&" + appType;
		}

		return appName;
	}

	/**
	 * 获取已选择的承载模块列表
	 */
	public static ArrayList<Module> getSelectedModule(Context context) {

		ArrayList<Module> modules = ExmobiDB.getInstance().queryModules(
				Global.getInstance().getPersonInfo().getAccount(),
				Global.getInstance().getSettinfo().getEcid(), null, null);
		// Stored rows whose app is no longer known to AppManager are dropped from the result.
		ArrayList<Module> ms = new ArrayList<Module>();
		if (modules != null) {
			for (Module module : modules) {

				AppDataInfo app = AppManager.getInstance().getApp(
						module.getAppid(), module.getAppType());
				if (app != null) {
					ms.add(module);
				}
			}
		}

		return ms;
	}

	/**
	 * 获取内置应用的承载模块图片路径
	 */
	public static String getAppModlueImgByAppId(Context context, String appId,
			String appType, String imgPath) {

		String modulesDirectory = Utils.getModulesDirectory();

		String moduleFolderName = getModuleFolderName(appId, appType);

		String appModuleXmlPath = null;

		if (StringUtils.isNotEmpty(moduleFolderName)) {

			// imgPath is relative to the app's modules subfolder. For example, "a.png" becomes
			// "/m/A1&&2/modules/a.png".
			appModuleXmlPath = modulesDirectory + "/" + moduleFolderName
					+ "/modules/" + imgPath;
		}

		return appModuleXmlPath;
	}

	/**
	 * 获取某个应用的承载模块
	 */
	public static ArrayList<Module> getAppModulesByXml(Context context,
			String appid_, String apptype) {

		ArrayList<Module> modules = null;

		boolean isModlueXmlExist = isModlueXmlExist(context, appid_, apptype);
		if (isModlueXmlExist) {
			modules = parseModuleXml(context, appid_, apptype);
		}
		return modules;
	}

	/**
	 * 增量更新
	 */
	public static void updateAppModule(Context context, String appId,
			String apptype) {

		// Stored rows are matched to xml modules by modulename. A matched row takes fresh
		// attributes from the xml and has defaultflag set to "1". A stored row with no match is
		// dropped, because addAppModules deletes all of the app's rows first. An xml module that
		// was never stored is not added. With no stored rows nothing changes. With no xml modules
		// the app's rows are deleted.
		String account = Global.getInstance().getPersonInfo().getAccount();
		String ecid = Global.getInstance().getSettinfo().getEcid();
		ArrayList<Module> queryModules = ExmobiDB.getInstance().queryModules(
				account, ecid, appId, apptype);
		ArrayList<Module> appModulesByXml = getAppModulesByXml(context, appId,
				apptype);
		if (queryModules != null && queryModules.size() > 0) {
			if (appModulesByXml != null && appModulesByXml.size() > 0) {

				ArrayList<Module> datas = new ArrayList<Module>();

				for (Module module1 : queryModules) {

					for (Module module2 : appModulesByXml) {
						if (module1.getModulename().equals(
								module2.getModulename())) {
							// 更新其他状态
							module1.setDefaultflag("1");
							module1.setPayload(module2.getPayload());
							module1.setModuleimg(module2.getModuleimg());
							module1.setUrl(module2.getUrl());
							module1.setParam(module2.getParam());
							module1.setScheme(module2.getScheme());
							datas.add(module1);
							break;
						}
					}
				}
				addAppModules(datas, context, appId, apptype);
			} else {
				ExmobiDB.getInstance().deleteModluesByAppId(appId, apptype);
			}
		}
	}

	public static void preLoadAppModules(Context context, String appId,
			String apptype) {

		// Keeps the xml modules that are default-display. addAppModules applies the same filter
		// again.
		ArrayList<Module> data = getAppDefaultDisplayModules(context, appId,
				apptype);

		addAppModules(data, context, appId, apptype);
	}

	public static ArrayList<Module> getAppDefaultDisplayModules(
			Context context, String appId, String apptype) {

		ArrayList<Module> modules = null;

		ArrayList<Module> appModulesByXml = getAppModulesByXml(context, appId,
				apptype);
		if (appModulesByXml != null) {
			modules = new ArrayList<Module>();
			for (Module module : appModulesByXml) {
				if (module.isDefaultDisplay()) {
					modules.add(module);
				}
			}
		}

		return modules;
	}

	public static void addAppModules(ArrayList<Module> data, Context context,
			String appId, String appType) {

		// Deleting before counting keeps this app's old rows out of the count. A failed delete is
		// logged and the insert still runs.
		try {
			// 删除
			ExmobiDB.getInstance().deleteModluesByAppId(appId, appType);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (data != null && data.size() > 0) {

			L.d("add App Module " + data.size());

			String account = Global.getInstance().getPersonInfo().getAccount();
			String ecid = Global.getInstance().getSettinfo().getEcid();

			// 判断本地数据库的模块个数。
			int queryModulesCount = ExmobiDB.getInstance().queryModulesCount(
					account, ecid);

			// When the count is already at or above the maximum, nothing is inserted.
			if (queryModulesCount < AppConstant.getModuleMaxNum(context)) {

				ArrayList<Module> datas = new ArrayList<Module>();

				int index = 0;
				// index counts every module examined, including skipped ones. With a maximum of 8,
				// a count of 5 and five modules where the second is not default-display, indexes 0
				// to 2 are examined: the first and third are inserted and the loop stops at the
				// fourth.
				for (Module module : data) {
					// 最大模块数
					if (index < AppConstant.getModuleMaxNum(context)
							- queryModulesCount) {

						// 判断是否默认展示
						if (module.isDefaultDisplay()) {
							datas.add(module);
						}
					} else {
						break;
					}

					index++;
				}
				ExmobiDB.getInstance().insertModlues(account, ecid, datas);
			}
		}
	}

	public static LinkedBlockingQueue<Module> getDisplayModuleQueue(
			Context context) {

		// The queue's capacity is the module maximum. add throws IllegalStateException if more
		// modules remain after removing duplicates.
		LinkedBlockingQueue<Module> moduleQueue = new LinkedBlockingQueue<Module>(
				AppConstant.getModuleMaxNum(context));

		ArrayList<Module> displayModule = getSelectedModule(context);

		if (displayModule != null) {
			for (Module module : displayModule) {

				// 检测全局队列中是否含有按载荷的同类
				boolean isInQueue = isInQueueByPayload(moduleQueue, module);

				if (!isInQueue) {
					moduleQueue.add(module);
				}
			}
		}
		return moduleQueue;
	}

	public static boolean isInQueueByPayload(
			LinkedBlockingQueue<Module> moduleQueue, Module m) {

		// A module counts as already queued only if it is a payload module and a payload module
		// with the same appid and apptype is in the queue.
		if (moduleQueue != null && m.isPayload()) {
			Iterator<Module> iterator = moduleQueue.iterator();
			while (iterator.hasNext()) {
				Module next = iterator.next();
				if (m.getAppid().equals(next.getAppid())
						&& m.getAppType().equals(next.getAppType())) {
					if (next.isPayload()) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public static String replaceModulesParam(String appid, String apptype,
			String param) {
		// For example, "x=${modules}" with stored names "A,B" becomes "x=A、B". Every occurrence is
		// replaced. When no names are stored, the placeholder is left in place.
		if (StringUtils.isNotEmpty(param)) {
			if (param.contains("${modules}")) {

				String account = Global.getInstance().getPersonInfo()
						.getAccount();
				String ecid = Global.getInstance().getSettinfo().getEcid();

				String queryModules = ExmobiDB.getInstance()
						.getAllModuleNames(appid, apptype, account, ecid);

				if (StringUtils.isNotEmpty(queryModules)) {
					String replace = queryModules.replaceAll(",", "、");
					param = param.replace("${modules}", replace);
				}
			}
		}
		return param;
	}
}
