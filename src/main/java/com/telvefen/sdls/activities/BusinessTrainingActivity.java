package com.telvefen.sdls.activities;

import android.os.Build;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.fragment.businesstraining.NetTrainingFragment;
import com.telvefen.sdls.fragment.businesstraining.SpotTrainingFragment;
import com.telvefen.sdls.fragment.businesstraining.TrainingRecordFragment;
import com.telvefen.sdls.fragment.businesstraining.VideoTrainingFragment;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.pagerindicator.IconPagerAdapter;
import com.telvefen.sdls.pagerindicator.TabPageIndicator;

import java.util.LinkedHashMap;

public class BusinessTrainingActivity extends BaseActivity {

    private static final String[] TITLES = new String[]{"现场培训", "网络培训", "视频培训",
            "培训记录"};
    private static final String[] FRAGMENS = new String[]{SpotTrainingFragment.class.getName(),
            NetTrainingFragment.class.getName(), VideoTrainingFragment.class.getName(),
            TrainingRecordFragment.class.getName()};
    private ViewPager pager;
    private FragmentPagerAdapter mAdapter;
    private TabPageIndicator indicator;
    private SpotTrainingFragment mSpotTrainingFragment;
    private NetTrainingFragment mNetTrainingFragment;
    private VideoTrainingFragment mVideoTrainingFragment;
    private TrainingRecordFragment mTrainingRecordFragment;
    private int[] unread = new int[]{0, 0, 0, 0};
    @Override
    public void initView() {
        setContentView(R.layout.business_tranining_layout);

        this.initTitleBar();
        this.setTitleBarTitle("业务培训");

        unread[0] = getIntent().getExtras().getInt("unread0");
        unread[1] = getIntent().getExtras().getInt("unread1");
        unread[2] = getIntent().getExtras().getInt("unread2");
        mAdapter = new BusinessTrainingAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(mAdapter);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
    }

    @Override
    public void setListener() {
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void initData() {
        saveModLog();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (pager != null && pager.getCurrentItem() == 1)
            recreate();
    }

    /**
     *  模块日志
     *  LogService/saveModLog
     */
    private void saveModLog(){
        checkNetworkAvailable();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("uid", LayerApplication.getInstance().uid);
        params.put("parnt", LayerApplication.mUser.parnt);
        params.put("osv", Build.VERSION.RELEASE);
        params.put("os", Build.MODEL);
        params.put("type", "4");
        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(String reponse) {
                Log.i("aaa", "" + reponse);
            }

            @Override
            public void onFailure() {
                Log.i("aaa", "");
            }
        }).asyncSoapRequest("saveModLog", "LogService", params);
    }

    private Fragment getFragmentFromFactory(String tag) {

        if (SpotTrainingFragment.TAG.equals(tag)) {
            if (mSpotTrainingFragment == null) {
                mSpotTrainingFragment = SpotTrainingFragment.newInstance();
            }
            return mSpotTrainingFragment;
        } else if (NetTrainingFragment.TAG.equals(tag)) {
            if (mNetTrainingFragment == null) {
                mNetTrainingFragment = NetTrainingFragment.newInstance();
            }
            return mNetTrainingFragment;
        } else if (VideoTrainingFragment.TAG.equals(tag)) {
            if (mVideoTrainingFragment == null) {
                mVideoTrainingFragment = VideoTrainingFragment.newInstance();
            }
            return mVideoTrainingFragment;
        } else if (TrainingRecordFragment.TAG.equals(tag)) {
            if (mTrainingRecordFragment == null) {
                mTrainingRecordFragment = TrainingRecordFragment.newInstance();
            }
            return mTrainingRecordFragment;
        }
        return null;
    }

    class BusinessTrainingAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

        public BusinessTrainingAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getRedPointTopRight(int index) {
            return unread[index];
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
    }

}
