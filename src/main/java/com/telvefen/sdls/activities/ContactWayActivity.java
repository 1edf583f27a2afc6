package com.telvefen.sdls.activities;

import android.view.View;
import android.webkit.WebView;

import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactWayActivity extends BaseActivity implements android.view.View.OnClickListener {
   @ViewInject(R.id.tv_content)
   private WebView tv_content;
    @Override
    public void initView() {
        setContentView(R.layout.activity_contact_way);
        ViewUtils.inject(this);
        initTitleBar();
        setTitleBarTitle("联系方式");
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData() {
        loadDataByType("015");
    }

    /**
     * 按类型加载内容并显示在 WebView 中
     */
    private void loadDataByType(String type) {
        showLoadingView();
        checkNetworkAvailable();
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        params.put("type", type);
        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(String reponse) {
                dismissLoadingView();
                try {
                    JSONObject jsonObject = new JSONObject(reponse);
                    String msg = jsonObject.optString("msg");
                    if ("0".equals(msg)) {

                        JSONObject contentObj = jsonObject.optJSONObject("content");
                        String contents = contentObj.optString("contents");
                        if (contents != null) {
                            while (contents.contains("　　　　　　　　　　")) {
                                contents = contents.replace("　　　　　　　　　　", "");
                            }
                            String data = "<!DOCTYPE html>\n" +
                                    "<html lang=\"cn\">\n" +
                                    "    <head>\n" +
                                    "        <meta charset=\"utf-8\">\n" +
                                    "            <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\n" +
                                    "                <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no\">\n" +
                                    "                </head>\n" +
                                    "                <body style=\"line-height:23px; font-size: 17px;\" >\n" +
                                    "                </br>\n" +
                                    "                <div align=\"center\">\n" +
                                    "                    <hr width=\"98%\" color=\"#E8E8E8\" size=\"1\">\n" +
                                    "                    </div>" + contents + " </body>\n" +
                                    "            </html>";

                            tv_content.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                        }
                    } else if ("1".equals(msg)) {
                    } else if ("2".equals(msg)) {
                    } else if ("3".equals(msg)) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

                dismissLoadingView();
            }
        }).asyncSoapRequest("XhjjInfo", "RnewsService", params);
    }

    @Override
    public void onClick(View v) {

    }

}
