/*
 * Builds an edit list of animated scenes from the user's picked images and the selected theme,
 * then turns it into an MMAnimation playback description. Each image becomes '0' (width at least
 * height) or '1'. A breadth-first search, one stage per theme scene, replaces runs of these digits
 * with template letters A to G whose animation IDs come from a table keyed by animation type.
 * getBestCandidate scores the finished strings, and composeActualMoment turns the winner into one
 * MMMoment per letter; the first pass also records each scene's images in the static
 * logicalMoments, which composeEDLFromReorg searches again per entry. The adapter methods then
 * wrap actualMoments between optional start and end scenes and total their durations, and
 * selectedTheme must be set before any of this runs.
 */
package com.ku6.duanku.multimedia;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ku6.client.tools.Ku6Log;
import com.ku6.duanku.bean.json.Scene;
import com.ku6.duanku.bean.json.Theme;
import com.ku6.duanku.bean.json.UserSelectImage;
import com.ku6.duanku.util.BitmapUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

// define animation module suite
public class MMProject 
{
    /**
     * Caps the first-pass search: composeEDLFromPicker stops advancing stages once this many
     * candidates exist, and composeCandidateQueue keeps looping while the count is at most this,
     * so up to four can be collected.
     */
    private static final int kMaxCandidateTry = 3;
    /**
     * In the first pass, once this many branches have been pushed for one item, the multi-image
     * patterns D, E, F and G are skipped; A, B and C are all tried before the first check, so
     * three branches can still appear.
     */
    private static final int kMaxBranchTry    = 2;
	/**
	 * Output size in pixels; generateTextInfo scales the theme's layout values by these.
	 */
	private int             visualWidth  = 0;
	private int             visualHeight = 0;	

	// for multi-picture animation
	class MMMatchItem
	{
		/**
		 * Image orientation digits, partly replaced by template letters; a digit that is left
		 * means an image not yet assigned to a scene.
		 */
		String                     matchItemString;
		/**
		 * Index of the theme scene this item is matched against next; composeCandidateQueue only
		 * expands items whose stage equals the current scene index.
		 */
		int                        stage;
		/**
		 * One animation per letter already placed, in the same order as the letters.
		 */
		List<MMAnimationItem>      animationIDQueue;
		
		/**
		 * Copies the parent's animation list into a new list before appending, so sibling branches
		 * grown from one parent never share or alter each other's list; the list is never null,
		 * even when both arguments are null.
		 */
		public MMMatchItem(String aString, int stage, List<MMAnimationItem> animationIDQueue, MMAnimationItem animationItem)
		{
			this.matchItemString = aString;
			this.stage           = stage;
			this.animationIDQueue = new ArrayList<MMAnimationItem>();
			Ku6Log.e("duanku", "MMpanimationIDQueue1=");
			if (animationIDQueue != null)
			{
				for (MMAnimationItem perItem : animationIDQueue)
				{
					this.animationIDQueue.add(perItem);					
				}
				Ku6Log.e("duanku", "MMpanimationIDQueue2="+this.animationIDQueue.size());
			}
			if (animationItem != null)
			{
				this.animationIDQueue.add(animationItem);
			}
		}
	}
	
	/**
	 * One moment per composed scene, appended by composeActualMoment and read by the adapters and
	 * getThumbnailImage; composeEDLFromPicker does not empty it, so clear() has to run between
	 * compositions.
	 */
	List<MMMoment>                           actualMoments         = new ArrayList<MMMoment>();
    /**
     * Static, so shared by every MMProject; each map holds a scene's image list under
     * "imageArray", and composeEDLFromReorg also reads an optional "subtitleArray".
     */
    public static  List<HashMap<String, Object>> logicalMoments        = new ArrayList<HashMap<String, Object>>();
    public static  List<HashMap<String, Object>> logicalMomentsBackup;    
    
    /**
     * Must be set before any compose, text or adapter call; the size of its scene list sets the
     * number of search stages.
     */
    public Theme                                selectedTheme; 	
	public MMAnimation                          animationInfo;
    /**
     * Animation type name, then template letter, then the candidate animation IDs; filled by
     * initTemplatePattern.
     */
    Map<String, Map<String, List<Integer>>> templatePatternMap = new HashMap<String, Map<String, List<Integer>>>();
	
	public MMProject(int visualWidth, int visualHeight) 
	{
		this.visualWidth  = visualWidth;
		this.visualHeight = visualHeight;
		initTemplatePattern();
	}

	/**
	 * Also empties the pattern table and fills it again, so the project can compose anew.
	 */
	public void clear()
	{
		actualMoments.clear();
		// logicalMoments is static, so this also empties the list seen by every other instance.
		logicalMoments.clear();
		templatePatternMap.clear();
		initTemplatePattern();
		animationInfo.clear();
	}
	
    /**
     * Encodes each image's orientation in list order: '0' when width is at least height, else '1'.
     * For images of 800x600, 600x800 and 500x500 the result is "010"; an empty list gives an empty
     * string.
     */
    private String generateInputFeature(List<UserSelectImage> imageArray)
	{
		String feature = "";
		Iterator<UserSelectImage> iter = imageArray.iterator();
		while (iter.hasNext())
		{
			UserSelectImage tmpImage = iter.next();
			if (tmpImage.getWidth() >= tmpImage.getHeight())
			{
				feature += "0";
			} else
			{
				feature += "1";						
			}
		}
		return feature;
	}
    
