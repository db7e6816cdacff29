/*
 * Holds one multiple-choice question: its ids, text, marks, difficulty, time and image, plus up to
 * four options, each with an availability flag, a text, an answer id and an image. Every member is
 * a plain field with a plain getter and setter, so no member checks another. The holder keeps no
 * link between a flag and its option's data, and none between correctAns and the four option ids;
 * callers that read it must make those matches themselves.
 */
package com.prirovik.studentconnect.Pojo;

/**
 * Holder for one MCQ question of an exam paper with up to four options. The option ids are the
 * answer ids sent to the server, correctAns is the answer id of the correct option as a String.
 * Unset ints read 0, unset flags read false and unset strings read null.
 */
public class MCQData {
    private int qctId;
    private int qusId;
    private int qusSubId;
    private String question;
    private int cmpId;
    /**
     * Whole marks only: a fractional mark cannot be held in this int.
     */
    private int marks;
    private String difficulty;
    private String unitSubUnit;
    private String qusImg;
    private int qusTime;
    /**
     * Each flag is stored apart from its option's text, id and image, so a flag may be true while
     * the text is null, or false while an id is set; code that shows the options has to decide
     * which of them to trust.
     */
    private boolean option1Available;
    private boolean option2Available;
    private boolean option3Available;
    private boolean option4Available;
    private String option1;
    private String option2;
    private String option3;
    private String option4;
    /**
     * Finding the correct option needs a conversion, because these ids are ints and correctAns is
     * a String: with option2Id 702 and correctAns "702",
     * String.valueOf(option2Id).equals(correctAns) is true, while
     * Integer.valueOf(702).equals("702") is false.
     */
    private int option1Id;
    private int option2Id;
    private int option3Id;
    private int option4Id;
    private String option1Img;
    private String option2Img;
    private String option3Img;
    private String option4Img;
    /**
     * Null until set; calling equals on the option id's text with a null here yields false for
     * every option rather than throwing, while calling equals on this field would throw.
     */
    private String correctAns;

    public int getQctId() {
        return qctId;
    }

    public void setQctId(int qctId) {
        this.qctId = qctId;
    }

    public int getQusId() {
        return qusId;
    }

    public void setQusId(int qusId) {
        this.qusId = qusId;
    }

    public int getQusSubId() {
        return qusSubId;
    }

    public void setQusSubId(int qusSubId) {
        this.qusSubId = qusSubId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getCmpId() {
        return cmpId;
    }

    public void setCmpId(int cmpId) {
        this.cmpId = cmpId;
    }

    public int getMarks() {
        return marks;
    }

    public void setMarks(int marks) {
        this.marks = marks;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public String getUnitSubUnit() {
        return unitSubUnit;
    }

    public void setUnitSubUnit(String unitSubUnit) {
        this.unitSubUnit = unitSubUnit;
    }

    public String getQusImg() {
        return qusImg;
    }

    public void setQusImg(String qusImg) {
        this.qusImg = qusImg;
    }

    public int getQusTime() {
        return qusTime;
    }

    public void setQusTime(int qusTime) {
        this.qusTime = qusTime;
    }

    public boolean isOption1Available() {
        return option1Available;
    }

    public void setOption1Available(boolean option1Available) {
        this.option1Available = option1Available;
    }

    public boolean isOption2Available() {
        return option2Available;
    }

    public void setOption2Available(boolean option2Available) {
        this.option2Available = option2Available;
    }

    public boolean isOption3Available() {
        return option3Available;
    }

    public void setOption3Available(boolean option3Available) {
        this.option3Available = option3Available;
    }

    public boolean isOption4Available() {
        return option4Available;
    }

    public void setOption4Available(boolean option4Available) {
        this.option4Available = option4Available;
    }

    public String getOption1() {
        return option1;
    }

    public void setOption1(String option1) {
        this.option1 = option1;
    }

    public String getOption2() {
        return option2;
    }

    public void setOption2(String option2) {
        this.option2 = option2;
    }

    public String getOption3() {
        return option3;
    }

    public void setOption3(String option3) {
        this.option3 = option3;
    }

    public String getOption4() {
        return option4;
    }

    public void setOption4(String option4) {
        this.option4 = option4;
    }

    public int getOption1Id() {
        return option1Id;
    }

    public void setOption1Id(int option1Id) {
        this.option1Id = option1Id;
    }

    public int getOption2Id() {
        return option2Id;
    }

    public void setOption2Id(int option2Id) {
        this.option2Id = option2Id;
    }

    public int getOption3Id() {
        return option3Id;
    }

    public void setOption3Id(int option3Id) {
        this.option3Id = option3Id;
    }

    public int getOption4Id() {
        return option4Id;
    }

    public void setOption4Id(int option4Id) {
        this.option4Id = option4Id;
    }

    public String getOption1Img() {
        return option1Img;
    }

    public void setOption1Img(String option1Img) {
        this.option1Img = option1Img;
    }

    public String getOption2Img() {
        return option2Img;
    }

    public void setOption2Img(String option2Img) {
        this.option2Img = option2Img;
    }

    public String getOption3Img() {
        return option3Img;
    }

    public void setOption3Img(String option3Img) {
        this.option3Img = option3Img;
    }

    public String getOption4Img() {
        return option4Img;
    }

    public void setOption4Img(String option4Img) {
        this.option4Img = option4Img;
    }

    /**
     * Returns the stored text unchanged, surrounding spaces included, so " 702" would not match an
     * option id of 702 unless it is trimmed first.
     */
    public String getCorrectAns() {
        return correctAns;
    }

    public void setCorrectAns(String correctAns) {
        this.correctAns = correctAns;
    }
}
