/*
 * Shows one lawyer's name and QR code image, both taken from the SingleLawyer passed in the
 * "singleLawyer" extra. A long press on the image opens WebActivity with whatever text the code
 * decodes to. The image is loaded into iv_qrCode by xUtils BitmapUtils, while a separate thread
 * downloads the same URL into mBitmap through getBitmap. On a long press, ZBar decodes the pixels
 * of the drawable currently shown; readQrImage offers a ZXing-based decode of a Bitmap. As on the
 * other search screens, the data update date is fetched once from UserService and shown in
 * tv_updateDate.
 */
package com.telvefen.sdls.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.model.SingleLawyer;
import com.telvefen.sdls.model.UpdateDataDate;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.json.JSONException;
import org.json.JSONObject;

public class LawyerSearchQrCodeActivity extends BaseActivity {
    @ViewInject(R.id.ll_back)
    private LinearLayout ll_back;
    @ViewInject(R.id.tv_lawyerName)
    private TextView tv_lawyerName;
    @ViewInject(R.id.iv_qrCode)
    private ImageView iv_qrCode;
    @ViewInject(R.id.tv_updateDate)
    private TextView tv_updateDate;
    @ViewInject(R.id.tv_noCodeTipText)
    private TextView tv_noCodeTipText;

    /**
     * Read from the Intent in initView and used there without a null check, so the starting Intent
     * must carry this extra.
     */
    private SingleLawyer singleLawyer;
    private static final String TAG = "SearchQrCode";
    private BitmapUtils bitmapUtils;
    /**
     * Written by the background download thread; it is null until that thread finishes, and stays
     * null if the download or decode fails.
     */
    private Bitmap mBitmap;         //二维码bitmap

    @Override
    public void initView() {
        setContentView(R.layout.activity_lawyer_search_qrcode);
        ViewUtils.inject(this);
        bitmapUtils = new BitmapUtils(context);
        singleLawyer = (SingleLawyer) getIntent().getSerializableExtra("singleLawyer");
        Log.d(TAG, "singleLawyer is " + mGson.toJson(singleLawyer));
        if (singleLawyer.getLawname() != null && !TextUtils.isEmpty(singleLawyer.getLawname())) {
            tv_lawyerName.setText(singleLawyer.getLawname());
        }

        // The tip text is replaced with the long-press instruction only when a QR URL exists. The
        // long-press handler compares against the "no QR code" text, so that branch relies on the
        // view keeping its earlier text when there is no URL.
        if (singleLawyer.getErcode() != null && !TextUtils.isEmpty(singleLawyer.getErcode())) {
            bitmapUtils.display(iv_qrCode, singleLawyer.getErcode());
            tv_noCodeTipText.setText("长按二维码显示该律师的基本执业信息。\n   该信息由市司法局和市律协提供。  ");
            // getBitmap opens a network connection, so it runs here off the main thread. Its
            // result only goes into mBitmap; the on-screen image comes from BitmapUtils.
            new Thread() {
                @Override
                public void run() {
                    mBitmap = getBitmap(singleLawyer.getErcode());
                    Log.e("1", "run:---------> " + mBitmap);
                }
            }.start();
        }
    }

