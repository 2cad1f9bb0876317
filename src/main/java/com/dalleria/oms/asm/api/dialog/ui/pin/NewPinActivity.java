/*
 * Collects a numeric PIN through a secure keypad, shows one masked cell per digit, and returns the
 * outcome through a ResultReceiver taken from the launching intent. onCreate builds the cells and
 * opens the keypad, and input() fills or clears cells as keys arrive. done() checks that every
 * cell is filled, then checkPinCode decrypts the keypad's cipher text, applies the sequence and
 * repeat rules, and calls onSuccess or onError. Request type 1 takes the PIN twice and derives a
 * wrap key and pass code, while type 2 checks a wrap-key decryption and issues a verification
 * token, counting failures locally or on a server. Exits through doFinish set isFinish so that
 * onPause does not send a second, cancel-style result.
 */
package com.dalleria.oms.asm.api.dialog.ui.pin;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.dalleria.oms.OMSManager;
import com.dalleria.oms.OMSPinManager;
import com.dalleria.oms.asm.command.Extension;
import com.dalleria.oms.asm.command.GetInfoOut;
import com.dalleria.oms.asm.context.LockStatusContext;
import com.dalleria.oms.asm.storage.ConfigDb;
import com.dalleria.oms.asm.storage.PayloadRecord;
import com.dalleria.oms.asm.utility.ASMCheckUtility;
import com.dalleria.oms.auth.database.AuthDatabase;
import com.dalleria.oms.auth.database.AuthenticatorRecord;
import com.dalleria.oms.auth.assertion.TokenVerifier;
import com.dalleria.oms.auth.utility.crypto.AsnParser;
import com.dalleria.oms.auth.utility.crypto.SignedBlob;
import com.dalleria.oms.auth.utility.crypto.CryptoException;
import com.dalleria.oms.auth.utility.crypto.PasswordCipher;
import com.dalleria.oms.network.util.LocalFailCount;
import com.dalleria.oms.validator.IOnePassPinValidateResultCallback;
import com.quarira.transkey.Global;
import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.ITransKeyActionListenerEx;
import com.quarira.transkey.RecycleUtils;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyCtrl;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.crypto.CryptoHelper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import setting.RaonLog;

/**
 * OmsPin을 입력 받는 Activity
 * 사용자가 pin을 입력 시 TransKeyPad가 출력이 되며 키패드를 이용요 pin을 입력한다.
 */
public class NewPinActivity extends ASMSuperProcessorActivity implements View.OnClickListener, View.OnTouchListener, ITransKeyActionListener, ITransKeyActionListenerEx, TextToSpeech.OnInitListener, IOnePassPinValidateResultCallback {

	static final String m_aaid = "";
	private AuthDatabase m_authDbHelper;
	TransKeyCtrl m_tkMngr = null;
	/**
	 * Intent key for the request type; onCreate falls back to RequestForChange when the extra is
	 * absent.
	 */
	public static final String PIN_INTENT_KEY_REQ = "req";
	public static final String PIN_INTENT_KEY_AAID = "";
	public static final String PIN_INTENT_KEY_TITLE = "";
	public static final String PIN_INTENT_KEY_ADDINFO = "";
	public static final String PIN_INTENT_KEY_RECEIVER = "";
	/**
	 * Default request type; onClick only assembles its result once all three entry slots hold
	 * cipher text.
	 */
	static final int RequestForChange = 100;

	/**
	 * One cell per PIN digit, sized to mPinMaxLength by setPinItem; cells looked up by name may be
	 * null, so checkPin and unCheckPin null-check each entry.
	 */
	private EditText[] mEditText = null;
	/**
	 * Read once when the activity is constructed, so later changes in OMSPinManager do not resize
	 * an open dialog.
	 */
	private int mPinMaxLength = OMSPinManager.GetPinMaxLength();
	/**
	 * Digits entered in the current attempt; the last filled cell is mEditText[mInputCount - 1],
	 * so it must be at least 1 before checkPin or unCheckPin(false) runs.
	 */
	private int mInputCount = 0;
	/**
	 * Message code sent to mLastPinHandler when auto-completion on the last digit is enabled.
	 */
	private static final int LAST_PIN_CODE = 1;
	/**
	 * Failed type 2 verifications counted on the device when the server-side count is not in use;
	 * reaching OMSPinManager.GetVerifyCount() ends the dialog through onVerifyFail.
	 */
	private int mLocalFailCnt = 0;
	private static final String TAG = "";
	private final String TALKBACK_SETTING_ACTIVITY_NAME = "";
	/**
	 * Destination of every result; when it is null, doFinish logs and returns without finishing
	 * the activity.
	 */
	private ResultReceiver mResultReceiver = null;
	/**
	 * Passed to getRealWrapKey to load the authenticator record and to getUvToken when a token is
	 * built.
	 */
	private byte mAaid[];
	/**
	 * Extra bundle from the intent; type 2 uses one of its strings as the lookup key for the
	 * stored code, and it is also sent along with a server failure report.
	 */
	private Bundle mAddInfo;
	private TextView mTxMtkHelp;
	private TextView mTxMtkWongCount;

	private AccessibilityManager mManager;
	private TextToSpeech mTts;
	/**
	 * Request type taken from the intent; selects which branch of checkPinCode, onClick and
	 * onSuccess runs.
	 */
	public int current_Request;

	static final int Request_Pass = 1;
	static final int Request_Pass2 = 2;
	static final int Request_Pass3 = 3;

	ViewGroup mScrollView;
	/**
	 * Slots 1 to 3 of entered PINs, each holding the keypad cipher text, its secure key and its
	 * plain length; checkPinCode picks the slot from onClickIndex.
	 */
	private int re_dataLength, re_dataLength2, re_dataLength3;
	private String re_chpherText = "", re_chpherText2 = "", re_chpherText3 = "";
	ViewGroup inputDataLayout;
	/**
	 * Assigned only in onRestoreInstanceState; 0 keeps inputDataLayout visible, and any other
	 * value hides it.
	 */
	int curViewIndex = 0;
	/**
	 * Which entry is in progress: 0 first, 1 confirmation, 2 third. onSuccess advances it, and
	 * mismatches or server re-prompts reset it to 0.
	 */
	int onClickIndex = 0;
	private byte[] re_secureKey, re_secureKey2, re_secureKey3;
	EditText mMainEditText;
	ViewGroup mImgEditContainer;
	/**
	 * True while the keypad is on screen; done() and clearKeyPad clear it so startKeyPad or a
	 * touch can reopen the keypad.
	 */
	boolean mIsViewCtrlKeypad = false;
	/**
	 * True once showTransKeyPad has run since the last reset; while it is set, startKeyPad only
	 * makes the keypad container visible again instead of re-showing the keypad and blanking the
	 * cells.
	 */
	boolean mCalledCtrlKeypad = false;
	/**
	 * Set just before finish() so that onPause, which runs as the activity closes, does not send a
	 * second result.
	 */
	boolean isFinish = false;
	/**
	 * Set while an inline error is displayed; the next digit key in input() restores the entry
	 * prompt and clears the flag.
	 */
	boolean mIsShowError = false;
	/**
	 * Carries showErrorMsg's flag to the delayed pinErrorMsg runnable, telling it whether to
	 * restore the prompt text.
	 */
	boolean mIsShowInputMsg = false;
	private Handler handler = new Handler();

