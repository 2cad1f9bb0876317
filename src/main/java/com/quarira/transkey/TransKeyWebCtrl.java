/*
 * Runs a secure on-screen keypad inside a host activity's layout. It reads its options from an
 * Intent, builds and swaps KeypadView instances inside a FrameLayout, and gets their key and popup
 * events back through IKeypadActionListener. Typed characters are never kept as text. Each key
 * becomes a 16-byte block holding the keypad type and key code, which TransKeyCipher encrypts and
 * appends to settings.cipherBytes, while one random printable character goes into
 * settings.dummyData so both grow together. On done, cancel, or reaching the maximum with auto
 * focusing, putResultExtras packs the hex ciphertext, keyed digests, optional padding blocks and
 * optional RSA-wrapped data into an Intent for ITransKeyActionListener. init must run before
 * showKeypad because it creates the cipher key and the settings object that every other method
 * reads.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.keyderivation.Pbkdf2Util;
import com.quarira.transkey.logging.DebugLog;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.Cipher;

/**
 * Registered as the action listener of every KeypadView that switchKeypad builds, so key taps
 * arrive in onKey and press previews arrive in onDrawPopup.
 */
public class TransKeyWebCtrl implements IKeypadActionListener {

  /**
   * Background images for the key-press preview, picked by the button's align value in
   * drawKeyImages; loadDrawables reloads them on every switchKeypad.
   */
  private Drawable normalDrawable;
  private Drawable symbolDrawable;
  private Drawable specialDrawable;
  int keypadType;
  /**
   * Resource name that loadKeyImages uses for positions it does not decrypt when the input type
   * masks earlier characters.
   */
  static String inputPasswordTag = "transkey_input_password";

  static String cursorTag = "transkey_cursor";

  private final String tag = getClass().getSimpleName();

  /**
   * Created only by loadSounds, which runs only when playResButtonSound is set; playKeySound
   * checks the same flag before touching it.
   */
  private SoundPool soundPool;
  private int soundId;
  private LinearLayout.LayoutParams layoutParams;
  private static final String logTag = "TransKeyCtrl";
  private Handler handler = new Handler();
  /**
   * Counts inputs reported to actionListenerEx (character entries and auto-focus done presses);
   * showKeypad(int, int) seeds it, BackSpace decrements it, and getCurrentIdx returns it.
   */
  private int inputCount = 0;
  /**
   * Replaced by a new KeypadSettings on every loadIntentOptions call; holds the entered cipher
   * bytes, their count, the random characters and all limits the key handlers check.
   */
  private KeypadSettings settings = null;
  /**
   * loadKeyImages picks a prefix by index: 0 for lowercase letters, 1 for uppercase, 2 for digits
   * and codes 10 to 20, and 3 for the remaining symbols.
   */
  static String[] labelPrefixes = { RecycleUtils.decode(""), Pbkdf2Util.xorChars(""), RecycleUtils.decode(""),
      Pbkdf2Util.xorChars(""), RecycleUtils.decode("") };
  /**
   * Static, so one value is shared by every instance, and each loadIntentOptions call overwrites
   * it from its own Intent.
   */
  protected static boolean useAutoFocusing = false;

  /**
   * Vertical offset subtracted from preview positions; updateWindowOffset fills it once and sets
   * offsetComputed so later popups reuse the same value.
   */
  int topOffset = 0;
  boolean offsetComputed = false;

  String customNaviPrefix="";
  String currentKeyName = "";
  int hideTimerDelay = 2;

  /**
   * Set by the -1 mode key, passed into the next KeypadView constructor, and cleared at the end of
   * switchKeypad, so only one rebuild sees it.
   */
  boolean refreshRequested = false;
  int keypadOptionA=0, keypadOptionB=0, keypadOptionC=0, keypadOptionD=0;
  
  //A=keypadMargin, B=keypadTopMargin, C=keypadHighestTopMargin
  
  boolean showCustomTitle = false;
  boolean showCustomMessage = false;
  boolean showCancelButton = true;
  
  private Context context;

  Window window = null;

  Resources resources;
  
  Toast toast = null;
  
  private float screenDensity;

  RelativeLayout buttonContainer = null;

  private Drawable shiftDrawable;

  /**
   * Latched shift state used when useShiftOption is on; while it is false, processKey drops the
   * uppercase keypads 6 and 8 back to 5 and 7 after each entered character.
   */
  boolean shiftActive = false;

  /**
   * Copied from the active KeypadView in every switchKeypad branch and used to scale preview
   * drawables; it stays 0 until the first keypad is built, which would size previews to zero.
   */
  float scaleRate = 0f;

  /**
   * Created in loadIntentOptions; every block in settings.cipherBytes is encrypted and decrypted
   * with its secure key, so replacing the key changes how later blocks are produced.
   */
  private TransKeyCipher cipher;

  ITransKeyActionListener actionListener;
  

  ITransKeyCallbackListener callbackListener;

  ITransKeyActionListenerEx actionListenerEx;
  boolean preventCapture = false;
  
  boolean keypadAnimation = false;

  boolean numpadUseCancelBtn = false;

  /**
   * Salt taken from the Intent; when present and cryptType is 1, the secure key is derived through
   * generateKey instead of being read or generated.
   */
  byte[] pbkdfSalt = null;
  
  String alertTitle = "";
  
  boolean disableButtonEffect = false;
  
  boolean useCustomMaxAlert = false;
  boolean useCustomMinAlert = false;
  
  private boolean useCustomCursor = false;
  
  private boolean unusedFlag = true;
  private float unusedFloat = 0.0f;
  
  /**
   * When true, bytes 2 to 15 of every encrypted block are random, so pressing the same key twice
   * yields different ciphertext; when false they stay zero.
   */
  boolean sameKeyEncrypt = true;
  
  /**
   * Added to the preview's top margin; any nonzero value also stops drawKeyImages from drawing
   * previews on keypad type 4.
   */
  private int keypressHeight = 0;
  
  private int buttonEventType = 0;

  /**
   * The context is cast to Activity to reach its window, so passing any other Context throws
   * ClassCastException here.
   */
  public TransKeyWebCtrl(Context context) throws Exception {
    this.context = context;
    this.resources = context.getResources();
    this.window = ((Activity)this.context).getWindow();
    // Scaled density later multiplies the margin extras in loadIntentOptions to turn them into
    // pixels.
    this.screenDensity = context.getResources().getDisplayMetrics().scaledDensity;
  }
  
 

