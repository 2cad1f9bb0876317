/*
 * Builds fixed-layout ASCII request messages for a remote server and exchanges them over a
 * TokenSocket. raProcIssue and raProcUpdateBill each build a message with makeMSGIssue or
 * makeMSGUpdate and pass it to sendRAmsg. sendRAmsg reads a length-prefixed reply and stores two
 * fields from it in refNumber and authCode for the getters. Message bodies join the static
 * configuration strings, dateParsing timestamps and digits of the current epoch time with '$'
 * separators. timeDigits, dateStamp, timestamp and connection are instance state overwritten on
 * every build or send, so concurrent calls on one instance share them.
 */
package com.dalleria.crypto;

import com.dalleria.util.StringDecoder;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public final class RaMessageSender {

	/**
	 * Only its first 20 bytes are sent, because both builders copy exactly 20 bytes; it must
	 * encode to at least 20 bytes or that arraycopy throws.
	 */
	private static String branchAddress = "100 Sample-ro, Example-gu, Sample City";
	private static String certProvider = "yessign";
	private static String clientKey = "";
	/**
	 * Refilled by each message build with the 13 lowest decimal digits of the current epoch
	 * milliseconds, least significant first, as ASCII characters.
	 */
	private byte[] timeDigits = new byte[13];
	/**
	 * Replaced by each sendRAmsg call, so it holds only the most recent socket.
	 */
	private TokenSocket connection;
	private String dateStamp;
	private static String extraData = "";
	private static String ownerInfo = "";
	private static String productName = "Mobisign";
	private static String serviceCode = "";
	private static String tokenPrefix = "";
	private static String userId = "";
	private static String vendorName = "samplevendor";
	/**
	 * refNumber and authCode stay null until sendRAmsg parses a response far enough to assign
	 * them.
	 */
	private String refNumber = null;
	private String authCode = null;
	private static String serviceName = "internet";
	/**
	 * Header copy of dateParsing, taken by a separate call from the dateStamp written into the
	 * body.
	 */
	private String timestamp;

	/**
	 * Works in two stages: the body is assembled in a fixed 250-byte scratch buffer, then a
	 * 29-byte header is written in front of it in an exactly sized array. Fields whose total
	 * exceeds 250 bytes make an array copy or store throw ArrayIndexOutOfBoundsException.
	 */
	public byte[] makeMSGIssue()
	{
		byte buffer1D[] = new byte[250];
		// Write cursor into buffer1D; after each field it equals the number of body bytes written
		// so far.
		int buffer2DPtr = 0;
		System.arraycopy(serviceName.getBytes(), 0, buffer1D, buffer2DPtr, serviceName.length());
		buffer2DPtr += serviceName.length();
		// 36 is ASCII '$', the separator between body fields and the same character sendRAmsg
		// scans for in replies.
		buffer1D[buffer2DPtr++] = 36;
		dateStamp = dateParsing();
		System.arraycopy(dateStamp.getBytes(), 0, buffer1D, buffer2DPtr, dateStamp.length());
		buffer2DPtr += dateStamp.length();
		buffer1D[buffer2DPtr++] = 36;
		buffer1D[buffer2DPtr++] = 36;
		buffer1D[buffer2DPtr++] = 49;
		buffer1D[buffer2DPtr++] = 36;
		System.arraycopy(vendorName.getBytes(), 0, buffer1D, buffer2DPtr, vendorName.length());
		buffer2DPtr += vendorName.length();
		buffer1D[buffer2DPtr++] = 36;
		System.arraycopy(certProvider.getBytes(), 0, buffer1D, buffer2DPtr, certProvider.getBytes().length);
		buffer2DPtr += certProvider.getBytes().length;
		// 40 and 41 are ASCII '(' and ')', so productName appears in parentheses right after
		// certProvider.
		buffer1D[buffer2DPtr++] = 40;
		System.arraycopy(productName.getBytes(), 0, buffer1D, buffer2DPtr, productName.length());
		buffer2DPtr += productName.length();
		buffer1D[buffer2DPtr++] = 41;
		int count = 0;
		// Takes 13 digits, lowest first: a millisecond count ending in 456 stores '6', '5', '4' at
		// indices 0 to 2. Digits above the thirteenth are dropped.
		long valuel = (new Date()).getTime();
		do
		{
			if(count >= 13)
				break;
			timeDigits[count] = (byte)((int)(48L + valuel % 10L));
			valuel /= 10L;
			count++;
		} while(true);
		buffer1D[buffer2DPtr++] = 36;
		buffer1D[buffer2DPtr++] = 48;
		buffer1D[buffer2DPtr++] = 52;
		// timeDigits[5] is the sixth-lowest digit; after it come the 12 lowest digits, still in
		// reversed order.
		buffer1D[buffer2DPtr++] = timeDigits[5];
		byte buffRef[] = new byte[12];
		for(int idx = 0; idx < 12; idx++)
			buffRef[idx] = timeDigits[idx];

		System.arraycopy(buffRef, 0, buffer1D, buffer2DPtr, 12);
		buffer2DPtr += buffRef.length;
		buffer1D[buffer2DPtr++] = 36;
		// All 13 reversed digits are written again as a field of their own.
		System.arraycopy(timeDigits, 0, buffer1D, buffer2DPtr, timeDigits.length);
		buffer2DPtr += timeDigits.length;
		buffer1D[buffer2DPtr++] = 36;
		buffer1D[buffer2DPtr++] = 48;
		buffer1D[buffer2DPtr++] = 52;
		buffer1D[buffer2DPtr++] = 36;
		System.arraycopy(userId.getBytes(), 0, buffer1D, buffer2DPtr, userId.length());
		buffer2DPtr += userId.length();
		buffer1D[buffer2DPtr++] = 36;
		System.arraycopy(clientKey.getBytes(), 0, buffer1D, buffer2DPtr, clientKey.length());
		buffer2DPtr += clientKey.length();
		buffer1D[buffer2DPtr++] = 36;
		System.arraycopy(ownerInfo.getBytes(), 0, buffer1D, buffer2DPtr, ownerInfo.length());
		buffer2DPtr += ownerInfo.length();
		buffer1D[buffer2DPtr++] = 36;
		System.arraycopy(serviceCode.getBytes(), 0, buffer1D, buffer2DPtr, serviceCode.length());
		buffer2DPtr += serviceCode.length();
		buffer1D[buffer2DPtr++] = 36;
		// A fixed 20-byte slice, unlike the length-based copies around it.
		System.arraycopy(branchAddress.getBytes(), 0, buffer1D, buffer2DPtr, 20);
		buffer2DPtr += 20;
		buffer1D[buffer2DPtr++] = 36;
		System.arraycopy(extraData.getBytes(), 0, buffer1D, buffer2DPtr, extraData.length());
		buffer2DPtr += extraData.length();
		buffer1D[buffer2DPtr++] = 36;
		buffer1D[buffer2DPtr++] = 36;
		buffer1D[buffer2DPtr++] = 36;
		buffer1D[buffer2DPtr] = 36;
		// The header has 29 bytes: 4 length digits, "20", a 14-character timestamp, "00", "01", 4
		// body-length digits and '$'.
		byte buffer2D[] = new byte[buffer2DPtr + 29];
		// The leading length field is the total size minus one, written as four digits, most
		// significant first. A body of 171 gives a total of 200 and the prefix "0199".
		int bufferPtr = buffer2DPtr + 29 - 1;
		byte tempa[] = new byte[4];
		for(int i = 0; i < 4; i++)
		{
			int tempb = bufferPtr % 10;
			tempb += 48;
			bufferPtr /= 10;
			tempa[i] = (byte)tempb;
		}

		buffer2D[0] = tempa[3];
		buffer2D[1] = tempa[2];
		buffer2D[2] = tempa[1];
		buffer2D[3] = tempa[0];
		buffer2D[4] = 50;
		buffer2D[5] = 48;
		timestamp = dateParsing();
		byte tmp[] = timestamp.getBytes();
		System.arraycopy(tmp, 0, buffer2D, 6, timestamp.length());

		int bufferPtr2 = 6 + timestamp.length();
		buffer2D[bufferPtr2++] = (byte)48;
		buffer2D[bufferPtr2++] = (byte)48;
		// The second length field is the body length itself, so 171 becomes "0171". Four digits
		// always suffice because the cursor cannot exceed 249.
		int tempc = buffer2DPtr;
		for(int g = 0; g < 4; g++)
		{
			int temp3 = tempc % 10;
			temp3 += 48;
			tempc /= 10;
			tempa[g] = (byte)temp3;
		}

		buffer2D[bufferPtr2++] = (byte)48;
		buffer2D[bufferPtr2++] = (byte)49;
		buffer2D[bufferPtr2++] = tempa[3];
		buffer2D[bufferPtr2++] = tempa[2];
		buffer2D[bufferPtr2++] = tempa[1];
		buffer2D[bufferPtr2++] = tempa[0];
		buffer2D[bufferPtr2++] = (byte)36;
		// The buffer2DPtr body bytes placed after the header's '$' fill buffer2D exactly.
		System.arraycopy(buffer1D, 0, buffer2D, bufferPtr2, buffer2DPtr);
		return buffer2D;
	}

	/**
	 * Builds a message with the same field order, separators and two length fields as
	 * makeMSGIssue, using fresh timestamps and fresh time digits.
	 */
	public byte[] makeMSGUpdate()
	{
		byte buffer1D[] = new byte[250];
		int buffer2DPtr = 0;
		System.arraycopy(serviceName.getBytes(), 0, buffer1D, buffer2DPtr, serviceName.length());
		buffer2DPtr += serviceName.length();
		buffer1D[buffer2DPtr++] = 36;
		dateStamp = dateParsing();
		System.arraycopy(dateStamp.getBytes(), 0, buffer1D, buffer2DPtr, dateStamp.length());
		buffer2DPtr += dateStamp.length();
		buffer1D[buffer2DPtr++] = 36;
		buffer1D[buffer2DPtr++] = 36;
		buffer1D[buffer2DPtr++] = 49;
		buffer1D[buffer2DPtr++] = 36;
		System.arraycopy(vendorName.getBytes(), 0, buffer1D, buffer2DPtr, vendorName.length());
		buffer2DPtr += vendorName.length();
		buffer1D[buffer2DPtr++] = 36;
		System.arraycopy(certProvider.getBytes(), 0, buffer1D, buffer2DPtr, certProvider.length());
		buffer2DPtr += certProvider.length();
		buffer1D[buffer2DPtr++] = 40;
		System.arraycopy(productName.getBytes(), 0, buffer1D, buffer2DPtr, productName.length());
		buffer2DPtr += productName.length();
		buffer1D[buffer2DPtr++] = 41;
		int count = 0;
		long valuel = (new Date()).getTime();
		do
		{
			if(count >= 13)
				break;
			timeDigits[count] = (byte)((int)(48L + valuel % 10L));
			valuel /= 10L;
			count++;
		} while(true);
		buffer1D[buffer2DPtr++] = 36;
		buffer1D[buffer2DPtr++] = 48;
		buffer1D[buffer2DPtr++] = 52;
		buffer1D[buffer2DPtr++] = timeDigits[5];
		byte buffRef[] = new byte[12];
		for(int idx = 0; idx < 12; idx++)
			buffRef[idx] = timeDigits[idx];

		System.arraycopy(buffRef, 0, buffer1D, buffer2DPtr, 12);
		buffer2DPtr += buffRef.length;
		buffer1D[buffer2DPtr++] = 36;
		System.arraycopy(timeDigits, 0, buffer1D, buffer2DPtr, timeDigits.length);
		buffer2DPtr += timeDigits.length;
		buffer1D[buffer2DPtr++] = 36;
		buffer1D[buffer2DPtr++] = 48;
		buffer1D[buffer2DPtr++] = 52;
		buffer1D[buffer2DPtr++] = 36;
		System.arraycopy(userId.getBytes(), 0, buffer1D, buffer2DPtr, userId.length());
		buffer2DPtr += userId.length();
		buffer1D[buffer2DPtr++] = 36;
		System.arraycopy(clientKey.getBytes(), 0, buffer1D, buffer2DPtr, clientKey.length());
		buffer2DPtr += clientKey.length();
		buffer1D[buffer2DPtr++] = 36;
		System.arraycopy(ownerInfo.getBytes(), 0, buffer1D, buffer2DPtr, ownerInfo.length());
		buffer2DPtr += ownerInfo.length();
		buffer1D[buffer2DPtr++] = 36;
		System.arraycopy(serviceCode.getBytes(), 0, buffer1D, buffer2DPtr, serviceCode.length());
		buffer2DPtr += serviceCode.length();
		buffer1D[buffer2DPtr++] = 36;
		System.arraycopy(branchAddress.getBytes(), 0, buffer1D, buffer2DPtr, 20);
		buffer2DPtr += 20;
		buffer1D[buffer2DPtr++] = 36;
		System.arraycopy(extraData.getBytes(), 0, buffer1D, buffer2DPtr, extraData.length());
		buffer2DPtr += extraData.length();
		buffer1D[buffer2DPtr++] = 36;
		buffer1D[buffer2DPtr++] = 36;
		buffer1D[buffer2DPtr++] = 36;
		buffer1D[buffer2DPtr] = 36;
		byte buffer2D[] = new byte[buffer2DPtr + 29];
		int bufferPtr = buffer2DPtr + 29 - 1;
		byte tempa[] = new byte[4];
		for(int i = 0; i < 4; i++)
		{
			int tempb = bufferPtr % 10;
			tempb += 48;
			bufferPtr /= 10;
			tempa[i] = (byte)tempb;
		}

		buffer2D[0] = tempa[3];
		buffer2D[1] = tempa[2];
		buffer2D[2] = tempa[1];
		buffer2D[3] = tempa[0];
		buffer2D[4] = 50;
		buffer2D[5] = 48;
		timestamp = dateParsing();
		byte tmp[] = timestamp.getBytes();
		System.arraycopy(tmp, 0, buffer2D, 6, timestamp.length());

		int bufferPtr2 = 6 + timestamp.length();
		buffer2D[bufferPtr2++] = (byte)48;
		buffer2D[bufferPtr2++] = (byte)48;
		int tempc = buffer2DPtr;
		for(int g = 0; g < 4; g++)
		{
			int temp3 = tempc % 10;
			temp3 += 48;
			tempc /= 10;
			tempa[g] = (byte)temp3;
		}

		buffer2D[bufferPtr2++] = (byte)48;
		buffer2D[bufferPtr2++] = (byte)49;
		buffer2D[bufferPtr2++] = tempa[3];
		buffer2D[bufferPtr2++] = tempa[2];
		buffer2D[bufferPtr2++] = tempa[1];
		buffer2D[bufferPtr2++] = tempa[0];
		buffer2D[bufferPtr2++] = (byte)36;
		System.arraycopy(buffer1D, 0, buffer2D, bufferPtr2, buffer2DPtr);
		return buffer2D;
	}

	/**
	 * Formats local time as year, then month, day, hour, minute and second, with no separators
	 * between them.
	 */
	public String dateParsing()
	{
		String result = "";
		// Calendar field numbers 1, 2, 5, 11, 12 and 13 are YEAR, MONTH, DAY_OF_MONTH,
		// HOUR_OF_DAY, MINUTE and SECOND.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(1);
		// Calendar months start at 0, so adding 1 makes January 1.
		int month = calendar.get(2) + 1;
		int day = calendar.get(5);
		int hour = calendar.get(11);
		int min = calendar.get(12);
		int sec = calendar.get(13);
		String strMonth = "";
		// A value below 10 gets the decoded prefix placed before its single digit; a two-digit
		// value is used as it is.
		if(month < 10)
			strMonth = String.valueOf(StringDecoder.decode("")).concat(String.valueOf(Integer.toString(month)));
		else
			strMonth = Integer.toString(month);
		String strDay = "";
		if(day < 10)
			strDay = String.valueOf(CryptoStringDecoder.decode("")).concat(String.valueOf(Integer.toString(day)));
		else
			strDay = Integer.toString(day);
		String strHour = "";
		if(hour < 10)
			strHour = String.valueOf(StringDecoder.decode("")).concat(String.valueOf(Integer.toString(hour)));
		else
			strHour = Integer.toString(hour);
		String strMin = "";
		if(min < 10)
			strMin = String.valueOf(CryptoStringDecoder.decode("")).concat(String.valueOf(Integer.toString(min)));
		else
			strMin = Integer.toString(min);
		String strSec = "";
		if(sec < 10)
			strSec = String.valueOf(StringDecoder.decode("")).concat(String.valueOf(Integer.toString(sec)));
		else
			strSec = Integer.toString(sec);
		// The header size in both builders assumes this result has 14 characters.
		return result = String.valueOf(new StringBuilder(String.valueOf(Integer.toString(year))).append(strMonth).append(strDay).append(strHour).append(strMin).append(strSec));
	}

	/**
	 * Builds an issue message and exchanges it with the server; after a successful return,
	 * getRefNum and getAuthCode give the parsed fields.
	 */
	public void raProcIssue(String server_ip, int server_port)
			throws IOException, Exception
	{
		byte buffer[] = makeMSGIssue();
		sendRAmsg(buffer, server_ip, server_port);
	}

	/**
	 * Opens a new TokenSocket and writes the whole request. It then reads a 4-byte ASCII length
	 * followed by exactly that many reply bytes.
	 */
	public void sendRAmsg(byte b[], String addr, int port)
			throws IOException, Exception
	{
		byte rmsgLenBuff[] = new byte[4];
		connection = new TokenSocket(addr, port);
		connection.write(b);
		connection.readFully(rmsgLenBuff);
		// Any length byte outside '0'..'9' closes the socket and aborts with an IOException.
		for(int i = 0; i < 4; i++)
		{
			if(rmsgLenBuff[i] < 48 || rmsgLenBuff[i] > 57)
			{
				connection.close();
				throw new IOException("Invalid response length");
			}
		}
		// Parses the four digits as a decimal number: "0123" gives 0*1000+1*100+2*10+3 = 123, so
		// replies range from 0 to 9999 bytes.
		int rmsgLen = (rmsgLenBuff[0] - 48) * 1000 + (rmsgLenBuff[1] - 48) * 100 + (rmsgLenBuff[2] - 48) * 10 + (rmsgLenBuff[3] - 48);
		byte buffRMsg[] = new byte[rmsgLen];
		connection.readFully(buffRMsg);
		String response = new String(buffRMsg);
		// Steps back to the third-last '$'; authCode is the 19 characters that follow it. With
		// fewer '$' characters, lastIndexOf returns -1 and extraction starts at offset 0.
		int index = response.lastIndexOf('$');
		index = response.lastIndexOf('$', index - 1);
		index = response.lastIndexOf('$', index - 1);
		// Ensures that 19 characters follow the separator before substring runs.
		if(index + 20 > response.length())
		{
			connection.close();
			throw new IOException("Invalid response format");
		}
		authCode = response.substring(index + 1, index + 20);
		// The fourth-last '$' comes before refNumber, an 8-character field.
		index = response.lastIndexOf('$', index - 1);
		if(index + 9 > response.length())
		{
			connection.close();
			throw new IOException("Invalid response format");
		}
		refNumber = response.substring(index + 1, index + 9);
		connection.close();
	}

	/**
	 * Set only after every check in sendRAmsg passes; null before the first such call.
	 */
	public String getRefNum()
	{
		return refNumber;
	}

	/**
	 * Same flow as raProcIssue, but the message comes from makeMSGUpdate.
	 */
	public void raProcUpdateBill(String server_ip, int server_port)
			throws IOException, Exception
	{
		byte buffer1D[] = makeMSGUpdate();
		sendRAmsg(buffer1D, server_ip, server_port);
	}

	/**
	 * Assigned in sendRAmsg once the third-last '$' check passes; null before that.
	 */
	public String getAuthCode()
	{
		return authCode;
	}
}