	/**
	 * Copies the boxed array into a new mutable ArrayList for the pattern table.
	 */
	private static List<Integer> toList(Integer[] arr) 
	{
        List<Integer> list = new ArrayList<Integer>();
        for (Integer i : arr)
        {
        	list.add(i);
        }
        return list;
    }	
	
	/**
	 * Each letter stands for a digit pattern matched in composeCandidateQueue: A = 0, B = 1, C =
	 * 11, D = 01, E = 100, F = 111, G = 00. A type lacking a letter cannot use that pattern at its
	 * scene; PanHor, for example, offers only A, B and G.
	 */
	private boolean initTemplatePattern()
    {
    	// with the type name to get the action ID
    	
    	// Value type is list of Int
    	
        // Key is the type name;
        Map<String, List<Integer>> U1Map = new HashMap<String, List<Integer>>();
        U1Map.put("A", toList(new Integer[] { 0 }));
        U1Map.put("B", toList(new Integer[] { 0, 1 }));
        U1Map.put("C", toList(new Integer[] { 0 }));
        U1Map.put("D", toList(new Integer[] { 0 }));
        U1Map.put("E", toList(new Integer[] { 0 }));
        U1Map.put("F", toList(new Integer[] { 0 }));      
        templatePatternMap.put("FadeIn", U1Map);

        // Key is the type name;
        Map<String, List<Integer>> U2Map = new HashMap<String, List<Integer>>();
        U2Map.put("A", toList(new Integer[] { 1, 3 }));
        U2Map.put("B", toList(new Integer[] { 2, 4 }));
        U2Map.put("G", toList(new Integer[] { 2 }));    
        templatePatternMap.put("PanHor", U2Map);

        // Key is the type name;
        Map<String, List<Integer>> U3Map = new HashMap<String, List<Integer>>();
        U3Map.put("A", toList(new Integer[] { 4, 2 }));
        U3Map.put("B", toList(new Integer[] { 5, 3 }));
        U3Map.put("C", toList(new Integer[] { 1 }));
        U3Map.put("G", toList(new Integer[] { 1 }));      
        templatePatternMap.put("PanVer", U3Map);

        // Key is the type name;
        Map<String, List<Integer>> U4Map = new HashMap<String, List<Integer>>();
        U4Map.put("A", toList(new Integer[] { 6 }));
        U4Map.put("B", toList(new Integer[] { 6 }));
        U4Map.put("C", toList(new Integer[] { 2 }));
        U4Map.put("D", toList(new Integer[] { 1 }));
        U4Map.put("E", toList(new Integer[] { 1 }));
        U4Map.put("F", toList(new Integer[] { 1, 2 }));
        U4Map.put("G", toList(new Integer[] { 3 }));        
        templatePatternMap.put("Split", U4Map);

        // Key is the type name;
        Map<String, List<Integer>> U5Map = new HashMap<String, List<Integer>>();
        U5Map.put("A", toList(new Integer[] { 5, 7 }));
        U5Map.put("B", toList(new Integer[] { 7 }));
        U5Map.put("E", toList(new Integer[] { 2 }));
        templatePatternMap.put("FlipDown", U5Map);

		return true;
	}
	
	
	/**
	 * Builds the fallback candidate that places every image on its own: each '0' becomes A and
	 * each '1' B, and one animation is drawn from the scene's A or B list for each position up to
	 * the smaller of the image and scene counts. For feature "010" and two scenes the string is
	 * "ABA" with two animation items, since the third letter has no scene.
	 */
	private boolean pushPlainSettings(String inputFeature, Queue<MMMatchItem> candidateQueue)
	{
		String resultAnimation = inputFeature;
		// Plain replacement keeps the length equal to the image count, which is how
		// getBestCandidate recognises this candidate.
		resultAnimation = resultAnimation.replaceAll("0", "A");
		resultAnimation = resultAnimation.replaceAll("1", "B");
		MMMatchItem aMatchItem = new MMMatchItem(inputFeature, 0, null, null);
		for (int iter = 0; iter < selectedTheme.getScenes().size() && iter < resultAnimation.length(); iter++)
		{
			List<Integer> currList = null;
			Scene currentTemplate = selectedTheme.getScenes().get(iter);
			String animationType = currentTemplate.getAnimationType();

			Map<String, List<Integer>> currMap = templatePatternMap.get(animationType);
            char currFeature = inputFeature.charAt(iter);
            switch (currFeature)
            {
                case '0':
                    currList = currMap.get("A");
                    break;
                case '1':
                    currList = currMap.get("B");
                    break;
                default:
                    break;
            }
            
            if ((currList != null) && (0 != currList.size()))
            {
                // A fresh Random seeded with the current time picks an index into the list through
                // abs and modulo by the list size.
                Integer animationID = currList.get(Math.abs(new Random(System.currentTimeMillis()).nextInt())
                		% currList.size());
                MMAnimationItem aNewAnimationItem = new MMAnimationItem(animationID, 
                		(float) currentTemplate.getAnimationDuration(), (float) currentTemplate.getFadeInTime());
                List<MMAnimationItem> tmpQueue = new ArrayList<MMAnimationItem>();
        		if (aMatchItem.animationIDQueue != null)
        		{
        			for (MMAnimationItem perItem : aMatchItem.animationIDQueue)
        			{
        				tmpQueue.add(perItem);        				
        			}
        		}
				// Each step replaces the previous item, carrying the copied queue plus the new
				// animation; when a scene's list is missing or empty the step is skipped and no
				// animation is added for that position.
				aMatchItem = new MMMatchItem(resultAnimation, iter + 1, tmpQueue, aNewAnimationItem);
			}
		}
		candidateQueue.add(aMatchItem);
		
		return true;		
	}
	