  /**
   * Stores the two host containers, then loads all options; the frame is kept hidden until
   * showKeypad makes it visible.
   */
  public void init(Intent intent, FrameLayout keypadFrame,
      RelativeLayout buttonContainer) {
    this.keypadFrame = keypadFrame;
    this.buttonContainer = buttonContainer;
    // Must run before the capture check below, because it is what sets preventCapture from the
    // Intent.
    loadIntentOptions(intent);

    // On API 14 and above, FLAG_SECURE blocks screenshots and display on non-secure screens for
    // the whole window while the keypad is in use.
    if (preventCapture) {
      // FLAG_SECURE flag - hide soft keypad
      if (Build.VERSION.SDK_INT >= 14) {
        ((Activity) context).getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE);
      }
      DebugLog.info(logTag,
        RecycleUtils.decode(""));
    }
    else {
      DebugLog.info(logTag,
        Pbkdf2Util.xorChars(""));
    }
    
  }
  
  /**
   * Reads every mTK_ extra into fields, KeypadSettings and static fields of TransKeyActivity, then
   * sets up the cipher key. Values that are missing or out of range fall back to defaults.
   */
  private void loadIntentOptions(Intent intent) {
    settings = new KeypadSettings();

    int cryptType = intent.getIntExtra("mTK_cryptType", 0);

    // Only 0 and 1 are valid; any other value such as 2 is treated as 0, which always generates a
    // fresh key.
    if ((cryptType != 0) &&
        (cryptType != 1)) {
      cryptType = 0;
    }

    String cryptAlgorithm = intent.getStringExtra("mTK_cryptAlgorithm");
    if (cryptAlgorithm == null) {
      cryptAlgorithm = "SEED";
    }

    // A new cipher object is made on each load, so a key set before this call is discarded.
    this.cipher = new TransKeyCipher(cryptAlgorithm);
    this.pbkdfSalt = intent.getByteArrayExtra("");
    byte[] pbkdfIv = intent.getByteArrayExtra("");
    int pbkdfInitialVector = intent.getIntExtra("mTK_Pbkdf_initalVector",
        0);
    // Key choice: type 0 generates a random key; type 1 without salt uses mTK_secureKey or
    // generates one; type 1 with salt derives the key through PBKDF2, with the IV and count when
    // an IV is supplied.
    if (cryptType == 0) {
      this.cipher.generateSecureKey();
    } else {
      if (this.pbkdfSalt == null) {
        byte[] secureKey = intent.getByteArrayExtra("mTK_secureKey");
        if (secureKey != null) {
          this.cipher.setSecureKey(secureKey);
        } else {
          this.cipher.generateSecureKey();
        }
      } else {
        byte[] secureKey = null;
        try {
          // A missing or zero-length IV selects the two-argument generateKey; otherwise the IV and
          // the caller's count are passed on.
          if ((pbkdfIv == null) || (pbkdfIv.length == 0))
            secureKey = generateKey(this.pbkdfSalt);
          else {
            secureKey = generateKey(this.pbkdfSalt, pbkdfIv, pbkdfInitialVector);
          }
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | UnsupportedEncodingException e) {
          DebugLog.debug(Pbkdf2Util.xorChars(""), e
              .getStackTrace().toString());
        } catch (Exception e) {
          DebugLog.debug(RecycleUtils.decode(""),
              e.getStackTrace().toString());
        }

        // Any derivation failure leaves secureKey null, and the mTK_secureKey extra is used
        // instead, which may itself be absent.
        if (secureKey != null) {
          this.cipher.setSecureKey(secureKey);
        } else {
          this.cipher.setSecureKey(intent.getByteArrayExtra("mTK_secureKey"));
        }
      }

    }

    // Get Keypad type
    int keypadType = intent
        .getIntExtra("mTK_keypadType", 5);

    // Get input type
    int inputType = intent.getIntExtra("mTK_inputType",
        0);
    // Get max Length to type
    int maxLength = intent.getIntExtra("mTK_maxLength", 16);
    // Get min Length to type
    int minLength = intent.getIntExtra("mTK_minLength", 0);
    // Get labels
    String label = intent.getStringExtra("mTK_label");

    // Disable symbols
    boolean disableSymbol = intent
        .getBooleanExtra("mTK_disableSymbol", false);
    //Custom message for symbol disable
    String disableSymbolMessage = intent.getStringExtra("mTK_disableSymbolMessage");
    // Disable empty space
    boolean disableSpace = intent.getBooleanExtra(
        "mTK_disableSpace", false);
    // Sequential key
    boolean sequentialKey = intent.getBooleanExtra(
        "mTK_sequencialkey", false);
    // Show cursor or ellipse
    boolean showCursor = intent.getBooleanExtra("mTK_showCursor", false);
    // Use Custom MaxAlert
    useCustomMaxAlert = intent.getBooleanExtra("mTK_use_custom_max_alert", false);
    // Use Custom MinAlert
    useCustomMinAlert = intent.getBooleanExtra("mTK_use_custom_min_alert", false);
    // Use Auto focusing
    useAutoFocusing = intent.getBooleanExtra("mTK_use_auto_focusing", false);
    //Use custom Cursor 
    useCustomCursor = intent.getBooleanExtra("mTK_use_custom_cursor", false);
    //Set key image hiding time
    hideTimerDelay = intent.getIntExtra("mTK_Hide_Timer_Delay", 2);
    // Set Qwerty Button margin 
    TransKeyActivity.qwertyButtonMargin = intent.getFloatExtra("mTK_qwerty_button_margin", 1.0f);
    // Set Number Button margin
    TransKeyActivity.numberButtonMargin = intent.getFloatExtra("mTK_number_button_margin", 1.0f);
    
    // reset keypad changed on last usage-pattern
    resetKeypadReady(true);

    // Non-positive maximums fall back to 16 and negative minimums to 0; for example, maxLength 0
    // becomes 16 and minLength -3 becomes 0.
    if (maxLength <= 0)
      maxLength = 16;
    if (minLength < 0)
      minLength = 0;

    // Default values
    if((inputType != 0) && 
       (inputType != 1) && 
       (inputType != 2) && 
       (inputType != 3) && 
       (inputType != 4)) {
      
      // Only input types 0 to 4 are kept; any other value, such as 7, becomes 0. processKey and
      // loadKeyImages branch on these values.
      inputType = 0;
    }
    
    if (label == null)
      label = Pbkdf2Util.xorChars("");

    int extraMode = intent.getIntExtra("", 0);
    // Only 1 enables the extra dummy entries in putResultExtras; any other value is stored as 0.
    if(extraMode != 1) {
      extraMode = 0;
    }
    
    String hint = intent.getStringExtra("mTK_setHint");
    int hintSize = intent.getIntExtra("mTK_setHintTextSize", 0);
    
    String setMaxlengthmessage = intent.getStringExtra("mTK_maxLengthMessage");
    String setMinlengthmessage = intent.getStringExtra("mTK_minLengthMessage");
    int setKeypadMargin = intent.getIntExtra("mTK_SetKeypadMargin", 0);
    int setKeypadTopMargin = intent.getIntExtra("mTK_SetKeypadTopMargin", 0);
    int setKeypadHighestTopMargin = intent.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);
    
    float scaleDensity = screenDensity;
    // The margin extras are given in density-independent units; for example, a margin of 10 at a
    // scaled density of 2.0 becomes 20 pixels.
    setKeypadMargin = (int) (setKeypadMargin * scaleDensity);
    setKeypadTopMargin = (int) (setKeypadTopMargin * scaleDensity);
    setKeypadHighestTopMargin = (int) (setKeypadHighestTopMargin * scaleDensity);
    
    //Set the reduceRate for Character length while editing
    //default : 40, valid range : 30 ~ 100
    int reduceRate = intent.getIntExtra("mTK_SetEditCharReduceRate", 40);
    
    // Values outside 30 to 100 become 30; for example, both 120 and 25 are stored as 30, while the
    // default 40 passes through unchanged.
    if(reduceRate < 30 || reduceRate > 100) {
      reduceRate = 30;
    }
    //Use button sound in Keypad
    boolean playResButtonSound = intent.getBooleanExtra("mTK_PlayResButtonSound", false);
    int eventListenerType = intent.getIntExtra("mTK_ButtonEventListenerType", 0);
    
    //Custom Title margin setting
    int leftRightMargin = intent.getIntExtra("mTK_LeftRightMargin", 0);
    
    //Use Talkback setting
    boolean useTalkBack = intent.getBooleanExtra("mTK_UseTalkBack", false);
    
    //Support Talk password
    boolean supportSpeakPassword = intent.getBooleanExtra("mTK_SupportSpeakPassword", false);
    
    // When true, the frame is not set to GONE on done or cancel, and both slide animations are
    // skipped.
    keepKeypadVisible = intent.getBooleanExtra("", false);
    
    int language = intent.getIntExtra("mTK_Language", 0);
    
    // Use Clear Button setting
    boolean useClearButton = intent.getBooleanExtra("mTK_Use_ClearButton", true);
    
    // Prevent screen capture setting
    preventCapture = intent.getBooleanExtra("mTK_Prevent_Capture", false);

    // Use Keypad Animation setting
    keypadAnimation = intent.getBooleanExtra("mTK_Use_Keypad_Animation", false);
    
    // same key multi input setting
    sameKeyEncrypt = intent.getBooleanExtra("mTK_SameKeyEncrypt", true);
    
    // numpad cancel button
    numpadUseCancelBtn = intent.getBooleanExtra("mTK_NumpadUseCancelBtn", false);
    
    //get alert title from bundle
    alertTitle = intent.getStringExtra("mTK_alertdialog_title");
    
    // Set Button Effect
    disableButtonEffect = intent.getBooleanExtra("mTK_DisableButtonEffect", false);
    
    //Set RSA Public Digital Signature Key
    rsaPublicKey = intent.getStringExtra("mTK_rsa_public_key");
    
    //Set qwerty, number keypad height
    TransKeyActivity.qwertyHeight = intent.getFloatExtra("mTK_qwerty_height", 0f);
    // These heights live in static fields of TransKeyActivity, so the last loaded Intent wins for
    // every instance. loadDrawables stretches the shift preview by numberHeight in portrait when
    // it is nonzero.
    TransKeyActivity.numberHeight = intent.getFloatExtra("mTK_number_height", 0f);
    
    //Set Custom Dummy String
    TransKeyActivity.useCustomDummy = intent.getBooleanExtra("mTK_use_custom_dummy", false);
    
    //disable drag effect
    TransKeyActivity.disableDragEffect = intent.getBooleanExtra("mTK_disable_drag_effect", false);
    
    //use shift option
    TransKeyActivity.useShiftOption = intent.getBooleanExtra("mTK_UseShiftOption", false);
    
    //custom dummy string
    if(intent.getStringExtra("mTK_use_dummy_string") == null) {
      // The custom dummy string is cleared when the extra is absent, so a value from an earlier
      // Intent does not carry over.
      TransKeyActivity.dummyString = null;
    }
    else {
      TransKeyActivity.dummyString = intent.getStringExtra("mTK_use_dummy_string");      
    }
    
    // initialKeypadType and keypadType start equal; switchKeypad later updates only keypadType to
    // the keypad actually on screen.
    settings.initialKeypadType = keypadType;
    settings.inputType = inputType;
    settings.label =  label;
    settings.keypadType = keypadType;
    settings.maxLength =  maxLength;
    settings.minLength =  minLength;
    settings.extraMode = extraMode;
    settings.disableSymbol = disableSymbol;
    settings.disableSpace = disableSpace;
    settings.sequentialKey = sequentialKey;
    settings.hint = hint;
    settings.hintTextSize = hintSize;
    
    settings.maxLengthMessage = setMaxlengthmessage;
    settings.minLengthMessage = setMinlengthmessage;
    
    settings.keypadMargin = setKeypadMargin;
    settings.keypadTopMargin = setKeypadTopMargin;
    settings.keypadHighestTopMargin = setKeypadHighestTopMargin;
    //Set the reduceRate for Character length while editing
    settings.editCharReduceRate = reduceRate;
    settings.showCursor = showCursor;
    settings.disableSymbolMessage = disableSymbolMessage;
    settings.playResButtonSound = playResButtonSound;
    settings.buttonEventType = eventListenerType;
    settings.leftRightMargin = leftRightMargin;
    settings.useTalkBack = useTalkBack;
    settings.supportSpeakPassword = supportSpeakPassword;
    settings.useShiftOption = TransKeyActivity.useShiftOption;
    settings.language = language;
    settings.useClearButton = useClearButton;
    settings.alertTitle = alertTitle;
    
    // These three copies feed every KeypadView constructor in the order margin, highest top
    // margin, top margin.
    keypadOptionA = settings.keypadMargin;;
    keypadOptionB = settings.keypadTopMargin;
    keypadOptionC = settings.keypadHighestTopMargin;
    
    showCustomTitle = settings.useTalkBack;
    showCancelButton = settings.useClearButton;
    showCustomMessage = settings.supportSpeakPassword;

    // Loading options hides any keypad already shown; nothing becomes visible again until
    // showKeypad runs.
    if (this.currentKeypad != null)
      this.currentKeypad.setVisibility(View.INVISIBLE);
    if (this.keypadFrame != null)
      this.keypadFrame.setVisibility(View.INVISIBLE);
    
    // Sound loading happens only when button sounds are requested, so soundPool stays null
    // otherwise.
    if(settings.playResButtonSound) {
      loadSounds(context);
    }

  }

  /**
   * Replaces the hint and the maximum-length message in the current settings, then refreshes the
   * space key state; it requires init to have created settings.
   */
  public void setOption(String hint, String message) {
    this.settings.hint = hint;
    this.settings.maxLengthMessage = message;

    updateState();
  }

  public void setTransKeyListenerCallback(ITransKeyCallbackListener listener) {
    this.callbackListener = listener;
  }

  public void setTransKeyListenerEx(ITransKeyActionListenerEx listener) {
    this.actionListenerEx = listener;
  }

  /**
   * Get current secure key to encrypt transmission data
   * 
   * @return secure key to encrypt transmission
   */
  public byte[] getSecureKey() {
    // Returns the key held by the cipher, which is the same key the result extras export as
    // mTK_secureKey.
    return this.cipher.getSecureKey();
  }

  /**
   * Set TransKey action listener to manage action event for user input
   * 
   * @param listener
   */
  public void setTransKeyListener(ITransKeyActionListener listener) {
    this.actionListener = listener;
  }

  /**
   * Set Secure Key optionally
   * 
   * @param secureKey
   *            Secure Key
   */
  public void setSecureKey(byte[] secureKey) {
    // Replaces the cipher key for later encryption; blocks already in settings.cipherBytes stay
    // encrypted under the earlier key.
    this.cipher.setSecureKey(secureKey);
  }

  /**
   * Hides the keypad and reports cancel to actionListener with the same result extras as a normal
   * finish, so the caller still receives ciphertext for what was typed.
   */
  private void cancelWithMessage(String message) {
    DebugLog.debug(
        logTag,
        RecycleUtils.decode("") + currentKeypad.keyPadType
        + Pbkdf2Util.xorChars("") + currentKeypad);

    animateOut(keypadFrame);
    // The frame is hidden unless keepKeypadVisible was requested.
    if (!keepKeypadVisible) keypadFrame.setVisibility(View.GONE);
    if (actionListener != null) {
      Intent output = new Intent();
      // Error extras are added only for a non-empty message, always with error code 0.
      if (message != null && message.length() > 0) {
        output.putExtra("mTK_error", 0);
        output.putExtra("mTK_errorMessage", message);
      }
      // returns result
      putResultExtras(output);
      actionListener.cancel(output);
    }
  }

  /**
   * Encrypts one character key and appends it to the stored input. It returns true when the key is
   * handled or is not a character key, and false when the maximum length is reached or encryption
   * fails.
   */
  private boolean processKey(KeyButton button) throws NullPointerException {
    DebugLog.debug(
        tag,
        Pbkdf2Util.xorChars(""));

    DebugLog.debug(tag, RecycleUtils.decode("") + settings.maxLength
        + Pbkdf2Util.xorChars("") + settings.inputLength);
    // only character keys and the space key (-4) are entered
    if (button.keyCode < 0 && !(button.keyCode == -4))
      return true;

    // Removes any key-press preview before the input state changes.
    hideAllChildren();

    // Once input reaches maxLength the key is rejected. A null or empty message suppresses any
    // notice; otherwise a toast or the custom callback is used.
    if (settings.maxLength <= settings.inputLength) {
      if (settings.maxLengthMessage == null)
        return false;
      if (settings.maxLengthMessage.length() == 0)
        return false;

      if(useCustomMaxAlert == false) {
        if (toast != null) {
          toast.setText(settings.maxLengthMessage);
        } else {
          toast = Toast.makeText(context, settings.maxLengthMessage,
              Toast.LENGTH_LONG);
        }
        
        // The toast sits above centre by a tenth of the keypad frame height; for example, a frame
        // height of 800 gives a y offset of -80.
        int toastY = 0 - currentKeypad.frame.height / 10;
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, toastY);
        toast.show();
      }
      else {
        if(callbackListener != null) {
          callbackListener.maxTextSizeCallback();
        }
      }
      return false;
      
    } else {

      // The block layout is: byte 0 holds the keypad type plus 1, byte 1 holds the key code plus
      // 1, and bytes 2 to 15 hold random bytes or zeros. For example, keypad 5 with key code 12
      // starts with 6, 13.
      byte[] dataBlock = new byte[16];
      dataBlock[0] = (byte) (currentKeypad.keyPadType + 1);
      dataBlock[1] = (byte) (button.keyCode + 1);
      
      // When the named SecureRandom algorithm is unavailable, java.util.Random fills the same 14
      // bytes so the block still varies.
      if(sameKeyEncrypt) {
        try {
          SecureRandom random = SecureRandom.getInstance(RecycleUtils.decode(""));
          byte[] randomBytes = new byte[14];
          random.nextBytes(randomBytes);
          
          System.arraycopy(randomBytes, 0, dataBlock, 2, 14);
          
        } catch (NoSuchAlgorithmException e) {
          Random random = new Random();
          byte[] randomBytes = new byte[14];
          random.nextBytes(randomBytes);
          System.arraycopy(randomBytes, 0, dataBlock, 2, 14);
          e.printStackTrace();
        }
      }
      
      // The space key overwrites both header bytes with fixed values, whatever keypad it was
      // pressed on.
      if(button.keyCode == -4) {
        dataBlock[0] = 6;
        dataBlock[1] = 37;
      }
      

      try {
        byte[] encryptedData = cipher.encryptData(dataBlock, dataBlock.length);

        // The growth assumes one 16-byte encrypted block per character; for example, with 3
        // characters stored, 48 bytes are copied into a new 64-byte buffer followed by the new
        // block.
        if (settings.inputLength > 0) {
          byte[] buffer = new byte[(settings.inputLength + 1) * 16];
          System.arraycopy(settings.cipherBytes, 0, buffer, 0,
              settings.cipherBytes.length);
          System.arraycopy(encryptedData, 0, buffer,
              settings.cipherBytes.length, encryptedData.length);
          settings.cipherBytes = buffer;
        } else
          settings.cipherBytes = encryptedData;

        // inputLength is incremented only after encryption succeeds, so the count and the cipher
        // bytes stay in step.
        settings.inputLength++;
      } catch (Exception e) {
        finishWithMessage(e.getMessage());
        DebugLog.debug(
            Pbkdf2Util.xorChars(""), e
                .getStackTrace().toString());
        return false;
      }


      logKeyHidden(button);
      // One random printable character per entry keeps dummyData the same length as inputLength;
      // putResultExtras and the getters test its length to decide whether anything was typed.
      char ch = randomChar(button.keyCode);
      settings.dummyData = settings.dummyData + ch;

      // Input type 1 only hides the preview through logKeyProcessed; types 0, 2, 3 and 4 record
      // the key's resource name in currentKeyName.
      if (settings.inputType != 0 && 
          settings.inputType != 2 &&
          settings.inputType != 4 &&
          settings.inputType != 3) {
        logKeyProcessed(button);
      }
      else {
        setCurrentKeyName(button);
      }
    
      // Without a latched shift, uppercase keypads act as one-shot: after one character, keypad 6
      // returns to 5 and keypad 8 returns to 7.
      if(settings.useShiftOption && shiftActive == false) {
        if(currentKeypad.keyPadType == 6) {
          switchKeypad(5);
        }
        else if(currentKeypad.keyPadType == 8) {
          switchKeypad(7);
        }
      }
      
    }

    return true;
  }

  /**
   * Plays only in normal ringer mode with button sounds enabled, and only if loadSounds found the
   * sound resource, which leaves soundId non-zero.
   */
  private void playKeySound(KeyButton button) {
    AudioManager audioManager = (AudioManager) context.getSystemService(Pbkdf2Util.xorChars(""));
    if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && settings.playResButtonSound) {
      DebugLog.debug(RecycleUtils.decode(""), Pbkdf2Util.xorChars(""));
      if(soundId != 0) {
        soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
      }
    }
  }

  /**
   * Shows the keypad of the given type in keypadFrame. Types 5, 6 and 9 are cached in keypads[0],
   * keypads[1] and keypads[4] and reused. Types 7, 8 and 4 are built fresh each time, and the
   * previous view is recycled. Afterwards scaleRate and settings.keypadType follow the new keypad.
   */
  private void switchKeypad(int type) {
    this.keypadType = type;
    
    // Preview drawables are reloaded on every switch, so orientation and height settings are
    // picked up again.
    loadDrawables();

    if (this.currentKeypad != null)
      this.currentKeypad.setVisibility(View.INVISIBLE);

    // Pushes the current rearrange flag to Utils before any KeypadView is built or rearranged.
    Utils.setReArrangeKeypad(context, reArrangeKeypad);
    
    if (type == 5) {

      // The cached view is rebuilt when the slot is empty, when sequential keys are used, or when
      // keypadReady marks it stale; otherwise only its keys are rearranged.
      if ((keypads[0] == null) || (settings.sequentialKey) || (keypadReady[0])) {
        

        keypads[0] = new KeypadView(context, 5,
            5, null, settings.inputLength,
            settings.sequentialKey, keypadOptionA, keypadOptionC, keypadOptionB, settings.disableSymbol, settings.playResButtonSound,
            settings.buttonEventType, settings.leftRightMargin, settings.useTalkBack, settings.supportSpeakPassword, settings.language, shiftActive, refreshRequested,
            keepKeypadVisible, numpadUseCancelBtn, disableButtonEffect);

        keypads[0].setKeypadActionListener(this);
        scaleRate = keypads[0].getScaleRate();
        // Only the type 5 keypad publishes its key map into settings.keypadRefs.
        settings.keypadRefs[0] = keypads[0].keyMap;
        keypadReady[0] = false;

      } else {
        this.scaleRate = this.keypads[0].getScaleRate();
        keypads[0].reArrangeKey(5);
      }

      currentKeypad = keypads[0];
      keypadFrame.removeAllViews();
      keypadFrame.addView(currentKeypad);;
    } else if (type == 6) {

      if((keypads[1] == null) || (settings.sequentialKey) || (keypadReady[1])) {
        keypads[1] = new KeypadView(context, 6,
            5, null, settings.inputLength,
            settings.sequentialKey, keypadOptionA, keypadOptionC, keypadOptionB, settings.disableSymbol, settings.playResButtonSound,
            settings.buttonEventType, settings.leftRightMargin, settings.useTalkBack, settings.supportSpeakPassword, settings.language, shiftActive,
            refreshRequested, keepKeypadVisible, numpadUseCancelBtn, disableButtonEffect);

        keypads[1].setKeypadActionListener(this);
        scaleRate = keypads[1].getScaleRate();
        keypadReady[1] = false;
      }
      else {
        scaleRate = keypads[1].getScaleRate();
        
        // With shift option on, key 33 of the cached uppercase keypad gets its image and
        // accessibility text updated to match the latch state before reuse.
        if(settings.useShiftOption) {
          String string;
          if(shiftActive) {
            string = Pbkdf2Util.xorChars("");
            keypads[1].keyButtons[33].setContentDescription(RecycleUtils.decode(""));
          }
          else {
            string = Pbkdf2Util.xorChars("");
            keypads[1].keyButtons[33].setContentDescription(RecycleUtils.decode(""));
          }
          
          keypads[1].setKeyImage(keypads[1].keyButtons[33], string, string + Pbkdf2Util.xorChars(""));
        }
        
        keypads[1].reArrangeKey(5);
      }
        
      currentKeypad = keypads[1];
      keypadFrame.removeAllViews();
      keypadFrame.addView(currentKeypad);

    } else if (type == 7) {

      // The new view is attached before the old one is recycled, so the frame is never left empty
      // while bitmaps are released.
      KeypadView previousKeypad = currentKeypad;
      currentKeypad = new KeypadView(context, 7, 5,
          null, settings.inputLength, settings.sequentialKey, keypadOptionA, keypadOptionC, keypadOptionB, settings.disableSymbol, 
          settings.playResButtonSound, settings.buttonEventType, settings.leftRightMargin, settings.useTalkBack, settings.supportSpeakPassword, settings.language, shiftActive,
          refreshRequested, keepKeypadVisible, numpadUseCancelBtn, disableButtonEffect);

      scaleRate = currentKeypad.getScaleRate();
      currentKeypad.setKeypadActionListener(this);
      keypadFrame.removeAllViews();
      keypadFrame.addView(currentKeypad);
      recycleView(previousKeypad);

    } else if (type == 8) {

      KeypadView previousKeypad = currentKeypad;
      currentKeypad = new KeypadView(context, 8, 5,
          null, settings.inputLength, settings.sequentialKey, keypadOptionA, keypadOptionC, keypadOptionB, settings.disableSymbol,
          settings.playResButtonSound, settings.buttonEventType, settings.leftRightMargin, settings.useTalkBack, settings.supportSpeakPassword, settings.language, shiftActive,
          refreshRequested, keepKeypadVisible, numpadUseCancelBtn, disableButtonEffect);

      scaleRate = currentKeypad.getScaleRate();

      currentKeypad.setKeypadActionListener(this);
      keypadFrame.removeAllViews();
      keypadFrame.addView(currentKeypad);
      recycleView(previousKeypad);

    } else if (type == 9) {

      // Unlike types 5 and 6, the symbol keypad is not rebuilt just because sequential keys are
      // on; only an empty slot or a keypadReady flag forces it.
      if((keypads[4] == null) || (keypadReady[4])) {
        keypads[4] = new KeypadView(context, 9, 5,
            null, settings.inputLength, settings.sequentialKey, keypadOptionA, keypadOptionC, keypadOptionB, settings.disableSymbol, 
            settings.playResButtonSound, settings.buttonEventType, settings.leftRightMargin, settings.useTalkBack, settings.supportSpeakPassword, settings.language, shiftActive,
            refreshRequested, keepKeypadVisible, numpadUseCancelBtn, disableButtonEffect);
        scaleRate = keypads[4].getScaleRate();
        keypads[4].setKeypadActionListener(this);
        keypadReady[4] = false;
      }
      else {
        scaleRate = keypads[4].getScaleRate();
        keypads[4].reArrangeKey(9);
      }

      // Key 33's accessibility text is set every time the symbol keypad is shown, whether it was
      // rebuilt or reused.
      keypads[4].keyButtons[33].setContentDescription(RecycleUtils.decode(""));
      currentKeypad = keypads[4];
      keypadFrame.removeAllViews();
      keypadFrame.addView(currentKeypad);

    } else if (type == 4) {

      KeypadView previousKeypad = currentKeypad;
      // Type 4 uses column value 2 instead of 5, zero side and left-right margins, and never
      // disables symbols.
      currentKeypad = new KeypadView(context,
          4, 2, null, settings.inputLength,
          settings.sequentialKey, 0, keypadOptionC, keypadOptionB, false, 
          settings.playResButtonSound, settings.buttonEventType, 0, settings.useTalkBack, settings.supportSpeakPassword, settings.language,
          shiftActive, refreshRequested,keepKeypadVisible, numpadUseCancelBtn, disableButtonEffect);
      scaleRate = currentKeypad.getScaleRate();
      currentKeypad.getScaleRate();
      currentKeypad.setKeypadActionListener(this);

      keypadFrame.removeAllViews();
      keypadFrame.addView(currentKeypad);
      recycleView(previousKeypad);

    }

    // Cleared after the build so only the constructor that ran in this call sees the refresh
    // request.
    refreshRequested = false;

    this.currentKeypad.setVisibility(View.VISIBLE);
    // Mirrors the keypad actually on screen, which differs from the requested type only if no
    // branch matched.
    settings.keypadType = currentKeypad.keyPadType;
    DebugLog.debug(logTag,
        Pbkdf2Util.xorChars("") + type
        + RecycleUtils.decode("") + currentKeypad);
  }

  /**
   * Shows a one-button dialog about the minimum length. The message is settings.minLengthMessage
   * when set, otherwise the minimum length followed by fixed text.
   */
  private void showLengthAlert() {
    String message = settings.minLength + Pbkdf2Util.xorChars("");
    if (settings.minLengthMessage != null
        && settings.minLengthMessage.length() > 0)
      message = settings.minLengthMessage;

    String positiveButton = RecycleUtils.decode("");
    // Languages 0 and 2 get their own button label; any other value keeps the default assigned
    // just above.
    switch (settings.language) {
    case 0:
      positiveButton = RecycleUtils.decode("");
      break;
    case 2:
      positiveButton = Pbkdf2Util.xorChars("");
      break;
    }

    // With an alert title the message goes in the body; without one the message itself becomes the
    // title, and a different listener class is used.
    if(this.alertTitle != null && this.alertTitle.length() > 0) {
      new AlertDialog.Builder(context).setTitle(alertTitle)
          .setMessage(message).setPositiveButton(positiveButton, new MinLengthTitledAlertListener(this))
          .show();
    }
    else {
      new AlertDialog.Builder(context).setTitle(message)
          .setPositiveButton(positiveButton, new MinLengthAlertListener(this)).show();
    }
  } 

  /**
   * Draws the key-press preview into buttonContainer. A background button is tagged 0 and an image
   * button is tagged 1; both are reused across calls and only repositioned. Keypad type 4 shows
   * only the background.
   */
  private void drawKeyImages(int id, KeyButton button) {
    
    // A nonzero keypress height turns previews off for keypad type 4 only.
    if(getKeypressHeight() != 0 && currentKeypad.keyPadType == 4) {
      return;
    }
    
    int xCenter = button.centerX;
    int yTop = button.topY;
    int orientation = button.align;
    Drawable drawable;

    // Keypad type 4 always uses the shift drawable; other keypads choose by align: 0 is left, 10
    // is right, and anything else uses the symbol image.
    if (currentKeypad.keyPadType == 4) {
      drawable = shiftDrawable;
    }

    else {
      // 0: left-aligned key, 10: right-aligned key, others: centered key
      switch (orientation) {
      case 0:
        drawable = normalDrawable;
        break;
      case 10:
        drawable = specialDrawable;
        break;
      default:
        drawable = symbolDrawable;
      }
    }

    // Looks for an existing background button tagged 0 and makes it visible again after
    // hideAllChildren hid it.
    int bgCount = buttonContainer.getChildCount();
    Button newButton = null;
    if (bgCount > 0) {
      for (int i = 0; i < bgCount; i++) {
        View v = buttonContainer.getChildAt(i);
        Object tag = v.getTag();
        if ((tag != null) && (((Integer) tag).intValue() == 0)) {
          newButton = (Button) v;
          newButton.setVisibility(View.VISIBLE);
        }
      }
    }

    RelativeLayout.LayoutParams margin = null;

    if (newButton == null) {
      newButton = new Button(context);
      newButton.setTag(Integer.valueOf(0));

    }

    // A missing drawable ends the call before anything is added or moved.
    if (drawable == null)
      return;

    int intrinsicWidth = drawable.getIntrinsicWidth();
    int intrinsicHeight = drawable.getIntrinsicHeight();

    newButton.setBackgroundDrawable(drawable);

    margin = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);

    // For example, a 100 by 120 drawable at scaleRate 1.5 becomes 150 by 180 pixels.
    int width = (int) (intrinsicWidth * scaleRate);
    int height = (int) (intrinsicHeight * scaleRate);

    // The preview is lifted by 80 percent of its height above the key's top edge, then shifted by
    // the window offset and the keypress height. With yTop 600, height 180 and topOffset 50, this
    // gives 600 - 144 - 50 = 406.
    int topMargin = yTop - (int) (height * 0.8);
        
    topMargin -= topOffset;
    topMargin += getKeypressHeight();

    int leftMargin;
    // Left-aligned previews start at the key's left edge, right-aligned ones end at its right
    // edge, and all others are centred on centerX.
    if (orientation == 0) {
      leftMargin = button.leftX;
    } else if (orientation == 10) {
      leftMargin = button.rightX - width;
    } else 
      leftMargin = xCenter - width / 2;

    // 특수키보드 navi_key
    if (currentKeypad.keyPadType == 4) {

      // Type 4 places the background at the key's own left and top edges without the 80 percent
      // lift and skips the character image.
      int naviLeft = button.leftX;
      int naviTop = yTop - topOffset;

      margin.width = width;
      margin.height = height;

      // base
      margin.setMargins(naviLeft, naviTop, 0, 0);

      // An empty container means the button was just created and must be added; otherwise the
      // reused button only gets new layout parameters.
      if (bgCount == 0) {
        buttonContainer.addView(newButton, margin);
      } else {
        newButton.setLayoutParams(margin);
      }
      return;
    }

    // whole keymap
    margin.width = width;
    margin.height = height;

    // base
    margin.setMargins(leftMargin, topMargin, 0, 0);

    if (bgCount == 0) {
      buttonContainer.addView(newButton, margin);
    } else {
      newButton.setLayoutParams(margin);
    }

    // letter, number

    int imgBtnCount = buttonContainer.getChildCount();
    Button imageButton = null;

    // Looks for an existing character image tagged 1 and makes it visible again.
    if (imgBtnCount > 0) {
      for (int i = 0; i < imgBtnCount; i++) {
        View v = buttonContainer.getChildAt(i);
        Object tag = v.getTag();
        if ((tag != null) && (((Integer) tag).intValue() == 1)) {
          imageButton = (Button) v;
          imageButton.setVisibility(View.VISIBLE);
        }
      }
    }

    if (imageButton == null) {
      imageButton = new Button(context);
      imageButton.setTag(Integer.valueOf(1));
    }

    RelativeLayout.LayoutParams imgMargin = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);

    // id comes from onDrawPopup's resource lookup, and Resources.getDrawable throws
    // Resources.NotFoundException when that lookup returned 0.
    Drawable imageDrawable = resources.getDrawable(id);
    imageButton.setBackgroundDrawable(imageDrawable);

    // The character image is enlarged by 1.5 before scaleRate is applied; for example, a
    // 40-pixel-wide image becomes 60, then 90 at scaleRate 1.5.
    double imageResizeRate = 1.5;
    intrinsicWidth = (int) (imageDrawable.getIntrinsicWidth() * imageResizeRate);
    intrinsicHeight = imageDrawable.getIntrinsicHeight();
    intrinsicHeight *= imageResizeRate;

    int scaledWidth = (int) (intrinsicWidth * scaleRate);
    int scaledHeight = (int) (intrinsicHeight * scaleRate);

    imgMargin.width = scaledWidth;
    imgMargin.height = scaledHeight;

    double outerX;
    double innerX;
    double innerY;

    // Landscape and portrait use different fractions to place the character inside the preview,
    // because the preview images differ in shape.
    int orientationValue = context.getResources().getConfiguration().orientation;
    if (orientationValue == Configuration.ORIENTATION_LANDSCAPE) {
      outerX = 0.70;
      innerX = 0.30;
      innerY = 1.1;
      
    } else {
      outerX = 0.65;
      innerX = 0.38;
      innerY = 1.5;
    }

    int imageLeft;
    // On left and right previews the image is centred within outerX of the width; for example,
    // width 150 in portrait gives (97.5 - 90) / 2, about 3. On others it is centred in the full
    // width, giving 30 for the same sizes.
    if (drawable == normalDrawable || drawable == specialDrawable)
      imageLeft = (int) ((width * outerX) - scaledWidth) / 2;
    else
      imageLeft = (width - scaledWidth) / 2;

    // The vertical inset reuses the horizontal slack (width minus image width) and is then
    // multiplied by innerY; for example, 30 × 1.5 = 45 in portrait.
    int imageTop = (width - scaledWidth) / 2;

    // Right-aligned previews shift the image further right by innerX of the width, because the
    // image sits in the part that extends past the key.
    if (drawable == specialDrawable) {
      imageLeft = leftMargin + imageLeft + (int) (width * innerX);
    } else {
      imageLeft = leftMargin + imageLeft;
    }
    
    imgMargin.setMargins(imageLeft, topMargin + (int) (imageTop * innerY), 0, 0);

    // The image button is added only when the container holds exactly one child, the background;
    // otherwise its layout parameters are just replaced.
    if (imgBtnCount == 1)
      buttonContainer.addView(imageButton, imgMargin);
    else {
      imageButton.setLayoutParams(imgMargin);
    }

  }

  /**
   * Cache of reusable keypads: index 0 for type 5, 1 for type 6 and 4 for type 9; the other
   * indices are not filled by switchKeypad.
   */
  private KeypadView[] keypads = new KeypadView[5];
  private KeypadView currentKeypad; // 현재 키패드
  private FrameLayout keypadFrame;
  /**
   * A true entry forces switchKeypad to rebuild that cached keypad; resetKeypadReady sets all
   * entries, and each rebuild clears its own.
   */
  private boolean[] keypadReady = new boolean[5];
  /**
   * Empty by default, so the RSA result extra is produced only when mTK_rsa_public_key supplies a
   * key.
   */
  private String rsaPublicKey = "";
  
  /**
   * Encrypts the secure key with the Base64 X.509 RSA public key, then builds one string: key
   * length, key text, random padding, data length, then cipherDataEx. The two lengths are
   * fixed-width fields.
   */
  private String encryptWithRsa(String cipherDataEx, byte[] secureKey) {
    String keyString = "";
    try {
      KeyFactory fac = KeyFactory.getInstance(RecycleUtils.decode(""));
      X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(Base64.decode(rsaPublicKey, Base64.DEFAULT));
      PublicKey publicKey = fac.generatePublic(x509KeySpec);
      
      Cipher cipher = Cipher.getInstance(Pbkdf2Util.xorChars(""));
      cipher.init(Cipher.ENCRYPT_MODE, publicKey);
      byte[] result = cipher.doFinal(secureKey);
      
      // The Base64 output is wrapped by a format string and has one fixed substring removed, which
      // strips what Base64.DEFAULT inserts before the length is measured.
      keyString = String.format(RecycleUtils.decode(""), Base64.encodeToString(result, Base64.DEFAULT));
      keyString = keyString.replace(Pbkdf2Util.xorChars(""), "");
      
      // Padding brings the key part to 256 characters; if the key text is already 256 or longer,
      // the padding is empty.
      String padding = randomString(256 - keyString.length());
      
      String keyLengthString = String.valueOf(keyString.length());
      String dataLengthString = String.valueOf(cipherDataEx.length());
      int keyLengthDigits = keyLengthString.length();
      int dataLengthDigits = dataLengthString.length();
    
      int i = 0;
      // Each length is extended with a prefix string once per digit short of four; for example, a
      // length of 344 has three digits and gets one prefix.
      while(i < 4 - keyLengthDigits) {
        keyLengthString = RecycleUtils.decode("") + keyLengthString;
        i++;
      }
      
      int j = 0;
      while(j < 4 - dataLengthDigits) {
        dataLengthString = Pbkdf2Util.xorChars("") + dataLengthString;
        j++;
      }
      keyString = keyLengthString + keyString + padding + dataLengthString + cipherDataEx;
      
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure in key parsing or encryption returns the exception message in place of the
      // formatted string.
      return e.getMessage();
    }
    
    return keyString;
  }
  
  /**
   * Builds length characters, each with equal chance a lowercase letter a to z or a single digit 0
   * to 9; zero or a negative length gives an empty string.
   */
  private String randomString(int length) {
    Random random = new Random();
    StringBuffer buffer = new StringBuffer();
    
    for(int i = 0; i < length; i++) {
      
      if(random.nextBoolean()) {
        buffer.append((char)(97 + random.nextInt(26)));
      }
      else {
        buffer.append(random.nextInt(10));
      }
      
    }
    
    return buffer.toString();
  }
  
  /**
   * Dispatches on the key code from KeypadView. Negative codes are control keys; everything else,
   * including space (-4), goes to processKey. Done and cancel return early, and all other paths
   * end with sound, a space key refresh and the auto-focus completion check.
   */
  @Override
  public void onKey(KeyButton button) {
    
    // -9: empty key
    if(button.keyCode == -9) {
      return;
    }
    // -8: backspace
    else if (button.keyCode == -8) {
      // On-screen backspace removes the last block but, unlike BackSpace, leaves inputCount
      // unchanged.
      deleteLastChar();
      
      if(actionListenerEx != null) {
        actionListenerEx.input(1);
      }
      
    }
    // -6: shift
    else if(button.keyCode == -6) {
      toggleShift();
    }
    // -5: done
    else if (button.keyCode == -5) {
      
      // With auto focusing, done clears the current input and reports input(2) instead of
      // finishing, so the host can move to the next field.
      if(useAutoFocusing) {
        if(toast != null) {
          toast.cancel();
        }
        
        ClearAllData();
        updateState();
        
        if(actionListenerEx != null) {
          inputCount++;
          actionListenerEx.input(2);
        }
      }
      else {
        // Input shorter than a positive minimum is refused with an alert or the custom callback; a
        // minimum of 0 always allows finishing.
        if (settings.minLength > 0 && settings.inputLength < settings.minLength) {
          if (!useCustomMinAlert) {
            showLengthAlert();
          } else {
            if (callbackListener != null) {
              callbackListener.minTextSizeCallback();
            }
          }
        } else {
          animateOut(keypadFrame);
          finishWithMessage(null);
        }
      }
      // Done plays its sound here because it returns before the shared sound call at the end.
      playKeySound(button);
      return;
    }
    // -10: cancel
    else if (button.keyCode == -10) {
      // Cancel returns without sound or state refresh, since the keypad is going away.
      cancelWithMessage(null);
      return;
    }
    // -1: keypad mode change
    else if(button.keyCode == -1) {
      // Without sequential keys the same keypad type is rebuilt or rearranged. With them, lower
      // and upper pages swap: 5 or 6 goes to 7, and 7 or 8 goes to 5.
      refreshRequested = true;
      if (settings.sequentialKey == false) {
        switchKeypad(currentKeypad.keyPadType);
      } 
      else {
        if((currentKeypad.keyPadType == 5) || (currentKeypad.keyPadType == 6)) {
          switchKeypad(7);
        }
        else if((currentKeypad.keyPadType == 7) || (currentKeypad.keyPadType == 8)) {
          switchKeypad(5);
        }
      }
    }
    // -2: symbol keypad
    else if (button.keyCode == -2) {  
      if(settings.disableSymbol == false) {
        // The current type is saved so -3 can return to it; pressing -2 while already on the
        // symbol keypad does nothing.
        if((currentKeypad.keyPadType != 9)) {
          settings.savedKeypadType = currentKeypad.keyPadType;
          switchKeypad(9);
        }
      }
      else {
        String message = RecycleUtils.decode("");
        
        if(settings.disableSymbolMessage != null && settings.disableSymbolMessage.length() > 0) {
          message = settings.disableSymbolMessage;
        }
        
        String positiveButton = Pbkdf2Util.xorChars("");
        switch (settings.language) {
        case 0:
          positiveButton = Pbkdf2Util.xorChars("");
          break;
        case 2:
          positiveButton = RecycleUtils.decode("");
          break;
        }
        
        if(alertTitle != null && alertTitle.length() > 0) {
          new AlertDialog.Builder(context).setTitle(alertTitle)
              .setMessage(message).setPositiveButton(positiveButton, new SymbolTitledAlertListener(this)).show();
        }
        else {
          new AlertDialog.Builder(context).setTitle(message)
          .setPositiveButton(positiveButton, new SymbolAlertListener(this)).show();
        }
      }
    }      
    // -3: back from symbol keypad
    else if (button.keyCode == -3) {
      // A saved type of 0 means -2 was never pressed, so the default lowercase keypad 5 is used.
      if(settings.savedKeypadType == 0) {
        settings.savedKeypadType = 5;
      }
      
      switchKeypad(settings.savedKeypadType);
    }
    // -4: space
    else if (settings.disableSpace && button.keyCode == -4) {
      // A disabled space key is ignored completely, with no sound and no state refresh.
      return;
    }
    else {
      // actionListenerEx is told about the input only when processKey accepted the key.
      if(processKey(button)) {
        if(actionListenerEx != null) {
          inputCount++;
          actionListenerEx.input(0);
        }
      }
    }
    
    playKeySound(button);
    
    updateState();

    // With auto focusing, reaching exactly maxLength finishes the entry at once, without a done
    // press.
    if(useAutoFocusing && settings.maxLength == settings.inputLength) {
      animateOut(keypadFrame);
      finishWithMessage(null);
    }
    
  }
  
  /**
   * Hides the keypad and reports completion to actionListener with the result extras; it does
   * nothing when no keypad has been shown yet.
   */
  private void finishWithMessage(String message) {
    if (currentKeypad == null)
      return;
    DebugLog.debug(
        logTag,
        Pbkdf2Util.xorChars("") + currentKeypad.keyPadType
        + RecycleUtils.decode("") + currentKeypad);

    animateOut(keypadFrame);
    if (!keepKeypadVisible) keypadFrame.setVisibility(View.GONE);
    
    if (actionListener != null) {
      Intent output = new Intent();
      if (message != null && message.length() > 0) {
        output.putExtra("mTK_error", 0);
        output.putExtra("mTK_errorMessage", message);
      }
      // returns result
      putResultExtras(output);

      actionListener.done(output);
    }
  }
  
  /**
   * Fills the result Intent. With input, it adds the hex ciphertext, the digest-prefixed form, an
   * optional RSA form, a form padded to maxLength, the random characters, the key and the length.
   * With no input, it adds empty values and the key only.
   */
  private void putResultExtras(Intent intent) {
    
    // dummyData length stands in for inputLength here, because the two grow and shrink together.
    if(settings.dummyData.length() > 0) {
      String cipherData = TransKeyCipher.asHexString(settings.cipherBytes);
      intent.putExtra("mTK_cipherData", cipherData);
      
      byte[] digest = cipher.getSecureKey();
      // The hex of CipherUtils.digest, keyed with the secure key over the lower-cased ciphertext
      // hex, is prefixed to form mTK_cipherDataEx.
      String digestString = TransKeyCipher.asHexString(CipherUtils.digest(cipherData.toLowerCase(), digest, 16));
      String cipherDataEx = digestString + cipherData;
      intent.putExtra("mTK_cipherDataEx", cipherDataEx);
        
        //RSA Public Key for Signature 
        if(rsaPublicKey != null && rsaPublicKey.equals("") == false) {
          // The RSA form is built from the unpadded cipherDataEx, before padding blocks are
          // appended.
          String rsaString = encryptWithRsa(cipherDataEx, digest);
          intent.putExtra("mTK_rsa_data_format", rsaString);
        }
        
        // Pads with one encrypted block per missing position; for example, maxLength 16 with 4
        // characters adds 12 blocks. Their header bytes are zero, which no real key produces,
        // because real blocks store type and code plus 1.
        if(settings.inputLength > 0 && (settings.inputLength < settings.maxLength)) {
          int length = settings.maxLength - settings.inputLength;
          
          for(int i = 0; i < length; i++) {
            byte[] dataBlock = new byte[16];
            dataBlock[0] = 0x00;
            dataBlock[1] = 0x00;

            if(sameKeyEncrypt) {
              try {
                SecureRandom random = SecureRandom.getInstance(Pbkdf2Util.xorChars(""));
                byte[] randomBytes = new byte[14];
                random.nextBytes(randomBytes);
                
                System.arraycopy(randomBytes, 0, dataBlock, 2, 14);
                
              } catch (NoSuchAlgorithmException e) {
                Random random = new Random();
                byte[] randomBytes = new byte[14];
                random.nextBytes(randomBytes);
                System.arraycopy(randomBytes, 0, dataBlock, 2, 14);
                e.printStackTrace();
              }
            }
            else {
              // Without sameKeyEncrypt the padding blocks are all zero before encryption, matching
              // how character blocks are built in that mode.
              System.arraycopy(new byte[14], 0, dataBlock, 2, 14);
            }

            byte[] encryptedData = cipher.encryptData(dataBlock, dataBlock.length);
            String hexString = Utils.byteArrayToHex(encryptedData);
            cipherData += hexString;
          }
        }
        
        // The digest is recomputed over the padded hex, so mTK_cipherDataExPadding carries its own
        // digest distinct from mTK_cipherDataEx.
        digestString = TransKeyCipher.asHexString(CipherUtils.digest(cipherData.toLowerCase(), digest, 16));
        cipherDataEx = digestString + cipherData;
        intent.putExtra("mTK_cipherDataExPadding", cipherDataEx);
        
      intent.putExtra("mTK_dummyData", settings.dummyData);
      intent.putExtra("mTK_secureKey", cipher.getSecureKey());
      intent.putExtra("mTK_dataLength", settings.inputLength);

      // mTK_secureData joins a fixed prefix, the key hex and the unpadded ciphertext hex.
      intent.putExtra("mTK_secureData", RecycleUtils.decode("") +
          TransKeyCipher.asHexString(cipher.getSecureKey())
          + TransKeyCipher.asHexString(settings.cipherBytes));
      
      // extraMode 1 adds a device-derived value and its keyed digest under extra names; this
      // return is the last step of the branch.
      if (settings.extraMode == 1) {
        String dummy = getRandomDummy();
        String digestStringEx = TransKeyCipher.asHexString(CipherUtils.digest(dummy.toLowerCase(), digest, 16));
        String digestResult = digestStringEx + dummy;
        intent.putExtra("", dummy);
        intent.putExtra("", digestResult);
        return;
      }
    }
    else {
      // With nothing typed, empty strings and a length of 0 are still sent, so receivers always
      // find the keys, and the secure key is still included.
      intent.putExtra("mTK_cipherData", "");

      // secure key
      intent.putExtra("mTK_secureKey", cipher.getSecureKey());

      // dummy data
      intent.putExtra("mTK_dummyData", "");

      // length of inputted character
      intent.putExtra("mTK_dataLength", 0);

      intent.putExtra("mTK_secureData", "");
      intent.putExtra("mTK_cipherDataEx", "");

      if (settings.extraMode == 1) {
        byte[] secureKey = cipher.getSecureKey();
        String dummy = getRandomDummy();
        String digestStringEx = TransKeyCipher.asHexString(CipherUtils.digest(dummy.toLowerCase(), secureKey, 16));
        String digestResult = digestStringEx + dummy;
        intent.putExtra("", dummy);
        intent.putExtra("", digestResult);
      }
    }
  }

  /**
   * Shows the keypad of the given type with empty input, seeding inputCount with currentIdx for
   * the host's field index. A key is generated if none is set, and ClearAllData runs before
   * switchKeypad so the new keypad is built with input length 0.
   */
  public void showKeypad(int keypadType, int currentIdx) {

    if (this.currentKeypad != null && this.currentKeypad.keyPadType == 4)
      DebugLog.debug(logTag, RecycleUtils.decode("") + this.currentKeypad);
    else
      DebugLog.debug(logTag, Pbkdf2Util.xorChars("") + this.currentKeypad);
    this.keypadType = keypadType;
    this.inputCount = currentIdx;
    
    byte[] symmetricKey = cipher.getSecureKey();
    // A null or empty key, for example after setSecureKey(null), is replaced with a generated one
    // before any block is encrypted.
    if(symmetricKey == null || symmetricKey.length == 0) {
      cipher.generateSecureKey();
    }
    
    animateIn(keypadFrame);

    if (keypadFrame != null)
      keypadFrame.setVisibility(View.VISIBLE);
    if (currentKeypad != null)
      currentKeypad.setVisibility(View.VISIBLE);

    ClearAllData();

    switchKeypad(keypadType);
    updateState();

  }

  /**
   * Reports the KeypadView's own isShown, which is false before the first switchKeypad or when any
   * ancestor is hidden.
   */
  public boolean isShown() {
    if (currentKeypad != null) {
      return currentKeypad.isShown();
    }
    return false;
  }
  
  /**
   * Stores the flag for later switchKeypad calls and pushes it to Utils at once.
   */
  public void setReArrangeKeapad(boolean reArrange) {
    this.reArrangeKeypad = reArrange;
    Utils.setReArrangeKeypad(context, reArrange);
  }
  
  /**
   * Stretches only the height by TransKeyActivity.numberHeight; for example, a 200 by 100 bitmap
   * with 1.2 becomes 200 by 120. A drawable that is not a BitmapDrawable throws
   * ClassCastException.
   */
  private Drawable scaleDrawable(Drawable d) {
    Bitmap orignal = ((BitmapDrawable)d).getBitmap();
    Bitmap scaled = Bitmap.createScaledBitmap(orignal, orignal.getWidth(), Math.round(orignal.getHeight() * TransKeyActivity.numberHeight), false);
      
    return new BitmapDrawable(resources, scaled);
  }

  /**
   * Public backspace for the host. It removes the last character and, when an extended listener is
   * set, decrements inputCount and reports input(1).
   */
  public void BackSpace() {
    this.deleteLastChar();
    
    if(actionListenerEx != null) {
      inputCount--;
      actionListenerEx.input(1);
    }
  }

  /**
   * Decrypts stored blocks to work out the preview resource name of each typed key, storing the
   * last result in currentKeyName.
   */
  private void loadKeyImages() {
    byte[] dataBlock = new byte[16];

    if (settings.inputLength > 0) {
      // All blocks are decrypted only for input type 0 (or any type outside 1 to 4). For types 1
      // to 4 only the last block is, and earlier positions use inputPasswordTag.
      for (int i = 0; i < settings.inputLength; i++) {

        // 필요한 부분만 decrypt
        if((settings.inputType != 2 && settings.inputType != 3 && settings.inputType != 4 && settings.inputType != 1)
            || i == settings.inputLength - 1) {
        
          // Block i sits at bytes i*16 to i*16+15, matching how processKey appends them.
          System.arraycopy(settings.cipherBytes, i * 16, dataBlock, 0, 16);
          byte[] decryptedData = cipher.decryptData(dataBlock, dataBlock.length);

          // Undoes the plus-1 offsets written by processKey; for example, header bytes 6 and 13
          // give keypad 5 and key code 12.
          int keypadValue = decryptedData[0] - 1;
          int keyCodeValue = decryptedData[1] - 1;
          int keyCode;

          // Keypad types 4 to 9 each have their own table in TransKeyActivity; any other type
          // yields key code 0.
          switch (keypadValue) {
          case 4:
            keyCode = TransKeyActivity.STRING_TABLE4[keyCodeValue];
            break;

          case 5:
            keyCode = TransKeyActivity.STRING_TABLE5[keyCodeValue];
            break;

          case 6:
            keyCode = TransKeyActivity.STRING_TABLE6[keyCodeValue];
            break;

          case 7:
            keyCode = TransKeyActivity.STRING_TABLE7[keyCodeValue];
            break;

          case 8:
            keyCode = TransKeyActivity.STRING_TABLE8[keyCodeValue];
            break;

          case 9:
            keyCode = TransKeyActivity.STRING_TABLE9[keyCodeValue];
            break;
          default:
            keyCode = 0;
            break;
          }

          String imageName;
          // The table entry passes through TransKeyCipher.DEC_WORD before being classified as a
          // letter, digit, whitespace or symbol.
          keyCode = (char) TransKeyCipher.DEC_WORD(keyCode);

          // 문자키
          if (Character.isLowerCase((char) keyCode)) {
            // Letters use their alphabet position; for example, 'c' gives index 2 with prefix 0,
            // and 'C' gives index 2 with prefix 1.
            imageName = new StringBuilder().insert(0,labelPrefixes[0]).append(keyCode - 97).toString();
          }
          // 대문자
          else if (Character.isUpperCase((char) keyCode)) {
            imageName = new StringBuilder().insert(0,labelPrefixes[1]).append(keyCode - 65).toString();
          }
          // 숫자
          else if (Character.isDigit((char) keyCode)) {
            imageName = new StringBuilder().insert(0,labelPrefixes[2]).append(keyCodeValue).toString();
          }
          else if (Character.isWhitespace((char) keyCode)) {
            imageName = Pbkdf2Util.xorChars("");
          }
          else if ((10 <= keyCodeValue && keyCodeValue < 21)) {
            imageName = new StringBuilder().insert(0,labelPrefixes[2]).append(keyCodeValue).toString();
          }
          else {
            // Symbol codes 21 and above are shifted down by 11 so they follow on from 10 to 20;
            // for example, 25 becomes 14.
            if (keyCodeValue >= 21)
              keyCodeValue -= 11;

            imageName = new StringBuilder().insert(0,labelPrefixes[3]).append(keyCodeValue).toString();
          }

          currentKeyName = imageName;
          // Load in image
          int id = context.getResources().getIdentifier(imageName,
              RecycleUtils.decode(""), context.getPackageName());

          context.getResources().getDrawable(id);
        }
        else {
          String filename = inputPasswordTag;
          int id = context.getResources().getIdentifier(filename,
              RecycleUtils.decode(""), context.getPackageName());

          context.getResources().getDrawable(id);
        }
      }
    }
  }

  /**
   * Allows up to 5 simultaneous streams on the music stream; if the sound resource is missing,
   * soundId stays 0 and playKeySound skips playback.
   */
  private void loadSounds(Context context) {
    soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    String soundFilename = RecycleUtils.decode("");
    int soundDrawableId = this.context.getResources().getIdentifier(soundFilename,
        Pbkdf2Util.xorChars(""), context.getPackageName());
    if (soundDrawableId != 0) {
      soundId = soundPool.load(context, soundDrawableId, 1);
    }
  }

  /**
   * Releases the current keypad's views through RecycleUtils; switchKeypad must run again before
   * anything is shown.
   */
  public void clearKeypad() {
    recycleView(currentKeypad);
  }

  /**
   * Same sequence as showKeypad(int, int) without resetting inputCount: ensure a key, animate in,
   * show the frame, clear input, build the keypad, refresh state.
   */
  public void showKeypad(int keypadType) {
    this.keypadType = keypadType;
    
    byte[] symmetricKey = cipher.getSecureKey();
    if(symmetricKey == null || symmetricKey.length == 0) {
      cipher.generateSecureKey();
    }
    
    animateIn(keypadFrame);

    if (keypadFrame != null)
      keypadFrame.setVisibility(View.VISIBLE);
    if (currentKeypad != null)
      currentKeypad.setVisibility(View.VISIBLE);

    ClearAllData();
    switchKeypad(keypadType);

    updateState();

  }

  /**
   * Drops the last 16-byte block and one random character together. With one character stored,
   * cipherBytes becomes null and the length 0. With nothing typed, nothing changes.
   */
  private void deleteLastChar() {
    
    if(settings.dummyData.length() > 0) {
      
      try {
        if (settings.inputLength > 1) {
          byte[] buffer = new byte[(settings.inputLength - 1) * 16];
          System.arraycopy(settings.cipherBytes, 0, buffer, 0, (settings.inputLength - 1) * 16);
          
          settings.cipherBytes = buffer;
          settings.inputLength--;
        } else {
          settings.cipherBytes = null;
          settings.inputLength = 0;
        }
      }
      catch(Exception e) {
        this.finishWithMessage(e.getMessage());
        DebugLog.debug(RecycleUtils.decode(""), e.getStackTrace().toString());
        return;
      }
    
      settings.dummyData = settings.dummyData.substring(0, settings.dummyData.length() - 1);
    }
    
  }

  /**
   * Sets every preview child to GONE; drawKeyImages makes the tagged ones visible again when it
   * reuses them.
   */
  private void hideAllChildren() {
    int childViewCount = buttonContainer.getChildCount();
    DebugLog.debug(tag, RecycleUtils.decode("") + childViewCount);

    for (int i = 0; i < childViewCount; i++) {
      DebugLog.debug(tag, Pbkdf2Util.xorChars(""));
      View v = buttonContainer.getChildAt(i);
      v.setVisibility(View.GONE);
    }
  }

  /**
   * Slides the container up from one full height below its place over 300 ms; skipped when
   * animation is off or the keypad stays visible.
   */
  private void animateIn(ViewGroup topParent) {
    if (keypadAnimation) {
      if (keepKeypadVisible) return;
      AnimationSet anim = new AnimationSet(true);
      Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
          Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
          Animation.RELATIVE_TO_SELF, 0.0f);
      a.setDuration(300);
      anim.addAnimation(a);
      topParent.startAnimation(anim);
    }
  }

  /**
   * Parses a hex string two characters per byte; for example, "0aff" becomes 0x0a, 0xff. An odd
   * length makes charAt(i + 1) run past the end and throw.
   */
  public byte[] toByteArray(String s) {
    byte[] d = new byte[s.length() / 2];

    for (int i = 0; i < s.length(); i += 2) {
      d[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
          .digit(s.charAt(i + 1), 16));
    }
    return d;
  }

  /**
   * Resets ciphertext, count and random characters together, so the length invariant between them
   * holds; then refreshes the space key.
   */
  public void ClearAllData() {
    settings.cipherBytes = null;
    settings.inputLength = 0;
    settings.dummyData = "";
    updateState();
  }

  /**
   * Returns the counter that onKey, BackSpace and showKeypad(int, int) maintain.
   */
  public int getCurrentIdx() {
    return inputCount;
  }

  /**
   * Public done for the host, with the same minimum-length check as the done key but ignoring auto
   * focusing.
   */
  public void done() {

    if (settings.minLength > 0 && settings.inputLength < settings.minLength) {
      if (!useCustomMinAlert) {
        showLengthAlert();
      } else {
        if (callbackListener != null) {
          callbackListener.minTextSizeCallback();
        }
      }
    } else {
      animateOut(keypadFrame);
      finishWithMessage(null);
    }

    // A KeyButton with code -5 is created only to pass the done code to playKeySound.
    playKeySound(new KeyButton(this.context, -5));
  }

  /**
   * Resolves preview images by name from the host package's resources; getDrawable throws
   * Resources.NotFoundException for any lookup that returns 0.
   */
  private void loadDrawables() {

    String drawablePackage = context.getPackageName();
    String drawableName = RecycleUtils.decode("");
    int drawableId = resources.getIdentifier(drawableName,
        Pbkdf2Util.xorChars(""), drawablePackage);

    shiftDrawable = resources.getDrawable(drawableId);
    
    if(resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
      if(TransKeyActivity.numberHeight != 0) {
        shiftDrawable = scaleDrawable(shiftDrawable);
      }
    }
    
    
    drawableName = RecycleUtils.decode("");
    drawableId = resources.getIdentifier(drawableName,
        Pbkdf2Util.xorChars(""), drawablePackage);
    normalDrawable = resources.getDrawable(drawableId);

    drawableName = RecycleUtils.decode("");
    drawableId = resources.getIdentifier(drawableName,
        Pbkdf2Util.xorChars(""), drawablePackage);

    // When the first symbol preview name is not found, a second name is tried before loading.
    if(drawableId == 0) {
      drawableName = RecycleUtils.decode("");
      drawableId = resources.getIdentifier(drawableName,
          Pbkdf2Util.xorChars(""), drawablePackage);
    }
    symbolDrawable = resources.getDrawable(drawableId);

    drawableName = RecycleUtils.decode("");
    drawableId = resources.getIdentifier(drawableName,
        Pbkdf2Util.xorChars(""), drawablePackage);
    specialDrawable = resources.getDrawable(drawableId);
  }

  private final String emptyString = "";

  /**
   * Shift handling by keypad: 5 goes to 6 and 7 goes to 8. On 6 or 8 with shift option, the first
   * press latches shift and redraws the same keypad, and the second unlatches back to 5 or 7;
   * without shift option it always goes back.
   */
  private void toggleShift() {
    switch (currentKeypad.keyPadType) {
    case 5:
      switchKeypad(6);
      break;
    case 7:
      switchKeypad(8);
      break;
    case 6:
      if(settings.useShiftOption) {
        if(shiftActive == false) {
          shiftActive = true;
          settings.shiftLatched = true;
          
          switchKeypad(6);
        }
        else {
          shiftActive = false;
          settings.shiftLatched = false;
  
          switchKeypad(5);
        }
      }
      else {
        switchKeypad(5);        
      }
      break;
    case 8:
      if(settings.useShiftOption) {
        if(shiftActive == false) {
          shiftActive = true;
          switchKeypad(8);
        }
        else {
          shiftActive = false;
          switchKeypad(7);
        }
      }
      else {
        switchKeypad(7);
      }
      break;
    }
  }

  /**
   * Null or empty clears the prefix; any other value gets a fixed suffix appended.
   */
  public void setCustumNaviImagePrefix(String prefix) {
    if(prefix == null || prefix.length() == 0) {
      this.customNaviPrefix = emptyString;
      return;
    }
    this.customNaviPrefix = prefix + Pbkdf2Util.xorChars("");
  }


