package com.prirovik.studentconnect.Pojo;

/**
 * One subject of the student's standard: its id and name.
 */
public class SubjectData {
    private int subId;
    private String subName;

    public int getSubId() {
        return subId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }
}
