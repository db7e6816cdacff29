/*
 * Mutable holder of a link, a mark and a comment, with a getter and setter each. The mark is a
 * double, so a fractional mark such as 7.5 is kept; it reads 0.0 when never set, the same as a
 * real mark of zero.
 */
package com.prirovik.studentconnect.Pojo;

public class EvaluatedAnswerSheetData {
    private String evaluatedDocLink;
    private double evaluatedDocMarks;
    private String evaluatedDocComment;

    public String getEvaluatedDocLink() {
        return evaluatedDocLink;
    }

    public void setEvaluatedDocLink(String evaluatedDocLink) {
        this.evaluatedDocLink = evaluatedDocLink;
    }

    public double getEvaluatedDocMarks() {
        return evaluatedDocMarks;
    }

    public void setEvaluatedDocMarks(double evaluatedDocMarks) {
        this.evaluatedDocMarks = evaluatedDocMarks;
    }

    public String getEvaluatedDocComment() {
        return evaluatedDocComment;
    }

    public void setEvaluatedDocComment(String evaluatedDocComment) {
        this.evaluatedDocComment = evaluatedDocComment;
    }
}
