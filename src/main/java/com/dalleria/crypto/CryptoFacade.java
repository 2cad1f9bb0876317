package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

public final class CryptoFacade implements CryptoCommon {
   public static byte[] pubkeySeq;
   public static byte[] prikeySeq;

   public static void changeCmvpState(int var0) throws RSKSWException {
      if(KSNative.getInstance().changeState(var0) < 0) {
         throw new RSKSWException(-8002);
      }
   }

   public static byte[] decode(byte[] var0, byte[] var1, int var2) throws RSKSWException {
      if(var0 != null && var0.length != 0 && var1 != null && var1.length != 0) {
         byte[] var3 = new byte[2048];
         int var4 = KSNative.getInstance().asym_decrypt(var3, var0, var0.length, var1, var1.length, var2);
         if(var4 < 0) {
            throw new RSKSWException(var4, SeedDbCipher.anyValidIdentifierName("") + getErrorDetail(var4));
         } else {
            byte[] var5 = new byte[var4];
            System.arraycopy(var3, 0, var5, 0, var4);
            return var5;
         }
      } else {
         throw new RSKSWException(-8002);
      }
   }

   public static boolean kcdsaVerify(byte[] var0, byte[] var1, byte[] var2, byte[] var3, int var4, int var5) throws RSKSWException {
      if(var0 != null && var0.length != 0 && var1 != null && var1.length != 0 && var2 != null && var2.length != 0 && var3 != null && var3.length != 0) {
         int var6 = KSNative.getInstance().asym_verify_kcdsa(var0, var0.length, var1, var1.length, var2, var2.length, var3, var3.length, var4, var5);
         if(var6 != -5001 && var6 != -3041 && var6 != -3033) {
            if(var6 < 0) {
               throw new RSKSWException(var6, RSKSWException.anyValidIdentifierName("") + getErrorDetail(var6));
            } else {
               return true;
            }
         } else {
            return false;
         }
      } else {
         throw new RSKSWException(-8002);
      }
   }

   public static byte[] hmac(byte[] var0, byte[] var1, int var2) throws RSKSWException {
      if(var0 != null && var0.length != 0 && var1 != null && var1.length != 0) {
         byte[] var3 = new byte[1024];
         int var4 = KSNative.getInstance().hmac(var3, var0, var0.length, var1, var1.length, var2);
         if(var4 <= 0) {
            throw new RSKSWException(var4, SeedDbCipher.anyValidIdentifierName("") + getErrorDetail(var4));
         } else {
            byte[] var5 = new byte[var4];
            System.arraycopy(var3, 0, var5, 0, var4);
            return var5;
         }
      } else {
         throw new RSKSWException(-8002);
      }
   }

   public static byte[] generateRandom(int var0) throws RSKSWException {
      if(var0 <= 0) {
         throw new RSKSWException(-8002);
      } else {
         byte[] var1 = new byte[var0];
         int var2 = KSNative.getInstance().getRandom(var1, var0);
         if(var2 < 0) {
            throw new RSKSWException(var2, RSKSWException.anyValidIdentifierName("") + getErrorDetail(var2));
         } else {
            return var1;
         }
      }
   }

   public static void hashInit(int var0) throws RSKSWException {
      int var1 = KSNative.getInstance().hash_init(var0);
      if(var1 < 0) {
         throw new RSKSWException(var1, SeedDbCipher.anyValidIdentifierName("") + getErrorDetail(var1));
      }
   }

   public static void hashUpdate(byte[] var0) throws RSKSWException {
      if(var0 != null && var0.length != 0) {
         int var1 = KSNative.getInstance().hash_update(var0, var0.length);
         if(var1 < 0) {
            throw new RSKSWException(var1, RSKSWException.anyValidIdentifierName("") + getErrorDetail(var1));
         }
      } else {
         throw new RSKSWException(-8002);
      }
   }

   public static byte[] encode(byte[] var0, byte[] var1, int var2) throws RSKSWException {
      if(var0 != null && var0.length != 0 && var1 != null && var1.length != 0) {
         byte[] var3 = new byte[2048];
         int var4 = KSNative.getInstance().asym_encrypt(var3, var0, var0.length, var1, var1.length, var2);
         if(var4 < 0) {
            throw new RSKSWException(var4, SeedDbCipher.anyValidIdentifierName("") + getErrorDetail(var4));
         } else {
            byte[] var5 = new byte[var4];
            System.arraycopy(var3, 0, var5, 0, var4);
            return var5;
         }
      } else {
         throw new RSKSWException(RSKSWException.anyValidIdentifierName(""));
      }
   }

