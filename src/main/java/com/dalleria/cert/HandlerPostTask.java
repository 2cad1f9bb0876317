/*
 * Runnable that SignHandler starts on a new thread for message 1; it only sends what=10 to
 * owner.handler, the value SignHandler treats as its signing step.
 */
package com.dalleria.cert;

/**
 * Posts message 10 to the owner's handler
 */
final class HandlerPostTask implements Runnable {
  final SignHandler signHandler;

  HandlerPostTask(SignHandler signHandler) {
    this.signHandler = signHandler;
  }

  @Override
  public void run() {
    signHandler.owner.handler.sendEmptyMessage(10);
  }
}
