package com.telvefen.sdls.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.Login;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.base.BaseFragment;
import com.telvefen.sdls.fragment.personexchange.CollectInforFragment;
import com.telvefen.sdls.fragment.personexchange.EmployInforFragment;
import com.telvefen.sdls.fragment.personexchange.PushInforFragment;
import com.telvefen.sdls.fragment.personexchange.RecruitInforFragment;
import com.telvefen.sdls.model.MainHasReadInfo;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.pagerindicator.IconPagerAdapter;
import com.telvefen.sdls.pagerindicator.TabPageIndicator;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人才交流
 *
 */
public class PersonExchangeActivity extends BaseActivity {

    private final static int REQUESTCODE_LOGIN = 10001;
    private static final String[] TITLES = new String[] { "招聘信息", "应聘信息", "收藏信息", "推送信息"};
    private static final String[] FRAGMENS = new String[] { RecruitInforFragment.class.getName(),
            EmployInforFragment.class.getName(), CollectInforFragment.class.getName(),
            PushInforFragment.class.getName() };
    /** 招聘信息 */
    private RecruitInforFragment mRecruitInforFragment;
    /** 应聘信息 */
    private EmployInforFragment mEmployInforFragment;
    /** 收藏信息 */
    private CollectInforFragment mCollectInforFragment;
    /** 推送信息 */
    private PushInforFragment mPushInforFragment;

    private ViewPager pager;
    private TabPageIndicator indicator;
    private FragmentPagerAdapter mAdapter;
    private int[] unread = new int[] { 0, 0, 0, 0};

    private int curIndex = 0;

    private Intent intent;
    private AlertDialog alertDialog;

    @Override
    public void initView() {
        setContentView(R.layout.person_exchange_layout);
        initTitleBar();
        setTitleBarTitle("人才交流");
        unread[0] = getIntent().getExtras().getInt("unread0");
        unread[1] = getIntent().getExtras().getInt("unread1");
        mAdapter = new PersonExchangeAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(mAdapter);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 只应聘、收藏、推送三项需要接口调用是否完善数据判断
        if(pager.getCurrentItem() > 0){
            validUser(curIndex, true);
        }
        checkPersonExchangeHasUnread();
    }