	/**
	 * True while any orientation digit is left, meaning some images are not yet placed in a scene.
	 */
	private boolean isMatchNotDone(String currMatchItem)
	{
		return ((currMatchItem.indexOf("0") != -1)|| (currMatchItem.indexOf("1") != -1));		
	}
	
	/**
	 * Matches only at the first unplaced digit, so images are consumed strictly left to right.
	 * Returns the string with the pattern replaced by the marker, or null when no digit is left or
	 * the pattern does not start there. For "A011", pattern "01" with marker "D" gives "AD1",
	 * while pattern "11" gives null because position 1 holds '0'.
	 */
	private String matchToPattern(String patternCode, String aString, String marker)
	{
		String retString = null;
		int firstOccur0 = aString.indexOf("0");
		int firstOccur1 = aString.indexOf("1");
		int firstOccurance = -1;
		
		if (firstOccur0 != -1)
		{
			firstOccurance = firstOccur0;
		}
		if (firstOccur1 != -1)
		{
			if (firstOccurance != -1)
			{
				firstOccurance = Math.min(firstOccurance, firstOccur1);
			} else
			{
				firstOccurance = firstOccur1;						
			}
		}
		if (firstOccurance != -1)
		{
			if (aString.startsWith(patternCode, firstOccurance))
			{
				// Multi-digit patterns shorten the string, so a finished string's length is the
				// number of scenes it uses, not the number of images.
				retString = aString.substring(0, firstOccurance) + marker + aString.substring(patternCode.length() + firstOccurance, aString.length());
			}
		}
		return retString;
	}
	
	/**
	 * Adds a child of currMatchItem that has used one more scene: its animation takes this scene's
	 * duration and fade-in time, and its stage moves to iter + 1 so it is expanded at the next
	 * scene.
	 */
	private boolean pushANewMatchItem(Integer animationID, int iter, String aString, Scene currentTemplate, MMMatchItem currMatchItem, Queue<MMMatchItem> processingQueue)
	{
        MMAnimationItem aNewAnimationItem = new MMAnimationItem(animationID, (float) currentTemplate.getAnimationDuration(), (float) currentTemplate.getFadeInTime());
        MMMatchItem aNewMatchItem = new MMProject.MMMatchItem(aString, iter + 1, currMatchItem.animationIDQueue, aNewAnimationItem);
        
        if (aNewMatchItem.animationIDQueue == null)
        {
        }
        processingQueue.add(aNewMatchItem);		
		return true;
	}
	
	/**
	 * Drains the whole queue. Candidates whose length equals the image count, having only
	 * single-image letters, are held aside as the plain setting; the rest are scored with +2 for
	 * starting with A, +1 for ending with A, and a length term. With slowScene, a length above
	 * numImages/2 gives +1 and one also below numImages*3/4 another +1, otherwise -1; without it,
	 * a length of at most numImages/2 gives +1, else -1. Ties keep the earlier item, and an empty
	 * queue returns null.
	 */
	private MMMatchItem getBestCandidate(Queue<MMMatchItem> candidateQueue, int numImages, boolean slowScene)
	{
		int bestScore = -100;
		MMMatchItem plainSetting = null;
		MMMatchItem resultFeature = null;
		
		while (candidateQueue.size() != 0)
		{
			MMMatchItem aMatchItem = candidateQueue.remove();
			if (aMatchItem != null)
			{		
				if (aMatchItem.matchItemString.length() == numImages)
				{
					plainSetting = aMatchItem;
				} else
				{					
					int aScore = 0;
					if (aMatchItem.matchItemString.startsWith("A"))
					{
						aScore += 2;
					}
					if (aMatchItem.matchItemString.endsWith("A"))
					{					
						aScore += 1;
					}
					if (slowScene)
					{
						// Integer division applies: with 4 images, "ABC" (length 3) passes 3 > 2
						// but not 3 < 12/4 = 3, scoring 2 + 1 + 1 = 3, while "AC" (length 2) fails
						// 2 > 2 and scores 2 - 1 = 1.
						if (aMatchItem.matchItemString.length() > numImages / 2)
						{							
							aScore += 1;
							if (aMatchItem.matchItemString.length() < numImages * 3/4)
							{
								aScore += 1;
							}
						} else
						{
							aScore -= 1;
						}
					} else
					{
						if (aMatchItem.matchItemString.length() <= numImages / 2)
						{
							aScore += 1;
						} else
						{
							aScore -= 1;
						}
					}
					if (aScore > bestScore)
					{
						bestScore = aScore;
						resultFeature = aMatchItem;
					}
				}
			}
		}
		// The plain setting is used only when no shorter candidate finished; if several were seen,
		// the last one wins.
		if ((resultFeature == null) && (plainSetting != null))
		{
			resultFeature = plainSetting;
		}
		return resultFeature;
	}
	