   public static byte[] symDecrypt(byte[] var0, byte[] var1, byte[] var2, int var3, int var4, int var5) throws RSKSWException {
      if(var0 != null && var0.length != 0 && var1 != null && var1.length != 0 && var2 != null && var2.length != 0) {
         byte[] var6 = new byte[var0.length + 256];
         int var7 = KSNative.getInstance().sym_decrypt(var6, var0, var0.length, var1, var1.length, var2, var2.length, var3, var4, var5);
         if(var7 <= 0) {
            throw new RSKSWException(var7, RSKSWException.anyValidIdentifierName("") + getErrorDetail(var7));
         } else {
            byte[] var8 = new byte[var7];
            System.arraycopy(var6, 0, var8, 0, var7);
            return var8;
         }
      } else {
         throw new RSKSWException(-8002);
      }
   }

   public static byte[] hash(byte[] var0, int var1) throws RSKSWException {
      if(var0 != null && var0.length != 0) {
         byte[] var2 = new byte[1024];
         int var3 = KSNative.getInstance().hash(var2, var0, var0.length, var1);
         if(var3 <= 0) {
            throw new RSKSWException(var3, SeedDbCipher.anyValidIdentifierName("") + getErrorDetail(var3));
         } else {
            byte[] var4 = new byte[var3];
            System.arraycopy(var2, 0, var4, 0, var3);
            return var4;
         }
      } else {
         throw new RSKSWException(-8002);
      }
   }

   public static byte[] symEncrypt(byte[] var0, byte[] var1, byte[] var2, int var3, int var4, int var5) throws RSKSWException {
      if(var0 != null && var0.length != 0 && var1 != null && var1.length != 0 && var2 != null && var2.length != 0) {
         byte[] var6 = new byte[var0.length + 256];
         int var7 = KSNative.getInstance().sym_encrypt(var6, var0, var0.length, var1, var1.length, var2, var2.length, var3, var4, var5);
         if(var7 <= 0) {
            throw new RSKSWException(var7, SeedDbCipher.anyValidIdentifierName("") + getErrorDetail(var7));
         } else {
            byte[] var8 = new byte[var7];
            System.arraycopy(var6, 0, var8, 0, var7);
            return var8;
         }
      } else {
         throw new RSKSWException(-8002);
      }
   }

   public static void hmacInit(byte[] var0, int var1) throws RSKSWException {
      if(var0 != null && var0.length != 0) {
         int var2 = KSNative.getInstance().hmac_init(var0, var0.length, var1);
         if(var2 < 0) {
            throw new RSKSWException(var2, RSKSWException.anyValidIdentifierName("") + getErrorDetail(var2));
         }
      } else {
         throw new RSKSWException(-8002);
      }
   }

   public static void generateKeyPairRSA(int var0) throws RSKSWException {
      if(var0 != 1024 && var0 != 2048) {
         throw new RSKSWException(RSKSWException.anyValidIdentifierName(""));
      } else {
         byte[] var1 = new byte[2048];
         byte[] var2 = new byte[2048];
         int[] var3 = new int[2];
         int var4 = KSNative.getInstance().generateKeyPairRSA(var1, var2, var3, var0);
         if(var4 < 0) {
            throw new RSKSWException(var4, SeedDbCipher.anyValidIdentifierName("") + getErrorDetail(var4));
         } else {
            pubkeySeq = new byte[var3[0]];
            prikeySeq = new byte[var3[1]];
            System.arraycopy(var1, 0, pubkeySeq, 0, pubkeySeq.length);
            System.arraycopy(var2, 0, prikeySeq, 0, prikeySeq.length);
         }
      }
   }

   public static byte[] getGenPubKey() {
      return pubkeySeq;
   }

   public static byte[] getGenPriKey() {
      return prikeySeq;
   }

   public static byte[] hashFinal() throws RSKSWException {
      byte[] var0 = new byte[1024];
      int var1 = KSNative.getInstance().hash_final(var0);
      if(var1 <= 0) {
         throw new RSKSWException(var1, SeedDbCipher.anyValidIdentifierName("") + getErrorDetail(var1));
      } else {
         byte[] var2 = new byte[var1];
         System.arraycopy(var0, 0, var2, 0, var1);
         return var2;
      }
   }

