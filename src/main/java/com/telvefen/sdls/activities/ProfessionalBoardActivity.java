/*
 * Shows the association's introduction as a list of board entries fetched over SOAP. initView
 * binds the annotated views, and initData starts the request. The success callback parses the
 * reply and passes it to addContentView, which appends one text row per entry into ll_content, so
 * rows can only be added once injection has filled that field.
 */
package com.telvefen.sdls.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.model.ProfessionalBoard;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 律师协会简介
 *
 */
public class ProfessionalBoardActivity extends BaseActivity {

    @ViewInject(R.id.tv_subhead)
    private TextView tv_subhead;
    @ViewInject(R.id.ll_content)
    private LinearLayout ll_content;
    @ViewInject(R.id.tv_content)
    private TextView tv_content;

    @Override
    public void initView() {
        setContentView(R.layout.professional_board_layout);
        initTitleBar();
        setTitleBarTitle("儋州市律师协会简介");
        showOrDismissRightIcon(View.INVISIBLE);
        // Injection runs after setContentView so the annotated fields resolve against this layout.
        ViewUtils.inject(this);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData() {
        loadSoapData();
    }

    private void loadSoapData() {
        checkNetworkAvailable();
        // A LinkedHashMap keeps insertion order, so uid is sent before parnt; both come from the
        // logged-in user held by the application object.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("uid", mApplication.mUser.id);
        params.put("parnt", mApplication.mUser.parnt);

        AsyncSoapRequestUtils asyncSoapRequestUtils = new AsyncSoapRequestUtils(
                new SoapHandlerResponseInterface() {

                    @Override
                    public void onSuccess(String reponse) {
                        try {
                            JSONObject jsonObject = new JSONObject(reponse);
                            // A reply without msg, or with any value other than "0" or "1",
                            // changes nothing on screen.
                            String msg = jsonObject.optString("msg");
                            if("0".equals(msg)){
                                Gson gson = new Gson();
                                // The same reply text is parsed a second time, by Gson, into the
                                // model whose content list feeds the rows.
                                ProfessionalBoard professionalBoard = gson.fromJson(reponse,
                                        ProfessionalBoard.class);
                                addContentView(professionalBoard);
                            }else if("1".equals(msg)){
                                ToastUtils.showCenterDurationToast(context, "获取信息出错!", 0).show();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged and the screen stays as it was.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure() {

                    }

                });
        asyncSoapRequestUtils.asyncSoapRequest(
                "getZywyhList",
                "ZylyService", params);
    }

    protected void addContentView(ProfessionalBoard professionalBoard) {
        // A null or empty content list adds no rows.
        if (professionalBoard.content != null && professionalBoard.content.size() >0) {
            List<ProfessionalBoard.Board> content = professionalBoard.content;
            for (int i = 0; i < content.size(); i++) {
                TextView textView = (TextView) LayoutInflater.from(ProfessionalBoardActivity.this).inflate(
                        R.layout.professional_board_item, null);
                ProfessionalBoard.Board board = content.get(i);
                // Each row reads orders, a space, then name, so orders "1" and name "Chair" show
                // "1 Chair". Rows are appended in list order, and a second call adds to the rows
                // already present.
                textView.setText(board.orders + " "+board.name);
                ll_content.addView(textView);
            }
        }
    }

}
