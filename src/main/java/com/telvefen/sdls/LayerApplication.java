/*
 * Holds app-wide state for the main process. On creation it records screen size and density,
 * restores a saved user from preferences and checks the network type, then exposes the results as
 * public fields. onCreate swaps the two static instances for the object Android created, so
 * getInstance and getStaticApplication return the running application only after that point.
 * Activities register through addActivity so that exit can finish them, and isLogined judges login
 * from the static mUser.
 */
package com.telvefen.sdls;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

import com.google.gson.Gson;
import com.telvefen.sdls.model.User;
import com.telvefen.sdls.utils.EncryptUtil;
import com.telvefen.sdls.utils.SharePreUtil;
import com.mob.MobSDK;

import java.util.LinkedList;
import java.util.List;

/**
 * 描述：全局工具
 */
public class LayerApplication extends MultiDexApplication {

    public boolean isLogin = false;

    public boolean isWifi = false;
    public boolean isNetConnect = false;
    public float mDensity;
    public int mWidth;
    public int mHeight;
    public boolean isPad;

    /**
     * Until onCreate runs, both static fields hold objects built by the constructor, not the
     * instance Android creates.
     */
    private static LayerApplication application = new LayerApplication();
    private static LayerApplication staticApplication = new LayerApplication();

    public String uid = "";
    public String GUID;
    /**
     * Static and shared by every caller; Login assigns it directly and through setmUser.
     */
    public static User mUser = new User();


    /**
     * Filled by addActivity; exit finishes the entries but leaves them in the list.
     */
    public  LinkedList<Activity> activitys = new LinkedList<>();


    /**
     * 获取静态创建的LayerApplication实例
     *
     * @return LayerApplication 实例
     */
    public static LayerApplication getInstance() {
        return application;
    }

    public static LayerApplication getStaticApplication() {
        return staticApplication;
    }

    public LayerApplication(){
    }

    @Override
    public void onCreate() {
        super.onCreate();
        staticApplication = this;
        application = this;
        //提交Mob隐私政策授权结果
        MobSDK.submitPolicyGrantResult(true, null);
        // In any other process this block is skipped, so the screen, preference and network fields
        // keep their defaults there.
        if (shouldInit()) {
            initScreenInfo();
            SharePreUtil.getInstance().init(this);
            uid = SharePreUtil.getInstance().getString("uid");

            // Login saves this JSON only when remember-login is ticked; an empty or missing string
            // leaves isLogin false.
            String userStr = SharePreUtil.getInstance().getString("user");
            if (userStr != null && !userStr.isEmpty()) {
                Gson gson = new Gson();
                User user = gson.fromJson(userStr, User.class);
                mUser = user;
                // Login applies this same EncryptUtil call to the password before saving the JSON,
                // and it is applied here to the restored value.
                mUser.password = EncryptUtil.encryptOrDecryptContent(mUser.password);
                isLogin = true;
            }
            initWifi();
        }
    }

    // 网络是否只wifi
    private void initWifi() {
        // isNetConnect is set only for an active, connected network and isWifi only when that
        // network is Wi-Fi; both stay false otherwise and are not refreshed later.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            isNetConnect = true;
            if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                isWifi = true;
            }

        }
    }

    private void initScreenInfo() {
        Display display =
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        mDensity = getResources().getDisplayMetrics().density;
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;

        // Pixels divided by dots per inch give each side in inches, and the diagonal is the
        // hypotenuse; for example 1080x1920 at 440 dpi gives about 2.45 and 4.36 inches, a
        // diagonal near 5.0, so isPad stays false.
        double x = Math.pow(mWidth / dm.xdpi, 2);
        double y = Math.pow(mHeight / dm.ydpi, 2);
        // 屏幕尺寸
        double screenInches = Math.sqrt(x + y);
        // 大于6尺寸则为Pad
        if (screenInches >= 6.0) {
            isPad = true;
        }
    }

    /**
     * True only when a running-process entry has this process id and a name equal to the package
     * name, which is the default main process.
     */
    private boolean shouldInit() {
        ActivityManager am =
                ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 添加Activity
     */
    public void addActivity(Activity activity) {
        activitys.add(activity);
    }

    /**
     * 关闭所有Activity
     */
    public void exit() {
        // Null entries are skipped; an exception while finishing is printed and ends the loop
        // early.
        try {
            for (Activity activity : activitys) {
                if (activity != null)
                    activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用程序内存不足时调用，请求垃圾回收
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    public void setmUser(User user){
        mUser=user;
    }
    /**
     * False when there is no user, when id or parnt is null, or when id is "-1"; the isLogin field
     * is not consulted.
     */
    public boolean isLogined(){
        if(mUser==null||mUser.id==null||mUser.parnt==null||"-1".equals(mUser.id)){
            return false;
        }else {
            return true;
        }
    }


}