	/**
	 * Expands, in queue order, every item whose stage equals iter, pushing one child per template
	 * pattern that matches at its first unplaced digit, and moves finished items to
	 * candidateQueue. It stops at the first item of a later stage, leaving it for the next call,
	 * and returns false once the processing queue is empty, which ends the caller's stage loop. In
	 * the first pass it also stops when candidateQueue holds more than kMaxCandidateTry items and
	 * limits branching per item.
	 */
	private boolean composeCandidateQueue(boolean isFirst, MMMatchItem currMatchItem, int iter, Queue<MMMatchItem> processingQueue, Queue<MMMatchItem> candidateQueue)
	{
		// In the first pass the loop runs while there are at most three candidates; in the
		// reorganisation pass only the processing queue ends it.
		while (((isFirst == true) && (candidateQueue.size() <= kMaxCandidateTry))
				|| (isFirst == false))
		{
			if (processingQueue.size() == 0) {return false;}
			
			MMMatchItem headMatchItem = processingQueue.peek();
			
			if (!isMatchNotDone(headMatchItem.matchItemString))
			{// move matched item to final queue
				headMatchItem = processingQueue.remove();
				candidateQueue.add(headMatchItem);
				continue;
			}
			
			if (headMatchItem.stage == iter)
			{// current stage------------------------------
				// The item is removed before its children are added at the tail, so they are
				// reached only after the rest of this stage.
				MMMatchItem stageMatchItem = processingQueue.remove();
				Scene currentTemplate = selectedTheme.getScenes().get(iter);
				String animationType = currentTemplate.getAnimationType();
				int branchTryTime = 0;
				// A scene without an animation type is treated as FadeIn.
				if (animationType == null){
					animationType = "FadeIn";
				}
				Map<String, List<Integer>> currMap = templatePatternMap.get(animationType);
				
				if (isMatchNotDone(stageMatchItem.matchItemString))
				{
					int maxPicNum = currentTemplate.getMaxPicNum();

					String aString = null;
					// check 0
					aString = matchToPattern("0", stageMatchItem.matchItemString, "A");
					List<Integer> listA = currMap.get("A");
					if ((listA != null) && (listA.size() > 0) && (aString != null))
					{
						Integer animationID = listA.get(Math.abs(new Random(System.currentTimeMillis()).nextInt()) % listA.size());
						pushANewMatchItem(animationID, iter, aString, currentTemplate, stageMatchItem, processingQueue);
						if (isFirst)
						{
							// TODO: Maybe this is to complicated? Hard-code to 2 branches?
							branchTryTime++;
						}
					}
					
					aString = matchToPattern("1", stageMatchItem.matchItemString, "B");
					List<Integer> listB = currMap.get("B");
					if ((listB != null) && (listB.size() > 0) && (aString != null))
					{
	                    Integer animationID = listB.get(Math.abs(new Random(System.currentTimeMillis()).nextInt()) % listB.size());
						pushANewMatchItem(animationID, iter, aString, currentTemplate, stageMatchItem, processingQueue);						
						if (isFirst)
						{
							// TODO: Maybe this is to complicated? Hard-code to 2 branches?
							branchTryTime++;
						}
					}

					// Advanced template
					aString = matchToPattern("11", stageMatchItem.matchItemString, "C");
					List<Integer> listC = currMap.get("C");
					if ((listC != null) && (listC.size() > 0) && (aString != null))
					{
						Integer animationID = listC.get(Math.abs(new Random(System.currentTimeMillis()).nextInt()) % listC.size());
						pushANewMatchItem(animationID, iter, aString, currentTemplate, stageMatchItem, processingQueue);						
						if (isFirst)
						{
							// TODO: Maybe this is to complicated? Hard-code to 2 branches?
							branchTryTime++;
						}
					}
					
					// First branch limit: after A, B and C the count may already be 2 or 3, and
					// then D to G are not tried for this item; continue moves on to the next
					// queued item.
					if (isFirst && (branchTryTime >= kMaxBranchTry)) {continue;}
					
					aString = matchToPattern("01", stageMatchItem.matchItemString, "D");
					List<Integer> listD = currMap.get("D");
					if ((listD != null) && (listD.size() > 0) && (aString != null))
					{
						Integer animationID = listD.get(Math.abs(new Random(System.currentTimeMillis()).nextInt()) % listD.size());
						pushANewMatchItem(animationID, iter, aString, currentTemplate, stageMatchItem, processingQueue);						
						if (isFirst)
						{
							// TODO: Maybe this is to complicated? Hard-code to 2 branches?
							branchTryTime++;
						}
					}

					// Example at a FadeIn scene with "0110": A gives "A110", B and C fail at
					// position 0, D gives "D10", and the count of 2 then skips E, F and G.
					if (isFirst && (branchTryTime >= kMaxBranchTry)) {continue;}
					aString = matchToPattern("100", stageMatchItem.matchItemString, "E");
					List<Integer> listE = currMap.get("E");
					if ((listE != null) && (listE.size() > 0) && (aString != null))
					{
						Integer animationID = listE.get(Math.abs(new Random(System.currentTimeMillis()).nextInt()) % listE.size());
						pushANewMatchItem(animationID, iter, aString, currentTemplate, stageMatchItem, processingQueue);						
						if (isFirst)
						{
							// TODO: Maybe this is to complicated? Hard-code to 2 branches?
							branchTryTime++;
						}
					}
					
					if (isFirst && (branchTryTime >= kMaxBranchTry)) {continue;}
					aString = matchToPattern("111", stageMatchItem.matchItemString, "F");
					List<Integer> listF = currMap.get("F");
					if ((listF != null) && (listF.size() > 0) && (aString != null))
					{
	                    Integer animationID = listF.get(Math.abs(new Random(System.currentTimeMillis()).nextInt()) % listF.size());
						pushANewMatchItem(animationID, iter, aString, currentTemplate, stageMatchItem, processingQueue);						
						if (isFirst)
						{
							branchTryTime++;
						}
					}

					if (isFirst && (branchTryTime >= kMaxBranchTry)) {continue;}
					aString = matchToPattern("00", stageMatchItem.matchItemString, "G");
					List<Integer> listG = currMap.get("G");
					if ((listG != null) && (listG.size() > 0) && (aString != null))
					{
	                    Integer animationID = listG.get(Math.abs(new Random(System.currentTimeMillis()).nextInt()) % listG.size());
						pushANewMatchItem(animationID, iter, aString, currentTemplate, stageMatchItem, processingQueue);						
						if (isFirst)
						{
							branchTryTime++;
						}
					}
				} else
				{// move matched item to final queue
					candidateQueue.add(stageMatchItem);
				}
			} else
			{
				if (!isMatchNotDone(headMatchItem.matchItemString))
				{
					candidateQueue.add(headMatchItem);
				}
				// An item of a later stage means this stage is finished; it stays at the head of
				// the queue for the next call.
				break;
			}
		}	
		return true;
	}
	
