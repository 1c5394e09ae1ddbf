/*
 * Holds a first-in, first-out queue of scenes, created empty by the constructor.
 */
package com.ku6.duanku.multimedia;

import java.util.LinkedList;
import java.util.Queue;

public class MMMoment  {
	public Queue<MMScene> sceneArray;			// Array of Scenes
	
	public MMMoment() {
		super();
		sceneArray = new LinkedList<MMScene>();
	}
	
}
