/*
 * Holds one animation id together with its duration and fade-in duration; all three are set by the
 * constructor and stay public and writable.
 */
package com.ku6.duanku.multimedia;

public class MMAnimationItem {
	public Integer								animationID;
	public float						duration;
	public float						fadeInDuration;
	
	public MMAnimationItem(Integer animationID, float duration,
			float fadeInDuration) {
		this.animationID = animationID;
		this.duration = duration;
		this.fadeInDuration = fadeInDuration;
	}
	
}
