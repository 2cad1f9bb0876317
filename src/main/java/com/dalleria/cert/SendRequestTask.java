package com.dalleria.cert;

final class SendRequestTask implements Runnable {
    final ConfirmDialogActivity owner;

    SendRequestTask(ConfirmDialogActivity activity) {
        owner = activity;
    }

    @Override
    public void run() {
        try {
            String result = owner.client.send(KeyHelper.encUrl, AlertDialogHelper.decode(""), owner.requestData);
            result = result.replaceAll(com.dalleria.crypto.SeedDbCipher.decode(""), "");
            result = result.replaceAll(AlertDialogHelper.decode(""), "");
            owner.handler.sendMessage(owner.handler.obtainMessage(2, result));
        } catch (Exception e) {
            e.printStackTrace();
            owner.handler.sendMessage(owner.handler.obtainMessage(1));
        }
    }
}
