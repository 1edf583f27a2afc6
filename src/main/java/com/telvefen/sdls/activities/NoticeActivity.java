/*
 * Shows notices in eight swipeable tabs, one for all notices and one for each type, with a tab
 * indicator bound to the pager. TITLES and mFragments are parallel arrays: the adapter takes
 * titles, fragments and the page count from them by the same index, so a new tab must be added to
 * both at the same position.
 */
package com.telvefen.sdls.activities;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvefen.sdls.R;
import com.telvefen.sdls.fragment.notice.AllNoticeFragment;
import com.telvefen.sdls.fragment.notice.ApplyNoticeFragment;
import com.telvefen.sdls.fragment.notice.HintNoticeFragment;
import com.telvefen.sdls.fragment.notice.ImportanceNoticeFragment;
import com.telvefen.sdls.fragment.notice.PracticeNoticeFragment;
import com.telvefen.sdls.fragment.notice.PublicityNoticeFragment;
import com.telvefen.sdls.fragment.notice.TrainNoticeFragment;
import com.telvefen.sdls.fragment.notice.TranspondNoticeFragment;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.pagerindicator.IconPagerAdapter;
import com.telvefen.sdls.pagerindicator.TabPageIndicator;

/**
 * 通知公告：全部及各类型(001-007)公告的分页列表
 */
public class NoticeActivity extends BaseActivity {

	private static final String[] TITLES = new String[] { "全部", "重要", "提请", "培训", "执业", "提示", "宣传", "转发" };
	/**
	 * Built once per activity instance, and getItem hands out these same objects rather than
	 * creating new ones.
	 */
	private final Fragment[] mFragments = new Fragment[] { AllNoticeFragment.newInstance(),
			ImportanceNoticeFragment.newInstance(), ApplyNoticeFragment.newInstance(),
			TrainNoticeFragment.newInstance(), PracticeNoticeFragment.newInstance(),
			HintNoticeFragment.newInstance(), PublicityNoticeFragment.newInstance(),
			TranspondNoticeFragment.newInstance() };
	private ViewPager pager;
	private TabPageIndicator indicator;

	@Override
	public void initView() {
		setContentView(R.layout.activity_notice);
		initTitleBar();
		setTitleBarTitle("通知公告");
		showOrDismissRightIcon(View.INVISIBLE);
		pager = (ViewPager) findViewById(R.id.pager);
		// A limit of 7 keeps all eight pages alive once created, so swiping between tabs does not
		// destroy their fragments.
		pager.setOffscreenPageLimit(TITLES.length - 1);
		pager.setAdapter(new NoticeAdapter(getSupportFragmentManager()));
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
	}

	@Override
	public void setListener() {
	}

	@Override
	public void initData() {
	}

	class NoticeAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

		public NoticeAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments[position];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getIconResId(int index) {
			return 0;
		}

		@Override
		public int getRedPointTopRight(int index) {
			return 0;
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}
	}
}