	/**
	 * Fills a scene from one animation item and takes up to count images starting at imageID,
	 * skipping indexes past the list end, then returns the next unused index so the caller walks
	 * imageArray in order. With imageID 3, count 3 and five images, indexes 3 and 4 are taken and
	 * 6 is returned. The out animation is drawn at random below
	 * MMTemplateDefine.Animation_Out_Total.
	 */
	private int composeScene(MMScene aScene, MMAnimationItem anAnimationItem, int imageID, List<UserSelectImage> imageArray, int count)
	{
		aScene.animationDuration     = anAnimationItem.duration;					
		aScene.animationFadeInDuration = anAnimationItem.fadeInDuration;	
		for (int i = 0; i < count; i++)
		{
			if (imageID < imageArray.size())
			{
				aScene.imageArray.add(imageArray.get(imageID++));
			}
		}
		aScene.animationInID         = anAnimationItem.animationID;
		aScene.animationOutID        = Math.abs(new Random(System.currentTimeMillis()).nextInt()) % MMTemplateDefine.Animation_Out_Total;
		
		return imageID;
	}
	
	
	/**
	 * Turns each marker letter into a scene in its own moment. A and B take 1 image, C, D and G
	 * take 2, and E and F take 3, matching each pattern's digit count. animationIDQueue is read at
	 * the same index as the letter; a letter past its end (the plain candidate has one per image,
	 * but items only up to the scene count) ends the composition there with false.
	 */
	private boolean composeActualMoment(boolean isFirst, MMMatchItem resultFeature, List<UserSelectImage> imageArray, List<String> subtitleArray)
	{
		boolean ret = false;
		if (resultFeature != null)
		{
			ret = true;
			int imageID = 0;
			MMMoment moment = null;
			Queue<MMScene> queue = null;
			if (isFirst)
			{
				queue = null;
			} else
			{
				queue = new LinkedList<MMScene>();
			}
			for (int i = 0; i < resultFeature.matchItemString.length(); i++)
			{
				char feature = resultFeature.matchItemString.charAt(i);
				MMScene aScene = new MMScene(false);
				aScene.templateMarker = Character.toString(feature);                    			
				// Default process ID; the switch below replaces it with a random 0 or 1 for some
				// in-animation IDs.
				aScene.animationProcID       = 3;
				if (subtitleArray != null)
				{
					aScene.subtitleArray = subtitleArray;					
				}
       			Ku6Log.e("duanku", "animationIDQueuesize()="+resultFeature.animationIDQueue.size());
				// Returning here keeps the scenes already added to actualMoments and, in the first
				// pass, logicalMoments.
				MMAnimationItem anAnimationItem = i < resultFeature.animationIDQueue.size() ? resultFeature.animationIDQueue.get(i) : null;
				if (anAnimationItem == null)
				{
					return false;					
				}
				
				switch (feature)
				{
				case 'A':
					imageID = composeScene(aScene, anAnimationItem, imageID, imageArray, 1);					
					if (aScene.animationInID == 0)
					{// card
						aScene.animationProcID = Math.abs(new Random(System.currentTimeMillis()).nextInt()) % 2;										
					}
					break;
				case 'B':
					imageID = composeScene(aScene, anAnimationItem, imageID, imageArray, 1);										
					// B alone also randomises the process ID for in-animation 1.
					if ((aScene.animationInID == 0) || (aScene.animationInID == 1))
					{						
						aScene.animationProcID = Math.abs(new Random(System.currentTimeMillis()).nextInt()) % 2;										
					}
					break;
				case 'C':					
					imageID = composeScene(aScene, anAnimationItem, imageID, imageArray, 2);										
					if (aScene.animationInID == 0)
					{// card
						aScene.animationProcID = Math.abs(new Random(System.currentTimeMillis()).nextInt()) % 2;										
					}
					break;
				case 'D':					
					imageID = composeScene(aScene, anAnimationItem, imageID, imageArray, 2);										
					if (aScene.animationInID == 0)
					{// card
						aScene.animationProcID = Math.abs(new Random(System.currentTimeMillis()).nextInt()) % 2;										
					}
					break;
				case 'E':					
					imageID = composeScene(aScene, anAnimationItem, imageID, imageArray, 3);										
					if (aScene.animationInID == 0)
					{// card
						aScene.animationProcID = Math.abs(new Random(System.currentTimeMillis()).nextInt()) % 2;										
					}
					break;
				case 'F':					
					imageID = composeScene(aScene, anAnimationItem, imageID, imageArray, 3);										
					if (aScene.animationInID == 0)
					{// card
						aScene.animationProcID = Math.abs(new Random(System.currentTimeMillis()).nextInt()) % 2;										
					}
					break;				
				case 'G':					
					imageID = composeScene(aScene, anAnimationItem, imageID, imageArray, 2);										
					if (aScene.animationInID == 0)
					{// card
						aScene.animationProcID = Math.abs(new Random(System.currentTimeMillis()).nextInt()) % 2;										
					}
					break;
				}
				//generate EDL
				moment = new MMMoment();
				// Each scene gets its own moment, so every moment built here holds exactly one
				// scene.
				moment.sceneArray.add(aScene);
				actualMoments.add(moment);
				// for reorganization, feed logical moment.
				if ((isFirst == true) && (moment != null) && (moment.sceneArray != null))
				{
					for(MMScene perScene : moment.sceneArray)
					{
						HashMap<String, Object> aNewMap = new HashMap<String, Object>();
						aNewMap.put("imageArray", perScene.imageArray);
						logicalMoments.add(aNewMap);
					}
				}
			}
		}
		return ret;
	}
	
	
	/**
	 * Runs the first pass. The plain candidate is queued before the search, so it already counts
	 * toward kMaxCandidateTry; stages stop advancing once three or more candidates exist, at the
	 * end of the theme's scenes, or when the processing queue empties. The best candidate is then
	 * composed with isFirst true, which also fills logicalMoments; both lists are appended to, not
	 * reset.
	 */
	public boolean composeEDLFromPicker(List<UserSelectImage> imageArray, boolean slowScene)
	{			
	    Ku6Log.e("composeEDLFromPicker", "composeEDLFromPicker1111imageArray=" + imageArray.size());
		Queue<MMMatchItem> candidateQueue = new LinkedList<MMMatchItem>();
		Queue<MMMatchItem> processingQueue = new LinkedList<MMMatchItem>();
		int iter = 0;
		String inputFeature = generateInputFeature(imageArray);
		  Ku6Log.e("composeEDLFromPicker", "composeEDLFromPicker1111=" + inputFeature);
		// The wholly unmatched item at stage 0 is the root of the search.
		MMMatchItem aMatchItem = new MMMatchItem(inputFeature, 0, null, null);
		
		processingQueue.add(aMatchItem);
		pushPlainSettings(inputFeature, candidateQueue);
		if (candidateQueue.size() == 0) {return false; }
		for (iter = 0; iter < selectedTheme.getScenes().size(); iter++)
		{
			Ku6Log.e("duanku", "iter = "+iter);
			MMMatchItem currMatchItem = null;
			if (candidateQueue.size() >= kMaxCandidateTry) {break;}
			boolean ret = composeCandidateQueue(true, currMatchItem, iter, processingQueue, candidateQueue);
			if (ret == false) {break;}
		}

		// Measured against the image count so the plain candidate is recognised.
		MMMatchItem resultFeature = getBestCandidate(candidateQueue, inputFeature.length(), slowScene);
    			if (resultFeature.animationIDQueue == null ){
        			Ku6Log.e("duanku", "animationIDQueue11="+resultFeature.animationIDQueue.size());
    			}
		return composeActualMoment(true, resultFeature, imageArray, null);
	}
	
