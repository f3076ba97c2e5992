/*
 * Shows a dialog with a delete area that dismisses the dialog when tapped. setOnDeleteClick
 * replaces that default listener, so the caller's handler runs instead and must dismiss itself if
 * needed. getHeight reports the area's laid-out height.
 */
package com.zalralor.aoe.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalralor.aoe.R;

public class DeleteDialog extends Dialog {
	private RelativeLayout deleteRL;

	public DeleteDialog(Context context) {
		super(context, R.style.deleteDialog);
		setContentView(R.layout.dialog_delete);
		deleteRL=(RelativeLayout) findViewById(R.id.dialoglayout_delete);
		deleteRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Replaces the default dismiss listener rather than adding to it.
	 */
	public void setOnDeleteClick(View.OnClickListener onClickListener) {
		deleteRL.setOnClickListener(onClickListener);
	}

	public int getHeight() {
		return deleteRL.getHeight();
	}



}