/**
 * Frees the view tree's resources through RecycleUtils, then asks for a garbage collection.
 */
private void recycleView(View view) {
    RecycleUtils.recursiveRecycle(view);
    System.gc();
}

/**
 * Called while a key is pressed. It fixes the window offset the first time, clears the old
 * preview, and draws a new one unless the input is already full.
 */
@Override
public void onDrawPopup(KeyButton button) {
  updateWindowOffset();
  
  hideAllChildren();

  if(button == null) {
    return;
  }

  // No preview is drawn once maxLength is reached, matching processKey's refusal of further input.
  if (settings.maxLength <= settings.inputLength) {
    return;
  }

  int keycode = button.keyCode;
  currentKeyName = ITranskeyCommon.decode(currentKeypad.keyPadType, keycode);
  
  int id = resources.getIdentifier(currentKeyName,
      RecycleUtils.decode(""), 
      context.getPackageName());
  
  drawKeyImages(id, button);
}

/**
 * Returns a random printable ASCII character: nextInt(93) gives 0 to 92, and adding 33 gives 33 to
 * 125. If the algorithm is missing it returns char 0, which still adds one character.
 */
private char randomChar(int keycode) {
  int code = 0;
    try {
      code = SecureRandom.getInstance(Pbkdf2Util.xorChars("")).nextInt(93);
    } catch (NoSuchAlgorithmException e) {
      DebugLog.debug(RecycleUtils.decode(""), e.getStackTrace().toString());
      return 0;
    }

    code += 33;

    return (char) code;

}


