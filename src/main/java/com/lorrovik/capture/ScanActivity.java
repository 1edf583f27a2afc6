/*
 * Base activity for a camera code scanner: a subclass either supplies its own layout from initView
 * or gets a default full-screen preview with a centered square crop frame, dimmed shadows around
 * it, an animated scan line and a back button. On each resume it builds a fresh CameraManager and
 * opens the camera once the preview surface exists. It then starts a CaptureActivityHandler and
 * maps the on-screen crop frame into camera-resolution coordinates for getCropRect. Decoded
 * results come back through handleDecode, which sends non-empty text to onScanSuccess and empty
 * text to onScanFailed; onPause stops the handler and closes the camera, and onDestroy shuts down
 * the inactivity timer.
 */
package com.lorrovik.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.google.zxing.Result;

import java.io.IOException;

/**
 * 抽象的扫码Activity，你只能继承这个Activity 并且load你的layout文件
 *
 */
public abstract class ScanActivity extends Activity implements SurfaceHolder.Callback {
	private static final String TAG = ScanActivity.class.getSimpleName();

	/**
	 * Null whenever the camera is not running: cleared in onResume and onPause, and set only after
	 * openDriver succeeds in initCamera.
	 */
	private CaptureActivityHandler handler;
	private InactivityTimer inactivityTimer;
	private CameraManager cameraManager;

	private int scanShadowColor = 0x77000000;//控制阴影的颜色
	/**
	 * Zero means not chosen yet; getScanCropPixels then sets it to 75% of the screen width and
	 * keeps that value.
	 */
	private int scanCropPixels = 0;// 剪切框的宽度
	protected BeepManager beepManager;

	public static final int SCAN_SUCCESS = 1001;// 扫码成功
	public static final int SCAN_FAILED = SCAN_SUCCESS + 1;// 扫码未识别
	public static final int SCAN_CANCEL = SCAN_FAILED + 1;// 点击返回按钮
 
	protected SurfaceView scanPreview = null;
	protected RelativeLayout scanContainer;// 整个布局
	
	protected RelativeLayout scanCropView;// 扫描裁剪框
	protected ImageView scanLine;// 自动扫描线
	private RelativeLayout scanContentView;
	private RelativeLayout scanCropViewForLine;
	private View topShadow;//顶部阴影
	private View bottomShadow;//底部阴影
	private View leftShadow;//左边阴影
	private View rightShadow;//右边阴影
	private ImageView scanBack;//返回按钮
 

	
	/**
	 * Stays null until initCrop runs after the camera opens, so getCropRect returns null before
	 * then.
	 */
	private Rect mCropRect = null;
	
	/**
	 * Tracks whether the preview surface exists, so onResume can open the camera at once after a
	 * pause that kept the surface instead of waiting for surfaceCreated.
	 */
	private boolean isHasSurface = false;// 是否有surface
	private float screenDpi;//sdk density
	/**
	 * True when the window is translucent under the status bar; initCrop then uses window y
	 * coordinates without subtracting the status bar height.
	 */
	private boolean isHideStatusBar=false;// 是否隐藏了状态栏

