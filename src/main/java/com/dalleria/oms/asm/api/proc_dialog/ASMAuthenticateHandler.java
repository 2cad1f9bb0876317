/*
 * Runs one authenticate request as a numbered state machine. handleMessage switches on the stage
 * number, and each stage ends by sending the next stage number back to this object, so stages run
 * as separate message callbacks rather than as one call chain. Stage 1 parses the JSON request,
 * loads the authenticator, picks a dialog helper and chooses between cached-token and interactive
 * verification; later stages confirm any transaction content, build a sign command from the hashed
 * challenge and the caller's key handles, sign it, and let the user pick one key when asked. Both
 * databases hold one open transaction from stage 1 until stage 13, which commits only on status 0,
 * ends both transactions and hands the JSON response to the activity.
 */
package com.dalleria.oms.asm.api.proc_dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.api.ASMAuthProc;
import com.dalleria.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessOSFingerDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessOSFingerTeeDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessPinDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessSPassDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessSilentDlgHelper;
import com.dalleria.oms.asm.api.dialog.samsungpass.SPassManagerActivitry;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.FingerKeyChain;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.FingerKeyChainRSA;
import com.dalleria.oms.asm.command.AuthenticateIn;
import com.dalleria.oms.asm.command.AuthenticateOut;
import com.dalleria.oms.asm.command.AuthenticateRequest;
import com.dalleria.oms.asm.command.AuthenticateResponse;
import com.dalleria.oms.asm.command.Transaction;
import com.dalleria.oms.asm.context.AdditionalInfoContext;
import com.dalleria.oms.asm.context.CustomChallengeContext;
import com.dalleria.oms.asm.context.CustomCmdsContext;
import com.dalleria.oms.asm.context.ExtensionContext;
import com.dalleria.oms.asm.AsmConstants;
import com.dalleria.oms.asm.storage.AuthInfoRecord;
import com.dalleria.oms.asm.storage.AsmDatabase;
import com.dalleria.oms.asm.storage.StringDecoder;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.auth.database.AuthenticatorRecord;
import com.dalleria.oms.auth.database.AuthDatabase;
import com.dalleria.oms.auth.assertion.AuthResponseBuilder;
import com.dalleria.oms.auth.assertion.TokenVerifier;
import com.dalleria.oms.auth.tlv.SignCommand;
import com.dalleria.oms.auth.tlv.AuthResponse;

import etri.fido.auth.common.AuthException;
import etri.fido.utility.Base64URLHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

import support.text.codec.ResourceStrings;

import setting.RaonLog;

public class ASMAuthenticateHandler extends ASMAuthProc{

	private final static String TAG = ASMAuthenticateHandler.class.getSimpleName();
	
	/**
	 * Stage numbers double as Message.what values; 0 is not a stage, and handleMessage treats it
	 * as "the stage currently recorded".
	 */
	public final static int Stage01_Start = 1;
	public final static int Stage02_VerifyUVToken = 2;
	public final static int Stage03_VerifyUser = 3;
	public final static int Stage04_CheckUserVerification = 4;
	public final static int Stage05_CheckTransactionContent = 5;
	public final static int Stage06_CheckUserConfirmTC = 6;
	public final static int Stage07_GenerateSignCmd = 7;
	public final static int Stage08_CallAuthSign = 8;
	public final static int Stage09_CheckSignCmdResp = 9;
	public final static int Stage10_SelectOneKeyHandle = 10;
	public final static int Stage11_CheckKeyHandleSelection = 11;
	public final static int Stage12_GenerateAuthenticateOut = 12;
	public final static int Stage13_ReturnAuthenticateResponse = 13;
    public final static int Stage14_ResetEnrollment = 14;
    /**
     * Set to 1 by createDlgHelper for the TEE finger helpers. When it equals
     * AsmConstants.STATE_FLAG, stage 1 jumps straight to transaction content, and stages 8 and 9
     * take the key-chain signing path with dialog round trips.
     */
    int handlerType = 0;


	// parameters from constructor
	private String m_strRequest;
	/**
	 * Filled by setContext, not the constructor; stage 1 passes it to the dialog helper and token
	 * checks, and signing and the caller/persona lookups use it, so it must be set before
	 * startStage.
	 */
	private Context m_context;

	AuthDatabase m_authDbHelper;
	AsmDatabase m_asmDbHelper;
	
	// data got when execute beginning
	AuthenticateRequest m_request;
	AuthInfoRecord m_authenticator;
	
	// data got in asm dialog stage
	ASMAccessDlgHelper m_dlgHelper;
    ASMAccessDlgSDKHelper m_dlgSDKHelper;
    /**
     * Chosen once in stage 1 from the authenticator id. True means m_dlgHelper drives the dialogs
     * and false means m_dlgSDKHelper does; later branches test this flag rather than null-checking
     * the helpers.
     */
    boolean m_isDlgHelper;
	
	// Got Key Handle Array from AsmDatabase with aapid
	String mSelectedAaid;
	/**
	 * Decoded key handles filled in stage 7; stage 11 shrinks it to the single handle the user
	 * picked before signing again.
	 */
	byte[][] m_keyHandles;
	
	// State Machine
	int m_currentStage;
	
	// Store AuthenticateIn Object from Framework
	AuthenticateIn m_authenticateIn;
	
	// Store Transaction Object
	Transaction m_transaction;
	private AuthenticateOut m_authenticateOut;
	
