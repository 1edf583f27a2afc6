/*
 * Shows a one-button message dialog built like PromptDialog but with the law_activity_dialog3
 * layout. The constructor shows an inner AlertDialog immediately and wires the button to dismiss
 * it. The setters then change the message, the title text and the title background of the visible
 * dialog.
 */
package com.ralmeren.lawsearch.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvefen.sdls.R;

public class PromptDialog4 extends AlertDialog{
	TextView promptButton;
	TextView promptText;
	TextView prompt_title;

	TextView prompt_title_text;
	AlertDialog ad;
	Context context;
	public PromptDialog4(Context context) {
		super(context);
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		// The layout is set after show() so that it replaces the content the AlertDialog installs
		// when it first shows.
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.law_activity_dialog3);

		promptButton = (TextView)window.findViewById(R.id.prompt_button);
		promptText = (TextView)window.findViewById(R.id.prompt_text);
		prompt_title = (TextView)window.findViewById(R.id.prompt_title);
		prompt_title_text = (TextView)window.findViewById(R.id.prompt_title_text);


		promptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
	}
	public void setText(String text){
		promptText.setText(text);
	}
	public void setTitleText(String text){
		prompt_title_text.setText(text);
	}
	public void setTitleTip(){
		prompt_title.setBackgroundResource(R.drawable.law_version_title_icon);
	}
}
