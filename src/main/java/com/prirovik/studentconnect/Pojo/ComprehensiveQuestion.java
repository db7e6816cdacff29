/*
 * Mutable holder for an int id and two Strings, with a getter and setter each; nothing is
 * validated, and unset fields read as 0 or null.
 */
package com.prirovik.studentconnect.Pojo;

public class ComprehensiveQuestion {
    private int cmpId;
    private String cmpDesc;
    private String cmpImg;

    public int getCmpId() {
        return cmpId;
    }

    public void setCmpId(int cmpId) {
        this.cmpId = cmpId;
    }

    public String getCmpDesc() {
        return cmpDesc;
    }

    public void setCmpDesc(String cmpDesc) {
        this.cmpDesc = cmpDesc;
    }

    public String getCmpImg() {
        return cmpImg;
    }

    public void setCmpImg(String cmpImg) {
        this.cmpImg = cmpImg;
    }
}