	/**
	 * Rebuilds actualMoments from logicalMoments: each entry's images are searched on their own,
	 * with no candidate or branch limits, starting from the scene index where the previous entry
	 * stopped, and the best result becomes that entry's scenes. Returns the result of the last
	 * stage search run, false when logicalMoments is empty or an entry has no image list;
	 * composeActualMoment's results are not checked.
	 */
	public boolean composeEDLFromReorg(boolean slowScene)
	{
		boolean ret = false;
		if (logicalMoments != null)
		{
			// Cleared here, unlike in composeEDLFromPicker, so repeated reorganisation does not
			// pile up moments.
			actualMoments.clear();
			// the stage counter carries over from one logical moment to the next
			int iter = 0;
			for (HashMap<String, Object> currMap : logicalMoments)
			{
				// Unchecked casts, since the map values are stored as Object.
				List<UserSelectImage> imageArray    = (List<UserSelectImage>)currMap.get("imageArray");
				List<String>          subtitleArray = (List<String>) currMap.get("subtitleArray");
				if (imageArray == null) {return false;}				
				Queue<MMMatchItem> candidateQueue = new LinkedList<MMMatchItem>();
				Queue<MMMatchItem> processingQueue = new LinkedList<MMMatchItem>();
				
				String inputFeature = generateInputFeature(imageArray);
				MMMatchItem aMatchItem = new  MMMatchItem(inputFeature, iter, null, null);
				processingQueue.add(aMatchItem);
				// When a search returns false the loop breaks before iter is incremented, so the
				// next entry resumes at that same scene; once iter reaches the scene count, later
				// entries get no search, no candidate and no scenes.
				for (; iter < selectedTheme.getScenes().size(); iter++)
				{
					MMMatchItem currMatchItem = null;
					ret = composeCandidateQueue(false, currMatchItem, iter, processingQueue, candidateQueue);
					if (ret == false) {break;}
				}

				int numImage = imageArray.size();
				MMMatchItem resultFeature = getBestCandidate(candidateQueue, numImage, slowScene);
									
				composeActualMoment(false, resultFeature, imageArray, subtitleArray);
			}
		}
		return ret;
	}
	


