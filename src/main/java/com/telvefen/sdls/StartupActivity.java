/*
 * Shows a full-screen splash, restores any saved login into the application object, and fetches a
 * server-chosen start image after a fixed delay. Meanwhile a 2000 ms fade from half to full
 * opacity runs. When the fade ends, its listener opens MainActivity and closes the splash, so the
 * animation sets how long the screen lasts, not the network reply. The image request is posted
 * back to the UI thread about 1000 ms in.
 */
package com.telvefen.sdls;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.model.User;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.SharePreUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动界面
 */
public class StartupActivity extends BaseActivity {
    private View welcome_layout;
    private ImageView iv_index_pic;
    private BitmapUtils bitmapUtils;
    /**
     * Starts empty and is overwritten by getSign with the signature of the matching installed
     * package.
     */
    private String signInfo = "";
    private Animation.AnimationListener am = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        // Navigation is driven only by the fade ending, about 2000 ms after initView, whether or
        // not the image request has returned.
        @Override
        public void onAnimationEnd(Animation animation) {
            enterHome();
        }
    };

    @Override
    public void initView() {
        // Android requires window features such as FEATURE_NO_TITLE to be requested before
        // setContentView, which sets the order here. The fullscreen flag hides the status bar for
        // the splash.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.start_main);
        welcome_layout = findViewById(R.id.welcome_layout);
        iv_index_pic = (ImageView) findViewById(R.id.iv_index_pic);
        // User state is restored before MainActivity is started at the end of the fade, so the
        // next screen finds mApplication already filled in.
        initUser();
        bitmapUtils=new BitmapUtils(StartupActivity.this);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        // The one-second sleep runs off the main thread so the fade is not blocked. loadSoapData
        // is then posted back with runOnUiThread because its reply updates an ImageView. An
        // interrupt skips the request entirely.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadSoapData();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        AlphaAnimation am = new AlphaAnimation(0.5f, 1.0f);
        am.setDuration(2000);
        am.setAnimationListener(this.am);
        welcome_layout.startAnimation(am);


    }

    protected void enterHome() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListener() {
    }

    /**
     * Back is consumed so the user cannot leave before the fade ends; every other key returns
     * false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }


    /**
     * 初始化时判断有没有登录成功过
     */
    private void initUser() {
        // A non-empty stored string is taken as a previous successful login and decoded with Gson
        // into a User. Otherwise a fresh User is installed and isLogin is cleared, so both fields
        // are set in either branch.
        String userStr = SharePreUtil.getInstance().getString("user");
        if (!TextUtils.isEmpty(userStr)) {
            Gson gson = new Gson();
            mApplication.mUser = gson.fromJson(userStr, User.class);
            mApplication.isLogin = true;
        } else {
            mApplication.mUser = new User();
            mApplication.isLogin = false;

        }
    }

    /**
     * loadSoapData 首页大图
     */
    public void loadSoapData() {

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

            @Override
            public void onSuccess(String reponse) {
                try {
                    JSONObject jsonObject = new JSONObject(reponse);
                    String msg = jsonObject.optString("msg");
                    // Only msg "0" carries a path. The image loads from that path, with the
                    // bundled welcome drawable shown while loading and on failure. Replies "1" and
                    // "2", any other value, and transport failures all leave the layout's image
                    // unchanged.
                    if (("0").equals(msg)) {
                        String path = jsonObject.optString("path");
                        bitmapUtils.configDefaultLoadingImage(R.drawable.tor_start_welcome_bg2)
                                .configDefaultLoadFailedImage(R.drawable.tor_start_welcome_bg2)
                                .display(iv_index_pic, path);
                    } else if (("1").equals(msg)) {

                    } else if (("2").equals(msg)) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }).asyncSoapRequest("getIndexPic",
                "RnewsService", params);
    }


    /**
     * Walks every installed package and takes the first signature of the one named
     * com.telvefen.sdls, storing it in the signInfo field and returning it. If several packages
     * match, the last one wins; if none match, the field keeps its previous value.
     */
    private String getSign(Context context) {
        PackageManager pm = context.getPackageManager();
        // 检查所有已经安装的应用程序的签名
        List<PackageInfo> apps = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
        Iterator<PackageInfo> iter = apps.iterator();
        while (iter.hasNext()) {
            PackageInfo packageinfo = iter.next();
            if (packageinfo.packageName.equals("com.telvefen.sdls")) {
                signInfo = packageinfo.signatures[0].toCharsString();


            }
        }
        Log.i("aaa", "signInfo==" + signInfo);

        return signInfo;
    }


}
