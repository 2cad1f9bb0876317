package com.dalleria.oms.asm.api.proc_dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.priretec.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.AsmConstants;
import com.dalleria.oms.asm.api.ASMRegProc;
import com.dalleria.oms.asm.command.RegisterIn;
import com.dalleria.oms.asm.command.RegisterOut;
import com.dalleria.oms.asm.command.RegisterResponse;
import com.dalleria.oms.asm.context.AdditionalInfoContext;
import com.dalleria.oms.asm.storage.AsmDatabase;
import com.dalleria.oms.asm.storage.RegisterInfoRecord;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.auth.assertion.TokenVerifier;
import com.dalleria.oms.auth.database.AuthDatabase;
import com.dalleria.oms.auth.database.AuthenticatorRecord;
import com.dalleria.oms.auth.database.TokenBundle;
import com.dalleria.oms.auth.tlv.AuthMessage;
import com.dalleria.oms.auth.tlv.RegAssertionMessage;
import com.dalleria.oms.auth.utility.WrappedKeyBlob;

import etri.fido.auth.assertion.RegAssertion;
import etri.fido.auth.common.AuthException;
import etri.fido.auth.common.Tags;
import etri.fido.auth.crypto.CryptoHelper;
import etri.fido.utility.Base64URLHelper;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;

import setting.RaonLog;

/**
 * The Register request's stage machine: finds the authenticator, verifies the user through its dialog
 * (enrollment the first time, verification after), builds the register command, lets the software
 * authenticator make the key and its registration assertion, stores the registration and answers the
 * FIDO client with the RegisterResponse.
 */
public class ASMRegisterHandler extends ASMRegProc {
    private static final String TAG = ASMRegisterHandler.class.getSimpleName();

    private Context mContext;
    private AdditionalInfoContext mAdditionalInfo;
    private ASMAccessDlgSDKHelper mDlgHelper;
    private Bundle mAddInfo;
    private byte[] mUvToken;
    private byte[] mWrapKey;
    private byte[] mKhAccessToken;
    private byte[] mRegisterCmd;
    private byte[] mRegisterResp;
    private byte[] mKeyHandle;
    private RegAssertionMessage mRegAssertion;
    private RegisterOut mRegisterOut;

