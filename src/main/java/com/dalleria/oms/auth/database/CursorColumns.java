package com.dalleria.oms.auth.database;

import android.database.Cursor;

import com.dalleria.oms.asm.command.Extension;
import com.dalleria.oms.common.ErrorText;

/**
 * 데이터베이스 커서 접근을 위한 도구를 모은 클래스.
 */
public class CursorColumns {
	public static final String aaidColumn = "aaid";
	public static final String colorTypeColumn = "colortype";
	public static final String bitDepthColumn = "bitdepth";
	public static final String widthColumn = "width";
	public static final String heightColumn = "height";
	public static final String compressionColumn = "compression";
	public static final String filterColumn = "filter";
	public static final String interlaceColumn = "interlace";
	public static final String sequenceColumn = "seq";
	public static final String emptyColumn = "";
	
	/**
	 * 데이터베이스 이름 문자열을 돌려준다.
	 * @return 이름
	 */
	public static String getDatabaseName() {
        return ErrorText.getText("");
	}

	/**
	 * 확장 이름 문자열을 돌려준다.
	 * @return 이름
	 */
	public static String getExtensionName() {
		return Extension.decryptString("");
	}

	/**
	 * 커서에서 AAID를 읽는다.
	 * @param cursor 커서 객체
	 * @return 정보
	 */
	public static byte[] readAaid(Cursor cursor) {
		byte[] data;
		data = cursor.getBlob(cursor.getColumnIndex(aaidColumn));
		return data;
	}

	/**
	 * 커서에서 PNG 색깊이 정보를 읽는다.
	 * @param cursor 커서 객체
	 * @return 정보
	 */
	public static byte readBitDepth(Cursor cursor) {
		byte[] column;
        column = cursor.getBlob(cursor.getColumnIndex(bitDepthColumn));
		return column[0];
	}

	/**
	 * 커서에서 PNG 색모양 정보를 읽는다.
	 * @param cursor 커서 객체
	 * @return 정보
	 */
	public static byte readColorType(Cursor cursor) {
		byte[] column;
        column = cursor.getBlob(cursor.getColumnIndex(colorTypeColumn));
		return column[0];
	}

	/**
	 * 커서에서 PNG 압축 정보를 읽는다.
	 * @param cursor 커서 객체
	 * @return 정보
	 */
	public static byte readCompression(Cursor cursor) {
		byte[] column;
        column = cursor.getBlob(cursor.getColumnIndex(compressionColumn));
		return column[0];
	}

	/**
	 * 커서에서 PNG 필터링 정보를 읽는다.
	 * @param cursor 커서 객체
	 * @return 정보
	 */
	public static byte readFilter(Cursor cursor) {
		byte[] column;
		column = cursor.getBlob(cursor.getColumnIndex(filterColumn));
		return column[0];
	}

	/**
	 * 커서에서 PNG 높이 정보를 읽는다.
	 * @param cursor 커서 객체
	 * @return 정보
	 */
	public static int readHeight(Cursor cursor) {
		int column;
        column = cursor.getInt(cursor.getColumnIndex(heightColumn));
		return column;
	}

	/**
	 * 커서에서 PNG 인터레이스 정보를 읽는다.
	 * @param cursor 커서 객체
	 * @return 정보
	 */
	public static byte readInterlace(Cursor cursor) {
		byte[] column;
		column = cursor.getBlob(cursor.getColumnIndex(interlaceColumn));
		return column[0];
	}

	/**
	 * 커서에서 순서 번호를 읽는다.
	 * @param cursor 커서 객체
	 * @return 정보
	 */
	public static int readSequence(Cursor cursor) {
		int column;
		column = cursor.getInt(cursor.getColumnIndex(sequenceColumn));
		return column;
	}

	/**
	 * 커서에서 PNG 너비 정보를 읽는다.
	 * @param cursor 커서 객체
	 * @return 정보
	 */
	public static int readWidth(Cursor cursor) {
		int column;
        column = cursor.getInt(cursor.getColumnIndex(widthColumn));
		return column;
	}
	
}
