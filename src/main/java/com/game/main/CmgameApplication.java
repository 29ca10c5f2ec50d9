/*
 * Application subclass that keeps itself in a static Context field for app-wide access and starts
 * the game and ad config fetch at launch.
 */
package com.game.main;

import android.app.Application;
import android.content.Context;

import com.xy.httpreq.HttpjsonUtils;

public class CmgameApplication extends Application {
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        //启动时拉取游戏与广告配置
        HttpjsonUtils.getInstance().gethttp();
    }
}
