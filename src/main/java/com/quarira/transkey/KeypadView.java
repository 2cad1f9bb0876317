package com.quarira.transkey;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * One keypad: rows of keys for a keypad type (4 numbers; 5 and 6 qwerty, lower and upper case; 7 and 8 the
 * letters in order, lower and upper case; 9 symbols). A character key's code is its index in the type's table
 * (TransKeyActivity). While re-arranging is on (Utils), each row of character keys gets an empty key at a
 * random place, so that the keys stand elsewhere each time; indexBuffer keeps those places. The owner hears of
 * each typed key (onKey) and of each pressed key (onDrawPopup, null when released).
 */
public class KeypadView extends LinearLayout {
    /** The keypad's measures for its owner. */
    public static class Metrics {
        public int keypadHeight;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    public int keyPadType;
    public KeyButton[] keyButtons;
    public KeyButton[] keyMap;
    public LinearLayout keypadLayout;
    public ViewGroup.LayoutParams frame;
    public final Metrics layoutMetrics = new Metrics();
    public StringBuffer indexBuffer;
    private final int[][] rows;
    private final int keyHeight;
    private final int keyMargin;
    private IKeypadActionListener listener;

    public KeypadView(Context context, int keyPadType, int rowKind, StringBuffer indexBuffer, int inputLength,
            boolean sequentialKey, int sideMargin, int highestTopMargin, int topMargin, boolean disableSymbol,
            boolean playSound, int buttonEventType, int leftRightMargin, boolean useTalkBack,
            boolean supportSpeakPassword, int language, boolean shiftActive, boolean refreshRequested,
            boolean keepKeypadVisible, boolean useCancelButton, boolean disableButtonEffect) {
        super(context);
        this.keyPadType = keyPadType;
        this.rows = rowsOf(keyPadType, useCancelButton);
        boolean number = keyPadType == 4;
        float height = number ? TransKeyActivity.numberHeight : TransKeyActivity.qwertyHeight;
        keyHeight = (int) (48 * getScaleRate() * (height > 0 ? height : 1));
        keyMargin = (int) ((number ? TransKeyActivity.numberButtonMargin : TransKeyActivity.qwertyButtonMargin)
                * getScaleRate());
        keypadLayout = new LinearLayout(context);
        keypadLayout.setOrientation(VERTICAL);
        keypadLayout.setPadding(sideMargin + leftRightMargin, topMargin + highestTopMargin,
                sideMargin + leftRightMargin, 0);
        addView(keypadLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.indexBuffer = indexBuffer != null ? indexBuffer : randomPlaces();
        layoutKeys();
    }

    public void setKeypadActionListener(IKeypadActionListener listener) {
        this.listener = listener;
    }

    public float getScaleRate() {
        return getResources().getDisplayMetrics().density;
    }

    /** Puts the keys at new random places, when re-arranging is on. */
    public void reArrangeKey(int keypadKind) {
        if (Utils.reArrangeKeypad) {
            indexBuffer = randomPlaces();
            layoutKeys();
        }
    }

    public KeyButton getSpaceKey() {
        for (KeyButton key : keyButtons) {
            if (key.keyCode == -4) {
                return key;
            }
        }
        return null;
    }

    public void setCompleteBtnHide(boolean hide) {
        for (KeyButton key : keyButtons) {
            if (key.keyCode == -5) {
                key.setVisibility(hide ? View.GONE : View.VISIBLE);
            }
        }
    }

    /** Shows the key as the drawables of these names (normal, pressed), where the app has them. */
    public void setKeyImage(KeyButton key, String imageName, String pressedImageName) {
        String packageName = getContext().getPackageName();
        int normal = getResources().getIdentifier(imageName, "drawable", packageName);
        int pressed = getResources().getIdentifier(pressedImageName, "drawable", packageName);
        if (normal != 0) {
            StateListDrawable states = new StateListDrawable();
            if (pressed != 0) {
                states.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(pressed));
            }
            states.addState(new int[0], getResources().getDrawable(normal));
            key.setBackground(states);
            key.setText("");
        }
    }

