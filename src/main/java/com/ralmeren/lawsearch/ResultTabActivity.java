/*
 * Hosts four result-list activities as tabs of a TabHost and keeps their search parameters and
 * reload state in step. onCreate reads keyword, username, court and index from the launching
 * Intent and copies the first three into static fields of all four list activities before the tabs
 * are built. It then replaces each tab indicator's click handling with its own code, which
 * restyles the indicators, switches tabs and reloads a list only when it is marked stale. The
 * flag_tab fields carry that stale state across clicks. The search button always reloads the first
 * tab and marks the other three stale, so each re-queries with the new box text only when opened.
 */
package com.ralmeren.lawsearch;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.telvefen.sdls.R;

public class ResultTabActivity extends ActivityGroup {
	
	/**
	 * Set in onCreate to the most recently created instance.
	 */
	public static  ResultTabActivity self;
	public TabHost tabHost;	
	LinearLayout frame2, frame3, frame4,frame5,frame6;
	RelativeLayout menu_backgroud2,menu_backgroud3,menu_backgroud4,menu_backgroud5;
	TextView image2,image3,image4,image5;
	String keyword;
	String username;
	String court;
	String index;
	String checkon;
	public TabWidget tabWidget;
	/**
	 * flag_tab1..flag_tab4 belong to tab indexes 0..3. A value of 1 means the tab's list is stale
	 * and its next click reloads it from the search box. A value of 0 means it is current.
	 */
	public int flag_tab1 = 0;
	public int flag_tab2 = 0;
	public int flag_tab3 = 0;
	public int flag_tab4 = 0;
    private EditText searchListKeyWord;
	private TextView searchListSearchButton;
	private TextView searchListBackButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.law_result_tab);
		self = this;
		searchListKeyWord = (EditText) findViewById(R.id.search_list_key_word);
		searchListSearchButton = (TextView) findViewById(R.id.search_list_searchButton);
		searchListBackButton = (TextView) findViewById(R.id.search_list_backButton);
		// The list is cleared and reset to page 1 with a count of 0 before getLaws, so the new
		// query's results do not mix with the old ones.
		searchListSearchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTab(0);
				menu_backgroud2.setBackgroundResource(R.drawable.law_tab_small_on);
				menu_backgroud3.setBackgroundResource(R.drawable.law_tab_small);
				menu_backgroud4.setBackgroundResource(R.drawable.law_tab_small);
				menu_backgroud5.setBackgroundResource(R.drawable.law_tab_small);
				image3.setTextColor(Color.parseColor("#404040"));
				image4.setTextColor(Color.parseColor("#404040"));
				image5.setTextColor(Color.parseColor("#404040"));
				image2.setTextColor(Color.parseColor("#fd6b54"));
				
				ResultList1Activity.self.data.clear();
				ResultList1Activity.self.page = 1;
				ResultList1Activity.self.dataCount = 0;
				ResultList1Activity.keyword = searchListKeyWord.getText().toString();
				ResultList1Activity.self.getLaws();
				// Tab 0 has just been reloaded. Tabs 1 to 3 still hold results for the old
				// keyword, so they are marked stale.
				flag_tab1 = 0;
				flag_tab2 = 1;
				flag_tab3 = 1;
				flag_tab4 = 1;
			}
		});
		searchListBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ResultTabActivity.this.finish();
			}
		});
		// getStringExtra gives null for an absent extra, and that null flows into setText and the
		// static fields unchanged.
		Intent intent = this.getIntent();
		keyword = intent.getStringExtra("keyword");
		username = intent.getStringExtra("username");
		court = intent.getStringExtra("court");
		index = intent.getStringExtra("index");
		checkon = intent.getStringExtra("checkon");
		searchListKeyWord.setText(keyword);
		
		// The static fields are filled before any addTab, so the values are already in place if a
		// list activity reads them as it starts.
		ResultList1Activity.keyword = keyword;
		ResultList1Activity.username = username;
		ResultList1Activity.court = court;

		ResultList2Activity.keyword = keyword;
		ResultList2Activity.username = username;
		ResultList2Activity.court = court;

		ResultList3Activity.keyword = keyword;
		ResultList3Activity.username = username;
		ResultList3Activity.court = court;

		ResultList4Activity.keyword = keyword;
		ResultList4Activity.username = username;
		ResultList4Activity.court = court;

		Intent i1 = new Intent(this, ResultList1Activity.class);
		Intent i2 = new Intent(this, ResultList2Activity.class);
		Intent i3 = new Intent(this, ResultList3Activity.class);
		Intent i4 = new Intent(this, ResultList4Activity.class);
		
		// 初始化TabHost容器  
		tabHost = (TabHost) findViewById(R.id.select);
		// A TabHost whose tabs use Intent content needs setup with the LocalActivityManager before
		// addTab, or addTab throws.
		tabHost.setup(this.getLocalActivityManager());
		
		// All four indicators come from the same layout. Each frame is inflated separately, and
		// findViewById on that frame reaches only its own menu view and background.
		frame2 = (LinearLayout) getLayoutInflater().inflate(R.layout.law_result_top, null);
		image2 = (TextView)frame2.findViewById(R.id.menu);
		menu_backgroud2 = (RelativeLayout)frame2.findViewById(R.id.menu_backgroud);
		image2.setText("全部法规");
		
		frame3 = (LinearLayout) getLayoutInflater().inflate(R.layout.law_result_top, null);
		image3 = (TextView)frame3.findViewById(R.id.menu);
		menu_backgroud3 = (RelativeLayout)frame3.findViewById(R.id.menu_backgroud);
		image3.setText("中央法律法规");
		// Only image3 to image5 are made transparent, so image2 keeps the layout's background.
		image3.setBackgroundColor(Color.TRANSPARENT);
		
		frame4 = (LinearLayout) getLayoutInflater().inflate(R.layout.law_result_top, null);
		image4 = (TextView)frame4.findViewById(R.id.menu);
		menu_backgroud4 = (RelativeLayout)frame4.findViewById(R.id.menu_backgroud);
		image4.setText("地方法规");
		image4.setBackgroundColor(Color.TRANSPARENT);
		
		frame5 = (LinearLayout) getLayoutInflater().inflate(R.layout.law_result_top, null);
		image5 = (TextView)frame5.findViewById(R.id.menu);
		menu_backgroud5 = (RelativeLayout)frame5.findViewById(R.id.menu_backgroud);
		image5.setText("法院文件");
		image5.setBackgroundColor(Color.TRANSPARENT);
		
		// The order of these addTab calls fixes the indexes 0 to 3 that setCurrentTab and
		// getChildAt use throughout.
		tabHost.addTab(tabHost.newTabSpec("1").setContent(i1).setIndicator(frame2));
		tabHost.addTab(tabHost.newTabSpec("2").setContent(i2).setIndicator(frame3));
		tabHost.addTab(tabHost.newTabSpec("3").setContent(i3).setIndicator(frame4));
		tabHost.addTab(tabHost.newTabSpec("4").setContent(i4).setIndicator(frame5));
		
		tabWidget = tabHost.getTabWidget();
		// A custom click listener on the indicator replaces the TabHost's own switching. Each
		// handler must therefore call setCurrentTab itself and repaint all four indicators.
		tabWidget.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                
            @Override
            public void onClick(View v) {
            	// The selected tab gets law_tab_small_on and text #fd6b54, and the other three get
            	// law_tab_small and #404040.
            	menu_backgroud2.setBackgroundResource(R.drawable.law_tab_small_on);
				menu_backgroud3.setBackgroundResource(R.drawable.law_tab_small);
				menu_backgroud4.setBackgroundResource(R.drawable.law_tab_small);
				menu_backgroud5.setBackgroundResource(R.drawable.law_tab_small);
            	image3.setTextColor(Color.parseColor("#404040"));
				image4.setTextColor(Color.parseColor("#404040"));
				image5.setTextColor(Color.parseColor("#404040"));
				image2.setTextColor(Color.parseColor("#fd6b54"));
		            tabHost.setCurrentTab(0);
		            // Username and court are restored from the Intent values on every click. Keyword
		            // is kept as loaded unless the tab is stale, when the block below sets it from
		            // the text in the search box.
		            ResultList1Activity.username = username;
		            ResultList1Activity.court = court;
		            // After a search, flag_tab1 stays 0, so a tap only switches tabs. If the
		            // activity started on another tab, flag_tab1 is 1, so the first tap reloads
		            // with the box text and clears the flag, and later taps only switch.
		            if(flag_tab1==1){
		            	ResultList1Activity.self.data.clear();
						ResultList1Activity.self.page = 1;
						ResultList1Activity.self.dataCount = 0;
						ResultList1Activity.keyword = searchListKeyWord.getText().toString();
						ResultList1Activity.self.getLaws();
						flag_tab1 = 0;
		            }
            }
        });
		tabWidget.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                
            @Override
            public void onClick(View v) {
            	menu_backgroud2.setBackgroundResource(R.drawable.law_tab_small);
				menu_backgroud3.setBackgroundResource(R.drawable.law_tab_small_on);
				menu_backgroud4.setBackgroundResource(R.drawable.law_tab_small);
				menu_backgroud5.setBackgroundResource(R.drawable.law_tab_small);
		        image2.setTextColor(Color.parseColor("#404040"));
				image4.setTextColor(Color.parseColor("#404040"));
				image5.setTextColor(Color.parseColor("#404040"));
				image3.setTextColor(Color.parseColor("#fd6b54"));
		            tabHost.setCurrentTab(1);
		            // Same pattern as tab 0, keyed to flag_tab2 and ResultList2Activity.
		            ResultList2Activity.username = username;
		            ResultList2Activity.court = court;
		            if(flag_tab2==1){
		            	ResultList2Activity.self.data.clear();
		            	ResultList2Activity.self.dataCount = 0;
		            	ResultList2Activity.self.page = 1;
		            	ResultList2Activity.keyword = searchListKeyWord.getText().toString();
		            	ResultList2Activity.self.getLaws();
		            	flag_tab2 = 0;
		            }
            }
        });
		tabWidget.getChildAt(2).setOnClickListener(new View.OnClickListener() {
                
            @Override
            public void onClick(View v) {
            	menu_backgroud2.setBackgroundResource(R.drawable.law_tab_small);
				menu_backgroud3.setBackgroundResource(R.drawable.law_tab_small);
				menu_backgroud4.setBackgroundResource(R.drawable.law_tab_small_on);
				menu_backgroud5.setBackgroundResource(R.drawable.law_tab_small);
            	image2.setTextColor(Color.parseColor("#404040"));
				image3.setTextColor(Color.parseColor("#404040"));
				image5.setTextColor(Color.parseColor("#404040"));
				image4.setTextColor(Color.parseColor("#fd6b54"));
		            tabHost.setCurrentTab(2);
		            // Same pattern, keyed to flag_tab3 and ResultList3Activity.
		            ResultList3Activity.username = username;
		            ResultList3Activity.court = court;
		            if(flag_tab3==1){
		            	ResultList3Activity.self.data.clear();
		            	ResultList3Activity.self.dataCount = 0;
		            	ResultList3Activity.self.page = 1;
		            	ResultList3Activity.keyword = searchListKeyWord.getText().toString();
		            	ResultList3Activity.self.getLaws();
		            	flag_tab3 = 0;
		            }
            }
        });
		tabWidget.getChildAt(3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	menu_backgroud2.setBackgroundResource(R.drawable.law_tab_small);
            	menu_backgroud3.setBackgroundResource(R.drawable.law_tab_small);
            	menu_backgroud4.setBackgroundResource(R.drawable.law_tab_small);
            	menu_backgroud5.setBackgroundResource(R.drawable.law_tab_small_on);
            	image2.setTextColor(Color.parseColor("#404040"));
            	image3.setTextColor(Color.parseColor("#404040"));
            	image4.setTextColor(Color.parseColor("#404040"));
            	image5.setTextColor(Color.parseColor("#fd6b54"));
            	tabHost.setCurrentTab(3);
            	// Same pattern, keyed to flag_tab4 and ResultList4Activity.
            	ResultList4Activity.username = username;
            	ResultList4Activity.court = court;
            	if(flag_tab4==1){
            		ResultList4Activity.self.data.clear();
            		ResultList4Activity.self.dataCount = 0;
            		ResultList4Activity.self.page = 1;
            		ResultList4Activity.keyword = searchListKeyWord.getText().toString();
            		ResultList4Activity.self.getLaws();
            		flag_tab4 = 0;
            	}
            }
        });
		
		// "index" selects the starting tab: "2" gives tab 1, "3" gives tab 2, "4" gives tab 3, and
		// null or any other value gives tab 0. The chosen tab loads immediately and the other tabs are marked
		// stale.
		if("3".equals(index)){
			flag_tab1 = 1;
			flag_tab2 = 1;
			flag_tab3 = 0;
			flag_tab4 = 1;
			tabHost.setCurrentTab(2);
			// The first load takes the keyword from the Intent, which still equals the search-box
			// text at this point.
			ResultList3Activity.keyword = keyword;
			ResultList3Activity.username = username;
			ResultList3Activity.court = court;
			ResultList3Activity.self.getLaws();
			// Only the chosen indicator is highlighted here. The others keep their inflated
			// styling until a click repaints all four.
			image4.setTextColor(Color.parseColor("#fd6b54"));
			menu_backgroud4.setBackgroundResource(R.drawable.law_tab_small_on);
		}else if("4".equals(index)){
			flag_tab1 = 1;
			flag_tab2 = 1;
			flag_tab3 = 1;
			flag_tab4 = 0;
			tabHost.setCurrentTab(3);
			ResultList4Activity.keyword = keyword;
			ResultList4Activity.username = username;
			ResultList4Activity.court = court;
			ResultList4Activity.self.getLaws();
			image5.setTextColor(Color.parseColor("#fd6b54"));
			menu_backgroud5.setBackgroundResource(R.drawable.law_tab_small_on);
		}else if("2".equals(index)){
			flag_tab1 = 1;
			flag_tab2 = 0;
			flag_tab3 = 1;
			flag_tab4 = 1;
			tabHost.setCurrentTab(1);
			ResultList2Activity.keyword = keyword;
			ResultList2Activity.username = username;
			ResultList2Activity.court = court;
			ResultList2Activity.self.getLaws();
			image3.setTextColor(Color.parseColor("#fd6b54"));
			menu_backgroud3.setBackgroundResource(R.drawable.law_tab_small_on);
		}else{
			// Tab 0 is already current after the first addTab, so this branch can call getLaws
			// before setCurrentTab(0). The other branches switch tabs first.
			flag_tab1 = 0;
			flag_tab2 = 1;
			flag_tab3 = 1;
			flag_tab4 = 1;
			ResultList1Activity.keyword = keyword;
			ResultList1Activity.username = username;
			ResultList1Activity.court = court;
			ResultList1Activity.self.getLaws();
			tabHost.setCurrentTab(0);
			image2.setTextColor(Color.parseColor("#fd6b54"));
			menu_backgroud2.setBackgroundResource(R.drawable.law_tab_small_on);
		}
	}
}
