/*
 * Collects a width and a height typed by the user and hands them back to the calling screen as one
 * result string.
 */
package com.zalralor.aoe.activity.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;

public class SelSizeActivity extends BaseActivity{

    private EditText widthet;
    private EditText heightet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_size);
        widthet = (EditText) findViewById(R.id.width);
        heightet = (EditText) findViewById(R.id.height);

    }

    /**
     * Returns the two fields joined with " * ", so 30 and 40 give "30 * 40". The input is not
     * checked, so empty fields give " * ".
     */
    public void confirm(View v) {
        String width = widthet.getText().toString();
        String height = heightet.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("data",width+" * "+height);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void back(View v) {
        onBackPressed();
    }
}
