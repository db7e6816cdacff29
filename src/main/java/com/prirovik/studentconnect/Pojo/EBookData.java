/*
 * Mutable pair of Strings with a getter and setter each; both read null until set, and neither
 * value is checked.
 */
package com.prirovik.studentconnect.Pojo;

public class EBookData {
    private String subBookUrl;
    private String subBookName;

    public String getSubBookUrl() {
        return subBookUrl;
    }

    public void setSubBookUrl(String subBookUrl) {
        this.subBookUrl = subBookUrl;
    }

    public String getSubBookName() {
        return subBookName;
    }

    public void setSubBookName(String subBookName) {
        this.subBookName = subBookName;
    }
}
