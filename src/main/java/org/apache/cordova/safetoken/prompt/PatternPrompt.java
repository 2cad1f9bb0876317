/*
 * Shows a full-screen, non-cancelable pattern-lock dialog that runs one of several pattern flows
 * against a Safetoken client: registering a pattern and storing a credential under it, checking
 * the current pattern before registering a new one, generating a signature, or removing the stored
 * credential. A static factory picks the starting PatternState and packs display options into the
 * fragment arguments. The caller then supplies the token client, token ref, closeYn and any
 * credential, message or random value through the chained setters before the view is created. Each
 * finished drawing reaches onComplete, which branches on patternState, hashes the dots with
 * PatternLockUtils.patternToSha1 and reports the outcome through PatternPromptCallback.
 */
package org.apache.cordova.safetoken.prompt;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.garrara.oksavingbank.R;
import com.garrara.oksavingbank.util.Util;
import com.garrara.oksavingbank.view.CustomDialog;

import dravetra.safetoken.SafetokenClientInterface;
import dravetra.safetoken.SafetokenProof;
import dravetra.safetoken.SafetokenRef;
import dravetra.safetoken.pattern.SafetokenPatternAuth;
import dravetra.safetoken.pattern.SafetokenPatternAuthCallback;
import dravetra.safetoken.pattern.view.PatternLockView;
import dravetra.safetoken.pattern.view.listener.PatternLockViewListener;
import dravetra.safetoken.pattern.view.utils.PatternLockUtils;

import java.util.List;

/**
 * A DialogFragment whose mutable public fields hold both the flow state and the inputs for the
 * Safetoken calls, so one instance carries a whole flow from first drawing to final callback.
 */
public class PatternPrompt extends DialogFragment
{
    /**
     * Limit shared by two counters: the local re-entry mismatch count and the failure count that
     * the Safetoken callbacks report. It is also the denominator in the "(n/5)" error texts.
     */
    public static final int PATTERN_MAX_FAIL_COUNT = 5;

    /**
     * Bundle keys written only in createDialog and read in onViewCreated and again in the Sign
     * branch of onComplete.
     */
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_NEGATIVE_BUTTON_TITLE = "arg_negative_button_title";
    private static final String ARG_FORGOT_GUIDE_DISPLAY_YN = "arg_forgot_guide_display_yn";
    private static final String ARG_OTHER_LOGIN_GUIDE_DISPLAY_YN = "arg_other_login_guide_display_yn";
    private static final String ARG_OTHER_LOGIN_GUIDE_TEXT = "arg_other_login_guide_text";
    private static final String ARG_PATTERN_STATE = "arg_pattern_state";

    /**
     * Entry and ReEntry together form registration. Validate switches to Entry once the current
     * pattern is accepted. Sign and Remove never change state.
     */
    private enum PatternState
    {
        PatternStateSign, PatternStateRemove, PatternStateEntry, PatternStateReEntry, PatternStateValidate;
    }

    // For Controlling Elements
    public PatternPromptCallback patternPromptCallback = null;
    /**
     * Restored from the arguments in onViewCreated, then reassigned by onComplete, so one dialog
     * can move from Validate to Entry to ReEntry.
     */
    public PatternState patternState;

    public PatternLockView patternLockView;
    public TextView titleTextView;
    public TextView errorTextView;
    public TextView helpTextView;
    public ImageView topImage;

    /**
     * Counts only ReEntry mismatches. The Validate, Sign and Remove paths use the count passed in
     * by the Safetoken callback instead.
     */
    public int patternRegFailCnt = 0;
    /**
     * Milliseconds to wait before reporting a final failure, so the error text set just before it
     * stays on screen for that long.
     */
    public int delayTime = 500;

    /**
     * Used as the prefix of the back-button confirmation message. It is assigned only in the
     * Entry, Validate and remove-title cases of onViewCreated, and otherwise stays null.
     */
    public String title;

    // For Pattern Registration and Signature Generation
    public String firstPattern = null; // HASH(SHA1)
    /**
     * In the store flow this is the value set by setCredentialForStore. In the change flow,
     * onValidatePattern replaces it with the credential returned for the old pattern, which is
     * then stored again under the new pattern.
     */
    public String credential;

