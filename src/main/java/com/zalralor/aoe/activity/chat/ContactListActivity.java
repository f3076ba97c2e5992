package com.zalralor.aoe.activity.chat;

import android.os.Bundle;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseFragmentActivity;

public class ContactListActivity extends BaseFragmentActivity{
	private ContactListFragment contantListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list);
		contantListFragment = new ContactListFragment();
		// The fragment goes into R.id.container, so activity_contact_list must contain a view with
		// that id.
		// After a configuration change the fragment manager has already restored the fragment.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, contantListFragment).commit();
		}
		
	}

}
