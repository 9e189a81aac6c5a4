/*
 * Plain data holder that a database snapshot is mapped onto and that AdSettingsSync reads back;
 * each of the four fields has a matching public getter and setter pair.
 */
package com.quavovex.kingseditomaster.Pluging;

public class AdSettings {


    private String dataType ;
    /**
     * Stays 0 when the snapshot has no matching child, since an int cannot be null.
     */
    private int appeared ;
    private String fab_source;
    private String package_url ;

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public int getAppeared() {
        return appeared;
    }

    public void setAppeared(int appeared) {
        this.appeared = appeared;
    }

    public String getPackage_url() {
        return package_url;
    }

    public void setPackage_url(String package_url) {
        this.package_url = package_url;
    }

    public String getFab_source() {
        return fab_source;
    }

    public void setFab_source(String fab_source) {
        this.fab_source = fab_source;
    }

}
