/*
 * Describes one scene of a theme: how long it fades in, which animation it uses by name, how long
 * that animation lasts and how many pictures it may show at most. A Theme keeps these in its scene
 * list.
 */
package com.ku6.duanku.bean.json;

/**
 * 场景类
 */
public class Scene {
    /**场景淡入时间**/
    private double fadeInTime;
    /**场景动画效果**/
    private String animationType;
    /**最大显示图片的数量**/
    private int maxPicNum;
    /**动画时长**/
    private double animationDuration;
    
    public double getFadeInTime() {
        return fadeInTime;
    }
    public void setFadeInTime(double fadeInTime) {
        this.fadeInTime = fadeInTime;
    }
    public String getAnimationType() {
        return animationType;
    }
    public void setAnimationType(String animationType) {
        this.animationType = animationType;
    }
    /**
     * Reads 0 if never set, and no check bounds it.
     */
    public int getMaxPicNum() {
        return maxPicNum;
    }
    public void setMaxPicNum(int maxPicNum) {
        this.maxPicNum = maxPicNum;
    }
    public double getAnimationDuration() {
        return animationDuration;
    }
    public void setAnimationDuration(double animationDuration) {
        this.animationDuration = animationDuration;
    }
}