    @Override
    public void setListener() {
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_qrCode.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // With no QR code, the press shows a toast and returns false, leaving the long
                // press unconsumed.
                if (tv_noCodeTipText.getText().equals("暂无二维码")) {
                    ToastUtils.showBottomDurationToast(context, "当前用户暂无二维码", Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    //扫描二维码（用zbar）
                    ImageScanner scanner = new ImageScanner();
                    // Decodes whatever iv_qrCode shows right now; the cast needs a BitmapDrawable,
                    // so a long press before the image has loaded does nothing.
                    if (!(iv_qrCode.getDrawable() instanceof BitmapDrawable)) {
                        return false;
                    }
                    Bitmap barcodeBmp = ((BitmapDrawable) iv_qrCode.getDrawable()).getBitmap();
                    if (barcodeBmp == null) {
                        return false;
                    }
                    int width = barcodeBmp.getWidth();
                    int height = barcodeBmp.getHeight();
                    int[] pixels = new int[width * height];
                    barcodeBmp.getPixels(pixels, 0, width, 0, 0, width, height);
                    // The getPixels ints are handed to ZBar as "RGB4" and converted to "Y800"
                    // greyscale, the format its scanner reads. For example, a 300×300 image needs
                    // a 90000-int buffer.
                    Image barcode = new Image(width, height, "RGB4");
                    barcode.setData(pixels);
                    // The value scanImage returns is only logged; the symbols are read from
                    // getResults whatever it returned.
                    int result = scanner.scanImage(barcode.convert("Y800"));
                    Log.d(TAG, "result is " + result);
                    SymbolSet syms = scanner.getResults();
                    // Each symbol with non-empty data opens its own WebActivity titled for lawyer
                    // details, so an image holding two codes would open two pages. Returning true
                    // consumes the press even when nothing was decoded.
                    for (Symbol sym : syms) {
                        Log.w(TAG, "sym is " + sym.getData());
                        if (sym.getData() != null && !TextUtils.isEmpty(sym.getData())) {
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("key_title", "律师详细信息");
                            intent.putExtra("url", sym.getData());
                            startActivity(intent);
                        }
                    }
                    return true;
                }
            }
        });
    }

    /**
     * 将二维码图片进行解码，获得url
     *
     * @param bMap 二维码图片
     * @return 解码出的内容，识别失败时为null
     */
    private String readQrImage(Bitmap bMap) {
        String contents = null;
        Bitmap bitmap = bMap;
        int[] intArray = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());//通过位图的像素信息，和像素的长度，宽度
        // RGBLuminanceSource reads the width×height pixel array, HybridBinarizer turns it into
        // black and white, and MultiFormatReader tries every format it supports. Not-found, format
        // and checksum errors are printed and give null.
        LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), intArray);
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        Reader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(bitmap1);
            contents = result.getText();
            Log.d(TAG, "识别结果是 " + result.toString());
        } catch (NotFoundException | FormatException | ChecksumException e) {
            e.printStackTrace();
        }
        return contents;
    }

    @Override
    public void initData() {
        onGetUpdateDate();
    }

    /**
     * 通过网络连接将url对应的图片转成bitmap
     *
     * @param urlpath 图片地址
     * @return 图片，失败时为null
     */
    private Bitmap getBitmap(String urlpath) {
        Bitmap bm = null;
        try {
            URL iconUrl = new URL(urlpath);
            URLConnection conn = iconUrl.openConnection();
            HttpURLConnection http = (HttpURLConnection) conn;

            // -1 when the server sends no length. For HttpURLConnection this call already
            // connects, so the connect() that follows has no further effect.
            int length = http.getContentLength();

            conn.connect();
            // 获得图像的字节流
            InputStream is = null;
            try {
                is = conn.getInputStream();

                // 长度未知时使用默认缓冲大小
                BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
                // decodeStream returns null when the bytes are not a decodable image, so bm can be
                // null even without an exception.
                bm = BitmapFactory.decodeStream(bis);
                bis.close();
            } finally {
                // Runs even when decoding throws, so the connection is released on every path that
                // got this far.
                if (is != null) {
                    is.close();// 关闭流
                }
                http.disconnect();
            }
        } catch (Exception e) {
            // Any failure is printed and yields null. This includes a URL whose connection is not
            // an HttpURLConnection, where the cast above throws.
            e.printStackTrace();
        }
        return bm;
    }
    /**
     * 获取数据更新时间
     */
    private void onGetUpdateDate() {
        checkNetworkAvailable();
        showLoadingView();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("uname", mApplication.mUser.username);
        params.put("parnt", mApplication.mUser.parnt);
        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(String reponse) {
                dismissLoadingView();
                try {
                    JSONObject jsonObject = new JSONObject(reponse);
                    String result = jsonObject.optString("result");
                    if ("0".equals(result)) {
                        Gson gson = new Gson();
                        UpdateDataDate updateDataDate = gson.fromJson(reponse, UpdateDataDate.class);
                        if (updateDataDate.getUdate() != null && !TextUtils.isEmpty(updateDataDate.getUdate())) {
                            tv_updateDate.setText(updateDataDate.getUdate());
                        }
                    } else {
                        ToastUtils.showBottomDurationToast(context, jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                // Unlike the search form, a failure here only dismisses the loading view and shows
                // no message.
                dismissLoadingView();
            }
        }).asyncSoapRequest("getUpdateDataDate", "UserService", params);
    }

}
