/*
 * Package-private static helpers that read and write files on external storage through
 * AndroidFileHelper, logging failures under logTag and turning them into false or null. loadIcon
 * attaches a Base64 icon to a statement, and readStatement parses a JSON statement.
 * MetadataInstaller uses writeText and writeBytes to store its text and raw bytes.
 */
package com.dalleria.oms.auth.metadata;

import com.dalleria.oms.asm.command.Request;
import com.dalleria.oms.auth.utility.FidoMessageNames;

import etri.fido.common.MetadataStatement;
import etri.fido.utility.Base64Helper;
import etri.fido.utility.android.AndroidFileHelper;

import setting.RaonLog;

/**
 * 매타데이터 파일 작업을 처리하는 클래스.
 */
public class MetadataFileHelper {
	private static final String logTag = "";

	/**
	 * SD Card에서 매타데이터에 아이콘 데이터를 읽어서 들인다.
	 */
	static boolean loadIcon(String fileName
			, MetadataStatement stmt) {
		byte [] iconData = AndroidFileHelper.inputSDFile(fileName);
		if (iconData == null) {
			RaonLog.d(logTag, Request.decodeRequestText(""));
			return false;
		}
		String iconX = Base64Helper.encodeToString(iconData);
		// The icon value is a prefix string from FidoMessageNames followed by the Base64 text of
		// the file bytes.
		String attachIconX = FidoMessageNames.decodeString("") + iconX;
		stmt.setIcon(attachIconX);
		
		return true;
	}

	/**
	 * 매타데이터 문서를 읽는다.
	 */
	static MetadataStatement readStatement(String fileName) {
		// 파일에서 읽고 객체로 만든다.
		String trial = AndroidFileHelper.readSDFile(fileName, "");
		if (trial == null) {
			RaonLog.d(logTag, Request.decodeRequestText(""));
			return null;
		}
		MetadataStatement stmt = null;
		// A parse failure is printed and swallowed, so callers get null both for a missing file
		// and for bad JSON.
		try {
			stmt = MetadataStatement.fromJSON(trial);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return stmt;
	}

	/**
	 * 임의의 문서를 기록한다.
	 */
	static boolean writeText(String json, String fileName) {
		boolean itemsNotDuplicated = AndroidFileHelper.writeSDFile(json, fileName, "");
		if (!itemsNotDuplicated) {
			RaonLog.d(logTag, FidoMessageNames.decodeString(""));
			return false;
		}
		return true;
	}

	/**
	 * 임의의 내용을 기록한다.
	 */
	static boolean writeBytes(byte [] data, String fileName) {
		boolean itemsNotDuplicated = AndroidFileHelper.outputSDFile(data, fileName);
		if (!itemsNotDuplicated) {
			RaonLog.d(logTag, FidoMessageNames.decodeString(""));
			return false;
		}
		return true;
	}
	

}