    // For Signature Generation
    public String msg;
    public String rnd;

    public SafetokenClientInterface tokenClient;
    public SafetokenRef tokenRef;
    /**
     * Compared with "Y" in onViewCreated to show or hide the back button, so it has to be set
     * before the view is created.
     */
    public String closeYn;

    public void setPatternPromptCallback(PatternPromptCallback patternPromptCallback)
    {
        this.patternPromptCallback = patternPromptCallback;
    }

    /**
     * Common builder for the four public factories. The state is stored by name() and read back
     * with valueOf(). setCancelable(false) stops the back key and outside touches from closing the
     * dialog, so only the buttons wired in onViewCreated dismiss it.
     */
    private static PatternPrompt createDialog(
            String title,
            String negativeButtonTitle,
            String forgotGuideDisplayYn,
            String otherLoginGuideDisplayYn,
            String otherLoginGuideText,
            PatternState patternState)
    {
        PatternPrompt patternPrompt = new PatternPrompt();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_NEGATIVE_BUTTON_TITLE, negativeButtonTitle);
        args.putString(ARG_FORGOT_GUIDE_DISPLAY_YN, forgotGuideDisplayYn);
        args.putString(ARG_OTHER_LOGIN_GUIDE_DISPLAY_YN, otherLoginGuideDisplayYn);
        args.putString(ARG_OTHER_LOGIN_GUIDE_TEXT, otherLoginGuideText);
        args.putString(ARG_PATTERN_STATE, patternState.name());

        patternPrompt.setArguments(args);
        patternPrompt.setCancelable(false);

