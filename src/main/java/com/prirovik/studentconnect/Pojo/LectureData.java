/*
 * Carries one lecture of the day as ids, display names, a start and end time, a status and a
 * meeting link, with one plain getter or setter per accessor and no other logic. Instances that
 * Gson fills get their fields set by reflection, so none of the setters runs then, and strings
 * that stay null are left out of Gson's default JSON output.
 */
package com.prirovik.studentconnect.Pojo;

/**
 * One live lecture of the day. It is also stored and compared as Gson JSON, so the field names
 * are the JSON keys.
 */
public class LectureData {
    /**
     * Ids are plain ints, so an id missing from the JSON reads 0 rather than null and cannot be
     * told apart from a real id of 0.
     */
    private int stdId;
    private int divId;
    private int prdId;
    private int stfId;
    private int subId;
    private int tepPrdIndex;
    private String stdName;
    private String divName;
    private String subName;
    private String stfName;
    /**
     * Times are kept as the text they arrive in; nothing here parses them or checks that the start
     * comes before the end.
     */
    private String startTime;
    private String endTime;
    private String status;
    private String meetingLink;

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

    public int getPrdId() {
        return prdId;
    }

    public void setPrdId(int prdId) {
        this.prdId = prdId;
    }

    public int getStfId() {
        return stfId;
    }

    public void setStfId(int stfId) {
        this.stfId = stfId;
    }

    public int getSubId() {
        return subId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public int getTepPrdIndex() {
        return tepPrdIndex;
    }

    public void setTepPrdIndex(int tepPrdIndex) {
        this.tepPrdIndex = tepPrdIndex;
    }

    public void setStdName(String stdName) {
        this.stdName = stdName;
    }

    public void setDivName(String divName) {
        this.divName = divName;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getStfName() {
        return stfName;
    }

    public void setStfName(String stfName) {
        this.stfName = stfName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMeetingLink() {
        return meetingLink;
    }

    public void setMeetingLink(String meetingLink) {
        this.meetingLink = meetingLink;
    }
}
