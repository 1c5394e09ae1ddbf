/*
 * Integer constants for themes, scene-out transitions, scene processing and the per-template
 * animation variants A to G. It also holds the string forms of those variants and each template's
 * code, marker letter and picture count. In each group that has a Total constant, ids start at 0
 * and Total is one past the last, so valid ids run from 0 to Total - 1. Each string form is the
 * template's marker letter followed by its integer id; for example, Animation_C_Louver is 2 and
 * its string is C2. For each template that defines a picture count, the code has as many
 * characters as that count.
 */
package com.ku6.duanku.multimedia;

public class MMTemplateDefine {
	// Theme definition
	public static final int  Theme_Fade_In                 = 0;
	public static final int  Theme_Pan_Horizontal          = 1;
	public static final int  Theme_Pan_Vertical            = 2;
	public static final int  Theme_Split                   = 3;
	public static final int  Theme_Flip_Down               = 4;

	/**
	 * Number of themes, so valid theme ids are 0 to 4.
	 */
	public static final int  Theme_Definition_Total        = 5;
	
	// Scene transition
	public static final int  Animation_Out_Default	       = 0; // Same as previous scene /next scene
	public static final int  Animation_Out_Pan_Right       = 1;
	public static final int  Animation_Out_Pan_Down        = 2;
	public static final int  Animation_Out_Pan_Left        = 3;
	public static final int  Animation_Out_Pan_Up          = 4;
	public static final int  Animation_Out_Fade_Out        = 5;
	
	/**
	 * Number of out transitions, ids 0 to 5.
	 */
	public static final int  Animation_Out_Total           = 6;
	
	// Scene processing
	public static final int  Animation_Proc_Default	       = 0; // Ken Burns 
	public static final int  Animation_Proc_Ken_Burns      = 1;
	public static final int  Animation_Proc_Pan_Total      = 2; 
	public static final int  Animation_Proc_No_Motion      = 3; 

	
	// Single image animation definition
	public static final int  Animation_A_Default	           = 0;
	public static final int  Animation_A_Pan_Left_To_Right = 1;
	public static final int  Animation_A_Pan_Up_To_Down    = 2;
	public static final int  Animation_A_Pan_Right_To_Left = 3;
	public static final int  Animation_A_Pan_Down_To_Up    = 4;
	public static final int  Animation_A_Drop_Down         = 5;
	public static final int  Animation_A_Split             = 6;
	public static final int  Animation_A_Slide_Down        = 7;
	
	/**
	 * Eight A variants, ids 0 to 7, matching the strings A0 to A7.
	 */
	public static final int  Animation_A_Total             = 8;

	/**
	 * B has two defaults, 0 and 1, so its motion variants start at 2.
	 */
	public static final int  Animation_B_Default	      = 0;
	public static final int  Animation_B_Default_Type2    = 1;
	public static final int  Animation_B_Pan_Left_To_Right = 2;
	public static final int  Animation_B_Pan_Up_To_Down    = 3;
	public static final int  Animation_B_Pan_Right_To_Left = 4;
	public static final int  Animation_B_Pan_Down_To_Up    = 5;
	public static final int  Animation_B_Split             = 6;
	public static final int  Animation_B_Flip_Down         = 7;
	
	/**
	 * Eight B variants, ids 0 to 7, matching B0 to B7.
	 */
	public static final int  Animation_B_Total             = 8;
	
	public static final int  Animation_C_Default	          = 0;
	public static final int  Animation_C_Top_Down            = 1;
	public static final int  Animation_C_Louver              = 2;
	
	/**
	 * Three C variants, ids 0 to 2.
	 */
	public static final int  Animation_C_Total               = 3;
	
	public static final int  Animation_D_Default             = 0;
	public static final int  Animation_D_Flip_Over           = 1;
	
	/**
	 * Two D variants, ids 0 and 1.
	 */
	public static final int  Animation_D_Total               = 2;
	
	public static final int  Animation_E_Default             = 0;
	public static final int  Animation_E_Flip_Left           = 1;
	public static final int  Animation_E_Flip_Down           = 2;
	
	/**
	 * Three E variants, ids 0 to 2.
	 */
	public static final int  Animation_E_Total               = 3;
	
	public static final int  Animation_F_Default             = 0;
	public static final int  Animation_F_Triple_Flip        = 1;
	public static final int  Animation_F_Louver              = 2;
	public static final int  Animation_F_Top_Down            = 3;
	
