/*
 * Loads assets bundled with the Android app, as raw bytes for an icon and as text for a metadata
 * statement. readAssetBytes feeds setIconFromAsset, which stores the bytes as a prefixed Base64
 * string on a given MetadataStatement. readAssetText feeds loadMetadataStatement, which parses the
 * text with MetadataStatement.fromJSON. Failures come back as null or false plus a log entry, not
 * as exceptions.
 */
package com.dalleria.oms.auth.utility;

import android.content.Context;

import com.dalleria.oms.auth.utility.crypto.BigNumber;

import common.support.text.strings.AsmStrings;

import etri.fido.common.MetadataStatement;
import etri.fido.utility.Base64Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import setting.RaonLog;

public class AssetMetadataLoader {
	
	private static final String logTag = "";


	 public static byte[] readAssetBytes(Context context, String filePath) {
	    	
	    	byte[] fileContent = null;
	    	try {
		        InputStream is = context.getAssets().open(filePath);
		             
		        // The buffer is sized from available() and filled by one read call. An asset
		        // reporting zero bytes skips allocation, so the method returns null rather than an
		        // empty array.
		        int size = is.available();
		        if(size>0) {
			        fileContent = new byte[size];
			        is.read(fileContent,0,size);
			        is.close();
		        }
	        } catch(Exception ex) {
	        	// Any open or read failure leaves fileContent null, so callers need only a null
	        	// check.
	        	RaonLog.v(logTag, AsmStrings.decode("")+ex.getMessage());
	        }
	    	return fileContent;
	  }

	  private static String readAssetText(Context context, String filePath, String charSet) {
	    	
	    	StringBuffer sb = new StringBuffer();
	    	BufferedReader br = null;
	    	try {
		        InputStream is = context.getAssets().open(filePath);
		             
		        br = new BufferedReader(new InputStreamReader(is, charSet));
		        String str;
		        // A separator is appended after each line because readLine strips line
		        // terminators.
		        while ((str = br.readLine()) != null) {
		            sb.append(str).append(AsmStrings.decode(""));
		        }
	        } catch(Exception ex) {
	        	RaonLog.v(logTag, BigNumber.xorDecode("")+ex.getMessage());
	        	return null;
	        } finally {
	        	if(br != null) {
	        		try {
	        			br.close();
	        		} catch(IOException ex) {
	        			
	        		}
	        	}
	        }
	    	return sb.toString();
	  }
	  
	  public static boolean setIconFromAsset(Context context, String assetFileName, MetadataStatement ms) {
		  byte[] iconData = readAssetBytes(context, assetFileName);
		  // A missing, unreadable or zero-length asset all arrive as null here and give false
		  // without touching ms.
		  if(iconData != null) {
			  String base64Str = Base64Helper.encodeToString(iconData);
			  
			  base64Str = BigNumber.xorDecode("") + base64Str;
			  
			  ms.setIcon(base64Str);
			  return true;
		  } else RaonLog.d(logTag, AsmStrings.decode(""));
		  return false;
	  }
	  
	  public static MetadataStatement loadMetadataStatement(Context context, String assetFileName) {
		  String jsonStr = readAssetText(context, assetFileName, "");	// converted to string directly
		  if(jsonStr != null) {
			  try {
				  MetadataStatement ms = MetadataStatement.fromJSON(jsonStr);
				  return ms;
			  } catch(Exception ex) {
				  ex.printStackTrace();
			  }
		  } else RaonLog.d(logTag, BigNumber.xorDecode(""));
		  return null;
	  }
}
