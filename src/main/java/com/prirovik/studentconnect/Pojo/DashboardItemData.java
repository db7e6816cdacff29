package com.prirovik.studentconnect.Pojo;

/**
 * One dashboard tile: its title, its description and the raw resource id of its Lottie animation.
 */
public class DashboardItemData {
    private String title;
    private String description;
    /**
     * An R.raw id, not an asset name, so the adapter loads it with setAnimation(int).
     */
    private int animationName;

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

    public int getAnimationName() {
        return animationName;
    }

    public void setAnimationName(int animationName) {
        this.animationName = animationName;
    }
}
