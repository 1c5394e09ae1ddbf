/*
 * Mutable holder for one animation: its ordered scene queue, total duration, music, text pattern
 * image and font, and the start scene title's text, color, size and placement. The constructor
 * creates the list and all three Rects so callers can fill them in place. clear empties only the
 * scene queue.
 */
package com.ku6.duanku.multimedia;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class MMAnimation {
	public List<MMScene>				animationQueue			= null;
	public float						animationTotalDuration	= 0;

	public String						animationMusic			= "";

	public Rect textPatternImageRect;
	public String 						textPatternImage;
	public int							textPatternFontSize;
	public int                          textAlignType;
	public Rect							textAlignRect;

	public String						startSceneTitleColor;
	public int							startSceneTitleAlignType;
	public Rect							startSceneTitleRect;
	
	public int							startSceneTitleFontSize;
	public String						startSceneTitleString;

	public MMAnimation() {
		animationQueue = new ArrayList<MMScene>();
		
		textPatternImageRect = new Rect();
		textAlignRect = new Rect();
		startSceneTitleRect = new Rect();
	}

	public void clear() {
		animationQueue.clear();
	}

}
