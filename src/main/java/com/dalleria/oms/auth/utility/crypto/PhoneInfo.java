/*
 * Holds process-wide, static phone details read from Android's TelephonyManager: the line number
 * and a one-byte operator code chosen from the network operator name. collectSimInfo fills both
 * from the device, and storePhoneNumber takes the number from the caller but classifies the
 * operator the same way. Each call overwrites the shared static fields and writes a debug log
 * line.
 */
package com.dalleria.oms.auth.utility.crypto;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dalleria.oms.asm.storage.DbSchema;
import com.dalleria.oms.bioserver.context.BaseRequestContext;

public class PhoneInfo {
   /**
    * The instance carries no state of its own, since every field and method is static.
    */
   private static PhoneInfo instance = null;
   private static String phoneNumber;
   public static final int MODE_NONE = 0;
   public static final int MODE_ACTIVE = 1;
   /**
    * Stays 0 until collectSimInfo or storePhoneNumber sets it to 83, 76 or 75.
    */
   public static byte operatorCode;

   public static PhoneInfo getInstance() {
      if (instance == null) {
         instance = new PhoneInfo();
      }

      return instance;
   }

   /**
    * Needs the given context to return a TelephonyManager for the decoded service name.
    */
   public static void collectSimInfo(Context context) {
      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(BaseRequestContext.decodeString(""));
      phoneNumber = telephonyManager.getLine1Number();
      // A null number and two specific decoded values all become an empty string, so later code
      // never sees null.
      if (phoneNumber == null) {
         phoneNumber = "";
      } else if (phoneNumber.equals(DbSchema.decodeString(""))) {
         phoneNumber = "";
      } else if (phoneNumber.equals(BaseRequestContext.decodeString(""))) {
         phoneNumber = "";
      }

      // String.replace removes every occurrence of the substring, not only a leading one.
      if (phoneNumber.startsWith(DbSchema.decodeString(""))) {
         phoneNumber = phoneNumber.replace(BaseRequestContext.decodeString(""), "");
      }

      String operatorName = telephonyManager.getNetworkOperatorName();
      // The first marker found gives 83. Otherwise, if the second marker is absent and either the
      // third is present or the fourth absent, the code is 76. Anything else gives 75.
      if (operatorName.indexOf(DbSchema.decodeString("")) != -1) {
         operatorCode = 83;
      } else if (operatorName.indexOf(BaseRequestContext.decodeString("")) == -1
            && (operatorName.indexOf(DbSchema.decodeString("")) != -1
            || operatorName.indexOf(BaseRequestContext.decodeString("")) == -1)) {
         if (operatorName.indexOf(DbSchema.decodeString("")) != -1) {
            operatorCode = 76;
         } else {
            operatorCode = 76;
         }
      } else {
         operatorCode = 75;
      }

      StringBuilder message = (new StringBuilder()).append(BaseRequestContext.decodeString("")).append(operatorCode).append(DbSchema.decodeString("")).append(phoneNumber).append(BaseRequestContext.decodeString("")).append(telephonyManager.getNetworkOperator()).append(DbSchema.decodeString("")).append(telephonyManager.getNetworkOperatorName());
      CryptoLog.debug(message.append(BaseRequestContext.decodeString("")).toString());
   }

   /**
    * Returns 0 if neither collector has run yet.
    */
   public static byte getOperatorCode() {
      return operatorCode;
   }

   /**
    * Unlike collectSimInfo, this stores the caller's number unchanged, without the null or prefix
    * handling.
    */
   public static void storePhoneNumber(final String number, final Context context) {
      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(DbSchema.decodeString(""));
      String operatorName = telephonyManager.getNetworkOperatorName();
      if (operatorName.indexOf(BaseRequestContext.decodeString("")) != -1) {
         operatorCode = 83;
      } else if (operatorName.indexOf(DbSchema.decodeString("")) == -1
            && (operatorName.indexOf(BaseRequestContext.decodeString("")) != -1
            || operatorName.indexOf(DbSchema.decodeString("")) == -1)) {
         if (operatorName.indexOf(BaseRequestContext.decodeString("")) != -1) {
            operatorCode = 76;
         } else {
            operatorCode = 76;
         }
      } else {
         operatorCode = 75;
      }

      phoneNumber = number;
      StringBuilder message = (new StringBuilder()).append(DbSchema.decodeString("")).append(operatorCode).append(BaseRequestContext.decodeString("")).append(phoneNumber).append(DbSchema.decodeString(""));
      CryptoLog.debug(message.toString());
   }

   public static String getPhoneNumber() {
      return phoneNumber;
   }

   /**
    * Same value as the fallback branch of the operator classification.
    */
   public static byte getDefaultCode() {
      return 75;
   }

   /**
    * Equals MODE_NONE.
    */
   public static int getDefaultMode() {
      return 0;
   }
}
