/*
 * A Dialog without a title bar that shows only the view passed to setDialogView.
 */
package org.garvivo.android.rururorobattery;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 * タイトルなしで、渡したビューだけを表示するダイアログ
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Activity activity) {
        super(activity);
        // requestWindowFeature must run before any content is set, so it is done in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setDialogView(View view) {
        setContentView(view);
    }
}
