/*
 * Builds four fixed lookup tables in static initializers and offers one dispatcher over template
 * codes. animMap maps a template code to the animation resource ids, or flags, for each named
 * view. layoutMap maps a template letter to a layout name. themeImgMap maps theme image file names
 * to raw resource ids, and musicResMap maps raw music ids back to file names. getAnimDistribute
 * picks an ImgAnim class by template code and returns what it builds for a scene. The static
 * blocks run in textual order when the class is initialized, so every table is filled before
 * getAnimDistribute or any outside reader can see it.
 */
package com.ku6.duanku.util;

import com.ku6.duanku.R;
import com.ku6.duanku.bean.ImageAnimBean;
import com.ku6.duanku.multimedia.MMScene;
import com.ku6.duanku.ui.preview.imganimdistribute.ImgAnimOne;
import com.ku6.duanku.ui.preview.imganimdistribute.ImgAnimOne1_2345;
import com.ku6.duanku.ui.preview.imganimdistribute.ImgAnimOne1_8;
import com.ku6.duanku.ui.preview.imganimdistribute.ImgAnimOne2_2;
import com.ku6.duanku.ui.preview.imganimdistribute.ImgAnimOneAndAHalf5_1;
import com.ku6.duanku.ui.preview.imganimdistribute.ImgAnimOneAndAHalf5_2;
import com.ku6.duanku.ui.preview.imganimdistribute.ImgAnimOneAndAHalf5_3;
import com.ku6.duanku.ui.preview.imganimdistribute.ImgAnimOneHalf;
import com.ku6.duanku.ui.preview.imganimdistribute.ImgAnimOneHalf3_1;
import com.ku6.duanku.ui.preview.imganimdistribute.ImgAnimOneHalf3_2;
import com.ku6.duanku.ui.preview.imganimdistribute.ImgAnimOneHalf7_1;
import com.ku6.duanku.ui.preview.imganimdistribute.ImgAnimOneHalf7_3;
import com.ku6.duanku.ui.preview.imganimdistribute.ImgAnimOneHalf_D;
import com.ku6.duanku.ui.preview.imganimdistribute.ImgAnimOneThird;
import com.ku6.duanku.ui.preview.imganimdistribute.ImgAnimOneThird6_1;
import com.ku6.duanku.ui.preview.imganimdistribute.ImgAnimOneThird6_2;

import java.util.Hashtable;
import java.util.Map;

/**
 * Every animMap key is one of the layoutMap letters followed by a digit, and getAnimDistribute
 * handles exactly the animMap codes, from A0 to G3.
 */
public class InitResource {
	/**
	 * These names are the only values stored in layoutMap. D and G get their own variants,
	 * LAYOUT_ONEHALF_D and LAYOUT_ONEHALF_G, instead of sharing LAYOUT_ONEHALF with C.
	 */
	public final static String LAYOUT_ONE = "one";
	public final static String LAYOUT_ONEHALF = "onehalf";
	public final static String LAYOUT_ONEANDAHALF = "oneandahalf";
	public final static String LAYOUT_ONEHALF_D = "onehalf_d";
	public final static String LAYOUT_ONEHALF_G = "onehalf_g";
	public final static String LAYOUT_ONETHIRD = "onethird";

	/**
	 * These are the keys used inside each animMap entry. The ImageView and View keys hold R.anim
	 * ids. ANIM_KEY_BG and ANIM_KEY_ORIGINALPIC are only ever stored with the value 1, as a
	 * presence flag rather than a resource id.
	 */
	public final static String ANIM_KEY_BG = "background";
	public final static String ANIM_KEY_IMG0 = "ImageView0";
	public final static String ANIM_KEY_IMG1 = "ImageView1";
	public final static String ANIM_KEY_IMG2 = "ImageView2";
	public final static String ANIM_KEY_VIEW = "View";
	public final static String ANIM_KEY_ORIGINALPIC = "originalpic";

