/*
 * Two parallel static arrays index the expression picker: one cell position gives both the
 * drawable to draw and the tag written into the text. Both arrays have 60 entries and must keep
 * the same length and order.
 */
package com.solnelix.android.ui;

import com.solnelix.android.R;

/**
 * The expressions offered by ExpressionPopWin: 60 cells, two pages of 30. The last cell of each
 * page (index 29 and 59) is the delete key, id 0 with an empty tag. Every other cell is a drawable
 * and the tag that stands for it in the text; imageTags[i] belongs to imageIds[i].
 */
public class ExpressionData {

	/**
	 * Drawable numbers lag the index by one up to index 28, then match it from 30 on: index 0 is
	 * expression_1, index 30 is expression_30, index 58 is expression_58.
	 */
	public static int[] imageIds = new int[] {
		R.drawable.expression_1, R.drawable.expression_2, R.drawable.expression_3, R.drawable.expression_4, R.drawable.expression_5, R.drawable.expression_6,
		R.drawable.expression_7, R.drawable.expression_8, R.drawable.expression_9, R.drawable.expression_10, R.drawable.expression_11, R.drawable.expression_12,
		R.drawable.expression_13, R.drawable.expression_14, R.drawable.expression_15, R.drawable.expression_16, R.drawable.expression_17, R.drawable.expression_18,
		R.drawable.expression_19, R.drawable.expression_20, R.drawable.expression_21, R.drawable.expression_22, R.drawable.expression_23, R.drawable.expression_24,
		R.drawable.expression_25, R.drawable.expression_26, R.drawable.expression_27, R.drawable.expression_28, R.drawable.expression_29, 0,
		R.drawable.expression_30, R.drawable.expression_31, R.drawable.expression_32, R.drawable.expression_33, R.drawable.expression_34, R.drawable.expression_35,
		R.drawable.expression_36, R.drawable.expression_37, R.drawable.expression_38, R.drawable.expression_39, R.drawable.expression_40, R.drawable.expression_41,
		R.drawable.expression_42, R.drawable.expression_43, R.drawable.expression_44, R.drawable.expression_45, R.drawable.expression_46, R.drawable.expression_47,
		R.drawable.expression_48, R.drawable.expression_49, R.drawable.expression_50, R.drawable.expression_51, R.drawable.expression_52, R.drawable.expression_53,
		R.drawable.expression_54, R.drawable.expression_55, R.drawable.expression_56, R.drawable.expression_57, R.drawable.expression_58, 0,
	};

	/**
	 * Tag numbers follow the drawables, not the index: imageTags[30] is "[e30]" beside
	 * expression_30, so a tag always names the drawable at the same position.
	 */
	public static String[] imageTags = new String[] {
		"[e1]", "[e2]", "[e3]", "[e4]", "[e5]", "[e6]", "[e7]", "[e8]", "[e9]", "[e10]",
		"[e11]", "[e12]", "[e13]", "[e14]", "[e15]", "[e16]", "[e17]", "[e18]", "[e19]", "[e20]",
		"[e21]", "[e22]", "[e23]", "[e24]", "[e25]", "[e26]", "[e27]", "[e28]", "[e29]", "",
		"[e30]", "[e31]", "[e32]", "[e33]", "[e34]", "[e35]", "[e36]", "[e37]", "[e38]", "[e39]",
		"[e40]", "[e41]", "[e42]", "[e43]", "[e44]", "[e45]", "[e46]", "[e47]", "[e48]", "[e49]",
		"[e50]", "[e51]", "[e52]", "[e53]", "[e54]", "[e55]", "[e56]", "[e57]", "[e58]", "",
	};
}
