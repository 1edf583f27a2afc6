/*
 * Shows a PDF stored on the device, with a row of numbered page buttons and a control for
 * finishing the training. The file is named by the "pdfName" extra inside MyConfig.PDFFILEURL.
 * When loading completes, the page count is stored in pdfPage and message 0 is posted to the
 * handler, and handleMessage builds one button per page. onPageChanged recolours those buttons and
 * shows tv_pdf_next only on the last page. Tapping tv_pdf_next either closes the screen when
 * myStatus is "已培训" or reports completion through the SOAP method "WPEnd" on "TrainService",
 * sending tid and uid.
 */
package com.telvefen.sdls.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.model.TrainingContent;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.DisplayUtil;
import com.telvefen.sdls.utils.MyConfig;
import com.telvefen.sdls.utils.ToastUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PDFActivity extends Activity implements OnPageChangeListener, View.OnClickListener, Handler.Callback {
    private PDFView pdfView;
    private Context context;
    private int pdfPage;
    private TextView tv_pdf_next;
    private String pdfName;
    private LinearLayout linearLayout;
    private HorizontalScrollView scrollView;
    private List<TrainingContent.TrainContent> trainContent;
    private String myStatus;
    private static final String TAG = PDFActivity.class.getSimpleName(); 
    /**
     * A Handler built with this activity as its callback sends each message to handleMessage,
     * which builds the page buttons.
     */
    private Handler handler = new Handler(this); 
    private LayoutInflater inflater;
    private LinearLayout back;//返回
    private String tid;//article id
    protected LayerApplication mApplication;// 创建层容器实例


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_activity);
        // Registers this activity with the application's activity container.
        mApplication = (LayerApplication) getApplicationContext();
        mApplication.addActivity(this);
        pdfName = (String) getIntent().getExtras().get("pdfName");
        myStatus = getIntent().getStringExtra("myStatus");
        Log.e("pdfName",pdfName);
        initView();
        initDate();
        setListener();
    }

    private void initDate() {
    	initLoadFile(pdfName);
	}

	private void initLoadFile(String pdfName) {
		File file = new File(MyConfig.PDFFILEURL, pdfName);
		// When the file is missing nothing loads, so no page buttons are built and tv_pdf_next
		// never appears.
		if(file.exists()){
			// Pages are 1-based throughout: the viewer opens on page 1, the last page is the one
			// where page equals pageCount, and the buttons jump to their index plus 1.
			pdfView.fromFile(file).defaultPage(1).onPageChange(PDFActivity.this).onLoad(new OnLoadCompleteListener() {
                @Override
                public void loadComplete(int nbPages) {
                    // pdfPage sets how many buttons handleMessage creates; it comes from the view
                    // rather than from nbPages.
                    pdfPage = pdfView.getPageCount();
                    // Building the buttons is deferred to handleMessage through message 0.
                    handler.sendEmptyMessage(0);
                }
            }).load();
		}	
	}
    
    private void setListener() {
    }

    private void initView() {
        context = this;
        tid = getIntent().getStringExtra("tid");
        back = (LinearLayout) findViewById(R.id.ll_back_pdf);
        back.setOnClickListener(this);
        pdfView = (PDFView) findViewById(R.id.pdf_view);
        tv_pdf_next = (TextView) findViewById(R.id.tv_pdf_next);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        scrollView = (HorizontalScrollView) findViewById(R.id.hScrollView);
        inflater = LayoutInflater.from(context);
    }
    @Override
    public void onPageChanged(int page, int pageCount) {
        // On the last page the next control appears and gets this activity as its click listener;
        // on any other page it is hidden.
        if (page == pageCount) {
            tv_pdf_next.setVisibility(View.VISIBLE);
            tv_pdf_next.setOnClickListener(this);
        } else {
            tv_pdf_next.setVisibility(View.GONE);
        }
        //获取页码按钮的数量
        int childCount = linearLayout.getChildCount();
        // Page changes that arrive before handleMessage has added the buttons leave the colours
        // alone.
        if (childCount == 0) {
            return;
        }else{
        	//按钮的变化
        	for (int i = 0; i < pageCount; i++) {
        		TextView view = (TextView) linearLayout.getChildAt(i);
				if (i==page-1) {
					view.setBackgroundColor(0xFF1752AA);
					view.setTextColor(Color.WHITE);
				}else {
					view.setBackgroundColor(0xFFDDDDDD);
					view.setTextColor(Color.BLACK);
				}
			}
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pdf_next ://翻页操作
            	// A user whose status is already "已培训" just sees the success toast, and the screen
            	// closes without a server call.
            	if (myStatus.equals("已培训")) {
            		ToastUtils.showBottomDurationToast(this, "培训成功", Toast.LENGTH_SHORT).show();
            		this.finish();
				}else {
					complete();
				}
                break;
            case R.id.ll_back_pdf://返回
            	this.finish();
            	break;
        }
    }
    /**发送文章状态
     */
    private void complete() {
    	LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
   		params.put("tid", tid);
        // Sends an empty uid when no user is logged in.
        if (LayerApplication.mUser == null) {
			params.put("uid", "");
		} else {
			params.put("uid", LayerApplication.mUser.id);
			Log.e("用户的UID：：", params.get("uid"));
		}
   		AsyncSoapRequestUtils soapRequestUtils = new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
			
			@Override
			public void onSuccess(String reponse) {
				try {
					JSONObject jsonObject = new JSONObject(reponse);
					Log.e(TAG, "完成培训-->"+jsonObject.toString());
					String msg = jsonObject.optString("msg");
					// msg 0 shows the success toast and closes the screen, and 1 to 4 show the
					// failure toast and close it; any other number leaves the screen open.
					switch (Integer.parseInt(msg)) {
					case 0:
						Toast.makeText(PDFActivity.this, "培训成功", Toast.LENGTH_SHORT).show();
						PDFActivity.this.finish();
						break;
					case 1:
						Toast.makeText(PDFActivity.this, "培训失败", Toast.LENGTH_SHORT).show();
						PDFActivity.this.finish();
						break;
					case 2:
						Toast.makeText(PDFActivity.this, "培训失败", Toast.LENGTH_SHORT).show();
						PDFActivity.this.finish();
						break;
					case 3:
						Toast.makeText(PDFActivity.this, "培训失败", Toast.LENGTH_SHORT).show();
						PDFActivity.this.finish();
						break;
					case 4:
						Toast.makeText(PDFActivity.this, "培训失败", Toast.LENGTH_SHORT).show();
						PDFActivity.this.finish();
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure() {
				
			}
		});
   		soapRequestUtils.asyncSoapRequest("WPEnd", "TrainService", params);
   		
    }
    

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			//生成页码按钮
			Log.e("@@@@@@@@@@@@@@@", pdfPage+"");
			// Builds pdfPage buttons, with the first one highlighted to match the viewer opening
			// on page 1.
			for (int i = 0; i < pdfPage; i++) {
	            TextView view = new TextView(this);
	            if(i==0){
	            	view.setBackgroundColor(0xFF1752AA);
	            	view.setTextColor(Color.WHITE);
	            }else{
	            	view.setBackgroundColor(0xFFDDDDDD);
	            	view.setTextColor(Color.BLACK);
	            }
	            view.setGravity(Gravity.CENTER);
	            view.setText(""+(i + 1));
	            // Each button is a 30dp square with 5dp margins on the left and right.
	            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(this, 30), DisplayUtil.dip2px(this, 30));
	            layoutParams.setMargins(DisplayUtil.dip2px(this, 5), DisplayUtil.dip2px(this, 0), DisplayUtil.dip2px(this, 5), DisplayUtil.dip2px(this, 0));
	            view.setLayoutParams(layoutParams);
	            view.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        // The button's position in the row plus 1 gives the page, so the third
	                        // button calls jumpTo(3).
	                        int index = linearLayout.indexOfChild(v) + 1;
	                        //跳转的位置
	                        pdfView.jumpTo(index);
	                    }
	                });
	            
	            linearLayout.addView(view);
	        }
			break;

		default:
			break;
		}
		// Returning false reports the message as not handled.
		return false;
	}

}