	/**
	 * The outer key is a template code such as "B2", and the inner map goes from an ANIM_KEY_*
	 * string to an animation id or a flag. Get on an unknown code returns null, and Hashtable put
	 * throws on a null key or value.
	 */
	public static Map<String, Map<String, Integer>> animMap = null;
	/**
	 * Keyed by a single template letter, "A" to "G", rather than by a full code, so "A0" through
	 * "A7" all resolve through "A".
	 */
	public static Map<String, String> layoutMap = null;
	/**
	 * Keys are plain file names with their extension, and values are R.raw ids, so a lookup must
	 * use the exact spelling and case, for example "spring_start.jpg".
	 */
	public static Map<String, Integer> themeImgMap = null;
	/**
	 * Runs in the opposite direction from themeImgMap: a raw resource id is the key and the file
	 * name is the value.
	 */
	public static Map<Integer, String> musicResMap = null;
	static {
		// Thirty-two template entries follow, each with its own inner Hashtable. Editing one entry
		// therefore never changes another, even where the contents are equal, as with F0 and F1.
		animMap = new Hashtable<String, Map<String, Integer>>();
		Map<String, Integer> animA0 = new Hashtable<String, Integer>();
		// A0 through A7 set only ImageView0. A1 and A5 hold the same animation, as do A4 and A6.
		animA0.put(ANIM_KEY_IMG0, R.anim.fade_in_zoom_in);
		animMap.put("A0", animA0);
		Map<String, Integer> animA1 = new Hashtable<String, Integer>();
		animA1.put(ANIM_KEY_IMG0, R.anim.slide_in_left_zoom_in);
		animMap.put("A1", animA1);
		Map<String, Integer> animA2 = new Hashtable<String, Integer>();
		animA2.put(ANIM_KEY_IMG0, R.anim.slide_in_up_zoom_in);
		animMap.put("A2", animA2);
		Map<String, Integer> animA3 = new Hashtable<String, Integer>();
		animA3.put(ANIM_KEY_IMG0, R.anim.slide_in_right_zoom_in);
		animMap.put("A3", animA3);
		Map<String, Integer> animA4 = new Hashtable<String, Integer>();
		animA4.put(ANIM_KEY_IMG0, R.anim.slide_in_down_zoom_in);
		animMap.put("A4", animA4);
		Map<String, Integer> animA5 = new Hashtable<String, Integer>();
		animA5.put(ANIM_KEY_IMG0, R.anim.slide_in_left_zoom_in);
		animMap.put("A5", animA5);
		Map<String, Integer> animA6 = new Hashtable<String, Integer>();
		animA6.put(ANIM_KEY_IMG0, R.anim.slide_in_down_zoom_in);
		animMap.put("A6", animA6);
		Map<String, Integer> animA7 = new Hashtable<String, Integer>();
		animA7.put(ANIM_KEY_IMG0, R.anim.slide_down);
		animMap.put("A7", animA7);
		Map<String, Integer> animB0 = new Hashtable<String, Integer>();
		animB0.put(ANIM_KEY_IMG0, R.anim.slide_in_down_2);
		// B0 and B1 are identical: a single image with slide_in_down_2 and the originalpic flag,
		// but no background flag.
		animB0.put(ANIM_KEY_ORIGINALPIC, 1);
		animMap.put("B0", animB0);
		Map<String, Integer> animB1 = new Hashtable<String, Integer>();
		animB1.put(ANIM_KEY_IMG0, R.anim.slide_in_down_2);
		animB1.put(ANIM_KEY_ORIGINALPIC, 1);
		animMap.put("B1", animB1);
		Map<String, Integer> animB2 = new Hashtable<String, Integer>();
		animB2.put(ANIM_KEY_IMG0, R.anim.slide_in_left_zoom_in);
		// B2 through B7 reuse single-image animations from the A group and add the background
		// flag. B2, for example, equals A1 plus ANIM_KEY_BG set to 1.
		animB2.put(ANIM_KEY_BG, 1);
		animMap.put("B2", animB2);
		Map<String, Integer> animB3 = new Hashtable<String, Integer>();
		animB3.put(ANIM_KEY_IMG0, R.anim.slide_in_up_zoom_in);
		animB3.put(ANIM_KEY_BG, 1);
		animMap.put("B3", animB3);
		Map<String, Integer> animB4 = new Hashtable<String, Integer>();
		animB4.put(ANIM_KEY_IMG0, R.anim.slide_in_right_zoom_in);
		animB4.put(ANIM_KEY_BG, 1);
		animMap.put("B4", animB4);
		Map<String, Integer> animB5 = new Hashtable<String, Integer>();
		animB5.put(ANIM_KEY_IMG0, R.anim.slide_in_down_zoom_in);
		animB5.put(ANIM_KEY_BG, 1);
		animMap.put("B5", animB5);
		Map<String, Integer> animB6 = new Hashtable<String, Integer>();
		animB6.put(ANIM_KEY_IMG0, R.anim.slide_in_right_zoom_in);
		animB6.put(ANIM_KEY_BG, 1);
		animMap.put("B6", animB6);
		Map<String, Integer> animB7 = new Hashtable<String, Integer>();
		animB7.put(ANIM_KEY_IMG0, R.anim.slide_in_up_zoom_in);
		animB7.put(ANIM_KEY_BG, 1);
		animMap.put("B7", animB7);
		Map<String, Integer> animC0 = new Hashtable<String, Integer>();
		animC0.put(ANIM_KEY_IMG0, R.anim.fade_in_zoom_in);
		// C0 to C2 animate two images. C1 and C2 pair opposite directions, up with down and right
		// with left.
		animC0.put(ANIM_KEY_IMG1, R.anim.fade_in_zoom_in);
		animMap.put("C0", animC0);
		Map<String, Integer> animC1 = new Hashtable<String, Integer>();
		animC1.put(ANIM_KEY_IMG0, R.anim.slide_in_up_zoom_in);
		animC1.put(ANIM_KEY_IMG1, R.anim.slide_in_down_zoom_in);
		animMap.put("C1", animC1);
		Map<String, Integer> animC2 = new Hashtable<String, Integer>();
		animC2.put(ANIM_KEY_IMG0, R.anim.slide_in_right_zoom_in);
		animC2.put(ANIM_KEY_IMG1, R.anim.slide_in_left_zoom_in);
		animMap.put("C2", animC2);
		Map<String, Integer> animD0 = new Hashtable<String, Integer>();
		// D entries animate ANIM_KEY_VIEW and ImageView1 and have no ImageView0, so a reader that
		// looks only for ImageView0 finds nothing for D0 or D1.
		animD0.put(ANIM_KEY_VIEW, R.anim.slide_in_right_zoom_in_d);
		animD0.put(ANIM_KEY_IMG1, R.anim.slide_in_right_zoom_in_d_img1);
		animMap.put("D0", animD0);
		Map<String, Integer> animD1 = new Hashtable<String, Integer>();
		animD1.put(ANIM_KEY_VIEW, R.anim.slide_in_right_zoom_in_d);
		animD1.put(ANIM_KEY_IMG1, R.anim.slide_in_right_zoom_in_d_img1);
		animMap.put("D1", animD1);
		Map<String, Integer> animE0 = new Hashtable<String, Integer>();
		animE0.put(ANIM_KEY_IMG0, R.anim.fade_in_zoom_in);
		animE0.put(ANIM_KEY_IMG1, R.anim.fade_in_zoom_in);
		animE0.put(ANIM_KEY_IMG2, R.anim.fade_in_zoom_in);
		animMap.put("E0", animE0);
		Map<String, Integer> animE1 = new Hashtable<String, Integer>();
		// E and F entries cover three images. E1 and E2 differ from E0 only in which single image
		// gets a non-fade animation.
		animE1.put(ANIM_KEY_IMG0, R.anim.slide_in_right_zoom_in_d_img1);
		animE1.put(ANIM_KEY_IMG1, R.anim.fade_in_zoom_in);
		animE1.put(ANIM_KEY_IMG2, R.anim.fade_in_zoom_in);
		animMap.put("E1", animE1);
		Map<String, Integer> animE2 = new Hashtable<String, Integer>();
		animE2.put(ANIM_KEY_IMG0, R.anim.fade_in_zoom_in);
		animE2.put(ANIM_KEY_IMG1, R.anim.fade_in_zoom_in);
		animE2.put(ANIM_KEY_IMG2, R.anim.slide_in_up_zoom_in);
		animMap.put("E2", animE2);
		Map<String, Integer> animF0 = new Hashtable<String, Integer>();
		animF0.put(ANIM_KEY_IMG0, R.anim.fade_in_zoom_in);
		animF0.put(ANIM_KEY_IMG1, R.anim.fade_in_zoom_in);
		animF0.put(ANIM_KEY_IMG2, R.anim.fade_in_zoom_in);
		animMap.put("F0", animF0);
		Map<String, Integer> animF1 = new Hashtable<String, Integer>();
		animF1.put(ANIM_KEY_IMG0, R.anim.fade_in_zoom_in);
		animF1.put(ANIM_KEY_IMG1, R.anim.fade_in_zoom_in);
		animF1.put(ANIM_KEY_IMG2, R.anim.fade_in_zoom_in);
		animMap.put("F1", animF1);
		Map<String, Integer> animF2 = new Hashtable<String, Integer>();
		// F2 and F3 mirror each other, each alternating down and up across the three images.
		animF2.put(ANIM_KEY_IMG0, R.anim.slide_in_down_zoom_in);
		animF2.put(ANIM_KEY_IMG1, R.anim.slide_in_up_zoom_in);
		animF2.put(ANIM_KEY_IMG2, R.anim.slide_in_down_zoom_in);
		animMap.put("F2", animF2);
		Map<String, Integer> animF3 = new Hashtable<String, Integer>();
		animF3.put(ANIM_KEY_IMG0, R.anim.slide_in_up_zoom_in);
		animF3.put(ANIM_KEY_IMG1, R.anim.slide_in_down_zoom_in);
		animF3.put(ANIM_KEY_IMG2, R.anim.slide_in_up_zoom_in);
		animMap.put("F3", animF3);
		Map<String, Integer> animG0 = new Hashtable<String, Integer>();
		animG0.put(ANIM_KEY_IMG0, R.anim.fade_in_zoom_in);
		animG0.put(ANIM_KEY_IMG1, R.anim.fade_in_zoom_in);
		// Every G entry carries the background flag. G0, G1 and G3 match C0, C1 and C2 image for
		// image.
		animG0.put(ANIM_KEY_BG, 1);
		animMap.put("G0", animG0);
		Map<String, Integer> animG1 = new Hashtable<String, Integer>();
		animG1.put(ANIM_KEY_IMG0, R.anim.slide_in_up_zoom_in);
		animG1.put(ANIM_KEY_IMG1, R.anim.slide_in_down_zoom_in);
		animG1.put(ANIM_KEY_BG, 1);
		animMap.put("G1", animG1);
		Map<String, Integer> animG2 = new Hashtable<String, Integer>();
		// G2 is the only entry that sets three animation keys together with a flag: two scale_7_3
		// image animations plus a View animation.
		animG2.put(ANIM_KEY_IMG0, R.anim.scale_7_3);
		animG2.put(ANIM_KEY_IMG1, R.anim.scale_7_3);
		animG2.put(ANIM_KEY_VIEW, R.anim.slide_in_right_zoom_in_7_3);
		animG2.put(ANIM_KEY_BG, 1);
		animMap.put("G2", animG2);
		Map<String, Integer> animG3 = new Hashtable<String, Integer>();
		animG3.put(ANIM_KEY_IMG0, R.anim.slide_in_right_zoom_in);
		animG3.put(ANIM_KEY_IMG1, R.anim.slide_in_left_zoom_in);
		animG3.put(ANIM_KEY_BG, 1);
		animMap.put("G3", animG3);
	}
	static {
		// Seven letters map onto six layout names, with A and B sharing LAYOUT_ONE.
		layoutMap = new Hashtable<String, String>();
		layoutMap.put("A", LAYOUT_ONE);
		layoutMap.put("B", LAYOUT_ONE);
		layoutMap.put("C", LAYOUT_ONEHALF);
		layoutMap.put("D", LAYOUT_ONEHALF_D);
		layoutMap.put("E", LAYOUT_ONEANDAHALF);
		layoutMap.put("F", LAYOUT_ONETHIRD);
		layoutMap.put("G", LAYOUT_ONEHALF_G);
	}