    private static int[][] rowsOf(int keyPadType, boolean useCancelButton) {
        if (keyPadType == 4) {
            return new int[][] {{0, 1, 2}, {3, 4, 5}, {6, 7, 8},
                    useCancelButton ? new int[] {-10, 9, -8, -5} : new int[] {-8, 9, -5}};
        }
        if (keyPadType == 9) {
            return new int[][] {range(0, 10), range(10, 21), range(21, 32), append(range(32, 42), -8),
                    {-3, -1, -4, -10, -5}};
        }
        int[] fourth = new int[9];
        fourth[0] = -6;
        System.arraycopy(range(29, 36), 0, fourth, 1, 7);
        fourth[8] = -8;
        return new int[][] {range(0, 10), range(10, 20), range(20, 29), fourth, {-2, -1, -4, -10, -5}};
    }

    private static int[] range(int from, int to) {
        int[] codes = new int[to - from];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = from + i;
        }
        return codes;
    }

    private static int[] append(int[] codes, int code) {
        int[] all = java.util.Arrays.copyOf(codes, codes.length + 1);
        all[codes.length] = code;
        return all;
    }

    /** For each row of character keys, the place of its empty key ('0' + place); '-' for none. */
    private StringBuffer randomPlaces() {
        StringBuffer places = new StringBuffer();
        for (int[] row : rows) {
            boolean characters = false;
            for (int code : row) {
                characters |= code >= 0;
            }
            places.append(characters && Utils.reArrangeKeypad ? (char) ('0' + RANDOM.nextInt(row.length + 1)) : '-');
        }
        return places;
    }

    private void layoutKeys() {
        keypadLayout.removeAllViews();
        int[] table = TransKeyActivity.keyTable(keyPadType);
        List<KeyButton> keys = new ArrayList<>();
        keyMap = new KeyButton[table.length];
        for (int r = 0; r < rows.length; r++) {
            List<Integer> codes = new ArrayList<>();
            for (int code : rows[r]) {
                codes.add(code);
            }
            char place = r < indexBuffer.length() ? indexBuffer.charAt(r) : '-';
            if (place != '-') {
                codes.add(Math.min(place - '0', codes.size()), -9);
            }
            LinearLayout row = new LinearLayout(getContext());
            for (int c = 0; c < codes.size(); c++) {
                KeyButton key = makeKey(codes.get(c), table);
                key.column = c == 0 ? 0 : c == codes.size() - 1 ? 10 : c;
                key.align = key.column;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, keyHeight, 1);
                params.setMargins(keyMargin, keyMargin, keyMargin, keyMargin);
                row.addView(key, params);
                keys.add(key);
                if (key.keyCode >= 0) {
                    keyMap[key.keyCode] = key;
                }
            }
            keypadLayout.addView(row);
        }
        keyButtons = keys.toArray(new KeyButton[0]);
        frame = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                rows.length * (keyHeight + 2 * keyMargin) + keypadLayout.getPaddingTop());
        layoutMetrics.keypadHeight = frame.height;
    }

    private KeyButton makeKey(int code, int[] table) {
        KeyButton key = new KeyButton(getContext(), code);
        String label = code >= 0 ? String.valueOf((char) TransKeyCipher.DEC_WORD(table[code])) : controlLabel(code);
        key.setText(label);
        key.setContentDescription(label);
        key.setAllCaps(false);
        key.setOnClickListener(v -> {
            if (listener != null) {
                listener.onKey((KeyButton) v);
            }
        });
        key.setOnTouchListener((v, event) -> {
            if (listener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                listener.onDrawPopup((KeyButton) v);
            } else if (listener != null && event.getAction() != MotionEvent.ACTION_MOVE) {
                listener.onDrawPopup(null);
            }
            return false;
        });
        return key;
    }

    private static String controlLabel(int code) {
        switch (code) {
            case -1: return "재배열";
            case -2: return "!#";
            case -3: return "abc";
            case -4: return "space";
            case -5: return "완료";
            case -6: return "shift";
            case -8: return "삭제";
            case -10: return "취소";
            default: return "";
        }
    }
}
