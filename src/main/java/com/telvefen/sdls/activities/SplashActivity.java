/*
 * Shows a full-screen splash that fades in, loads a home picture from the backend and then opens
 * the main screen. initView restores the saved user, starts a one-second delayed SOAP request for
 * the picture, and runs a two-second fade whose end calls enterHome. enterHome opens MainActivity
 * only if the signature check passes; otherwise it shows a toast. Either way the splash finishes.
 * The back key is blocked while the splash is shown.
 */
package com.telvefen.sdls.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.MainActivity;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.model.User;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.SharePreUtil;
import com.telvefen.sdls.utils.SignatureConfirmUtil;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * Configured in initView and reused in the response callback, so initView must run before
     * loadSoapData.
     */
    private BitmapUtils bitmapUtils;
    private View welcome_layout;
    private ImageView iv_index_pic;

    @Override
    public void initView() {
        // requestWindowFeature must come before setContentView, since Android throws if a feature
        // is requested after content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        welcome_layout=findViewById(R.id.welcome_layout);
        iv_index_pic=(ImageView) findViewById(R.id.iv_index_pic);
        // Runs first so LayerApplication.mUser and the login flag are set before the home screen
        // can open.
        initUser();
        bitmapUtils=new BitmapUtils(this);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        // Sleeps off the UI thread so the fade keeps running, then starts the request from the UI
        // thread.
        new Thread(new Runnable() {
			public void run() {
				try {//延迟操作
					Thread.sleep(1000);
					runOnUiThread(new Runnable() {
						public void run() {
							loadSoapData();
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
        // Fades from half to full opacity over 2000 ms. The animation end, not the request,
        // triggers navigation, so the splash closes after about two seconds whether or not the
        // picture has arrived.
        AlphaAnimation anim = new AlphaAnimation(0.5f, 1.0f);
        anim.setDuration(2000);
        anim.setAnimationListener(animationEndListener);
        welcome_layout.startAnimation(anim);
    }

    private Animation.AnimationListener animationEndListener=new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			enterHome();
		}
	};

    protected void enterHome() {
        // Both branches call finish, so the splash never stays in the back stack.
        if(SignatureConfirmUtil.signatureVaild(this)){
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }else{
            ToastUtils.showBottomToast(context, "应用已被篡改，请重新下载安装");
            finish();
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData() {

    }
    // 请求后台。加载主页图片
  	public void loadSoapData() {
  		// Empty map, because getIndexPic is sent with no arguments.
  		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
  		AsyncSoapRequestUtils utils = new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

  			@Override
  			public void onSuccess(String reponse) {
  				JSONObject jsonObject;
  				try {
  					jsonObject = new JSONObject(reponse);
  					String msg = jsonObject.optString("msg");
  					// Only msg "0" leads to a picture path being loaded. The bundled background is
  					// shown while loading and if loading fails. A parse error is only logged, and
  					// the current image stays.
  					if ("0".equals(msg)) {
  						String path = jsonObject.optString("path");
  						bitmapUtils.configDefaultLoadingImage(R.drawable.tor_start_welcome_bg2)
  								.configDefaultLoadFailedImage(R.drawable.tor_start_welcome_bg2)
  								.display(iv_index_pic, path);
  					} else if ("1".equals(msg)) {
  					} else if ("2".equals(msg)) {
  					}
  				} catch (JSONException e) {
  					e.printStackTrace();
  				}
  			}

  			@Override
  			public void onFailure() {
  			}
  		});
  		utils.asyncSoapRequest("getIndexPic", "RnewsService", params);
  	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes back so the user cannot leave mid-splash. Other keys return false, meaning
		// unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 屏蔽返回键
			return true;
		}
		return false;
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets later getIntent calls see the newest intent instead of the one that created the
        // activity.
        setIntent(intent);
    }
    private void initUser() {
		String userStr = SharePreUtil.getInstance().getString("user");
		// A stored JSON string is parsed into User. A missing or empty one gives a blank User and
		// a logged-out state, so mUser is non-null afterwards.
		if (!TextUtils.isEmpty(userStr)) {
			Gson gson = new Gson();
			LayerApplication.mUser = gson.fromJson(userStr, User.class);
			mApplication.isLogin = true;
		} else {
			LayerApplication.mUser = new User();
			mApplication.isLogin = false;
		}
	}

}