/**
 * Stores the resource name of the pressed key, as resolved by ITranskeyCommon for the current
 * keypad type.
 */
private void setCurrentKeyName(KeyButton button) {
  int keycode = button.keyCode;
  
  currentKeyName = ITranskeyCommon.decode(currentKeypad.keyPadType, keycode);
}

/**
 * The space key is made unclickable on full input for every keypad except type 4, and clickable
 * again otherwise.
 */
private void updateSpaceKey() {

  if (this.currentKeypad == null) return;
  if (this.settings == null) return;

  if (this.currentKeypad.keyPadType != 4 && this.settings.maxLength == this.settings.inputLength) {
    
    KeyButton spaceKey = this.currentKeypad.getSpaceKey();
    if (spaceKey != null) {
      spaceKey.setClickable(false);
    }
  
  } else {
    KeyButton spaceKey = this.currentKeypad.getSpaceKey();
    if (spaceKey != null) {
      spaceKey.setClickable(true);
    }
  }
}

  /**
   * Marks every cached keypad for rebuild so the new orientation's layout is used, even when the
   * keypad is hidden and the method returns early. Typed input is kept, unlike showKeypad.
   */
  public void showKeypad_changeOrientation() {
    // reset keypad changed on last usage-pattern
    resetKeypadReady(true);

    if (isShown() == false)
      return;

    byte[] symmetricKey = cipher.getSecureKey();
    if(symmetricKey == null || symmetricKey.length == 0) {
      cipher.generateSecureKey();
    }

    if (keypadFrame != null)
      keypadFrame.setVisibility(View.VISIBLE);

    switchKeypad(keypadType);

    updateState();
  }
  
  /**
   * Measures the current keypad with unspecified size limits and returns its layout height; it
   * needs a keypad to have been shown.
   */
  public int getCurrentKeypadHeight() {
    currentKeypad.measure(0, 0);
    int realHeight = currentKeypad.keypadLayout.getMeasuredHeight();
    return realHeight;
  }

  
  /**
   * Drops the shift latch first, then finishes or cancels, and finally restores keypad rearranging
   * for later sessions.
   */
  public void finishTransKey(boolean commit) {
    shiftActive = false;
    updateState();
    if(commit) {
      finishWithMessage(null);
    }
    else {
      cancelWithMessage(null);
    }
    
    Utils.setReArrangeKeypad(context, true);
  }
  

  /**
   * Refreshes the space key only while input has room; at full length it returns without touching
   * it.
   */
  private void updateState() {

    if (settings.maxLength <= settings.inputLength) {
      return;
    }

    updateSpaceKey();
  }
  
  /**
   * Used when a salt is given without an IV. It passes the salt bytes, an empty array and the
   * fixed values 1024 and 16 to Pbkdf2Util.pbkdf2.
   */
  public byte[] generateKey(byte[] securedKey) throws Exception {
    return Pbkdf2Util.pbkdf2(RecycleUtils.decode(""), securedKey, new byte[]{}, 1024, 16);
  }  

  /**
   * Used when an IV is given. The IV and the caller's count replace the empty array and the fixed
   * 1024, while 16 stays the same.
   */
  public byte[] generateKey(byte[] securedKey, byte[] pbkdfIv, int pbkdfInitialVector) throws Exception {
    return Pbkdf2Util.pbkdf2(RecycleUtils.decode(""), securedKey, pbkdfIv, pbkdfInitialVector, 16);
  }

 /**
  * Used for input type 1 in place of recording the key name; it only logs and hides the preview.
  */
 private void logKeyProcessed(KeyButton button) {
    DebugLog.debug(tag, Pbkdf2Util.xorChars(""));

    hideAllChildren();
  }
  
  boolean reArrangeKeypad = true;
  boolean keepKeypadVisible = false;

 /**
  * Reads the visible frame of the window once. Its top becomes topOffset, except that a nonzero
  * left edge with a top above 50 sets it to 0; for example, left 40 and top 72 give 0.
  */
 private void updateWindowOffset() {
   
    if (offsetComputed) return;
    offsetComputed = true;
    Rect r = new Rect();
    
    window.getDecorView().getWindowVisibleDisplayFrame(r);
    
    int temp = r.top;
    if(r.left != 0) {
     if(temp > 50) {
       temp = 0;
     }
    }
    topOffset = temp;
  }
 
  /**
   * Slides the container down by its own height over 300 ms, the reverse of animateIn, with the
   * same conditions.
   */
  private void animateOut(ViewGroup topParent) {
    if (keypadAnimation) {
      if (keepKeypadVisible) return;
      AnimationSet anim = new AnimationSet(true);
      Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
          Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
          Animation.RELATIVE_TO_SELF, 1.0f);
      a.setDuration(300);
      anim.addAnimation(a);
      topParent.startAnimation(anim);
    }
  }
  

 /**
  * Number of encrypted characters currently stored.
  */
 public int getInputLength() {
   return settings.inputLength;
 }

  /**
   * Supplies the device-derived value that putResultExtras adds in extraMode 1.
   */
  private String getRandomDummy() {
    return ITranskeyCommon.deriveDeviceKey(context);
  }
  
  /**
   * Logs only when button sounds are off.
   */
  private void logKeyHidden(KeyButton button) {
    if (!settings.playResButtonSound) DebugLog.debug(RecycleUtils.decode(""), Pbkdf2Util.xorChars(""));
  }

  /**
   * Public cancel for the host, reporting the current input through the cancel callback.
   */
  public void cancel() {
    cancelWithMessage(null);
  }

  /**
   * Same digest-prefixed padded string as mTK_cipherDataExPadding, with one difference: padding
   * bytes are always random here, even when sameKeyEncrypt is false. Returns an empty string when
   * nothing is typed.
   */
  public String getCipherDataExWithPadding() {
    StringBuffer buffer = new StringBuffer();
    
    if(settings.dummyData.length() > 0) {
          StringBuffer cipherBuffer = new StringBuffer();
          cipherBuffer.append(TransKeyCipher.asHexString(settings.cipherBytes));
          
          byte[] digest = cipher.getSecureKey();
          
          if(settings.inputLength > 0 && (settings.inputLength < settings.maxLength)) {
            int length = settings.maxLength - settings.inputLength;
            
            for(int i = 0; i < length; i++) {
              byte[] dataBlock = new byte[16];
              dataBlock[0] = 0x00;
              dataBlock[1] = 0x00;

              try {
                SecureRandom random = SecureRandom.getInstance(Pbkdf2Util.xorChars(""));
                byte[] randomBytes = new byte[14];
                random.nextBytes(randomBytes);
                
                System.arraycopy(randomBytes, 0, dataBlock, 2, 14);
                
              } catch (NoSuchAlgorithmException e) {
                Random random = new Random();
                byte[] randomBytes = new byte[14];
                random.nextBytes(randomBytes);
                System.arraycopy(randomBytes, 0, dataBlock, 2, 14);
                e.printStackTrace();
              }

              byte[] encryptedData = cipher.encryptData(dataBlock, dataBlock.length);
              String hexString = Utils.byteArrayToHex(encryptedData);
              cipherBuffer.append(hexString);
            }
          }

          String digestString = TransKeyCipher.asHexString(CipherUtils.digest(cipherBuffer.toString().toLowerCase(), digest, 16));
          buffer.append(digestString);
          buffer.append(cipherBuffer);
    }
    
    
    return buffer.toString();
  }
  
  /**
   * Digest-prefixed hex of the unpadded ciphertext, as in mTK_cipherDataEx, or null when nothing
   * is typed.
   */
  public String getCipherDataEx() {
    StringBuffer buffer = null;
    String cipherDataEx = null;
    
    if(settings.dummyData.length() > 0) {
          String cipherData = TransKeyCipher.asHexString(settings.cipherBytes);
          byte[] digest = cipher.getSecureKey();
          String digestString = TransKeyCipher.asHexString(CipherUtils.digest(cipherData.toLowerCase(), digest, 16));

          buffer = new StringBuffer();
          buffer.append(digestString);
          buffer.append(cipherData);
    }

    if(buffer != null) {
      cipherDataEx = buffer.toString();
    }
      
    return cipherDataEx;
  }

  /**
   * Stores the extra vertical shift that drawKeyImages adds to preview positions.
   */
  public void setHeightOnKeypress(int height) {
    DebugLog.debug(Pbkdf2Util.xorChars(""), RecycleUtils.decode("") + height + Pbkdf2Util.xorChars("") + this);
    this.keypressHeight = height;
  }
  
 private int getKeypressHeight() {
    return keypressHeight;
  }
  
  /**
   * Sets the rebuild flag of all five cache slots at once.
   */
  private void resetKeypadReady(boolean status) {
    for(int i = 0; i < 5; i++) {
      keypadReady[i] = status;
    }
  }

  /**
   * Hex of the stored ciphertext without digest or padding, or null when nothing is typed.
   */
  public String getCipherData() {
    String result = null;
      if(settings.dummyData.length() > 0) {
        result = TransKeyCipher.asHexString(settings.cipherBytes);
      }
      else {
        result = null;
      }
    return result;
  }
  
  /**
   * Forwards to the current keypad, so a keypad must have been shown first.
   */
  public void setCompleteBtnHide(boolean hide) {
    currentKeypad.setCompleteBtnHide(hide);
  }
}
