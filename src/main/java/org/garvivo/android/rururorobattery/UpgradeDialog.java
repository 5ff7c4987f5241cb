/*
 * Shows the upgrade message in a CustomDialog set with setCancelable(false), so tapping its
 * ButtonClose, which calls cancel, is the way it is closed here.
 */
package org.garvivo.android.rururorobattery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

public class UpgradeDialog {
	
	public static void show(Activity activity) {
		View messageLayout = LayoutInflater.from(activity).inflate(R.layout.dialog_upgrade, null);
		final CustomDialog dialog = new CustomDialog(activity);
		dialog.setDialogView(messageLayout);
		dialog.setCancelable(false);
		View okButton = messageLayout.findViewById(R.id.ButtonClose);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
}