	public Handler getHandler() {
		return handler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Must run before setContentView, because requestWindowFeature has to be called before any
		// content is set.
		hideTitleBarAndStatusBar();
		
		inactivityTimer = new InactivityTimer(this);
		beepManager = new BeepManager(this);
 
		// When initView returns true the subclass builds its own layout and must assign
		// scanPreview, scanContainer and scanCropView itself, since onResume and initCrop use
		// them; the default back button listener is only attached in the default path. Because
		// initView runs before createContentView, it is also where a subclass can call
		// setScanCropPixels or set the shadow color before the default layout reads them.
		if (!initView()) {
			screenDpi = getResources().getDisplayMetrics().density;
			setContentView(createContentView());
 
			// 设置默认的扫描线
			setScanLine(ReadAssetsFile.getDrawableFromAssets(this, "scan_line.png"));		
			scanBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ScanActivity.this.finish();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new CameraManager is created on every resume because onPause closes the previous one's
		// driver.
		cameraManager = new CameraManager(getApplication());

		// Starts cleared so initCamera creates a new handler for this resume.
		handler = null; 
		if (isHasSurface) {
			// activity在paused时但不会stopped,因此surface仍旧存在；
			// surfaceCreated()不会调用，因此在这里初始化camera
			initCamera(scanPreview.getHolder());
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera
			scanPreview.getHolder().addCallback(this);
		}
		inactivityTimer.onResume();
	}

	@Override
	protected void onPause() {
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		inactivityTimer.onPause();
		beepManager.close();
		// The surface callback is kept while a surface exists, so its later surfaceDestroyed still
		// resets isHasSurface.
		cameraManager.closeDriver();
		if (!isHasSurface) {
			scanPreview.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (holder == null) {
			Log.e(TAG,
					"*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// The guard prevents a second camera start if surfaceCreated arrives after onResume has
		// already opened the camera.
		if (!isHasSurface) {
			isHasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isHasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * 隐藏titlebar，4.4及以上设置透明状态栏和导航栏
	 */
	private void hideTitleBarAndStatusBar() {
		Window myWindow = this.getWindow();
		// 保持屏幕常亮
		myWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 隐藏title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			myWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			myWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			isHideStatusBar=true;
		}
	}

	/**
	 * 初始化Camera
	 * 
	 * @param surfaceHolder
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// initCamera order: open the driver, create the decode handler, then compute the crop;
		// initCrop needs the camera resolution that openDriver makes available. Any IOException or
		// RuntimeException shows a dialog that finishes the activity.
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		if (cameraManager.isOpen()) {
			Log.w(TAG,
					"initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			if (handler == null) {
				handler = new CaptureActivityHandler(this, cameraManager,
                        768);
			}
			initCrop();
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			displayFrameworkBugMessageAndExit();
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
			displayFrameworkBugMessageAndExit();
		}
	}

	/**
	 * 添加延时的解码handle解码
	 * 
	 * @param delayMS
	 *            延迟time
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		// No effect while the camera is not running, for example after onPause.
		if (handler != null) {
			handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
		}
	}

	/**
	 * 获取扫描裁剪区域
	 */
	public Rect getCropRect() {
		return mCropRect;
	}

	/**
	 * 动态代码生成扫码layout
	 */
	private RelativeLayout createContentView() {
		scanContentView = new RelativeLayout(this);
		scanPreview = new SurfaceView(this);
		scanPreview.setId(R.id.scan_preview);
		
		scanContainer=new RelativeLayout(this);
		scanContainer.setId(R.id.capture_container_view);
		
		scanLine=new ImageView(this);
		scanLine.setScaleType(ScaleType.FIT_XY);
		
		scanCropView = new RelativeLayout(this);
		scanCropView.setId(R.id.capture_crop_view);
		
		scanCropViewForLine = new RelativeLayout(this);
		
		
		topShadow = new View(this);
		topShadow.setId(R.id.to_back);
		topShadow.setBackgroundColor(scanShadowColor);
		
		bottomShadow = new View(this);
		bottomShadow.setId(R.id.top_view);
		bottomShadow.setBackgroundColor(scanShadowColor);
		
		leftShadow= new View(this);
		leftShadow.setId(R.id.bottom_view);
		leftShadow.setBackgroundColor(scanShadowColor);
		
		rightShadow= new View(this);
		rightShadow.setId(R.id.capture_mask_top);
		rightShadow.setBackgroundColor(scanShadowColor);
		
		scanBack=new ImageView(this);
		scanBack.setId(R.id.capture_mask_left);
		scanBack.setImageDrawable(ReadAssetsFile.getDrawableFromAssets(this, "scan_back.png"));
		// Top padding keeps the back icon below the translucent status bar; for example, with
		// density 3 and a 72 px status bar the top padding is 72 + 30 = 102 px and the side
		// padding is 45 px, while the fallback is a fixed 30 dp.
		if(getStatusBarHeight()>0){
			scanBack.setPadding((int)(15*screenDpi), getStatusBarHeight()+(int)(10*screenDpi), (int)(15*screenDpi), (int)(10*screenDpi));
		}else{
			scanBack.setPadding((int)(15*screenDpi), (int)(30*screenDpi), (int)(15*screenDpi), (int)(10*screenDpi));
		}
		
		
		LayoutParams PreviewParam=new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LayoutParams ContainerParam=new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LayoutParams ScanLineParam=new RelativeLayout.LayoutParams(
				getScanCropPixels(), LayoutParams.WRAP_CONTENT);
		LayoutParams CropViewParam=new RelativeLayout.LayoutParams(
				getScanCropPixels(), getScanCropPixels());
		LayoutParams CropViewForLineParam=new RelativeLayout.LayoutParams(
				getScanCropPixels(), getScanCropPixels());
		
		LayoutParams TopShadowParam=new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutParams BottomShadowParam=new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutParams LeftShadowParam=new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		LayoutParams RightShadowParam=new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		LayoutParams ScanBackParam=new RelativeLayout.LayoutParams(
				(int)(screenDpi*70),(int)(screenDpi*95));
		
		ScanLineParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		CropViewParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		CropViewForLineParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The top and bottom shadows fill the space above and below the centered crop square
		// across the full width; the left and right shadows fill only the band between them,
		// beside the square.
		TopShadowParam.addRule(RelativeLayout.ABOVE, scanCropView.getId());
		TopShadowParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		BottomShadowParam.addRule(RelativeLayout.BELOW, scanCropView.getId());
		BottomShadowParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		LeftShadowParam.addRule(RelativeLayout.ABOVE, bottomShadow.getId());
		LeftShadowParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		LeftShadowParam.addRule(RelativeLayout.BELOW, topShadow.getId());
		LeftShadowParam.addRule(RelativeLayout.LEFT_OF, scanCropView.getId());
		
		RightShadowParam.addRule(RelativeLayout.ABOVE, bottomShadow.getId());
		RightShadowParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RightShadowParam.addRule(RelativeLayout.BELOW, topShadow.getId());
		RightShadowParam.addRule(RelativeLayout.RIGHT_OF, scanCropView.getId());
		
		scanCropViewForLine.addView(scanLine, ScanLineParam);
		
		scanContainer.addView(scanCropView, CropViewParam);
		scanContainer.addView(scanCropViewForLine, CropViewForLineParam);
		scanContainer.addView(topShadow, TopShadowParam);
		scanContainer.addView(bottomShadow, BottomShadowParam);
		scanContainer.addView(leftShadow, LeftShadowParam);
		scanContainer.addView(rightShadow, RightShadowParam);
		
		scanContentView.addView(scanPreview, PreviewParam);
		scanContentView.addView(scanContainer, ContainerParam);
		scanContentView.addView(scanBack, ScanBackParam);

		return scanContentView;
	}

	/**
	 * 根据扫描框在布局中的位置计算相机预览中的裁剪区域
	 */
	private void initCrop() {
		// Resolution x and y are swapped, so the camera's long side is treated as the portrait
		// height of the screen.
		int cameraWidth = cameraManager.getCameraResolution().y;
		int cameraHeight = cameraManager.getCameraResolution().x;

		/** 获取布局中扫描框的位置信息 */
		int[] location = new int[2];
		scanCropView.getLocationInWindow(location);

		int cropLeft = location[0];
		int cropTop =location[1]-getStatusBarHeight();
		// A translucent status bar lets the layout start at the window top, so the window y is
		// already relative to the container; otherwise the status bar height is removed.
		if (isHideStatusBar) {
			cropTop =location[1];
		}else
		{
			cropTop=location[1]-getStatusBarHeight();
		}
		

		int cropWidth = scanCropView.getWidth();
		int cropHeight = scanCropView.getHeight();

		/** 获取布局容器的宽高 */
		int containerWidth = scanContainer.getWidth();
		int containerHeight = scanContainer.getHeight();

		/** 计算最终截取的矩形的左上角顶点x坐标 */
		int x = cropLeft * cameraWidth / containerWidth;

		/** 计算最终截取的矩形的左上角顶点y坐标 */
		int y = cropTop * cameraHeight / containerHeight;

		/** 计算最终截取的矩形的宽度 */
		int width = cropWidth * cameraWidth / containerWidth;

		/** 计算最终截取的矩形的高度 */
		int height = cropHeight * cameraHeight / containerHeight;

		/** 生成最终的截取的矩形 */
		mCropRect = new Rect(x, y, width + x, height + y);
	}
	/**获取状态栏高度
	 * @return
	 */
	public  int getStatusBarHeight() {  
        int result = 0;  
        // Reads the system status_bar_height dimension and returns 0 when the resource is not
        // found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");  
         if (resourceId > 0) {   
             result = getResources().getDimensionPixelSize(resourceId);  
         }  
       return result;  
    }

	/**
	 * 扫描的结果返回
	 * 
	 * @param rawResult
	 *            解析的文本结果
	 * @param bundle
	 *            获取的附加内容
	 */
	public void handleDecode(Result rawResult, Bundle bundle) {
		// The beep, vibration and inactivity reset happen for every decoded result, including one
		// with empty text.
		inactivityTimer.onActivity();
		beepManager.playBeepSoundAndVibrate();
		
		String resultString = rawResult.getText();
		// Null or empty text is reported as a failed scan rather than a success.
		if (TextUtils.isEmpty(resultString)) {
			onScanFailed();
		} else {
			onScanSuccess(resultString, bundle);
		}
	}

	/**
	 * Activity显示结果,result
	 * 
	 * @param qrCodeContent
	 *            二维码内容
	 * @param bundle
	 *            附加数据
	 */
	protected abstract void onScanSuccess(String qrCodeContent, Bundle bundle);

	/**
	 * Activity显示扫描未识别结果
	 */
	protected abstract void onScanFailed();

	/**
	 * 初始化布局
	 * 
	 * @return true表示自定义布局,false表示使用默认布局
	 */
	protected abstract boolean initView();

	protected void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("相机开启失败");
		builder.setMessage("请确认相机和其他拍照应用已关闭，并打开助手相机权限~");
		builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.show();
	}

	/**
	 * 设置扫描区域的背景色
	 * 
	 * @param bgResources
	 */
	public void setScanCropView(int bgResources) {
		// No effect when a custom layout left scanCropView unset.
		if (scanCropView == null)
			return;
		scanCropView.setBackgroundResource(bgResources);
	}
	
	private Animation createDefaultAnimation(ImageView scanline){
		int w = View.MeasureSpec.makeMeasureSpec(0,
               View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
               View.MeasureSpec.UNSPECIFIED);
		scanline.measure(w, h);
		// The negative ratio of line height to frame size starts the line fully hidden above the
		// frame top; for a 20 px line in an 810 px frame it is about -0.025, and the animation
		// ends at 1.0, the frame's bottom.
		float MoveY=(float)scanline.getMeasuredHeight()/getScanCropPixels()*-1;
		TranslateAnimation mAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0,Animation.RELATIVE_TO_PARENT,
				0,Animation.RELATIVE_TO_PARENT,  MoveY, 
				Animation.RELATIVE_TO_PARENT,1);
		mAnimation.setDuration(3690);
		// A repeat count of -1 is Animation.INFINITE, so the sweep restarts from the top
		// indefinitely every 3690 ms.
		mAnimation.setRepeatCount(-1);
		mAnimation.setRepeatMode(Animation.RESTART);
		return mAnimation;
	}

	/**
	 * 设置扫描线及动画
	 * 
	 * @param imgDrawable
	 */
	public void setScanLine(Drawable imgDrawable) {
		if (scanLine == null)
			return;
		// Clearing first ensures only the new animation runs on the line.
		scanLine.clearAnimation();
		scanLine.setImageDrawable(imgDrawable);
		scanLine.startAnimation(createDefaultAnimation(scanLine));
	}
	
	/**
	 * 设置扫描线及动画
	 * 
	 * @param imgResources
	 */
	public void setScanLine(int imgResources) {
		if (scanLine == null)
			return;
		scanLine.clearAnimation();
		scanLine.setImageResource(imgResources);
		scanLine.startAnimation(createDefaultAnimation(scanLine));
	}

	/**
	 * 设置扫描线和动画;
	 * 
	 * @param imgResources
	 * @param imgAnimation
	 */
	public void setScanLine(int imgResources, Animation imgAnimation) {
		if (scanLine == null)
			return;
		// Uses the caller's animation as given, without the default sweep.
		scanLine.clearAnimation();
		scanLine.setImageResource(imgResources);
		scanLine.startAnimation(imgAnimation);
	}

	/** 设置阴影的色值 **/
	public void setScanShadowBackgroungColor(int color) {
		// Storing the color also affects a default layout that has not been created yet, since
		// createContentView reads this field.
		scanShadowColor = color;
		if (topShadow != null) {
			topShadow.setBackgroundColor(color);
		}
		if (bottomShadow != null) {
			bottomShadow.setBackgroundColor(scanShadowColor);
		}
		if (leftShadow != null) {
			leftShadow.setBackgroundColor(scanShadowColor);
		}
		if (rightShadow != null) {
			rightShadow.setBackgroundColor(scanShadowColor);
		}
	}
	
	/**
	 * 设置beep声音
	 */
	public void setBeepResources(int beepResources){
		beepManager.setmBeepResources(beepResources);
	}

	/** 设置扫描框的大小 **/
	public void setScanCropPixels(int scanCropPixels) {
		// Only takes effect if set before the layout is built; views already created keep their
		// size.
		this.scanCropPixels = scanCropPixels;
	}

	/** 获取最适合的剪切正方形的大小,默认占屏幕的0.75 */
	public int getScanCropPixels() {
		if (scanCropPixels == 0) {
			// Caches the default in the field, so a 1080 px wide screen yields 810 and later calls
			// return that same value.
			return scanCropPixels = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
		} else {
			return scanCropPixels;
		}
	}
}
