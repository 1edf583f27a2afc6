/*
 * Shows a pull-to-refresh list of training videos, with a header row holding two category pickers,
 * a confirm button and a count label. Each time the fragment becomes visible it asks a SOAP
 * service for the category tree and for the video list. The four category fields are shared state:
 * the pickers write them and loadSoapData reads them as filter parameters. While the list is
 * parsed, each row gets a signed play URL, and tapping the row opens that URL in WebActivity.
 * initView must inject the views and initData must create mAdapter before any list response
 * arrives.
 */
package com.telvefen.sdls.fragment.businesstraining;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralmeren.lawsearch.util.SelectVideoTypeDialog;
import com.ralmeren.lawsearch.util.Util;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.activities.WebActivity;
import com.telvefen.sdls.adapters.VideoTrainingAdapter;
import com.telvefen.sdls.base.BaseFragment;
import com.telvefen.sdls.model.VideoTraining;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.pullrefreshview.PullToRefreshBase;
import com.telvefen.sdls.pullrefreshview.PullToRefreshListView;
import com.telvefen.sdls.utils.CommonUtil;
import com.telvefen.sdls.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment state lives in the injected views, the adapter and the package-level filter fields
 * declared near loadSoapData.
 */
public class VideoTrainingFragment extends BaseFragment {

    public static final String TAG = VideoTrainingFragment.class.getName();
    @ViewInject(R.id.lv_recruit_infor)
    private PullToRefreshListView ptrLv;
    @ViewInject(R.id.search1)
    private TextView search1;
    @ViewInject(R.id.search2)
    private TextView search2;
    @ViewInject(R.id.bt_ok)
    private Button bt_ok;
    @ViewInject(R.id.tv_num)
    private TextView tvNum;

