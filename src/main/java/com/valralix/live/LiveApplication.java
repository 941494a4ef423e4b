/*
 * Sets up process-wide services when the app starts and exposes two static values to the rest of
 * the app. onCreate runs crash, storage, screen and file-log setup, then xUtils, then builds the
 * database config and stores the application context. Both getters return null until onCreate has
 * run.
 */
package com.valralix.live;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.valralix.live.util.ScreenUtil;
import com.valralix.live.util.crash.AppCrashHandler;
import com.valralix.live.util.log.LogUtil;
import com.valralix.live.util.storage.StorageType;
import com.valralix.live.util.storage.StorageUtil;

import org.xutils.DbManager;
import org.xutils.x;

public class LiveApplication extends Application {

	private static Context context;


	private static DbManager.DaoConfig daoConfig;

	

	@Override
	public void onCreate() {
		super.onCreate();
		//监听应用异常退出
		AppCrashHandler.getInstance(this);
		// 初始化 存储相关设置
		StorageUtil.init(this, null);
		// 初始化 屏幕相关设置
		ScreenUtil.init(this);
		// 初始化日志功能
		initLog();

		x.Ext.init(this);

        //数据库初始化
        daoConfig = new DbManager.DaoConfig()
                .setDbName("zhibo_db")
                .setDbVersion(1)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {

                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

                    }
                });

        // Assigned last, so getContext still returns null if called from any of the setup steps
        // above.
        context=getApplicationContext();

	}

    public static Context getContext() {
        return context;
    }

    public static DbManager.DaoConfig getDaoConfig(){
        return daoConfig;
    }
	/**
	 * 初始化文件日志功能
	 */
	private void initLog() {
		// onCreate calls StorageUtil.init before initLog, so storage setup has already run when
		// this directory is looked up.
		String logPath = StorageUtil.getDirectoryByDirType(StorageType.TYPE_LOG);
		LogUtil.init(logPath, Log.DEBUG);
		LogUtil.i("demo", " demo log path=" + logPath);
	}
	
	
}
