package com.quarira.transkey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarira.transkey.keyderivation.Pbkdf2Util;
import com.quarira.transkey.logging.DebugLog;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.Cipher;

/**
 * Handles both clicks on the clear button (onClick) and keypad callbacks (onKey, onDrawPopup). The
 * KeypadSettings in config carries the input state between them, chiefly cipherData, inputLength
 * and dummyData, which must always describe the same number of keystrokes.
 */
public class TransKeyDialog extends Dialog implements View.OnClickListener, IKeypadActionListener {
    private static final String LOG_TAG = "TransKeyCtrl";
    /**
     * Drawable name of the masked-character image, used for masked entries and for the hidden
     * spacer placed after the cursor.
     */
    static String inputPasswordResource = "transkey_input_password";
    protected static String dummyString = "";
    /**
     * Drawable name prefixes read by addInputImages: index 0 is joined with a lowercase letter's
     * offset from 'a', index 1 with an uppercase letter's offset from 'A', index 2 with digit and
     * mid-range symbol key indexes, and index 3 with the remaining symbol indexes.
     */
    static String[] resourcePrefixes = {AlgorithmNamesAlt.decode(""), AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), AlgorithmNames.decode(""), AlgorithmNamesAlt.decode("")};
    private final String simpleName = getClass().getSimpleName();
    private Handler handler = new Handler();
    /**
     * Posted with a delay of hideDelaySeconds after a visible character is added, and removed
     * whenever input changes or ends, so at most one run is pending at a time.
     */
    private Runnable hideTask = new HideTaskRunnable(this);
    /**
     * Keypad type passed to showKeypad; type 4 selects the narrower dialog keypad, and types 5 to
     * 9 select the other pages built in createKeypad.
     */
    int keypadType;
    /**
     * Current keypad view. createKeypad replaces it on every page switch, so its keypadType always
     * tells which page is on screen.
     */
    KeypadViewDialog keypadDialog = null;
    String cachedText = null;
    String message = null;
    String titleText = null;
    ITransKeyActionListener actionListener = null;
    /**
     * Built in applyIntentExtras and null until init runs; most methods dereference it without a
     * check.
     */
    private KeypadSettings config = null;
    int savedKeypadType = 0;
    int keypadMargin = 0;
    /**
     * Created in applyIntentExtras from the requested algorithm name, with SEED as the default;
     * holds the secure key that encrypts every keystroke block.
     */
    private TransKeyCipher cipher = null;
    Toast toast = null;
    ImageButton deleteButton = null;
    /**
     * Set when the dialog closes through done, cancel, back or finishTransKey. cancelWithError
     * clears input only when this is set, and both showKeypad methods reset it after show().
     */
    private boolean dismissed = false;
    /**
     * Row holding one view per entered character, plus a cursor and its spacer when showCursor is
     * on.
     */
    private LinearLayout inputLayout = null;
    private FrameLayout keypadContainer = null;
    private HorizontalScrollView scrollView = null;
    private EditText editText = null;
    /**
     * Keypad width in pixels; 0 makes showKeypad(int, int) compute a width from the display.
     */
    private int keypadWidth = 0;
    private final String emptyString = "";
    private Context context = null;
    /**
     * The display's scaledDensity, used to turn margin extras into pixels and to size the gap
     * between masked characters.
     */
    private float scaledDensity;
    private SoundPool soundPool = null;
    private int soundId = 0;
    /**
     * Sticky shift state used with useShiftOption; while it is false, processKey drops a shifted
     * page back after a single key.
     */
    boolean shiftOn = false;
    boolean clearButtonEnabled = true;
    boolean preventCapture = false;
    /**
     * Seconds before hideTask runs after a visible character is shown; multiplied by 1000 for
     * postDelayed.
     */
    int hideDelaySeconds = 2;
    Resources resources = null;
    /**
     * The edit text's text size in pixels, taken before any hint size override so that masked
     * characters scale from the original size.
     */
    private float charTextSize;
    boolean reArrangeKeypad = true;
    ITransKeyCallbackListener callbackListener = null;
    TransKeyDialogListener dialogListener = null;
    ITransKeyActionListenerEx exListener = null;
    private View cancelNaviButton = null;
    private boolean cancelNaviEnabled = false;
    private View completeNaviButton = null;
    private boolean completeNaviEnabled = false;
    private final int defaultKeypadWidth = 600;
    private final int smallKeypadWidth = 300;
    private int dialogKeypadWidth = 0;
    /**
     * When true, processKey fills bytes 2 to 15 of each keystroke block with random bytes, so the
     * same key pressed twice produces different blocks; when false those bytes stay zero.
     */
    boolean sameKeyEncrypt = true;
    /**
     * Raw key bytes from the Intent; in key mode 1 they are passed to generateKey to derive the
     * secure key.
     */
    byte[] inputKey = null;
    /**
     * Base64 X.509 public key; when it is non-empty, fillResultIntent adds the RSA-wrapped result
     * format.
     */
    private String rsaPublicKey = "";
    private View.OnClickListener cancelClickListener = new CancelClickListener(this);
    private View.OnClickListener completeClickListener = new CompleteClickListener(this);

    /**
     * Only records the context, resources and density; config and cipher stay null until init is
     * called.
     */
    public TransKeyDialog(Context context) {
        super(context);
        this.context = context;
        this.resources = context.getResources();
        float f = context.getResources().getDisplayMetrics().scaledDensity;
        this.scaledDensity = f;
    }

    /**
     * Runs on the first show(), so init must already have filled config and cipher. It loads the
     * layout by resource name, binds the views, resets the input and makes sure a secure key
     * exists before any key can be encrypted; it then configures the optional cancel and complete
     * buttons and notifies the dialog listener.
     */
    @Override // android.app.Dialog
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView; feature 1 is
        // FEATURE_NO_TITLE.
        requestWindowFeature(1);
        setContentView(this.keypadType == 4 ? this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName()) : this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName()));
        int drawableID = this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName());
        findViewById(this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName())).setBackgroundResource(drawableID);
        // bindViews must run before setupInput, which reads editText and writes into inputLayout.
        bindViews();
        setupInput();
        // If init left no key, one is generated here so that processKey never encrypts without a
        // key.
        byte[] key = this.cipher.getSecureKey();
        if (key == null || key.length == 0) {
            this.cipher.generateSecureKey();
        }
        View findViewById = findViewById(this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName()));
        this.cancelNaviButton = findViewById;
        if (findViewById != null) {
            findViewById.setEnabled(this.cancelNaviEnabled);
            // Visibility 4 (INVISIBLE) keeps the button's space in the bar while hiding it; 0
            // shows it. The enabled state set just above follows the same flag.
            if (!this.cancelNaviEnabled) {
                this.cancelNaviButton.setVisibility(4);
            } else {
                this.cancelNaviButton.setVisibility(0);
            }
            this.cancelNaviButton.setOnClickListener(this.cancelClickListener);
        }
        this.completeNaviButton = findViewById(this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName()));
        if (this.completeNaviButton != null) {
            this.completeNaviButton.setEnabled(this.completeNaviEnabled);
            if (!this.completeNaviEnabled) {
                this.completeNaviButton.setVisibility(4);
            } else {
                this.completeNaviButton.setVisibility(0);
            }
            this.completeNaviButton.setOnClickListener(this.completeClickListener);
        }
        // When both buttons are off, the whole bar is set to GONE (8) so it takes no space.
        if (!this.completeNaviEnabled && !this.cancelNaviEnabled) {
            RelativeLayout reLayout = (RelativeLayout) findViewById(this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName()));
            if (reLayout != null) {
                reLayout.setVisibility(8);
            }
        }
        // Languages 1 to 7 swap in matching backgrounds for both buttons; any other value keeps
        // the layout's default images.
        switch (this.config.language) {
            case 1:
                if (this.completeNaviButton != null) {
                    drawableID = this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName());
                    this.completeNaviButton.setBackgroundResource(drawableID);
                }
                if (this.cancelNaviButton != null) {
                    drawableID = this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName());
                    this.cancelNaviButton.setBackgroundResource(drawableID);
                    break;
                }
                break;
            case 2:
                if (this.completeNaviButton != null) {
                    drawableID = this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName());
                    this.completeNaviButton.setBackgroundResource(drawableID);
                }
                if (this.cancelNaviButton != null) {
                    drawableID = this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName());
                    this.cancelNaviButton.setBackgroundResource(drawableID);
                    break;
                }
                break;
            case 3:
                if (this.completeNaviButton != null) {
                    drawableID = this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName());
                    this.completeNaviButton.setBackgroundResource(drawableID);
                }
                if (this.cancelNaviButton != null) {
                    drawableID = this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName());
                    this.cancelNaviButton.setBackgroundResource(drawableID);
                    break;
                }
                break;
            case 4:
                if (this.completeNaviButton != null) {
                    drawableID = this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName());
                    this.completeNaviButton.setBackgroundResource(drawableID);
                }
                if (this.cancelNaviButton != null) {
                    drawableID = this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName());
                    this.cancelNaviButton.setBackgroundResource(drawableID);
                    break;
                }
                break;
            case 5:
                if (this.completeNaviButton != null) {
                    drawableID = this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName());
                    this.completeNaviButton.setBackgroundResource(drawableID);
                }
                if (this.cancelNaviButton != null) {
                    drawableID = this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName());
                    this.cancelNaviButton.setBackgroundResource(drawableID);
                    break;
                }
                break;
            case 6:
                if (this.completeNaviButton != null) {
                    drawableID = this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName());
                    this.completeNaviButton.setBackgroundResource(drawableID);
                }
                if (this.cancelNaviButton != null) {
                    drawableID = this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName());
                    this.cancelNaviButton.setBackgroundResource(drawableID);
                    break;
                }
                break;
            case 7:
                if (this.completeNaviButton != null) {
                    drawableID = this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName());
                    this.completeNaviButton.setBackgroundResource(drawableID);
                }
                if (this.cancelNaviButton != null) {
                    drawableID = this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName());
                    this.cancelNaviButton.setBackgroundResource(drawableID);
                    break;
                }
                break;
        }
        int viewID = this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName());
        // The listener receives the dialog and one view looked up by name only after all setup is
        // done, so it sees the finished views.
        TransKeyDialogListener listener = this.dialogListener;
        if (listener != null) {
            listener.onDialogCreated(this, findViewById(viewID));
        }
    }

    @Override // android.app.Dialog
    protected void onStop() {
        super.onStop();
    }

    /**
     * Runs each time the dialog becomes visible. It clears old input, builds a fresh keypad view
     * at keypadWidth, and sizes the container to the keypad's own width plus padding on both
     * sides, or to keypadWidth when the keypad reports no width.
     */
    @Override // android.app.Dialog
    protected void onStart() {
        super.onStart();
        KeypadViewDialog keypadViewDialog = this.keypadDialog;
        if (keypadViewDialog != null) {
            keypadViewDialog.setVisibility(0);
        }
        // Clearing before createKeypad means the new keypad is built with an inputLength of 0.
        ClearAllData();
        createKeypad(this.keypadType, this.keypadWidth);
        if (((int) this.keypadDialog.getKeypadWidth()) > 0) {
            int id = this.resources.getIdentifier(AlgorithmNamesAlt.decode(""), AlgorithmNames.decode(""), this.context.getPackageName());
            // Example: a keypad width of 900 px with 12 px padding gives a 924 px wide container;
            // height is -2 (WRAP_CONTENT).
            int horizontalPadding = (int) this.resources.getDimension(id);
            findViewById(this.resources.getIdentifier(AlgorithmNamesAlt.decode(""), AlgorithmNames.decode(""), this.context.getPackageName())).setLayoutParams(new FrameLayout.LayoutParams(((int) this.keypadDialog.getKeypadWidth()) + (horizontalPadding * 2), -2));
        } else {
            findViewById(this.resources.getIdentifier(AlgorithmNamesAlt.decode(""), AlgorithmNames.decode(""), this.context.getPackageName())).setLayoutParams(new FrameLayout.LayoutParams(this.keypadWidth, -2));
        }
        TextView message = (TextView) findViewById(this.resources.getIdentifier(AlgorithmNamesAlt.decode(""), AlgorithmNames.decode(""), this.context.getPackageName()));
        if (message != null) {
            message.setText(this.config.label);
        }
        // The cursor is added back here because ClearAllData removed every child of the input row.
        resumeCursor();
        updateHintState();
        // On an unsupported keypad the input is cleared again, so nothing typed is kept.
        if (!this.keypadDialog.isSupported()) {
            ClearAllData();
        }
    }

    /**
     * Reads every mTK_ extra into a new KeypadSettings and sets up the cipher key. Values out of
     * range fall back to defaults instead of failing, and the checks below define the accepted
     * ranges.
     */
    private void applyIntentExtras(Intent options) {
        this.config = new KeypadSettings();
        Integer keyMode = Integer.valueOf(options.getIntExtra("mTK_cryptType", 0));
        // Only key modes 0 and 1 exist; any other value is treated as 0, which always generates a
        // fresh key.
        if (keyMode.intValue() != 0 && keyMode.intValue() != 1) {
            keyMode = 0;
        }
        String cryptAlgorithm = options.getStringExtra("mTK_cryptAlgorithm");
        if (cryptAlgorithm == null) {
            cryptAlgorithm = "SEED";
        }
        this.cipher = new TransKeyCipher(cryptAlgorithm);
        byte[] byteArrayExtra = options.getByteArrayExtra("");
        this.inputKey = byteArrayExtra;
        // Mode 0 uses a fresh random key. Mode 1 uses a key derived from the raw bytes when they
        // are given and derivation succeeds, otherwise the mTK_secureKey extra; without raw bytes
        // and without that extra, a fresh key is generated.
        if (keyMode.intValue() == 0) {
            this.cipher.generateSecureKey();
        } else if (byteArrayExtra == null) {
            byte[] secureKey = options.getByteArrayExtra("mTK_secureKey");
            if (secureKey != null) {
                this.cipher.setSecureKey(secureKey);
            } else {
                this.cipher.generateSecureKey();
            }
        } else {
            byte[] keyData = null;
            try {
                // A derivation failure is logged and falls through to the mTK_secureKey extra
                // below.
                keyData = generateKey(this.inputKey);
            } catch (Exception e) {
                DebugLog.debug(AlgorithmNames.decode(""), e.getStackTrace().toString());
            }
            if (keyData != null) {
                this.cipher.setSecureKey(keyData);
            } else {
                byte[] secureKey = options.getByteArrayExtra("mTK_secureKey");
                this.cipher.setSecureKey(secureKey);
            }
        }
        Integer keypadType = Integer.valueOf(options.getIntExtra("mTK_keypadType", 5));
        Integer charType = Integer.valueOf(options.getIntExtra("mTK_inputType", 0));
        Integer maxLen = Integer.valueOf(options.getIntExtra("mTK_maxLength", 16));
        Integer minLen = Integer.valueOf(options.getIntExtra("mTK_minLength", 0));
        String label = options.getStringExtra("mTK_label");
        Boolean disableSymbol = Boolean.valueOf(options.getBooleanExtra("mTK_disableSymbol", false));
        String disableSymbolMessage = options.getStringExtra("mTK_disableSymbolMessage");
        Boolean disableSpace = Boolean.valueOf(options.getBooleanExtra("mTK_disableSpace", false));
        Boolean sequentialKey = Boolean.valueOf(options.getBooleanExtra("mTK_sequencialkey", false));
        Boolean showCursor = Boolean.valueOf(options.getBooleanExtra("mTK_showCursor", false));
        this.rsaPublicKey = options.getStringExtra("mTK_rsa_public_key");
        // A maxLength of 0 or less becomes 16 and a minLength below 0 becomes 0; input types
        // outside 0 to 4 become 0 just below.
        if (maxLen.intValue() <= 0) {
            maxLen = 16;
        }
        if (minLen.intValue() < 0) {
            minLen = 0;
        }
        if (charType.intValue() != 0 && charType.intValue() != 1 && charType.intValue() != 2 && charType.intValue() != 3 && charType.intValue() != 4) {
            charType = 0;
        }
        if (label == null) {
            label = AlgorithmNamesAlt.decode("");
        }
        Integer extraMode = Integer.valueOf(options.getIntExtra("", 0));
        if (!(extraMode.intValue() == 1 || extraMode.intValue() == 0)) {
            extraMode = 0;
        }
        String hint = options.getStringExtra("mTK_setHint");
        int hintTextSize = options.getIntExtra("mTK_setHintTextSize", 0);
        String maxMessage = options.getStringExtra("mTK_maxLengthMessage");
        String minMessage = options.getStringExtra("mTK_minLengthMessage");
        if (hint == null) {
            hint = AlgorithmNames.decode("");
        }
        Integer marginRaw = Integer.valueOf(options.getIntExtra("mTK_SetKeypadMargin", 0));
        float f = this.scaledDensity;
        // Margin extras are in scaled units: 10 at a scaledDensity of 3.0 becomes 30 px, truncated
        // toward zero by the int cast.
        int keypadMargin = (int) (marginRaw.intValue() * f);
        Integer topMarginRaw = Integer.valueOf(options.getIntExtra("mTK_SetKeypadTopMargin", 0));
        int keypadTopMargin = (int) (topMarginRaw.intValue() * f);
        Integer highestTopMarginRaw = Integer.valueOf(options.getIntExtra("mTK_SetKeypadHighestTopMargin", 0));
        int keypadHighestTopMargin = (int) (highestTopMarginRaw.intValue() * f);
        Integer editCharReduceRate = Integer.valueOf(options.getIntExtra("mTK_SetEditCharReduceRate", 40));
        // Rates outside 30 to 100 are reset to 30, not to the default of 40. The rate is the
        // percentage by which character images and text shrink, so 40 keeps 60% of the size.
        if (editCharReduceRate.intValue() < 30 || editCharReduceRate.intValue() > 100) {
            editCharReduceRate = 30;
        }
        Boolean playButtonSound = Boolean.valueOf(options.getBooleanExtra("mTK_PlayResButtonSound", false));
        Integer buttonEventListenerType = Integer.valueOf(options.getIntExtra("mTK_ButtonEventListenerType", 0));
        Boolean useTalkBack = Boolean.valueOf(options.getBooleanExtra("mTK_UseTalkBack", false));
        Boolean supportSpeakPassword = Boolean.valueOf(options.getBooleanExtra("mTK_SupportSpeakPassword", false));
        Boolean useShiftOption = Boolean.valueOf(options.getBooleanExtra("mTK_UseShiftOption", false));
        Integer language = Integer.valueOf(options.getIntExtra("mTK_Language", 0));
        Boolean useClearButton = Boolean.valueOf(options.getBooleanExtra("mTK_Use_ClearButton", true));
        this.preventCapture = options.getBooleanExtra("mTK_Prevent_Capture", false);
        this.hideDelaySeconds = options.getIntExtra("mTK_Hide_Timer_Delay", 2);
        // The default dialog keypad width depends on the type: 300 for type 4 and 600 for all
        // others.
        if (keypadType.intValue() == 4) {
            this.dialogKeypadWidth = options.getIntExtra("mTK_Dialog_Keypad_Width", 300);
        } else {
            this.dialogKeypadWidth = options.getIntExtra("mTK_Dialog_Keypad_Width", 600);
        }
        this.sameKeyEncrypt = options.getBooleanExtra("mTK_SameKeyEncrypt", true);
        dummyString = options.getStringExtra("mTK_use_dummy_string");
        this.config.keypadType = keypadType.intValue();
        this.config.inputType = charType.intValue();
        this.config.label = label;
        this.config.keypadKind = keypadType.intValue();
        this.config.maxLength = maxLen.intValue();
        this.config.minLength = minLen.intValue();
        this.config.extraMode = extraMode.intValue();
        this.config.disableSymbol = disableSymbol.booleanValue();
        this.config.disableSpace = disableSpace.booleanValue();
        this.config.sequentialKey = sequentialKey.booleanValue();
        this.config.hint = hint;
        this.config.hintTextSize = hintTextSize;
        this.config.maxLengthMessage = maxMessage;
        this.config.minLengthMessage = minMessage;
        this.config.keypadMargin = keypadMargin;
        this.config.keypadTopMargin = keypadTopMargin;
        this.config.keypadHighestTopMargin = keypadHighestTopMargin;
        this.config.editCharReduceRate = editCharReduceRate.intValue();
        this.config.showCursor = showCursor.booleanValue();
        this.config.disableSymbolMessage = disableSymbolMessage;
        this.config.playButtonSound = playButtonSound.booleanValue();
        this.config.buttonEventListenerType = buttonEventListenerType.intValue();
        this.config.useTalkBack = useTalkBack.booleanValue();
        this.config.supportSpeakPassword = supportSpeakPassword.booleanValue();
        this.config.useShiftOption = useShiftOption.booleanValue();
        this.config.language = language.intValue();
        this.config.useClearButton = useClearButton.booleanValue();
        // Copied into fields because createKeypad and the clear-button checks read these fields
        // rather than config.
        this.keypadMargin = this.config.keypadMargin;
        this.clearButtonEnabled = this.config.useClearButton;
        // Starts with empty cipher data, length and dummy string, and refreshes the hint and the
        // delete button.
        ClearAllData();
        // editText is still null when init runs before onCreate; setupInput repeats this capture
        // once the views exist.
        if (this.editText != null) {
            this.charTextSize = this.editText.getTextSize();
            if (this.config.hintTextSize > 0) {
                this.editText.setTextSize(2, this.config.hintTextSize);
            }
        }
        if (this.config.dummyData.length() <= 0) {
        } else if (this.config.inputType == 0 || this.config.inputType == 2 || this.config.inputType == 3 || this.config.inputType == 4) {
            addInputImages();
        } else {
            addMaskedInput();
        }
        // The clear button gets its listener only when enabled, and it is removed from the layout
        // (GONE) when disabled.
        if (this.deleteButton != null && this.clearButtonEnabled) {
            this.deleteButton.setOnClickListener(this);
        }
        if (!this.clearButtonEnabled && this.deleteButton != null) {
            this.deleteButton.setVisibility(8);
        }
        if (this.keypadDialog != null) {
            this.keypadDialog.setVisibility(4);
        }
        // The sound is loaded only when button sounds are requested; playKeySound depends on the
        // id set there.
        if (this.config.playButtonSound) {
            loadSound(this.context);
        }
    }

    /**
     * Looks up views by resource name. When the clear button exists but is disabled, it is hidden
     * and the scroll view gets 8 dp side margins to take its place.
     */
    private void bindViews() {
        this.inputLayout = (LinearLayout) findViewById(this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName()));
        this.editText = (EditText) findViewById(this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName()));
        this.scrollView = (HorizontalScrollView) findViewById(this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName()));
        int deleteButtonId = this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName());
        this.deleteButton = (ImageButton) findViewById(deleteButtonId);
        if (deleteButtonId != 0) {
            if (this.deleteButton != null && this.clearButtonEnabled) {
                this.deleteButton.setOnClickListener(this);
            }
            if (!this.clearButtonEnabled) {
                if (this.deleteButton != null) {
                    this.deleteButton.setVisibility(8);
                }
                ViewGroup.MarginLayoutParams marginsParams = (ViewGroup.MarginLayoutParams) this.scrollView.getLayoutParams();
                // Unit 1 is COMPLEX_UNIT_DIP, so 8 dp becomes 24 px at density 3.
                int spToPx = (int) TypedValue.applyDimension(1, 8.0f, this.context.getResources().getDisplayMetrics());
                marginsParams.setMargins(spToPx, 0, spToPx, 0);
            }
        }
        this.keypadContainer = (FrameLayout) findViewById(this.resources.getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), this.context.getPackageName()));
    }

    /**
     * Must be called before showKeypad and before the dialog is first shown, because both read
     * config and cipher.
     */
    public void init(Intent options) {
        applyIntentExtras(options);
        // 8192 is FLAG_SECURE, which keeps the dialog's contents out of screenshots and non-secure
        // displays; it is applied only on API 14 and above.
        if (this.preventCapture && Build.VERSION.SDK_INT >= 14) {
            getWindow().setFlags(8192, 8192);
        }
    }

    /**
     * Removes the last character view, the last 16-byte block of cipher data and the last dummy
     * character. The cursor and its spacer are taken off first so that removeViewAt removes a
     * character; they are added back at the end.
     */
    private void deleteLastChar() {
        if (this.config.inputType == 0 || this.config.inputType == 2 || this.config.inputType == 3 || this.config.inputType == 4) {
            // Any pending mask run is dropped so it cannot act on a row that is being shortened.
            this.handler.removeCallbacks(this.hideTask);
            if (this.config.showCursor) {
                removeCursor(this.inputLayout);
            }
            int childCount = this.inputLayout.getChildCount();
            if (childCount > 0) {
                this.inputLayout.removeViewAt(childCount - 1);
                if (this.config.showCursor) {
                    addCursor(this.inputLayout, this.context);
                }
                scrollToEnd();
            } else if (childCount == 0 && this.config.showCursor) {
                addCursor(this.inputLayout, this.context);
            }
        } else {
            this.handler.removeCallbacks(this.hideTask);
            if (this.config.showCursor) {
                removeCursor(this.inputLayout);
            }
            int childCount = this.inputLayout.getChildCount();
            if (childCount > 0) {
                this.inputLayout.removeViewAt(childCount - 1);
                if (this.config.showCursor) {
                    addCursor(this.inputLayout, this.context);
                }
                scrollToEnd();
            } else if (childCount == 0 && this.config.showCursor) {
                addCursor(this.inputLayout, this.context);
            }
        }
        // dummyData holds one character per keystroke, so when it is empty there is no cipher data
        // to trim.
        if (this.config.dummyData.length() <= 0) {
            return;
        }
        try {
            if (this.config.inputLength > 1) {
                // Example: with inputLength 3, the first 32 bytes of the 48-byte array are kept
                // and the length becomes 2; at length 1 the data is dropped entirely.
                byte[] tmpData = new byte[(this.config.inputLength - 1) * 16];
                System.arraycopy(this.config.cipherData, 0, tmpData, 0, (this.config.inputLength - 1) * 16);
                this.config.cipherData = tmpData;
                this.config.inputLength--;
            } else {
                this.config.cipherData = null;
                this.config.inputLength = 0;
            }
        } catch (Exception e) {
            // A copy failure ends entry through the done path, with the exception message as the
            // error text.
            finishWithResult(e.getMessage());
            DebugLog.debug(AlgorithmNamesAlt.decode(""), e.getStackTrace().toString());
            return;
        }
        // Trimmed last so that dummyData's length still matches inputLength.
        this.config.dummyData = this.config.dummyData.substring(0, this.config.dummyData.length() - 1);
    }

    /**
     * Routes keypad callbacks by key code: -8 deletes, -6 shifts, -5 finishes, -10 cancels, -1
     * toggles the page, -2 opens symbols and -3 leaves them; any other code goes to processKey.
     * Branches that don't return play the key sound and refresh the hint and space-key state.
     */
    @Override // com.quarira.transkey.IKeypadActionListener
    public void onKey(KeyButton key) {
        if (key.code == -8) {
            deleteLastChar();
            if (this.exListener != null) {
                // exListener.input receives 1 for a deletion, 0 for an accepted key and 2 for a
                // clear.
                this.exListener.input(1);
            }
        } else if (key.code == -6) {
            toggleShift();
        } else if (key.code == -5) {
            // Example: a minLength of 4 with 3 keys entered shows the alert and keeps the dialog
            // open.
            if (this.config.minLength > 0 && this.config.inputLength < this.config.minLength) {
                showMinLengthAlert();
                return;
            }
            if (this.config.showCursor) {
                removeCursor(this.inputLayout);
            }
            // dismissed is set before dismiss so the cancel path knows to clear; nothing on this
            // path clears the input before finishWithResult reads it.
            this.dismissed = true;
            dismiss();
            finishWithResult(null);
            playKeySound(key);
            return;
        } else if (key.code == -10) {
            if (this.config.showCursor) {
                removeCursor(this.inputLayout);
            }
            this.dismissed = true;
            dismiss();
            cancelWithError(null);
            return;
        } else if (key.code == -1) {
            // Without sequentialKey the same page is rebuilt; with it, pages 5 and 6 go to 7 and
            // pages 7 and 8 go to 5, so any shifted state is dropped.
            if (!this.config.sequentialKey) {
                switchKeypad(this.keypadDialog.keypadType);
            } else if (this.keypadDialog.keypadType == 5 || this.keypadDialog.keypadType == 6) {
                switchKeypad(7);
            } else if (this.keypadDialog.keypadType == 7 || this.keypadDialog.keypadType == 8) {
                switchKeypad(5);
            }
        } else if (key.code == -2) {
            if (!this.config.disableSymbol) {
                if (this.keypadDialog.keypadType != 9) {
                    // The current page is stored so that key -3 can return to it.
                    this.config.savedKeypadType = this.keypadDialog.keypadType;
                    switchKeypad(9);
                }
            } else {
                // The alert's button label is chosen for language 0 or 2, and other languages keep
                // the first value; a non-empty disableSymbolMessage replaces the title.
                String okButton = AlgorithmNamesAlt.decode("");
                switch (this.config.language) {
                    case 0:
                        okButton = AlgorithmNamesAlt.decode("");
                        break;
                    case 2:
                        okButton = AlgorithmNames.decode("");
                        break;
                    default:
                        break;
                }
                String title = AlgorithmNames.decode("");
                if (this.config.disableSymbolMessage != null && this.config.disableSymbolMessage.length() > 0) {
                    title = this.config.disableSymbolMessage;
                }
                new AlertDialog.Builder(this.context).setTitle(title).setPositiveButton(okButton, new MessageOkListener(this)).show();
            }
        } else if (key.code == -3) {
            // 0 means no page was saved, so page 5 is used.
            if (this.config.savedKeypadType == 0) {
                this.config.savedKeypadType = 5;
            }
            switchKeypad(this.config.savedKeypadType);
        } else {
            // With disableSpace the space key (-4) is ignored entirely: no sound and no hint
            // update.
            if (this.config.disableSpace && key.code == -4) {
                return;
            }
            // exListener is told only when processKey accepted the key; a key refused at maxLength
            // returns false.
            if (processKey(key)) {
                if (this.exListener != null) {
                    this.exListener.input(0);
                }
            }
        }
        playKeySound(key);
        updateHintState();
    }

    /**
     * Cancel path: removes the cursor, stops the mask timer, hides the clear button and passes an
     * Intent to actionListener.cancel. Error extras are added only for a non-empty message. Input
     * is wiped only when dismissed is set, so a cancel that leaves the dialog open keeps its data.
     */
    private void cancelWithError(String message) {
        if (this.config.showCursor) {
            removeCursor(this.inputLayout);
        }
        this.handler.removeCallbacks(this.hideTask);
        if (this.deleteButton != null && this.clearButtonEnabled) {
            this.deleteButton.setVisibility(4);
        }
        if (this.actionListener != null) {
            Intent resultData = new Intent();
            if (message != null && message.length() > 0) {
                resultData.putExtra("mTK_error", 0);
                resultData.putExtra("mTK_errorMessage", message);
            }
            this.actionListener.cancel(resultData);
        }
        if (this.dismissed) {
            ClearAllData();
        }
    }

    /**
     * Shift key: page 5 goes to 6 and page 7 to 8. From 6 with useShiftOption, a first press makes
     * shift sticky (shiftOn and config.shifted set) and rebuilds page 6, and a second press clears
     * both flags and goes to 5. From 8 with the option, the keypad stays on 8 while shiftOn is
     * false and goes to 7 when it is true. Without the option, 6 returns to 5 and 8 to 7; other
     * pages ignore shift.
     */
    private void toggleShift() {
        switch (this.keypadDialog.keypadType) {
            case 5:
                switchKeypad(6);
                return;
            case 6:
                if (this.config.useShiftOption) {
                    if (!this.shiftOn) {
                        this.shiftOn = true;
                        this.config.shifted = true;
                        switchKeypad(6);
                        return;
                    }
                    this.shiftOn = false;
                    this.config.shifted = false;
                    switchKeypad(5);
                    return;
                }
                switchKeypad(5);
                return;
            case 7:
                switchKeypad(8);
                return;
            case 8:
                if (this.config.useShiftOption) {
                    if (!this.shiftOn) {
                        switchKeypad(8);
                        return;
                    } else {
                        switchKeypad(7);
                        return;
                    }
                }
                switchKeypad(7);
                return;
            default:
                return;
        }
    }

    /**
     * With nothing entered, shows the hint in gray (-7829368 is Color.GRAY) and hides the clear
     * button as INVISIBLE; otherwise it clears the hint and shows the button.
     */
    private void updateHintState() {
        if (this.config.inputLength == 0) {
            if (this.editText != null) {
                this.editText.setHint(this.config.hint);
                this.editText.setVisibility(0);
                this.editText.setHintTextColor(-7829368);
            }
            if (this.deleteButton != null && this.clearButtonEnabled) {
                this.deleteButton.setVisibility(4);
            }
        } else {
            if (this.editText != null) {
                this.editText.setHint("");
            }
            if (this.deleteButton != null && this.clearButtonEnabled) {
                this.deleteButton.setVisibility(0);
            }
        }
        // The space key's state is refreshed only while input is below maxLength.
        if (this.config.maxLength <= this.config.inputLength) {
            return;
        }
        updateSpaceKey();
    }

    /**
     * Appends a CursorView 2 px wide and full height (-1 is MATCH_PARENT), followed by an
     * invisible masked-character image. The spacer keeps the row as tall as a character, and
     * removeCursor removes it together with the cursor.
     */
    private void addCursor(LinearLayout target, Context context) {
        CursorView cursor = new CursorView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(2, -1);
        cursor.setLayoutParams(params);
        target.addView(cursor);
        Drawable drawable = this.context.getResources().getDrawable(this.context.getResources().getIdentifier(inputPasswordResource, AlgorithmNames.decode(""), this.context.getPackageName()));
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(drawable);
        if (this.config.editCharReduceRate > 0) {
            // Example: a 60x80 drawable at rate 40 and scale rate 1.0 gives 36x48. If that is
            // taller than the edit text, both sides shrink so the height becomes 75% of it; for a
            // 40 px edit text the ratio 0.625 gives 22x30.
            int width = (int) (((drawable.getIntrinsicWidth() * (100 - this.config.editCharReduceRate)) / 100.0f) * this.keypadDialog.getEditCharScaleRate());
            int height = (int) (((drawable.getIntrinsicHeight() * (100 - this.config.editCharReduceRate)) / 100.0f) * this.keypadDialog.getEditCharScaleRate());
            float viewHeight = this.editText.getHeight();
            if (height > viewHeight) {
                float ratio = ((float) ((viewHeight * 0.75d) / height)) * 1.0f;
                width = (int) (width * ratio);
                height = (int) (ratio * height);
            }
            imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        }
        imageView.setVisibility(4);
        target.addView(imageView);
    }

    /**
     * Fills the result Intent. With no input, the data extras are empty, the length is 0 and the
     * current key is still included. Otherwise the cipher data is hex-encoded, and each data
     * variant is prefixed with the hex of a digest of its lowercase form keyed with the secure
     * key.
     */
    private void fillResultIntent(Intent resultIntent) {
        if (this.config.dummyData.length() <= 0) {
            resultIntent.putExtra("mTK_cipherData", "");
            resultIntent.putExtra("mTK_secureKey", this.cipher.getSecureKey());
            resultIntent.putExtra("mTK_dummyData", "");
            resultIntent.putExtra("mTK_dataLength", 0);
            resultIntent.putExtra("mTK_secureData", "");
            resultIntent.putExtra("mTK_cipherDataEx", "");
            // extraMode 1 adds two more extras built from the device-derived name; the second is
            // prefixed with that name's keyed digest.
            if (this.config.extraMode == 1) {
                byte[] rsaKey = this.cipher.getSecureKey();
                String commonName = getCommonName();
                String ccsid = TransKeyCipher.asHexString(CipherUtils.digest(commonName.toLowerCase(), rsaKey, 16));
                String ccipherDataEx = ccsid + commonName;
                resultIntent.putExtra("", commonName);
                resultIntent.putExtra("", ccipherDataEx);
                return;
            }
            return;
        }
        // mTK_cipherDataEx is the digest of the unpadded cipher hex followed by that hex.
        String cipherData = TransKeyCipher.asHexString(this.config.cipherData);
        resultIntent.putExtra("mTK_cipherData", cipherData);
        byte[] secureKey = this.cipher.getSecureKey();
        String ccsidCheck = TransKeyCipher.asHexString(CipherUtils.digest(cipherData.toLowerCase(), secureKey, 16));
        String cipherDataEx = ccsidCheck + cipherData;
        resultIntent.putExtra("mTK_cipherDataEx", cipherDataEx);
        // Added only when a public key was given; the RSA format wraps the secure key and carries
        // cipherDataEx.
        if (this.rsaPublicKey != null && !this.rsaPublicKey.equals("")) {
            String rsaDataFormat = rsaEncryptData(cipherDataEx, secureKey);
            resultIntent.putExtra("mTK_rsa_data_format", rsaDataFormat);
        }
        // Pad the cipher data with encrypted random blocks up to the maximum length
        if (this.config.inputLength > 0 && this.config.inputLength < this.config.maxLength) {
            // Example: a maxLength of 16 with 4 keys gives 12 extra blocks. Padding blocks have
            // zero in their first two bytes, while typed blocks carry page + 1 and key + 1 there.
            int count = this.config.maxLength - this.config.inputLength;
            for (int i = 0; i < count; i++) {
                byte[] keys = new byte[16];
                keys[0] = 0;
                keys[1] = 0;
                try {
                    SecureRandom random = SecureRandom.getInstance(AlgorithmNames.decode(""));
                    byte[] tmpKeys = new byte[14];
                    random.nextBytes(tmpKeys);
                    System.arraycopy(tmpKeys, 0, keys, 2, 14);
                } catch (NoSuchAlgorithmException e) {
                    SecureRandom random = new SecureRandom();
                    byte[] tmpKeys = new byte[14];
                    random.nextBytes(tmpKeys);
                    System.arraycopy(tmpKeys, 0, keys, 2, 14);
                    e.printStackTrace();
                }
                byte[] encryptedBytes = this.cipher.encryptData(keys, 16);
                String byteArrayToHex = Utils.byteArrayToHex(encryptedBytes);
                cipherData = cipherData + byteArrayToHex;
            }
        }
        // mTK_cipherDataExPadding has its own digest over the padded hex, so it differs from
        // cipherDataEx whenever padding was added.
        String ccsidPadding = TransKeyCipher.asHexString(CipherUtils.digest(cipherData.toLowerCase(), secureKey, 16));
        String cipherDataExPadding = ccsidPadding + cipherData;
        resultIntent.putExtra("mTK_cipherDataExPadding", cipherDataExPadding);
        resultIntent.putExtra("mTK_dummyData", this.config.dummyData);
        resultIntent.putExtra("mTK_secureKey", this.cipher.getSecureKey());
        resultIntent.putExtra("mTK_dataLength", this.config.inputLength);
        // mTK_secureData joins a fixed prefix, the key hex and the unpadded cipher hex.
        resultIntent.putExtra("mTK_secureData", AlgorithmNamesAlt.decode("") + TransKeyCipher.asHexString(this.cipher.getSecureKey()) + TransKeyCipher.asHexString(this.config.cipherData));
        if (this.config.extraMode == 1) {
            String commonName = getCommonName();
            String ccsid = TransKeyCipher.asHexString(CipherUtils.digest(commonName.toLowerCase(), secureKey, 16));
            String ccipherDataEx = ccsid + commonName;
            resultIntent.putExtra("", commonName);
            resultIntent.putExtra("", ccipherDataEx);
        }
    }

    /**
     * Stores the type and width, computes a width when 0 is passed, then shows the dialog, which
     * triggers onCreate on first use and onStart every time. The computed width is 90% of the
     * display width in dp, capped at 600 dp, or at 300 dp for type 4.
     */
    public void showKeypad(int keypadType, int keypadWidth) {
        byte[] secureKey = this.cipher.getSecureKey();
        if (secureKey == null || secureKey.length == 0) {
            this.cipher.generateSecureKey();
        }
        Display display = ((WindowManager) this.context.getSystemService(AlgorithmNames.decode(""))).getDefaultDisplay();
        int display_width = 600;
        this.keypadType = keypadType;
        this.keypadWidth = keypadWidth;
        if (keypadType == 4) {
            display_width = 300;
        }
        // Example: a display 1080 px wide at density 3 is 360 dp; 90% of that is 324 dp, which is
        // under the 600 dp cap, so the keypad is 972 px wide.
        if (keypadWidth == 0) {
            WindowManager wm = (WindowManager) this.context.getSystemService(AlgorithmNamesAlt.decode(""));
            int rotation = wm.getDefaultDisplay().getRotation();
            float dp_width = Utils.convertPixelsToDp(display.getWidth(), this.context) * 0.9f;
            float dp_height = display_width;
            DisplayMetrics metrics = this.resources.getDisplayMetrics();
            // For type 4 in landscape (rotation 1 or 3, that is 90 or 270 degrees), the cap
            // becomes the display's height-to-width ratio times 0.64 times the dp width; a ratio
            // of 0.5 with 702 dp gives 224 dp.
            if (this.keypadType == 4 && (rotation == 1 || rotation == 3)) {
                dp_height = (int) ((float) metrics.heightPixels / metrics.widthPixels * 0.64d * dp_width);
            }
            this.keypadWidth = (int) Utils.convertDpToPixel(dp_width > dp_height ? dp_height : dp_width, this.context);
        }
        show();
        // Reset after show so that a dialog reopened after closing is not treated as dismissed.
        this.dismissed = false;
    }

    /**
     * Returns a random printable ASCII character from 33 ('!') to 125 ('}'); dummyData is built
     * from these. If the generator cannot be created, it returns character 0.
     */
    private char randomChar(int index) {
        int value = 0;
        try {
            SecureRandom random = SecureRandom.getInstance(AlgorithmNames.decode(""));
            value = random.nextInt(93) + 33;
        } catch (NoSuchAlgorithmException e) {
            DebugLog.debug(AlgorithmNamesAlt.decode(""), e.getStackTrace().toString());
        }
        return (char) value;
    }

    public void setTransKeyListenerEx(ITransKeyActionListenerEx listener) {
        this.exListener = listener;
    }

    /**
     * Handles character keys (code 0 or above) and space (-4). At maxLength the key is refused,
     * with an optional toast. Otherwise a 16-byte block is built, encrypted and appended to
     * cipherData, a random character is appended to dummyData and a view is added to the row.
     * Other codes that reach here add nothing but still return true.
     */
    private boolean processKey(KeyButton key) {
        if (key.code >= 0 || key.code == -4) {
            if (this.config.maxLength <= this.config.inputLength) {
                // The toast appears only for a non-empty maxLengthMessage, and one Toast is reused
                // across presses; it is long (1), centered horizontally (gravity 1) and raised by
                // a tenth of the keypad height.
                if (this.config.maxLengthMessage == null) {
                    return false;
                }
                if (this.config.maxLengthMessage.length() == 0) {
                    return false;
                }
                if (this.toast != null) {
                    this.toast.setText(this.config.maxLengthMessage);
                } else {
                    this.toast = Toast.makeText(this.context, this.config.maxLengthMessage, 1);
                }
                int yOffset = 0 - (this.keypadDialog.keypadLayout.height / 10);
                this.toast.setGravity(1, 0, yOffset);
                this.toast.show();
                return false;
            }
            byte[] input = new byte[16];
            // Block layout: byte 0 is page + 1, byte 1 is key code + 1, and bytes 2 to 15 are
            // random or zero. Example: key 3 on page 5 gives 6 and 4, followed by the filler
            // bytes.
            input[0] = (byte) (this.keypadDialog.keypadType + 1);
            input[1] = (byte) (key.code + 1);
            if (!this.sameKeyEncrypt) {
            } else {
                try {
                    SecureRandom random = SecureRandom.getInstance(AlgorithmNamesAlt.decode(""));
                    byte[] bytes = new byte[14];
                    random.nextBytes(bytes);
                    System.arraycopy(bytes, 0, input, 2, 14);
                } catch (NoSuchAlgorithmException e) {
                    SecureRandom random = new SecureRandom();
                    byte[] bytes = new byte[14];
                    random.nextBytes(bytes);
                    System.arraycopy(bytes, 0, input, 2, 14);
                    e.printStackTrace();
                }
            }
            // Space always uses the fixed bytes 6 and 37, whatever page is shown.
            if (key.code == -4) {
                input[0] = 6;
                input[1] = 37;
            }
            try {
                byte[] encryptedBytes = this.cipher.encryptData(input, 16);
                // Example: with 2 keys stored (32 bytes), the new array is 48 bytes and the new
                // block goes at offset 32.
                if (this.config.inputLength > 0) {
                    byte[] tmpData = new byte[(this.config.inputLength + 1) * 16];
                    System.arraycopy(this.config.cipherData, 0, tmpData, 0, this.config.cipherData.length);
                    System.arraycopy(encryptedBytes, 0, tmpData, this.config.cipherData.length, encryptedBytes.length);
                    this.config.cipherData = tmpData;
                } else {
                    this.config.cipherData = encryptedBytes;
                }
                this.config.inputLength++;
            } catch (Exception e) {
                // An encryption failure ends entry through the done path and leaves the stored
                // data unchanged.
                finishWithResult(e.getMessage());
                DebugLog.debug(AlgorithmNames.decode(""), e.getStackTrace().toString());
                return false;
            }
            onKeyInputted(key);
            this.config.dummyData = this.config.dummyData + randomChar(key.code);
            // Types 0, 2, 3 and 4 show key images; type 1 shows text placeholders.
            if (this.config.inputType == 0 || this.config.inputType == 2 || this.config.inputType == 3 || this.config.inputType == 4) {
                addKeyImage(key);
            } else {
                addMaskedCharView(key);
            }
        }
        // One-shot shift: unless shift is sticky, a key on page 6 or 8 returns the keypad to 5 or
        // 7.
        if (this.config.useShiftOption && !this.shiftOn) {
            if (this.keypadDialog.keypadType == 6) {
                switchKeypad(5);
            } else if (this.keypadDialog.keypadType == 8) {
                switchKeypad(7);
            }
        }
        return true;
    }

    /**
     * Rebuilds the character images from the stored cipher data by decrypting each 16-byte block
     * back to its page and key. For input types 2 and 3, every block except the last shows the
     * masked image without being decrypted.
     */
    private void addInputImages() {
        int drawableID;
        byte[] cipherKey = new byte[16];
        if (this.config.inputLength > 0) {
            for (int i = 0; i < this.config.inputLength; i++) {
                int encodedKey = 0;
                if (!((this.config.inputType != 2 && this.config.inputType != 3) || i == this.config.inputLength - 1)) {
                    drawableID = this.context.getResources().getIdentifier(inputPasswordResource, AlgorithmNamesAlt.decode(""), this.context.getPackageName());
                } else {
                    System.arraycopy(this.config.cipherData, i * 16, cipherKey, 0, 16);
                    byte[] tmpKey = this.cipher.decryptData(cipherKey, 16);
                    // Subtracts the +1 that processKey added. The page selects one of the lookup
                    // tables for pages 4 to 9; any other page leaves the code at 0.
                    int page = tmpKey[0] - 1;
                    int key = tmpKey[1] - 1;
                    switch (page) {
                        case 4:
                            encodedKey = TransKeyActivity.STRING_TABLE4[key];
                            break;
                        case 5:
                            encodedKey = TransKeyActivity.STRING_TABLE5[key];
                            break;
                        case 6:
                            encodedKey = TransKeyActivity.STRING_TABLE6[key];
                            break;
                        case 7:
                            encodedKey = TransKeyActivity.STRING_TABLE7[key];
                            break;
                        case 8:
                            encodedKey = TransKeyActivity.STRING_TABLE8[key];
                            break;
                        case 9:
                            encodedKey = TransKeyActivity.STRING_TABLE9[key];
                            break;
                    }
                    char value = (char) TransKeyCipher.DEC_WORD(encodedKey);
                    String imageName;
                    // Example: a decoded 'c' is 2 above 'a', so its name is prefix 0 followed by
                    // 2; digits keep their key index.
                    if (Character.isLowerCase(value)) {
                        key = value - 'a';
                        imageName = resourcePrefixes[0] + key;
                    } else if (Character.isUpperCase(value)) {
                        key = value - 'A';
                        imageName = resourcePrefixes[1] + key;
                    } else if (Character.isDigit(value)) {
                        imageName = resourcePrefixes[2] + key;
                    } else if (Character.isSpace(value)) {
                        imageName = AlgorithmNames.decode("");
                    } else if (key < 10 || key >= 21) {
                        if (key >= 21) {
                            key -= 11;
                        }
                        imageName = resourcePrefixes[3] + key;
                    } else {
                        imageName = resourcePrefixes[2] + key;
                    }
                    drawableID = this.context.getResources().getIdentifier(imageName, AlgorithmNamesAlt.decode(""), this.context.getPackageName());
                }
                Drawable d = this.context.getResources().getDrawable(drawableID);
                InputImageView view = new InputImageView(this, this.context);
                int SDK_INT = Build.VERSION.SDK_INT;
                // On API 3 and below a 7 px top margin is set, but when editCharReduceRate is
                // positive the next setLayoutParams replaces it.
                if (SDK_INT <= 3) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                    layoutParams.topMargin = 7;
                    view.setLayoutParams(layoutParams);
                }
                if (this.config.editCharReduceRate > 0) {
                    int width = (int) (((d.getIntrinsicWidth() * (100 - this.config.editCharReduceRate)) / 100.0f) * this.keypadDialog.getEditCharScaleRate());
                    int height = (int) (((d.getIntrinsicHeight() * (100 - this.config.editCharReduceRate)) / 100.0f) * this.keypadDialog.getEditCharScaleRate());
                    view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                }
                view.setImageDrawable(d);
                this.inputLayout.addView(view);
            }
        }
    }

    /**
     * May be called before onCreate; onCreate applies the stored flag when it finds the button.
     */
    public void setCancelNaviBtnEnable(boolean enable) {
        this.cancelNaviEnabled = enable;
        if (this.cancelNaviButton != null) {
            this.cancelNaviButton.setEnabled(enable);
        }
    }

    // Replaces the last shown character image with the masked password image
    final void refreshInputView() {
        // Only input types 2, 3 and 4 mask. The cursor pair is removed first so that the last
        // child is a character, and it is added back only if it was there.
        if (this.config.inputType == 2 || this.config.inputType == 3 || this.config.inputType == 4) {
            boolean hadCursor = this.config.showCursor ? removeCursor(this.inputLayout) : false;
            int childCount = this.inputLayout.getChildCount();
            if (childCount > 0) {
                // Type 4 puts the masked image back at childCount - 1, which is the end of the row
                // once the cursor is gone; other types append it.
                if (this.config.inputType == 4) {
                    if (childCount >= 1) {
                        this.inputLayout.removeViewAt(childCount - 1);
                    }
                } else {
                    this.inputLayout.removeViewAt(childCount - 1);
                }
                int drawableID = this.context.getResources().getIdentifier(inputPasswordResource, AlgorithmNames.decode(""), this.context.getPackageName());
                Drawable d = this.context.getResources().getDrawable(drawableID);
                ImageView view = new MaskImageView(this, this.context);
                // Same scaling as addCursor: shrink by the rate, apply the keypad's scale, then
                // cap the height at 75% of the edit text.
                if (this.config.editCharReduceRate > 0) {
                    int width = (int) (((d.getIntrinsicWidth() * (100 - this.config.editCharReduceRate)) / 100.0f) * this.keypadDialog.getEditCharScaleRate());
                    int height = (int) (((d.getIntrinsicHeight() * (100 - this.config.editCharReduceRate)) / 100.0f) * this.keypadDialog.getEditCharScaleRate());
                    float viewHeight = this.editText.getHeight();
                    if (height > viewHeight) {
                        float ratio = (float) ((viewHeight * 0.75d) / height);
                        width = (int) (width * ratio);
                        height = (int) (ratio * height);
                    }
                    view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                }
                // On API 3 and below these params replace the scaled size set just above.
                if (Build.VERSION.SDK_INT <= 3) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                    layoutParams.topMargin = 7;
                    view.setLayoutParams(layoutParams);
                }
                view.setImageDrawable(d);
                if (this.config.inputType == 4) {
                    if (childCount >= 1) {
                        this.inputLayout.addView(view, childCount - 1);
                    }
                } else {
                    this.inputLayout.addView(view);
                }
                if (this.config.showCursor && hadCursor) {
                    addCursor(this.inputLayout, this.context);
                }
            }
        }
    }

    /**
     * Appends a text placeholder for input type 1, scaled from the original text size by
     * editCharReduceRate and the keypad's scale rate, with a right margin of 3 times scaledDensity
     * in pixels.
     */
    private void addMaskedCharView(KeyButton key) {
        if (this.config.showCursor) {
            removeCursor(this.inputLayout);
        }
        TextView view = new CharTextView(this, this.context);
        view.setText("");
        view.setTextColor(-16777216);
        float charSize = this.charTextSize;
        if (this.config.editCharReduceRate > 0) {
            // Example: a 48 px original size at rate 40 and scale rate 1.0 gives 28.8, which
            // setTextSize reads as sp.
            view.setTextSize(((charSize * (100 - this.config.editCharReduceRate)) / 100.0f) * this.keypadDialog.getScaleRate());
        } else {
            view.setTextSize(charSize);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.rightMargin = (int) (this.scaledDensity * 3.0f);
        view.setLayoutParams(params);
        this.inputLayout.addView(view);
        if (this.config.showCursor) {
            addCursor(this.inputLayout, this.context);
        }
        // With maskImmediately no timer is started. Type 4 cancels any pending timer without
        // posting a new one, and other types restart it, so only the newest character has a
        // pending run.
        if (this.config.maskImmediately) {
            return;
        }
        this.handler.removeCallbacks(this.hideTask);
        if (this.config.inputType == 4) {
            return;
        }
        // Example: a hideDelaySeconds of 2 posts the run 2000 ms later.
        this.handler.postDelayed(this.hideTask, this.hideDelaySeconds * 1000);
    }

    /**
     * Masks the previous character first, then appends an image for the pressed key on the current
     * page, with the drawable named by ITranskeyCommon.decode. Input type 3 shows the masked image
     * at once instead of the key image.
     */
    private void addKeyImage(KeyButton key) {
        refreshInputView();
        int page = this.keypadDialog.keypadType;
        int keyIndex = key.code;
        String keyName = ITranskeyCommon.decode(page, keyIndex);
        int drawableID = this.context.getResources().getIdentifier(keyName, AlgorithmNames.decode(""), this.context.getPackageName());
        Drawable d = this.context.getResources().getDrawable(drawableID);
        if (this.config.inputType == 3) {
            int passwordDrawableID = this.context.getResources().getIdentifier(inputPasswordResource, AlgorithmNamesAlt.decode(""), this.context.getPackageName());
            d = this.context.getResources().getDrawable(passwordDrawableID);
        }
        if (this.config.showCursor) {
            removeCursor(this.inputLayout);
        }
        ImageView view = new KeyPressImageView(this, this.context);
        int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT <= 3) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
            layoutParams.topMargin = 7;
            view.setLayoutParams(layoutParams);
        }
        if (this.config.editCharReduceRate > 0) {
            int width = (int) (((d.getIntrinsicWidth() * (100 - this.config.editCharReduceRate)) / 100.0f) * this.keypadDialog.getEditCharScaleRate());
            int height = (int) (((d.getIntrinsicHeight() * (100 - this.config.editCharReduceRate)) / 100.0f) * this.keypadDialog.getEditCharScaleRate());
            float viewHeight = this.editText.getHeight();
            if (height > viewHeight) {
                float ratio = ((float) ((viewHeight * 0.75d) / height)) * 1.0f;
                width = (int) (width * ratio);
                height = (int) (ratio * height);
            }
            view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        }
        view.setImageDrawable(d);
        this.inputLayout.addView(view);
        // maskImmediately masks the new image at once; otherwise the timer restarts, except for
        // type 4.
        if (this.config.maskImmediately) {
            refreshInputView();
        } else {
            this.handler.removeCallbacks(this.hideTask);
            if (this.config.inputType != 4) {
                this.handler.postDelayed(this.hideTask, this.hideDelaySeconds * 1000);
            }
        }
        if (this.config.showCursor) {
            addCursor(this.inputLayout, this.context);
        }
    }

    public void setTransKeyListenerCallback(ITransKeyCallbackListener listener) {
        this.callbackListener = listener;
    }

    /**
     * Lets the host end entry: true reports the current data through done, and false reports
     * through cancel, which also clears the data because dismissed is set first.
     */
    public void finishTransKey(boolean sucess) {
        updateHintState();
        this.dismissed = true;
        dismiss();
        if (sucess) {
            finishWithResult(null);
        } else {
            cancelWithError(null);
        }
    }

    /**
     * sizeType 1 reads the value as dp and 0 as pixels. Any other sizeType keeps a width already
     * set, and otherwise computes 90% of the display width capped at 600 dp (300 dp for type 4),
     * with no landscape adjustment. Example: sizeType 1 with 320 at density 2 gives 640 px.
     */
    public void showKeypad(int keypadType, float percent, int sizeType) {
        byte[] secureKey = this.cipher.getSecureKey();
        if (secureKey == null || secureKey.length == 0) {
            this.cipher.generateSecureKey();
        }
        Display display = ((WindowManager) this.context.getSystemService(AlgorithmNamesAlt.decode(""))).getDefaultDisplay();
        this.keypadType = keypadType;
        if (sizeType == 1) {
            this.keypadWidth = (int) Utils.convertDpToPixel(percent, this.context);
        } else if (sizeType == 0) {
            this.keypadWidth = (int) percent;
        } else {
            int display_width = 600;
            if (keypadType == 4) {
                display_width = 300;
            }
            if (this.keypadWidth == 0) {
                float dp_width = Utils.convertPixelsToDp(display.getWidth(), this.context) * 0.9f;
                float dp_height = display_width;
                this.keypadWidth = (int) Utils.convertDpToPixel(dp_width > dp_height ? dp_height : dp_width, this.context);
            }
        }
        show();
        this.dismissed = false;
    }

    /**
     * Builds a new KeypadViewDialog for the page and makes it the container's only child, hiding
     * the old view. Type 4 uses a narrower constructor without margins or shift, and types 4 and 5
     * store their key list in cachedKeys[0]. Every new keypad receives the current inputLength.
     */
    private void createKeypad(int keypadType, int keypadWidth) {
        // Pushes the rearrange flag before construction, the same way setReArrangeKeapad does.
        Utils.setReArrangeKeypad(this.context, this.reArrangeKeypad);
        if (this.keypadDialog != null) {
            this.keypadDialog.setVisibility(4);
        }
        if (keypadType == 4) {
            this.keypadDialog = new KeypadViewDialog(this.context, 4, 2, this.config.inputLength, this.config.sequentialKey, keypadWidth, this.config.playButtonSound, this.config.buttonEventListenerType, this.config.keypadTopMargin, this.config.keypadHighestTopMargin, this.config.useTalkBack, this.config.supportSpeakPassword, this.config.language);
            this.keypadDialog.setKeypadActionListener(this);
            this.config.cachedKeys[0] = this.keypadDialog.keys;
        } else {
            if (keypadType == 5) {
                this.keypadDialog = new KeypadViewDialog(this.context, 5, 5, this.config.inputLength, this.config.sequentialKey, this.keypadMargin, this.config.keypadTopMargin, this.config.keypadHighestTopMargin, this.config.disableSymbol, keypadWidth, this.config.playButtonSound, this.config.buttonEventListenerType, this.config.useTalkBack, this.config.supportSpeakPassword, this.shiftOn, this.config.language);
                this.keypadDialog.setKeypadActionListener(this);
                this.config.cachedKeys[0] = this.keypadDialog.keys;
            } else if (keypadType == 6) {
                this.keypadDialog = new KeypadViewDialog(this.context, 6, 5, this.config.inputLength, this.config.sequentialKey, this.keypadMargin, this.config.keypadTopMargin, this.config.keypadHighestTopMargin, this.config.disableSymbol, keypadWidth, this.config.playButtonSound, this.config.buttonEventListenerType, this.config.useTalkBack, this.config.supportSpeakPassword, this.shiftOn, this.config.language);
                this.keypadDialog.setKeypadActionListener(this);
            } else if (keypadType == 7) {
                this.keypadDialog = new KeypadViewDialog(this.context, 7, 5, this.config.inputLength, this.config.sequentialKey, this.keypadMargin, this.config.keypadTopMargin, this.config.keypadHighestTopMargin, this.config.disableSymbol, keypadWidth, this.config.playButtonSound, this.config.buttonEventListenerType, this.config.useTalkBack, this.config.supportSpeakPassword, this.shiftOn, this.config.language);
                this.keypadDialog.setKeypadActionListener(this);
            } else if (keypadType == 8) {
                this.keypadDialog = new KeypadViewDialog(this.context, 8, 5, this.config.inputLength, this.config.sequentialKey, this.keypadMargin, this.config.keypadTopMargin, this.config.keypadHighestTopMargin, this.config.disableSymbol, keypadWidth, this.config.playButtonSound, this.config.buttonEventListenerType, this.config.useTalkBack, this.config.supportSpeakPassword, this.shiftOn, this.config.language);
                this.keypadDialog.setKeypadActionListener(this);
            } else if (keypadType == 9) {
                this.keypadDialog = new KeypadViewDialog(this.context, 9, 5, this.config.inputLength, this.config.sequentialKey, this.keypadMargin, this.config.keypadTopMargin, this.config.keypadHighestTopMargin, this.config.disableSymbol, keypadWidth, this.config.playButtonSound, this.config.buttonEventListenerType, this.config.useTalkBack, this.config.supportSpeakPassword, this.shiftOn, this.config.language);
                this.keypadDialog.setKeypadActionListener(this);
            }
            this.keypadDialog.setVisibility(0);
            // keypadKind follows the shown page for types 5 to 9; type 4 leaves the value set by
            // init.
            this.config.keypadKind = this.keypadDialog.keypadType;
        }
        if (this.keypadContainer != null) {
            this.keypadContainer.removeAllViews();
            this.keypadContainer.addView(this.keypadDialog);
        }
    }

    /**
     * Adds one placeholder per dummyData character, then the cursor; it rebuilds a type 1 row from
     * the stored length.
     */
    private void addMaskedInput() {
        if (this.config.dummyData.length() <= 0) {
            return;
        }
        for (int i = 0; i < this.config.dummyData.length(); i++) {
            TextView maskView = new PlaceholderTextView(this, this.context);
            maskView.setText("");
            maskView.setTextColor(-16777216);
            float charSize = this.charTextSize;
            if (this.config.editCharReduceRate > 0) {
                maskView.setTextSize(((charSize * (100 - this.config.editCharReduceRate)) / 100.0f) * this.keypadDialog.getScaleRate());
            } else {
                maskView.setTextSize(charSize);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.rightMargin = (int) (this.scaledDensity * 3.0f);
            maskView.setLayoutParams(params);
            this.inputLayout.addView(maskView);
        }
        if (this.config.showCursor) {
            addCursor(this.inputLayout, this.context);
        }
    }

    /**
     * Done path, also used for errors: the last character is masked and the timer is stopped
     * before the Intent is built. A non-empty message adds mTK_error 0 and mTK_errorMessage, and
     * the data extras from fillResultIntent are always added. Nothing is reported when there is no
     * actionListener.
     */
    private void finishWithResult(String redirect) {
        if (this.config.showCursor) {
            removeCursor(this.inputLayout);
        }
        refreshInputView();
        this.handler.removeCallbacks(this.hideTask);
        if (this.deleteButton != null && this.clearButtonEnabled) {
            this.deleteButton.setVisibility(4);
        }
        if (this.actionListener != null) {
            Intent resultIntent = new Intent();
            if (redirect != null && redirect.length() > 0) {
                resultIntent.putExtra("mTK_error", 0);
                resultIntent.putExtra("mTK_errorMessage", redirect);
            }
            fillResultIntent(resultIntent);
            this.actionListener.done(resultIntent);
        }
    }

    /**
     * Finds the first CursorView, removes it together with the child after it (the spacer from
     * addCursor) and returns true; returns false when there is no cursor. getChildAt returns null
     * past the end, so a cursor in last position is removed alone.
     */
    private boolean removeCursor(LinearLayout target) {
        int childCount = target.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = target.getChildAt(i);
            View nextChild = target.getChildAt(i + 1);
            if (child instanceof CursorView) {
                target.removeView(child);
                if (nextChild != null) {
                    target.removeView(nextChild);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Called from onCreate once the views exist: clears the input, records the edit text's
     * original size before the hint size is applied in sp, rebuilds any stored entries, hides an
     * old keypad and loads the sound.
     */
    private void setupInput() {
        ClearAllData();
        this.charTextSize = this.editText.getTextSize();
        if (this.config.hintTextSize > 0) {
            this.editText.setTextSize(2, this.config.hintTextSize);
        }
        if (this.config.dummyData.length() > 0) {
            if (this.config.inputType == 0 || this.config.inputType == 2 || this.config.inputType == 3 || this.config.inputType == 4) {
                addInputImages();
            } else {
                addMaskedInput();
            }
        }
        if (this.keypadDialog != null) {
            this.keypadDialog.setVisibility(4);
        }
        if (this.config.playButtonSound) {
            loadSound(this.context);
        }
    }

    /**
     * super cancels the dialog when it is cancelable. The cancel path then runs with dismissed
     * set, so the input is cleared.
     */
    @Override // android.app.Dialog
    public void onBackPressed() {
        super.onBackPressed();
        if (this.config.showCursor) {
            removeCursor(this.inputLayout);
        }
        this.dismissed = true;
        dismiss();
        cancelWithError(null);
    }

    public void setCompleteNaviBtnEnable(boolean enable) {
        this.completeNaviEnabled = enable;
        if (this.completeNaviButton != null) {
            this.completeNaviButton.setEnabled(enable);
        }
    }

    /**
     * 66 is View.FOCUS_RIGHT, so the row scrolls to show the newest character.
     */
    final void scrollToEnd() {
        this.scrollView.fullScroll(66);
    }

    /**
     * Lets the host hide the cursor pair; resumeCursor adds it back. Each call removes or adds one
     * pair.
     */
    public void pauseCursor() {
        if (this.config.showCursor) {
            removeCursor(this.inputLayout);
        }
    }

    private void switchKeypad(int keypadType) {
        createKeypad(keypadType, this.keypadWidth);
    }

    /**
     * Reports whether the dialog window is showing; isShown reports the keypad view instead.
     */
    public boolean isShowKeypad() {
        return isShowing();
    }

    public void setTransKeyDialogListener(TransKeyDialogListener listener) {
        this.dialogListener = listener;
    }

    public void resumeCursor() {
        if (this.config.showCursor) {
            addCursor(this.inputLayout, this.context);
        }
    }

    public void setTransKeyListener(ITransKeyActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Passes through to the cipher; fillResultIntent reads the same key.
     */
    public byte[] getSecureKey() {
        return this.cipher.getSecureKey();
    }

    /**
     * Blocks already in cipherData stay as they were encrypted; only later keystrokes use the new
     * key.
     */
    public void setSecureKey(byte[] secureKey) {
        this.cipher.setSecureKey(secureKey);
    }

    /**
     * Clear button: acts only when an actionListener is set and the click came from that button.
     * It cancels the toast and the mask timer, wipes the input, restores the cursor and hint, and
     * reports 2 to exListener.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (this.actionListener != null && this.deleteButton != null && v.getId() == this.deleteButton.getId()) {
            if (this.toast != null) {
                this.toast.cancel();
            }
            this.handler.removeCallbacks(this.hideTask);
            ClearAllData();
            resumeCursor();
            updateHintState();
            if (this.exListener != null) {
                this.exListener.input(2);
            }
        }
    }

    /**
     * Resets the input to empty: removes every row view (including any cursor), drops the cipher
     * data, sets the length to zero and empties dummyData. Callers that want the cursor back call
     * resumeCursor afterwards.
     */
    public void ClearAllData() {
        if (this.inputLayout != null && this.inputLayout.getChildCount() > 0) {
            this.inputLayout.removeAllViews();
        }
        this.config.cipherData = null;
        this.config.inputLength = 0;
        this.config.dummyData = "";
        updateHintState();
    }

    @Override // com.quarira.transkey.IKeypadActionListener
    public void onDrawPopup(KeyButton key) {
        DebugLog.debug(LOG_TAG, AlgorithmNames.decode(""));
    }

    /**
     * Space stays clickable on type 4 or while inputLength differs from maxLength, and is made
     * unclickable exactly at maxLength.
     */
    private void updateSpaceKey() {
        if (this.keypadDialog == null || this.config == null) {
            return;
        }
        if (this.keypadDialog.keypadType == 4 || this.config.maxLength != this.config.inputLength) {
            KeyButton button = this.keypadDialog.getSpaceKey();
            if (button != null) {
                button.setClickable(true);
                return;
            }
            return;
        }
        KeyButton button = this.keypadDialog.getSpaceKey();
        if (button != null) {
            button.setClickable(false);
        }
    }

    /**
     * Device-derived name used by the extraMode 1 extras in fillResultIntent.
     */
    private String getCommonName() {
        return ITranskeyCommon.deriveDeviceKey(this.context);
    }

    /**
     * The title defaults to minLength followed by a fixed text, and a non-empty minLengthMessage
     * replaces it; the button label follows language 0 or 2.
     */
    private void showMinLengthAlert() {
        String okButton = AlgorithmNames.decode("");
        switch (this.config.language) {
            case 0:
                okButton = AlgorithmNames.decode("");
                break;
            case 2:
                okButton = AlgorithmNamesAlt.decode("");
                break;
            default:
                break;
        }
        String title = this.config.minLength + AlgorithmNamesAlt.decode("");
        if (this.config.minLengthMessage != null && this.config.minLengthMessage.length() > 0) {
            title = this.config.minLengthMessage;
        }
        new AlertDialog.Builder(this.context).setTitle(title).setPositiveButton(okButton, new MinLengthOkListener(this)).show();
    }

    /**
     * Plays only in normal ringer mode (2), and only when button sound is on and a sound has
     * loaded; volume 1.0 on both channels, priority 0, no loop and rate 1.0.
     */
    private void playKeySound(KeyButton key) {
        AudioManager audio = (AudioManager) this.context.getSystemService(AlgorithmNames.decode(""));
        if (audio.getRingerMode() != 2) {
            return;
        }
        if (this.config.playButtonSound && this.soundId != 0) {
            this.soundPool.play(this.soundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    /**
     * Encrypts the secure key bytes with the RSA public key, formats the Base64 result and pads it
     * with random letters and digits to 256 characters. The result is a four-character length of
     * the formatted key, the 256-character key field, a four-character data length, then the data.
     * A formatted key longer than 256 gets no padding. Any failure returns the exception message
     * instead.
     */
    private String rsaEncryptData(String data, byte[] keys) {
        try {
            KeyFactory fact = KeyFactory.getInstance(AlgorithmNamesAlt.decode(""));
            // Base64 flag 0 is DEFAULT, so the key text may contain line breaks; Cipher mode 1
            // below is ENCRYPT_MODE.
            PublicKey publicKey = fact.generatePublic(new X509EncodedKeySpec(Base64.decode(this.rsaPublicKey, 0)));
            Cipher cipher = Cipher.getInstance(AlgorithmNames.decode(""));
            cipher.init(1, publicKey);
            String keyData = Base64.encodeToString(cipher.doFinal(keys), 0);
            String key256 = String.format(AlgorithmNamesAlt.decode(""), keyData).replace(AlgorithmNames.decode(""), "");
            String randStr = randomString(256 - key256.length());
            String keyLength = String.valueOf(key256.length());
            int keyLen = keyLength.length();
            String dataLength = String.valueOf(data.length());
            int dataLen = dataLength.length();
            // Length fields are left-filled to four characters with one fixed string per missing
            // digit. Example: a 172-character key gets 84 random characters and a single filler
            // before 172.
            for (int i = 0; i < 4 - keyLen; i++) {
                keyLength = AlgorithmNamesAlt.decode("") + keyLength;
            }
            for (int i = 0; i < 4 - dataLen; i++) {
                dataLength = AlgorithmNames.decode("") + dataLength;
            }
            return keyLength + key256 + randStr + dataLength + data;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Each character is a lowercase letter or a digit with equal chance; a size of zero or less
     * gives an empty string.
     */
    private String randomString(int size) {
        Random r = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < size; i++) {
            if (r.nextBoolean()) {
                sb.append((char) (r.nextInt(26) + 97));
            } else {
                sb.append(r.nextInt(10));
            }
        }
        return sb.toString();
    }

    /**
     * Reflects the keypad view's visibility, and is false before any keypad has been built.
     */
    public boolean isShown() {
        if (this.keypadDialog != null) {
            return this.keypadDialog.isShown();
        }
        return false;
    }

    /**
     * Two hex digits per byte, high digit first: "0aff" gives 0x0A and 0xFF, stored as -1. An odd
     * length throws at charAt(i + 1), and a non-hex digit contributes -1 to the sum.
     */
    public byte[] toByteArray(String hexString) {
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * PBKDF2 with a zero-length salt, 1024 iterations and a 16-byte output; applyIntentExtras uses
     * the result as the secure key.
     */
    public byte[] generateKey(byte[] passPhrase) throws Exception {
        return Pbkdf2Util.pbkdf2(AlgorithmNamesAlt.decode(""), passPhrase, new byte[0], 1024, 16);
    }

    /**
     * Stored so that createKeypad can push it again before each keypad is built.
     */
    public void setReArrangeKeapad(boolean isReArrange) {
        this.reArrangeKeypad = isReArrange;
        Utils.setReArrangeKeypad(this.context, isReArrange);
    }

    private void onKeyInputted(KeyButton key) {
        boolean z = this.config.playButtonSound;
    }

    /**
     * Number of 16-byte blocks in cipherData, that is, the number of accepted keystrokes.
     */
    public int getInputLength() {
        return this.config.inputLength;
    }

    /**
     * Creates a pool of up to 5 streams on the music stream (3). soundId stays 0 when the named
     * resource is missing, which keeps playKeySound silent.
     */
    private void loadSound(Context context) {
        this.soundPool = new SoundPool(5, 3, 0);
        int resourceID = this.context.getResources().getIdentifier(AlgorithmNames.decode(""), AlgorithmNamesAlt.decode(""), context.getPackageName());
        if (resourceID == 0) {
            return;
        }
        this.soundId = this.soundPool.load(context, resourceID, 1);
    }

    /**
     * Reports the event as handled without adding any text, so no view in the dialog contributes
     * content to accessibility announcements.
     */
    @Override // android.app.Dialog
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return true;
    }
}
