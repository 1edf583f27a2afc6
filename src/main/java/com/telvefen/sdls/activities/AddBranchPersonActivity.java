/*
 * Adds a new branch member or edits an existing one, depending on whether a BranchPerson arrived
 * in the starting Intent. initData copies that person's fields into the inputs and remembers its
 * id. The save control checks name and duty, then updateSoapData packs the three values into one
 * record and sends it to updateInfo. On a success reply the activity hands the saved person back
 * to its caller with RESULT_OK and finishes; any other reply only shows a toast and keeps the form
 * open.
 */
package com.telvefen.sdls.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvefen.sdls.LayerApplication;
import com.telvefen.sdls.R;
import com.telvefen.sdls.base.BaseActivity;
import com.telvefen.sdls.model.BranchPerson;
import com.telvefen.sdls.model.LawFirmInfo;
import com.telvefen.sdls.net.AsyncSoapRequestUtils;
import com.telvefen.sdls.net.SoapHandlerResponseInterface;
import com.telvefen.sdls.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：添加或修改支部成员
 */


public class AddBranchPersonActivity extends BaseActivity {

    @ViewInject(R.id.tv_lawyer_name)
    private EditText tv_lawyer_name;

    @ViewInject(R.id.ll_lawyer_name_delete)
    private LinearLayout ll_lawyer_name_delete;//清除律师名字按钮

    @ViewInject(R.id.tv_duty)
    private EditText tv_duty;

    @ViewInject(R.id.tv_remark)
    private EditText tv_remark;

    @ViewInject(R.id.ll_duty_delete)
    private LinearLayout ll_duty_delete;//清除职务按钮

    @ViewInject(R.id.ll_complete)
    private LinearLayout llComplete;//保存

    private BranchPerson branchPerson;

    /**
     * Null for a new member and set from the incoming person when editing. Whether it is null at
     * reply time decides both the "added" or "modified" toast and whether the returned person gets
     * the server's id or the existing one.
     */
    private String id;

    protected Intent mIntent;


    @Override
    public void initView() {
        setContentView(R.layout.add_branch_person_layout);
        initTitleBar();
        setTitleBarTitle("支部组成人员信息");
        // The right-hand title bar icon is hidden; saving goes through ll_complete instead.
        showOrDismissRightIcon(View.INVISIBLE);
        ViewUtils.inject(this);
    }

    @Override
    public void setListener() {
        // Both required fields get the same clear-button wiring; the remark field has none.
        initListener(tv_lawyer_name, ll_lawyer_name_delete);
        initListener(tv_duty, ll_duty_delete);
        llComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name is checked before duty, and the first empty one stops the save. Trimming
                // makes whitespace-only input count as empty, and setText(null) wipes those
                // spaces.
                if (TextUtils.isEmpty(tv_lawyer_name.getText().toString().trim())) {
                    tv_lawyer_name.requestFocus();
                    tv_lawyer_name.setText(null);
                    ToastUtils.showCenterBeautifulToast(context, "请输入律师名字",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(tv_duty.getText().toString().trim())) {
                    tv_duty.requestFocus();
                    tv_duty.setText(null);
                    ToastUtils.showCenterBeautifulToast(context, "请输入律师职务",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Values are passed trimmed. The remark is optional and may be an empty string.
                updateSoapData(tv_lawyer_name.getText().toString().trim(),
                        tv_duty.getText().toString().trim(),
                        tv_remark.getText().toString().trim());


            }
        });
    }

    @Override
    public void initData() {
        // Reading the extra here, after initView has injected the views, lets the fields be
        // filled. With no extra the form stays blank and id stays null.
        BranchPerson branchPerson =(BranchPerson) getIntent().getSerializableExtra("branchPerson");
        this.branchPerson=branchPerson;
        if(branchPerson!=null){
            tv_lawyer_name.setText(branchPerson.name);
            tv_duty.setText(branchPerson.post);
            tv_remark.setText(branchPerson.reamrk);
            this.id=branchPerson.id;
        }

    }

    protected void updateSoapData(final String name, final String post, final String reamrk) {
        checkNetworkAvailable();
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // For a new member zbcy.id is null. xid is taken from the logged-in user held on the
        // application object.
        LawFirmInfo.Zbcy zbcy = new LawFirmInfo.Zbcy();
        zbcy.id = id;
        zbcy.xid = LayerApplication.mUser.id;
        zbcy.bglx = "25";
        // The three values are joined with the "#%" separator in name, post, remark order. For
        // example, name A, post B and an empty remark give "A#%B#%".
        zbcy.bgxx = name+"#%"  + post+ "#%"  + reamrk;
        Gson gson = new Gson();
        String attrJson = gson.toJson(zbcy);
        params.put("attrJson", attrJson);
        new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(String reponse) {

                try {
                    JSONObject jsonObject = new JSONObject(reponse);
                    String error = jsonObject.optString("error");
                    // Success is signalled by error equal to "0". Anything else, including a
                    // missing key (read as an empty string), takes the database-error branch.
                    if (("0").equals(error)) {
                        String id = jsonObject.optString("id");
                        mIntent = new Intent(context, BranchPersonsActivity.class);
                        Bundle bundle = new Bundle();
                        BranchPerson branchPerson = new BranchPerson();
                        // The returned person carries the server's new id when adding and the
                        // existing id when editing, together with the trimmed values just sent, so
                        // the result holds the record as it was saved.
                        if (AddBranchPersonActivity.this.id == null) {
                            ToastUtils.showCenterBeautifulToast(context, "添加成功!",
                                    Toast.LENGTH_SHORT).show();
                            branchPerson.id=id;
                        } else {
                            ToastUtils.showCenterBeautifulToast(context, "修改成功!",
                                    Toast.LENGTH_SHORT).show();
                            branchPerson.id=AddBranchPersonActivity.this.id;
                        }
                        branchPerson.name = name;
                        branchPerson.post = post;
                        branchPerson.reamrk = reamrk;
                        bundle.putSerializable("branchPerson", branchPerson);
                        mIntent.putExtras(bundle);
                        setResult(RESULT_OK, mIntent);
                        // Just before finishing, the field is overwritten with the reply's id, in
                        // edit mode as well as add mode.
                        AddBranchPersonActivity.this.id = id;
                        AddBranchPersonActivity.this.finish();
                    } else {
                        ToastUtils.showCenterBeautifulToast(context, "数据库操作出错!",
                                Toast.LENGTH_SHORT).show();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // A transport failure gives no feedback and leaves the form as it was.
            @Override
            public void onFailure() {

            }
        }).asyncSoapRequest("updateInfo",
                "UserService", params);
    }

    /**
     * Shared clear-button behaviour: the button is shown while its field is non-empty, hidden when
     * focus leaves, and shown again on focus if text remains. Tapping it empties the field, which
     * then hides the button through the text watcher.
     */
    private void initListener(final EditText inputEditText, final LinearLayout deleteLinearLayout) {
        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int count,
                                      int after) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {

                    deleteLinearLayout.setVisibility(View.VISIBLE);
                } else {

                    deleteLinearLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    deleteLinearLayout.setVisibility(View.INVISIBLE);
                } else {
                    if (hasFocus == true && !TextUtils.isEmpty(inputEditText.getText().toString())) {
                        deleteLinearLayout.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

        deleteLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputEditText.setText("");

            }
        });
    }
}