	/**
	 * Wrap key returned by the verification dialog in stage 4; the non-TEE signing call in stage 8
	 * consumes it and then zero-fills it, so the bytes do not stay in memory after signing.
	 */
	byte[] m_tmpWrapKey;
	/**
	 * Read from AsmDatabase in stage 1, replaced by the dialog's "uvtoken" in stage 4 and saved
	 * back, then placed in the sign command's trailer.
	 */
	byte[] m_uvToken;
	/**
	 * Captured from any incoming message that carries the token entry; stage 13 adds it to the
	 * response extras and clears it, so it is sent at most once.
	 */
	private String AUTH_TOKEN;
	private Bundle mAddInfo;
	private ASMProcessorActivity m_activity;
	/**
	 * Set together with m_newCustomChallenge only when stage 7 rebuilds a custom challenge; stage
	 * 13 returns each one only when it is non-null.
	 */
	String m_finalChallenge;
	String m_newCustomChallenge;
	/**
	 * Kept after encoding so that stage 11 can swap the key-handle entries and re-encode without
	 * rebuilding the challenge or the access token.
	 */
	SignCommand m_signCmd;
	byte[] m_signCmdTLV;
	byte[] m_signRespTLV;
	AuthResponse m_signResp;
	/**
	 * One-slot out-parameter for the key-chain signing call. Stage 8 clears the slot before the
	 * call and treats a filled slot afterwards as a reason to reopen the input dialog with that
	 * key id.
	 */
	byte[][] m_keyId = new byte[1][0];

