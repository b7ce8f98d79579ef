package com.lanbetro.tv.Carcam.framework.presenter.model;

/**
 * One cell of the local photo grid: either a photo file or a date separator carrying its date.
 */
public class MachineBitmap {
    private String filePath;
    private boolean ifDataSepater;
    private String dataSepaterDate;
    private boolean select;

    public MachineBitmap(String filePath, boolean ifDataSepater, String dataSepaterDate) {
        this.filePath = filePath;
        this.ifDataSepater = ifDataSepater;
        this.dataSepaterDate = dataSepaterDate;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isIfDataSepater() {
        return ifDataSepater;
    }

    public String getDataSepaterDate() {
        return dataSepaterDate;
    }

    public boolean isSelect() {
        return select;
    }
}
