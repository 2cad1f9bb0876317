/*
 * Hosts an on-screen keypad inside an Android layout and records each key press as a 16-byte block
 * encrypted with TransKeyCipher, while the input row shows images, password images or blank text
 * views instead of the typed characters. init inflates the layout, wires the done, cancel and
 * clear buttons, builds the first keypad and rebuilds the input row when restored data is present.
 * KeypadView reports presses through onKey and onDrawPopup; onKey routes special codes to shift,
 * backspace, keypad switching, finish and cancel, and the remaining codes to handleCharacter. The
 * encrypted blocks, inputCount and dummyText in the shared TransKeyViewData are changed together,
 * so each entry keeps one block, one counter step and one dummy character. Finishing paths build a
 * result Intent in setIntentData and pass it to the ITransKeyActionListener, and a Handler timer
 * masks the most recently shown character after a delay.
 */
package com.quarira.transkey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarira.transkey.logging.DebugLog;

import java.io.Serializable;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.Cipher;

/**
 * Serves as the click listener for the done, cancel and clear buttons, and as the
 * IKeypadActionListener that receives key presses and popup requests from every KeypadView it
 * creates.
 */
public class TransKeyView extends LinearLayout implements View.OnClickListener, IKeypadActionListener {
	private static final String TAG = "";
	private static final String LOG_TAG = "";

	/**
	 * Resource name of the password image that masks characters in the input row and sizes the
	 * cursor spacer.
	 */
	static String KEY_PRE_STRING_INPUT_PASSWORD = "";
	static String COMMON_INPUT_CURSOR = "";
	/**
	 * Resource name prefixes for restored character images; DisplayImage reads indexes 0 to 3 and
	 * appends a number derived from the decrypted block.
	 */
	static String[] KEY_PRE_STRING_INPUT = {
			AlgorithmNamesAlt.decode(""),
			RecycleUtils.decode(""),
			AlgorithmNamesAlt.decode(""),
			RecycleUtils.decode(""),
			AlgorithmNamesAlt.decode("") };

	/**
	 * Keypad now on screen. showKeypad swaps it, and addImage, addText, the popup code and
	 * handleCharacter dereference it, so it has to be set before any input arrives.
	 */
	private KeypadView curKeyPad;
	/**
	 * Holds one keypad at a time; showKeypad empties it before adding the next one.
	 */
	private FrameLayout keypadContainer;
	/**
	 * Input row with one child view per entered character plus the cursor views. handleBackspace
	 * removes the last child, so character views must stay in input order, with the cursor removed
	 * before children are counted.
	 */
	private LinearLayout imageKeyContainer;
	/**
	 * Receives done and cancel Intents; while it is null, onClick ignores clicks and handleClose
	 * and handleCancel send nothing.
	 */
	ITransKeyActionListener listener;
	TransKeyCipher transKeyCipher;
	private HorizontalScrollView keyscrollView;
	
	Context context; 
	
	private ImageButton m_btnClearAll = null;
	ImageButton m_buttonDone = null;
	ImageButton m_buttonCancel = null;
	
	Window kWindow = null;
	int m_iStatusBarHeight = 0;
	boolean m_isGetStatusBar=false;
	
	/**
	 * Lazily built keypads for types 5 to 9, stored at index type minus 5 (type 7 goes to index 2)
	 * and reused through reArrangeKey instead of being rebuilt.
	 */
	private KeypadView[] normalKeypad;

	/**
	 * All input state for this view. copyFromData builds a new view from this object, so anything
	 * that must survive a rebuild has to be stored here and not only in fields of the view.
	 */
	TransKeyViewData transKeyViewData;
	/**
	 * Optional image that shows the latest entry; each use checks it for null except
	 * reloadLastInput.
	 */
	private ImageView m_lastInputView;
	private Drawable m_dNumberPopup;
	private Drawable m_dLeftQuertyPopup;
	private Drawable m_dMidQuertyPopup;
	private Drawable m_dRightQuertyPopup;
	
	private RelativeLayout m_containerZoom;
	
	private float inputTextSize;
	
	String m_CustomNaviLastInputImage_Prefix = "";
	/**
	 * Shift lock state toggled by handleShift; it is handed to each keypad built afterwards and
	 * stops handleCharacter from leaving the shifted keypad.
	 */
	public boolean m_isUpperFixMode= false;
	
	
	private EditText editText;
	
	Resources resources;
	private float m_iScale;
	
	boolean m_useClearButton=true;
	
	private SoundPool sound_pool;
	private int soundid;
	
	/**
	 * Resource name of the most recent character image, kept so reloadLastInput can show it again.
	 */
	protected String m_lastImageStr=null;
	
	private final String passwordChar = "";
	
	/**
	 * Seconds before HideTimerTask runs; callers multiply it by 1000 for postDelayed, so the
	 * default gives 2000 ms.
	 */
	protected int m_hideTimerDelay = 2;// sec
	
	/**
	 * When true, bytes 2 to 15 of every plaintext block are random, so pressing one key twice
	 * yields two different ciphertext blocks; when false those bytes stay zero.
	 */
	boolean m_SameKeyEncryptEnable = true;
	
	boolean m_UseNumpadCancelBtn=false;
	
	String popupTitleMsg="";
	
	boolean bDisableButtonEffect=false;
	
	/**
	 * Selects the drawable-based cursor in addCursorView instead of the 2-pixel cursor with an
	 * invisible spacer.
	 */
	private boolean m_useCustomCursor = false;
	
	private String cipherPadding = "";
	
	/**
	 * Lets addCursorView give WRAP_CONTENT sizing to the first custom cursor only; it is cleared
	 * after the first cursor is added.
	 */
	private boolean bFirstCursor = true;
	
	/**
	 * Base64 X.509 public key. When it is non-empty, setIntentData adds the output of
	 * EncryptSecureKey to the result.
	 */
	private String pubKey = "";
	
	/**
	 * Padding values from TransKeyViewData converted to pixels in init with the scaled density,
	 * then passed to each keypad built by showKeypad.
	 */
	int m_line3Padding=0;
	int m_topPadding=0;
	int m_highestTopPadding=0;
	
	/**
	 * One Toast reused for the max-length warning; setIntentData and the clear actions cancel it.
	 */
	Toast m_toast=null;

	/**
	 * Bound to the thread that constructs the view; it runs threadTask, the delayed masking of the
	 * last character.
	 */
	private Handler handler = new Handler();
   	/**
   	 * Posted after each visible character and removed before a new one, so no more than one
   	 * masking run is pending at a time.
   	 */
   	private Runnable threadTask = new HideTimerTask(this);
	
	/**
	 * Builds a fresh TransKeyViewData from the arguments and hands it to init. Field initializers
	 * have already run at this point, so upperFixMode starts as false.
	 */
	public TransKeyView(Context context, TransKeyCipher transKeyCipher
			, int keypadType, int inputType, String title, int maxLength, int minLength, int cipherMode
			, boolean randomKeypad, boolean disableSpace, boolean useSymbolKeypad
			, String hint, String maxLengthMessage, String minLengthMessage
			, int line3Padding, int topPadding, int highestTopPadding, int inputSizeReduceRate
			, boolean useCursor, String randomMessage, int inputFontSize, boolean useSound
			, int keypadTransparency, int scale, boolean useKeypadPadding, boolean qwertyUpperFix
			, boolean useShiftLock, int buttonStyle, boolean useClearButton, boolean useNumpadCancelButton
			, boolean sameKeyEncrypt, String popupTitle, boolean disableButtonEffect
			, boolean useCustomCursor, String publicKey) throws Exception{
		
		super(context);
		
		// Every argument is copied into the data object so that copyFromData can later rebuild an
		// equal view from that object alone.
		TransKeyViewData SettingData = new TransKeyViewData(); 
		
		SettingData.keypadType = keypadType;
		SettingData.inputType = inputType;
		SettingData.title = title;
		SettingData.currentKeypadType = keypadType;
		SettingData.maxLength = maxLength;
		SettingData.minLength = minLength;
		SettingData.cipherMode = cipherMode;
		SettingData.randomKeypad = randomKeypad;
		SettingData.disableSpace = disableSpace;
		SettingData.useSymbolKeypad = useSymbolKeypad;
		SettingData.hint = hint;
		SettingData.maxLengthMessage = maxLengthMessage;
		SettingData.minLengthMessage = minLengthMessage;
		SettingData.line3Padding = line3Padding;
		SettingData.topPadding = topPadding;
		SettingData.highestTopPadding = highestTopPadding;
		SettingData.inputSizeReduceRate = inputSizeReduceRate;
		SettingData.useCursor = useCursor;
		SettingData.randomMessage = randomMessage;
		SettingData.inputFontSize = inputFontSize;
		SettingData.useSound = useSound;
		SettingData.keypadTransparency = keypadTransparency;
		SettingData.scale = scale;
		SettingData.useKeypadPadding = useKeypadPadding;
		SettingData.qwertyUpperFix = qwertyUpperFix;
		SettingData.useShiftLock = useShiftLock;
		SettingData.buttonStyle = buttonStyle;
		SettingData.useClearButton = useClearButton;
		SettingData.upperFixMode = m_isUpperFixMode;
		SettingData.useNumpadCancelButton = useNumpadCancelButton;
		SettingData.sameKeyEncrypt = sameKeyEncrypt;
		SettingData.popupTitle = popupTitle;
		SettingData.disableButtonEffect = disableButtonEffect;
		SettingData.useCustomCursor = useCustomCursor;
		SettingData.publicKey = publicKey;
		
		// The stored index buffer goes to init as the arrangement for the directly built keypad
		// (type 4).
		init(transKeyCipher, SettingData, SettingData.indexBuffers[0]);		
	}
	
	/**
	 * Used by copyFromData: keeps the existing data, including its encrypted blocks and counts, so
	 * init can redraw input already made.
	 */
	TransKeyView(Context context, TransKeyCipher transKeyCipher, TransKeyViewData data) throws Exception{
		
		super(context);
		
		// No index buffer is passed here, so a directly built keypad gets a null buffer.
		init(transKeyCipher, data, null);	
		
	}
	
	
	
