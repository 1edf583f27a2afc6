/*
 * Shows an update notice in the law_activity_update_dialog layout, with HTML-formatted, scrollable
 * text. Its single button dismisses the dialog, opens updateURL with an ACTION_VIEW intent and
 * then kills the app's own process. setUpdateURL must be called before the button is pressed,
 * because openURL reads the field only at click time.
 */
package com.ralmeren.lawsearch.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvefen.sdls.R;

public class UpdateDialog extends AlertDialog {
    TextView promptButton;
    TextView promptText;
    AlertDialog ad;
    Context context;
    String updateURL ="";
    public UpdateDialog(Context context) {
        super(context);
        this.context = context;
        ad = new AlertDialog.Builder(context).create();
        ad.show();
        Window window = ad.getWindow();
        window.setContentView(R.layout.law_activity_update_dialog);

        promptButton = (TextView)window.findViewById(R.id.prompt_button);
        promptText = (TextView)window.findViewById(R.id.prompt_text);



        promptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                openURL();
                // The process is ended right after the intent is sent, so the app does not keep
                // running once the button has been pressed.
                android.os.Process.killProcess(android.os.Process.myPid());

            }
        });
    }


    /**
     * Lets the system choose an app for the address: ACTION_VIEW with the parsed Uri opens
     * whatever handles that scheme.
     */
    public void openURL() {
        //接收的软件地址使用Uri来进行解析
        Uri uri = Uri.parse(updateURL);
        //根据Uri中的ACTION属性和uri作用的位置封装intent
        Intent it = new Intent(Intent.ACTION_VIEW,uri);
        //启动intent
        context.startActivity(it);
    }
    /**
     * Renders the text as HTML and makes the view scroll, so a long notice can be read inside the
     * fixed dialog.
     */
    public void setText(String text){
        Html.fromHtml(text);
        promptText.setMovementMethod(ScrollingMovementMethod.getInstance());
        promptText.setText(Html.fromHtml(text));
    }
    public void setUpdateURL(String url){
        updateURL = url;
    }

}