	/**
	 * Four F variants, ids 0 to 3.
	 */
	public static final int  Animation_F_Total               = 4;
	
	public static final int  Animation_G_Default             = 0;
	public static final int  Animation_G_Top_Down            = 1;
	public static final int  Animation_G_Pan_Right_To_Left   = 2;
	public static final int  Animation_G_Louver              = 3;
	
	/**
	 * Four G variants, ids 0 to 3.
	 */
	public static final int  Animation_G_Total               = 4;
	
	// Single image animation definition (In String format) 
	public static final String  Animation_A_Default_STR	           = "A0";
	/**
	 * Each string pairs with the int constant of the same name without _STR; for example,
	 * Animation_A_Pan_Left_To_Right is 1 and its string is A1.
	 */
	public static final String  Animation_A_Pan_Left_To_Right_STR = "A1";
	public static final String  Animation_A_Pan_Up_To_Down_STR    = "A2";
	public static final String  Animation_A_Pan_Right_To_Left_STR = "A3";
	public static final String  Animation_A_Pan_Down_To_Up_STR    = "A4";
	public static final String  Animation_A_Drop_Down_STR         = "A5";
	public static final String  Animation_A_Split_STR             = "A6";
	public static final String  Animation_A_Slide_Down_STR        = "A7";
	
	
	/**
	 * B0 and B1 are both defaults and pair with Animation_B_Default and Animation_B_Default_Type2.
	 */
	public static final String  Animation_B_Default_STR	           = "B0";
	public static final String  Animation_B_Default_Type2_STR      = "B1";
	public static final String  Animation_B_Pan_Left_To_Right_STR = "B2";
	public static final String  Animation_B_Pan_Up_To_Down_STR    = "B3";
	public static final String  Animation_B_Pan_Right_To_Left_STR = "B4";
	public static final String  Animation_B_Pan_Down_To_Up_STR    = "B5";
	public static final String  Animation_B_Split_STR             = "B6";
	public static final String  Animation_B_Flip_Down_STR         = "B7"; 
	
	public static final String  Animation_C_Default_STR	           = "C0";
	public static final String  Animation_C_Top_Down_STR          = "C1";
	public static final String  Animation_C_Louver_STR            = "C2";
	
	public static final String  Animation_D_Default_STR	           = "D0";
	public static final String  Animation_D_Flip_Over_STR         = "D1";
	
	public static final String  Animation_E_Default_STR	           = "E0";
	public static final String  Animation_E_Flip_Left_STR         = "E1";
	public static final String  Animation_E_Flip_Down_STR         = "E2";
	
	public static final String  Animation_F_Default_STR	           = "F0";
	public static final String  Animation_F_Triple_Flip_STR      = "F1";
	public static final String  Animation_F_Louver_STR            = "F2";
	public static final String  Animation_F_Top_Down_STR         = "F3";
	
	public static final String  Animation_G_Default_STR             = "G0";
	public static final String  Animation_G_Top_Down_STR            = "G1";
	public static final String  Animation_G_Pan_Right_To_Left_STR   = "G2";
	public static final String  Animation_G_Louver_STR              = "G3";
	
	/**
	 * Template A has a one-character code and the marker A, which is also the prefix of the A
	 * animation strings; no picture count is defined for it.
	 */
	public static final String  templateACode							= "0";
	public static final String templateAMarker                  = "A";
	
	/**
	 * Template B also has a one-character code and no picture count constant; its marker B
	 * prefixes the B strings.
	 */
	public static final String   templateBCode							= "1";
	public static final String   templateBMarker                  = "B";
	
	// Double image animation definition
	public static final String   templateCCode							= "11";
	public static final String   templateCMarker                  = "C";
	public static final int  templateCPicNum                     = 2;  // 所需图片数量
	
	// Double image animation definition
	public static final String   templateDCode							= "01";
	public static final String   templateDMarker                  = "D";
	public static final int  templateDPicNum                     = 2;  // 所需图片数量
	
	// Triple image animation definition
	public static final String   templateECode							= "100";
	public static final String   templateEMarker                 = "E";
	public static final int  templateEPicNum                     = 3;  // 所需图片数量
	
	// Triple image animation definition
	public static final String   templateFCode							= "111";
	public static final String   templateFMarker                  = "F";
	public static final int  templateFPicNum                     = 3;  // 所需图片数量
	
	// Double image animation definition
	public static final String   templateGCode							= "00";
	public static final String   templateGMarker                 = "G";
	public static final int  templateGPicNum                     = 2;  // 所需图片数量
}
