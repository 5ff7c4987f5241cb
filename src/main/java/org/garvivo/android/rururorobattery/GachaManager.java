package org.garvivo.android.rururorobattery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * ガチャの抽選と獲得スタンプを管理するシングルトンクラス。
 * スタンプ番号はウィジェットのデザイン番号（KumamonImages.imageIds の行）と同じ。
 */
public class GachaManager {
    private static GachaManager instance = new GachaManager();

    private final Random random = new Random();

    private final boolean[] unlocked = new boolean[KumamonImages.imageIds.length];

    protected GachaManager() {
        super();
    }

    public static synchronized GachaManager getInstance() {
        return instance;
    }

    /** Loads the stamps from AppPrefs; design 0 is unlocked from the start. */
    public void init() {
        for (int i = 0; i < unlocked.length; i++) {
            unlocked[i] = (i == 0) || AppPrefs.getInstance().hasStamp(i);
        }
    }

    public boolean isUnlocked(int index) {
        return unlocked[index];
    }

    public void saveStamp(int index) {
        unlocked[index] = true;
        AppPrefs.getInstance().setStamp(index);
    }

    /** Draws a design: its index when it is still locked (a hit), -1 when it is unlocked already. */
    public int drawLot() {
        int index = random.nextInt(unlocked.length);
        return unlocked[index] ? -1 : index;
    }

    public int getImageResource(int index) {
        return KumamonImages.imageIds[index][3];
    }

    public int getStampTextRes(int index) {
        return R.string.gacha_hit;
    }

    /** Four distinct design indexes from 1 to 26. */
    public List<Integer> pickBonusIds() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 1; i < unlocked.length; i++) {
            ids.add(i);
        }
        Collections.shuffle(ids, random);
        return new ArrayList<>(ids.subList(0, 4));
    }
}
