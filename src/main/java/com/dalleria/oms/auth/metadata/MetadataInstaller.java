/*
 * Builds a constant metadata statement and stores it, together with a newly generated wrap key, as
 * files; it also checks registration and key handling against bundled assets. installStatement
 * runs fillStatement, adds an asset icon and a Base64 root certificate, and then writes the JSON
 * and the wrap key through MetadataFileHelper. A failed asset read or file write returns false at
 * once. registerAuthenticator and checkKey read their inputs from assets through
 * AssetMetadataLoader and pass them to AuthenticatorChecker. No state is kept between calls.
 */
package com.dalleria.oms.auth.metadata;

import android.content.Context;

import com.dalleria.oms.auth.utility.AssetMetadataLoader;
import com.dalleria.oms.auth.utility.AuthenticatorChecker;
import com.dalleria.oms.auth.utility.crypto.XorCodec;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.crypto.CryptoHelper;
import etri.fido.common.DisplayPNGCharacteristicsDescriptor;
import etri.fido.common.MetadataStatement;
import etri.fido.common.VerificationMethodDescriptor;
import etri.fido.common.Version;
import etri.fido.utility.Base64Helper;

import shared.support.resources.ResourceStrings;

import setting.RaonLog;

/**
 * 매타데이터를 생성해서 설치하고 상태를 확인하는 기능을 제공하는 클래스.
 */
public class MetadataInstaller {
	public static final String textB = "";

	public static final String textP 
		= "";
    public static final String textW = "";
	public static final String textZ = "";
	public static final String textS = "";
	public static final String textC = "";
	public static final String textV = "";
	public static final String textE = "";
	public static final String textG = "";
	private static final String logTag =  "";

	/**
	 * 매타데이터를 구성해서 파일로 저장해 놓는다.
	 */
	public static boolean installStatement(Context context) {
		MetadataStatement trialMetadataStatement 
			= new MetadataStatement();
		
		// 미리 정해진 값들로 매타데이터를 채워 놓는다.
		if (!fillStatement(trialMetadataStatement)) {
			// fillStatement returns true on every path, so this early return is never taken.
			return false;
		}
		
		// 아이콘을 설정한다.
		if (!AssetMetadataLoader.setIconFromAsset(context, "", trialMetadataStatement)) {
			return false;
		}
		
		// Metadata Trust Anchor Root 인증서를 읽어서 설정하고
		// Statement JSON To File 
		byte [] rootCertificateX = AssetMetadataLoader.readAssetBytes(context, "");
		// A missing root certificate asset stops the install before this method writes any file.
		if (rootCertificateX == null) {
			return false;
		}
		String rootCertificateB64X = Base64Helper.encodeToString(rootCertificateX);
		// The statement gets exactly one trust anchor: the Base64 text of the asset bytes.
		trialMetadataStatement.setAttestationRootCertificates(new String[] { rootCertificateB64X });
		// The JSON is written before the wrap key, so if the wrap-key write fails, the statement
		// file stays on storage while the method returns false.
		if (!MetadataFileHelper.writeText(trialMetadataStatement.toJSON(), "")) {
			return false;
		}

		// Wrap Key를 만들고 파일로 저장한다.
		byte [] t = null;
		
		try {
			// An AuthException is only printed, and t keeps its null initial value for the write
			// below.
			t = CryptoHelper.generateWrapKey();
		} catch (AuthException e) {
			e.printStackTrace();
		}
		
		if (!MetadataFileHelper.writeBytes(t, "")) {
			return false;
		}
		
		return true;
	}

