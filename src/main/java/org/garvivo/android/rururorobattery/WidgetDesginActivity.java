/*
 * Lets the user pick one of 27 designs for a home-screen widget whose ID arrives in the launching
 * intent. Each grid cell shows its design image if GachaManager reports it unlocked, or a key
 * image otherwise. Tapping an unlocked cell moves the highlight, saves the index for that widget
 * in AppPrefs and broadcasts PREF_CHANGED to the small or big widget provider. The current choice
 * is read from AppPrefs in onCreate, before the views are built.
 */
package org.garvivo.android.rururorobattery;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class WidgetDesginActivity extends BaseActivity {

	/**
	 * Stays INVALID_APPWIDGET_ID when the intent lacks the extra, and then no cell can be
	 * highlighted or selected.
	 */
	private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private int selectedIndex = 0;
	/**
	 * Chooses which provider receives the change broadcast: PesoWidgetProvider2 when true,
	 * PesoWidgetProvider otherwise.
	 */
	private boolean isBig = false;

	private GachaManager gachaManager;

	/**
	 * Parallel to imageIds: position i holds cell number i + 1, so index 0 is item 01 and index 26
	 * is item 27. Both arrays must keep 27 entries to match the loops.
	 */
	private static final int[] layoutIds = {
        R.id.LayoutWidgetItem01, R.id.LayoutWidgetItem02, R.id.LayoutWidgetItem03,
        R.id.LayoutWidgetItem04, R.id.LayoutWidgetItem05, R.id.LayoutWidgetItem06,
        R.id.LayoutWidgetItem07, R.id.LayoutWidgetItem08, R.id.LayoutWidgetItem09,
        R.id.LayoutWidgetItem10, R.id.LayoutWidgetItem11, R.id.LayoutWidgetItem12,
        R.id.LayoutWidgetItem13, R.id.LayoutWidgetItem14, R.id.LayoutWidgetItem15,
        R.id.LayoutWidgetItem16, R.id.LayoutWidgetItem17, R.id.LayoutWidgetItem18,
        R.id.LayoutWidgetItem19, R.id.LayoutWidgetItem20, R.id.LayoutWidgetItem21,
        R.id.LayoutWidgetItem22, R.id.LayoutWidgetItem23, R.id.LayoutWidgetItem24,
        R.id.LayoutWidgetItem25, R.id.LayoutWidgetItem26, R.id.LayoutWidgetItem27};

	private static final int[] imageIds = {
        R.id.ImageWidgetItem01, R.id.ImageWidgetItem02, R.id.ImageWidgetItem03,
        R.id.ImageWidgetItem04, R.id.ImageWidgetItem05, R.id.ImageWidgetItem06,
        R.id.ImageWidgetItem07, R.id.ImageWidgetItem08, R.id.ImageWidgetItem09,
        R.id.ImageWidgetItem10, R.id.ImageWidgetItem11, R.id.ImageWidgetItem12,
        R.id.ImageWidgetItem13, R.id.ImageWidgetItem14, R.id.ImageWidgetItem15,
        R.id.ImageWidgetItem16, R.id.ImageWidgetItem17, R.id.ImageWidgetItem18,
        R.id.ImageWidgetItem19, R.id.ImageWidgetItem20, R.id.ImageWidgetItem21,
        R.id.ImageWidgetItem22, R.id.ImageWidgetItem23, R.id.ImageWidgetItem24,
        R.id.ImageWidgetItem25, R.id.ImageWidgetItem26, R.id.ImageWidgetItem27};

    private LinearLayout[] itemLayouts = new LinearLayout[27];
    private ImageView[] itemImages = new ImageView[27];

	/**
	 * Clears the highlight from all 27 cells; setupViews must have filled itemLayouts first.
	 */
	private void resetItemBackgrounds() {
		for (int i = 0; i < 27; i++) {
            itemLayouts[i].setBackgroundResource(R.drawable.dummy);
		}
	}

	private void notifyWidgetChanged() {
		Intent intent;
		if (this.isBig) {
			intent = new Intent(this, PesoWidgetProvider2.class);
		} else {
			intent = new Intent(this, PesoWidgetProvider.class);
		}
		intent.setAction("org.garvivo.android.rururorobattery.action.PREF_CHANGED");
		// The explicit component means only the chosen provider gets the broadcast, and the extra
		// tells it which widget changed.
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
		sendBroadcast(intent);
	}

	@SuppressLint("InflateParams")
	private void onItemSelected(int index) {

		// The lock check comes before the widget ID check, so a locked cell shows its dialog even
		// when no widget ID was given.
		if (!this.gachaManager.isUnlocked(index)) {
			View messageLayout = LayoutInflater.from(this).inflate(R.layout.dialog_cannot_select_widet_item, null);
			final CustomDialog dialog = new CustomDialog(this);
			dialog.setDialogView(messageLayout);
			dialog.show();
			View okButton = messageLayout.findViewById(R.id.ButtonBack);
			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					WidgetDesginActivity.this.vibrate();
					dialog.cancel();
				}
			});
			return;
		}

		if (this.widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			View messageLayout = LayoutInflater.from(this).inflate(R.layout.widget_desgin_error_dialog, null);
			final CustomDialog dialog = new CustomDialog(this);
			dialog.setDialogView(messageLayout);
			dialog.show();
			View okButton = messageLayout.findViewById(R.id.ButtonBack);
			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					WidgetDesginActivity.this.vibrate();
					dialog.cancel();
				}
			});
			return;
		}

		// Clearing every cell before highlighting leaves exactly one cell marked.
		this.resetItemBackgrounds();
		this.selectedIndex = index;
		this.highlightItem(this.selectedIndex);

		AppPrefs prefs = AppPrefs.getInstance();
		// The choice is stored before the broadcast goes out.
		prefs.setWidgetDesign(widgetId, this.selectedIndex);

		// ウィジェット更新
		this.notifyWidgetChanged();
	}

	private void highlightItem(int index) {
		if (this.widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			return;
		}
        // The index must lie in 0 to 26, or this array access throws.
        itemLayouts[index].setBackgroundResource(R.drawable.img_focus);
	}

	private void setupViews() {

		this.setContentView(R.layout.activity_widget_design);

		View backButton = findViewById(R.id.ImageBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WidgetDesginActivity.this.finish();
			}
		});

		for (int i = 0; i < 27; i++) {

            itemLayouts[i] = findViewById(layoutIds[i]);
			// 押した位置
            itemLayouts[i].setTag(i);
            itemLayouts[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					vibrate();
					onItemSelected((Integer)v.getTag());
				}
			});
			// 画像も切り替える
            itemImages[i] = itemLayouts[i].findViewById(imageIds[i]);
			if (this.gachaManager.isUnlocked(i)) {
                itemImages[i].setImageResource(this.gachaManager.getImageResource(i));
			} else {
                itemImages[i].setImageResource(R.drawable.img_wgt_key);
			}
		}

		// Marks the choice loaded in onCreate; this is skipped when the widget ID is invalid.
		this.highlightItem(this.selectedIndex);
	}

	private void refreshState() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (null != intent) {
			this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			this.isBig = intent.getBooleanExtra("is_big", false);
		}

		// 状態復元
		AppPrefs prefs = AppPrefs.getInstance();
		// With no valid widget ID, this asks AppPrefs for INVALID_APPWIDGET_ID.
		this.selectedIndex = prefs.getWidgetDesign(widgetId);

		// Must be set before setupViews, which asks it which cells are unlocked.
		this.gachaManager = GachaManager.getInstance();

		this.setupViews();
		// Runs after setupViews so that LayoutAd exists in the content view.
		new StatusBarStyler(this).apply();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.refreshState();
	}
}
