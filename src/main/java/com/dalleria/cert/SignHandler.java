/*
 * Handler that moves the signing flow forward in steps, using message codes for owner.handler.
 * Message 0 posts 1. Message 1 prepares the channel encryptor and sign-type resolver, then a
 * worker thread posts 10. Message 10 builds the password value, signs owner.signData with the
 * routine chosen by owner.signType, and shows either the Base64 signature or an error in a result
 * dialog. Message 2, and any code not listed, does nothing.
 */
package com.dalleria.cert;

import android.os.Handler;
import android.os.Message;

import com.dalleria.crypto.Base64Codec;
import com.dalleria.crypto.CryptoMessages;
import com.dalleria.crypto.HmacProvider;
import com.dalleria.crypto.Signer;
import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWChannelEncrypt;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWUtils;

/**
 * Main-thread handler that orchestrates signing and sends messages to ConfirmDialog2
 */
final class SignHandler extends Handler {
  final ConfirmDialog2 owner;

  @Override
  public void handleMessage(Message msg) {
    if (msg.what == 0) {
      owner.handler.sendEmptyMessage(1);
    } else if (msg.what == 1) {
      // channelEncrypt is fetched again for each message 1, while signTypeResolver is created only
      // the first time and then reused.
      owner.channelEncrypt = RSKSWChannelEncrypt.getInstance(owner.getApplicationContext());
      if (owner.signTypeResolver == null) {
        owner.signTypeResolver = new SignTypeResolver();
      }
      // The worker thread only posts 10, so the signing itself runs in handleMessage on this
      // handler's thread, not on the worker thread.
      new Thread(new HandlerPostTask(this)).start();
    } else if (msg.what == 2) {
      // Nothing to do for this message
    } else if (msg.what == 10) {
      String keypadValue;
      // For a bio PIN the password bytes are encoded with RSKSWUtils.encode mode 2, and the result
      // from KeyHelper.getE2 is appended; it is also stored in owner.e2.
      if (owner.certificate.isBioPin()) {
        try {
          String encoded = RSKSWUtils.encode(owner.passwordField.getText().toString().getBytes(), 2);
          owner.e2 = KeyHelper.getE2();
          keypadValue = new StringBuilder().insert(0, encoded).append("").append(owner.e2).toString();
        } catch (RSKSWException e) {
          owner.showResultDialog(HmacProvider.decode(""), new StringBuilder().insert(0, CryptoMessages.decode(""))
                                                                             .append(e.errorCode).toString());
          // If encoding fails, one error dialog is shown and signing is skipped.
          return;
        }
      } else {
        keypadValue = owner.passwordField.getText().toString();
      }
      RSKSWCertManager certManager = RSKSWCertManager.getInstance(owner.getApplicationContext());
      byte[] signature = null;
      try {
        // signType 1 through 4 select the signing routine; any other value leaves signature null,
        // so no dialog appears at all.
        if (owner.signType == 1) {
          signature = Signer.koscomSign(owner.certificate, owner.signData.getBytes(), keypadValue.getBytes());
        } else if (owner.signType == 2) {
          signature = Signer.koscomBriefSign(owner.certificate, owner.signData.getBytes(), keypadValue.getBytes());
        } else if (owner.signType == 3) {
          // Only the cmsSign path goes through the certificate manager, and it passes an empty
          // byte array as its fourth argument.
          signature = certManager.cmsSign(owner.certificate, owner.signData.getBytes(), keypadValue.getBytes(), "".getBytes());
        } else if (owner.signType == 4) {
          signature = Signer.briefSign(owner.certificate, owner.signData.getBytes(), keypadValue.getBytes());
        }
      } catch (RSKSWException e) {
        // Error code -8501 gets its own fixed message, while other codes show the exception's
        // message.
        if (e.errorCode == -8501) {
          owner.showResultDialog(HmacProvider.decode(""), CryptoMessages.decode(""));
        } else {
          owner.showResultDialog(HmacProvider.decode(""), e.getMessage());
        }
      }
      // After a caught exception, signature is still null, so the error dialog is the only dialog
      // shown.
      if (signature != null) {
        byte[] base64Signature = Base64Codec.encode(signature);
        String signatureStr = new String(base64Signature);
        owner.showResultDialog(CryptoMessages.decode(""), signatureStr);
      }
    }
  }

  SignHandler(ConfirmDialog2 owner) {
    this.owner = owner;
  }
}