    /**
     * Created in initData and null before then; refresh and the item-click handler both
     * dereference it.
     */
    private VideoTrainingAdapter mAdapter;
    /**
     * Created lazily by addSubscribe and disposed in onDestroy.
     */
    protected CompositeDisposable mCompositeDisposable;
    public static VideoTrainingFragment newInstance() {
        VideoTrainingFragment fragment = new VideoTrainingFragment();
        return fragment;
    }

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.frag_spot_net_record, null);
        View videoTrainingHead = inflater.inflate(R.layout.frag_video_training_head, null);
        // Both trees are injected because the annotated ids are looked up inside the view passed
        // in, and the header is not yet attached to the list at this point.
        ViewUtils.inject(this, view);
        ViewUtils.inject(this, videoTrainingHead);
        // The header takes position 0 of the ListView, so every data row sits one position later
        // than its adapter index.
        ptrLv.getRefreshableView().addHeaderView(videoTrainingHead);
        // Only pull-down refresh is enabled and there is no paging, matching the single request
        // for up to 1000 items in loadSoapData.
        ptrLv.setPullRefreshEnabled(true);
        ptrLv.setPullLoadEnabled(false);
        ptrLv.setScrollLoadEnabled(false);
        search1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first-level picker opens only after loadClass has filled videoContentInfos;
                // before that, taps do nothing.
                if(videoContentInfos != null && videoContentInfos.size() > 0){
                    SelectVideoTypeDialog selectVideoTypeDialog = new SelectVideoTypeDialog(getActivity(),videoContentInfos,SelectVideoTypeDialog.VIDEOTYPE_1);
                    selectVideoTypeDialog.setOnDialogItemClickeListener(new SelectVideoTypeDialog.OnDialogItemClickeListener() {
                        @Override
                        public void onclick(int video, String id, String name) {
                            // A new first-level choice resets the second level to an empty id
                            // labelled "全部" (all), since the old second-level id belonged to
                            // another parent.
                            cFirstCategoryId = id;
                            cFirstCategoryName = name;
                            search1.setText(cFirstCategoryName);
                            cSecondCategoryId = "";
                            cSecondCategoryName = "全部";
                            search2.setText(cSecondCategoryName);
                        }
                    });
                    selectVideoTypeDialog.showDialog();
                }
            }
        });
        search2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A concrete first-level choice is required first; an empty id or the "全部" label
                // shows an alert asking the user to choose the first-level category.
                if(cFirstCategoryId.equals("") || cFirstCategoryName.equals("全部")){
                    Util.alertResult("请选择一级分类！",getActivity());
                }else{
                    if(videoContentInfos != null && videoContentInfos.size() > 0) {
                        VideoContentInfo videoContentInfo1 = null;
                        // Linear search for the selected first-level entry; its slist holds the
                        // second-level choices. If no entry matches or slist is empty, nothing
                        // opens.
                        for (VideoContentInfo videoContentInfo : videoContentInfos) {
                            if(videoContentInfo.cFirstCategoryId.equals(cFirstCategoryId)){
                                videoContentInfo1 = videoContentInfo;
                                break;
                            }
                        }
                        if(videoContentInfo1 != null){
                            List<VideoContentInfo> list = videoContentInfo1.slist;
                            if(list != null && list.size() > 0){
                                SelectVideoTypeDialog selectVideoTypeDialog = new SelectVideoTypeDialog(getActivity(),list,SelectVideoTypeDialog.VIDEOTYPE_2);
                                selectVideoTypeDialog.setOnDialogItemClickeListener(new SelectVideoTypeDialog.OnDialogItemClickeListener() {
                                    @Override
                                    public void onclick(int video, String id, String name) {
                                        cSecondCategoryId = id;
                                        cSecondCategoryName = name;
                                        search2.setText(cSecondCategoryName);
                                    }
                                });
                                selectVideoTypeDialog.showDialog();
                            }
                        }
                    }
                }
            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking categories only changes the fields; the list is refetched with the
                // current ids only when this button is pressed or the list is pulled down.
                loadSoapData();
            }
        });
        return view;
    }

    @Override
    public void setListener(View view, Bundle savedInstanceState) {
        ptrLv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Position 0 is the header view, which has no data item behind it.
                if (position < 1) {
                    return;
                }
                loadSpLogData(position);
            }
        });

        ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadSoapData();
            }

            // Pull-up is disabled in initView but is wired to the same reload.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadSoapData();
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mAdapter = new VideoTrainingAdapter(getActivity());
        ptrLv.getRefreshableView().setAdapter(mAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // loadSoapData reads the filter fields when it is called, so its request carries the
        // values present before loadClass's reply resets them to all.
        if (isVisibleToUser) {
            loadSoapData();
            loadClass();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Opens the row's prebuilt play URL with the title "视频培训" (video training); position - 1 skips
     * the header, so a tap on position 3 reads adapter item 2.
     */
    public void loadSpLogData(int position) {
        checkNetworkAvailable();
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("key_title", "视频培训");
        intent.putExtra("url", mAdapter.getItem(position - 1).url);
        startActivity(intent);
    }
    /**
     * Fetches the category tree for the current user, so LayerApplication.mUser must already be
     * set. When msg is "0" it replaces videoContentInfos and resets both levels to all. Other msg
     * values, JSON errors and failures leave the previous tree and selections in place.
     */
    public void loadClass() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("uname", LayerApplication.mUser.username);
        params.put("parnt", LayerApplication.mUser.parnt);
        AsyncSoapRequestUtils asyncSoapRequestUtils = new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {

            @Override
            public void onSuccess(String reponse) {
                dismissLoadingView();
                Log.d(TAG, "人员组成 response is " + reponse);
                try {
                    JSONObject jsonObject = new JSONObject(reponse);
                    String msg = jsonObject.optString("msg");
                    if ("0".equals(msg)) {
                        JSONArray contentA = jsonObject.optJSONArray("content");
                        videoContentInfos = VideoContentInfo.getDataFromJson(contentA);
                        cSecondCategoryId = "";
                        cFirstCategoryName = "全部";
                        cFirstCategoryId = "";
                        cSecondCategoryName = "全部";
                        search1.setText(cFirstCategoryName);
                        search2.setText(cSecondCategoryName);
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
        });
        asyncSoapRequestUtils.asyncSoapRequest("getSpTypes", "TrainService", params);
    }

    /**
     * Filter state sent with each list request: an empty id means no filter at that level, and
     * "全部" is the matching label.
     */
    String cFirstCategoryId = "";
    String cFirstCategoryName = "全部";
    String cSecondCategoryId = "";
    String cSecondCategoryName = "全部";
    List<VideoContentInfo> videoContentInfos;
    /**
     * Requests page 0 with a size of 1000, filtered by both category ids. When msg is "0", each
     * content object becomes a VideoTrain that refresh then shows. On failure or a JSON error only
     * the refresh indicators stop, and the list keeps its previous rows.
     */
    public void loadSoapData() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("size", "1000");
        params.put("pageNo", "0");
        params.put("uname", LayerApplication.mUser.username);
        params.put("parnt", LayerApplication.mUser.parnt);
        params.put("cFirstCategoryId", cFirstCategoryId);
        params.put("cSecondCategoryId", cSecondCategoryId);

        AsyncSoapRequestUtils asyncSoapRequestUtils = new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(String reponse) {
                dismissLoadingView();
                Log.d(TAG, "人员组成 response is " + reponse);
                try {
                    JSONObject jsonObject = new JSONObject(reponse);
                    String msg = jsonObject.optString("msg");
                    if ("0".equals(msg)) {
                        List<VideoTraining.VideoTrain> list = new ArrayList<>();
                        JSONArray contentA = jsonObject.optJSONArray("content");
                        // A missing content array yields an empty list, so refresh clears the
                        // adapter and the count label shows 0.
                        if (contentA != null) {
                            for (int i = 0; i < contentA.length(); i++) {
                                JSONObject content = contentA.getJSONObject(i);
                                if (content != null) {
                                    VideoTraining.VideoTrain videoTrain = new VideoTraining.VideoTrain();
                                    videoTrain.atime = content.optString("atime");
                                    videoTrain.cId = content.optString("cId");
                                    videoTrain.title = content.optString("title");

                                    // Play URL is signed with the md5 of secret, cId, timestamp and type
                                    String timelong = System.currentTimeMillis()+"";
                                    // The timestamp is taken per row at parse time, not at tap
                                    // time. The same timelong value goes into both the hashed text
                                    // and the query, keeping them consistent. For cId 42, the
                                    // hashed text ends with cId42, then timestamp followed by the
                                    // millisecond digits, then typeapp.
                                    String signLongStr1 ="app_secretYOUR_APP_SECRETcId" +videoTrain.cId + "timestamp" + timelong + "typeapp";
                                    String sign1 = CommonUtil.mymd5(signLongStr1);
                                    videoTrain.url = "https://video-training.example/api/video/playVideo?sign="+sign1+"&timestamp="+timelong+"&cId="+videoTrain.cId+"&type=app";

                                    list.add(videoTrain);
                                }
                            }
                        }
                        refresh(list);
                        mAdapter.notifyDataSetChanged();
                    } else if ("1".equals(msg)) {

                    } else if ("2".equals(msg)) {
                    } else if ("3".equals(msg)) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ptrLv.onPullDownRefreshComplete();
                    ptrLv.onPullUpRefreshComplete();
                }
            }

            @Override
            public void onFailure() {
                dismissLoadingView();
                ptrLv.onPullDownRefreshComplete();
                ptrLv.onPullUpRefreshComplete();
            }
        });
        asyncSoapRequestUtils.asyncSoapRequest("getSpListNew", "TrainService", params);
    }


    /**
     * Parses the whole response with Gson into VideoTraining and keeps the items whose title
     * passes StringUtils.containCheck against key_word. A null result or null content gives an
     * empty list.
     */
    protected List<VideoTraining.VideoTrain> processData(String response, String key_word) {
        Gson gson = new Gson();
        VideoTraining videoTraining = gson.fromJson(response, VideoTraining.class);
        ArrayList<VideoTraining.VideoTrain> list = new ArrayList<>();
        if (videoTraining != null && videoTraining.content != null) {
            for (VideoTraining.VideoTrain item : videoTraining.content) {
                if (StringUtils.containCheck(key_word, item.title)) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Replaces the adapter contents and reattaches the adapter. It then stamps the last-updated
     * label, ends both refresh animations and writes the number of rows the adapter reports into
     * tvNum.
     */
    public void refresh(List<VideoTraining.VideoTrain> list) {
        dismissLoadingView();
        mAdapter.refresh(list);
        mAdapter.notifyDataSetChanged();
        ptrLv.getRefreshableView().setAdapter(mAdapter);
        ptrLv.setLastUpdatedLabel(CommonUtil.getStringDate());
        ptrLv.onPullDownRefreshComplete();
        ptrLv.onPullUpRefreshComplete();
        tvNum.setText(mAdapter.getCount()+"");
    }

    /**
     * The container is created on first use, so subscriptions can be added at any point in the
     * fragment's life.
     */
    protected void addSubscribe(Disposable subscription) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(subscription);
    }

    protected void unSubscribe() {
        if (mCompositeDisposable != null) {
            // RxJava's CompositeDisposable disposes anything added after this call immediately, so
            // late additions do not outlive the fragment.
            mCompositeDisposable.dispose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base class teardown, so every subscription collected through addSubscribe
        // is cancelled when the fragment is destroyed.
        unSubscribe();
    }
}
