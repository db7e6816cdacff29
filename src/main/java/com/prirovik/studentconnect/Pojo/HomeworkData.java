/*
 * Mutable record of one homework item, held as private fields with a getter and setter each;
 * values are stored as given, with no checks or logic. hwkId, stdId, divId and ayrYear are ints
 * that read 0 when unset; the other eight fields are Strings that read null.
 */
package com.prirovik.studentconnect.Pojo;

public class HomeworkData {
    private int hwkId;
    private String subName;
    /**
     * hwkDateAssign and dueDate are raw Strings, so no date format is checked, and ordering items
     * by date needs parsing by the caller.
     */
    private String hwkDateAssign;
    /**
     * status is a free String; the class does not limit it to a fixed set of values.
     */
    private String status;
    private String hwkDesc;
    private String dueDate;
    private String hwkTypeHsro;
    /**
     * hwkUrl is stored as given; nothing here checks that it is a well-formed URL before a caller
     * opens it.
     */
    private String hwkUrl;
    private String hwkTitle;
    private int stdId;
    private int divId;
    private int ayrYear;

    public int getHwkId() {
        return hwkId;
    }

    public void setHwkId(int hwkId) {
        this.hwkId = hwkId;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getHwkDateAssign() {
        return hwkDateAssign;
    }

    public void setHwkDateAssign(String hwkDateAssign) {
        this.hwkDateAssign = hwkDateAssign;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHwkDesc() {
        return hwkDesc;
    }

    public void setHwkDesc(String hwkDesc) {
        this.hwkDesc = hwkDesc;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getHwkTypeHsro() {
        return hwkTypeHsro;
    }

    public void setHwkTypeHsro(String hwkTypeHsro) {
        this.hwkTypeHsro = hwkTypeHsro;
    }

    public String getHwkUrl() {
        return hwkUrl;
    }

    public void setHwkUrl(String hwkUrl) {
        this.hwkUrl = hwkUrl;
    }

    public String getHwkTitle() {
        return hwkTitle;
    }

    public void setHwkTitle(String hwkTitle) {
        this.hwkTitle = hwkTitle;
    }

    public int getStdId() {
        return stdId;
    }

    public void setStdId(int stdId) {
        this.stdId = stdId;
    }

    public int getDivId() {
        return divId;
    }

    public void setDivId(int divId) {
        this.divId = divId;
    }

    public int getAyrYear() {
        return ayrYear;
    }

    public void setAyrYear(int ayrYear) {
        this.ayrYear = ayrYear;
    }
}
