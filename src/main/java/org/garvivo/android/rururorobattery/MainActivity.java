/*
 * Runs the app's main screen once the usage policy is agreed, showing the battery percentage as
 * digit images, a character image picked from four level stages, a charging badge and up to four
 * stars, and routing taps to other screens or external apps. Battery data flows from the
 * ACTION_BATTERY_CHANGED receiver, live between onResume and onPause, through BatteryUtil
 * into the static BatteryState fields that refreshView reads. Stars live in AppPrefs: onResume
 * refills them by elapsed time, a gacha play spends one, and a rewarded ad refills all four. The
 * gacha button's tag records its state, and onGachaButtonClicked decides by that tag.
 */
package org.garvivo.android.rururorobattery;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.List;

import org.garvivo.android.rururorobattery.activity.BatteryGachaActivity;
import org.garvivo.android.rururorobattery.activity.PolicyActivity;
import org.garvivo.android.rururorobattery.activity.WebActivity;
import org.garvivo.android.rururorobattery.calc.Calculator;

/**
 * メインアクティビティ。
 * 電池残量表示、ガチャ試行、各メニューへの遷移を行う。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Indexed by digit value, so digit d selects digitImageIds[d]; updateCountDisplay depends on
     * this 0 to 9 order.
     */
    private static final int[] digitImageIds = {
            R.drawable.w_0, R.drawable.w_1, R.drawable.w_2, R.drawable.w_3, R.drawable.w_4,
            R.drawable.w_5, R.drawable.w_6, R.drawable.w_7, R.drawable.w_8, R.drawable.w_9
    };

    /**
     * One row per stage from percentToStage, 0 lowest to 3 highest; column 0 is the resting image
     * and column 1 the image shown while the character is pressed.
     */
    private static final int[][] kumamonImageIds = {
            {R.drawable.vtkuma_1_1_tv, R.drawable.vtkuma_1_2_tv},
            {R.drawable.vtkuma_2_1_tv, R.drawable.vtkuma_2_2_tv},
            {R.drawable.vtkuma_3_1_tv, R.drawable.vtkuma_3_2_tv},
            {R.drawable.vtkuma_4_1_tv, R.drawable.vtkuma_4_2_tv}
    };

    /**
     * Assigned in initViews; every method that touches these views assumes initViews has already
     * run.
     */
    private ImageView imageKumamon = null;
    private ImageView imageNumber100 = null;
    private ImageView imageNumber10 = null;
    private ImageView imageNumber1 = null;

    /**
     * Row into kumamonImageIds, recomputed by refreshView; the touch listener reads it so the
     * pressed and released images match the current level.
     */
    private int kumamonIndex = 0;

    /**
     * Taken from the launching Intent's data URI and forwarded with is_big to the widget design
     * screen; stays INVALID_APPWIDGET_ID when no URI is present.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private boolean is_big = false;
    /**
     * Set once onNewIntent has read newer extras, so onResume stops re-reading the original launch
     * Intent and overwriting them.
     */
    private boolean onNewIntented = false;

    private BroadcastReceiver mBroadcastReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    // The new state is stored before redrawing because refreshView reads
                    // BatteryState, not this Intent; other actions are ignored.
                    if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                        BatteryUtil.updateBatteryInfo(intent);
                        refreshView();
                    }
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme applies to the window being created.
        setTheme(android.R.style.Theme_NoTitleBar);
        super.onCreate(savedInstanceState);

        // Without agreement the screen hands off to PolicyActivity and finishes, so none of the
        // views, receivers or services below are set up.
        if (AppPrefs.getInstance().isPolicyAgreed()) { // 利用規約に同意済みの場合
            initViews();
            NotificationScheduler.rescheduleAlarm(this);
            initServices();
            syncBatteryLevel();
            // Runs after the views exist, because several actions look up views or open dialogs on
            // this screen.
            handleIntentAction(getIntent());
            NotificationPermissionChecker.requestIfNeeded(this);
        } else {
            startActivity(new Intent(this.getApplicationContext(), PolicyActivity.class));
            finish();
        }
    }

    /** BATTERY_CHANGED用のレシーバーを登録する。 */
    private void registerBatteryReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // API 33 and later take an explicit export flag; the battery broadcast comes from the
        // system and still arrives. Since it is a sticky broadcast, registering also delivers the
        // latest battery state at once, so the screen refreshes on each resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, iFilter);
        }
    }

    /** Intent のエクストラ情報から ウィジェットIDとサイズを読み出す。 */
    private void readIntentExtras(Intent intent) {
        // is_big is read whenever an Intent exists, but the widget id comes only from a data URI,
        // whose last path segment is parsed as a number and narrowed to int; a URI ending in /42
        // gives 42. A null Intent or a missing URI resets the id.
        if (intent != null) {
            is_big = intent.getBooleanExtra("is_big", false);
            Uri uri = intent.getData();
            if (uri != null) {
                this.appWidgetId = (int) ContentUris.parseId(uri);
                return;
            }
        }
        appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    }

    /** 電池残量の数字画像を更新する。100%は特別扱い、0-99%は十の位/一の位に分解して表示。 */
    private void updateCountDisplay() {
        // Expects a level of 0 to 100. For 47, tens is 4 and ones is 7; for 7, tens is 0, so the
        // tens image is hidden and a single 7 shows; for 100 all three images show, with tens and
        // ones fixed to 0.
        int localPercent = BatteryState.level;
        if (localPercent == 100) {
            imageNumber100.setVisibility(View.VISIBLE);
            imageNumber10.setVisibility(View.VISIBLE);
            imageNumber1.setVisibility(View.VISIBLE);
            imageNumber10.setImageResource(digitImageIds[0]);
            imageNumber1.setImageResource(digitImageIds[0]);
        } else {
            imageNumber100.setVisibility(View.GONE);
            int locPer10 = localPercent / 10;
            int locPer1 = localPercent % 10;
            if (locPer10 == 0) {
                imageNumber10.setVisibility(View.GONE);
            } else {
                imageNumber10.setVisibility(View.VISIBLE);
                imageNumber10.setImageResource(digitImageIds[locPer10]);
            }
            // The ones digit is always drawn, so a level of 0 shows a single 0.
            imageNumber1.setImageResource(digitImageIds[locPer1]);
        }
    }

    /** 充電中アイコンの表示/非表示を切り替える。 */
    private void showChargingImage(boolean visible) {
        // Looked up on each call; the English image is the default and the Japanese one replaces
        // it only when LocaleHelper reports Japanese.
        ImageView chargeImage = (ImageView) findViewById(R.id.ImageChargeing);

        if (visible) {
            int imageId = R.drawable.stage_charging_en;
            if (LocaleHelper.isJapanese()) {
                imageId = R.drawable.stage_charging;
            }
            chargeImage.setImageResource(imageId);

            chargeImage.setVisibility(View.VISIBLE);
        } else {
            chargeImage.setVisibility(View.GONE);
        }
    }

    /** 星数に応じて星アイコンの表示を更新する。 */
    private void updateStarImages(int star) {
        ImageView starView1 = (ImageView) findViewById(R.id.ImageStar1);
        ImageView starView2 = (ImageView) findViewById(R.id.ImageStar2);
        ImageView starView3 = (ImageView) findViewById(R.id.ImageStar3);
        ImageView starView4 = (ImageView) findViewById(R.id.ImageStar4);

        // Shows the first star icons in order: 0 to 3 map one to one, 4 or more shows all four,
        // and a negative value reaches default but changes nothing, leaving the earlier
        // visibility.
        switch (star) {
            case 0:
                starView1.setVisibility(View.GONE);
                starView2.setVisibility(View.GONE);
                starView3.setVisibility(View.GONE);
                starView4.setVisibility(View.GONE);
                break;

            case 1:
                starView1.setVisibility(View.VISIBLE);
                starView2.setVisibility(View.GONE);
                starView3.setVisibility(View.GONE);
                starView4.setVisibility(View.GONE);
                break;

            case 2:
                starView1.setVisibility(View.VISIBLE);
                starView2.setVisibility(View.VISIBLE);
                starView3.setVisibility(View.GONE);
                starView4.setVisibility(View.GONE);
                break;

            case 3:
                starView1.setVisibility(View.VISIBLE);
                starView2.setVisibility(View.VISIBLE);
                starView3.setVisibility(View.VISIBLE);
                starView4.setVisibility(View.GONE);
                break;

            default:
                if (star >= 4) {
                    starView1.setVisibility(View.VISIBLE);
                    starView2.setVisibility(View.VISIBLE);
                    starView3.setVisibility(View.VISIBLE);
                    starView4.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /** 電池残量に応じたクマモンの画像を設定する。 */
    private void updateKumamonImage() {
        // Always the resting column; kumamonIndex must already be current, which refreshView
        // ensures by setting it first.
        imageKumamon.setImageResource(kumamonImageIds[kumamonIndex][0]);
    }

    /** 画面全体を再描画する。電池残量・クマモン・充電状態を最新の BatteryState から反映。 */
    private void refreshView() {
        // Recomputed before the images are drawn so both the resting image and later touch
        // feedback use the current stage.
        kumamonIndex = percentToStage(BatteryState.level);

        updateCountDisplay();
        updateKumamonImage();

        showChargingImage(BatteryState.status == BatteryManager.BATTERY_STATUS_CHARGING);
    }

    /** メインXMLを読み込み、各ボタンのリスナーとタッチ処理を設定する。 */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // Must come before any findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_main);

        imageNumber100 = (ImageView) findViewById(R.id.ImageNumber100);
        imageNumber10 = (ImageView) findViewById(R.id.ImageNumber10);
        imageNumber1 = (ImageView) findViewById(R.id.ImageNumber1);

        View buttonSetWgt = findViewById(R.id.ButtonSetWgt);
        View buttonGame = findViewById(R.id.ButtonGame);
        View buttonVolume = findViewById(R.id.ButtonVolume);
        View buttonBrightness = findViewById(R.id.ButtonBrightness);
        View buttonRecover = findViewById(R.id.ButtonRecover);
        View buttonNetwork = findViewById(R.id.ButtonNetwork);
        View buttonApp = findViewById(R.id.ButtonApp);
        View buttonWgt = findViewById(R.id.ButtonWgt);
        View buttonPref = findViewById(R.id.ButtonPref);
        View buttonInfo = findViewById(R.id.ButtonInfo);
        View buttonGachaGame = findViewById(R.id.ButtonGachaGame);

        buttonSetWgt.setOnClickListener(this);
        buttonGame.setOnClickListener(this);
        buttonVolume.setOnClickListener(this);
        buttonBrightness.setOnClickListener(this);
        buttonRecover.setOnClickListener(this);
        buttonNetwork.setOnClickListener(this);
        buttonApp.setOnClickListener(this);
        buttonWgt.setOnClickListener(this);
        buttonPref.setOnClickListener(this);
        buttonInfo.setOnClickListener(this);
        buttonGachaGame.setOnClickListener(this);

        buttonSetWgt.setBackgroundResource(R.drawable.btn_setwgt_selector);
        buttonGame.setBackgroundResource(R.drawable.btn_game_selector);
        buttonVolume.setBackgroundResource(R.drawable.btn_volume_selector);
        buttonBrightness.setBackgroundResource(R.drawable.btn_brightness_selector);
        buttonRecover.setBackgroundResource(R.drawable.btn_wave_selector);
        buttonNetwork.setBackgroundResource(R.drawable.btn_power_selector);
        buttonGachaGame.setBackgroundResource(R.drawable.btn_gacha_game_selector);
        buttonApp.setBackgroundResource(R.drawable.btn_app_selector);
        // These four ids and LayoutUserData only get the shared listener; onClick routes them by
        // id like the buttons above.
        findViewById(R.id.ButtonAlarm).setOnClickListener(this);
        findViewById(R.id.ButtonCalc).setOnClickListener(this);
        findViewById(R.id.ButtonMemo).setOnClickListener(this);
        findViewById(R.id.ButtonSearch).setOnClickListener(this);
        findViewById(R.id.LayoutUserData).setOnClickListener(this);

        imageKumamon = (ImageView) findViewById(R.id.ImageKumamon);

        // Returning true on ACTION_DOWN claims the gesture, which lets the matching UP or CANCEL
        // reach this listener and restore the resting image; MOVE returns false and changes
        // nothing.
        imageKumamon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        vibrate();
                        imageKumamon.setImageResource(kumamonImageIds[kumamonIndex][1]);

                        // Each press plays the battery sound once, and only while sound is on
                        // in preferences.
                        if (AppPrefs.getInstance().isSoundOn()) {
                            BatteryLogger.getInstance().playBatteryLv();
                        }

                        return true;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        imageKumamon.setImageResource(kumamonImageIds[kumamonIndex][0]);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                    default:
                        break;
                }
                return false;
            }
        });
        // Shown only where ArtsPinAppWidgetUtils reports support; the badge view is handed to
        // showPinWidgetDialog together with this activity.
        final View pinAppWidgetLayout = findViewById(R.id.LayoutPinAppWidget);
        if (ArtsPinAppWidgetUtils.isPinWidgetSupported()) {
            pinAppWidgetLayout.setVisibility(View.VISIBLE);

            final View badge = findViewById(R.id.ImageBadgePinAppWidget);
            if (AppPrefs.getInstance().isShowPinAppWidgetBadge()) {
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
            }

            pinAppWidgetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrate();
                    ArtsPinAppWidgetUtils.showPinWidgetDialog(MainActivity.this, badge);
                }
            });
        } else {
            pinAppWidgetLayout.setVisibility(View.GONE);
        }

        // Draws from whatever BatteryState holds now; the receiver registered in onResume redraws
        // again when a battery broadcast arrives.
        refreshView();
    }

    /**
     * ボーナス達成時のダイアログを表示する。
     * 獲得したスタンプを表示し、ガチャボタンでガチャ実行が可能。
     */
    private void showBonusDialog(final List<Integer> stampIndexList) {
        // Only the first stamp index is displayed, so the list must be non-empty; showPushBonus
        // ensures it holds exactly four. A day count of 1 swaps in the one-day title.
        int bonusDayCount = AppPrefs.getInstance().getPushStage();
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        final View dialogView = inflater.inflate(R.layout.dialog_1bouns_widget, null);
        ImageView star01 = (ImageView) dialogView.findViewById(R.id.ImageStamp01);
        star01.setImageResource(GachaManager.getInstance().getImageResource(stampIndexList.get(0)));

        final CustomDialog dialog = new CustomDialog(MainActivity.this);

        dialog.setDialogView(dialogView);

        TextView messageTextView = (TextView) dialogView.findViewById(R.id.TextBonusTitle);
        String message = getString(R.string.dialog_bouns_title);
        if (bonusDayCount == 1) {
            message = getString(R.string.dialog_bouns_1day_title);
        }
        messageTextView.setText(message);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.ButtonClose) {
                    dialog.cancel();
                } else if (id == R.id.ButtonGacha) {
                    playGacha();
                    dialog.cancel();
                }
            }
        };

        dialogView.findViewById(R.id.ButtonClose).setOnClickListener(listener);
        dialogView.findViewById(R.id.ButtonGacha).setOnClickListener(listener);

        // Outside touches cannot close it; only Close or Gacha do, and Gacha runs playGacha before
        // closing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Scheduled from the same day count read at the start, after the dialog has been shown.
        NotificationScheduler.logDialogPush(bonusDayCount);
    }

    /** 初回ガチャ時の案内ダイアログを表示する。 */
    @SuppressLint("InflateParams")
    private void showFirstGachaDialog() {
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        View dialogView = inflater.inflate(R.layout.dialog_gacha_first, null);
        final CustomDialog dialog = new CustomDialog(MainActivity.this);

        dialog.setDialogView(dialogView);

        // Not cancelable, so the Close button is the only way out; the listener is attached after
        // show, which works because the view already exists.
        dialog.setCancelable(false);
        dialog.show();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                vibrate();
            }
        };

        dialogView.findViewById(R.id.ButtonClose).setOnClickListener(listener);
    }

    /** ガチャボタンを通常状態（星数表示）にリセットする。 */
    private void resetGachaButton() {
        // The tag is set together with the background because onGachaButtonClicked decides by the
        // tag, not the drawable.
        View buttonGacha = findViewById(R.id.ButtonGachaGame);
        buttonGacha.setBackgroundResource(R.drawable.btn_gacha_game_selector);
        buttonGacha.setTag(Integer.valueOf(R.drawable.btn_gacha_game_selector));

        View layoutStar = findViewById(R.id.LayoutStars);
        layoutStar.setVisibility(View.VISIBLE);

        View textAds = findViewById(R.id.TextViedeoReward);
        textAds.setVisibility(View.GONE);
    }

    /** 外部アプリインストール案内ダイアログの共通表示処理。 */
    private void showInstallDialog(final String pageName, int resId) {
        // resId must be a layout that contains ButtonNo and ButtonYes, since both are looked up
        // and given the listener.
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        View dialogView = inflater.inflate(resId, null);
        final CustomDialog dialog = new CustomDialog(MainActivity.this);

        dialog.setDialogView(dialogView);

        dialog.setCancelable(false);
        dialog.show();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate();
                int id = view.getId();
                if (id == R.id.ButtonNo) {
                    dialog.cancel();
                } else if (id == R.id.ButtonYes) {
                    // If nothing handles the market URI, the exception is swallowed and the dialog
                    // stays open, so the user can still choose No.
                    try {
                        // pageName becomes the store details id, with a fixed referrer parameter
                        // appended.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pageName + "&referrer=battery_memo"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        dialog.cancel();
                    } catch (ActivityNotFoundException ane) {
                    }
                }
            }
        };

        dialogView.findViewById(R.id.ButtonNo).setOnClickListener(listener);
        dialogView.findViewById(R.id.ButtonYes).setOnClickListener(listener);
    }

    /**
     * Thin wrappers that only pick the dialog layout for each app; the store flow is the same.
     */
    private void showMemoInstallDialog(final String pageName) {
        showInstallDialog(pageName, R.layout.dialog_install_memo_agree);
    }

    private void showMochipanInstallDialog(final String pageName) {
        showInstallDialog(pageName, R.layout.dialog_install_mochipan_gacha_agree);
    }

    /** 検索アプリのインストール案内ダイアログを表示する。 */
    @SuppressLint("InflateParams")
    private void showSearchInstallDialog(final String pageName) {
        // Same flow as showInstallDialog, but with its own layout and a different referrer value
        // in the market URI.
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        View dialogView = inflater.inflate(R.layout.dialog_install_search_agree, null);
        final CustomDialog dialog = new CustomDialog(MainActivity.this);

        dialog.setDialogView(dialogView);

        dialog.setCancelable(false);
        dialog.show();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate();
                int id = view.getId();
                if (id == R.id.ButtonNo) {
                    dialog.cancel();
                } else if (id == R.id.ButtonYes) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pageName + "&referrer=rururorobattery_search"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        dialog.cancel();
                    } catch (ActivityNotFoundException ane) {
                    }
                }
            }
        };

        dialogView.findViewById(R.id.ButtonNo).setOnClickListener(listener);
        dialogView.findViewById(R.id.ButtonYes).setOnClickListener(listener);
    }

    /** 星不足時のダイアログを表示する。 */
    @SuppressLint("InflateParams")
    private void showNotEnoughStarDialog() {
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        View dialogView = inflater.inflate(R.layout.dialog_not_enogh_star, null);
        final CustomDialog dialog = new CustomDialog(MainActivity.this);

        dialog.setDialogView(dialogView);

        // Unlike the first-gacha and install dialogs, this one never calls setCancelable(false).
        dialog.show();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                vibrate();
            }
        };

        dialogView.findViewById(R.id.ButtonClose).setOnClickListener(listener);
    }

    /** ガチャボタンの状態を更新する（星の表示 or 動画広告リワードボタン）。 */
    private void loadGachaButtonState() {
        // With stars left, or fewer than three hours since the last reward, the button goes
        // straight to its normal state.
        if (!isRechargeDue()) {
            resetGachaButton();
            return;
        }

        // Marked disabled first so taps are ignored while the ad loads; the callback then switches
        // to the video reward state on success or back to normal on failure.
        setGachaButtonDisabled();

        AdManager.AdCallback callback = new AdManager.AdCallback() {
            @Override
            public void onAdFailedToLoad() {
                resetGachaButton();
            }

            @Override
            public void onAdLoaded() {
                setGachaButtonVideoReward();
            }
        };
        AdManager.getInstance().loadRewardedAd(this, callback);
    }

    /** ガチャボタンを無効状態（広告視聴待ち）に設定する。 */
    private void setGachaButtonDisabled() {
        View buttonGacha = findViewById(R.id.ButtonGachaGame);
        buttonGacha.setBackgroundResource(R.drawable.btn_reward_disable);
        buttonGacha.setTag(Integer.valueOf(R.drawable.btn_reward_disable));

        View layoutStar = findViewById(R.id.LayoutStars);
        layoutStar.setVisibility(View.GONE);
        View textVideoReward = findViewById(R.id.TextViedeoReward);
        textVideoReward.setVisibility(View.VISIBLE);
    }

    /** 動画広告視聴後のダイアログを表示する（広告が視聴された場合のみ）。 */
    private void showRewardedDialogIfEarned() {
        // The flag is cleared before the dialog is built, so the message appears once per earned
        // reward even if onResume runs again.
        if (!AdManager.getInstance().isRewarded()) {
            return;
        }
        AdManager.getInstance().clearRewarded();

        LayoutInflater inflater = LayoutInflater.from(this);
        final CustomDialog dialog = new CustomDialog(this);
        View view = inflater.inflate(R.layout.dialog_message_1button, null);
        dialog.setDialogView(view);

        TextView textView = (TextView) view.findViewById(R.id.TextMessage);
        textView.setText(R.string.reward_rewarded_meesage);
        Button buttonOK = (Button) view.findViewById(R.id.ButtonPositive);
        buttonOK.setText(R.string.reward_dialog_close);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /** BATTERY_CHANGED用のレシーバーを解除する。 */
    private void unregisterBatteryReceiver() {
        // Paired with registerBatteryReceiver in onResume, so the receiver only lives while this
        // screen is in the foreground.
        unregisterReceiver(mBroadcastReceiver);
    }

    /** 経過時間に応じて星を加算する（5分ごとに+1、上限4） */
    private void updateStarsByElapsedTime() {
        // Leftover time carries between calls: the milliseconds short of a five-minute step are
        // saved and added next time. Example: 2 minutes saved plus 13 since the last update gives
        // 15, so 3 stars are added and nothing is left over; starting from 1 star that reaches 4.
        // Math.abs counts a clock set backwards as elapsed time.
        long currentTime = System.currentTimeMillis();
        int star = AppPrefs.getInstance().getStarCount();

        // At the cap no time accumulates, so a full meter banks nothing toward the star that
        // follows a spend.
        if (star == 4) {
            AppPrefs.getInstance().setStarElapsedTime(0);
        } else {
            long lastTime = AppPrefs.getInstance().getLastStarUpdateTime();

            long deltaTime = AppPrefs.getInstance().getStarElapsedTime() + Math.abs(currentTime - lastTime);
            star += (int) (deltaTime / (60 * 1000 * 5));

            // When the cap is reached the remainder is dropped rather than saved.
            if (star >= 4) {
                star = 4;
                AppPrefs.getInstance().setStarElapsedTime(0);
            } else {
                AppPrefs.getInstance().setStarElapsedTime(deltaTime % (60 * 1000 * 5));
            }

            AppPrefs.getInstance().setStarCount(star);
        }

        // Always updated, so the next call measures only from this moment.
        AppPrefs.getInstance().setLastStarUpdateTime(currentTime);
        updateStarImages(star);
    }

    /** Newアイコンの表示/非表示を切り替える。 */
    private void updateNewIconVisibility() {
        // The flag stays set until the widget design button clears it in onClick.
        if (AppPrefs.getInstance().isShowNewIcon()) {
            findViewById(R.id.ImageNewIcon2).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ImageNewIcon2).setVisibility(View.GONE);
        }
    }

    /** 経過時間による星の回復とNewアイコンの表示を更新する。 */
    private void updateStarsAndIcon() {
        // Runs from onResume before loadGachaButtonState, which relies on the refreshed star
        // count.
        updateStarsByElapsedTime();
        updateNewIconVisibility();
    }

    /** 外部から渡された Intent のアクションを処理する。 */
    private void handleIntentAction(Intent intent) {
        // Actions are matched as literal strings; a null or unknown action does nothing, and
        // action_quick_battery only brings this screen forward.
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if ("action_gacha_battery_charge".equals(action)) {
            // This, action_quick_gacha and action_quick_gacha_badge all go through tryGacha, which
            // ignores the request at zero stars.
            tryGacha();
        } else if ("action_pref_battery_charge".equals(action)) {
            openPrefs();
        } else if ("action_upgrade_notify".equals(action)) {
            UpgradeDialog.show(this);
        } else if ("action_quick_battery".equals(action)) {
            // 何もしない
        } else if ("action_quick_gacha".equals(action) ||
                "action_quick_gacha_badge".equals(action)) {
            tryGacha();
        } else if ("action_quick_alarm".equals(action)) {
            openAlarm();
        } else if ("action_quick_calc".equals(action)) {
            openCalculator();
        } else if ("action_quick_memo".equals(action)) {
            openMemoApp();
        } else if ("action_local_push_bouns".equals(action)) {
            showPushBonus();
        }
    }

    /** 保存済みの電池残量がシステム取得値と異なる場合のみ上書きする。 */
    private void syncBatteryLevel() {
        // Reads a direct system value through LocaleHelper rather than BatteryState, and only
        // stores it; nothing is redrawn here.
        int prefsLevel = AppPrefs.getInstance().getBatteryLevel();
        int batteryLevel = LocaleHelper.getBatteryLevel(getApplicationContext());

        if (prefsLevel == batteryLevel) {
            return;
        }

        AppPrefs.getInstance().setBatteryLevel(batteryLevel);
    }

    /** Android 6.0+ でWRITE_SETTINGSパーミッションを確認し、未許可なら設定画面へ誘導する。 */
    private boolean checkWriteSettingsPermission() {
        // Before API 23 the permission is granted at install time, so no runtime check exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (Settings.System.canWrite(getApplicationContext())) {
            return true;
        }

        // Opens the system permission screen for this package and returns false, so the caller
        // stops; the user has to tap again after granting.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Toast.makeText(this, R.string.permission_request, Toast.LENGTH_LONG).show();
        return false;
    }

    /** ガチャボタンを動画広告リワード状態に設定する。 */
    private void setGachaButtonVideoReward() {
        // Only the background and tag change; the hidden star row and visible reward text come
        // from setGachaButtonDisabled, which loadGachaButtonState always runs first.
        View buttonGacha = findViewById(R.id.ButtonGachaGame);
        buttonGacha.setBackgroundResource(R.drawable.btn_video_reward_selector);
        buttonGacha.setTag(Integer.valueOf(R.drawable.btn_video_reward_selector));
    }

    /** 電池残量をクマモンのステージ番号（0-3）にマッピングする。4段階で画像を切り替える。 */
    private static int percentToStage(int percent) {
        // Example: 24 gives 0, 25 gives 1, 74 gives 2, and 75 or more gives 3; a negative value
        // also falls through to 3.
        if ((percent >= 0) && (percent <= 24)) return 0;
        if ((percent >= 25) && (percent <= 49)) return 1;
        if ((percent >= 50) && (percent <= 74)) return 2;
        return 3;
    }

    private void showPushBonus() {
        // Exactly four stamp indexes are required; null or any other count returns without
        // granting anything.
        List<Integer> stampIndexArray = NotificationScheduler.loadBonusIds();
        if (stampIndexArray == null || stampIndexArray.size() != 4) {
            return;
        }

        int stampIndex = stampIndexArray.get(0);
        // Only the first index is actually acquired, and the New icon flag is set before the
        // dialog opens.
        GachaManager.getInstance().saveStamp(stampIndex);
        AppPrefs.getInstance().setShowNewIcon(true);
        showBonusDialog(stampIndexArray);
    }

    /** 星が0で、前回のリワードから3時間より長く経過している場合に true を返す。 */
    private boolean isRechargeDue() {
        // Three hours is 10,800,000 ms; both zero stars and a longer gap are required, and
        // Math.abs counts a backward clock jump as elapsed time.
        return (AppPrefs.getInstance().getStarCount() == 0) && (Math.abs(System.currentTimeMillis() - AppPrefs.getInstance().getLastRewardTime()) > 1000 * 60 * 60 * 3);
    }

    /** 各種マネージャーを初期化する（ステータスバー、SDK）。 */
    private void initServices() {
        // The status bar is styled first, then the SDK initializer runs with this activity.
        new StatusBarStyler(this).apply();

        new SdkInitializer().initialize(this);
    }

    /** アラーム時計アプリを起動する。 */
    private void openAlarm() {
        LocaleHelper.openAlarm(this);
    }

    /** 電卓アプリを起動する。 */
    private void openCalculator() {
        // Same screen the ButtonCalc branch of onClick opens.
        startActivity(new Intent(this.getApplicationContext(), Calculator.class));
    }

    /** 設定画面を起動する。 */
    private void openPrefs() {
        startActivity(new Intent(this.getApplicationContext(), PrefActivity.class));
    }

    /** プライバシーポリシーをWebActivityで表示する。 */
    private void openPrivacyPolicy() {
        // The URL is picked by locale, English by default, and sent with a localized title in
        // extras that WebActivity reads.
        Intent intent = new Intent(this.getApplicationContext(), WebActivity.class);
        String url = "https://policy.example/privacy/userdata_policy_en.html";
        if (LocaleHelper.isJapanese()) {
            url = "https://policy.example/privacy/userdata_policy_ja.html";
        }
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_url_title", getString(R.string.userdate_policy));
        startActivity(intent);
    }

    /** ガチャを試行する。星が1以上の場合のみガチャボタンの処理を行う。 */
    private void tryGacha() {
        // Guards intent-driven requests: at zero stars nothing happens, so they never reach the ad
        // or the not-enough-stars dialog the way a direct tap can.
        int star = AppPrefs.getInstance().getStarCount();
        if (star <= 0) {
            return;
        }

        onGachaButtonClicked();
    }

    /**
     * ガチャ実行の共通処理。
     * 初回はガチャ案内ダイアログを表示し、通常時は星を1つ消費してバッテリーガチャ画面へ遷移する。
     */
    private void playGacha() {
        // The very first play only clears the flag and shows the guide, spending no star.
        if (AppPrefs.getInstance().isFirstGacha()) {
            AppPrefs.getInstance().setFirstGacha(false);
            showFirstGachaDialog();
        } else {
            int star = AppPrefs.getInstance().getStarCount();
            if (star <= 0) {
                showNotEnoughStarDialog();
            } else {
                // Saves the decremented count and the play time, then redraws the icons with the
                // new count before opening BatteryGachaActivity.
                AppPrefs.getInstance().setStarCount(star - 1);
                AppPrefs.getInstance().setLastGachaTime(System.currentTimeMillis());
                updateStarImages(star - 1);
                openBatteryGacha();
            }
        }
    }

    /** ガチャボタンクリック時の処理。ボタンタグに応じて動画リワード or ガチャを振り分ける。 */
    private void onGachaButtonClicked() {
        View buttonGacha = findViewById(R.id.ButtonGachaGame);
        Object tagObj = buttonGacha.getTag();
        int tagValue = 0;
        if (tagObj != null) {
            // Unboxes an Integer; every setter in this class stores Integer.valueOf, so the cast
            // holds. A missing tag stays 0 and is treated as the normal state.
            tagValue = (int) tagObj;
        }

        // In the video reward state a rewarded ad is shown; earning it sets stars straight to 4
        // and records the reward time, which restarts the three-hour wait in isRechargeDue.
        if (tagValue == R.drawable.btn_video_reward_selector) {
            AdManager.getInstance().showRewardedAd(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    AdManager.getInstance().setRewarded();
                    AppPrefs.getInstance().setStarCount(4);
                    AppPrefs.getInstance().setLastRewardTime(System.currentTimeMillis());
                }
            });
        } else if (tagValue != R.drawable.btn_reward_disable) {
            playGacha();
        }
    }

    private void openMemoApp() {
        // Launches the memo app when LocaleHelper finds it installed, otherwise offers its store
        // page.
        if (LocaleHelper.isInstalled(this.getApplicationContext(), "org.garvivo.android.memolululolo")) {
            LocaleHelper.launchApp(this.getApplicationContext(), "org.garvivo.android.memolululolo");
        } else {
            showMemoInstallDialog("org.garvivo.android.memolululolo");
        }
    }

    @SuppressLint("InflateParams")
    private void openSearchApp() {
        // Same choice as openMemoApp, with the search install dialog as the fallback.
        if (LocaleHelper.isInstalled(this.getApplicationContext(), "jp.yamato_mov.searchpesosimple")) {
            LocaleHelper.launchApp(this.getApplicationContext(), "jp.yamato_mov.searchpesosimple");
        } else {
            showSearchInstallDialog("jp.yamato_mov.searchpesosimple");
        }
    }

    private void openBatteryGacha() {
        // The star has already been spent by playGacha before this opens.
        startActivity(new Intent(this.getApplicationContext(), BatteryGachaActivity.class));
    }

    @Override
    public void onClick(View v) {
        // Every branch gives click feedback before acting; ids not listed here are ignored.
        int id = v.getId();
        if (id == R.id.ButtonSetWgt) {
            vibrate();
            startActivity(new Intent(this.getApplicationContext(), HomeSettingActivity.class));
        } else if (id == R.id.ButtonGame) {
            vibrate();
            String mochipan_pname = "org.garvivo.ninebonz.android.mochipangacha";
            if (LocaleHelper.isInstalled(getApplicationContext(), mochipan_pname)) {
                LocaleHelper.launchApp(getApplicationContext(), mochipan_pname);
            } else {
                showMochipanInstallDialog(mochipan_pname);
            }
        } else if (id == R.id.ButtonVolume) {
            vibrate();
            startActivity(new Intent(this.getApplicationContext(), VolumeActivity.class));
        } else if (id == R.id.ButtonBrightness) {
            vibrate();
            // Brightness changes need WRITE_SETTINGS, so the screen opens only once it is granted.
            if (!checkWriteSettingsPermission()) {
                return;
            }

            startActivity(new Intent(this.getApplicationContext(), BrightnessActivity.class));
        } else if (id == R.id.ButtonRecover) {
            vibrate();
            startActivity(new Intent(this.getApplicationContext(), RecoverSignalActivity.class));
        } else if (id == R.id.ButtonNetwork) {
            vibrate();
            startActivity(new Intent(this.getApplicationContext(), NetworkActivity.class));
        } else if (id == R.id.ButtonApp) {
            vibrate();
            startActivity(new Intent(this.getApplicationContext(), AppActivity.class));
        } else if (id == R.id.ButtonWgt) {
            vibrate();

            // Tapping the widget designer clears the New badge and saves that, so it stays hidden
            // on later resumes.
            View imageNewIcon2 = findViewById(R.id.ImageNewIcon2);
            if (imageNewIcon2.getVisibility() == View.VISIBLE) {
                imageNewIcon2.setVisibility(View.GONE);
                AppPrefs.getInstance().setShowNewIcon(false);
            }
            Intent intent = new Intent(this.getApplicationContext(), WidgetDesginActivity.class);
            // Passes the widget id and size read from the most recent Intent, or the defaults when
            // none were given.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.putExtra("is_big", is_big);
            startActivity(intent);
        } else if (id == R.id.ButtonPref) {
            vibrate();
            openPrefs();
        } else if (id == R.id.ButtonInfo) {
            vibrate();
            startActivity(new Intent(this.getApplicationContext(), InfoActivity.class));
        } else if (id == R.id.ButtonGachaGame) {
            vibrate();
            onGachaButtonClicked();
        } else if (id == R.id.ButtonAlarm) {
            vibrate();
            openAlarm();
        } else if (id == R.id.ButtonCalc) {
            vibrate();
            startActivity(new Intent(this.getApplicationContext(), Calculator.class));
        } else if (id == R.id.ButtonMemo) {
            vibrate();
            openMemoApp();
        } else if (id == R.id.ButtonSearch) {
            vibrate();
            openSearchApp();
        } else if (id == R.id.LayoutUserData) {
            vibrate();
            openPrivacyPolicy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new Intent's action is handled, then its extras replace the stored widget id and
        // size; getIntent still returns the original, hence the flag below.
        super.onNewIntent(intent);
        handleIntentAction(intent);
        readIntentExtras(intent);
        onNewIntented = true;
    }

    @Override
    protected void onPause() {
        // Unregisters the receiver registered in onResume, so battery updates stop while the
        // screen is paused.
        super.onPause();
        unregisterBatteryReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Extras are read here only until onNewIntent has supplied newer ones.
        if (!onNewIntented) {
            readIntentExtras(getIntent());
        }
        // Stars are refilled before loadGachaButtonState because isRechargeDue reads the updated
        // count.
        updateStarsAndIcon();
        registerBatteryReceiver();
        loadGachaButtonState();
        // Runs last so the reward message appears after the button state has been reloaded.
        showRewardedDialogIfEarned();
    }
}
