/*
 * Mutable record of one study-material item, held as private fields with a getter and setter each.
 * Setters store values as given, and nothing is derived or checked. Four fields are int ids that
 * read 0 when unset; the other ten are Strings that read null.
 */
package com.prirovik.studentconnect.Pojo;

public class StudyMaterialData {
    private int elcId;
    /**
     * elcLink is a raw String; no URL form is checked here, so a caller opening it must handle a
     * bad or empty value.
     */
    private String elcLink;
    private String elcUploadedByUsrFullName;
    private String elcDescription;
    /**
     * elcContentTypeVpa accepts any String; the class does not restrict it to fixed values.
     */
    private String elcContentTypeVpa;
    /**
     * Each id sits beside a name field, such as subId with subName and uniId with uniName. They
     * are set independently and never checked against each other.
     */
    private int subId;
    private int uniId;
    private int sunId;
    private String subName;
    private String uniName;
    private String subUniName;
    /**
     * sunFromDate, sunToDate and elcUploadedDate are unparsed Strings; comparing them as dates
     * needs parsing in a known format by the caller.
     */
    private String sunFromDate;
    private String sunToDate;
    private String elcUploadedDate;

    public int getElcId() {
        return elcId;
    }

    public void setElcId(int elcId) {
        this.elcId = elcId;
    }

    public String getElcLink() {
        return elcLink;
    }

    public void setElcLink(String elcLink) {
        this.elcLink = elcLink;
    }

    public String getElcUploadedByUsrFullName() {
        return elcUploadedByUsrFullName;
    }

    public void setElcUploadedByUsrFullName(String elcUploadedByUsrFullName) {
        this.elcUploadedByUsrFullName = elcUploadedByUsrFullName;
    }

    public String getElcDescription() {
        return elcDescription;
    }

    public void setElcDescription(String elcDescription) {
        this.elcDescription = elcDescription;
    }

    public String getElcContentTypeVpa() {
        return elcContentTypeVpa;
    }

    public void setElcContentTypeVpa(String elcContentTypeVpa) {
        this.elcContentTypeVpa = elcContentTypeVpa;
    }

    public int getSubId() {
        return subId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public int getUniId() {
        return uniId;
    }

    public void setUniId(int uniId) {
        this.uniId = uniId;
    }

    public int getSunId() {
        return sunId;
    }

    public void setSunId(int sunId) {
        this.sunId = sunId;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getUniName() {
        return uniName;
    }

    public void setUniName(String uniName) {
        this.uniName = uniName;
    }

    public String getSubUniName() {
        return subUniName;
    }

    public void setSubUniName(String subUniName) {
        this.subUniName = subUniName;
    }

    public String getSunFromDate() {
        return sunFromDate;
    }

    public void setSunFromDate(String sunFromDate) {
        this.sunFromDate = sunFromDate;
    }

    public String getSunToDate() {
        return sunToDate;
    }

    public void setSunToDate(String sunToDate) {
        this.sunToDate = sunToDate;
    }

    public String getElcUploadedDate() {
        return elcUploadedDate;
    }

    public void setElcUploadedDate(String elcUploadedDate) {
        this.elcUploadedDate = elcUploadedDate;
    }
}
