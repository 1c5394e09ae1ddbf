/*
 * Describes a video theme: background music, opening and closing images with their durations, a
 * subtitle backing image and text box, and a subject opening image and text box with a colour. It
 * also holds an ordered list of scenes. Each text or image area is kept as four floats (top, left,
 * width and height), whose setters take a double and narrow it to float, so values read back may
 * differ slightly from those written. Durations stay double, and the scene list is stored as the
 * same LinkedList passed in.
 */
package com.ku6.duanku.bean.json;

import java.util.LinkedList;

/**
 * 主题类
 */
public class Theme {
    /** 主题music名称 */
    private String music;
    /** music数量 */
    private int musicNumber;
    /** 片头图片 */
    private String startImage;
    /** 片头时长 */
    private double startDuration;
    /** 片尾图 */
    private String endImage;
    /** 片尾时长 */
    private double endDuration;
    /** 字幕底图 */
    private String subtitlePatternImage;
    /** 字幕底图所在区域 */
    private float subtitlePatternImageTop;
    /**
     * Left, width and height complete the subtitle backing-image rectangle started by top. No
     * check keeps width or height non-negative.
     */
    private float subtitlePatternImageLeft;
    private float subtitlePatternImageWidth;
    private float subtitlePatternImageHeight;
    /** 字幕对齐模式 1-描边 */
    private int subtitleTextAlignType; 
    /** 字幕字号 */
    private int subtitleTextFontSize; 
    /** 字幕内容所在区域 */
    private float subtitleTextAlignTop;
    /**
     * Together with top, these give the subtitle text rectangle, which is set independently of the
     * backing-image rectangle above.
     */
    private float subtitleTextAlignLeft;
    private float subtitleTextAlignWidth;
    private float subtitleTextAlignHeight; 
    /** 主题开头图 */ 
    private String subjectStartImage; 
    /** 主题名称/话题 1-描边 */ 
    private int subjectTextAlignType;
    /** 主题名称/话题字号 */ 
    private int subjectTextFontSize; 
    /** 主题名称/话题内容所在区域 */ 
    private float subjectTextAlignTop; 
    /**
     * Together with top, these give the subject text rectangle, which is again independent of both
     * subtitle rectangles.
     */
    private float subjectTextAlignLeft;
    private float subjectTextAlignWidth;
    private float subjectTextAlignHeight;
    /** 字体颜色 */
    private String subjectTextColor;
    /** 场景列表 */
    private LinkedList<Scene> scenes; 
    public String getMusic() {
        return music;
    }
    public void setMusic(String music) {
        this.music = music;
    }
    /**
     * Stored as given, and nothing here checks it against the music name.
     */
    public int getMusicNumber() {
        return musicNumber;
    }
    public void setMusicNumber(int musicNumber) {
        this.musicNumber = musicNumber;
    }
    public String getStartImage() {
        return startImage;
    }
    public void setStartImage(String startImage) {
        this.startImage = startImage;
    }
    /**
     * Returns the duration as a double, so it keeps full precision, unlike the rectangle fields.
     */
    public double getStartDuration() {
        return startDuration;
    }
    public void setStartDuration(double startDuration) {
        this.startDuration = startDuration;
    }
    public String getEndImage() {
        return endImage;
    }
    public void setEndImage(String endImage) {
        this.endImage = endImage;
    }
    /**
     * Like the start duration, this is a double with no check, so a negative value is stored as
     * is.
     */
    public double getEndDuration() {
        return endDuration;
    }
    public void setEndDuration(double endDuration) {
        this.endDuration = endDuration;
    }
    public String getSubtitlePatternImage() {
        return subtitlePatternImage;
    }
    public void setSubtitlePatternImage(String subtitlePatternImage) {
        this.subtitlePatternImage = subtitlePatternImage;
    }
    /**
     * Returns a float while its setter accepts a double, so the two do not share one type.
     */
    public float getSubtitlePatternImageTop() {
        return subtitlePatternImageTop;
    }
    /**
     * Narrows double to float. For example, setting 0.1 stores 0.1f, which reads back and widens
     * to 0.10000000149011612.
     */
    public void setSubtitlePatternImageTop(double subtitlePatternImageTop) {
        this.subtitlePatternImageTop = (float) subtitlePatternImageTop;
    }
    public float getSubtitlePatternImageLeft() {
        return subtitlePatternImageLeft;
    }
    public void setSubtitlePatternImageLeft(double subtitlePatternImageLeft) {
        this.subtitlePatternImageLeft = (float) subtitlePatternImageLeft;
    }
    public float getSubtitlePatternImageWidth() {
        return subtitlePatternImageWidth;
    }
    public void setSubtitlePatternImageWidth(double subtitlePatternImageWidth) {
        this.subtitlePatternImageWidth = (float) subtitlePatternImageWidth;
    }
    public float getSubtitlePatternImageHeight() {
        return subtitlePatternImageHeight;
    }
    public void setSubtitlePatternImageHeight(double subtitlePatternImageHeight) {
        this.subtitlePatternImageHeight = (float) subtitlePatternImageHeight;
    }
    /**
     * Alignment type and font size are plain ints with no range check.
     */
    public int getSubtitleTextAlignType() {
        return subtitleTextAlignType;
    }
    public void setSubtitleTextAlignType(int subtitleTextAlignType) {
        this.subtitleTextAlignType = subtitleTextAlignType;
    }
    public int getSubtitleTextFontSize() {
        return subtitleTextFontSize;
    }
    public void setSubtitleTextFontSize(int subtitleTextFontSize) {
        this.subtitleTextFontSize = subtitleTextFontSize;
    }
    public float getSubtitleTextAlignTop() {
        return subtitleTextAlignTop;
    }
    /**
     * Applies the same double-to-float narrowing as the backing-image setters.
     */
    public void setSubtitleTextAlignTop(double subtitleTextAlignTop) {
        this.subtitleTextAlignTop = (float) subtitleTextAlignTop;
    }
    public float getSubtitleTextAlignLeft() {
        return subtitleTextAlignLeft;
    }
    public void setSubtitleTextAlignLeft(double subtitleTextAlignLeft) {
        this.subtitleTextAlignLeft = (float) subtitleTextAlignLeft;
    }
    public float getSubtitleTextAlignWidth() {
        return subtitleTextAlignWidth;
    }
    public void setSubtitleTextAlignWidth(double subtitleTextAlignWidth) {
        this.subtitleTextAlignWidth = (float) subtitleTextAlignWidth;
    }
    public float getSubtitleTextAlignHeight() {
        return subtitleTextAlignHeight;
    }
    public void setSubtitleTextAlignHeight(double subtitleTextAlignHeight) {
        this.subtitleTextAlignHeight = (float) subtitleTextAlignHeight;
    }
    public String getSubjectStartImage() {
        return subjectStartImage;
    }
    public void setSubjectStartImage(String subjectStartImage) {
        this.subjectStartImage = subjectStartImage;
    }
    public int getSubjectTextAlignType() {
        return subjectTextAlignType;
    }
    public void setSubjectTextAlignType(int subjectTextAlignType) {
        this.subjectTextAlignType = subjectTextAlignType;
    }
    public int getSubjectTextFontSize() {
        return subjectTextFontSize;
    }
    public void setSubjectTextFontSize(int subjectTextFontSize) {
        this.subjectTextFontSize = subjectTextFontSize;
    }
    public float getSubjectTextAlignTop() {
        return subjectTextAlignTop;
    }
    /**
     * Narrows to float like the subtitle rectangle setters. A value beyond float range, such as
     * 1e40, is stored as Infinity.
     */
    public void setSubjectTextAlignTop(double subjectTextAlignTop) {
        this.subjectTextAlignTop = (float) subjectTextAlignTop;
    }
    public float getSubjectTextAlignLeft() {
        return subjectTextAlignLeft;
    }
    public void setSubjectTextAlignLeft(double subjectTextAlignLeft) {
        this.subjectTextAlignLeft = (float) subjectTextAlignLeft;
    }
    public float getSubjectTextAlignWidth() {
        return subjectTextAlignWidth;
    }
    public void setSubjectTextAlignWidth(double subjectTextAlignWidth) {
        this.subjectTextAlignWidth = (float) subjectTextAlignWidth;
    }
    public float getSubjectTextAlignHeight() {
        return subjectTextAlignHeight;
    }
    public void setSubjectTextAlignHeight(double subjectTextAlignHeight) {
        this.subjectTextAlignHeight = (float) subjectTextAlignHeight;
    }
    /**
     * Returns the same list object this theme holds, or null until setScenes runs, so changes made
     * through it alter the theme's scenes.
     */
    public LinkedList<Scene> getScenes() {
        return scenes;
    } 
    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list show up here.
     */
    public void setScenes(LinkedList<Scene> scenes) {
        this.scenes = scenes;
    }

    public String getSubjectTextColor() {
        return subjectTextColor;
    }

    /**
     * The colour is kept as text in whatever format the caller supplies, and nothing here parses
     * or validates it.
     */
    public void setSubjectTextColor(String subjectTextColor) {
        this.subjectTextColor = subjectTextColor;
    }
    
}