	/**
	 * 기본적으로 제공하는 매타데이터를 구성한다.
	 * @param statement 채워 넣을 객체
	 * @return 작업 성공여부
	 */
	private static boolean fillStatement(MetadataStatement statement) {
			// Every value set here is a constant, so each call builds the same statement.
			statement.setAaid("");
			statement.setDescription(XorCodec.xorDecode(""));
			statement.setAuthenticatorVersion((short) 1);

		Version [] uv = new Version[1];
		Version trialUV = new Version();
		trialUV.setMajor((short) 1);
		trialUV.setMinor((short) 0);
		uv[0] = trialUV;
		statement.setUpv(uv);
		
		statement.setAssertionScheme(ResourceStrings.getString(""));
		statement.setAuthenticationAlgorithm((short) 2);
		statement.setPublicKeyAlgAndEncoding(
		(short) 257);
		
		// Basic Full(0x3E07), Basic Surrogate(0x3E08)
		short [] attestationTypes = new short[2];
		attestationTypes[0] = 15879;
		attestationTypes[1] = 15880;
		statement.setAttestationType(attestationTypes);
		
		// There is one outer entry holding one descriptor, so exactly one verification method is
		// listed.
		VerificationMethodDescriptor [][] userVerificationDetails = new VerificationMethodDescriptor[1][];
		VerificationMethodDescriptor [] vmd = new VerificationMethodDescriptor[1];
		VerificationMethodDescriptor trialVMD = new VerificationMethodDescriptor();
		// 패스코드 사용자 확인
		trialVMD.setUserVerification(4);
		vmd[0] = trialVMD;
		userVerificationDetails[0] = vmd;
		statement.setUserVerificationDetails(userVerificationDetails);
		
		// 소프트웨어 키 보호, 소프트웨어 매처 보호, 내장형 인증 장치
		statement.setKeyProtection((short) 1);
		statement.setMatcherProtection((short) 1);
		statement.setAttachmentHintTypes(1);
		statement.setSecondFactorOnly(false);
		statement.setTcDisplay((short) 3);
		statement.setTcDisplayContentType("");
		
		// These are the same seven display fields that PngHeader stores and CursorColumns reads.
		DisplayPNGCharacteristicsDescriptor [] dpcd = new DisplayPNGCharacteristicsDescriptor[1];
		DisplayPNGCharacteristicsDescriptor trialDPCD= new DisplayPNGCharacteristicsDescriptor();
		trialDPCD.setWidth(320);
		trialDPCD.setHeight(240);
		trialDPCD.setBitDepth((byte) 16);
		trialDPCD.setColorType((byte) 2);
		trialDPCD.setCompression((byte) 0);
		trialDPCD.setFilter((byte) 0);
		trialDPCD.setInterlace((byte) 0);
		dpcd[0] = trialDPCD;
		statement.setTcDisplayPNGCharacteristics(dpcd);
		
		return true;
	}

	/**
	 * 인증 장치가 정상 동작하는지 검증한다.
	 */
	public static boolean registerAuthenticator(Context context) {
		// Only this missing asset is logged; the missing assets checked below return false without
		// a log entry.
		MetadataStatement stmt = AssetMetadataLoader.loadMetadataStatement(context, "");
		if (stmt == null) {
			RaonLog.d(logTag, ResourceStrings.getString(""));
			return false;
		}

		// The chain holds one certificate, so the null check is on that element, because the array
		// itself is never null.
		byte [][] attestationChain = new byte[][] { AssetMetadataLoader.readAssetBytes(context, "") };
		byte [] trial = attestationChain[0];
		if (trial == null) {
			return false;
		}

		byte [] attestationKey = AssetMetadataLoader.readAssetBytes(context, "");
		if (attestationKey == null) {
			return false;
		}

		byte [] challenge = AssetMetadataLoader.readAssetBytes(context, "");
		if (challenge == null) {
			return false;
		}

		// The result of checkRegistration is returned unchanged, and the three trailing literals
		// are passed as they are.
		boolean itemsNotDuplicated = AuthenticatorChecker.checkRegistration(context, stmt, attestationKey, attestationChain, challenge,
						(short) 64, (byte) 10,
				(short) 4);

		if (!itemsNotDuplicated) {
			return false;
		}
		return true;
	}

	/**
	 * 단말과 앱이 제대로 작동하는지 검증한다.
	 */
	public static boolean checkKey(Context context) {
		// The argument is the literal's bytes in the platform default charset, and a false result
		// is logged before returning.
		boolean itemsNotDuplicated 
			= AuthenticatorChecker.checkKey(context, "".getBytes());
		if (!itemsNotDuplicated) {
			RaonLog.d(logTag, XorCodec.xorDecode(""));
			return false;
		}
		return true;
	}
}
