// Stand-in for ShareSDK's OnekeyShare: collects what to share and, on show(), hands it to the
// chosen Platform. Without a platform a dialog lets the user pick one; when not silent a dialog
// shows the text to confirm (or cancel). getLastShown() gives the last parameters shown, for
// tests. The outcome is shown as a toast.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

import java.util.HashMap;

public class OnekeyShare {
	private static final String[] PLATFORMS = {"Wechat", "WechatMoments", "QQ", QZone.NAME, "SinaWeibo", "Email"};
	private static volatile HashMap<String, Object> lastShown;

	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private String platform;
	private boolean silent;

	public static HashMap<String, Object> getLastShown() {
		return lastShown;
	}

	public void setTitle(String title) { params.put("title", title); }
	public void setTitleUrl(String titleUrl) { params.put("titleUrl", titleUrl); }
	public void setText(String text) { params.put("text", text); }
	public void setImageData(Bitmap imageData) { params.put("imageData", imageData); }
	public void setImagePath(String imagePath) { params.put("imagePath", imagePath); }
	public void setUrl(String url) { params.put("url", url); }
	public void setComment(String comment) { params.put("comment", comment); }
	public void setSite(String site) { params.put("site", site); }
	public void setSiteUrl(String siteUrl) { params.put("siteUrl", siteUrl); }
	public void setVenueName(String venueName) { params.put("venueName", venueName); }
	public void setVenueDescription(String venueDescription) { params.put("venueDescription", venueDescription); }

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/** true: share without showing the text first. */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/** No effect here: there is one look. */
	public void setTheme(OnekeyShareTheme theme) {
	}

	/** No effect here: the screens are always dialogs. */
	public void setDialogMode(boolean dialogMode) {
	}

	/** No effect here: no sign-in happens. */
	public void disableSSOWhenAuthorize() {
	}

	public void show(final Context context) {
		lastShown = new HashMap<String, Object>(params);
		if (platform == null) {
			new AlertDialog.Builder(context).setItems(PLATFORMS, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					share(context, PLATFORMS[which]);
				}
			}).show();
		} else if (!silent) {
			new AlertDialog.Builder(context).setTitle((String) params.get("title")).setMessage((String) params.get("text"))
					.setPositiveButton("分享", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							share(context, platform);
						}
					})
					.setNegativeButton("取消", null).show();
		} else {
			share(context, platform);
		}
	}

	private void share(final Context context, String name) {
		Platform p = ShareSDK.getPlatform(name);
		p.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(Platform platform, int action) {
			}
		});
		p.share(new Platform.ShareParams(params));
	}
}
