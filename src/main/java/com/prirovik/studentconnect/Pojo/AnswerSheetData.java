/*
 * Plain mutable holder of five values, with a getter and setter each and no checks or logic. The
 * ids are ints that read 0 until set, while choseAnswer and ansId are Strings that stay null until
 * set.
 */
package com.prirovik.studentconnect.Pojo;

public class AnswerSheetData {
    private int qctId;
    private int qusId;
    private String choseAnswer;
    private String ansId;
    private int qusSubId;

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

    public String getChoseAnswer() {
        return choseAnswer;
    }

    public void setChoseAnswer(String choseAnswer) {
        this.choseAnswer = choseAnswer;
    }

    public String getAnsId() {
        return ansId;
    }

    public void setAnsId(String ansId) {
        this.ansId = ansId;
    }

    public int getQusSubId() {
        return qusSubId;
    }

    public void setQusSubId(int qusSubId) {
        this.qusSubId = qusSubId;
    }
}
