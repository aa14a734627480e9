/*
 * Keeps one process-wide registry of DownloadFile objects, so callers can check, add, remove, stop
 * or update a download by its key string. A single lazily created instance owns the map. Every map
 * access goes through a synchronized method, but the stop and update calls only look the entry up
 * under the lock and then act on the DownloadFile outside it.
 */
package com.welmerex.exmobi.mam.sdk.biz.download;

import com.welmerex.exmobi.mam.sdk.biz.app.DownloadFile;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;

import java.util.HashMap;

public class DownloadBiz {
    private HashMap<String, DownloadFile> mDownList;
    
    private static DownloadBiz instance;
    private DownloadBiz(){
        mDownList = new HashMap<String, DownloadFile>();
    }
    
    public synchronized static DownloadBiz getInstance(){
        if(instance == null)
            instance = new DownloadBiz();
        return instance;
    }
    
    public synchronized boolean isExist(String appId){
        return mDownList.containsKey(appId);
    }
    
    public synchronized void addDownload(DownloadFile file){
        // The map key is the file's URL, so isExist, get and removeDownload only find this entry
        // when given that same URL string; a file with an empty URL is never stored.
        String appId = file.getUrl();
        if(StringUtils.isNotEmpty(appId)){
            mDownList.put(appId, file);
        }
    }
    
    public synchronized void removeDownload(String appId){
        if(StringUtils.isNotEmpty(appId)){
            mDownList.remove(appId);
        }
    }
    
    public void stopDownload(String appId){
        DownloadFile df = get(appId);
        if(df != null){
            df.stopDownload();
        }
    }

    public void updateDownloadTime(String appId, long time){
        DownloadFile df = get(appId);
        if(df != null){
            df.setTimeOfDownload(time);
        }
    }

    public void updateDownloadStatus(String appId, int status){
        DownloadFile df = get(appId);
        if(df != null){
            df.setDownloadStatus(status);
        }
    }
    
    public synchronized DownloadFile get(String appId){
        return mDownList.get(appId);
    }
}