    private void validUser(int postion, boolean isResume){
        if (mApplication.isLogined()) {
            loadIsWanshanSoapData(postion, isResume);
        } else {
            Intent intent = new Intent(context,Login.class);
            startActivityForResult(intent,REQUESTCODE_LOGIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        switch(requestCode){
            case REQUESTCODE_LOGIN:
                if(resultCode != RESULT_OK){
                    indicator.setCurrentItem(0);
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 加载用户信息是否完善数据
     * @param isResume onResume执行调用
     */
    private void loadIsWanshanSoapData(final int postion, final boolean isResume) {
        checkNetworkAvailable();
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("uid", mApplication.mUser.id);
        params.put("parnt", mApplication.mUser.parnt);

        AsyncSoapRequestUtils asyncSoapRequestUtils = new AsyncSoapRequestUtils(
                new SoapHandlerResponseInterface() {

                    @Override
                    public void onSuccess(String reponse) {
                        try {
                            JSONObject jsonObject = new JSONObject(reponse);
                            String isws = jsonObject.optString("isws");
                            if("0".equals(isws)){
                                BaseFragment fragment = (BaseFragment) mAdapter.getItem(postion);
                                if(isResume){
                                    if(fragment instanceof EmployInforFragment){
                                        if(!((EmployInforFragment) fragment).isLoaded){
                                            ((EmployInforFragment) fragment).loadSoapData();
                                        }
                                    }else if(fragment instanceof PushInforFragment){
                                        if(!((PushInforFragment) fragment).isLoaded){
                                            ((PushInforFragment) fragment).loadSoapData();
                                        }
                                    }else if(fragment instanceof CollectInforFragment){
                                        if(!((CollectInforFragment) fragment).isLoaded){
                                            ((CollectInforFragment) fragment).loadSoapData();
                                        }
                                    }
                                }else{
                                    if(fragment instanceof EmployInforFragment){
                                        ((EmployInforFragment) fragment).loadSoapData();
                                    }else if(fragment instanceof PushInforFragment){
                                        ((PushInforFragment) fragment).loadSoapData();
                                    }else if(fragment instanceof CollectInforFragment){
                                        ((CollectInforFragment) fragment).loadSoapData();
                                    }
                                }
                            }else{
                                alertDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
        asyncSoapRequestUtils.asyncSoapRequest(
                "isWanshan",
                "UserService", params);
    }

    private void checkPersonExchangeHasUnread(){
        checkNetworkAvailable();
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("uid", mApplication.mUser.username);
        params.put("parnt", mApplication.mUser.parnt);
        params.put("flag", "002");

        AsyncSoapRequestUtils asyncSoapRequestUtils = new AsyncSoapRequestUtils(
                new SoapHandlerResponseInterface() {

                    @Override
                    public void onSuccess(String reponse) {
                        try {
                            int unread0 = 0;
                            int unread1 = 0;
                            JSONObject jsonObject = new JSONObject(reponse);
                            Log.d("Notice", "response is " + reponse);

                            String result = jsonObject.optString("result");

                            if ("0".equals(result)) {
                                Gson gson = new Gson();
                                List<MainHasReadInfo> mainHasReadInfos = gson.fromJson(
                                        jsonObject.optString("content"),
                                        new TypeToken<List<MainHasReadInfo>>(){}.getType());
                                for (MainHasReadInfo mainHasReadInfo : mainHasReadInfos) {
                                    if (mainHasReadInfo.getType().equals("001")) {
                                        if (mainHasReadInfo.getYflag().equals("1")) {
                                            unread[0] = R.drawable.icon_redpoint_1;
                                        } else {
                                            unread[0] = R.color.transparent;
                                        }
                                    } else if (mainHasReadInfo.getType().equals("002")) {
                                        if (mainHasReadInfo.getYflag().equals("1")) {
                                            unread[1] = R.drawable.icon_redpoint_1;
                                        } else {
                                            unread[1] = R.color.transparent;
                                        }
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                                indicator.notifyDataSetChanged();
                            }
                            Log.d("Professional", "index 0 is " + unread0 + " index 1 is " + unread1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {
                    }

                });
        asyncSoapRequestUtils.asyncSoapRequest("getOIndexY",
                "RnewsService", params);
    }

    public void alertDialog() {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
        localBuilder.setTitle("提示");
        localBuilder.setMessage("您的会员信息尚未完善。请您先完善会员信息后，再使用本功能!");
        localBuilder.setPositiveButton("立即完善",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ("20"
                                .equals(mApplication.mUser.parnt)) {
                            // 律师事务所
                            intent = new Intent(context,
                                    MemberLawyerOfficeInfoActivity.class);
                        } else {
                            // 律师
                            intent = new Intent(context,
                                    MemberLawyerInfoActivity.class);
                        }
                        startActivity(intent);
                    }
                });
        localBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                indicator.setCurrentItem(0);
            }
        });
        localBuilder.setCancelable(false);
        alertDialog = localBuilder.create();
        alertDialog.show();
    }

    @Override
    public void setListener() {
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 只应聘、收藏、推送三项需要接口调用是否完善数据判断
                if(position > 0){
                    curIndex = position;
                    validUser(position, false);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    @Override
    public void initData() {
        saveModLog();
    }

    private void saveModLog() {
        checkNetworkAvailable();
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("uid", LayerApplication.getInstance().uid);
        params.put("parnt", LayerApplication.getInstance().mUser.parnt);
        params.put("osv", Build.VERSION.RELEASE);
        params.put("os", Build.MODEL);
        params.put("type", "3");
        AsyncSoapRequestUtils asyncSoapRequestUtils = new AsyncSoapRequestUtils(
                new SoapHandlerResponseInterface() {

                    @Override
                    public void onSuccess(String reponse) {
                        Log.i("aaa", "" + reponse);
                    }

                    @Override
                    public void onFailure() {

                    }
                });
        asyncSoapRequestUtils.asyncSoapRequest("saveModLog",
                "LogService", params);
    }

    private Fragment getFragmentFromFactory(String tag) {
        if (CollectInforFragment.TAG.equals(tag)) {
            if (mCollectInforFragment == null) {
                mCollectInforFragment = CollectInforFragment.newInstance();
            }
            return mCollectInforFragment;
        }else if (PushInforFragment.TAG.equals(tag)) {
            if (mPushInforFragment == null) {
                mPushInforFragment = PushInforFragment.newInstance();
            }
            return mPushInforFragment;
        }else if (EmployInforFragment.TAG.equals(tag)) {
            if (mEmployInforFragment == null) {
                mEmployInforFragment = EmployInforFragment.newInstance();
            }
            return mEmployInforFragment;
        }else if (RecruitInforFragment.TAG.equals(tag)) {
            if (mRecruitInforFragment == null) {
                mRecruitInforFragment = RecruitInforFragment.newInstance();
            }
            return mRecruitInforFragment;
        }

        return null;
    }

    class PersonExchangeAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

        public PersonExchangeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragmentFromFactory(FRAGMENS[position % FRAGMENS.length]);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position % TITLES.length].toUpperCase();
        }

        @Override
        public int getIconResId(int index) {
            return 0;
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public int getRedPointTopRight(int index) {
            return unread[index];
        }
    }

}