	/**
	 * Adds the current prompt to accessibility events so screen readers announce it: the
	 * first-entry prompt when onClickIndex is 0, the re-entry prompt when it is 1. Only request
	 * type 1 is handled, and a built-in string stands in when OMSPinManager supplies no text.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		boolean isDispatched = super.dispatchPopulateAccessibilityEvent(event);

		if (current_Request == Request_Pass && onClickIndex == 0) {
			if (OMSPinManager.GetPinInputStr() != null && OMSPinManager.GetPinInputStr().isEmpty() == false) {
				event.getText().add(OMSPinManager.GetPinInputStr());
			}
			else {
				event.getText().add(this.getString(getResourceId(AsnParser.decode(""), ConfigDb.decode(""))));
			}

		} else if (current_Request == Request_Pass && onClickIndex == 1) {
			if (OMSPinManager.GetPinReInputStr() != null && OMSPinManager.GetPinReInputStr().isEmpty() == false) {
				event.getText().add(OMSPinManager.GetPinReInputStr());
			}
			else {
				event.getText().add(this.getString(getResourceId(AsnParser.decode(""), ConfigDb.decode(""))));
			}
		}
		return isDispatched;
	}

	/**
	 * Speaks only when accessibility is on with touch exploration and on API 21 or later, where
	 * the four-argument speak overload exists; QUEUE_FLUSH drops any speech still pending.
	 */
	@SuppressLint("NewApi")
	private void speakText(String str) {

		if (mManager.isEnabled()) {
			if (mManager.isTouchExplorationEnabled()) {
				if (Build.VERSION.SDK_INT >= 21) {
					mTts.speak(str, TextToSpeech.QUEUE_FLUSH, null, null);
				}
			}
		}
	}

	/**
	 * Back ends the dialog with the same value-1 bundle that onClickCancel and onPause send.
	 */
	@Override
	public void onBackPressed() {
		Bundle bd = new Bundle();
		bd.putInt("", 1);
		doFinish(bd);
	}

	/**
	 * 초기화 및 변수 선언을 한다.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The accessibility manager and text-to-speech engine are created first because the prompt
		// is spoken at the end of onCreate.
		mManager = (AccessibilityManager) getApplicationContext().getSystemService(ConfigDb.decode(""));
		mTts = new TextToSpeech(this, this);

		// A positive layout id from OMSPinManager replaces the bundled layout, and all later
		// lookups go through getResourceId by name, so a custom layout must use the same view
		// names.
		if (OMSPinManager.GetPinLayoutResId() > 0) {
			RaonLog.i(TAG, AsnParser.decode(""));
			setContentView(OMSPinManager.GetPinLayoutResId());
		}
		else {
			setContentView(getResourceId(ConfigDb.decode(""), AsnParser.decode("")));
		}

		// FLAG_SECURE blocks screenshots and screen recording of the PIN screen when capture
		// prevention is configured.
		if (OMSPinManager.IsPreventCapture())
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		inputDataLayout = (ViewGroup) findViewById(getResourceId(ConfigDb.decode(""), AsnParser.decode("")));

		mTxMtkHelp = (TextView) findViewById(getResourceId(ConfigDb.decode(""), AsnParser.decode("")));
		if (OMSPinManager.GetPinInputStr() != null && OMSPinManager.GetPinInputStr().isEmpty() == false) {
			mTxMtkHelp.setText(OMSPinManager.GetPinInputStr());
		}
		else {
			mTxMtkHelp.setText(getResourceId(ConfigDb.decode(""), AsnParser.decode("")));
		}

		mTxMtkWongCount = (TextView) findViewById(getResourceId(ConfigDb.decode(""), AsnParser.decode("")));

		mResultReceiver = getIntent().getParcelableExtra("");
		mAaid = getIntent().getByteArrayExtra("");
		mAddInfo = getIntent().getBundleExtra("");

		// -1 marks a missing extra, so an intent without a request type is handled as a PIN
		// change.
		current_Request = getIntent().getIntExtra("req", -1);
		if (current_Request == -1) {
			current_Request = RequestForChange;
		}

		mMainEditText = ((EditText) findViewById(getResourceId(ConfigDb.decode(""), AsnParser.decode(""))).findViewById(getResourceId(ConfigDb.decode(""), AsnParser.decode(""))));
		mMainEditText.setOnTouchListener(this);

		mScrollView = (ViewGroup)findViewById(getResourceId(ConfigDb.decode(""), AsnParser.decode(""))).findViewById(getResourceId(ConfigDb.decode(""), AsnParser.decode("")));
		mScrollView.setOnTouchListener(this);

		mImgEditContainer = (ViewGroup)findViewById(getResourceId(ConfigDb.decode(""), AsnParser.decode(""))).findViewById(getResourceId(ConfigDb.decode(""), AsnParser.decode("")));
		mImgEditContainer.setOnTouchListener(this);

		// A failure to build the keypad controller is only logged in debug builds, and m_tkMngr
		// then stays null.
		try {
			m_tkMngr = new TransKeyCtrl(this);
		} catch (Exception e) {
			if (Global.debug == true)
				Log.d(ConfigDb.decode(""), e.getStackTrace().toString());
		}
		String help;

		RaonLog.e(TAG, AsnParser.decode("") + mPinMaxLength);

		help = ConfigDb.decode("") + mPinMaxLength + AsnParser.decode("");

		// Must run before startKeyPad, which blanks each cell in mEditText.
		setPinItem();

		// The keypad hint is dropped when the PIN completes automatically on its last digit.
		if (OMSPinManager.mIsPINConfFinish) {
			help = null;
		}

		// Key type 4 matches the type passed to showTransKeyPad; the maximum length is
		// mPinMaxLength, and the footer height is 5.
		initTransKeyPad(
				4,
				1,
				"",
				"",
				mPinMaxLength,
				help,
				5,
				(FrameLayout)findViewById(getResourceId(ConfigDb.decode(""), AsnParser.decode(""))),
				(EditText) findViewById(getResourceId(ConfigDb.decode(""), AsnParser.decode(""))).findViewById(getResourceId(ConfigDb.decode(""), AsnParser.decode(""))),
				(HorizontalScrollView)findViewById(getResourceId(ConfigDb.decode(""), AsnParser.decode(""))).findViewById(getResourceId(ConfigDb.decode(""), AsnParser.decode(""))),
				(LinearLayout)findViewById(getResourceId(ConfigDb.decode(""), AsnParser.decode(""))).findViewById(getResourceId(ConfigDb.decode(""), AsnParser.decode(""))),
				(ImageButton)findViewById(getResourceId(ConfigDb.decode(""), AsnParser.decode(""))).findViewById(getResourceId(ConfigDb.decode(""), AsnParser.decode(""))),
				(RelativeLayout)findViewById( getResourceId(ConfigDb.decode(""), AsnParser.decode(""))));

		startKeyPad();

		if (OMSPinManager.GetPinInputStr() != null && OMSPinManager.GetPinInputStr().isEmpty() == false) {
			speakText(OMSPinManager.GetPinInputStr());
		}
		else {
			speakText(this.getString(getResourceId(ConfigDb.decode(""), AsnParser.decode(""))));
		}

		RaonLog.i(TAG, ConfigDb.decode(""));
	}

	/**
	 * Bound as a layout click handler; sends the same value-1 bundle as the back key.
	 */
	public void onClickCancel(View v){
		Bundle bd = new Bundle();
		bd.putInt("", 1);
		doFinish(bd);
	}

