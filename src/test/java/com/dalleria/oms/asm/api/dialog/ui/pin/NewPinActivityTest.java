package com.dalleria.oms.asm.api.dialog.ui.pin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.content.res.Resources;

import com.quarira.transkey.TypedText;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewPinActivityTest {

    // The PIN screen's layout and views are looked up by names that the first commit hid: it cannot show,
    // so no PIN can be typed into it.
    @Test
    public void stopsAtItsHiddenLayoutName() {
        Intent intent = new Intent().putExtra(NewPinActivity.PIN_INTENT_KEY_REQ, 2);
        try {
            Robolectric.buildActivity(NewPinActivity.class, intent).setup();
            fail("the PIN screen showed");
        } catch (Resources.NotFoundException expected) {
        }
    }

    // What the keypad's cipher data of a PIN decrypts to, as the PIN checks read it.
    @Test
    public void plainDataOfThePinsCipherData() {
        byte[] secureKey = "MobileTransKey10".getBytes(StandardCharsets.US_ASCII);
        String cipherData = TypedText.cipherData(secureKey, 4, "482913", 0);
        assertArrayEquals("482913".getBytes(StandardCharsets.US_ASCII), NewPinActivity.getPlainData(cipherData, secureKey, 6));
    }
}