	/**
	 * Converts the theme's subtitle and title layout into pixels: each left or right edge is a
	 * theme value times visualWidth, each top or bottom edge a value times visualHeight, truncated
	 * by the int cast. With left 0.1, width 0.8 and visualWidth 720, the edges come out as 72 and
	 * 648.
	 */
	private void generateTextInfo(MMAnimation anAnimationInfo)
	{
		anAnimationInfo.textPatternImage = selectedTheme.getSubtitlePatternImage();
		anAnimationInfo.textPatternImageRect.set((int)(selectedTheme.getSubtitlePatternImageLeft() * visualWidth)
				,(int)(selectedTheme.getSubtitlePatternImageTop() * visualHeight)
				,(int)((selectedTheme.getSubtitlePatternImageLeft()+selectedTheme.getSubtitlePatternImageWidth()) * visualWidth)
				,(int)((selectedTheme.getSubtitlePatternImageTop() + selectedTheme.getSubtitlePatternImageHeight()) * visualHeight));
		anAnimationInfo.textPatternFontSize = selectedTheme.getSubtitleTextFontSize();
		anAnimationInfo.textAlignType = selectedTheme.getSubtitleTextAlignType();
		anAnimationInfo.textAlignRect.set((int)(selectedTheme.getSubtitleTextAlignLeft() * visualWidth)
				,(int)(selectedTheme.getSubtitleTextAlignTop() * visualHeight)
				,(int)((selectedTheme.getSubtitleTextAlignLeft() + selectedTheme.getSubtitleTextAlignWidth())  * visualWidth)
				,(int)((selectedTheme.getSubtitleTextAlignTop() + selectedTheme.getSubtitleTextAlignHeight()) * visualHeight));
		
		anAnimationInfo.startSceneTitleRect.set((int)(selectedTheme.getSubjectTextAlignLeft() * visualWidth)
				,(int)(selectedTheme.getSubjectTextAlignTop() * visualHeight)
				,(int)((selectedTheme.getSubjectTextAlignLeft() + selectedTheme.getSubjectTextAlignWidth()) * visualWidth)
				,(int)((selectedTheme.getSubjectTextAlignTop() + selectedTheme.getSubjectTextAlignHeight()) * visualHeight));
		anAnimationInfo.startSceneTitleFontSize = selectedTheme.getSubjectTextFontSize();
		anAnimationInfo.startSceneTitleAlignType = selectedTheme.getSubjectTextAlignType();
		anAnimationInfo.startSceneTitleColor     = selectedTheme.getSubjectTextColor();		
	}
	

	/**
	 * Builds a fixed card-in, card-out scene for the theme's start or end image, with a 0.1
	 * fade-in and marker A; a null path gives a scene with no image.
	 */
	private MMScene generateScene(String imagePath, float duration)
	{
		MMScene aScene = new MMScene(true);
		// set the settings for the start/end scene
		aScene.animationInID         = 0;			// simple card-in
		aScene.animationProcID       = 0;			
		aScene.animationOutID        = 0;			// simple card-out
		aScene.animationDuration     = duration;		
		aScene.animationFadeInDuration = 0.1f;
		aScene.templateMarker        = "A";
		
		if (imagePath != null)
		{
			aScene.imageArray.add(new UserSelectImage(imagePath));
		}
		return aScene;
	}
	
