package com.prirovik.studentconnect.Pojo;

/**
 * One dashboard tile: its title, its description and the raw resource id of its Lottie animation.
 */
public class DashboardItemData {
    private String title;
    private String description;
    private int animationResId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getAnimationResId() {
        return animationResId;
    }

    public void setAnimationResId(int animationResId) {
        this.animationResId = animationResId;
    }
}
