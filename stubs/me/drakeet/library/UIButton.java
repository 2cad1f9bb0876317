// Stand-in for drakeet's UIButton (not served): a platform Button, which is all that its callers use.
package me.drakeet.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class UIButton extends Button {
    public UIButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