	/**
	 * Adds the start scene only when the theme names a start image; it is the only scene the
	 * adapters leave with hasGlobalAnimation true.
	 */
	private void addStartScene()
	{
		if (!TextUtils.isEmpty(selectedTheme.getSubjectStartImage())) 
		{
			MMScene startScene = generateScene(selectedTheme.getSubjectStartImage(), (float) selectedTheme.getStartDuration());
			startScene.hasGlobalTextAnimation  = false;
			startScene.hasGlobalAnimation      = true;
			animationInfo.animationQueue.add(startScene);
		}
	}
	
	
	/**
	 * Appended after all moment scenes, so it has to be called last; skipped when the theme has no
	 * end image.
	 */
	private void addEndScene()
	{
		if (!TextUtils.isEmpty(selectedTheme.getEndImage())) 
		{
			MMScene endScene = generateScene(selectedTheme.getEndImage(), (float) selectedTheme.getEndDuration());
			endScene.hasGlobalTextAnimation  = false;
			endScene.hasGlobalAnimation      = false;
			animationInfo.animationQueue.add(endScene);
		}
	}
	
	
	
	/**
	 * Replaces animationInfo with a new MMAnimation, keeping only the start title string from the
	 * previous one, so scenes queued earlier are dropped before a rebuild.
	 */
	private void createAnimationInfo()
	{
		String title = null;
		if (animationInfo != null)
		{
			title = animationInfo.startSceneTitleString;
		}
		if (animationInfo != null) {animationInfo = null;}
		animationInfo = new MMAnimation();
		animationInfo.startSceneTitleString = title;
		generateTextInfo(animationInfo);
	}
	
	/**
	 * The total sums every queued scene, start and end included, so this runs after they are
	 * added.
	 */
	private boolean calculateAnimationMeta()
	{
		animationInfo.animationTotalDuration = 0;
		for (MMScene perScene : animationInfo.animationQueue)
		{
			animationInfo.animationTotalDuration += perScene.animationDuration;
		}
		animationInfo.animationMusic         = selectedTheme.getMusic();	
		return true;
	}
	
	/**
	 * Order matters: createAnimationInfo resets the queue, then come the start scene, the moment
	 * scenes in order and the end scene, with totals last. The queued scenes are the same objects
	 * held in actualMoments, so the flag set here is seen through both.
	 */
	public boolean  animationAdapterFromEDL()
	{
		createAnimationInfo();
		addStartScene();
		
		for (MMMoment perMoment : actualMoments)
		{
			for (MMScene perScene : perMoment.sceneArray)
			{
				perScene.hasGlobalAnimation = false;
				animationInfo.animationQueue.add(perScene);
			}
		}
		addEndScene();				
		calculateAnimationMeta();
		return true;		
	}
	
	
	/**
	 * Same steps and result as animationAdapterFromEDL, over whatever actualMoments currently
	 * holds.
	 */
	public boolean animationAdapterFromReorgEDL()
	{
		createAnimationInfo();
		addStartScene();
		for (MMMoment perMoment : actualMoments)
		{
			for (MMScene perScene : perMoment.sceneArray)
			{
				perScene.hasGlobalAnimation = false;
				animationInfo.animationQueue.add(perScene);
			}
		}
		addEndScene();				
		calculateAnimationMeta();
		
		return true;
	}
	
	/**
	 * Picks the image whose width-to-height ratio is closest to 1.333 among those at least 640
	 * wide, falling back to the first image of the first scene not marked isSynImage, and writes
	 * it as a JPEG at quality 80, after BitmapUtilities.getTransformByMatrix with 640 and 480, to
	 * storeFilePath. Returns false when no image is chosen, the source file is missing or writing
	 * throws.
	 */
	public boolean getThumbnailImage(String storeFilePath)
	{
		boolean result = false; 
		float targetAspectRatio = 1.333f;
		float deltaAspectRatio  = 100;
		String srcPath          = "";
		int minWidth            = 640;
		int minHeight           = 480;
		
		if (actualMoments == null){return false;}
		for (MMMoment perMoment : actualMoments)
		{
			for (MMScene perScene : perMoment.sceneArray)
			{
				for (UserSelectImage perImage : perScene.imageArray)
				{
					if (!perScene.isSynImage)
					{// not from the seed image at first.
						if ("".equals(srcPath))
						{// if it is empty.
							srcPath = perImage.getPath();
						}
					}
					// Zero-height images are skipped for the ratio to avoid division by zero, yet
					// can still serve as the fallback set just above.
					if (perImage.getHeight() == 0){continue;}
					float tmpAspectRatio = perImage.getWidth()/(float)perImage.getHeight();
					float delta = Math.abs(tmpAspectRatio - targetAspectRatio);
					// Only a strictly smaller delta replaces: an 800x600 image (ratio 1.333) beats
					// a 1920x1080 one (ratio 1.778, delta 0.445), and an equal delta keeps the
					// earlier image.
					if (deltaAspectRatio > delta)
					{
						if (perImage.getWidth() >= minWidth)
						{
							srcPath          = perImage.getPath();
							deltaAspectRatio = delta;
						}
					}
				}
			}
		}
		if ("".equals(srcPath))
		{
			return false;
		}
		File srcPathFile = new File(srcPath);
		 // Set before writing; a thrown exception resets it to false.
		 result = srcPathFile.exists();
		if (srcPathFile.exists())
		{
			Bitmap thumbnailBM = BitmapUtilities.getTransformByMatrix(srcPath, minWidth, minHeight);
			try
			{
				FileOutputStream output = new FileOutputStream(storeFilePath);
				thumbnailBM.compress(Bitmap.CompressFormat.JPEG, 80, output);
				output.flush();
				output.close();				
			} catch (Exception e)
			{				
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

}