	static {
		themeImgMap = new Hashtable<String, Integer>();
		// Ten themes are registered. Nine of them have a start image, an end image and a
		// text-pattern image.
		themeImgMap.put("spring_end.jpg", R.raw.spring_end);
		themeImgMap.put("spring_start.jpg", R.raw.spring_start);
		themeImgMap.put("spring_text_pattern.png", R.raw.spring_text_pattern);

		themeImgMap.put("wedding_end.jpg", R.raw.wedding_end);
		themeImgMap.put("wedding_start.jpg", R.raw.wedding_start);
		themeImgMap.put("wedding_text_pattern.png", R.raw.wedding_text_pattern);

		themeImgMap.put("baby_end.jpg", R.raw.baby_end);
		themeImgMap.put("baby_start.jpg", R.raw.baby_start);
		themeImgMap.put("baby_text_pattern.png", R.raw.baby_text_pattern);

		themeImgMap.put("family_start.jpg", R.raw.family_start);
		themeImgMap.put("family_end.jpg", R.raw.family_end);
		themeImgMap.put("family_text_pattern.png", R.raw.family_text_pattern);

		themeImgMap.put("graduate_start.jpg", R.raw.graduate_start);
		themeImgMap.put("graduate_end.jpg", R.raw.graduate_end);
		themeImgMap.put("graduate_text_pattern.png",
				R.raw.graduate_text_pattern);

		themeImgMap.put("love_start.jpg", R.raw.love_start);
		themeImgMap.put("love_end.jpg", R.raw.love_end);
		themeImgMap.put("love_text_pattern.png", R.raw.love_text_pattern);

		themeImgMap.put("party_start.jpg", R.raw.party_start);
		themeImgMap.put("party_end.jpg", R.raw.party_end);
		themeImgMap.put("party_text_pattern.png", R.raw.party_text_pattern);

		themeImgMap.put("travel_start.jpg", R.raw.travel_start);
		themeImgMap.put("travel_end.jpg", R.raw.travel_end);
		themeImgMap.put("travel_text_pattern.png", R.raw.travel_text_pattern);

		// The random theme has no text-pattern entry, so looking up "random_text_pattern.png"
		// returns null.
		themeImgMap.put("random_start.jpg", R.raw.random_start);
		themeImgMap.put("random_end.jpg", R.raw.random_end);

		themeImgMap.put("festival_end.jpg", R.raw.festival_end);
		themeImgMap.put("festival_start.jpg", R.raw.festival_start);
		themeImgMap.put("festival_text_pattern.png", R.raw.festival_text_pattern);
	}

