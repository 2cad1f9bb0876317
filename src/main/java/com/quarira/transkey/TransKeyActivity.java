package com.quarira.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The keypad screen. It reads its mTK_* extras through a TransKeyCtrl, shows the keypad of mTK_keypadType at the
 * bottom, and ends with the controller's result extras (mTK_cipherData, mTK_cipherDataEx, mTK_secureKey,
 * mTK_dummyData, mTK_dataLength, ...): RESULT_OK when done, RESULT_CANCELED when cancelled.
 * Its static fields are options that the keypad views read, and the keypads' key tables.
 */
public class TransKeyActivity extends Activity implements ITransKeyActionListener {
    public static float qwertyButtonMargin = 1.0f;
    public static float numberButtonMargin = 1.0f;
    public static float qwertyHeight;
    public static float numberHeight;
    public static float popupHeightRatio;
    public static boolean useCustomDummy;
    public static boolean disableDragEffect;
    public static boolean useShiftOption;
    public static boolean autoFinish;
    public static String dummyString;
    public static String titleText;

    /** The characters of each keypad type's keys, by key index (read through TransKeyCipher.DEC_WORD). */
    public static int[] STRING_TABLE4 = words("1234567890");
    public static int[] STRING_TABLE5 = words("1234567890qwertyuiopasdfghjklzxcvbnm ");
    public static int[] STRING_TABLE6 = words("1234567890QWERTYUIOPASDFGHJKLZXCVBNM ");
    public static int[] STRING_TABLE7 = words("1234567890abcdefghijklmnopqrstuvwxyz ");
    public static int[] STRING_TABLE8 = words("1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ ");
    public static int[] STRING_TABLE9 = words("1234567890!@#$%^&*()-_=+[]{}\\|;:'\",.<>/?`~");

    private TransKeyCtrl ctrl;

    private static int[] words(String characters) {
        int[] words = new int[characters.length()];
        for (int i = 0; i < words.length; i++) {
            words[i] = characters.charAt(i);
        }
        return words;
    }

    static int[] keyTable(int keypadType) {
        switch (keypadType) {
            case 4: return STRING_TABLE4;
            case 5: return STRING_TABLE5;
            case 6: return STRING_TABLE6;
            case 7: return STRING_TABLE7;
            case 8: return STRING_TABLE8;
            case 9: return STRING_TABLE9;
            default: return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout keypadFrame = new FrameLayout(this);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(new View(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        column.addView(keypadFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        RelativeLayout balloons = new RelativeLayout(this);
        FrameLayout root = new FrameLayout(this);
        root.addView(column);
        root.addView(balloons);
        setContentView(root);
        try {
            ctrl = new TransKeyCtrl(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ctrl.init(getIntent(), keypadFrame, balloons);
        ctrl.setTransKeyListener(this);
        ctrl.showKeypad(getIntent().getIntExtra("mTK_keypadType", 5));
    }

    @Override
    public void done(Intent intent) {
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void cancel(Intent intent) {
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
