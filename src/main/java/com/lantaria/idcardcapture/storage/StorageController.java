package com.lantaria.idcardcapture.storage;

import android.content.Context;

import java.io.File;

/** Work folders of the capture screen, in the app's private files. */
public class StorageController {

    private final Context context;

    public StorageController(Context context) {
        this.context = context;
    }

    /** Makes files/name when missing and answers its path. */
    public String createWorkDir(String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
