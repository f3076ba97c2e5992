/*
 * Shows and edits three message alert preferences held in the shared ChatModel: notifications on
 * or off, sound, and vibration. Each checkbox writes straight to the model when toggled, and the
 * sound and vibration rows are hidden while notifications are off.
 */
package com.zalralor.aoe.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.ChatModel;
import com.hyphenate.easeui.widget.EaseTitleBar;

public class MsgNotifySettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

	private CheckBox notifySwitch;
	private CheckBox soundSwitch;
	private CheckBox vibrateSwitch;
	private RelativeLayout soundLayout;
	private RelativeLayout vibrateLayout;
	private EaseTitleBar titleBar;
	private ChatModel settingsModel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_notify_setting);
		settingsModel = ChatHelper.getInstance().getModel();
		titleBar = (EaseTitleBar) findViewById(R.id.titlebar);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		notifySwitch = (CheckBox) findViewById(R.id.msg_nofity);
		soundSwitch = (CheckBox) findViewById(R.id.sound);
		vibrateSwitch = (CheckBox) findViewById(R.id.vibrate);

		soundLayout = (RelativeLayout) findViewById(R.id.rl_sound);
		vibrateLayout = (RelativeLayout) findViewById(R.id.rl_vibrate);
		
		// The boxes are filled from the model before any listener is attached, so these first
		// setChecked calls do not write back.
		notifySwitch.setChecked(settingsModel.getSettingMsgNotification());
		if(settingsModel.getSettingMsgNotification()){
			soundLayout.setVisibility(View.VISIBLE);
			vibrateLayout.setVisibility(View.VISIBLE);
		}else{
			soundLayout.setVisibility(View.GONE);
			vibrateLayout.setVisibility(View.GONE);
		}
		// Sound and vibrate keep their stored values even while their rows are hidden.
		soundSwitch.setChecked(settingsModel.getSettingMsgSound());
		vibrateSwitch.setChecked(settingsModel.getSettingMsgVibrate());
		
		notifySwitch.setOnCheckedChangeListener(this);
		soundSwitch.setOnCheckedChangeListener(this);
		vibrateSwitch.setOnCheckedChangeListener(this);
		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// One listener serves all three boxes, which it tells apart by view id.
		switch (buttonView.getId()) {
		case R.id.msg_nofity:
			settingsModel.setSettingMsgNotification(isChecked);
			// Visibility follows the value read back from the model after saving, the same rule
			// onCreate applies.
			if(settingsModel.getSettingMsgNotification()){
				soundLayout.setVisibility(View.VISIBLE);
				vibrateLayout.setVisibility(View.VISIBLE);
			}else{
				soundLayout.setVisibility(View.GONE);
				vibrateLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.sound:
			settingsModel.setSettingMsgSound(isChecked);
			break;
		case R.id.vibrate:
			settingsModel.setSettingMsgVibrate(isChecked);
			break;
		}
	
	}


}