    public ASMRegisterHandler(ASMProcessorActivity activity, String request, AsmDatabase asmDb, AuthDatabase authDb) {
        super(activity, request, asmDb, authDb);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setAdditionalInfo(AdditionalInfoContext additionalInfo) {
        mAdditionalInfo = additionalInfo;
    }

    public int getCurrentStage() {
        return mCurrentStage;
    }

    public void startStage() {
        Message msg = new Message();
        msg.what = Stage01_Start;
        handleMessage(msg);
    }

    public void release() {
        mActivity = null;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            msg.what = mCurrentStage;
        }
        Bundle data = msg.getData();
        switch (msg.what) {
            case Stage01_Start:
                mCurrentStage = Stage01_Start;
                mAuthDbHelper.beginTransaction();
                mASMDbHelper.beginTransaction();
                mASMRequest = createRegisterRequest();
                if (mASMRequest == null || mASMRequest.getArgs() == null || mASMRequest.getAuthenticatorIndex() == null) {
                    finish((short) 1);
                    break;
                }
                mSelectedAuthenticator = mASMDbHelper.getAuthenticatorInfoByIndex(mASMRequest.getAuthenticatorIndex());
                if (mSelectedAuthenticator == null) {
                    finish((short) 1);
                    break;
                }
                String aaid = mSelectedAuthenticator.getTrId();
                mDlgHelper = ASMAccessDlgSDKHelper.getInstance(mContext, mASMDbHelper, mAuthDbHelper, this, aaid, mActivity);
                mAddInfo = new Bundle();
                mAddInfo.putString(AsmConstants.KEY_AAID, aaid);
                if (mAdditionalInfo != null) {
                    mAddInfo.putString(AsmConstants.KEY_TRANSACTION_ID, mAdditionalInfo.getTrId());
                    mAddInfo.putString(AsmConstants.KEY_DEVICE_ID, mAdditionalInfo.getDeviceId());
                    mAddInfo.putString(AsmConstants.KEY_PACKAGE_NAME, mAdditionalInfo.getPackageNm());
                    mAddInfo.putString(AsmConstants.KEY_SERVICE_URL, mAdditionalInfo.getServiceURL());
                    mAddInfo.putString(AsmConstants.KEY_JOB, mAdditionalInfo.getJob());
                }
                sendEmptyMessage(mDlgHelper.isEnrollment(mAddInfo) ? Stage04_Verification : Stage02_Enrollment);
                break;
            case Stage02_Enrollment:
            case Stage04_Verification:
                mCurrentStage = msg.what;
                mDlgHelper.openAuthDlg(data, mCurrentStage, mAddInfo);
                break;
            case Stage03_EnrollmentUVTokenWrapKey:
            case Stage05_VerificationUVTokenWrapKey:
                mCurrentStage = msg.what;
                short failure = userVerificationFailure(data);
                if (failure != 0) {
                    finish(failure);
                    break;
                }
                mUvToken = data.getByteArray(AsmConstants.KEY_UV_TOKEN);
                mWrapKey = data.getByteArray(AsmConstants.KEY_WRAP_KEY);
                if (!mASMDbHelper.updateUvToken(mSelectedAuthenticator.getTrId(), mUvToken)) {
                    finish((short) 1);
                    break;
                }
                sendEmptyMessage(Stage06_GenerateRegisterCmd);
                break;
            case Stage06_GenerateRegisterCmd:
                mCurrentStage = Stage06_GenerateRegisterCmd;
                mRegisterCmd = createRegisterCmd();
                if (mRegisterCmd == null) {
                    finish((short) 1);
                    break;
                }
                sendEmptyMessage(Stage07_CallAuthRegister);
                break;
            case Stage07_CallAuthRegister:
                mCurrentStage = Stage07_CallAuthRegister;
                mRegisterResp = register(mRegisterCmd, mWrapKey);
                if (mWrapKey != null) {
                    Arrays.fill(mWrapKey, (byte) 0);
                }
                sendEmptyMessage(Stage08_CheckRegisterCmdResp);
                break;
            case Stage08_CheckRegisterCmdResp:
                mCurrentStage = Stage08_CheckRegisterCmdResp;
                try {
                    mRegAssertion = RegAssertionMessage.parse(mRegisterResp);
                } catch (AuthException e) {
                    finish((short) 1);
                    break;
                }
                if (mRegAssertion.getStatus() != 0) {
                    finish(mRegAssertion.getStatus() == 2 ? (short) 2 : (short) 1);
                    break;
                }
                sendEmptyMessage(Stage09_GenerateRegisterOut);
                break;
            case Stage09_GenerateRegisterOut:
                mCurrentStage = Stage09_GenerateRegisterOut;
                if (!saveRegistration()) {
                    finish((short) 1);
                    break;
                }
                mRegisterOut = new RegisterOut();
                mRegisterOut.setAssertion(Base64URLHelper.encodeToString(mRegAssertion.getRawAssertion()));
                mRegisterOut.setAssertionScheme(mSelectedAuthenticator.getPackageName());
                finish((short) 0);
                break;
            case Stage10_ReturnRegisterResponse:
                mCurrentStage = Stage10_ReturnRegisterResponse;
                RegisterResponse response = new RegisterResponse();
                response.setStatusCode(mASMResponseCode);
                if (mASMResponseCode == 0) {
                    response.setResponseData(mRegisterOut);
                    mAuthDbHelper.commitTransaction();
                    mASMDbHelper.setTransactionSuccessful();
                }
                mAuthDbHelper.endTransaction();
                mASMDbHelper.endTransaction();
                Bundle result = new Bundle();
                result.putString(AsmConstants.KEY_MESSAGE, response.toJson());
                mActivity.responseToFidoClient(result, Activity.RESULT_OK);
                break;
            case Stage11_ResetEnrollment:
                finish((short) 239);
                break;
        }
    }

    private void finish(short statusCode) {
        mASMResponseCode = statusCode;
        sendEmptyMessage(Stage10_ReturnRegisterResponse);
    }

    // The ASM status for a failed user verification, 0 when the user was verified.
    private static short userVerificationFailure(Bundle data) {
        if (data.getBoolean(AsmConstants.USER_CANCEL)) return 3;
        if (data.getBoolean(AsmConstants.VERIFY_FAIL)) return 254;
        if (data.getBoolean(AsmConstants.WRAP_FAIL)) return 253;
        if (data.getBoolean(AsmConstants.LICENSE_FAIL)) return 252;
        if (data.getBoolean(AsmConstants.CUSTOM_KEY_FAIL)) return 239;
        if (data.getBoolean(AsmConstants.INTERNAL_ERROR)) {
            short code = data.getShort(AsmConstants.KEY_INTERNAL_ERROR_CODE, (short) 0);
            return code == 0 ? 1 : code;
        }
        return 0;
    }

    // The register command: authenticator index, AppID, final challenge hash, username, attestation
    // type, KHAccessToken and the user verification token.
    private byte[] createRegisterCmd() {
        RegisterIn args = mASMRequest.getArgs();
        String aaid = mSelectedAuthenticator.getTrId();
        byte[] appId = args.getAppID().getBytes(StandardCharsets.UTF_8);
        mKhAccessToken = ASMUtility.generateKHAccessToken(appId, mASMDbHelper.getAsmTokenBytes(aaid),
                ASMUtility.getPersonaId(mContext), ASMUtility.getCallerID(mContext));
        try {
            AuthMessage cmd = new AuthMessage();
            cmd.setType((byte) mSelectedAuthenticator.getErrorCode());
            cmd.setPreamble(appId);
            cmd.setFirstBlock(ASMUtility.hashWithSHA256(args.getFinalChallenge().getBytes(StandardCharsets.UTF_8)));
            cmd.setSecondBlock(args.getUsername().getBytes(StandardCharsets.UTF_8));
            cmd.setStateCode(args.getAttestationType());
            cmd.setThirdBlock(mKhAccessToken);
            cmd.setTrailer(mUvToken);
            return cmd.toBytes();
        } catch (AuthException | RuntimeException e) {
            RaonLog.e(TAG, "register command: " + e.getMessage());
            return null;
        }
    }

