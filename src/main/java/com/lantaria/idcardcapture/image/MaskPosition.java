package com.lantaria.idcardcapture.image;

import android.graphics.Rect;

/**
 * Where to black out on a card of one type: the field rect {left, top, right, bottom} (none: empty) and
 * the span from startPos to endPos in hundredths of its width; the description is for the reader.
 */
public class MaskPosition {
    private final int type;
    private final Rect rect;
    private final int startPos;
    private final int endPos;

    public MaskPosition(int type, int[] rect, int startPos, int endPos, String description) {
        this.type = type;
        this.rect = rect == null ? new Rect() : new Rect(rect[0], rect[1], rect[2], rect[3]);
        this.startPos = startPos;
        this.endPos = endPos;
    }

    public int getType() {
        return type;
    }

    public Rect getRect() {
        return rect;
    }

    public int getStartPos() {
        return startPos;
    }

    public int getEndPos() {
        return endPos;
    }
}
