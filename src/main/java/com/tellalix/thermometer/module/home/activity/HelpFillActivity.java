/*
 * Text-editing screen opened for a result. It takes an optional toolbar title, a request code and
 * starting text from the intent, and on save returns the trimmed text under "content". The result
 * code equals the request code only for 0 or 1. Any other code, including the default -1, sets no
 * result before ActivityStack finishes the screen.
 */
package com.tellalix.thermometer.module.home.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.activity.BaseActivity;
import com.tellalix.thermometer.util.ActivityStack;

/**
 * 消息帮助填写输入页面
 */
public class HelpFillActivity extends BaseActivity {
    private EditText contentEdit;
    private Intent resultIntent;
    private int requestCode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_help_fill;
    }

    @Override
    public void onContentReady() {
        // Only carries the result extra; setResult does not launch the class named here.
        resultIntent = new Intent(this, ThermoHelpActivity.class);
        String title = getIntent().getStringExtra("title_key");
        requestCode = getIntent().getIntExtra("request_code", -1);
        if (!TextUtils.isEmpty(title))
            setToolbarTitle(title);
        contentEdit = ((EditText) findViewById(R.id.et_content));
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEdit.getText().toString().trim();
                resultIntent.putExtra("content", content);
                if (requestCode == 0)
                    setResult(0, resultIntent);
                if (requestCode == 1)
                    setResult(1, resultIntent);
                ActivityStack.getInstance().
                        finishActivityByClass(HelpFillActivity.class);
            }
        });

    }



    @Override
    public void initData() {
        String content = getIntent().getStringExtra("content");
        if (!TextUtils.isEmpty(content)) {
            contentEdit.setText(content);
            // Puts the cursor after the prefilled text.
            contentEdit.setSelection(content.length());
        }
    }

    @Override
    protected void preInit() {

    }
}
