/*
 * Hosts a two-tab pager of news and study fragments that show unread badges. initView reads two
 * unread counts from the launching intent, shows a search icon that opens LawExpressActivity, and
 * attaches ProfessionalFieldAdapter to the ViewPager and then the TabPageIndicator. The adapter
 * maps each position to a title, to a fragment created on demand by getFragmentFromFactory, and to
 * a badge count from unread. TITLES, FRAGMENS and unread are read by the same index and must keep
 * the same length.
 */
package com.telvefen.sdls.activities;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.fragment.professionalfield.LatestNewsFragment;
import com.telvefen.sdls.fragment.professionalfield.ProfessionalStudyFragment;
import com.telvefen.sdls.pagerindicator.IconPagerAdapter;
import com.telvefen.sdls.pagerindicator.TabPageIndicator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 专业领域
 */
public class ProfessionalFieldActivity extends BaseActivity{

    @ViewInject(R.id.iv_right)
    private ImageView iv_right;
    @ViewInject(R.id.ll_right)
    private LinearLayout ll_right;

    /**
     * Index 0 is the news tab and index 1 the study tab, matching FRAGMENS position for position.
     */
    private static final String[] TITLES = new String[] { "最新动态", "业务研究"};
    private static final String[] FRAGMENS = new String[] { LatestNewsFragment.class.getName(),
            ProfessionalStudyFragment.class.getName()};
    /** 最新动态 */
    private LatestNewsFragment mLatestNewsFragment;
    /** 业务研究 */
    private ProfessionalStudyFragment mProfessionalStudyFragment;

    private ViewPager pager;
    private TabPageIndicator indicator;
    private FragmentPagerAdapter mAdapter;
    /**
     * Badge count per tab; each stays 0 unless the intent supplies a value.
     */
    private int[] unread = new int[] { 0, 0 };

    private Intent intent;

    @Override
    public void initView() {
        setContentView(R.layout.professional_field_layout);
        initTitleBar();
        setTitleBarTitle("专业领域");
        // getExtras returns null when the intent has no extras, so this screen must be started
        // with an extras bundle; a key missing from it reads as 0.
        unread[0] = getIntent().getExtras().getInt("unread0");
        unread[1] = getIntent().getExtras().getInt("unread1");
        ViewUtils.inject(this);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setImageResource(R.drawable.main_title_search_right);

        mAdapter = new ProfessionalFieldAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(mAdapter);

        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
    }

    @Override
    public void setListener() {
        ll_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new Intent is built on every tap and stored in the field.
                intent = new Intent(context, LawExpressActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
    }

    /**
     * A match relies on each fragment's TAG equalling the class name stored in FRAGMENS, and any
     * other tag returns null. Each fragment is created on its first request and the same instance
     * is returned afterwards.
     */
    private Fragment getFragmentFromFactory(String tag) {
        if (LatestNewsFragment.TAG.equals(tag)) {
            if (mLatestNewsFragment == null) {
                mLatestNewsFragment = LatestNewsFragment.newInstance();
            }
            return mLatestNewsFragment;
        }else if (ProfessionalStudyFragment.TAG.equals(tag)) {
            if (mProfessionalStudyFragment == null) {
                mProfessionalStudyFragment = ProfessionalStudyFragment.newInstance();
            }
            return mProfessionalStudyFragment;
        }else {
            return null;
        }

    }

    class ProfessionalFieldAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

        public ProfessionalFieldAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The modulo wraps positions past the end: position 3 gives 3 % 2 = 1, the study
            // fragment.
            return getFragmentFromFactory(FRAGMENS[position % FRAGMENS.length]);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Upper-casing leaves the Chinese titles unchanged.
            return TITLES[position % TITLES.length].toUpperCase();
        }

        @Override
        public int getIconResId(int index) {
            return 0;
        }

        @Override
        public int getCount() {
            // The tab count comes from TITLES alone, so FRAGMENS and unread need at least as many
            // entries.
            return TITLES.length;
        }

        @Override
        public int getRedPointTopRight(int index) {
            Log.d("Professional", "unread index is " + index +" value is " + unread[index]);
            // There is no modulo here, unlike getItem, so index must be 0 or 1 or the array read
            // throws.
            return unread[index];
        }

    }

}
