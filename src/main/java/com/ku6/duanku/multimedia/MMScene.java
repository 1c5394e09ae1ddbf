/*
 * Describes one scene: the images and subtitles it shows, its in, out and processing animation
 * ids, its template marker, its duration and fade-in, and its flags. The constructor creates both
 * lists empty and sets isSynImage, overriding that field's default of true.
 */
package com.ku6.duanku.multimedia;

import com.ku6.duanku.bean.json.UserSelectImage;

import java.util.ArrayList;
import java.util.List;

public class MMScene {
	public List<UserSelectImage>	 	imageArray		= null;			// Array of SceneImages
	public List<String>				subtitleArray 		= null;		// Array of MMSubtitles
	public int 						animationProcID;
	public int						animationInID;
	public String					templateMarker;
	public int						animationOutID;
	public float						animationDuration;
	public float						animationFadeInDuration;
	public boolean					hasGlobalAnimation 		= false;
	public boolean					hasGlobalTextAnimation;
	public boolean 					isSynImage = true;

	public MMScene(boolean isSynImage) {
		super();
		imageArray = new ArrayList<UserSelectImage>();
		subtitleArray = new ArrayList<String>();
		this.isSynImage = isSynImage;
	}
}