	static {
		// Thirteen tracks are registered, music_0 through music_12. They are inserted out of
		// numeric order, but Hashtable iteration does not follow insertion order anyway, so any
		// caller that needs an ordering must sort the ids or names itself.
		musicResMap = new Hashtable<Integer, String>();
		musicResMap.put(R.raw.music_0, "music_0.mp3");
		musicResMap.put(R.raw.music_1, "music_1.mp3");
		musicResMap.put(R.raw.music_10, "music_10.mp3");
		musicResMap.put(R.raw.music_11, "music_11.mp3");
		musicResMap.put(R.raw.music_2, "music_2.mp3");
		musicResMap.put(R.raw.music_3, "music_3.mp3");
		musicResMap.put(R.raw.music_4, "music_4.mp3");
		musicResMap.put(R.raw.music_5, "music_5.mp3");
		musicResMap.put(R.raw.music_6, "music_6.mp3");
		musicResMap.put(R.raw.music_7, "music_7.mp3");
		musicResMap.put(R.raw.music_8, "music_8.mp3");
		musicResMap.put(R.raw.music_9, "music_9.mp3");
		musicResMap.put(R.raw.music_12, "music_12.mp3");
	}

	/**
	 * Matches animTemplateName against each known code using equals, and builds a new ImgAnim
	 * instance on every call. A null name throws NullPointerException at the first comparison.
	 * Several codes share one class: A1 to A6 and B2 to B7 all use ImgAnimOne1_2345. For those
	 * codes the result depends only on mMScene and on that class, not on which code was passed.
	 */
	public static Map<String, Map<String, ImageAnimBean>> getAnimDistribute(
			String animTemplateName, MMScene mMScene) {
		// This stays null when no branch matches, so an unrecognized code such as "H0", or a
		// lowercase "a0", returns null rather than throwing.
		Map<String, Map<String, ImageAnimBean>> imgAnimFrame = null;
		if (animTemplateName.equals("A0")) {
			imgAnimFrame = new ImgAnimOne().getImgAnim(mMScene);
		} else if (animTemplateName.equals("A1")) {
			imgAnimFrame = new ImgAnimOne1_2345().getImgAnim(mMScene);
		} else if (animTemplateName.equals("A2")) {
			imgAnimFrame = new ImgAnimOne1_2345().getImgAnim(mMScene);
		} else if (animTemplateName.equals("A3")) {
			imgAnimFrame = new ImgAnimOne1_2345().getImgAnim(mMScene);
		} else if (animTemplateName.equals("A4")) {
			imgAnimFrame = new ImgAnimOne1_2345().getImgAnim(mMScene);
		} else if (animTemplateName.equals("A5")) {
			imgAnimFrame = new ImgAnimOne1_2345().getImgAnim(mMScene);
		} else if (animTemplateName.equals("A6")) {
			imgAnimFrame = new ImgAnimOne1_2345().getImgAnim(mMScene);
		} else if (animTemplateName.equals("A7")) {
			// A7 is the only A code with its own class, which matches its distinct slide_down
			// entry in animMap.
			imgAnimFrame = new ImgAnimOne1_8().getImgAnim(mMScene);
		} else if (animTemplateName.equals("B0")) {
			// B0 and B1 share ImgAnimOne2_2, just as their animMap entries are identical.
			imgAnimFrame = new ImgAnimOne2_2().getImgAnim(mMScene);
		} else if (animTemplateName.equals("B1")) {
			imgAnimFrame = new ImgAnimOne2_2().getImgAnim(mMScene);
		} else if (animTemplateName.equals("B2")) {
			imgAnimFrame = new ImgAnimOne1_2345().getImgAnim(mMScene);
		} else if (animTemplateName.equals("B3")) {
			imgAnimFrame = new ImgAnimOne1_2345().getImgAnim(mMScene);
		} else if (animTemplateName.equals("B4")) {
			imgAnimFrame = new ImgAnimOne1_2345().getImgAnim(mMScene);
		} else if (animTemplateName.equals("B5")) {
			imgAnimFrame = new ImgAnimOne1_2345().getImgAnim(mMScene);
		} else if (animTemplateName.equals("B6")) {
			imgAnimFrame = new ImgAnimOne1_2345().getImgAnim(mMScene);
		} else if (animTemplateName.equals("B7")) {
			imgAnimFrame = new ImgAnimOne1_2345().getImgAnim(mMScene);
		} else if (animTemplateName.equals("C0")) {
			// C0 uses ImgAnimOneHalf3_1, while C1 and C2 share ImgAnimOneHalf3_2 even though their
			// animMap directions differ.
			imgAnimFrame = new ImgAnimOneHalf3_1().getImgAnim(mMScene);
		} else if (animTemplateName.equals("C1")) {
			imgAnimFrame = new ImgAnimOneHalf3_2().getImgAnim(mMScene);
		} else if (animTemplateName.equals("C2")) {
			imgAnimFrame = new ImgAnimOneHalf3_2().getImgAnim(mMScene);
		} else if (animTemplateName.equals("D0")) {
			// Both D codes go through ImgAnimOneHalf_D, and their animMap entries are identical.
			imgAnimFrame = new ImgAnimOneHalf_D().getImgAnim(mMScene);
		} else if (animTemplateName.equals("D1")) {
			imgAnimFrame = new ImgAnimOneHalf_D().getImgAnim(mMScene);
		} else if (animTemplateName.equals("E0")) {
			// Each E code gets a separate class, matching E0, E1 and E2, which each differ in
			// animMap.
			imgAnimFrame = new ImgAnimOneAndAHalf5_1().getImgAnim(mMScene);
		} else if (animTemplateName.equals("E1")) {
			imgAnimFrame = new ImgAnimOneAndAHalf5_2().getImgAnim(mMScene);
		} else if (animTemplateName.equals("E2")) {
			imgAnimFrame = new ImgAnimOneAndAHalf5_3().getImgAnim(mMScene);
		} else if (animTemplateName.equals("F0")) {
			// F0 and F1 get different classes although their animMap entries are equal. F2 and F3
			// then share ImgAnimOneThird although their entries differ.
			imgAnimFrame = new ImgAnimOneThird6_1().getImgAnim(mMScene);
		} else if (animTemplateName.equals("F1")) {
			imgAnimFrame = new ImgAnimOneThird6_2().getImgAnim(mMScene);
		} else if (animTemplateName.equals("F2")) {
			imgAnimFrame = new ImgAnimOneThird().getImgAnim(mMScene);
		} else if (animTemplateName.equals("F3")) {
			imgAnimFrame = new ImgAnimOneThird().getImgAnim(mMScene);
		} else if (animTemplateName.equals("G0")) {
			// G1 and G3 share ImgAnimOneHalf, while G0 and G2 each have their own class. G2 uses
			// ImgAnimOneHalf7_3, matching its scale_7_3 animations.
			imgAnimFrame = new ImgAnimOneHalf7_1().getImgAnim(mMScene);
		} else if (animTemplateName.equals("G1")) {
			imgAnimFrame = new ImgAnimOneHalf().getImgAnim(mMScene);
		} else if (animTemplateName.equals("G2")) {
			imgAnimFrame = new ImgAnimOneHalf7_3().getImgAnim(mMScene);
		} else if (animTemplateName.equals("G3")) {
			imgAnimFrame = new ImgAnimOneHalf().getImgAnim(mMScene);
		}
		// The caller receives either the map built by the chosen class or null, and must handle
		// the null case.
		return imgAnimFrame;
	}
}
