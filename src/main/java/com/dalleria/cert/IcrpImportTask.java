/*
 * Imports a certificate in the background through the ICR protocol, using the ID and numeric
 * password typed on the screen, and reports through the activity's handler. The returned table
 * fills the activity's title, detail and number text. The title then selects message 1, 6 or 3.
 */
package com.dalleria.cert;

import com.dalleria.ksw.RSKSWICRProtocol;
import com.dalleria.ksw.RSKSWSidManager;

import java.util.Hashtable;

final class IcrpImportTask implements Runnable {
    final IcrpActivity activity;

    @Override
    public void run() {
        Hashtable ret = new Hashtable();


        try {
            // The password text must parse as an int: "1234" becomes 1234, while "12a4" throws and
            // posts message 2 with the exception's message.
            activity.protocol = new RSKSWICRProtocol(activity.idInput.getText().toString(),
                    Integer.parseInt(activity.passwordInput.getText().toString()),
                    RSKSWSidManager.decode("").getBytes());
        } catch (NumberFormatException e) {
            activity.resultDetail = e.getMessage();
            activity.handler.sendMessage(activity.handler.obtainMessage(2));
            return;
        }

        ret = activity.protocol.import1();


        activity.titleText =
                (String) ret.get(com.dalleria.crypto.KeyNames.name(""));
        activity.detailText =
                (String) ret.get(RSKSWSidManager.decode(""));
        activity.rawNumber =
                (String) ret.get(com.dalleria.crypto.KeyNames.name(""));


        if (activity.titleText.equals("")) {
            activity.handler.sendMessage(activity.handler.obtainMessage(1));
            return;
        }
        else if (activity.titleText.equals(RSKSWSidManager.decode(""))) {
            activity.handler.sendMessage(activity.handler.obtainMessage(6));
            return;
        }

        activity.handler.sendMessage(activity.handler.obtainMessage(3));

    }

    IcrpImportTask(IcrpActivity activity) {
        this.activity = activity;
    }
}