   public static byte[] sign(byte[] var0, byte[] var1, int var2, int var3) throws RSKSWException {
      if(var0 != null && var0.length != 0 && var1 != null && var1.length != 0) {
         byte[] var4 = new byte[2048];
         int var5 = KSNative.getInstance().asym_sign(var4, var0, var0.length, var1, var1.length, var2, var3);
         if(var5 < 0) {
            throw new RSKSWException(var5, RSKSWException.anyValidIdentifierName("") + getErrorDetail(var5));
         } else {
            byte[] var6 = new byte[var5];
            System.arraycopy(var4, 0, var6, 0, var5);
            return var6;
         }
      } else {
         throw new RSKSWException(-8002);
      }
   }

   public static byte[] hmacFinal() throws RSKSWException {
      byte[] var0 = new byte[1024];
      int var1 = KSNative.getInstance().hmac_final(var0);
      if(var1 <= 0) {
         throw new RSKSWException(var1, SeedDbCipher.anyValidIdentifierName("") + getErrorDetail(var1));
      } else {
         byte[] var2 = new byte[var1];
         System.arraycopy(var0, 0, var2, 0, var1);
         return var2;
      }
   }

   public static byte[] kcdsaSign(byte[] var0, byte[] var1, byte[] var2, byte[] var3, int var4, int var5) throws RSKSWException {
      if(var0 != null && var0.length != 0 && var1 != null && var1.length != 0 && var2 != null && var2.length != 0 && var3 != null && var3.length != 0) {
         byte[] var6 = new byte[2048];
         int var7 = KSNative.getInstance().asym_sign_kcdsa(var6, var0, var0.length, var1, var1.length, var2, var2.length, var3, var3.length, var4, var5);
         if(var7 < 0) {
            throw new RSKSWException(var7, SeedDbCipher.anyValidIdentifierName("") + getErrorDetail(var7));
         } else {
            byte[] var8 = new byte[var7];
            System.arraycopy(var6, 0, var8, 0, var7);
            return var8;
         }
      } else {
         throw new RSKSWException(-8002);
      }
   }

   private static String getErrorDetail(int var0) {
      return RSKSWException.anyValidIdentifierName("") + getCmvpErrorMsg(var0) + SeedDbCipher.anyValidIdentifierName("") + var0 + RSKSWException.anyValidIdentifierName("");
   }

   public static String getCmvpErrorMsg(int var0) {
      switch(var0) {
      case -6114:
         return SeedDbCipher.anyValidIdentifierName("");
      case -6069:
         return RSKSWException.anyValidIdentifierName("");
      case -6066:
         return RSKSWException.anyValidIdentifierName("");
      case -6062:
         return SeedDbCipher.anyValidIdentifierName("");
      case -2511:
         return SeedDbCipher.anyValidIdentifierName("");
      case -2501:
         return RSKSWException.anyValidIdentifierName("");
      default:
         return RSKSWException.anyValidIdentifierName("");
      }
   }

   public static int getCmvpState() {
      return KSNative.getInstance().getState();
   }

   public static boolean verify(byte[] var0, byte[] var1, byte[] var2, int var3, int var4) throws RSKSWException {
      if(var0 != null && var0.length != 0 && var1 != null && var1.length != 0 && var2 != null && var2.length != 0) {
         int var5 = KSNative.getInstance().asym_verify(var0, var0.length, var1, var1.length, var2, var2.length, var3, var4);
         if(var5 != -3033 && var5 != -3041 && var5 != -5001) {
            if(var5 < 0) {
               throw new RSKSWException(var5, RSKSWException.anyValidIdentifierName("") + getErrorDetail(var5));
            } else {
               return true;
            }
         } else {
            return false;
         }
      } else {
         throw new RSKSWException(SeedDbCipher.anyValidIdentifierName(""));
      }
   }

   public static void hmacUpdate(byte[] var0) throws RSKSWException {
      if(var0 != null && var0.length != 0) {
         int var1 = KSNative.getInstance().hmac_update(var0, var0.length);
         if(var1 < 0) {
            throw new RSKSWException(var1, SeedDbCipher.anyValidIdentifierName("") + getErrorDetail(var1));
         }
      } else {
         throw new RSKSWException(-8002);
      }
   }

   public static boolean checkKeyPairRSA(byte[] var0, byte[] var1) throws RSKSWException {
      if(var0 != null && var0.length != 0 && var1 != null && var1.length != 0) {
         int var2 = KSNative.getInstance().checkKeyPairRSA(var0, var0.length, var1, var1.length);
         return var2 >= 0;
      } else {
         throw new RSKSWException(-8002);
      }
   }
}
