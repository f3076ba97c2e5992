/*
 * Shows the activity_cicle_black layout and sends its back area and confirm button through one
 * onClick switch: back finishes the activity, and confirm calls confirm().
 */
package com.zalralor.aoe.activity.publish;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalralor.aoe.R;

/**
 * left_layout and confirm are registered as click targets in initView; confirm() does nothing.
 */
public class CicleBlackActivity extends Activity implements View.OnClickListener {
    private LinearLayout back;
    private Button confrimBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cicle_black);
        initView();

    }

    private void initView() {
        back = (LinearLayout) findViewById(R.id.left_layout);
        back.setOnClickListener(this);
        confrimBtn = (Button) findViewById(R.id.confirm);
        confrimBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in initView reach this switch. Any other id matches no
        // case and is ignored.
        switch (v.getId()) {
            case R.id.confirm:
                confirm();
                break;
            case R.id.left_layout:
                // Finishes without calling setResult, so a caller that used startActivityForResult
                // receives RESULT_CANCELED.
                this.finish();
                break;
        }
    }

    private void confirm() {

    }

}