	// 접근성 기능의 활성화 여부를 반환한다.
	public boolean accessibilityEnable(Context mContext) {
		AccessibilityManager accessibilityManager = null;
		boolean isAccessibilityEnabled = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				accessibilityManager = (AccessibilityManager) mContext.getSystemService(AsnParser.decode(""));

				List<AccessibilityServiceInfo> listAccessibilityServiceInfo = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);

				for (AccessibilityServiceInfo obj : listAccessibilityServiceInfo) {
					String settingActivity = obj.getSettingsActivityName();
					if (!TextUtils.isEmpty(settingActivity)) {
						if (settingActivity.equals("")) {
							isAccessibilityEnabled = true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isAccessibilityEnabled;
	}

	/**
	 * UI가 화면에 출력이 되고, 사용자가 입력을 할 수 있는 TransKeyPad가 시작이 되는 함수
	 */
	public void startKeyPad() {
		// First opening after a reset: focus the hidden edit field, show the keypad, and blank
		// every cell. Later calls only make the keypad container visible again.
		if (!mIsViewCtrlKeypad) {
			if (!mCalledCtrlKeypad) {
				mMainEditText.requestFocus();
				showTransKeyPad(4);
				mCalledCtrlKeypad = true;

				for (int i = 0; i < mPinMaxLength; i++) {
					mEditText[i].setText("");
					mEditText[i].setBackgroundResource(uncheckPinResId());
				}
			} else {
				this.findViewById(getResourceId(ConfigDb.decode(""), AsnParser.decode(""))).setVisibility(View.VISIBLE);
			}

			mIsViewCtrlKeypad = true;
		}
	}

	/**
	 * Builds the keypad launch intent with a timeout of 20 and binds it to the supplied views.
	 * Registering this activity as both listeners routes done, cancel and input callbacks back
	 * here; exceptions are only logged in debug builds.
	 */
	public void initTransKeyPad(int keyType, int maxInput, String title, String strMsg, int maxLen, String hint, int footerHeight,
			FrameLayout frameLayout, EditText editText, HorizontalScrollView trackingCrossView,
			LinearLayout trackingImgRoot, ImageButton trackingCrossBtn, RelativeLayout payRoot) {
		try {
			Intent intent = getIntentParam(keyType,maxInput,title,strMsg,maxLen,hint,footerHeight, 20);
			m_tkMngr.init(intent, frameLayout, editText, trackingCrossView, trackingImgRoot, trackingCrossBtn, payRoot);
			m_tkMngr.setTransKeyListener(this);
			m_tkMngr.setTransKeyListenerEx(this);
		} catch (Exception e) {
			if (Global.debug == true)
				Log.d(AsnParser.decode(""), e.getStackTrace().toString());
		}
	}

	@Override
	public void onClick(View v) {
		// Assembles the stored entries for the confirm button. Each guard returns while a slot
		// still holds its initial literal (a reference comparison), so type 2 needs one entry,
		// type 1 needs two and a change needs three.
		if (v.getId() == getResourceId(ConfigDb.decode(""), AsnParser.decode(""))) {
			Bundle bd = new Bundle();
			if (re_chpherText == "")
				return;

			if (current_Request == Request_Pass2) {
				bd.putString(ConfigDb.decode(""), re_chpherText);
				bd.putByteArray(AsnParser.decode(""), re_secureKey);
				bd.putInt(ConfigDb.decode(""), re_dataLength);
				// Type 2 reports result value 2, and type 1 below reports 1, under the same key.
				bd.putInt("", 0);
				bd.putInt(AsnParser.decode(""), 2);
				doFinish(bd);
				return;
			}

			if (re_chpherText2 == "")
				return;

			if (current_Request == Request_Pass) {
				bd.putString(ConfigDb.decode(""), re_chpherText);
				bd.putByteArray(AsnParser.decode(""), re_secureKey);
				bd.putInt(ConfigDb.decode(""), re_dataLength);
				bd.putString(AsnParser.decode(""), re_chpherText2);
				bd.putByteArray(ConfigDb.decode(""), re_secureKey2);
				bd.putInt(AsnParser.decode(""), re_dataLength2);
				bd.putInt("", 0);
				bd.putInt(ConfigDb.decode(""), 1);
				doFinish(bd);
				return;
			}

			if (re_chpherText3 == "")
				return;

			if (current_Request == RequestForChange) {
				bd.putString(AsnParser.decode(""), re_chpherText);
				bd.putByteArray(ConfigDb.decode(""), re_secureKey);
				bd.putInt(AsnParser.decode(""), re_dataLength);
				bd.putString(ConfigDb.decode(""), re_chpherText2);
				bd.putByteArray(AsnParser.decode(""), re_secureKey2);
				bd.putInt(ConfigDb.decode(""), re_dataLength2);
				bd.putString(AsnParser.decode(""), re_chpherText3);
				bd.putByteArray(ConfigDb.decode(""), re_secureKey3);
				bd.putInt(AsnParser.decode(""), re_dataLength3);

				// A change request hands all three slots to processChangeTask instead of finishing
				// the dialog.
				processChangeTask(bd);
			}
		}
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {

		// Uses the same opening logic as startKeyPad, but only on ACTION_DOWN and while the keypad
		// is hidden; it consumes that touch and lets every other event pass through.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (!mIsViewCtrlKeypad) {
				if (!mCalledCtrlKeypad) {
					mMainEditText.requestFocus();
					showTransKeyPad(4);
					mCalledCtrlKeypad = true;

					for (int i = 0; i < mPinMaxLength; i++) {
						mEditText[i].setText("");
						mEditText[i].setBackgroundResource(uncheckPinResId());
					}
				} else {
					this.findViewById(getResourceId(AsnParser.decode(""), ConfigDb.decode(""))).setVisibility(View.VISIBLE);
				}
				mIsViewCtrlKeypad = true;
				return true;
			}
		}

		return false;
	}

	public void showTransKeyPad(int nInputType) {
		// Re-applies the controller's own secure key before the keypad is shown.
		m_tkMngr.setSecureKey(m_tkMngr.getSecureKey());
		m_tkMngr.showKeypad(nInputType);
	}

	public Intent getIntentParam(int keyType, int maxInput, String title,
			String strMsg, int maxLen, String hint, int footerHeight, int timeout) {
		Intent intent = new Intent(getApplicationContext(), TransKeyActivity.class);

		// The device locale language selects keypad language value 0 or 3, with 1 for any other
		// language.
		if (this.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase(ConfigDb.decode("")))
			intent.putExtra(AsnParser.decode(""), 0);
		else if (this.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase(ConfigDb.decode("")))
			intent.putExtra(AsnParser.decode(""), 3);
		else
			intent.putExtra(ConfigDb.decode(""), 1);

		intent.putExtra(AsnParser.decode(""), true);

		intent.putExtra(ConfigDb.decode(""), true);

		intent.putExtra(AsnParser.decode(""), true);

		// Caller-supplied keypad parameters are merged first, so the fixed extras written after
		// them override any entries with the same keys.
		if (OMSPinManager.GetMTKParams() != null)
		{
			intent.putExtras(OMSPinManager.GetMTKParams());
		}

		intent.putExtra(ConfigDb.decode(""), keyType);
		intent.putExtra(AsnParser.decode(""), maxInput);
		intent.putExtra(ConfigDb.decode(""), title);
		intent.putExtra(AsnParser.decode(""), false);
		intent.putExtra(ConfigDb.decode(""), maxLen);
		intent.putExtra(AsnParser.decode(""), hint);
		intent.putExtra(ConfigDb.decode(""), 1);
		intent.putExtra(AsnParser.decode(""), new byte[] {});
		intent.putExtra(ConfigDb.decode(""), strMsg);
		intent.putExtra(AsnParser.decode(""), 0);
		intent.putExtra(ConfigDb.decode(""), false);
		intent.putExtra(AsnParser.decode(""), timeout);
		intent.putExtra(ConfigDb.decode(""), false);
		intent.putExtra(AsnParser.decode(""), ConfigDb.decode(""));
		intent.putExtra(AsnParser.decode(""), footerHeight);

		// The full extras bundle is logged.
		RaonLog.i(TAG, ConfigDb.decode("") + intent.getExtras().toString());
		return intent;
	}

	@Override
	// 화면 방향이 변했을 시 호출된다.
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the keypad re-lay itself out for the new orientation, since the activity handles
		// this change itself.
		m_tkMngr.showKeypad_changeOrientation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the three entry slots and the step index, then resets the prompt text and
		// spoken hint to match the step. clearKeyPad at the end discards digits typed before
		// recreation and reopens the keypad.
		super.onRestoreInstanceState(savedInstanceState);

		curViewIndex = savedInstanceState.getInt(AsnParser.decode(""));
		re_chpherText = savedInstanceState.getString(ConfigDb.decode(""));
		re_secureKey = savedInstanceState.getByteArray(AsnParser.decode(""));
		re_dataLength = savedInstanceState.getInt(ConfigDb.decode(""));

		re_chpherText2 = savedInstanceState.getString(AsnParser.decode(""));
		re_secureKey2 = savedInstanceState.getByteArray(ConfigDb.decode(""));
		re_dataLength2 = savedInstanceState.getInt(AsnParser.decode(""));

		re_chpherText3 = savedInstanceState.getString(ConfigDb.decode(""));
		re_secureKey3 = savedInstanceState.getByteArray(AsnParser.decode(""));
		re_dataLength3 = savedInstanceState.getInt(ConfigDb.decode(""));

		onClickIndex = savedInstanceState.getInt(AsnParser.decode(""));
		if (onClickIndex == 0) {
			if (OMSPinManager.GetPinInputStr() != null && OMSPinManager.GetPinInputStr().isEmpty() == false) {
				mTxMtkHelp.setText(OMSPinManager.GetPinInputStr());
				speakText(OMSPinManager.GetPinInputStr());
			}
			else {
				mTxMtkHelp.setText(getResourceId(ConfigDb.decode(""), AsnParser.decode("")));
				speakText(this.getString(getResourceId(ConfigDb.decode(""), AsnParser.decode(""))));
			}
		} else if (onClickIndex == 1) {
			if (OMSPinManager.GetPinReInputStr() != null && OMSPinManager.GetPinReInputStr().isEmpty() == false) {
				mTxMtkHelp.setText(OMSPinManager.GetPinReInputStr());
				speakText(OMSPinManager.GetPinReInputStr());
			}
			else {
				mTxMtkHelp.setText(getResourceId(ConfigDb.decode(""), AsnParser.decode("")));
				speakText(this.getString(getResourceId(ConfigDb.decode(""), AsnParser.decode(""))));
			}
		}

		if (curViewIndex == 0) {
			inputDataLayout.setVisibility(View.VISIBLE);
		} else {
			inputDataLayout.setVisibility(View.INVISIBLE);
		}
		clearKeyPad();
	}

