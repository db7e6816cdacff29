package com.prirovik.studentconnect.Pojo;

/**
 * One timeline entry as read from the timeline reply. Unset ints read 0 and unset strings read null.
 */
public class TimelineDataDetails {
    private String stuTitle;
    /**
     * Entry type code: N, A, C, H, T, E, X, F, R, B or L.
     */
    private String tilAnefhct;
    private String tilDate;
    private String tilPriority;
    /**
     * One or more comma-separated attachment URLs.
     */
    private String tilS3Url;
    /**
     * "X" for a file link, "P" for a picture.
     */
    private String tilUploadedContentTypeVadi;
    private String tilDescription;
    private int tilId;
    private int stuId;
    private int yearMonthId;
    private String tilReadYn;
    /**
     * Set only for the current list; stays null for past entries.
     */
    private String tilOpenedReadYn;

    public String getStuTitle() {
        return stuTitle;
    }

    public void setStuTitle(String stuTitle) {
        this.stuTitle = stuTitle;
    }

    public String getTilAnefhct() {
        return tilAnefhct;
    }

    public void setTilAnefhct(String tilAnefhct) {
        this.tilAnefhct = tilAnefhct;
    }

    public String getTilDate() {
        return tilDate;
    }

    public void setTilDate(String tilDate) {
        this.tilDate = tilDate;
    }

    public String getTilPriority() {
        return tilPriority;
    }

    public void setTilPriority(String tilPriority) {
        this.tilPriority = tilPriority;
    }

    public String getTilS3Url() {
        return tilS3Url;
    }

    public void setTilS3Url(String tilS3Url) {
        this.tilS3Url = tilS3Url;
    }

    public String getTilUploadedContentTypeVadi() {
        return tilUploadedContentTypeVadi;
    }

    public void setTilUploadedContentTypeVadi(String tilUploadedContentTypeVadi) {
        this.tilUploadedContentTypeVadi = tilUploadedContentTypeVadi;
    }

    public String getTilDescription() {
        return tilDescription;
    }

    public void setTilDescription(String tilDescription) {
        this.tilDescription = tilDescription;
    }

    public int getTilId() {
        return tilId;
    }

    public void setTilId(int tilId) {
        this.tilId = tilId;
    }

    public int getStuId() {
        return stuId;
    }

    public void setStuId(int stuId) {
        this.stuId = stuId;
    }

    public int getYearMonthId() {
        return yearMonthId;
    }

    public void setYearMonthId(int yearMonthId) {
        this.yearMonthId = yearMonthId;
    }

    public String getTilReadYn() {
        return tilReadYn;
    }

    public void setTilReadYn(String tilReadYn) {
        this.tilReadYn = tilReadYn;
    }

    public String getTilOpenedReadYn() {
        return tilOpenedReadYn;
    }

    public void setTilOpenedReadYn(String tilOpenedReadYn) {
        this.tilOpenedReadYn = tilOpenedReadYn;
    }
}