	/**
	 * Order matters in this method: the layout must be inflated before any findViewById, the
	 * keypad must exist before DisplayImage or the cursor code calls curKeyPad.getScaleRate, and
	 * inputTextSize must be read before inputFontSize is applied.
	 */
	private void init(TransKeyCipher transKeyCipher, TransKeyViewData datas, StringBuffer indexBuf ) throws Exception {
		
		transKeyViewData = datas;
		
		this.transKeyCipher = transKeyCipher;
		context = getContext();
		resources =getResources();

		String packageName = context.getPackageName();
		
		// getIdentifier returns 0 when no resource has that name, so the optional background is
		// set only for a positive identifier.
		int identifier = resources.getIdentifier(RecycleUtils.decode(""), AlgorithmNamesAlt.decode(""), packageName);
		if (identifier > 0)
			setBackgroundResource(identifier);
		
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(RecycleUtils.decode(""));
		
		// LayoutSelector picks which of two layout resources to inflate for this screen.
		LayoutSelector selector = new LayoutSelector();
		selector.init(context);
		if (selector.isLargeLayout()){
			identifier = resources.getIdentifier(AlgorithmNamesAlt.decode(""), RecycleUtils.decode(""), packageName);
		}
		else{
			identifier = resources.getIdentifier(AlgorithmNamesAlt.decode(""), RecycleUtils.decode(""), packageName);
		}
		// The inflated layout has no parent until addView, so the later findViewById calls on this
		// view can reach its children.
		View layout = layoutInflater.inflate(identifier, null);
		addView(layout);
		

		m_useClearButton = transKeyViewData.useClearButton;
		// Scaled density converts the padding settings to pixels; line3Padding 10 at a density of
		// 2.0 gives 20 pixels.
		m_iScale = getContext().getResources().getDisplayMetrics().scaledDensity;
		m_line3Padding= (int)(transKeyViewData.line3Padding * m_iScale) ;
		
		m_topPadding=(int)(transKeyViewData.topPadding * m_iScale) ;
		
		m_highestTopPadding=(int)(transKeyViewData.highestTopPadding * m_iScale) ;
		
		m_UseNumpadCancelBtn = datas.useNumpadCancelButton ;
		
		m_SameKeyEncryptEnable = datas.sameKeyEncrypt;
		
		keypadContainer = (FrameLayout) findViewById(resources.getIdentifier(AlgorithmNamesAlt.decode(""), RecycleUtils.decode(""), packageName));
    	// Five slots, one for each keypad type from 5 to 9 that showKeypad handles.
    	normalKeypad = new KeypadView[5];
    	
    	popupTitleMsg = datas.popupTitle;
    	
    	bDisableButtonEffect = datas.disableButtonEffect;
    	
    	m_useCustomCursor = datas.useCustomCursor;
    	
    	pubKey = datas.publicKey;
    	
    	// Type 4 is built here directly with indexBuf, and its indexBuffer is written back to
    	// indexBuffers[0]; every other type goes through showKeypad and its cache.
    	if(transKeyViewData.keypadType == 4){
    		getPopupRes();
    		curKeyPad = new KeypadView(context, transKeyViewData.keypadType , 2, indexBuf
		    		, transKeyViewData.inputCount, transKeyViewData.useSymbolKeypad, 0
		    		, transKeyViewData.highestTopPadding, transKeyViewData.topPadding
		    		, false, transKeyViewData.useSound, transKeyViewData.keypadTransparency
		    		, 0, transKeyViewData.useKeypadPadding, transKeyViewData.qwertyUpperFix, transKeyViewData.buttonStyle, m_isUpperFixMode, false, false, m_UseNumpadCancelBtn, bDisableButtonEffect);
	    
		    	curKeyPad.setKeypadActionListener(this);
		    	transKeyViewData.indexBuffers[0] = curKeyPad.indexBuffer;
			    keypadContainer.addView(curKeyPad);
		    	
			}else{
				showKeypad(transKeyViewData.currentKeypadType);
			}
    	
	    	TextView titleTextView = (TextView) findViewById(resources.getIdentifier(AlgorithmNamesAlt.decode(""), RecycleUtils.decode(""), packageName));
	    	// This title may be replaced below when TransKeyActivity.titleText is set.
	    	titleTextView.setText(transKeyViewData.title);
	    	
		//버튼  추가
		identifier = resources.getIdentifier(AlgorithmNamesAlt.decode(""), RecycleUtils.decode(""), packageName);

		// Identifier 0 means the layout lacks a done button, so the styling below is skipped.
		if (identifier !=0){
			m_buttonDone = (ImageButton) findViewById(identifier);
			int btnStyle=transKeyViewData.buttonStyle;
			String buttonName=AlgorithmNamesAlt.decode("");
			// buttonStyle 1 to 7 appends a suffix to the drawable name; other values keep the base
			// name.
			switch (btnStyle) {
			case 1:
				buttonName+=RecycleUtils.decode("");
				 
				break;
			case 2:
				buttonName+=AlgorithmNamesAlt.decode("");
				 
				break;
			case 3:
				buttonName+=RecycleUtils.decode("");
				 
				break;
			case 4:
				buttonName+=RecycleUtils.decode("");
				 
				break;

			case 5:
				buttonName+=AlgorithmNamesAlt.decode("");
				break;
			case 6:
				buttonName+=RecycleUtils.decode("");
				break;
			case 7:
				buttonName+=AlgorithmNamesAlt.decode("");
				break;
			default:
				break;
			}

			identifier =resources.getIdentifier(buttonName, AlgorithmNamesAlt.decode(""), packageName);
			
			if(m_buttonDone!= null){
				m_buttonDone.setBackgroundResource(identifier);
				m_buttonDone.setOnClickListener(this);	
			}
		}
		
		// The cancel button is styled the same way as the done button, with its own base name and
		// suffixes.
		identifier = resources.getIdentifier(RecycleUtils.decode(""), AlgorithmNamesAlt.decode(""), packageName);
		
		if (identifier !=0){
			m_buttonCancel = (ImageButton) findViewById(identifier);

			int btnStyle=transKeyViewData.buttonStyle;
			String buttonName=RecycleUtils.decode("");
			switch (btnStyle) {
			case 1:
				buttonName+=AlgorithmNamesAlt.decode("");
				 
				break;
			case 2:
				buttonName+=RecycleUtils.decode("");
				 
				break;
			case 3:
				buttonName+=AlgorithmNamesAlt.decode("");
				 
				break;
			case 4:
				buttonName+=AlgorithmNamesAlt.decode("");
				 
				break;

			case 5:
				buttonName+=RecycleUtils.decode("");
				break;
			case 6:
				buttonName+=AlgorithmNamesAlt.decode("");
				break;
			case 7:
				buttonName+=RecycleUtils.decode("");
				break;
			default:
				break;
			}	
			identifier =resources.getIdentifier(buttonName, RecycleUtils.decode(""), packageName);
			if(m_buttonCancel!=null){
				m_buttonCancel.setBackgroundResource(identifier);
				m_buttonCancel.setOnClickListener(this);	
			}
			
		}
		
		// Without an activity-wide title, the header gets an image chosen by buttonStyle;
		// otherwise that title text replaces the one set from the data.
		if(TransKeyActivity.titleText==null||TransKeyActivity.titleText.equals("")){
			identifier = resources.getIdentifier(AlgorithmNamesAlt.decode(""), RecycleUtils.decode(""), packageName);
			
			String buttonName=AlgorithmNamesAlt.decode("");
			
			if(transKeyViewData.buttonStyle!=0){
				buttonName+=RecycleUtils.decode("");
			}
		
			int headerBGId=resources.getIdentifier(buttonName, AlgorithmNamesAlt.decode(""), packageName);		
			
			ImageView titleImageView = (ImageView) findViewById(identifier);
			
			if(titleImageView !=null)
				titleImageView.setBackgroundResource(headerBGId);
	
		}else{
			titleTextView = (TextView) findViewById(resources.getIdentifier(AlgorithmNamesAlt.decode(""), RecycleUtils.decode(""), packageName));
			titleTextView.setText(TransKeyActivity.titleText);
		}
		
		// delete button.
		identifier = resources.getIdentifier(RecycleUtils.decode(""), AlgorithmNamesAlt.decode(""), packageName);
		
		// The clear button only gets a listener when enabled; when disabled it is set to GONE so
		// it takes no layout space.
		m_btnClearAll = (ImageButton) findViewById(identifier);
		if (identifier != 0){
			if(m_useClearButton)
				m_btnClearAll.setOnClickListener(this);
			else
				m_btnClearAll.setVisibility(View.GONE);
		}

		editText = (EditText) findViewById(resources.getIdentifier(RecycleUtils.decode(""), AlgorithmNamesAlt.decode(""), packageName));
		
		// Read before inputFontSize is applied, so addText and displayText size their views from
		// the layout's own text size.
		inputTextSize = editText.getTextSize();
		
		if(transKeyViewData.inputFontSize > 0)
			editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, transKeyViewData.inputFontSize);
    	editText.setHintTextColor(Color.GRAY);

		m_lastInputView = (ImageView) findViewById(resources.getIdentifier(RecycleUtils.decode(""), AlgorithmNamesAlt.decode(""), packageName));
		imageKeyContainer = (LinearLayout) findViewById(resources.getIdentifier(RecycleUtils.decode(""), AlgorithmNamesAlt.decode(""), packageName));
		
		keyscrollView = (HorizontalScrollView) findViewById(resources.getIdentifier(RecycleUtils.decode(""), AlgorithmNamesAlt.decode(""), packageName));
		

		// Without a clear button, the scroll view gets an 8 dp margin on both sides.
		if(!m_useClearButton){
			MarginLayoutParams mlp = (MarginLayoutParams)keyscrollView.getLayoutParams();
			
			int marginValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
			
			mlp.setMargins(marginValue, 0, marginValue, 0);
			
		}
		
    	DebugLog.debug( LOG_TAG, RecycleUtils.decode("")+transKeyViewData.inputType);
    	
		// A non-empty dummyText means the data holds earlier input. Image input types 0, 2, 3 and
		// 4 rebuild the row by decrypting the blocks; other types rebuild blank text views.
		if(transKeyViewData.dummyText.length() > 0){
			if(transKeyViewData.inputType==0 || transKeyViewData.inputType==2 || transKeyViewData.inputType==3 || transKeyViewData.inputType==4)
				DisplayImage();
			else
				displayText();
		}
		
		// Removing before resuming leaves the row with one cursor at its end.
		removeCursorView(imageKeyContainer);
		resumeCursor();
		
		// Sets the hint and clear button visibility to match inputCount.
		FetchComplete();
		