	@Override
	protected void onSaveInstanceState(Bundle bd) {
		// Keys here must pair with those read in onRestoreInstanceState; the cipher texts and
		// secure keys of all three slots are stored in the bundle.
		bd.putInt(ConfigDb.decode(""), curViewIndex);
		bd.putString(AsnParser.decode(""), re_chpherText);
		bd.putByteArray(ConfigDb.decode(""), re_secureKey);
		bd.putInt(AsnParser.decode(""), re_dataLength);
		bd.putString(ConfigDb.decode(""), re_chpherText2);
		bd.putByteArray(AsnParser.decode(""), re_secureKey2);
		bd.putInt(ConfigDb.decode(""), re_dataLength2);
		bd.putString(AsnParser.decode(""), re_chpherText3);
		bd.putByteArray(ConfigDb.decode(""), re_secureKey3);
		bd.putInt(AsnParser.decode(""), re_dataLength3);
		bd.putInt(ConfigDb.decode(""), onClickIndex);
		super.onSaveInstanceState(bd);
	}

	@Override
	protected void onDestroy() {
		// Recycles the view tree's resources before super.onDestroy, while the decor view is still
		// reachable.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());

		super.onDestroy();

		// TTS stop and shutdown errors are ignored, and the reference is always dropped
		// afterwards.
		if (mTts != null) {
			try {
				mTts.stop();
				mTts.shutdown();
				Log.d(TAG, AsnParser.decode(""));
			} catch (Exception e) {

			}
		}

		mTts = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Leaving the screen for any reason other than doFinish cancels the dialog, so the PIN
		// flow never resumes from the background.
		if (!isFinish) {
			Bundle bd = new Bundle();
			bd.putInt("", 1);
			doFinish(bd);
		}
	}

	@Override
	public void onInit(int i) {
	}
	/**
	 *
	 * @param bd
	 * @param requestType
	 * @param callback
	 */
	private void checkPinCode(Bundle bd, int requestType, final IOnePassPinValidateResultCallback callback) {
		// Stores the entry in the slot chosen by onClickIndex, then decides whether to validate
		// it. Type 2 and the second entry of type 1 report success at once, so the rules apply
		// only to the first entry of type 1 and to other request types. The plaintext is decrypted
		// into a buffer of the stored length and checked against the sequence and repeat rules;
		// when both fail, the repeat-rule message wins because it is written last.
		boolean isValidatePw = true;
		byte passwd[] = null;
		String errorMessage = "";

		String pin_text;
		int pin_dataLength;
		byte[] pin_secureKey;

		pin_text = bd.getString(ConfigDb.decode(""));
		bd.getString(AsnParser.decode(""));
		pin_secureKey = bd.getByteArray(ConfigDb.decode(""));
		pin_dataLength = bd.getInt(AsnParser.decode(""), 0);

		RaonLog.i(TAG, ConfigDb.decode("") + requestType);
		RaonLog.i(TAG, AsnParser.decode("") + onClickIndex);
		{
			if (onClickIndex == 0) {
				re_chpherText = pin_text;
				re_dataLength = pin_dataLength;
				re_secureKey = pin_secureKey;
			} else if (onClickIndex == 1) {
				re_chpherText2 = pin_text;
				re_dataLength2 = pin_dataLength;
				re_secureKey2 = pin_secureKey;
			} else if (onClickIndex == 2) {
				re_chpherText3 = pin_text;
				re_dataLength3 = pin_dataLength;
				re_secureKey3 = pin_secureKey;
			}
		}

		// Password Request check after Pin Success
		if (requestType == Request_Pass2) {
			callback.onSuccess(null);
			return;
		} else if (requestType == Request_Pass && onClickIndex != 0) {
			callback.onSuccess(null);
			return;
		}


		try {
			TransKeyCipher tkEnc = new TransKeyCipher(ConfigDb.decode(""));
			tkEnc.setSecureKey(pin_secureKey);

			// The plain buffer is sized from the keypad's reported length; a failed decryption
			// marks the entry invalid, but the rule checks below still run on the buffer.
			passwd = new byte[pin_dataLength];
			if (tkEnc.getDecryptCipherData(pin_text, passwd) == false) {
				RaonLog.e(TAG, AsnParser.decode(""));
				errorMessage = ConfigDb.decode("");
				isValidatePw = false;
			}
			// The sequence rule is enforced only when OMSPinManager does not allow sequences;
			// checkSeqA returning true means the PIN passes.
			if (OMSPinManager.mIsPwSeq == false){
				byte []tempPw = passwd;
				if (ASMCheckUtility.checkSeqA(tempPw, OMSPinManager.getPwSeqLength())) {
					RaonLog.i(TAG, AsnParser.decode(""));
				} else {
					RaonLog.i(TAG, ConfigDb.decode(""));
					errorMessage = OMSPinManager.GetPinConsecutiveStr();
					if(errorMessage == null ||errorMessage.isEmpty()){
						errorMessage =getString(getResourceId(AsnParser.decode(""), ConfigDb.decode("")));
					}
					isValidatePw = false;
				}
			}
			// The repeated-digit rule follows the same pattern, using the configured repeat
			// length.
			if (OMSPinManager.mIsPwSame == false){
				byte []tempPw = passwd;
				if (ASMCheckUtility.passwd_count_same(tempPw, OMSPinManager.getPwSameLength())) {
					RaonLog.i(TAG, AsnParser.decode(""));
				} else {
					RaonLog.i(TAG, ConfigDb.decode(""));
					errorMessage = OMSPinManager.GetPinSameStr();
					if(errorMessage == null ||errorMessage.isEmpty()){
						errorMessage =getString(getResourceId(AsnParser.decode(""), ConfigDb.decode("")));
					}
					isValidatePw = false;
				}
			}

			RaonLog.i(TAG, AsnParser.decode("") + isValidatePw);

			// An external validator, when set, handles only the first entry and receives this
			// activity as its callback, so its verdict returns through onSuccess or onError.
			if (isValidatePw) {
				if(OMSPinManager.GetValidator() != null  && onClickIndex == 0)
				{
					RaonLog.i(TAG, ConfigDb.decode(""));
					OMSPinManager.GetValidator().onValidate(passwd, this);
				}
				else {
					callback.onSuccess(null);
				}
			} else {
				callback.onError(errorMessage, null);
			}


		} catch (Exception e) {
			e.printStackTrace();
			callback.onError(e.getMessage(), null);
		} finally {
			// The plaintext is zeroed after the validator or callback returns, so a validator that
			// keeps the array afterwards sees only zeros.
			if (passwd != null) {
				Arrays.fill(passwd, (byte) 0);
			}
		}

	}

