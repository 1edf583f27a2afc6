/*
 * Shows a two-button confirmation dialog in the law_activity_dialog2 layout. The first button
 * dismisses the dialog and calls addCollectionLaw; the second only dismisses it. setMap and
 * sethandler must be called before the first button is pressed, because addCollectionLaw passes
 * the stored map and handler to a new HttpClintGet.
 */
package com.ralmeren.lawsearch.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvefen.sdls.R;

import java.util.Map;

public class PromptDialog2 extends AlertDialog{
	TextView promptButton;
	TextView promptButton2;
	TextView promptText;
	AlertDialog ad;
	Context context;
	Map map;
	Handler handler;
	public PromptDialog2(Context context) {
		super(context);
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.law_activity_dialog2);

		promptButton = (TextView)window.findViewById(R.id.prompt_button);
		promptButton2 = (TextView)window.findViewById(R.id.prompt_button2);
		promptText = (TextView)window.findViewById(R.id.prompt_text);

		promptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
				addCollectionLaw();
			}
		});
		promptButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
	}
	public void setText(String text){
		promptText.setText(text);
	}

	public void setMap(Map map){
		this.map = map;
	}
	public void sethandler(Handler handler){
		this.handler = handler;
	}
	


	/**
	 * A null map fails at once on map.get inside HttpClintGet, while a null handler fails only
	 * later, when a reply comes back.
	 */
	public void addCollectionLaw() {
		HttpClintGet client = new HttpClintGet(handler);
		client.addCollectionLaw(map);
	}
	
}