        return patternPrompt;
    }

    public PatternPrompt setSafetokenRef(SafetokenRef tokenRef){
        this.tokenRef = tokenRef;
        return this;
    }

    public PatternPrompt setSafetokenClient(SafetokenClientInterface tokenClient){
        this.tokenClient = tokenClient;
        return this;
    }

    public PatternPrompt setCredentialForStore(String credential)
    {
        this.credential = credential;
        return this;
    }

    public PatternPrompt setCloseYn(String closeYn){
        this.closeYn = closeYn;
        return this;
    }

    public PatternPrompt setMsgForSign(String msg) {
        this.msg = msg;
        return this;
    }

    public PatternPrompt setRandomForSign(String rnd) {
        this.rnd = rnd;
        return this;
    }

    /**
     * Starts in Entry: the user draws a pattern twice, then the credential from
     * setCredentialForStore is stored under the second drawing's hash.
     */
    public static PatternPrompt createStoreCredentialDialog(
            String title,
            String negativeButtonTitle,
            String forgotGuideDisplayYn,
            String otherLoginGuideDisplayYn,
            String otherLoginGuideText){

        return createDialog(title,negativeButtonTitle,forgotGuideDisplayYn,otherLoginGuideDisplayYn
                ,otherLoginGuideText,PatternState.PatternStateEntry);
    }

    /**
     * Starts in Remove: one drawing is sent to removeCredential, and a wrong pattern keeps the
     * dialog open until the fail limit.
     */
    public static PatternPrompt createRemovePatternDialog(
            String title,
            String negativeButtonTitle,
            String forgotGuideDisplayYn,
            String otherLoginGuideDisplayYn,
            String otherLoginGuideText){

        return createDialog(title,negativeButtonTitle,forgotGuideDisplayYn,otherLoginGuideDisplayYn
                ,otherLoginGuideText,PatternState.PatternStateRemove);

    }

    /**
     * Starts in Validate: the current pattern is checked first, and on success the same instance
     * continues as a store flow.
     */
    public static PatternPrompt createChangePatternDialog(
            String title,
            String negativeButtonTitle,
            String forgotGuideDisplayYn,
            String otherLoginGuideDisplayYn,
            String otherLoginGuideText){

        return createDialog(title,negativeButtonTitle,forgotGuideDisplayYn,otherLoginGuideDisplayYn
                ,otherLoginGuideText,PatternState.PatternStateValidate);

    }

    /**
     * Starts in Sign: needs setMsgForSign and setRandomForSign, because onComplete passes msg and
     * rnd to generateSign.
     */
    public static PatternPrompt createGenerateSignDialog(
            String title,
            String negativeButtonTitle,
            String forgotGuideDisplayYn,
            String otherLoginGuideDisplayYn,
            String otherLoginGuideText)
    {
        return createDialog(title,negativeButtonTitle,forgotGuideDisplayYn,otherLoginGuideDisplayYn
                ,otherLoginGuideText,PatternState.PatternStateSign);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The setter fields live only in this instance, so it is kept across configuration changes.
        setRetainInstance(true);
        // No frame, plus the custom theme; onStart then also stretches the window to full screen.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyTheme_PatternPrompt);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View pView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_pattern, container, false);
        return pView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Arguments exist only when the instance was made through createDialog.
        Bundle args = getArguments();
        if(args == null){
            throw new IllegalStateException("No arguments found.");
        }

        // Reset each time the view is created, so a recreated view starts again from zero
        // mismatches.
        patternRegFailCnt = 0;

        // - Top Image
        topImage  = (ImageView) view.findViewById(R.id.profile_image);
        // Glide is bound to this fragment, so loading the animated logo follows the fragment's
        // lifecycle.
        Glide.with(this).asGif().load(R.raw.img_logo).into(topImage);

        // - Title
        titleTextView = view.findViewById(R.id.title_text);

        // - Set Pattern State
        if(args.containsKey(ARG_PATTERN_STATE)){
            String stateStr = getArguments().getString(ARG_PATTERN_STATE);
            // valueOf throws IllegalArgumentException if the stored name matches no constant.
            patternState =  PatternState.valueOf(stateStr);
        }
        else{
            throw new IllegalStateException(
                    "PatternState cannot be null.");
        }


        if(closeYn.equals("Y"))
            view.findViewById(R.id.btn_gnb_back).setVisibility(View.VISIBLE);
        else
            view.findViewById(R.id.btn_gnb_back).setVisibility(View.INVISIBLE);

        helpTextView = view.findViewById(R.id.help_txt);
        errorTextView = view.findViewById(R.id.error_txt);
      // - Set Title Text
        if(patternState == PatternState.PatternStateEntry)
        {
            // Entry stores and shows the same registration title.
            title = getString(R.string.pattern_reg_title);
            setTitleText(getString(R.string.pattern_reg_title));
            setHelpText(getString(R.string.pattern_help_reg_hint));
        }
        else if(patternState == PatternState.PatternStateValidate)
        {
            // Validate stores the change title for the confirmation message but shows the check
            // title on screen.
            title = getString(R.string.pattern_change_title);
            setTitleText(getString(R.string.pattern_check_title));
            setHelpText(getString(R.string.pattern_validate_hint));
        }
        else
        {
            // Reached by Sign and Remove. Only the exact title literal compared here gives the
            // remove title and keeps the back button as closeYn set it. Any other title, or none,
            // hides the back button and leaves the title field null.
            if(args.containsKey(ARG_TITLE)){
                if("패턴해지".equals(getArguments().getString(ARG_TITLE))) {
                    title = getString(R.string.pattern_remove_title);
                    setTitleText(getString(R.string.pattern_remove_title));
                }
                else{
                    view.findViewById(R.id.btn_gnb_back).setVisibility(View.INVISIBLE);
                    setTitleText(getString(R.string.pattern_check_title));
                }
            }
            else{
                view.findViewById(R.id.btn_gnb_back).setVisibility(View.INVISIBLE);
                setTitleText(getString(R.string.pattern_check_title));
            }
            setHelpText(getString(R.string.pattern_validate_hint));
        }

        // - Pattern Lock
        patternLockView = (PatternLockView) view.findViewById(R.id.pattern_lock_view);
        patternLockView.setAspectRatioEnabled(true);
        patternLockView.setAspectRatio(2);
        patternLockView.setViewMode(0);
        patternLockView.setInStealthMode(false);
        patternLockView.setTactileFeedbackEnabled(true);
        patternLockView.setInputEnabled(true);
        // This listener is the only entry point into the pattern flows; every drawing ends in its
        // onComplete.
        patternLockView.addPatternLockListener(mPatternLockViewListener);

        // Default size is half the screen width in pixels. For example, a 1440 px wide screen
        // gives 720 px, and the view is enlarged only when that half-width converts to more than
        // 280 dp.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 패턴 뷰 크기 재조정
        int patternLockViewSize = dm.widthPixels/2;
        int device_dpi_value = Util.INSTANCE.convertPixelToDp(getContext(),patternLockViewSize);

        if(device_dpi_value > 280){
            // Adds 75 dp, converted to pixels, and sets a square size. LinearLayout.LayoutParams
            // assumes the lock view sits in a LinearLayout.
            patternLockViewSize = patternLockViewSize + Util.INSTANCE.convertDpToPixel(getContext(), 75);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(patternLockViewSize, patternLockViewSize);
            patternLockView.setLayoutParams(lp);
        }

        // - Status Bar Back Button
        view.findViewById(R.id.btn_gnb_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Asks for confirmation before leaving. Only the right button reports onCancel and
                // dismisses this dialog; the left button's listener does nothing here.
                CustomDialog customDialog = new CustomDialog(getContext());
                customDialog.setCancelable(false);
                customDialog.setImageType(CustomDialog.DIALOG_IMAGE_TYPE.ERROR);
                customDialog.setMessage(title + PatternPrompt.this.getString(R.string.pattern_finish_msg));
                customDialog.setRightButton(R.string.done, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The callback is null-checked here, unlike the callbacks inside the
                        // pattern flows.
                        if(patternPromptCallback != null)
                        {
                            patternPromptCallback.onCancel();
                        }
                        dismiss();
                    }
                });
                customDialog.setLeftButton(R.string.discard, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {

                    }
                });
                customDialog.show();
            }
        });

        // - 패턴찾기 버튼 클릭
        if(getArguments().getString(ARG_FORGOT_GUIDE_DISPLAY_YN).equals("1"))
        {
            // Shown only when the argument is exactly "1"; any other value leaves the button's
            // layout default.
            setShowForgotPatternBtn(view);
        }

        // - 다른 인증 방법
        if(getArguments().getString(ARG_OTHER_LOGIN_GUIDE_DISPLAY_YN).equals("1"))
        {
            // Same "1" rule; the button label comes from its own argument.
            setShowOtherLoginBtn(view,getArguments().getString(ARG_OTHER_LOGIN_GUIDE_TEXT));
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // getDialog() is available from onStart onward; a missing window leaves the style's
        // defaults in place.
        Window window = getDialog().getWindow();
        if(window == null){
            return;
        }

        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Forces full screen and pins the window to the top, with the DialogAnimation style for
        // enter and exit.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        final WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP;
        params.windowAnimations = R.style.DialogAnimation;
        window.setAttributes(params);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * True only when all four views were found. onComplete and the Validate callbacks return early
     * when it is false.
     */
    private boolean checkInitialized()
    {
        return !(patternLockView == null || titleTextView == null || errorTextView == null || helpTextView == null);
    }

    /**
     * Besides setting the hint, this hides the error text. Callers that show both therefore call
     * setErrorText after it, as in the too-short and mismatch branches.
     */
    private void setHelpText(String text)
    {
        if(titleTextView != null)
        {
            helpTextView.setText(text);
        }

        if(errorTextView != null)
        {
            errorTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Makes the error line visible even for empty text, which is what onStarted passes.
     */
    private void setErrorText(String text){
        if(titleTextView != null)
        {
            errorTextView.setVisibility(View.VISIBLE);
        }

        if(errorTextView != null)
        {
            errorTextView.setText(text);
        }
    }

    /**
     * Also hides the error text, so, like setHelpText, it must come before any setErrorText in the
     * same update.
     */
    private void setTitleText(String text)
    {
        if(titleTextView != null)
        {
            titleTextView.setText(text);
        }

        if(errorTextView != null)
        {
            errorTextView.setVisibility(View.INVISIBLE);
        }
    }

    private PatternLockViewListener  mPatternLockViewListener = new PatternLockViewListener()
    {
        // Runs when a new drawing begins: the hint is cleared and the error line is left visible
        // but empty.
        @Override
        public void onStarted()
        {
            // 패턴 입력중 상태 클리어
            setHelpText("");
            setErrorText("");
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern)
        {
        }

        // Dispatches one finished drawing by patternState. Every path that hashes uses the same
        // patternToSha1, so a stored hash and a later check hash match for the same dot sequence.
        @Override
        public void onComplete(List<PatternLockView.Dot> pattern)
        {
            // - Pattern View 초기화 여부
            if(!checkInitialized())
            {
                return;
            }

            // - Journey
            if(patternState == PatternState.PatternStateEntry)
            {
                // [1] Entry Pattern
                if(pattern.size() < 4)
                {
                    // A pattern under four dots, for example three, is rejected: the drawing is
                    // cleared, the state stays Entry, and the error is set last so the hint call
                    // does not hide it.
                    if(patternLockView != null)
                    {
                        patternLockView.clearPattern();
                    }

                    setTitleText(getString(R.string.pattern_reg_title));
                    setHelpText(getString(R.string.pattern_help_reg_hint));
                    setErrorText(getString(R.string.error_pattern_min_link));
                }
                else
                {
                    // The first drawing is kept only as its hash in memory; nothing reaches the
                    // token library until the second drawing matches.
                    firstPattern = PatternLockUtils.patternToSha1(patternLockView,pattern);
                    if(patternLockView != null)
                    {
                        patternLockView.clearPattern();
                    }

                    // [1-1] Change State about Pattern Entry to Re-Entry
                    patternState = PatternState.PatternStateReEntry;
                    setTitleText(getString(R.string.pattern_reg_title));
                    setHelpText(getString(R.string.pattern_help_reg_re_hint));
                }
            }
            else if(patternState == PatternState.PatternStateReEntry)
            {

                // [2] Re-Entry Pattern
                String patternSha1 = PatternLockUtils.patternToSha1(patternLockView,pattern);
                // Both values come from patternToSha1; the comparison ignores case.
                if(firstPattern.equalsIgnoreCase(patternSha1))
                {
                    // [2-1] Match Pattern
                    setHelpText(getString(R.string.success_pattern));

                    if(patternLockView != null)
                    {
                        patternLockView.clearPattern();
                    }

                    // store credential
                    SafetokenPatternAuth safetokenPatternAuth = new SafetokenPatternAuth(getActivity());
                    // Stores the credential under the re-entered hash. A store error is passed on
                    // with -1 for both counts, and the dialog is not dismissed in either case.
                    safetokenPatternAuth.storeCredential(tokenClient,tokenRef, credential, patternSha1, new SafetokenPatternAuthCallback(){
                        @Override
                        public void onStoreCredential(){
                            patternPromptCallback.onStoreCredential();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg, int count){
                            patternPromptCallback.onError(errorCode, -1, -1);
                        }

                    });
                }
                else
                {
                    // [2-2] Mismatch Pattern
                    patternRegFailCnt = patternRegFailCnt + 1;
                    // Each mismatch raises the counter; the third mismatch, for example, shows the
                    // re-entry error followed by "(3/5)".
                    setTitleText(getString(R.string.pattern_reg_title));
                    setHelpText(getString(R.string.pattern_help_reg_re_hint));
                    String re_entry_err = getString(R.string.error_pattern_reg_re_hint);
                    setErrorText(String.format("%s (%d/%d)", re_entry_err, patternRegFailCnt, PATTERN_MAX_FAIL_COUNT));

                    // Occur 3003 Pattern Registration maximum fail error
                    if(patternRegFailCnt == PATTERN_MAX_FAIL_COUNT)
                    {
                        // On the fifth mismatch the state stays ReEntry, the drawing is not
                        // cleared, and after delayTime onError receives 3003 with counts 5 and 5.
                        // The dialog is left for the callback to handle.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                patternPromptCallback.onError(3003,patternRegFailCnt,PATTERN_MAX_FAIL_COUNT);
                            }
                        }, delayTime);
                    }
                    else
                    {
                        // [2-2-1] Stay in Re-Entry state
                        patternState = PatternState.PatternStateReEntry;
                        if(patternLockView != null)
                        {
                            patternLockView.clearPattern();
                        }
                    }
                }
            }
            else if(patternState == PatternState.PatternStateValidate)
            {
                // [3] Validate Pattern
                String patternSha1 = PatternLockUtils.patternToSha1(patternLockView,pattern);
                SafetokenPatternAuth safetokenPatternAuth = new SafetokenPatternAuth(getActivity());
                // The library checks the hash against the stored credential; success hands back
                // that credential.
                safetokenPatternAuth.validatePattern(tokenClient, tokenRef, patternSha1, new SafetokenPatternAuthCallback()
                {
                    @Override
                    public void onValidatePattern(String credential)
                    {
                        if(!checkInitialized()) return;

                        // Keeps the returned credential so the following Entry and ReEntry steps
                        // store it again under the new pattern.
                        PatternPrompt.this.credential = credential;
                        // modify journey.
                        patternState = PatternState.PatternStateEntry;

                        // [3-1] Success validate current pattern
                        if(patternLockView != null)
                        {
                            patternLockView.clearPattern();
                        }
                        setTitleText(getString(R.string.pattern_reg_title));
                        setHelpText(getString(R.string.pattern_help_reg_hint));
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, final int count)
                    {
                        if(!checkInitialized()) return;

                        if(patternLockView != null)
                        {
                            patternLockView.clearPattern();
                        }

                        // Only -10003 goes through the fail-count handling; any other code goes
                        // straight to onError with -1 counts and no message on screen.
                        if(errorCode != -10003)
                        {
                            patternPromptCallback.onError(errorCode, -1, -1);
                            return;
                        }

                        // [3-2] 현재 패턴 틀림 & 패턴 오류횟수 >= 5
                        if(count >= PATTERN_MAX_FAIL_COUNT)
                        {
                            // The count comes from the library, not patternRegFailCnt. For
                            // example, a count of 5 shows the exceed message and calls
                            // onExceedFail(5, 5) after the delay, while a count of 2 shows "(2/5)"
                            // and lets the user try again.
                            setErrorText(getString(R.string.error_exceed_pattern_fail));
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    patternPromptCallback.onExceedFail(count, PATTERN_MAX_FAIL_COUNT);
                                }
                            }, delayTime);
                        }
                        else
                        {
                            // [3-3] 현재 패턴 틀림 & 패턴 오류횟수 < 5
                            setHelpText(getString(R.string.pattern_validate_hint));
                            String re_entry_err = getString(R.string.error_pattern_reg_re_hint);
                            setErrorText(String.format("%s (%d/%d)", re_entry_err, count, PATTERN_MAX_FAIL_COUNT));
                        }
                    }
                });
            }
            else if(patternState == PatternState.PatternStateSign)
            {
                // [4] Authentication/Signature Generation
                if(pattern.size() < 4)
                {
                    if(patternLockView != null)
                    {
                        patternLockView.clearPattern();
                    }
                    // Recomputes the same title that onViewCreated chose, so the too-short error
                    // does not change the heading.
                    if(getArguments().containsKey(ARG_TITLE))
                    {
                        if("패턴해지".equals(getArguments().getString(ARG_TITLE)))
                            setTitleText(getString(R.string.pattern_remove_title));
                        else
                            setTitleText(getString(R.string.pattern_check_title));
                    }
                    else
                    {
                        setTitleText(getString(R.string.pattern_check_title));
                    }
                    setHelpText(getString(R.string.pattern_validate_hint));
                    setErrorText(getString(R.string.error_pattern_min_link));
                }
                else
                {
                    // Signing needs at least four dots, the same rule as registration.
                    String patternSha1 = PatternLockUtils.patternToSha1(patternLockView,pattern);

                    SafetokenPatternAuth safetokenPatternAuth = new SafetokenPatternAuth(getActivity());

                    // With no message, nothing is signed and no callback fires for this drawing.
                    if(msg == null) return;
                    // The message is converted with String.getBytes() in the default charset, and
                    // the original String is passed back with the proof.
                    safetokenPatternAuth.generateSign(tokenClient, tokenRef,
                            rnd, msg.getBytes(), patternSha1, false,
                            new SafetokenPatternAuthCallback(){
                                @Override
                                public void onGenerateSign(final SafetokenProof proof){
                                    setHelpText(getString(R.string.success_pattern));
                                    if(patternLockView != null)
                                    {
                                        patternLockView.clearPattern();
                                    }

                                    patternPromptCallback.onGenerateSign(proof, msg);

                                }

                                @Override
                                public void onError(int errorCode, String errorMsg, final int count){
                                    if(patternLockView != null)
                                    {
                                        patternLockView.clearPattern();
                                    }

                                    // Same fail-count split as Validate, but the count text is
                                    // formatted with no space before the parenthesis.
                                    if (errorCode == -10003) {
                                        if (count >= PATTERN_MAX_FAIL_COUNT) {
                                            setErrorText(getString(R.string.error_exceed_pattern_fail));
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    patternPromptCallback.onExceedFail(count, PATTERN_MAX_FAIL_COUNT);
                                                }
                                            }, delayTime);

                                        } else {
                                            String error_pattern = getString(R.string.error_pattern);
                                            setErrorText(String.format("%s(%d/%d)", error_pattern, count, PATTERN_MAX_FAIL_COUNT));

                                        }
                                    } else {
                                        patternPromptCallback.onError(errorCode, -1, -1);
                                    }
                                }


                    });
                }
            }
            else if(patternState == PatternState.PatternStateRemove)
            {
                // [5] Remove
                String patternSha1 = PatternLockUtils.patternToSha1(patternLockView,pattern);

                SafetokenPatternAuth safetokenPatternAuth = new SafetokenPatternAuth(getActivity());
                // Removal is authorized by the hash of this drawing; there is no length check in
                // this branch.
                safetokenPatternAuth.removeCredential(tokenClient, tokenRef, patternSha1, new SafetokenPatternAuthCallback(){

                    @Override
                    public void onRemoveCredential(){
                        if(patternLockView != null)
                        {
                            patternLockView.clearPattern();
                        }

                        patternPromptCallback.onRemoveCredential();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, final int count ){

                        if(patternLockView != null)
                        {
                            patternLockView.clearPattern();
                        }

                        // -10003 uses the reported count against the limit; any other code is
                        // passed on with -1 counts.
                        if(errorCode == -10003)
                        {

                            if (count >= PATTERN_MAX_FAIL_COUNT) {
                                setErrorText(getString(R.string.error_exceed_pattern_fail));
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        patternPromptCallback.onExceedFail(count, PATTERN_MAX_FAIL_COUNT);
                                    }
                                }, delayTime);

                            } else {
                                String error_pattern = getString(R.string.error_pattern);
                                setErrorText( String.format("%s(%d/%d)", error_pattern, count, PATTERN_MAX_FAIL_COUNT));
                            }
                        }
                        else
                        {
                            patternPromptCallback.onError(errorCode, -1, -1);
                        }

                    }
                });

            }
        }

        @Override
        public void onCleared()
        {

        }
    };

    /**
     * The forgot-pattern button reports code 9998 through onError and then dismisses this dialog.
     */
    private void setShowForgotPatternBtn(View view)
    {
        View findPatternLL = view.findViewById(R.id.forget_pattern_btn);
        findPatternLL.setVisibility(View.VISIBLE);
        findPatternLL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(patternPromptCallback!= null)
                {
                    patternPromptCallback.onError(9998, -1, -1);
                }
                dismiss();
            }
        });
    }

    /**
     * The other-login button shows the given label, reports code 9997 through onError, and then
     * dismisses.
     */
    private void setShowOtherLoginBtn(View view,String otherLoginTitle)
    {
        View otherLoginLL = view.findViewById(R.id.other_login_btn);
        otherLoginLL.setVisibility(View.VISIBLE);
        TextView otherLoginTextView = view.findViewById(R.id.other_login_title);
        otherLoginTextView.setText(otherLoginTitle);
        otherLoginLL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(patternPromptCallback != null)
                {
                    patternPromptCallback.onError(9997, -1, -1);
                }
                dismiss();
            }
        });
    }

}