	/**
	 * Decrypts one slot into a new array of len bytes. A failed decryption is only logged and the
	 * array is still returned; null comes back only when an exception occurs before the array is
	 * allocated.
	 */
	public static byte[] getPlainData(String cipherText, byte[] secureKey, int len) {
		byte[] passwd = null;

		try {
			TransKeyCipher tkEnc = new TransKeyCipher(ConfigDb.decode(""));
			tkEnc.setSecureKey(secureKey);

			passwd = new byte[len];
			if (tkEnc.getDecryptCipherData(cipherText, passwd) == false) {
				RaonLog.e(TAG, AsnParser.decode(""));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return passwd;
	}

	/**
	 * Derives the wrap key with PBKDF2 over the PIN, using the stored authenticator's public key
	 * as the salt, with the constants 1024 and 32. A CryptoException is logged and yields null.
	 */
	private byte[] getRealWrapKey(byte[] aaid, byte[] passwd) {
		PasswordCipher pwCipher = new PasswordCipher();
		byte[] wrapKey = null;

		m_authDbHelper = AuthDatabase.getInstance(this);
		AuthenticatorRecord record = m_authDbHelper.loadAuthenticator(aaid);

		try {
			wrapKey = pwCipher.pbkdf2(passwd, record.getPublicKey(), 1024, 32);
		} catch (CryptoException e) {
			e.printStackTrace();

		}
		return wrapKey;
	}

	/**
	 * Encrypts the fixed RANDOM constant with the wrap key to form the pass code; an AuthException
	 * yields null.
	 */
	private byte[] getRealPassCode(byte[] wrapKey) {
		byte[] verifyCode = null;
		final String RANDOM = "";

		try {
			verifyCode = CryptoHelper.encryptwithWrapKey(wrapKey, RANDOM.getBytes());
		} catch (AuthException e) {
			e.printStackTrace();
		}
		return verifyCode;
	}

	/**
	 * Builds the verification token from the wrap key and AAID; onSuccess treats a null token as a
	 * failed check.
	 */
	private byte[] getUvToken(byte[] wrapKey, byte[] aaid) {
		TokenVerifier tokVerify = new TokenVerifier();
		byte[] uvToken = tokVerify.generateVerificationToken(this, wrapKey, aaid);

		return uvToken;
	}

	/**
	 * The first argument is the resource type and the second the name, the reverse of
	 * getIdentifier's order; 0 comes back when no resource matches.
	 */
	public int getResourceId(String pVariableName, String pResourcename) {
		return getResources().getIdentifier(pResourcename, pVariableName, getPackageName());
	}

	/**
	 * Keypad cancel either ends the dialog, when OMSPinManager is configured to finish on cancel,
	 * or clears the digits and reopens the keypad for another try.
	 */
	@Override
	public void cancel(Intent data){
		if (OMSPinManager.mIsPINCancelFinish) {
			Bundle bd = new Bundle();
			bd.putInt("", 1);
			doFinish(bd);
		}
		else
			clearKeyPad();
	}

	/**
	 * Resets both keypad flags and the digit count before startKeyPad, so it takes the full path
	 * that shows the keypad and blanks every cell.
	 */
	public void clearKeyPad(){
		mIsViewCtrlKeypad = false;
		m_tkMngr.ClearAllData();
		mInputCount = 0;
		unCheckPin(true);
		mCalledCtrlKeypad = false;
		startKeyPad();
	}

	/**
	 * transkeyPad를 이용하여 pin를 입력 후 처리 하는부분
	 */
	@Override
	public void done(Intent data) {
		// The flag is cleared first, so a touch can reopen the keypad even when this method
		// returns early.
		RaonLog.i(TAG, ConfigDb.decode(""));
		mIsViewCtrlKeypad = false;

		if (data == null)
			return;

		String[] originalPw = new String[mPinMaxLength];

		// Every cell must hold text. For example, with a maximum of 6 and only 5 digits typed,
		// cell 6 is empty: the minimum-length message is shown and the keypad reset, and no
		// validation runs.
		for (int i = 0; i < mPinMaxLength; i++) {
			originalPw[i] = mEditText[i].getText().toString();
			if (originalPw[i] == null || originalPw[i].length() == 0) {
				if (OMSPinManager.GetPinMinSizeStr() != null && OMSPinManager.GetPinMinSizeStr().isEmpty() == false) {
					showErrorMsg(OMSPinManager.GetPinMinSizeStr(), OMSPinManager.GetShowErrorMsgType(), false);
				}
				else {
					showErrorMsg(this.getString(getResourceId(AsnParser.decode(""), ConfigDb.decode(""))), OMSPinManager.GetShowErrorMsgType(), false);
				}


				clearKeyPad();
				return;
			}
		}

		// Validation reports back to onSuccess or onError on this activity.
		checkPinCode(data.getExtras(), current_Request, this);
	}

	/**
	 * transkeyPad에서 pin입력 핸들링 부분
	 */
	@Override
	public void input(int nInputType) {
		// Type 0 is a digit key, 1 deletes the last digit and 2 clears them all. A digit key first
		// hides an inline error and, on the first entry of type 1, restores the entry prompt.
		if (nInputType == 0) {
			if(OMSPinManager.GetShowErrorMsgType() == 1) {
				if (mTxMtkWongCount != null) {
					mTxMtkWongCount.setVisibility(View.INVISIBLE);
				}

				RaonLog.e(TAG, ConfigDb.decode("") + onClickIndex + AsnParser.decode("") + mIsShowError);

				if (current_Request == Request_Pass
						&& onClickIndex == 0 && mIsShowError == true) {
					if (OMSPinManager.GetPinInputStr() != null && OMSPinManager.GetPinInputStr().isEmpty() == false) {
						mTxMtkHelp.setText(OMSPinManager.GetPinInputStr());
						speakText(OMSPinManager.GetPinInputStr());
					}
					else {
						mTxMtkHelp.setText(getResourceId(ConfigDb.decode(""), AsnParser.decode("")));
						speakText(this.getString(getResourceId(ConfigDb.decode(""), AsnParser.decode(""))));
					}
					mIsShowError = false;
				}
			}

			// Each accepted digit increments the count and marks its cell.
			if (mInputCount > mPinMaxLength) {

			} else {
				mInputCount += 1;
				checkPin();

				// With auto-completion on, the digit that fills the last cell (the sixth when the
				// maximum is 6) posts LAST_PIN_CODE, so the keypad completes after this callback
				// returns.
				if (OMSPinManager.mIsPINConfFinish) {
					if (mInputCount == mPinMaxLength) {
						mLastPinHandler.sendEmptyMessage(LAST_PIN_CODE);
					}
				}
			}
		} else if (nInputType == 1) {
			// The last cell is unmarked before the count is decremented, because unCheckPin(false)
			// indexes by the current count.
			if (mInputCount > 0) {
				unCheckPin(false);
				mInputCount -= 1;
			}
		} else if (nInputType == 2) {
			for (int i = 0; i < mPinMaxLength; i++) {
				mEditText[i].setText("");
				mEditText[i].setBackgroundResource(uncheckPinResId());
				mInputCount = 0;
			}
		}
	}

	/**
	 * 마지막 pin이 입력되면 키패드 입력을 완료 처리한다.
	 */
	private Handler mLastPinHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == LAST_PIN_CODE) {
				m_tkMngr.done();
			}
		}
	};
	/**
	 *  결과값을 설정하고 화면을 종료한다.
	 * @param bundle receiver로 전달할 결과값
	 */
	private void doFinish(Bundle bundle) {

		// Wraps the result in an outer bundle and sends it with DIALOG_RESULT. isFinish is set
		// before finish() so that onPause does not send a second result; with no receiver, nothing
		// is sent and the activity stays open.
		Bundle resultData = null;

		RaonLog.d(TAG, ConfigDb.decode(""));

		if (mResultReceiver == null) {
			RaonLog.d(TAG, AsnParser.decode(""));
			return;
		}

		resultData = new Bundle();
		resultData.putBundle("", bundle);

		mResultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, resultData);

		isFinish = true;
		finish();
	}

	/**
	 * EditText pinNumber에 대하여 초기화한다.
	 */
	private void setPinItem() {
		// Without the container layout, pre-declared cells are looked up by a name with index
		// suffixes 1 to mPinMaxLength; otherwise one cell layout per digit is inflated and
		// appended in order.
		LinearLayout layout = (LinearLayout) findViewById(getResourceId(ConfigDb.decode(""), AsnParser.decode("")));

		mEditText = new EditText[mPinMaxLength];

		if (layout == null) {
			RaonLog.e(TAG, ConfigDb.decode(""));

			for (int i = 0; i < mPinMaxLength; i++) {
				mEditText[i] = (EditText) findViewById(getResourceId(AsnParser.decode(""), ConfigDb.decode("") + (i + 1)));
			}

			return;
		}

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(AsnParser.decode(""));

		for (int i = 0; i < mPinMaxLength; i++) {
			View view = layoutInflater.inflate(getResourceId(ConfigDb.decode(""), AsnParser.decode("")), null);
			mEditText[i] = ((EditText) view.findViewById(getResourceId(ConfigDb.decode(""), AsnParser.decode(""))));

			layout.addView(view);
		}
	}

	/**
	 * pinCode 입력 시 pin조건에 맞게 ui상에 반영하는 부분
	 */
	private void checkPin() {

		// Marks the cell for the digit just entered, at index mInputCount - 1, with the masked
		// text, a true tag and the checked background.
		if (mEditText[mInputCount - 1] != null) {
			mEditText[mInputCount - 1].setText(ConfigDb.decode(""));
			mEditText[mInputCount - 1].setTag(true);

			mEditText[mInputCount - 1].setBackgroundResource(checkPinResId());
		}
	}

	/**
	 * pinCode 삭제 시 pin조건에 맞게 ui상에 반영하는 부분
	 * @param state 전체를 삭제 할건지 1개씩 삭제할 건지 유무를 판별
	 */
	private void unCheckPin(boolean state) {
		// true resets every cell, as clearKeyPad does; false resets only the last filled cell.
		if (state) {
			RaonLog.d(TAG, AsnParser.decode(""));
			for (int i = 0; i < mEditText.length; i++) {
				if (mEditText[i] != null) {
					mEditText[i].setTag(false);
					mEditText[i].setBackgroundResource(uncheckPinResId());
				}
			}
		} else {
			if (mEditText[mInputCount - 1] != null) {
				mEditText[mInputCount - 1].setTag(false);
				mEditText[mInputCount - 1].setBackgroundResource(uncheckPinResId());
			}
		}
	}

	/**
	 * PinInfo에 대한 정보를 얻어온다.
	 * @return 선택해놓은 resource Image를 return 해준다.
	 */
	private int uncheckPinResId() {
		// A custom unchecked drawable is used whenever a custom checked drawable is configured;
		// otherwise the bundled drawable is looked up by name.
		if (OMSPinManager.GetPinCheckResId() > 0) {
			return OMSPinManager.GetPinUncheckResId();
		}

		return getResourceId(AsnParser.decode(""), ConfigDb.decode(""));
	}

	/**
	 * PinInfo에 대한 정보를 얻어온다.
	 * @return 선택해놓은 resource Image를 return 해준다.
	 */
	private int checkPinResId() {
		// Uses the configured checked drawable when its id is positive; otherwise the bundled
		// drawable is looked up by name.
		if(OMSPinManager.GetPinCheckResId()>0)
		{
			return OMSPinManager.GetPinCheckResId();
		}

		return getResourceId(ConfigDb.decode(""), AsnParser.decode(""));
	}

	/**
	 * pin에 대한 정보를 벗어났을 경우 결과를 출력해 주는 부분
	 * @param msg 정보를 벗됬을때 결과 msg
	 * @param isShowInputMsg help에 입력메세지가 있을 경우 true
	 */
	private void showErrorMsg(String msg, int showType, boolean isShowInputMsg) {
		// Type 1 shows the message inline and hides it after a delay; any other type shows a short
		// toast and, when asked, restores the entry prompt at once.
		if (showType == 1) {

			mIsShowError = true;
			if (mTxMtkWongCount != null) {
				mTxMtkWongCount.setVisibility(View.VISIBLE);
				mTxMtkWongCount.setText(msg);
			}

			hideWongCount(isShowInputMsg);

		} else {
			Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			toast.show();

			if (isShowInputMsg) {
				if (OMSPinManager.GetPinInputStr() != null && OMSPinManager.GetPinInputStr().isEmpty() == false) {
					mTxMtkHelp.setText(OMSPinManager.GetPinInputStr());
					speakText(OMSPinManager.GetPinInputStr());
				}
				else {
					mTxMtkHelp.setText(getResourceId(ConfigDb.decode(""), AsnParser.decode("")));
					speakText(this.getString(getResourceId(ConfigDb.decode(""), AsnParser.decode(""))));
				}
			}
		}
	}

	/**
	 * pin에 대한 정보를 출력한 후 1.6초 후에 초기 화면으로 바꾸는 부분
	 * @param isShowInputMsg help에 입력메세지가 있을 경우 true
	 */
	private void hideWongCount(boolean isShowInputMsg) {
		// Removing the pending runnable first makes repeated errors restart the 1.6 second timer
		// instead of stacking hide calls.
		mIsShowInputMsg = isShowInputMsg;
		handler.removeCallbacks(pinErrorMsg);
		handler.postDelayed(pinErrorMsg, 1600L);
	}

	/**
	 * Hides the inline error, restores the entry prompt when the flag was set, and clears
	 * mIsShowError so input() stops treating an error as shown.
	 */
	private Runnable pinErrorMsg = new Runnable() {
		@Override
		public void run() {

			if (mTxMtkWongCount != null) {
				mTxMtkWongCount.setVisibility(View.INVISIBLE);
			}

			if (mIsShowInputMsg) {
				if (OMSPinManager.GetPinInputStr() != null && OMSPinManager.GetPinInputStr().isEmpty() == false) {
					mTxMtkHelp.setText(OMSPinManager.GetPinInputStr());
					speakText(OMSPinManager.GetPinInputStr());
				}
				else {
					mTxMtkHelp.setText(getResourceId(Extension.decode(""), GetInfoOut.decode("")));
					speakText(getString(getResourceId(Extension.decode(""), GetInfoOut.decode(""))));
				}
			}

			mIsShowError = false;
		}
	};

	/**
	 *  Pin을 비교하는 부분
	 * @param pinA 첫번째 Pin
	 * @param pinB 두번째 Pin
	 * @return pinCode가 일치한다면 TRUE를 일치하지 않는다면 FALSE를 return 해준다.
	 */
	private boolean comparePinNumber(byte[] pinA, byte[] pinB) {
		// A null or empty PIN shows a long toast and forces false even when both arrays match. For
		// example, two null arrays are equal under Arrays.equals but still return false.
		boolean res = false;
		boolean isValid = true;

		if (pinA == null || pinA.length <= 0 || pinB == null || pinB.length <= 0) {
			RaonLog.e(TAG, AsnParser.decode(""));
			String errorMessage = getString(getResourceId(ConfigDb.decode(""), AsnParser.decode("")));
			Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_LONG);
			toast.show();
			isValid = false;
		}

		if (!Arrays.equals(pinA, pinB)) {
			RaonLog.e(TAG, ConfigDb.decode(""));
		} else
			res = isValid;

		return res;
	}

	/**
	 * 서버로 인증 실패를 전송한 결과를 처리한다.
	 */
	private Handler resHandler = new Handler() {
		// Handles the reply to a type 2 failure report. On a successful call with the handled
		// request type, a matching status parses the lock context: a lock status of 0 re-prompts
		// through reInputPin, a parsed context otherwise ends with onVerifyFail, and a missing
		// context ends with onError. Any other status is parsed as an integer code for
		// onNetWorkFail, JSON or number errors go to onError, and an unsuccessful call reads its
		// code from the message data.
		public void handleMessage(Message msg) {
			String requestType = msg.getData().getString("");	//요청 구분
			String serviceResult = msg.getData().getString("");	//JSON

			RaonLog.i(TAG, SignedBlob.decode("") + requestType);
			boolean success = msg.getData().getBoolean("");
			if(success) {
				switch (requestType) {
					case "": {
						RaonLog.i(TAG, PayloadRecord.decode(""));
						try {
							// parse JSON
							JSONObject json = new JSONObject(serviceResult);

							String status = json.getString("");
							String context = json.getString("");
							
							if("".equals(status)) {
								int verifycount = -1;
								int failcount = -1;
								int lockstatus = -1;
								int localFailType = -1;
								LockStatusContext lockStatus = null;

								if(context != null){
									//parse Context
									lockStatus = LockStatusContext.fromJSON(context);
									// The allowed failure count plus one becomes the verify count
									// and is stored in OMSPinManager. For example, 4 allowed
									// failures store 5.
									verifycount = lockStatus.getLocalFailAllowCnt()+1;
									failcount = lockStatus.getLocalFailCnt();
									lockstatus = lockStatus.getLockStatus();
									localFailType = lockStatus.getLocalFailType();
									OMSPinManager.SetVerifyCount(verifycount);
								}
								
								// When the context is null, lockstatus stays -1, so this branch is
								// skipped and onError runs below.
								if(lockstatus == 0) {
									reInputPin(verifycount, failcount, lockstatus, localFailType);
									return;
								}
								
								if(lockStatus != null){
									onVerifyFail(lockStatus.toJSON());
									return;
								}
								
								onError();
								return;
							}
							else {
								int code = Integer.parseInt(status);
								onNetWorkFail(code);
								return;
							}
						} 
						catch (Exception e) 
						{
							RaonLog.i(TAG, SignedBlob.decode("") + e.getMessage());
							onError();
							return;
						}
					}
				}
			}
			else {
				int code = msg.getData().getInt("");
				onNetWorkFail(code);
			}
		}
	};
	
	/**
	 * Runs after checkPinCode or the external validator accepts an entry. Type 1 moves from the
	 * first entry to the confirmation, then compares the two plaintexts and finishes with the pass
	 * code and wrap key. Type 2 checks that the wrap key decrypts the stored code to the expected
	 * bytes before issuing a token.
	 */
	@Override
	public void onSuccess(Bundle result) {
		RaonLog.d("", AsnParser.decode("") + current_Request);

		Bundle bd = new Bundle();

		byte[] result_Data = null;

		byte[] result_Data2 = null;

		byte authPassCode[] = null;
		byte authWrapkey[] = null;
		byte authUvTokenCode[] = null;

		if (current_Request == Request_Pass) {
			// After the first entry, the step advances and the keypad reopens with the re-entry
			// prompt.
			if (onClickIndex == 0) {
				onClickIndex++;
				clearKeyPad();
				if (OMSPinManager.GetPinReInputStr() != null && OMSPinManager.GetPinReInputStr().isEmpty() == false) {
					mTxMtkHelp.setText(OMSPinManager.GetPinReInputStr());
					speakText(OMSPinManager.GetPinReInputStr());
				}
				else {
					mTxMtkHelp.setText(getResourceId(ConfigDb.decode(""), AsnParser.decode("")));
					speakText(getString(getResourceId(ConfigDb.decode(""), AsnParser.decode(""))));
				}
				startKeyPad();
			} else if (onClickIndex == 1) {
				result_Data = getPlainData(re_chpherText, re_secureKey, re_dataLength);

				result_Data2 = getPlainData(re_chpherText2, re_secureKey2, re_dataLength2);

				// On a mismatch the flow returns to the first entry and shows the not-same
				// message; the extra startKeyPad call finds the keypad already visible and does
				// nothing.
				if (comparePinNumber(result_Data, result_Data2) == false) {
					RaonLog.e(TAG, ConfigDb.decode(""));
					onClickIndex = 0;

					if (OMSPinManager.GetPinNotSameStr() != null && OMSPinManager.GetPinNotSameStr().isEmpty() == false) {
						showErrorMsg(OMSPinManager.GetPinNotSameStr(), OMSPinManager.GetShowErrorMsgType(), true);
					}
					else {
						showErrorMsg(this.getString(getResourceId(AsnParser.decode(""), ConfigDb.decode(""))), OMSPinManager.GetShowErrorMsgType(), true);
					}

					clearKeyPad();
					startKeyPad();

				} else {
					// A match derives the wrap key from the first plaintext, returns result value
					// 1 with the pass code and wrap key, and zeroes both plaintexts afterwards.
					authWrapkey = getRealWrapKey(mAaid, result_Data);
					authPassCode = getRealPassCode(authWrapkey);

					bd.putByteArray("", authPassCode);
					bd.putByteArray(AsnParser.decode(""), authWrapkey);
					bd.putInt(ConfigDb.decode(""), 1);
					bd.putInt("", 0);
					isFinish = true;
					doFinish(bd);

					Arrays.fill(result_Data, (byte) 0);

					Arrays.fill(result_Data2, (byte) 0);
				}
			}
		} else if (current_Request == Request_Pass2) {
			result_Data = getPlainData(re_chpherText, re_secureKey, re_dataLength);

			byte[] realKey = getRealWrapKey(mAaid, result_Data);
			// Cyper decoding with WrapKey
			PinDBHelper dbHelper = new PinDBHelper(getApplicationContext());
			byte[] familyCode = dbHelper.select(mAddInfo.getString(""));
			boolean isCorrect = false;

			try {
				if (Arrays.equals("".getBytes(), CryptoHelper.decryptwithWrapKey(realKey, familyCode)))
					isCorrect = true;
				else {
					isCorrect = false;
					RaonLog.e(TAG, ConfigDb.decode(""));
				}
			} catch (AuthException e) {
				isCorrect = false;
				RaonLog.e(TAG, AsnParser.decode(""));
			}

			if (isCorrect) {
				authUvTokenCode = getUvToken(realKey, mAaid);
			}
			else
			{
				authUvTokenCode = null;
			}

			// A missing token is a failed check: it is either reported to the server, whose reply
			// arrives in resHandler, or counted locally.
			if (authUvTokenCode == null) {
				if (OMSManager.IsUseVerifyCountFromServer() == true) {
					LocalFailCount async = new LocalFailCount();
					async.sendToServerFailAuth(this, mAddInfo, resHandler);
				}
				else {
					mLocalFailCnt++;
					// Below 2 permitted attempts no count message is shown. Otherwise the message
					// shows attempts used out of the total; with a verify count of 5, the third
					// failure formats 3 and 5.
					if (OMSPinManager.GetVerifyCount() < 2) {
						if (mTxMtkWongCount != null) {
							mTxMtkWongCount.setVisibility(View.INVISIBLE);
						}
					} else {
						String errorMessage = String.format(getString(getResourceId(ConfigDb.decode(""), AsnParser.decode(""))), mLocalFailCnt, OMSPinManager.GetVerifyCount());
						showErrorMsg(errorMessage, OMSPinManager.GetShowErrorMsgType(), false);
					}

					// Reaching the verify count ends the dialog through onVerifyFail.
					if (mLocalFailCnt == OMSPinManager.GetVerifyCount()) {
						onVerifyFail(null);
					}

					RaonLog.e(TAG, ConfigDb.decode(""));
					onClickIndex = 0;

					clearKeyPad();
					startKeyPad();
				}
			} else {
				// A valid token returns result value 2 with the wrap key and the token.
				bd.putByteArray(AsnParser.decode(""), realKey);
				bd.putByteArray(ConfigDb.decode(""), authUvTokenCode);
				bd.putInt(AsnParser.decode(""), 2);
				bd.putInt("", 0);

				isFinish = true;
				doFinish(bd);
			}
		}

		// Reset on every path, so the next startKeyPad takes the full opening path.
		mCalledCtrlKeypad = false;
	}
	
	/**
	 * Handles rule, decryption and validator failures: the message appears inline with auto-hide
	 * or as a long toast, and the keypad is cleared. onClickIndex is left unchanged, so the user
	 * retries the same entry.
	 */
	@Override
	public void onError(String errorMessage, Bundle bundle) {

		RaonLog.e(TAG, ConfigDb.decode(""));
		RaonLog.e( TAG, AsnParser.decode("") + errorMessage);

		if(OMSPinManager.GetShowErrorMsgType() == 1){
			if (mTxMtkWongCount != null) {
				mTxMtkWongCount.setVisibility(View.VISIBLE);
				mTxMtkWongCount.setText(errorMessage);
			}
			hideWongCount(false);
		}else {
			Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_LONG);
			toast.show();
		}
		clearKeyPad();
	}

	/**
	 * verifyCount를 다 썻을 경우의 처리를 하는부분
	 * @param context 잠금 상태 정보(JSON), 없으면 null
	 */
	private void onVerifyFail(String context) {
		// Ends the dialog with values 2 and 5, attaching the server's lock context when one was
		// received.
		Bundle bd = new Bundle();
		bd.putInt(ConfigDb.decode(""), 2);
		if(context!= null)
		{
			bd.putString("", context);
		}
		bd.putInt("", 5);
		isFinish = true;
		doFinish(bd);
	}
	
	/**
	 * 네트워크 실패 결과를 설정하고 화면을 종료한다.
	 * @param errorNum
	 */
	private void onNetWorkFail(int errorNum) {
		// Ends the dialog with values 2 and 6 plus the failing code.
		Bundle bd = new Bundle();
		bd.putInt(AsnParser.decode(""), 2);
		bd.putInt("", 6);
		bd.putInt(ConfigDb.decode(""), errorNum);
		isFinish = true;
		doFinish(bd);
	}
	
	/**
	 *  기타 에러 부분을 처리하는 부분
	 */
	private void onError() {
		// Ends the dialog with values 2 and -1 for failures that match no other case.
		Bundle bd = new Bundle();
		bd.putInt(AsnParser.decode(""), 2);
		bd.putInt("", -1);
		isFinish = true;
		doFinish(bd);
	}
	
	/**
	 * 서버에서 확인 후 pinCode를 다시 요구하는 부분
	 */
	private void reInputPin(int verifyCount, int failcount, int lockstatus, int localFailType) {
		// Restarts from the first entry. With 2 or more permitted attempts, a local fail type of 0
		// shows a plain message; any other type formats failcount and verifyCount, for example 2
		// and 5.
		onClickIndex = 0;
		if (OMSPinManager.GetVerifyCount() < 2) {
			if (mTxMtkWongCount != null) {
				mTxMtkWongCount.setVisibility(View.INVISIBLE);
			}
		} else {
			String errorMessage;
			if(localFailType == 0) {
				errorMessage = getString(getResourceId(AsnParser.decode(""), ConfigDb.decode("")));	
			}
			else {
				errorMessage = String.format(getString(getResourceId(AsnParser.decode(""), ConfigDb.decode(""))), failcount, verifyCount);
			}
			showErrorMsg(errorMessage, OMSPinManager.GetShowErrorMsgType(), false);
		}
		RaonLog.e(TAG, AsnParser.decode(""));

		clearKeyPad();
		startKeyPad();
	}

	//This Function is not used in PIN
	private void showErrorCountMsg(boolean checkFailLimit, String status) {
	}

	private void processChangeTask(Bundle bd) {
	}
}
