/*
 * Runs once each time the application process starts. It sets up the communication, store and
 * contact services, then the image loader configuration, then a new AppStatus instance, and
 * finally notifications.
 */
package com.welmerex.rtc;

import android.app.Application;

import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.rtc.service.DemoContactService;
import com.welmerex.rtc.service.IMNotificationService;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.rtc.utils.ImageLoaderUtil;

public class IMApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
        IMCommService.init(this);
        IMStoreService.init(this);
        DemoContactService.init(this);
        ImageLoaderUtil.initImageLoaderConfig(getApplicationContext());
        AppStatus.instance = new AppStatus();
        IMNotificationService.init(getApplicationContext());
    }
}