	// Restarts the authentication flow from the first stage
	Handler handlerTest = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs the whole flow again from stage 1, synchronously, inside this message callback.
			ASMAuthenticateHandler.this.startStageTest();
		}
	};
	
	
	/**
	 * Only stores collaborators. No database work starts until stage 1, and m_context stays null
	 * until setContext is called.
	 */
	public ASMAuthenticateHandler(ASMProcessorActivity activity, String request, AsmDatabase asmDb, AuthDatabase authDb) {
		m_activity = activity;
		m_strRequest = request;
		m_asmDbHelper = asmDb;
		m_authDbHelper = authDb;
		m_dlgSDKHelper = null;
		m_tmpWrapKey = null;
	}

   /**
    * Reports the last stage entered. After the SDK enrollment reset in stage 1 it reads 14 while
    * the flow waits for the next message.
    */
   public int getCurrentStage() {
        return m_currentStage;
    }
	
	/**
	 * Optional. When null, stage 1 adds no transaction, device or job fields, and stage 7 signs
	 * the plain final challenge.
	 */
	AdditionalInfoContext m_additionalInfoContext;
	/**
	 * Result placed in the response by stage 13. The value 0 means success and is the only value
	 * that commits the database transactions; each failure branch sets this field just before
	 * jumping to stage 13.
	 */
	private short m_statusCode;

	/**
	 * Calls handleMessage directly, so stage 1 runs on the caller's thread and only the stages
	 * after it go through the message queue.
	 */
	public void startStage() {
		Message msg = new Message();
		msg.what = Stage01_Start;
		handleMessage(msg);
	}

	@Override
	public void handleMessage(Message msg) {
			
		// Message.getData creates an empty Bundle when none is attached, so mdata is never null
		// here; stage 13 relies on this when it reads lockstatusinfo.
		Bundle mdata = msg.getData();
		if(mdata != null)
		{
	
			// Any message carrying the token entry refreshes AUTH_TOKEN, whichever stage it
			// targets.
			if(mdata.getString(StringDecoder.decode("")) != null)
			{
				AUTH_TOKEN = mdata.getString(ResourceStrings.decode(""));
			}
	
		}
		// Routes a what of 0 to the recorded stage. For example, a callback posted with what 0
		// while m_currentStage is 3 is handled as stage 3, and after the SDK reset it lands in
		// stage 14.
		if (msg.what == 0) msg.what = m_currentStage;
        RaonLog.i(TAG,StringDecoder.decode("") + msg.what);
		
		switch (msg.what) {
		case Stage01_Start:
			// Both transactions stay open across later messages and are ended only in stage 13, so
			// every way out of the flow has to pass through stage 13.
			m_currentStage = Stage01_Start;
			m_authDbHelper.beginTransaction();
			m_asmDbHelper.beginTransaction();
			
			// A request that fails to parse gives null and ends with status 1 before any helper
			// exists.
			m_request = createAuthenticateRequest();
			if (m_request == null) {
				m_statusCode = 1;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				break;
			}
			m_authenticateIn = m_request.getArgs();

			short auth_index = m_request.getAuthenticatorIndex();
			// Looks up the authenticator by the index carried in the request; an unknown index
			// gives null and status 1.
			m_authenticator = m_asmDbHelper.getAuthenticatorInfoByIndex(auth_index);
			if (m_authenticator == null) {
				m_statusCode = 1;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				break;
			}
			
			
			// Both helper factories return null when a helper already exists on this object, so
			// running stage 1 a second time on the same handler ends with status 1.
			m_isDlgHelper = ASMAccessDlgHelper.isPreDlgHelper(m_authenticator.getTrId());
			if (m_isDlgHelper) {
                m_dlgHelper = createDlgHelper(m_authenticator.getTrId());
                if (m_dlgHelper == null) {
                    m_statusCode = 1;
                    sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    break;
                }
                m_dlgHelper.setContext(m_context);
            } else {
                m_dlgSDKHelper = createDlgSDKHelper(m_authenticator.getTrId());
                if (m_dlgSDKHelper == null) {
                    m_statusCode = 1;
                    sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    break;
                }
            }
			
			// Only the first key id is copied into the dialog extras; stage 7 uses all of them
			// when looking up key handles.
			String[] keyIds = m_authenticateIn.getKeyIDs();
			if(mAddInfo == null) {
                mAddInfo = new Bundle();
            }
            if(m_authenticator.getTrId().equals("") || m_authenticator.getTrId().equals(""))
            {
                mAddInfo.putString("aaid", m_authenticator.getTrId());
            }
			if (keyIds != null && keyIds.length > 0) {
				mAddInfo.putString("key_id", keyIds[0]);
				RaonLog.i(TAG, ResourceStrings.decode("") + keyIds[0]);
			}
			

			// Loads the authenticator record by its id bytes and passes the record's public key to
			// the dialog helper as "wrap_key".
			AuthenticatorRecord record = m_authDbHelper.loadAuthenticator(m_authenticator.getTrId().getBytes());

			mAddInfo.putByteArray("wrap_key", record.getPublicKey());
			
			if (m_additionalInfoContext != null) {
				mAddInfo.putString("transaction_id", m_additionalInfoContext.getTrId());
				mAddInfo.putString("device_id",m_additionalInfoContext.getDeviceId());
				mAddInfo.putString("packageNm", m_additionalInfoContext.getPackageNm());
				mAddInfo.putString("aaid",m_authenticator.getTrId());
				mAddInfo.putString("serviceURL", m_additionalInfoContext.getServiceURL());
				mAddInfo.putString("job", m_additionalInfoContext.getJob());
			}
			
			
			
			// Helper path: two rejections, both status 239. Either isEvaluate fails, or the
			// authenticator is not enrolled, in which case enrollment is reset first.
			if(m_isDlgHelper) {
			    if (!m_dlgHelper.isEvaluate(mAddInfo)) {
	                m_statusCode = 239;
                    sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    break;
	            }
	            if (!m_dlgHelper.isEnrollment(mAddInfo)){
                    m_dlgHelper.resetEnrollment(m_authenticator.getTrId(), false, mAddInfo);
                    m_statusCode = 239;
                    sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    break;
                }
			} else {
			    // The SDK path does not end at once: it starts the reset, records stage 14 and
			    // waits. The next message with what 0 runs stage 14, which reports 239.
			    if(!m_dlgSDKHelper.isEnrollment(mAddInfo)) {
			        m_dlgSDKHelper.resetEnrollment(msg.getData(), mAddInfo);
                    m_currentStage = Stage14_ResetEnrollment;
			        break;
			    }
			}
			
			m_uvToken = m_asmDbHelper.getUvToken(m_authenticator.getTrId());
		
		   
			// In TEE flag mode no user verification happens here; the input dialog is driven from
			// stage 8 while signing.
			if (handlerType == AsmConstants.STATE_FLAG)
			{
				sendEmptyMessage(Stage05_CheckTransactionContent);
				
			}
			else
			{
				// A key registered with TokenVerifier always gets full verification, even when a
				// token is cached. Otherwise a cached uvToken is tried first in stage 2, and
				// without one the flow goes straight to stage 3.
				if (new TokenVerifier().isKeyRegistered(m_context, m_authenticator.getTrId().getBytes())) {
					sendEmptyMessage(Stage03_VerifyUser);	
				} else {
					if (m_uvToken != null) {
						sendEmptyMessage(Stage02_VerifyUVToken);
					} else {
						sendEmptyMessage(Stage03_VerifyUser);
					}
				}
			}
			break;
		case Stage02_VerifyUVToken:
			m_currentStage = Stage02_VerifyUVToken;
			TokenVerifier tokenVerifier = new TokenVerifier();
			// A failed token check falls back to interactive verification instead of ending the
			// flow.
			if (tokenVerifier.verifyToken(m_context, m_uvToken, m_authenticator.getTrId().getBytes())) {
				sendEmptyMessage(Stage05_CheckTransactionContent);
			} else {
				sendEmptyMessage(Stage03_VerifyUser);
			}
			break;
			
		case Stage03_VerifyUser:
			m_currentStage = Stage03_VerifyUser;
			
            // Status 1 is reported only when the message carries no data, which is the case for
            // the empty messages sent from stages 1 and 2.
            if (msg.getData().size() == 0) {
                sendASMStatus(1);
            }

			// This stage only opens the dialog and returns; the flow resumes when a later message
			// arrives carrying the dialog's result.
			if (m_isDlgHelper) {
                m_dlgHelper.openAuthenticateInputDialog(m_authenticator.getTrId().getBytes(), msg.getData(), mAddInfo);
                break;
            }
			
			m_dlgSDKHelper.openAuthDlg(msg.getData(), 5, mAddInfo);
			break;
		case Stage04_CheckUserVerification:
			m_currentStage = Stage04_CheckUserVerification;

			Bundle bundle = msg.getData();
			// A wrap key is kept only when present, so an earlier key survives a callback that
			// omits it.
			byte[] tmp = bundle.getByteArray(StringDecoder.decode(""));
			if (tmp != null) {
				m_tmpWrapKey = tmp;
			}
			
			// Flags are tested in a fixed order and the first set flag decides the status: cancel
			// gives 3, verify failure 254, license 252, custom key 239, wrap 253. For example,
			// with both usercancel and verifyfail set, the status is 3.
			if (bundle.getBoolean("usercancel")) {
			    m_statusCode = 3;
			    sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				break;
			}
			if (bundle.getBoolean("samsungfail")) {
				// The vendor failure code is offset by 10000 and cast to short, so code 5 becomes
				// 10005, while a code of 30000 would wrap to -25536.
				short samsungErrCode = bundle.getShort("samsungfailcode");
				m_statusCode = (short)(samsungErrCode + 10000);
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				break;
			}
			if (bundle.getBoolean("verifyfail")) {
			    m_statusCode = 254;
			    // Only this failure forwards the dialog's lockstatusinfo, carried in the message
			    // data, so that stage 13 can copy it into the response bundle.
			    Message m = new Message();
			    Bundle tmpBundle = new Bundle();
			    tmpBundle.putString("lockstatusinfo", bundle.getString("lockstatusinfo"));
			    m.setData(tmpBundle);
                m.what = Stage13_ReturnAuthenticateResponse;
                this.sendMessage(m);
				break;
			}
			
			if (bundle.getBoolean("licensefail")) {
                m_statusCode = 252;
                sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                break;
             }
			
			if (bundle.getBoolean("customkeyfail")) {
			    m_statusCode = 239;
			    sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                break;
			}
			if(bundle.getBoolean("wrapfail")) {
			     m_statusCode = 253;
			     sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
			     break;
			 }
			if (bundle.getBoolean("networkerror")) {
                // A missing code defaults to -1, which is then reported as status -1.
                m_statusCode = (short)bundle.getInt(ResourceStrings.decode(""), -1);
			    sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
			    break;
			}
			if (bundle.getBoolean("internalerror")) {
			    m_statusCode = bundle.getShort("internalerrorcode", (short)0);
			    // A missing or zero code is turned into 1, so an internal error can never be
			    // reported as the success value 0.
			    if (m_statusCode == 0) {
			        m_statusCode = 1;
			    }
			    sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                break;
			}

			// The token from the dialog replaces the cached one and must be saved before
			// continuing; a failed save ends with status 1.
			m_uvToken = bundle.getByteArray("uvtoken");
			
			if (m_asmDbHelper.updateUvToken(m_authenticator.getTrId(), m_uvToken) == false) {
			    m_statusCode = 1;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				break;
			}
			sendEmptyMessage(Stage05_CheckTransactionContent);

			break;
		case Stage05_CheckTransactionContent:
			m_currentStage = Stage05_CheckTransactionContent;
			
			Transaction[] transactions = m_authenticateIn.getTransaction();

			// With no transactions the flow goes straight to the sign command, and m_transaction
			// stays null, so no aux data is attached.
			if (transactions == null) {
				sendEmptyMessage(Stage07_GenerateSignCmd);				
				break;
			}

			// Only the first transaction is used. Its base64url content is decoded for a text or
			// image confirm dialog, and any other content type ends with status 1; the user's
			// answer arrives as a separate message.
			m_transaction = selectTransaction(transactions);
			if ("text/plain".equalsIgnoreCase(m_transaction.getContentType())) 
			{

				String Stransaction = new String(Base64URLHelper.decode(m_transaction.getContent()));
				m_activity.openTransactionContentConfirmDialog(Stransaction);
				
			} 

			else if ("image/png".equalsIgnoreCase(m_transaction.getContentType())) 
			{
				byte[] Ctransaction = Base64URLHelper.decode(m_transaction.getContent());
				m_activity.openTransactionImageConfirmDialog(Ctransaction);

			} 
			else 
			{
				m_statusCode = 1;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				break;
			}


			
			break;
		case Stage06_CheckUserConfirmTC:
			m_currentStage = Stage06_CheckUserConfirmTC;
			bundle = msg.getData();

			// Bundle.getBoolean returns false for a missing key, so a reply without "userconfirm"
			// counts as a rejection with status 3.
			if(bundle.getBoolean("userconfirm") == false)
			{
			    m_statusCode = 3;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				break;
			}
			

			sendEmptyMessage(Stage07_GenerateSignCmd);
			break;
		case Stage07_GenerateSignCmd:// Generate Sign Cmd
			m_currentStage = Stage07_GenerateSignCmd;
			byte[] KHAccessToken = createKHAccessToken(m_authenticator.getTrId());
			if (KHAccessToken == null) {
				m_statusCode = 1;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				break;
			}
			String customchallenge = null;
			if (m_additionalInfoContext != null) {
				customchallenge = m_additionalInfoContext.getCustomChallenge();
			}
			String finalChallenge;
			// Without a custom challenge, the request's final challenge is signed as is, and stage
			// 13 adds no challenge extras.
			if (customchallenge == null) {
				finalChallenge = m_authenticateIn.getFinalChallenge();
			} else {
				String plainchallenge = m_authenticateIn.getFinalChallenge();
				
				CustomChallengeContext context = CustomChallengeContext.fromJSON(customchallenge);
				ExtensionContext extension = new ExtensionContext();
				String jobType = m_additionalInfoContext.getJobType();				
				RaonLog.i(TAG, StringDecoder.decode("") + jobType);
				// The job type picks the extension command. issueCert and updateCert carry the
				// certificate and p7Sign carries the sign data; any other value, null included,
				// falls back to revokeCert with no payload.
				if ("issueCert".equalsIgnoreCase(jobType)) {
					extension.setCommand("issueCert");
					extension.setCertificate(SPassManagerActivitry.CERTIFICATE);
					
				} else if ("p7Sign".equalsIgnoreCase(jobType)) {
					extension.setCommand("p7Sign");
					extension.setSignedData(SPassManagerActivitry.SIGN_DATA);
					
				} else if ("updateCert".equalsIgnoreCase(jobType)) {
					extension.setCommand("updateCert");
					extension.setCertificate(SPassManagerActivitry.CERTIFICATE);
					
				} else {
					extension.setCommand("revokeCert");
					
				}
				// The extension is wrapped as a command list, stored base64 in the custom
				// challenge, and the final challenge is rebuilt from the plain one plus the
				// updated custom challenge.
				CustomCmdsContext cmdContext = new CustomCmdsContext();
				cmdContext.addCommand(extension.getObject());
				context.setExtension(cmdContext.toJSONB64());
				finalChallenge = ASMUtility.getNewFinalChallengeParmas(plainchallenge, context.getCustomChallenge());
				m_finalChallenge = finalChallenge;	
				m_newCustomChallenge = context.toJSON();
			}
			
			// The challenge is UTF-8 encoded and hashed with SHA-256; only the 32-byte hash goes
			// into the command payload.
			byte[] aChallenge = hashFinalChallenge(finalChallenge);
			if (aChallenge == null) {
				m_statusCode = 1;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				break;
			}
			m_keyHandles = getKeyHandles(m_authenticator.getTrId());
			// Finding no matching key handle reports 239 rather than 1.
			if (m_keyHandles == null) {
				RaonLog.e(TAG, ResourceStrings.decode(""));
				m_statusCode = 239;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				break;
			}
			
			
			
			// m_keyHandles must be filled first because createSignCmdTLV reads the field rather
			// than taking it as a parameter.
			m_signCmdTLV = createSignCmdTLV(aChallenge, KHAccessToken);
			if (m_signCmdTLV == null) {
				m_statusCode = 1;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				break;
			}

			
			
			RaonLog.i(TAG, StringDecoder.decode(""));
			sendEmptyMessage(Stage08_CallAuthSign);
			
			
			break;
		case Stage08_CallAuthSign:
			m_currentStage = Stage08_CallAuthSign;
			AuthResponseBuilder signer = new AuthResponseBuilder();
			
			
			// TEE round trip: a message carrying resultCode reopens the input dialog. One with
			// final_result set signs and moves on after the error check. Otherwise a trial sign
			// runs, and a key id written into m_keyId reopens the dialog instead of continuing.
			if(handlerType == AsmConstants.STATE_FLAG)
			{
				bundle = msg.getData();
				if(bundle.containsKey("resultCode"))
				{
					m_dlgHelper.openAuthenticateInputDialog(m_authenticator.getTrId().getBytes(), bundle, null);
					break;
				}
				else
				{
					if(bundle.getBoolean("final_result"))
					{
						if(isErrorBundle(msg)) {
							break;
						}
						
						 // Which key-chain singleton signs depends on mSelectedAaid, as set by
						 // createDlgHelper.
						 if (mSelectedAaid == "") {
	                            m_signRespTLV = signer.processRequestWithTee(m_context, m_signCmdTLV, FingerKeyChainRSA.getInstance(), m_keyId);
	                        } else {
	                            m_signRespTLV = signer.processRequestWithTee(m_context, m_signCmdTLV, FingerKeyChain.getInstance(), m_keyId);
	                        }
						 
						 
						sendEmptyMessage(Stage09_CheckSignCmdResp);
						break;
					}
					else
					{
						// Clearing the slot first means a non-null value after the call can only
						// have come from this call.
						m_keyId[0] = null;
						if (mSelectedAaid == "") {
						    m_signRespTLV = signer.processRequestWithTee(m_context, m_signCmdTLV, FingerKeyChainRSA.getInstance(), m_keyId);
						} else {
						    m_signRespTLV = signer.processRequestWithTee(m_context, m_signCmdTLV, FingerKeyChain.getInstance(), m_keyId);
						}
					
						
						
						// When no key id comes back, control leaves the TEE branch and goes on to
						// stage 9, as in the final pass.
						if (m_keyId[0] != null) {
                            sendASMStatus(1);
                            bundle.putByteArray(ResourceStrings.decode(""), m_keyId[0]);
                            m_dlgHelper.openAuthenticateInputDialog(m_authenticator.getTrId().getBytes(), bundle,null);
                            break;
						}
					}
				}
				
				
			}
			else
			{
				m_signRespTLV = signer.processRequest(m_context, m_signCmdTLV, m_tmpWrapKey);
				if (m_tmpWrapKey != null) Arrays.fill(m_tmpWrapKey, (byte)0);
			}
			sendEmptyMessage(Stage09_CheckSignCmdResp);
			
			
			
			break;
		case Stage09_CheckSignCmdResp:
			m_currentStage = Stage09_CheckSignCmdResp;
			
			if(handlerType == AsmConstants.STATE_FLAG)
			{
				// In TEE mode the same message may carry a dialog error, which ends the flow
				// before the response is parsed.
				if(isErrorBundle(msg)) {
					break;
				}
			}

			try {
				// A response that cannot be parsed ends with status 1.
				m_signResp = AuthResponse.parse(m_signRespTLV);
			} catch (AuthException e) {
				m_statusCode = 1;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				break;
			}
			short status = m_signResp.getStatus();
			// A nonzero authenticator status is translated by getASMErrorCode rather than passed
			// through.
			if (status != 0) {
				m_statusCode = getASMErrorCode(m_signResp.getStatus());
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				break;
			}

			// A response that carries entries is treated as a request for the user to choose one;
			// without entries the assertion is ready.
			if (m_signResp.getEntries() != null) {
				sendEmptyMessage(Stage10_SelectOneKeyHandle);
			} else {
				sendEmptyMessage(Stage12_GenerateAuthenticateOut);
			}
			break;
		case Stage10_SelectOneKeyHandle:
			m_currentStage = Stage10_SelectOneKeyHandle;
			// The user's choice comes back as a later message, handled by stage 11.
			m_activity.openSelectUserNameDialog(m_signResp.getEntries());
			break;


		case Stage11_CheckKeyHandleSelection:
		    m_currentStage = Stage11_CheckKeyHandleSelection;
		    bundle = msg.getData();
			if(bundle.getBoolean("usercancel"))
			{
			    m_statusCode = 3;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				break;
			}

			// The index must lie within m_keyHandles. A missing "usernameindex" reads as 0, which
			// selects the first handle.
			int index = bundle.getInt("usernameindex");

			// The command is re-encoded with only the chosen handle and sent back through stage 8
			// for a second signing pass.
			m_keyHandles = new byte[][] { m_keyHandles[index] };
			m_signCmd.setEntries(m_keyHandles);
			try {
				m_signCmdTLV = m_signCmd.encode();
			} catch (AuthException e) {
				e.printStackTrace();
				m_statusCode = 1;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				break;
			}
			
			sendEmptyMessage(Stage08_CallAuthSign);
			break;

		case Stage12_GenerateAuthenticateOut:
			m_currentStage = Stage12_GenerateAuthenticateOut;			
			m_authenticateOut = new AuthenticateOut();
			// The assertion scheme comes from the authenticator record's package-name field.
			m_authenticateOut.setAssertionScheme(m_authenticator.getPackageName());
			
			byte[] tmpSignatureData = m_signResp.getRawAssertion();
			byte[] assertion = tmpSignatureData;
			// The raw assertion is returned unchanged apart from base64url encoding; this is the
			// only place the status is set to 0.
			m_authenticateOut.setAssertion(Base64URLHelper.encodeToString(assertion));	
			m_statusCode = 0;
			
			sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
			break;

		case Stage13_ReturnAuthenticateResponse:
			m_currentStage = Stage13_ReturnAuthenticateResponse;

			AuthenticateResponse response = new AuthenticateResponse();
			response.setStatusCode(m_statusCode);
			// Only status 0 commits the auth database and marks the ASM database successful before
			// both transactions are ended.
			if (m_statusCode == 0) {
				response.setResponseData(m_authenticateOut);
				m_authDbHelper.commitTransaction();
				m_asmDbHelper.setTransactionSuccessful();
			}
			try {
				m_authDbHelper.endTransaction();
				m_asmDbHelper.endTransaction();
			}catch(Exception e){
				e.printStackTrace();
				break;
			}
			
			String json = response.toJson();
			RaonLog.d(TAG, StringDecoder.decode("") + json);

			Intent intent = new Intent();
			Bundle bundle2 = new Bundle();
			bundle2.putString("message", json);
			Bundle bundle3 = new Bundle();
			
			// The token is added only when the ASMUtility check passes and a token was captured,
			// and it is cleared so it cannot be sent again.
			if (ASMUtility.isLoadedSamsungPass() && AUTH_TOKEN != null) {
				bundle3.putString(ResourceStrings.decode(""), AUTH_TOKEN);
				AUTH_TOKEN = null;
			}
			
			if(m_finalChallenge != null) {
				bundle3.putString(StringDecoder.decode(""), m_finalChallenge);
			}
			
			if(m_newCustomChallenge != null) {
				bundle3.putString(ResourceStrings.decode(""), m_newCustomChallenge);
			}
			// For p7Sign, the shared static sign data is sent once and cleared, so a later request
			// does not resend it.
			if (m_additionalInfoContext != null && "p7Sign".equalsIgnoreCase(m_additionalInfoContext.getJobType())) {
				if(SPassManagerActivitry.SIGN_DATA != null) {
					bundle3.putString(StringDecoder.decode(""), SPassManagerActivitry.SIGN_DATA);
					SPassManagerActivitry.SIGN_DATA = null;
				}
			}

			
			if (m_statusCode == 0) {
			    sendASMStatus(2);
			} else {
			    sendASMStatus(3);
			}
			bundle2.putBundle(ResourceStrings.decode(""), bundle3);
			// lockstatusinfo is read from this message's data, which only stage 4's verifyfail
			// path fills; null or empty values are left out.
			String lockInfo = mdata.getString("lockstatusinfo");
	        if(lockInfo!=null&&!lockInfo.isEmpty())
		            bundle2.putString("lockstatusinfo", lockInfo);
			
			intent.putExtras(bundle2);
			m_activity.responseToFidoClient(bundle2, -1);
			break;
		// Reached only by a what-0 message after the SDK reset in stage 1; it reports 239, like
		// the other enrollment failures.
		case Stage14_ResetEnrollment:
		    m_statusCode = 239;
		    sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
		    break;
		}
	}
	
	/**
	 * Checks five of stage 4's flags with the same order and codes, and already sends stage 13
	 * when it returns true, so callers only need to break. A null bundle counts as no error.
	 */
	boolean isErrorBundle(Message msg) {
	    Bundle bundle = msg.getData();
	    if (bundle == null) return false;
        if(bundle.getBoolean("usercancel"))
        {
            m_statusCode = 3;
            sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
            return true;
        }
        if(bundle.getBoolean("verifyfail")) {
            m_statusCode = 254;
            sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
            return true;
        }
        if(bundle.getBoolean("wrapfail")) {
            m_statusCode = 253;
            sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
            return true;
        }
        if (bundle.getBoolean("networkerror")) {
            m_statusCode = (short)bundle.getInt(StringDecoder.decode(""), -1);
            sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
            return true;
        }
        if (bundle.getBoolean("internalerror")) {
            m_statusCode = bundle.getShort("internalerrorcode", (short)0);
            if (m_statusCode == 0) {
                m_statusCode = 1;
            }
            sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
            return true;
        }
        return false;
	}
	
	/**
	 * Maps the authenticator status to an ASM code: 2 stays 2, 5 becomes 3, 253 stays 253, and
	 * anything else, such as 7, becomes 1. Status 0 never arrives here because stage 9 treats it
	 * as success.
	 */
	private short getASMErrorCode(Short status) {
		if (status == 2) {
			return 2;
		} else if (status == 5) {
			return 3;
		} else if(status == 253){
			return 253; 
		}  else {
			return 1;
		}
	}
	
	public void sendASMStatus(int status) {
	}

	/**
	 * Returns a helper only when none exists yet. The branches are tested in order and the first
	 * match wins. Each branch records mSelectedAaid, the two TEE branches also set handlerType to
	 * 1, and the pass helpers take mode 1 or 2 plus the additional info and app id, so
	 * m_authenticateIn must already be set. No match gives null and status 1.
	 */
	private ASMAccessDlgHelper createDlgHelper(String aaid) {
        if(m_dlgHelper == null) {
            if (aaid.contains("")) {
                mSelectedAaid = "";
                return new ASMAccessOSFingerDlgHelper(m_activity,  m_asmDbHelper, m_authDbHelper, this);
            } else if (aaid.contains("")) {
               handlerType = 1;
               mSelectedAaid = "";
               return new ASMAccessOSFingerTeeDlgHelper(m_activity,   m_asmDbHelper, m_authDbHelper, this);
            } else if (aaid.contains("")) {
               handlerType = 1;
               mSelectedAaid = "";
               return new ASMAccessOSFingerTeeDlgHelper(m_activity,  m_asmDbHelper, m_authDbHelper, this);
            }
           else if (aaid.contains("")) {
                mSelectedAaid = "";
                return new ASMAccessPinDlgHelper(m_activity,  m_asmDbHelper, m_authDbHelper, this);
            } 
            else if (aaid.contains("")) {
                mSelectedAaid = "";
                return new ASMAccessSPassDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this,  1, m_additionalInfoContext, m_authenticateIn.getAppID());
            } else if (aaid.contains("")) {
                mSelectedAaid = "";
                return new ASMAccessSPassDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this,  2, m_additionalInfoContext, m_authenticateIn.getAppID());
            } else if (aaid.contains("")) {
                mSelectedAaid = "";
                return new ASMAccessSilentDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this);
            } 
        }
        return null;
    }
	
	/**
	 * Follows the same once-only rule as createDlgHelper; the instance itself comes from
	 * ASMAccessDlgSDKHelper.getInstance.
	 */
	private ASMAccessDlgSDKHelper createDlgSDKHelper(String aaid) {
        if (m_dlgSDKHelper == null) {
            return ASMAccessDlgSDKHelper.getInstance(m_context, m_asmDbHelper, m_authDbHelper, this, aaid, m_activity);
        }

        return null;
    }
	/**
	 * Combines the app id bytes, the ASM token stored for this aaid, and the persona and caller
	 * ids through ASMUtility; a null result ends stage 7 with status 1.
	 */
	private byte[] createKHAccessToken(String aaid) {
		RaonLog.i(TAG, StringDecoder.decode(""));
		byte[] app_id = m_authenticateIn.getAppID().getBytes();
		byte[] asm_token = m_asmDbHelper.getAsmTokenBytes(aaid);
		byte[] persona_id = ASMUtility.getPersonaId(m_context);
		byte[] caller_id = ASMUtility.getCallerID(m_context);

		byte[] KHAccessToken = ASMUtility.generateKHAccessToken(app_id, asm_token, persona_id, caller_id);

		RaonLog.i(TAG, ResourceStrings.decode(""));
		return KHAccessToken;
	}

	/**
	 * Any exception while parsing is printed and turned into a null result, which stage 1 reports
	 * as status 1.
	 */
	private AuthenticateRequest createAuthenticateRequest() 
	{

		AuthenticateRequest authenticateRequest = null;
		try {
			authenticateRequest = AuthenticateRequest.fromJson(m_strRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return authenticateRequest;
	}

	/**
	 * An empty array gives null, so an app with no stored handles ends with 239 rather than
	 * signing with none; each entry is decoded on its own.
	 */
	private byte[][] base64urlDecoder(String[] keyHandles) {
		int length = keyHandles.length;
		if (length == 0)
			return null;
		byte[][] keyhandleArray = new byte[length][];
		for (int i = 0; i < length; i++) {
			keyhandleArray[i] = Base64URLHelper.decode(keyHandles[i]);
		}
		return keyhandleArray;
	}
	/**
	 * Either failure, encoding or hashing, returns null, which stage 7 reports as status 1.
	 */
	private byte[] hashFinalChallenge(String finalChallenge) {
		byte[] aChallenge = null;
		try {
			aChallenge = finalChallenge.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		try {
			aChallenge = ASMUtility.hashWithSHA256(aChallenge);
		} catch (AuthException e) {
			e.printStackTrace();
			return null;
		}
		return aChallenge;
	}
	/**
	 * The caller and persona ids are base64url-encoded so they can be passed to the database
	 * lookups as strings; if either id is missing, the result is null and stage 7 reports 239.
	 */
	private byte[][] getKeyHandles(String aaid) {
		
		RaonLog.i(TAG, StringDecoder.decode(""));

		String appIdStr = m_authenticateIn.getAppID();
		String[] keyIds = m_authenticateIn.getKeyIDs();

		byte[] callerIDV = ASMUtility.getCallerID(m_context);
		if (callerIDV == null) {
			RaonLog.e(TAG, ResourceStrings.decode(""));
			return null;
		}
		String callerID = Base64URLHelper.encodeToString(callerIDV);
		RaonLog.i(TAG, StringDecoder.decode("")+callerID);
		
		byte[] personaIdV = ASMUtility.getPersonaId(m_context);
		if (personaIdV == null) {
			RaonLog.e(TAG, ResourceStrings.decode(""));
			return null;
		}
		String personaId = Base64URLHelper.encodeToString(personaIdV);
		RaonLog.i(TAG, StringDecoder.decode("")+ personaId);

		if (keyIds == null) {  // keyid를 주지 않았을 때
			// Every handle stored for this aaid, app, caller and persona is returned, and the
			// result is also stored in m_keyHandles.
			String[] encodedKeyHandlesList = m_asmDbHelper.getAaidsByCallerAndPersona(aaid,appIdStr, callerID,  personaId);
			if (encodedKeyHandlesList == null) {
				RaonLog.e(TAG, ResourceStrings.decode(""));
				RaonLog.e(TAG, StringDecoder.decode("")+aaid);
				RaonLog.e(TAG, ResourceStrings.decode("")+appIdStr);

				return null;
			}
			m_keyHandles = base64urlDecoder(encodedKeyHandlesList);
			RaonLog.i(TAG, StringDecoder.decode(""));
			return m_keyHandles;
		} else { // keyid 있을때
			
			ArrayList<byte[]> keyHandleList = new ArrayList<byte[]>();
			int handleCount = 0;
			
			// Each key id is looked up alone, and misses are logged and skipped. For example,
			// three ids with one miss give a two-element array; if every id misses, the result is
			// null.
			for (int i = 0; i < keyIds.length; i++) {
				String encodedKeyHandle = m_asmDbHelper.getAaidByKeyId(aaid, appIdStr, callerID, personaId, keyIds[i]);
				
				if (encodedKeyHandle == null) {
					RaonLog.e(TAG, ResourceStrings.decode(""));
					RaonLog.e(TAG, StringDecoder.decode("")+aaid);
					RaonLog.e(TAG, ResourceStrings.decode("")+keyIds[i]);
				} else {

					byte[] keyHandleVal = Base64URLHelper.decode(encodedKeyHandle);
					handleCount++;
					keyHandleList.add(keyHandleVal);
				}
			}
			byte[][] matchedKeyhandleArray = new byte[handleCount][];
			keyHandleList.toArray(matchedKeyhandleArray);

			RaonLog.i(TAG, StringDecoder.decode("")+ handleCount);
			
			if (handleCount == 0) {
				return null;
			}
			
			RaonLog.i(TAG, ResourceStrings.decode(""));
			return matchedKeyhandleArray;
		}
	}
	/**
	 * Reads m_request, m_authenticateIn, m_keyHandles, m_transaction and m_uvToken, so all of them
	 * must be set first. The mode is the authenticator index cast to byte, so an index of 300
	 * becomes 44. m_signCmd is kept for re-encoding in stage 11.
	 */
	private byte[] createSignCmdTLV(byte[] aChallenge, byte[] KHAccessToken) {
		m_signCmd = new SignCommand();

		short authIndex = m_request.getAuthenticatorIndex();
		m_signCmd.setMode((byte) authIndex);
		m_signCmd.setExtra(m_authenticateIn.getAppID().getBytes());
		
		m_signCmd.setPayload(aChallenge);

		m_signCmd.setEntries(m_keyHandles);
		
		m_signCmd.setSignature(KHAccessToken);
		
		// Transaction content is attached, base64url-decoded, only when stage 5 picked a
		// transaction.
		if (m_transaction != null) {
			byte[] aux = Base64URLHelper.decode(m_transaction.getContent());
			m_signCmd.setAux(aux);
		}

		m_signCmd.setTrailer(m_uvToken);
		
		byte[] signCmdTLV = null;
		try {
			signCmdTLV = m_signCmd.encode();
		} catch (AuthException e) {
			e.printStackTrace();
			return null;
		}
		return signCmdTLV;
	}
	private Transaction selectTransaction(Transaction[] transactions) {
		// Simply selects the first one
		return transactions[0];
	}

	/**
	 * Must be called before startStage, because stage 1 and createDlgHelper both read this
	 * context.
	 */
	public void setAdditionalInfo(AdditionalInfoContext addInfoContext) {
		m_additionalInfoContext = addInfoContext;
	}

	public void release() {
		m_activity = null;

	}

	/**
	 * Must be called before startStage; stage 1 hands this context to the dialog helper and to
	 * TokenVerifier.
	 */
	public void setContext(Context applicationContext) {
		m_context = applicationContext;
	}

    /**
     * Does the same as startStage; handlerTest calls it to restart the flow.
     */
    public void startStageTest() {
        Message msg = new Message();
        msg.what = Stage01_Start;
        handleMessage(msg);
    }
}
