/*
 * Member-benefit menu screen with nine tiles, ly_0 to ly_8, plus back and search buttons. Each
 * tile starts another activity with a "flag" extra. The first four open MemberRewardListActivity,
 * which uses the flag for its title and its paged request; the other five open
 * AllNoticeDetailActivity with a flag and a ready-made title. Nothing is loaded on this screen
 * itself.
 */
package com.telvefen.sdls.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MemberRewardMainActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ll_back)
    private LinearLayout ll_back;
    @ViewInject(R.id.iv_search)
    private ImageView iv_search;
    @ViewInject(R.id.ly_0)
    private LinearLayout ly_0;
    @ViewInject(R.id.ly_1)
    private LinearLayout ly_1;
    @ViewInject(R.id.ly_2)
    private LinearLayout ly_2;
    @ViewInject(R.id.ly_3)
    private LinearLayout ly_3;
    @ViewInject(R.id.ly_4)
    private LinearLayout ly_4;
    @ViewInject(R.id.ly_5)
    private LinearLayout ly_5;
    @ViewInject(R.id.ly_6)
    private LinearLayout ly_6;
    @ViewInject(R.id.ly_7)
    private LinearLayout ly_7;
    @ViewInject(R.id.ly_8)
    private LinearLayout ly_8;

    @Override
    public void initView() {
        // setListener dereferences every injected field, so the layout is expected to define all
        // eleven ids listed above.
        setContentView(R.layout.activity_member_reward);
        ViewUtils.inject(this);
    }

    @Override
    public void setListener() {
        // Every clickable view shares this activity as its listener, and onClick tells them apart
        // by view id.
        ll_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        ly_0.setOnClickListener(this);
        ly_1.setOnClickListener(this);
        ly_2.setOnClickListener(this);
        ly_3.setOnClickListener(this);
        ly_4.setOnClickListener(this);
        ly_5.setOnClickListener(this);
        ly_6.setOnClickListener(this);
        ly_7.setOnClickListener(this);
        ly_8.setOnClickListener(this);
    }

    /**
     * No request is made here; this screen only routes clicks.
     */
    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Clicks on views not listed below are ignored, because the switch has no default branch.
        switch (v.getId()) {
            case R.id.iv_search:
                startActivity(new Intent(context, LawExpressActivity.class));
                break;

            case R.id.ll_back:
                finish();
                break;

            // The flags of these four tiles match the ones that MemberRewardListActivity.initTitle
            // knows (zybx, lsbx, hzj, lstj). A flag outside that set would leave that screen's
            // layout title in place, although the flag would still be sent to the server.
            case R.id.ly_0:
                Intent intent1= new Intent(context, MemberRewardListActivity.class);
                intent1.putExtra("flag", "zybx");
                startActivity(intent1);
                break;

            case R.id.ly_1:
                Intent intent2= new Intent(context, MemberRewardListActivity.class);
                intent2.putExtra("flag", "lsbx");
                startActivity(intent2);
                break;

            case R.id.ly_2:
                Intent intent3= new Intent(context, MemberRewardListActivity.class);
                intent3.putExtra("flag", "hzj");
                startActivity(intent3);
                break;

            case R.id.ly_3:
                Intent intent4= new Intent(context, MemberRewardListActivity.class);
                intent4.putExtra("flag", "lstj");
                startActivity(intent4);
                break;

            // These five tiles go to AllNoticeDetailActivity and pass both a "flag" and a display
            // "title", whereas the list tiles send only the flag.
            case R.id.ly_4:
                Intent intent5= new Intent(context, AllNoticeDetailActivity.class);
                intent5.putExtra("flag", "bdfb");
                intent5.putExtra("title", "北大法宝法规、案例、期刊检索");
                startActivity(intent5);
                break;

            case R.id.ly_5:
                Intent intent6= new Intent(context, AllNoticeDetailActivity.class);
                intent6.putExtra("flag", "sztsg");
                intent6.putExtra("title", "律师数字图书馆");
                startActivity(intent6);
                break;

            case R.id.ly_6:
                Intent intent7= new Intent(context, AllNoticeDetailActivity.class);
                intent7.putExtra("flag", "fztg");
                intent7.putExtra("title", "服装团购服务");
                startActivity(intent7);
                break;

            case R.id.ly_7:
                Intent intent8= new Intent(context, AllNoticeDetailActivity.class);
                intent8.putExtra("flag", "dbbz");
                intent8.putExtra("title", "大病再诊断保障");
                startActivity(intent8);
                break;

            // "rjtg" appears in none of the title maps in these files; its title travels only in
            // the "title" extra.
            case R.id.ly_8:
                Intent intent9= new Intent(context, AllNoticeDetailActivity.class);
                intent9.putExtra("flag", "rjtg");
                intent9.putExtra("title", "软件团购服务");
                startActivity(intent9);
                break;

        }
    }
}
