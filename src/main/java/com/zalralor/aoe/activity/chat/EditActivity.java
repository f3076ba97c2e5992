/*
 * Builds the screen from the launching intent's extras and, on save, hands the field's current
 * text back to the caller; leaving through the title bar finishes without calling setResult, so
 * the caller gets RESULT_CANCELED.
 */
package com.zalralor.aoe.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.hyphenate.easeui.widget.EaseTitleBar;

/**
 * Edits one text. The title comes as the "titleRes" string resource or the "title" text, the text
 * as "data"; saving returns RESULT_OK with the edited text under "data".
 */
public class EditActivity extends BaseActivity {

    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        EaseTitleBar titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        // 0 is the default when the extra is absent and is never a valid resource id, so it means
        // "use the title text", which may itself be null.
        int titleRes = getIntent().getIntExtra("titleRes", 0);
        if (titleRes != 0) {
            titleBar.setTitle(titleRes);
        } else {
            titleBar.setTitle(getIntent().getStringExtra("title"));
        }
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        editText = (EditText) findViewById(R.id.edittext);
        String data = getIntent().getStringExtra("data");
        if (data != null) {
            editText.setText(data);
            // Puts the cursor after the last character, e.g. at 3 for "abc", so typing appends.
            editText.setSelection(data.length());
        }
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An emptied field returns "", never null.
                setResult(RESULT_OK, new Intent().putExtra("data", editText.getText().toString()));
                finish();
            }
        });
    }
}
