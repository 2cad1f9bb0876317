package com.lantaria.idcardcapture.struct;

/** One shot of the capture screen: its kind and the file name it is stamped with. */
public class RecordItem {
    private int type;
    private String fileName;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