		// soundid stays 0 when sound is off, which keeps playBtnEffectOnlyResSound from reaching
		// the uncreated SoundPool.
		if(transKeyViewData.useSound)
			loadSound(context);
	}
	
	
	
	/**
	 * Throws ClassCastException when the object is not a TransKeyViewData.
	 */
	public static TransKeyView copyFromData(Context context, TransKeyCipher transKeyCipher,
			Serializable object_data) throws Exception {
		
		return new TransKeyView(context, transKeyCipher, (TransKeyViewData)object_data );
	}


	/**
	 * Masks the previous character first, then adds an image for this key looked up by keypad type
	 * and key code, so at most the newest character is shown unmasked.
	 */
	private void addImage(KeyButton keyButton) {
    	
    	ReplaceLastCharToAsterisk();

    	int iImage = keyButton.keyCode;
    	String imgName = ITranskeyCommon.decode(curKeyPad.keyPadType, iImage);
    	
    	int identifier = resources.getIdentifier(imgName, RecycleUtils.decode(""), getContext().getPackageName());
    	
    	Drawable imageDrawable = resources.getDrawable(identifier);
    	
    	// Input type 3 shows the password image at once instead of the key image.
    	if(transKeyViewData.inputType == 3){
    		identifier = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, AlgorithmNamesAlt.decode(""), getContext().getPackageName());
    		
    		imageDrawable = resources.getDrawable(identifier);
    	}
    	
		// The cursor comes out before the new image is appended and goes back at the end, keeping
		// it last in the row.
		if(transKeyViewData.useCursor)
			removeCursorView(imageKeyContainer);
		
		ImageView keyImageView = new KeyImageView(this, getContext());
		
		// On API level 3 and older, images get a 7-pixel top margin.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = 7;
			keyImageView.setLayoutParams(params);
		}
		
	
		// Shrinks by the reduce rate and the keypad scale; a 40-pixel-wide image at rate 25 and
		// scale 1.0 becomes 30 pixels wide.
		if(this.transKeyViewData.inputSizeReduceRate >0) {
			int width = (int) ( imageDrawable.getIntrinsicWidth() * (100-this.transKeyViewData.inputSizeReduceRate) /100f * this.curKeyPad.getScaleRate());
			int height = (int) ( imageDrawable.getIntrinsicHeight() * (100-this.transKeyViewData.inputSizeReduceRate)/100f * this.curKeyPad.getScaleRate());
			keyImageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		}				
		
		keyImageView.setImageDrawable(imageDrawable);
		
		imageKeyContainer.addView(keyImageView);
		
		m_lastImageStr=imgName;

		// The last-input view shows the prefixed image; when no resource has that name, the
		// identifier is 0 and the view keeps its old image.
		if(m_lastInputView != null){
			imageDrawable = null;
			identifier = resources.getIdentifier( m_CustomNaviLastInputImage_Prefix+imgName, RecycleUtils.decode(""), getContext().getPackageName());
			
			if(identifier != 0){
				imageDrawable = resources.getDrawable(identifier);
			}
			
			if(imageDrawable != null){
				m_lastInputView.setImageDrawable(imageDrawable);
			}
			
		}
	
		// With hideImmediately the new image is masked straight away; otherwise the timer masks it
		// later, and input type 4 posts no timer.
		if(transKeyViewData.hideImmediately)
			ReplaceLastCharToAsterisk();
		else{
			
			// Cancels the timer of the previous character so the full delay counts from this key
			// press.
			handler.removeCallbacks(threadTask);
            if(transKeyViewData.inputType != 4)
				handler.postDelayed(threadTask, 1000 * m_hideTimerDelay);
		}
		
		resumeCursor();
		
	}
	
	/**
	 * reqStart true takes the done path and false takes the cancel path; either way, too few
	 * characters for minLength shows the warning dialog instead of closing.
	 */
	public void finishTransKey(boolean reqStart){
		if(reqStart){
			if(transKeyViewData.minLength > 0 && transKeyViewData.inputCount < transKeyViewData.minLength){
				showMinMessageDialog();
			}else{
				handleClose(null);
			}
		}else{
			if(transKeyViewData.minLength > 0 && transKeyViewData.inputCount < transKeyViewData.minLength){
				showMinMessageDialog();
			}else{
				handleCancel(null);
			}
		}
		FetchComplete();

	}
	
	//-----------------------------------------------

	@Override
	public void onKey(KeyButton keyButton) {

		// Dispatches on key code: -9 is ignored, -8 deletes, -6 shifts, -5 finishes, -10 cancels,
		// -1, -2 and -3 switch keypads, and other codes go to handleCharacter. The -5 and -10
		// paths return before the shared sound and FetchComplete step at the end.
		if(keyButton.keyCode == -9){
			return;
		}else if(keyButton.keyCode == -8){
			handleBackspace();
		}else if(keyButton.keyCode == -6){
			handleShift();
		}else if(keyButton.keyCode == -5){

			// With autoFinish on, the -5 key clears all input the way the clear button does,
			// because finishing is then triggered on reaching maxLength.
			if(TransKeyActivity.autoFinish == true){
				if ( m_lastInputView != null ) {
					m_lastInputView.setImageDrawable(null);
				}
				imageKeyContainer.removeAllViews();
				// encryptedData, inputCount and dummyText are reset together so they stay in step.
				transKeyViewData.encryptedData = null;
				transKeyViewData.inputCount = 0;
				transKeyViewData.dummyText = "";
				
				if(m_toast != null)
					m_toast.cancel();
					
				
				handler.removeCallbacks(threadTask);
				resumeCursor();
				FetchComplete();
				return;

			}

			// Without autoFinish, -5 finishes unless minLength is not yet met.
			if(transKeyViewData.minLength > 0 && transKeyViewData.inputCount < transKeyViewData.minLength){
				showMinMessageDialog();
			}else{
				handleClose(null);
			}
			DebugLog.debug( LOG_TAG, RecycleUtils.decode(""));
			playBtnEffectOnlyResSound(keyButton);
			return;
		}else if(keyButton.keyCode == -10){
			handleCancel(null);
			return;
		}else if(keyButton.keyCode == -1){
			// Without the symbol keypad, -1 redraws the current type through showKeypad; with it,
			// -1 moves from types 5 or 6 to 7, and from 7 or 8 to 5.
			if( !transKeyViewData.useSymbolKeypad ){
				showKeypad(curKeyPad.keyPadType);
			}else{
				if( curKeyPad.keyPadType == 5  || curKeyPad.keyPadType == 6)
					showKeypad(7);
				else if (curKeyPad.keyPadType == 7 || curKeyPad.keyPadType == 8)
					showKeypad(5);
			}
		}else if(keyButton.keyCode == -2){ //random button
			// When randomKeypad is off, -2 switches to type 9 and remembers the current type for
			// -3; when it is on, -2 shows a dialog instead.
			if(!transKeyViewData.randomKeypad){
				DebugLog.debug(LOG_TAG, AlgorithmNamesAlt.decode("")+transKeyViewData.randomKeypad);
				if(curKeyPad.keyPadType != 9){
					transKeyViewData.previousKeypadType = curKeyPad.keyPadType;
					showKeypad(9);
				} 
			}
			else{
				// The button label depends on buttonStyle 0 or 2; other styles keep the first
				// label.
				String msg = RecycleUtils.decode("");
				int btnstyle=transKeyViewData.buttonStyle;
				switch (btnstyle) {
				case 0:
					msg=RecycleUtils.decode("");
					break;
				case 2:
					msg=AlgorithmNamesAlt.decode("");
					break;

				default:
					break;
				}
				
				String message=AlgorithmNamesAlt.decode("");
				// A non-empty randomMessage replaces the default dialog message.
				if(transKeyViewData.randomMessage!=null&&transKeyViewData.randomMessage.length()>0){
					message=transKeyViewData.randomMessage;
				}
				// With a popup title, the title and message are shown separately; without one, the
				// message becomes the title.
				if(popupTitleMsg.length()>0){
					new AlertDialog.Builder(context)
			        .setTitle(popupTitleMsg )
			        .setMessage(message)
			        .setPositiveButton(msg, new TitledDialogOkListener(this))
			        .show();
				}else{
					new AlertDialog.Builder(context)
			        .setTitle(message)
			        .setPositiveButton(msg, new PlainDialogOkListener(this)).show();
				}
				
			}
		}else if(keyButton.keyCode == -3){
			// -3 goes back to the type stored by -2; a stored 0 means none was stored yet and
			// falls back to type 5.
			if( !transKeyViewData.randomKeypad ){
				
				if(transKeyViewData.previousKeypadType == 0)
					transKeyViewData.previousKeypadType = 5;
				
				showKeypad(transKeyViewData.previousKeypadType);
			} 
		}
		else{
			// With disableSpace set, -4 is dropped before it can be encrypted or counted.
			if( transKeyViewData.disableSpace && keyButton.keyCode == -4)
			{
				return;
			}
			
			handleCharacter(keyButton);
			
		}
		
		DebugLog.debug(LOG_TAG, RecycleUtils.decode(""));
		playBtnEffectOnlyResSound(keyButton);
		
		FetchComplete();
		
		// With autoFinish, reaching exactly maxLength closes the view, still subject to minLength.
		if( TransKeyActivity.autoFinish == true && transKeyViewData.maxLength == transKeyViewData.inputCount ){

			if(transKeyViewData.minLength > 0 && transKeyViewData.inputCount < transKeyViewData.minLength){
				showMinMessageDialog();
			}else{
				handleClose(null);
			}
			DebugLog.debug( LOG_TAG, AlgorithmNamesAlt.decode(""));
			
			playBtnEffectOnlyResSound(keyButton);
			return;
		}
		
	}
	

	/**
	 * Each character is a lowercase letter (97 plus 0 to 25) or a digit 0 to 9, picked with equal
	 * odds; length 3 could yield "a7q", and zero or negative lengths give an empty string.
	 */
	private String getRandomString(int length) {
		Random rd = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			if (rd.nextBoolean()) {
				sb.append((char) (rd.nextInt(26) + 97));
			} else {
				sb.append(rd.nextInt(10));
			}
		}

		return sb.toString();
	}
	/**
	 * Adds one blank text view for each entry in non-image input types, so the row length matches
	 * inputCount while showing no characters.
	 */
	private void addText(){
		DebugLog.debug( LOG_TAG, AlgorithmNamesAlt.decode(""));
		
		if(transKeyViewData.useCursor)
			removeCursorView(imageKeyContainer);
		
		// Left empty on purpose; the view holds space only.
		TextView inputTextView = new InputCharView(this, getContext());
		inputTextView.setText("");
		inputTextView.setTextColor(Color.BLACK);
		
		float textSize = inputTextSize;
		
		// Example: inputTextSize 40, reduce rate 20 and scale 1.0 give 40 × 0.8 × 1.0 × 0.75 = 24.
		if(this.transKeyViewData.inputSizeReduceRate >0) {
			textSize = (float) (textSize * (100-this.transKeyViewData.inputSizeReduceRate)/100f
					* this.curKeyPad.getScaleRate()*0.75);
			
			inputTextView.setTextSize(textSize);
			
		}else
			inputTextView.setTextSize(textSize);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// 2 pixels per density unit on each side; at density 3.0 that is 6 pixels.
		params.rightMargin=(int)(m_iScale*2f);
		params.leftMargin=(int)(m_iScale*2f);

		inputTextView.setLayoutParams(params);
		
		imageKeyContainer.addView(inputTextView);
		
		int identifier = context.getResources().getIdentifier( "" , RecycleUtils.decode("") , context.getPackageName());
		
		Drawable imageDrawable = context.getResources().getDrawable(identifier);
		
		if(m_lastInputView != null)
		m_lastInputView.setImageDrawable(imageDrawable);
		
		resumeCursor();
		
		// Hides any key zoom popup still showing for this press.
		TouchZoomUp();
		
		if(transKeyViewData.hideImmediately == false){// timer schedule pattern
			handler.removeCallbacks(threadTask);
            if(transKeyViewData.inputType != 4)
				handler.postDelayed(threadTask, m_hideTimerDelay * 1000);
		}
		
	}
	
	/**
	 * Handle shift button
	 */
	private void handleShift() {
		DebugLog.debug( LOG_TAG, RecycleUtils.decode(""));
		
		// Type 5 moves to 6 and type 7 to 8. On 6 and 8 with shift lock, the first press locks and
		// stays shifted, the next unlocks and returns to 5 or 7; without shift lock they return at
		// once.
		switch (curKeyPad.keyPadType) {
		case 5:
		    showKeypad(6);
		    break;

        case 6:
			if(transKeyViewData.useShiftLock){

				if(m_isUpperFixMode==false){
					m_isUpperFixMode=true;
					transKeyViewData.upperFixMode=true;

					String disp=AlgorithmNamesAlt.decode("");
					String keyInfo = disp+AlgorithmNamesAlt.decode("");
					// Key 33 on the shifted keypad gets a new image and description matching the
					// lock state.
					curKeyPad.keyButtons[33].setContentDescription(RecycleUtils.decode(""));
					curKeyPad.setKeyImage(curKeyPad.keyButtons[33], disp, keyInfo);

					showKeypad(6);
				}
				else{
					m_isUpperFixMode =false;
					transKeyViewData.upperFixMode=false;

					String disp=RecycleUtils.decode("");
					String keyInfo = disp+RecycleUtils.decode("");
					curKeyPad.keyButtons[33].setContentDescription(AlgorithmNamesAlt.decode(""));
					curKeyPad.setKeyImage(curKeyPad.keyButtons[33], disp, keyInfo);

					showKeypad(5);
				}
			}
			else{
				curKeyPad.keyButtons[33].setContentDescription(AlgorithmNamesAlt.decode(""));
				showKeypad(5);
			}
            break;

		case 7:
			showKeypad(8);
			break;

		case 8:
			// Unlike type 6, this branch leaves transKeyViewData.upperFixMode and key 33 as they
			// are.
			if (transKeyViewData.useShiftLock){
				if(!m_isUpperFixMode){
					m_isUpperFixMode = true;
					showKeypad(8);	
				}
				else{					
					m_isUpperFixMode = false;					
					showKeypad(7);	
				}
		
			}
			else
				showKeypad(7);	
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Rebuilds the image row from stored blocks when a view is created from saved data. Each block
	 * is decrypted and its first two bytes lead back to the image name, undoing the encoding used
	 * in handleCharacter.
	 */
	private void DisplayImage() throws Exception{
		// Reused buffer for one 16-byte block at a time.
		byte[] output = new byte[16];

		if(transKeyViewData.inputCount > 0){
			
			String imgName=null;
			for(int i = 0; i < transKeyViewData.inputCount ; i++){

				int identifier;
				Drawable imageDrawable;
				// For input types 2 and 3 the loop bound keeps i below inputCount, so each
				// restored entry takes the password image.
				if((transKeyViewData.inputType != 2 && transKeyViewData.inputType != 3) || i == transKeyViewData.inputCount){
					
					// Input type 4 masks every entry but the last, which is decrypted and shown as
					// its key image.
					if(transKeyViewData.inputType == 4 && i!=transKeyViewData.inputCount-1){
						
						identifier = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, AlgorithmNamesAlt.decode(""), getContext().getPackageName());
						imageDrawable = resources.getDrawable(identifier);
					}else{
					
						// Block i starts at byte i × 16 of encryptedData.
						System.arraycopy(transKeyViewData.encryptedData, i * 16, output, 0, 16);
						
						byte[] plain = transKeyCipher.decryptData(output, 16);
						
						// handleCharacter stores keypad type + 1 and key code + 1, so subtracting
						// 1 gives them back; a space stored as 6 and 37 gives ix 5 and iy 36.
						int ix = plain[0]-1;	// mapping table index
						int iy = plain[1]-1;
						
					    int code;
						// Types 4 to 9 have their own table; other values give code 0.
						switch (ix) {
						
						case 4:
							code = TransKeyActivity.STRING_TABLE4[iy];
							break;
						case 5:
							code = TransKeyActivity.STRING_TABLE5[iy];
							break;
						case 6:
							code = TransKeyActivity.STRING_TABLE6[iy];
							break;
						case 7:
							code = TransKeyActivity.STRING_TABLE7[iy];
							break;
						case 8:
							code = TransKeyActivity.STRING_TABLE8[iy];
							break;
						case 9:
							code = TransKeyActivity.STRING_TABLE9[iy];
							break;
						default:
							code = 0;
							break;
						}
					
						char c = (char)TransKeyCipher.DEC_WORD(code);
						// Letters map by alphabet position, so 'c' gives prefix 0 plus "2" and 'C'
						// gives prefix 1 plus "2"; digits use the key index.
						if(Character.isLowerCase(c)){
							imgName=KEY_PRE_STRING_INPUT[0]+ ( c - 97 );
						}
						else if(Character.isUpperCase(c)){
							imgName=KEY_PRE_STRING_INPUT[1]+ ( c - 65 );
						}
						else if(Character.isDigit(c)){
							imgName=KEY_PRE_STRING_INPUT[2]+ ( iy );
						}
						else if (Character.isWhitespace(c)) {
							imgName=RecycleUtils.decode("");
						}
						
						else if(iy>=10 && iy<21){
							// Non-digit keys at index 10 to 20 use the digit prefix as well.
							imgName=KEY_PRE_STRING_INPUT[2]+ (iy );
						}
						else{
							// Indexes 21 and above move down by 11 before the symbol prefix is
							// applied, so index 25 becomes 14.
							if(iy>=21)
								iy-=11;
							imgName=KEY_PRE_STRING_INPUT[3]+ ( iy );
						}

						
						identifier = resources.getIdentifier(imgName, AlgorithmNamesAlt.decode(""), context.getPackageName());
						imageDrawable = resources.getDrawable(identifier);


					}

				
				}else{
					identifier = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, RecycleUtils.decode(""), getContext().getPackageName());
					imageDrawable = resources.getDrawable(identifier);
				}
				
				// Holds the last decoded name, or null when no entry was decoded.
				m_lastImageStr = imgName;
				
				// Restored entries use PasswordImageView, while live input uses KeyImageView.
				ImageView keyImageView = new PasswordImageView(this, getContext());
				
				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE){
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.topMargin = 7;
					keyImageView.setLayoutParams(params);
				}
				
				if(this.transKeyViewData.inputSizeReduceRate >0) {
					int width = (int) ( imageDrawable.getIntrinsicWidth() * (100-this.transKeyViewData.inputSizeReduceRate) /100f * this.curKeyPad.getScaleRate());
					int height = (int) ( imageDrawable.getIntrinsicHeight() * (100-this.transKeyViewData.inputSizeReduceRate)/100f * this.curKeyPad.getScaleRate());
					keyImageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
				}				
				
				keyImageView.setImageDrawable(imageDrawable);
				imageKeyContainer.addView(keyImageView);
				// The last-input view is updated only for entries whose image name was decoded.
				if(m_lastInputView != null && imgName != null){
					identifier = resources.getIdentifier( m_CustomNaviLastInputImage_Prefix+imgName, RecycleUtils.decode(""), context.getPackageName());				
					imageDrawable = resources.getDrawable(identifier);
					m_lastInputView.setImageDrawable(imageDrawable);
				}
				
			}
			resumeCursor();
		}


	}
	/**
	 * Add cursor view.
	 * 
	 * @param view
	 */
	private void addCursorView(LinearLayout view) {
		// Adds the cursor to the end of the row. In the default mode a 2-pixel CursorView is
		// followed by an invisible ImageView with the password image, and removeCursorView takes
		// out that pair together.
		CursorView imageView = new CursorView(context);
		ImageView imageView_temp = (ImageView) new ImageView(context);

		// Only the first custom cursor gets WRAP_CONTENT sizing; later custom cursors keep their
		// defaults unless the reduce rate sets them below.
		if(bFirstCursor && m_useCustomCursor) {
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,  		
					LinearLayout.LayoutParams.FILL_PARENT));
		}else if(!m_useCustomCursor){
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
				2, 
				LinearLayout.LayoutParams.FILL_PARENT));
		}
		
		if(m_useCustomCursor)
			imageView.isCustom =true;
		else
			imageView.isCustom =false;
		
		
		if(m_useCustomCursor)
		{
				// The custom cursor image is set as the view background.
				int identifier = context.getResources().getIdentifier(COMMON_INPUT_CURSOR, AlgorithmNamesAlt.decode(""), context.getPackageName());
				
				Drawable imageDrawable = context.getResources().getDrawable(identifier);
				
				imageView.setBackgroundDrawable(imageDrawable);
				
			if(this.transKeyViewData.inputSizeReduceRate >0) {
				
				int width = (int) ( imageDrawable.getIntrinsicWidth() * (100-this.transKeyViewData.inputSizeReduceRate) /100f * this.curKeyPad.getScaleRate());
				int height = (int) ( imageDrawable.getIntrinsicHeight() * (100-this.transKeyViewData.inputSizeReduceRate)/100f * this.curKeyPad.getScaleRate());
				
				// editText height is 0 before layout; in that case the cursor keeps its computed
				// size.
				int vHeight = editText.getHeight();
				
				// shrink the cursor to 75% of the input field height if it is taller
				if(height > vHeight && vHeight != 0) {
					// A cursor taller than the field is shrunk to 75% of the field height with its
					// ratio kept; height 80 in a 60-pixel field gives a rate of 0.5625 and a
					// 45-pixel height.
					float rate = (float)(vHeight*0.75/height);
					
					width = (int) (width*rate);
					height = (int) (height * rate);
				}
				
				imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));  
			}

		}else{
				// The invisible spacer holds the password image so the cursor sits where the next
				// masked character will appear.
				int identifier = context.getResources().getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, RecycleUtils.decode(""), context.getPackageName());
				Drawable imageDrawable = context.getResources().getDrawable(identifier);
				imageView_temp.setImageDrawable(imageDrawable);
				
				if(this.transKeyViewData.inputSizeReduceRate >0) {
					int width = (int) ( imageDrawable.getIntrinsicWidth() * (100-this.transKeyViewData.inputSizeReduceRate) /100f * this.curKeyPad.getScaleRate());
					int height = (int) ( imageDrawable.getIntrinsicHeight() * (100-this.transKeyViewData.inputSizeReduceRate)/100f * this.curKeyPad.getScaleRate());
					
					int vHeight = editText.getHeight();
					
					if(height > vHeight && vHeight != 0) {
						float rate = (float)(vHeight*0.75/height);
						
						height = (int) (rate * height);
					}

					// Both views share one 2-pixel-wide size, so the cursor and spacer match in
					// height.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(2,  height);
					imageView.setLayoutParams(params);
					imageView_temp.setLayoutParams(params);
				}
				
				imageView_temp.setVisibility(View.INVISIBLE);
		}

		view.addView(imageView);
		
		// Only the default mode adds the spacer.
		if(m_useCustomCursor== false)
		view.addView(imageView_temp);

		bFirstCursor = false;
	}    
	
    /**
     * Encrypts secureKey with the public key, then builds a framed string: the 4-character length
     * of the encrypted text, the text itself, random filler so those two reach 256 characters, the
     * 4-character length of data, and data.
     */
    private String EncryptSecureKey(String data, byte[] secureKey) {    	
    	try {
    		// pubKey has to be Base64 of an X.509-encoded public key; any failure here is caught
    		// below.
    		byte[] pubkeyArray = Base64.decode(pubKey, Base64.DEFAULT);
            KeyFactory rsaKeyFac = KeyFactory.getInstance(AlgorithmNamesAlt.decode(""));
            X509EncodedKeySpec encodedKeySpec = new X509EncodedKeySpec(pubkeyArray);
            PublicKey key = rsaKeyFac.generatePublic(encodedKeySpec);
            
            Cipher rsa = Cipher.getInstance(RecycleUtils.decode(""));
            rsa.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypedPin = rsa.doFinal(secureKey);
            
            String encrypt = Base64.encodeToString(encrypedPin, Base64.DEFAULT);
            // The Base64 text is passed through a format string and one sequence is removed before
            // its length is measured.
            encrypt = String.format(AlgorithmNamesAlt.decode(""), encrypt).replace(RecycleUtils.decode(""), "");
            
            // An encrypted text of 172 characters gets 84 filler characters; if it is longer than
            // 256 characters, the filler is empty.
            String randData = getRandomString(256 - encrypt.length());
            
            String encData_length = String.valueOf(encrypt.length());
            String plain_length = String.valueOf(data.length());
            int encData_leng = encData_length.length();
            int plain_leng = plain_length.length();

            // Lengths are left-padded to 4 characters, so 172 gets one padding string in front of
            // it.
            for (int i = 0; i < (4 - encData_leng); i++) {
                encData_length = AlgorithmNamesAlt.decode("") + encData_length;
            }

            for (int i = 0; i < (4 - plain_leng); i++) {
                plain_length = RecycleUtils.decode("") + plain_length;
            }

			return encData_length + encrypt + randData + plain_length + data;
            
		} catch (Exception e) {
			// On any exception the error message is returned in place of the framed string, so
			// callers get text either way.
			return e.getMessage();
		}
	}


	/**
	 * Removes the last visible entry from the row, then drops the last encrypted block, one count
	 * and one dummy character, keeping the row and the data in step.
	 */
	private void handleBackspace() {
		
		if(transKeyViewData.inputType == 0 || transKeyViewData.inputType == 2 || transKeyViewData.inputType == 3
				|| transKeyViewData.inputType == 4){
			// A pending masking timer is cancelled before the row is changed.
			handler.removeCallbacks(threadTask);
			if(transKeyViewData.useCursor)
				removeCursorView(imageKeyContainer);
			
			// Counted after the cursor is removed, so the last child is the newest character.
			int count = imageKeyContainer.getChildCount();
			if(count > 0){
				imageKeyContainer.removeViewAt(count-1);
				resumeCursor();
				setScroll();
			}else if(count == 0){
				resumeCursor();
			}
		}
		else{
			
			handler.removeCallbacks(threadTask);
			if(transKeyViewData.useCursor)
				removeCursorView(imageKeyContainer);

			int count = imageKeyContainer.getChildCount();
			if(count > 0){
				imageKeyContainer.removeViewAt(count-1);
				// Text types re-add the cursor directly, which matches resumeCursor.
				if(transKeyViewData.useCursor)
					addCursorView(imageKeyContainer);
				setScroll();
			}else if(count == 0){
				resumeCursor();
			}
		}	    
		
		// Empty dummyText means there is nothing stored to remove.
		if(transKeyViewData.dummyText.length() > 0){
			try {
				if(transKeyViewData.inputCount > 1){
					// With inputCount 3, the first 32 bytes are kept and inputCount becomes 2.
					byte[] output = new byte[(transKeyViewData.inputCount - 1) * 16];
					System.arraycopy(transKeyViewData.encryptedData, 0, output, 0, (transKeyViewData.inputCount - 1) * 16);
					transKeyViewData.encryptedData = output;
					transKeyViewData.inputCount--;
				}else{
					// Deleting the only entry resets the data to its empty state instead of
					// keeping a zero-length array.
					transKeyViewData.encryptedData = null;
					transKeyViewData.inputCount = 0;
				}
				
				
			} catch (Exception e) {
				// A failure closes the view with the message as an error.
				handleClose(e.getMessage());
				DebugLog.debug( AlgorithmNamesAlt.decode(""), e.getStackTrace().toString());
				return;
			}
			transKeyViewData.dummyText = transKeyViewData.dummyText.substring(0, transKeyViewData.dummyText.length() - 1);
		}
		if(m_lastInputView != null)
			m_lastInputView.setImageDrawable(null);

	}

	/**
	 * For input types 2, 3 and 4, replaces the last child of the row with the password image. It
	 * runs from the timer, before each new image and when hideImmediately is set, and it hides the
	 * key popup for every input type.
	 */
	final void ReplaceLastCharToAsterisk() {
		if(transKeyViewData.inputType == 2 || transKeyViewData.inputType == 3 || transKeyViewData.inputType == 4) {

			if(transKeyViewData.useCursor)
				removeCursorView(imageKeyContainer);
			// The cursor is removed first, so the last child is the newest character and not the
			// cursor.
			int count = imageKeyContainer.getChildCount(); 
			if(count > 0){
				if(transKeyViewData.inputType == 4){
					if(count >= 1){
						imageKeyContainer.removeViewAt(count-1);	
					}
				}else{
					imageKeyContainer.removeViewAt(count-1);
				}
				
				int identifier = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, AlgorithmNamesAlt.decode(""), getContext().getPackageName());
				Drawable drawable = resources.getDrawable(identifier);

				// The masked image is sized with the same reduce rate as the key image it
				// replaces.
				ImageView keyImageView = new AsteriskImageView(this, getContext());

				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE){
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.topMargin = 7;
					keyImageView.setLayoutParams(params);
				}

				if(this.transKeyViewData.inputSizeReduceRate >0) {
					int width = (int) ( drawable.getIntrinsicWidth() * (100-this.transKeyViewData.inputSizeReduceRate) /100f * this.curKeyPad.getScaleRate());
					int height = (int) ( drawable.getIntrinsicHeight() * (100-this.transKeyViewData.inputSizeReduceRate)/100f * this.curKeyPad.getScaleRate());						
					keyImageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
				}

				keyImageView.setImageDrawable(drawable);
				
				// For type 4 the image is put back at index count − 1, the slot the removed view
				// left.
				if(transKeyViewData.inputType == 4){
					if(count >= 1){
						imageKeyContainer.addView(keyImageView, count-1);
					}
				}else{
					imageKeyContainer.addView(keyImageView);
				}

				// The cursor comes back only when a character was replaced.
				resumeCursor();
			}	    

		} 
		TouchZoomUp();
		
		DebugLog.debug(LOG_TAG, RecycleUtils.decode(""));
	}
	
	/**
	 * @param keyPadIndex
	 */
	private void showKeypad(int keyPadIndex) {
		// Popup resources are read again on each switch, so the current orientation decides the
		// number popup size.
		getPopupRes();
		
		// Types 5 to 9 each have a cache slot; other values return before curKeyPad is changed, so
		// type 4 cannot be reached through this method.
		switch (keyPadIndex) {
		case 5:
			if(normalKeypad[0]==null){
				normalKeypad[0] = new KeypadView(context, 5, 5,null
						, transKeyViewData.inputCount, transKeyViewData.useSymbolKeypad, m_line3Padding,m_highestTopPadding
						,m_topPadding, transKeyViewData.randomKeypad, transKeyViewData.useSound, transKeyViewData.keypadTransparency
						, transKeyViewData.scale, transKeyViewData.useKeypadPadding, transKeyViewData.qwertyUpperFix, transKeyViewData.buttonStyle, m_isUpperFixMode, false,false, m_UseNumpadCancelBtn, bDisableButtonEffect);

				normalKeypad[0].setKeypadActionListener(this);
				// Only the type 5 keypad writes its indexBuffer back to the shared data.
				transKeyViewData.indexBuffers[0] = normalKeypad[0].indexBuffer;
			}else{
				// A cached keypad is rearranged instead of rebuilt; types 5 to 8 pass 5 and type 9
				// passes 9.
				normalKeypad[0].reArrangeKey(5);
			}
			// The container is emptied before the new keypad is added.
			keypadContainer.removeAllViews();
			keypadContainer.addView(normalKeypad[0]);
			break;
		case 6:
			if(normalKeypad[1]==null){
				normalKeypad[1] = new KeypadView(context, 6, 5, null
						, transKeyViewData.inputCount, transKeyViewData.useSymbolKeypad, m_line3Padding,m_highestTopPadding
						,m_topPadding, transKeyViewData.randomKeypad, transKeyViewData.useSound, transKeyViewData.keypadTransparency
						, transKeyViewData.scale, transKeyViewData.useKeypadPadding, transKeyViewData.qwertyUpperFix, transKeyViewData.buttonStyle, m_isUpperFixMode, false,false, m_UseNumpadCancelBtn, bDisableButtonEffect);
				normalKeypad[1].setKeypadActionListener(this);
			}else{
				normalKeypad[1].reArrangeKey(5);
			}
			keypadContainer.removeAllViews();
			keypadContainer.addView(normalKeypad[1]);
			break;
		case 7:
			if(normalKeypad[2]==null){
				normalKeypad[2] = new KeypadView(context, 7, 5, null
						, transKeyViewData.inputCount, transKeyViewData.useSymbolKeypad, m_line3Padding,m_highestTopPadding
						,m_topPadding, transKeyViewData.randomKeypad, transKeyViewData.useSound, transKeyViewData.keypadTransparency
						, transKeyViewData.scale, transKeyViewData.useKeypadPadding, transKeyViewData.qwertyUpperFix, transKeyViewData.buttonStyle, m_isUpperFixMode, false,false, m_UseNumpadCancelBtn, bDisableButtonEffect);
				normalKeypad[2].setKeypadActionListener(this);
			}else{
				normalKeypad[2].reArrangeKey(5);
			}
			
			keypadContainer.removeAllViews();
			keypadContainer.addView(normalKeypad[2]);
			break;
		case 8:
			if(normalKeypad[3]==null){
				normalKeypad[3] = new KeypadView(context, 8, 5, null
						, transKeyViewData.inputCount, transKeyViewData.useSymbolKeypad, m_line3Padding,m_highestTopPadding
						,m_topPadding, transKeyViewData.randomKeypad, transKeyViewData.useSound, transKeyViewData.keypadTransparency
						, transKeyViewData.scale, transKeyViewData.useKeypadPadding, transKeyViewData.qwertyUpperFix, transKeyViewData.buttonStyle, m_isUpperFixMode, false,false, m_UseNumpadCancelBtn, bDisableButtonEffect);
				normalKeypad[3].setKeypadActionListener(this);
				
			}else{
				normalKeypad[3].reArrangeKey(5);
			}
			keypadContainer.removeAllViews();
			keypadContainer.addView(normalKeypad[3]);
			break;

		case 9:
			if(normalKeypad[4]==null){
				normalKeypad[4] = new KeypadView(context, 9, 5, null
						, transKeyViewData.inputCount, transKeyViewData.useSymbolKeypad, m_line3Padding,m_highestTopPadding
						,m_topPadding, transKeyViewData.randomKeypad, transKeyViewData.useSound, transKeyViewData.keypadTransparency
						, transKeyViewData.scale, transKeyViewData.useKeypadPadding, transKeyViewData.qwertyUpperFix, transKeyViewData.buttonStyle, m_isUpperFixMode, false,false, m_UseNumpadCancelBtn, bDisableButtonEffect);
				normalKeypad[4].setKeypadActionListener(this);
				
			}else{
				normalKeypad[4].reArrangeKey(9);
			}
			// Key 33 on type 9 gets its own description each time.
			normalKeypad[4].keyButtons[33].setContentDescription(RecycleUtils.decode(""));
			keypadContainer.removeAllViews();
			keypadContainer.addView(normalKeypad[4]);
			break;
			
		default:
			return;
		}
		
		
		// The old keypad is hidden before the swap.
		if(curKeyPad != null) curKeyPad.setVisibility(View.INVISIBLE);
		// Index type − 5 matches the cache slot filled above, so type 8 maps to slot 3.
		curKeyPad = normalKeypad[keyPadIndex - 5];
		curKeyPad.setVisibility(View.VISIBLE);
		transKeyViewData.currentKeypadType = curKeyPad.keyPadType;
		FetchComplete();
	}
	
	
	/**
	 * Rebuilds blank text views for text input types, one per dummyText character, sized like
	 * those from addText.
	 */
	private void displayText() {
		if(transKeyViewData.dummyText.length() > 0){
			for (int i = 0; i < transKeyViewData.dummyText.length(); i++) {
				TextView inputTextView = new InputTextView(this, getContext());
				inputTextView.setText("");
				inputTextView.setTextColor(Color.BLACK);
				
				float textSize = inputTextSize;
				
				if(this.transKeyViewData.inputSizeReduceRate >0) {
					textSize = (float) (textSize * (100-this.transKeyViewData.inputSizeReduceRate)/100f
							* this.curKeyPad.getScaleRate()*0.75);
					
					inputTextView.setTextSize(textSize);
					
				}else
					inputTextView.setTextSize(textSize);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				params.rightMargin=(int)(m_iScale*2f);
				params.leftMargin=(int)(m_iScale*2f);
				inputTextView.setLayoutParams(params);
					
				imageKeyContainer.addView(inputTextView);
				
				int identifier = context.getResources().getIdentifier( "" , AlgorithmNamesAlt.decode("") , context.getPackageName());
				
				Drawable imageDrawable = context.getResources().getDrawable(identifier);
				
				if(m_lastInputView != null)
					m_lastInputView.setImageDrawable(imageDrawable);
				
			}
			resumeCursor();
		}
	}
	
	/**
	 * Null or empty clears the prefix; otherwise a decoded suffix is appended, and the result is
	 * put in front of image names for the last-input view.
	 */
	public void setCustumNaviImagePrefix(String prefix) {
		if ( prefix == null || prefix.length() == 0 ) {
			m_CustomNaviLastInputImage_Prefix="";
		} else {
			m_CustomNaviLastInputImage_Prefix = prefix+RecycleUtils.decode("");
		}
	}
	
	@Override
	public void onClick(View v) {
		// Clicks do nothing until a listener is set.
		if(listener != null ){
			// Clear all resets the row, the last-input view, the three data fields, the toast and
			// the timer, then puts the cursor back.
			if(m_btnClearAll != null && v.getId() == m_btnClearAll.getId()){		// clear all
				
				if ( m_lastInputView != null ) {
					m_lastInputView.setImageDrawable(null);
				}
				imageKeyContainer.removeAllViews();
				transKeyViewData.encryptedData = null;
				transKeyViewData.inputCount = 0;
				transKeyViewData.dummyText = "";
				
				if(m_toast != null)
					m_toast.cancel();
					

				handler.removeCallbacks(threadTask);

				resumeCursor();

				FetchComplete();
				return;
			}
			
			// Done is blocked by minLength, while cancel below is not.
			if(v.getId() == m_buttonDone.getId()){
				if(transKeyViewData.minLength > 0 && transKeyViewData.inputCount < transKeyViewData.minLength){
					showMinMessageDialog();
					return;
				}
				
				if ( m_lastInputView != null ) {
					m_lastInputView.setImageDrawable(null);
				}
				
				Intent intent = new Intent();
				setIntentData(intent);
				listener.done(intent);
			}else if(v.getId() == m_buttonCancel.getId()){
				if ( m_lastInputView != null ) {
					m_lastInputView.setImageDrawable(null);
				}
				Intent intent = new Intent();
				setIntentData(intent);
				listener.cancel(intent);
			}
		}
	}
	
	/**
	 * Returns a random printable character from code 33 to 125 for dummyText; if the algorithm is
	 * missing, it returns char 0. Only the length of dummyText is read in this class.
	 */
	private char createDummy(){
		
		SecureRandom secureRandom;
		
		try {
			secureRandom = SecureRandom.getInstance(AlgorithmNamesAlt.decode(""));
		} catch (NoSuchAlgorithmException e) {
			DebugLog.debug(RecycleUtils.decode(""), e.getStackTrace().toString());
			return  (char)0x00;
		}
		// nextInt(93) gives 0 to 92, and adding 33 gives 33 to 125.
		int c = secureRandom.nextInt(93);
		c+=33;
		return (char)c;
	}
	
	/**
	 * Sends the done Intent; a non-empty error first adds a 0 code and the message.
	 */
	private void handleClose(String error) {
		if(listener != null){
			Intent intent = new Intent();
			if(error != null && error.length() > 0){
				intent.putExtra("", 0);
				intent.putExtra("", error);
			}
			setIntentData(intent);
			listener.done(intent);
		}
	}
	
	/**
	 * 매 key 입력당 한번씩 불린다.
	 */
	private void handleCharacter(KeyButton keyButton) {
		DebugLog.debug( LOG_TAG, AlgorithmNamesAlt.decode(""));
		
		// Only key codes 0 and up, or -4 for space, are encrypted; other codes reaching this
		// method skip to the shift handling.
		if(keyButton.keyCode >= 0 || keyButton.keyCode == -4){
		
			// At maxLength the key is dropped; a null or empty message drops it silently,
			// otherwise a warning toast appears.
			if(transKeyViewData.maxLength <= transKeyViewData.inputCount){	//비밀번호 최대 길이 만큼 입력하였을경우 입력 방지
				if(transKeyViewData.maxLengthMessage == null) return;
				if(transKeyViewData.maxLengthMessage.length() == 0) return;
				
				
				if(m_toast != null){
					m_toast.setText(transKeyViewData.maxLengthMessage);
				}
				else{
					m_toast = Toast.makeText(context, transKeyViewData.maxLengthMessage, Toast.LENGTH_LONG);
				}
				// Raises the toast by a tenth of the keypad height; a 600-pixel keypad gives an
				// offset of −60.
				int yOffset = 0;
				yOffset -= curKeyPad.layoutMetrics.keypadHeight/10;
				
				m_toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, (yOffset));
				
				m_toast.show();
				
				TouchZoomUp();
				
				return;
			}
			
			
			// Plaintext block: byte 0 is keypad type + 1, byte 1 is key code + 1, and bytes 2 to
			// 15 are random or zero; type 5, code 3 gives 6 and 4.
			byte[] input=new byte[16];
			
			input[0] = (byte) (curKeyPad.keyPadType+1);
			input[1] = (byte) (keyButton.keyCode+1);
			
			// If the named algorithm is missing, the default SecureRandom fills the same 14 bytes.
			if(m_SameKeyEncryptEnable)
				try {
					SecureRandom ranGen = SecureRandom.getInstance(RecycleUtils.decode(""));
					byte[] aesKey = new byte[14];
					ranGen.nextBytes(aesKey);
					System.arraycopy(aesKey, 0, input, 2, 14);
				} catch (NoSuchAlgorithmException e1) {
					SecureRandom rand = new SecureRandom();
					byte[] temp = new byte[14];
					rand.nextBytes(temp);
					
					System.arraycopy(temp, 0, input, 2, 14);
					e1.printStackTrace();
				}
			
			
			// Space is stored as 6 and 37 whatever keypad is shown, which DisplayImage decodes as
			// ix 5 and iy 36.
			if( keyButton.keyCode == -4 )
			{
				input[ 0 ] = 6;
				input[ 1 ] = 37;
			}
			
			
			// The block is encrypted before it is counted, so a failure leaves encryptedData and
			// inputCount as they were.
			try {
				input = transKeyCipher.encryptData(input, 16);
				
				// With two stored entries, a 48-byte array takes the old 32 bytes plus the new 16.
				if (transKeyViewData.inputCount > 0) {
					byte[] data = new byte[(transKeyViewData.inputCount + 1) * 16];
					System.arraycopy(transKeyViewData.encryptedData, 0, data, 0,
							transKeyViewData.encryptedData.length);


					System.arraycopy(input, 0, data, transKeyViewData.encryptedData.length,
							input.length);
					transKeyViewData.encryptedData = data;
				} else {
					transKeyViewData.encryptedData = input;
				}

				transKeyViewData.inputCount++;
				
			} catch (Exception e) {
				// On failure the view closes with the message and no dummy character or image is
				// added.
				handleClose(e.getMessage());
				DebugLog.debug( AlgorithmNamesAlt.decode(""), e.getStackTrace().toString());
				return;
			}
			
			DebugLog.debug( LOG_TAG, RecycleUtils.decode(""));

			if( keyButton.keyCode != -4 )	
				this.playBtnEffectOnlyInternalSound(keyButton);
			// One dummy character per stored block keeps dummyText length equal to inputCount.
			char dummy = createDummy();
			transKeyViewData.dummyText += dummy;
			
			// Image input types add an image; other types add a blank text view.
			if(transKeyViewData.inputType == 0 || transKeyViewData.inputType == 2 || transKeyViewData.inputType == 3 || transKeyViewData.inputType == 4)
				addImage(keyButton);
			else
				addText();
		}
		
		// leave the shifted keypad after one key unless the shift is locked
		if( transKeyViewData.useShiftLock==true && m_isUpperFixMode ==false ){
			// Nothing happens here when useShiftLock is off.
			if(curKeyPad.keyPadType == 6)
				showKeypad(5);
			else if(curKeyPad.keyPadType == 8)
				showKeypad(7);
		}			
		
	}
	/**
	 * Sends the cancel Intent; a non-empty error first adds a 0 code and the message.
	 */
	private void handleCancel(String error) {
		if(listener != null){
			Intent intent = new Intent();
			if(error != null && error.length() > 0){
				intent.putExtra("", 0);
				intent.putExtra("", error);
			}
			
			setIntentData(intent);
			listener.cancel(intent);
		}
	}
	
	/**
	 * Remove cursor view.
	 * 
	 * @param view
	 */
	private boolean removeCursorView(LinearLayout view) {
		boolean isExist = false;
		int count = view.getChildCount();
		for(int i = 0; i < count; i++){
			View tempView = view.getChildAt(i);
			View tempImageView = view.getChildAt(i + 1);
			
			if(tempView instanceof CursorView){
				isExist = true;
				view.removeView(tempView);
				
				if(tempImageView != null){
					view.removeView(tempImageView);
				}
				
				break;
			}
		}
		return isExist;
		
	}
	
	public void setTransKeyListener (ITransKeyActionListener listener){
		this.listener = listener;
	}

	/**
	 * Returns true if the layout contains a cursor view.
	 * 
	 * @param view
	 */
	private boolean existCursorView(LinearLayout view) {
		boolean isExist = false;
		if(view == null) return isExist;
		int count = view.getChildCount();
		for(int i = 0; i < count; i++){
			View tempView = view.getChildAt(i);
			if(tempView instanceof CursorView){
				isExist = true;
				break;
			}
		}
		return isExist;
	}
	
	/**
	 * Scrolls to the right end so the newest entry stays visible.
	 */
	final void setScroll(){
		keyscrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
	}
	
	/**
	 * Resume cursor view
	 */
	public void resumeCursor(){
		if(transKeyViewData.useCursor)
			addCursorView(imageKeyContainer);
	}
	
	/**
	 * Fills the Intent with the encrypted input and the values needed to check it. A block count
	 * below maxLength is padded with encrypted dummy blocks before the padded value is computed.
	 */
	public void setIntentData(Intent intent){

		// Any warning toast is dismissed before returning.
		if ( m_toast != null)
			m_toast.cancel();


		// Input is present only while dummyText is non-empty; otherwise empty values and a count
		// of 0 are sent.
		if(transKeyViewData.dummyText.length() > 0){
			// Hex of all stored blocks, 32 characters per entry.
			String cipherData = TransKeyCipher.asHexString(transKeyViewData.encryptedData);
			intent.putExtra("", cipherData);

			byte[] changeKey = transKeyCipher.getSecureKey();

			// A 16-byte digest of the lowercase hex under the secure key is put in front of the
			// hex.
			String cipherDataEx = TransKeyCipher.asHexString(CipherUtils.digest(cipherData.toLowerCase(), changeKey, 16));
			cipherDataEx+=cipherData;
			
			intent.putExtra("", cipherDataEx);

			// The key-wrapped value is added only when a public key was configured.
			if(pubKey != null && !pubKey.equals("")){
				intent.putExtra("", EncryptSecureKey(cipherDataEx, changeKey));
			}

			// pad the encrypted data with dummy blocks up to the maximum length
			if(transKeyViewData.inputCount > 0 && transKeyViewData.inputCount < transKeyViewData.maxLength){
				// With inputCount 3 and maxLength 8, five dummy blocks are appended, so every
				// padded result holds maxLength blocks.
				int dummySize = transKeyViewData.maxLength - transKeyViewData.inputCount;
				for(int u = 0; u < dummySize; u++){
					// Dummy blocks carry 0 and 0 in the first two bytes, which no real key press
					// produces since those bytes are stored as value + 1.
					byte[] dummy = new byte[16];
					dummy[0] = 0;
					dummy[1] = 0;

					// When same-key encryption is off, dummy blocks get zero bytes like real
					// entries.
					if(m_SameKeyEncryptEnable)
						try {
							SecureRandom ranGen = SecureRandom.getInstance(AlgorithmNamesAlt.decode(""));
							byte[] aesKey = new byte[14];
							ranGen.nextBytes(aesKey);
							System.arraycopy(aesKey, 0, dummy, 2, 14);
						} catch (NoSuchAlgorithmException e1) {
							SecureRandom rand = new SecureRandom();
							byte[] temp = new byte[14];
							rand.nextBytes(temp);
							System.arraycopy(temp, 0, dummy, 2, 14);
							e1.printStackTrace();
						}
					else
						System.arraycopy(new byte[14], 0, dummy, 2, 14);

					cipherData += Utils.byteArrayToHex(transKeyCipher.encryptData(dummy, 16));
				}
			}

			// The digest is computed again over the padded hex, so it covers the padding too.
			String ccsidPadding = TransKeyCipher.asHexString(CipherUtils.digest(cipherData.toLowerCase(), changeKey, 16));
			intent.putExtra("", ccsidPadding+cipherData);


			// One decoded mask string per entered character.
			StringBuffer message = new StringBuffer();
			for(int i = 0; i<transKeyViewData.dummyText.length(); i++)
				message.append(RecycleUtils.decode(""));

			if(message.length()!=0)
				intent.putExtra("",message.toString());
			else
				intent.putExtra("","");
			
			intent.putExtra("", transKeyCipher.getSecureKey());
			intent.putExtra("", transKeyViewData.inputCount);
			intent.putExtra("", AlgorithmNamesAlt.decode("")+TransKeyCipher.asHexString(transKeyCipher.getSecureKey())+TransKeyCipher.asHexString(transKeyViewData.encryptedData));
			

			// Cipher mode 1 adds the device-derived ID and its digest under the same key.
			if(transKeyViewData.cipherMode==1){
				String disabledIOS = GetUniqueID();
				String encryptedDisabledIOS = TransKeyCipher.asHexString(CipherUtils.digest(disabledIOS.toLowerCase(), changeKey, 16));
				String returnEncuniqueIOS = encryptedDisabledIOS+disabledIOS;
									
				intent.putExtra("", disabledIOS);
				intent.putExtra("", returnEncuniqueIOS);
			}	
			
		}else{
			// Without input, the secure key is still sent so the receiver gets the same extras.
			intent.putExtra("", "");
			intent.putExtra("", transKeyCipher.getSecureKey());
			intent.putExtra("", "");
			intent.putExtra("", 0);
			intent.putExtra("", "");
			intent.putExtra("", "");
			
			// Cipher mode 1 adds the device ID even with no input.
			if(transKeyViewData.cipherMode==1){
				byte[] changeKey = transKeyCipher.getSecureKey();
				String disabledIOS = GetUniqueID();
				String encryptedDisabledIOS = TransKeyCipher.asHexString(CipherUtils.digest(disabledIOS.toLowerCase(), changeKey, 16));
				String returnEncuniqueIOS = encryptedDisabledIOS+disabledIOS;
									
				intent.putExtra("", disabledIOS);
				intent.putExtra("", returnEncuniqueIOS);
			}	
			
		}
		
	}
	
	
   /**
    * Shows the minimum-length warning; a set minLengthMessage replaces the default text built from
    * minLength.
    */
   private void showMinMessageDialog() {  
	 
	  String msg=transKeyViewData.minLength+RecycleUtils.decode("") ;
	  String btnTil=AlgorithmNamesAlt.decode("") ;
	  if(transKeyViewData.minLengthMessage!=null&&transKeyViewData.minLengthMessage.length()>0){
		  msg=transKeyViewData.minLengthMessage;
	  }
	  // Only buttonStyle 0 and 2 change the button label.
	  int btnstyle=transKeyViewData.buttonStyle;
	  switch (btnstyle) {
      case 0:
    	  btnTil=AlgorithmNamesAlt.decode("");
          break;
      case 2:
    	  btnTil=RecycleUtils.decode("");
          break;

      default:
          break;
      }
	   
		  // With a popup title, it is the dialog title and the message goes in the body; without
		  // one, the message is the title.
		  if(popupTitleMsg!=null&&popupTitleMsg.length()>0){
			  new AlertDialog.Builder(context)
		        .setTitle(popupTitleMsg )
		        .setMessage(msg)
		        .setPositiveButton(btnTil, new MinTitledDialogOkListener(this)).show();
		  }else{
		  new AlertDialog.Builder(context)
		        .setTitle(msg)
		        .setPositiveButton(btnTil, new MinPlainDialogOkListener(this)).show();
		  }
	
   }
	
	
	
	/**
	 * Plays the loaded sound when the ringer is in normal mode and sound is on.
	 */
	private void playBtnEffectOnlyResSound(KeyButton keyBtn){
		AudioManager audioManager = (AudioManager) context.getSystemService(RecycleUtils.decode(""));
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && transKeyViewData.useSound) {
			DebugLog.debug( LOG_TAG, AlgorithmNamesAlt.decode(""));
			// soundid stays 0 when loadSound never ran or the resource was missing, so this check
			// also keeps the uncreated SoundPool from being used.
			if (soundid != 0)
				sound_pool.play(soundid, 1,1,0,0,1);
		}
	}

	
	// Shows the zoom popup and the enlarged key image above the pressed key.
    public void TouchZoomDown(int ImgId, KeyButton keyButton)
    {
        // The popup uses two reusable Buttons in the zoom container, tagged 0 for the background
        // frame and 1 for the enlarged key image, shown again instead of added again.
        int xPos = keyButton.centerX;
        int yPos = keyButton.topY;
        int col = keyButton.column;
       
        Drawable popBackground;
        // Type 4 uses the number popup; column 0 uses the left popup, column 10 the right one, and
        // other columns the middle one.
        if(curKeyPad.keyPadType == 4)
        	popBackground = m_dNumberPopup;
        else if (col == 0)
			popBackground = m_dLeftQuertyPopup;		
		else if (col == 10)
			popBackground = m_dRightQuertyPopup;	
		else
			popBackground = m_dMidQuertyPopup;
        
        // Without a zoom container in the layout, no popup is drawn.
        if ( m_containerZoom == null )
        	return;
        
       //중복가능성이 있어서 새로 만드는게 아니라. 재사용또는 visible할 수 있게한다.
      
        Button keyImageView_Struct=null ;
        Button keyImageView_circle = null;

      	int count = m_containerZoom.getChildCount();
        if(count>0){
        	
            for(int i = 0; i < count; i++){
            	View tempView = m_containerZoom.getChildAt(i);
            	Object objType = tempView.getTag();
            	// Tags are cast to Integer, so views in this container must have Integer tags or
            	// none.
            	if(objType!=null&&((Integer)objType).intValue()==0){
            		keyImageView_Struct=(Button)tempView;
            		keyImageView_Struct.setVisibility(View.VISIBLE);
            		
            	}
            	
            }            
        }
        
        if(keyImageView_Struct==null 
        		){
        	keyImageView_Struct=new  Button (context);
        	keyImageView_Struct.setTag(0);
        }
        
        // A missing popup drawable stops here, after the frame may already have been made visible.
        if ( popBackground == null )
        	return;

        keyImageView_Struct.setBackgroundDrawable(popBackground);
                
        
        RelativeLayout.LayoutParams layoutParams_keyImageView_Struct = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
         
        int popPadWidth = popBackground.getIntrinsicWidth();
        int popPadHeight = popBackground.getIntrinsicHeight();
        
        // Popup size follows the keypad scale rate, as key images do.
        popPadWidth *=curKeyPad.getScaleRate();
        popPadHeight *=curKeyPad.getScaleRate();
        
        // The popup rises above the key by 80% of its height; a 150-pixel popup rises 120 pixels.
        yPos -= (int) (popPadHeight * 0.8);
        
        // Key positions include the status bar, so its height is subtracted to get container
        // coordinates.
        yPos -= m_iStatusBarHeight;
        
        
        // Left keys align on their left edge and right keys on their right edge, so the popup
        // stays on screen; a middle key at centerX 300 with a 120-pixel popup starts at 240.
        if(col == 0)
   		{
        	xPos = keyButton.leftX;
   		}
   		else if(col == 10)
   		{
   			xPos = keyButton.rightX;
   			xPos -= popPadWidth;
   		}
   		else
   		{
   			xPos -= popPadWidth / 2;
   		}
        
        
        // Type 4 places the frame at the key's top-left corner and shows no enlarged image.
        if(curKeyPad.keyPadType == 4)
        {
        	xPos =keyButton.leftX;	

        	yPos = keyButton.topY;
        	yPos -= m_iStatusBarHeight;
        	layoutParams_keyImageView_Struct.width = popPadWidth;
        	layoutParams_keyImageView_Struct.height = popPadHeight;
        	
        	layoutParams_keyImageView_Struct.setMargins(xPos, yPos, 0,0);
        	// A container with no children gets the frame added; otherwise the reused frame just
        	// gets new layout.
        	if(count==0)
        		m_containerZoom.addView(keyImageView_Struct, layoutParams_keyImageView_Struct );
        	else
        		keyImageView_Struct.setLayoutParams(layoutParams_keyImageView_Struct);
        	
        	return;
        }
        
        layoutParams_keyImageView_Struct.width = popPadWidth;
        layoutParams_keyImageView_Struct.height = popPadHeight;
		layoutParams_keyImageView_Struct.setMargins(xPos, yPos, 0, 0);
        
        if(count==0)
    		m_containerZoom.addView(keyImageView_Struct, layoutParams_keyImageView_Struct );
    	else
    		keyImageView_Struct.setLayoutParams(layoutParams_keyImageView_Struct);
        
        
        // Counted again after the frame may have been added, so the circle check below sees it.
        count = m_containerZoom.getChildCount();
        if(count>0){
            for(int i = 0; i < count; i++){
            	View tempView = m_containerZoom.getChildAt(i);
            	Object objType = tempView.getTag();
            	if(objType!=null&&((Integer)objType).intValue()==1){
            		keyImageView_circle=(Button)tempView;
            		keyImageView_circle.setVisibility(View.VISIBLE);
            		
            	}
            	
            }            
        }
        
        if(keyImageView_circle==null){
        	keyImageView_circle=new  Button (context);
        	keyImageView_circle.setTag(1);
        }
        
        RelativeLayout.LayoutParams layoutParams_keyImageView_circle = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
     
        int identifier = ImgId;
        Drawable imageDrawable = resources.getDrawable(identifier);		//원형이미지 변경
	    keyImageView_circle.setBackgroundDrawable(imageDrawable);
        
        // The enlarged image is 1.5 times its intrinsic size, then scaled like the popup.
        int circleWidth = (int) (imageDrawable.getIntrinsicWidth()*1.5); //원형조절
        int circleHeight = (int) (imageDrawable.getIntrinsicHeight()*1.5);
        
        circleWidth *= curKeyPad.getScaleRate();
        circleHeight *= curKeyPad.getScaleRate();
        
        layoutParams_keyImageView_circle.width = circleWidth;
        layoutParams_keyImageView_circle.height = circleHeight;
        double width_rate;
        double right_rate;
        double height_rate;
        // Landscape and portrait use different fractions for placing the image inside edge popups.
        if ( context.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE ) { 
        	width_rate = 0.7;
        	right_rate = 0.3;
       		height_rate = 1.1;
        }
        else{	
	    	width_rate = 0.65;
	    	right_rate = 0.38;
	 	    height_rate = 1.5;	   
        }
        
        int xOffset;
        // Middle popups center the image; edge popups center it within the width_rate part of the
        // popup. With popup width 120 and image width 60, a middle popup gives an offset of 30.
        if(popBackground != m_dLeftQuertyPopup && popBackground != m_dRightQuertyPopup)
        	xOffset = (popPadWidth - circleWidth)/2;
        else
        	xOffset = (int)(popPadWidth*width_rate - circleWidth)/2;
        // The vertical offset comes from the width difference and is scaled by height_rate; 30 in
        // portrait becomes 45.
        int yOffset = (popPadWidth - circleWidth)/2;
  
        // For the right popup, the centering offset moves the base position and the right_rate
        // share of the width becomes the offset.
        if(popBackground == m_dRightQuertyPopup)
        {
        	xPos += xOffset;
        	xOffset = (int)(popPadWidth*right_rate);
        } 
        layoutParams_keyImageView_circle.setMargins(xPos + xOffset, yPos + (int)(yOffset*height_rate), 0, 0);
     
        // One child means only the frame is present, so the image is added; otherwise the existing
        // image is moved.
        if(count==1){
    		m_containerZoom.addView(keyImageView_circle, layoutParams_keyImageView_circle );
    		
    	}
    	else
    		keyImageView_circle.setLayoutParams(layoutParams_keyImageView_circle);
       
   }

   /**
    * Measures the status bar once and caches the result; setWindow must have been called first,
    * since kWindow is dereferenced.
    */
   public void getStatusBarHeight() {

	if ( m_isGetStatusBar )
		return;
	
	m_isGetStatusBar = true;

	final Rect rectangle = new Rect();
	
   	// The top of the visible frame is taken as the status bar height.
   	kWindow.getDecorView().getWindowVisibleDisplayFrame(rectangle);
	
	int contentViewTop = rectangle.top;
	
	// With a non-zero left edge, a top above 50 pixels counts as no status bar.
	if ( rectangle.left != 0 ) {
		if ( contentViewTop > 50 )
			m_iStatusBarHeight = 0;
		else
			m_iStatusBarHeight = contentViewTop;
	} else {
		m_iStatusBarHeight = contentViewTop;
	}
	
   }
   
   private void loadSound(Context context){
		// Up to 5 sounds at once on the music stream.
		sound_pool  = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		int identifier = resources.getIdentifier(AlgorithmNamesAlt.decode(""), RecycleUtils.decode(""), context.getPackageName());
		// The sound is loaded only when its resource exists, leaving soundid at 0 otherwise.
		if (identifier != 0)
			soundid = sound_pool.load(context, identifier, 1);
	}
   
   
   /**
    * Shows a stored image name again in the last-input view, with the navigation prefix; a null
    * name is ignored and m_lastInputView is expected to exist.
    */
   public void reloadLastInput(String lastImageStr) {
	   if ( lastImageStr == null ) {
		   return;
	   }
	   this.m_lastImageStr = lastImageStr;
	   
	   int identifier = resources.getIdentifier( m_CustomNaviLastInputImage_Prefix+m_lastImageStr, AlgorithmNamesAlt.decode(""), context.getPackageName());
	   if ( m_lastImageStr != null ) {
		   Drawable imageDrawable = resources.getDrawable(identifier);
		   m_lastInputView.setImageDrawable(imageDrawable);
	   }
	   
   }
   
   /**
    * Scales height by popupHeightRatio and keeps the width, so 100 × 200 at 0.8 becomes 100 × 160;
    * the drawable must be a BitmapDrawable.
    */
   private Drawable resize(Drawable image) {
	    Bitmap d = ((BitmapDrawable)image).getBitmap();
	    Bitmap bitmapOrig = Bitmap.createScaledBitmap(d, d.getWidth(), Math.round(d.getHeight()*TransKeyActivity.popupHeightRatio), false);
	    return new BitmapDrawable(getResources(), bitmapOrig);
	}
   
