/*
 * Mutable record of one exam's settings, held as private fields with a getter and setter each and
 * no logic between them. Nothing is validated or derived: each setter stores its argument as
 * given, ints read 0 and Strings read null until set. The fields ending in Yn, the duration, the
 * dates and the start-end time are all Strings, so callers must compare or parse them themselves.
 */
package com.prirovik.studentconnect.Pojo;

public class ExamData {
    private int exmId;
    /**
     * subName and subId are separate fields; setting one never updates the other, so a caller must
     * fill both if it reads both.
     */
    private String subName;
    private String exmName;
    private String exmType;
    /**
     * exmDuration is a String while allottedTime is an int; the class keeps them apart and never
     * converts one into the other, so writers and readers must agree on which one is filled.
     */
    private String exmDuration;
    private String exmQuestionPaperLink;
    /**
     * These settings are Strings, not booleans, and any value a caller sets is kept as is. An
     * unset one is null, so calling a method such as equals on it throws; comparing from a
     * constant string avoids that.
     */
    private String exmAllowDownloadingQuestionPaper;
    private String exmAllowUploadAnswerPaper;
    private String exmDisplayMarksYn;
    private String exmAllowRevisitingYn;
    private String displayEvaluatedAnsSheet;
    /**
     * exmMaxMarks and exmMinPassingMarks are independent of maxMarks and passingMarks declared
     * below. Setting one pair leaves the other at 0, so a reader must know which pair its source
     * filled.
     */
    private int exmMaxMarks;
    private int exmMinPassingMarks;
    /**
     * These ids read 0 when never set, which a caller cannot tell apart from a real id of 0.
     */
    private int qphId;
    private int qprId;
    private int allottedTime;
    private int maxMarks;
    private int passingMarks;
    /**
     * Dates and the start-end time are unparsed Strings with no enforced format, so ordering or
     * comparing them as times is left to the caller.
     */
    private String exmMarksEnteredDate;
    private String exmStartTimeEndTime;
    private String exmEnableQuestionWiseTimingsYn;
    private String lvlExamYn;
    /**
     * Like the other ints here, these read 0 until set, and none of them is checked against the
     * rest.
     */
    private int stdId;
    private int divId;
    private int ayrYear;
    private int subId;

    public int getSubId() {
        return subId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public int getExmId() {
        return exmId;
    }

    public void setExmId(int exmId) {
        this.exmId = exmId;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getExmName() {
        return exmName;
    }

    public void setExmName(String exmName) {
        this.exmName = exmName;
    }

    public String getExmType() {
        return exmType;
    }

    public void setExmType(String exmType) {
        this.exmType = exmType;
    }

    public String getExmDuration() {
        return exmDuration;
    }

    public void setExmDuration(String exmDuration) {
        this.exmDuration = exmDuration;
    }

    public String getExmQuestionPaperLink() {
        return exmQuestionPaperLink;
    }

    public void setExmQuestionPaperLink(String exmQuestionPaperLink) {
        this.exmQuestionPaperLink = exmQuestionPaperLink;
    }

    public String getExmAllowDownloadingQuestionPaper() {
        return exmAllowDownloadingQuestionPaper;
    }

    public void setExmAllowDownloadingQuestionPaper(String exmAllowDownloadingQuestionPaper) {
        this.exmAllowDownloadingQuestionPaper = exmAllowDownloadingQuestionPaper;
    }

    public String getExmAllowUploadAnswerPaper() {
        return exmAllowUploadAnswerPaper;
    }

    public void setExmAllowUploadAnswerPaper(String exmAllowUploadAnswerPaper) {
        this.exmAllowUploadAnswerPaper = exmAllowUploadAnswerPaper;
    }

    public int getExmMaxMarks() {
        return exmMaxMarks;
    }

    public void setExmMaxMarks(int exmMaxMarks) {
        this.exmMaxMarks = exmMaxMarks;
    }

    public int getExmMinPassingMarks() {
        return exmMinPassingMarks;
    }

    public void setExmMinPassingMarks(int exmMinPassingMarks) {
        this.exmMinPassingMarks = exmMinPassingMarks;
    }

    public int getQphId() {
        return qphId;
    }

    public void setQphId(int qphId) {
        this.qphId = qphId;
    }

    public int getQprId() {
        return qprId;
    }

    public void setQprId(int qprId) {
        this.qprId = qprId;
    }

    public int getAllottedTime() {
        return allottedTime;
    }

    public void setAllottedTime(int allottedTime) {
        this.allottedTime = allottedTime;
    }

    public int getMaxMarks() {
        return maxMarks;
    }

    public void setMaxMarks(int maxMarks) {
        this.maxMarks = maxMarks;
    }

    public int getPassingMarks() {
        return passingMarks;
    }

    public void setPassingMarks(int passingMarks) {
        this.passingMarks = passingMarks;
    }

    public String getExmMarksEnteredDate() {
        return exmMarksEnteredDate;
    }

    public void setExmMarksEnteredDate(String exmMarksEnteredDate) {
        this.exmMarksEnteredDate = exmMarksEnteredDate;
    }

    public String getExmStartTimeEndTime() {
        return exmStartTimeEndTime;
    }

    public void setExmStartTimeEndTime(String exmStartTimeEndTime) {
        this.exmStartTimeEndTime = exmStartTimeEndTime;
    }

    public String getLvlExamYn() {
        return lvlExamYn;
    }

    public void setLvlExamYn(String lvlExamYn) {
        this.lvlExamYn = lvlExamYn;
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

    public String getExmDisplayMarksYn() {
        return exmDisplayMarksYn;
    }

    public void setExmDisplayMarksYn(String exmDisplayMarksYn) {
        this.exmDisplayMarksYn = exmDisplayMarksYn;
    }

    public String getExmAllowRevisitingYn() {
        return exmAllowRevisitingYn;
    }

    public void setExmAllowRevisitingYn(String exmAllowRevisitingYn) {
        this.exmAllowRevisitingYn = exmAllowRevisitingYn;
    }

    public String getDisplayEvaluatedAnsSheet() {
        return displayEvaluatedAnsSheet;
    }

    public void setDisplayEvaluatedAnsSheet(String displayEvaluatedAnsSheet) {
        this.displayEvaluatedAnsSheet = displayEvaluatedAnsSheet;
    }

    public String getExmEnableQuestionWiseTimingsYn() {
        return exmEnableQuestionWiseTimingsYn;
    }

    public void setExmEnableQuestionWiseTimingsYn(String exmEnableQuestionWiseTimingsYn) {
        this.exmEnableQuestionWiseTimingsYn = exmEnableQuestionWiseTimingsYn;
    }
}
