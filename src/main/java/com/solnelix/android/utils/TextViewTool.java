/*
 * Renders chat text with expression images by laying an ImageSpan over each occurrence of a tag,
 * and copies text to the clipboard.
 */
package com.solnelix.android.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.solnelix.android.ui.ExpressionData;

/**
 * Text display helpers.
 */
public class TextViewTool {

	/**
	 * Sets the text and shows every expression tag in it (ExpressionData.imageTags) as its image;
	 * the tag text itself stays in the content.
	 */
	public static void setContent(Context context, TextView textView, String content) {
		if (content == null) {
			textView.setText(null);
			return;
		}
		SpannableString spannable = new SpannableString(content);
		// imageIds is read at each imageTags index, so it must be at least as long and in the same
		// order.
		for (int i = 0; i < ExpressionData.imageTags.length; i++) {
			String tag = ExpressionData.imageTags[i];
			// id 0 is the delete key, which has no image and no tag
			if (ExpressionData.imageIds[i] == 0 || tag.length() == 0) {
				continue;
			}
			// Every occurrence is covered, and each search resumes after the end of the last
			// match; with a tag "[a]" in "[a][a]", the spans cover 0–3 and 3–6.
			int start = content.indexOf(tag);
			while (start >= 0) {
				spannable.setSpan(new ImageSpan(context, ExpressionData.imageIds[i]), start,
						start + tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = content.indexOf(tag, start + tag.length());
			}
		}
		textView.setText(spannable);
	}

	/**
	 * Puts the text on the clipboard.
	 */
	public static void copy(String text, Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The label "text" only describes the clip; the content is the plain text.
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}
}