/** set popup.
 * */

   private void getPopupRes() {
	   // Looks up the zoom container and the four popup backgrounds by name.
	   String pkgName = context.getPackageName();
		int identifier = 0;
		m_containerZoom = (RelativeLayout) findViewById(resources.getIdentifier(RecycleUtils.decode(""), AlgorithmNamesAlt.decode(""),pkgName));
		identifier = resources.getIdentifier(RecycleUtils.decode(""), AlgorithmNamesAlt.decode(""), pkgName);
		
		m_dNumberPopup = resources.getDrawable(identifier);
		// The number popup is resized only outside landscape and only for a non-zero ratio.
		if ( resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE && TransKeyActivity.popupHeightRatio != 0) 
			m_dNumberPopup = resize( m_dNumberPopup );
		
		identifier = resources.getIdentifier(RecycleUtils.decode(""), AlgorithmNamesAlt.decode(""), pkgName);			
		m_dLeftQuertyPopup = resources.getDrawable(identifier);
		identifier = resources.getIdentifier(RecycleUtils.decode(""), AlgorithmNamesAlt.decode(""), pkgName);
		// When the first middle popup name is missing, a second name is tried.
		if ( identifier == 0 )
			identifier = resources.getIdentifier(RecycleUtils.decode(""), AlgorithmNamesAlt.decode(""), pkgName);
		m_dMidQuertyPopup =  resources.getDrawable(identifier);
		
		identifier = resources.getIdentifier(RecycleUtils.decode(""), AlgorithmNamesAlt.decode(""), pkgName);			
		m_dRightQuertyPopup = resources.getDrawable(identifier);			
    }
   
   /**
    * Updates the hint, clear button visibility and space key state from inputCount; called after
    * each change to the input.
    */
   public void FetchComplete() {
		// The hint and original font size come back only when the field is empty.
		if (transKeyViewData.inputCount == 0) {
			if(editText != null){
				if(transKeyViewData.inputFontSize > 0)
					editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, transKeyViewData.inputFontSize);
		    	editText.setHintTextColor(Color.GRAY);
				editText.setHint(transKeyViewData.hint);
			}

			if (m_btnClearAll != null && m_useClearButton)
				m_btnClearAll.setVisibility(View.INVISIBLE);

		} else {
			if(editText != null)
				editText.setHint("");
			
			if (m_btnClearAll != null && m_useClearButton)
				m_btnClearAll.setVisibility(View.VISIBLE);
		}
		
		// Returns before the space key update once inputCount reaches maxLength.
		if(transKeyViewData.maxLength <= transKeyViewData.inputCount)
		{
			return;
		}
		setSpaceKeyClickable(); 
	}

   /**
    * Hides the popup views but keeps them in the container so TouchZoomDown can reuse them.
    */
   public void TouchZoomUp()
    {
        if ( m_containerZoom == null )
        	return;
     	int count = m_containerZoom.getChildCount();
        for(int i = 0; i < count; i++){
        	View tempView = m_containerZoom.getChildAt(i);
        	tempView.setVisibility(View.INVISIBLE);
        }
    }

	/**
	 * Needed before the first popup, because getStatusBarHeight reads this window.
	 */
	public void setWindow(Window window) {
		kWindow = window;
	}
	
   /**
    * Plays nothing; when sound is off it only writes a debug log.
    */
   private void playBtnEffectOnlyInternalSound(KeyButton keyBtn){
		if(!transKeyViewData.useSound){
			DebugLog.debug( LOG_TAG, RecycleUtils.decode(""));
		}
	}
   
   /**
    * Makes the space key unclickable at exactly maxLength on keypads other than type 4, and
    * clickable otherwise.
    */
   private void setSpaceKeyClickable() {
	   	if(curKeyPad == null)
	   		return;
	   	if(transKeyViewData == null)
	   		return;
	   	
	   	if( curKeyPad.keyPadType != 4 && transKeyViewData.maxLength == transKeyViewData.inputCount)	
	   	{
	   		KeyButton kb = curKeyPad.getSpaceKey();
	   		if( kb != null )
	   			kb.setClickable(false);
	   	}
	   	else
	   	{
	   		KeyButton kb = curKeyPad.getSpaceKey();
	   		if( kb != null )
	   			kb.setClickable(true);
	   		
	   	}
   }
   
   /**
    * Sets the notice text when the layout has that view; otherwise it does nothing.
    */
   public void setNoticeMessage (String pMessage){
	   
	   String pkgName = context.getPackageName();
		
	   TextView tempMessageTextView = (TextView) findViewById(resources.getIdentifier(AlgorithmNamesAlt.decode(""), RecycleUtils.decode(""), pkgName));

		if ( tempMessageTextView != null ) {
			tempMessageTextView.setText(pMessage);
		}
		
	}
   
   
	/**
	 * Measures the status bar on first use, clears the previous popup, then draws one for this key
	 * unless the key is null or the input is full.
	 */
	@Override
	public void onDrawPopup(KeyButton currentKey) {
		getStatusBarHeight();	
		
		TouchZoomUp();
		
		if(currentKey == null ) return;
		
		if(transKeyViewData.maxLength <= transKeyViewData.inputCount) return;
    	
    	// The popup image is looked up by keypad type and key code, the same way addImage finds
    	// its image.
    	int keyIndex = currentKey.keyCode;
    	String imgName = ITranskeyCommon.decode(curKeyPad.keyPadType, keyIndex);
		int drawableId;
		int identifier = resources.getIdentifier(imgName, AlgorithmNamesAlt.decode(""), getContext().getPackageName());
		drawableId =identifier;
		
		TouchZoomDown(drawableId, currentKey);
		
	}
	
	/** 
	 *   TransKeyView 에 정보 메시지 설정
	 * @param pMessage
	 */
	public void setInfoMessage (String pMessage){
		// Sets the info text when the layout has that view; otherwise it does nothing.
		String pkgName = context.getPackageName();
		TextView tempMessageTextView = (TextView) findViewById(resources.getIdentifier(AlgorithmNamesAlt.decode(""), RecycleUtils.decode(""), pkgName));
	
		if ( tempMessageTextView != null ) {
			tempMessageTextView.setText(pMessage);
		}
	}
	
	
	/**
	 * Counts stored blocks, not child views in the row.
	 */
	public int getInputLength() {
		return transKeyViewData.inputCount;
		
	}

	/**
	 * Delegates to ITranskeyCommon with this view's context.
	 */
	public String GetUniqueID() {
		return ITranskeyCommon.deriveDeviceKey(context);
	}

}
