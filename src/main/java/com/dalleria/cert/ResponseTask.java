package com.dalleria.cert;

import com.dalleria.ksw.RSKSWException;

/** Decrypts the server's answer under the channel and shows it. */
final class ResponseTask implements Runnable {
    final ResultHandler handler;
    final String response;

    ResponseTask(ResultHandler handler, String response) {
        this.handler = handler;
        this.response = response;
    }

    @Override
    public void run() {
        String text;
        try {
            text = new String(handler.owner.channel.decrypt(response.getBytes(), 1), "UTF-8");
        } catch (RSKSWException | java.io.UnsupportedEncodingException e) {
            text = e.getMessage();
        }
        final String shown = text;
        handler.owner.runOnUiThread(() -> handler.owner.plainView.setText(shown));
    }
}