    // The software authenticator's register: a new key pair for the authenticator's algorithm, its key
    // handle wrapped with the user's wrap key (or the authenticator's own), the key info stored, and the
    // registration assertion signed with the attestation key (basic full) or the new key (surrogate).
    private byte[] register(byte[] command, byte[] wrapKey) {
        RegAssertionMessage response = new RegAssertionMessage();
        try {
            AuthMessage cmd = AuthMessage.fromBytes(command);
            AuthenticatorRecord authenticator = mAuthDbHelper.loadAuthenticatorByIndex(cmd.getType());
            if (authenticator == null) {
                return status(response, (short) 1);
            }
            byte[] aaid = authenticator.getSignature();
            if (!new TokenVerifier().verifyToken(mContext, cmd.getTrailer(), aaid)) {
                return status(response, (short) 2);
            }
            short alg = authenticator.getMajor();
            KeyPair keyPair = generateKeyPair(alg);
            byte[] keyId = new byte[32];
            CryptoHelper.generateRandom(keyId);

            WrappedKeyBlob blob = new WrappedKeyBlob();
            blob.setKeyHandle(cmd.getThirdBlock());
            blob.setPublicKey(keyPair.getPrivate().getEncoded());
            blob.setAppId(cmd.getSecondBlock());
            blob.setChallenge(keyId);
            byte[] keyHandle = blob.encrypt(wrapKey != null ? wrapKey : authenticator.getPublicKey());

            TokenBundle keyInfo = new TokenBundle();
            keyInfo.setPublicKey(aaid);
            keyInfo.setSignature(keyId);
            keyInfo.setKeyHandle(cmd.getThirdBlock());
            keyInfo.setSize(0);
            int regCounter = authenticator.getCounter() + 1;
            if (!mAuthDbHelper.insertKeyInfo(keyInfo) || !mAuthDbHelper.updateRegCounter(aaid, regCounter)) {
                return status(response, (short) 1);
            }

            RegAssertion assertion = new RegAssertion();
            assertion.setAAID(aaid);
            assertion.setAuthenticatorVersion(authenticator.getScheme());
            assertion.setAuthenticationMode(Tags.Value_User_Explicitly_Verified);
            assertion.setSignatureAlgAndEncoding(alg);
            assertion.setPublicKeyAlgAndEncoding(authenticator.getAlgorithm());
            assertion.setFinalChallenge(cmd.getFirstBlock());
            assertion.setKeyId(keyId);
            assertion.setSignCounter(0);
            assertion.setRegCounter(regCounter);
            assertion.setPublicKey(keyPair.getPublic().getEncoded());
            short attestation = cmd.getStateCode();
            assertion.setAttestationType(attestation);
            byte[] krd = assertion.encode_KRD();
            if (attestation == RegAssertion.ATTESTATION_BASIC_FULL) {
                assertion.setAttestationCerts(mAuthDbHelper.loadCertificates(aaid));
                assertion.setSignature(CryptoHelper.sign(CryptoHelper.getPrivateKeyfromBytes(authenticator.getCertificate(), alg), krd, alg));
            } else {
                assertion.setSignature(CryptoHelper.sign(keyPair.getPrivate(), krd, alg));
            }
            response.setStatus((short) 0);
            response.setAssertion(assertion);
            mKeyHandle = keyHandle;
            return response.encode();
        } catch (AuthException | GeneralSecurityException | RuntimeException e) {
            RaonLog.e(TAG, "register: " + e.getMessage());
            return status(response, (short) 1);
        }
    }

    private static byte[] status(RegAssertionMessage response, short status) {
        response.setStatus(status);
        try {
            return response.encode();
        } catch (AuthException e) {
            return null;
        }
    }

    private static KeyPair generateKeyPair(short alg) throws GeneralSecurityException {
        if (alg == 3 || alg == 4) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    // The registration as the ASM keeps it (the record's fields name the columns they fill).
    private boolean saveRegistration() {
        RegisterInfoRecord record = new RegisterInfoRecord();
        record.setAppId(mSelectedAuthenticator.getTrId());
        record.setPersonaId(Base64URLHelper.encodeToString(ASMUtility.getCallerID(mContext)));
        record.setKeyHandle(Base64URLHelper.encodeToString(ASMUtility.getPersonaId(mContext)));
        record.setKeyId(mASMRequest.getArgs().getAppID());
        record.setCallerId(Base64URLHelper.encodeToString(mKeyHandle));
        record.setAaid(Base64URLHelper.encodeToString(mRegAssertion.getAssertion().getKeyId()));
        record.setTimestamp(System.currentTimeMillis());
        return mASMDbHelper.insertRegisterInfo(record);
    }
}
