/*
 * Lists the supported languages by name and code, checks codes against that list, and opens
 * translation pages in SimpleWebView through its data extra.
 */
package com.solnelix.android;

import android.content.Context;
import android.content.Intent;

import com.solnelix.android.ui.SimpleWebView;

public class Language {

	public static final Lang[] ALL = new Lang[]{
		new Lang("English","en"),
		new Lang("Spanish","es"),
		new Lang("Russian","ru"),
		new Lang("Portuguese","pt"),
		new Lang("Korea","ko"),
		new Lang("French","fr"),
		new Lang("Thai","th"),
		new Lang("Chinese","zh"),
		new Lang("Japanese","ja"),
		new Lang("Indonesian","in"),
		new Lang("Italian","it"),
		new Lang("German","de"),
		new Lang("Arabic","ar"),
		new Lang("Vietnamese","vi"),
		new Lang("Turkish","tr")
	};
	/**
	 * Exact, case-sensitive match on the code, so null or en-US give false.
	 */
	public static boolean exist(String lang){
		boolean flag = false;
		for(Lang l:ALL){
			if(l.getValue().equals(lang)){
				flag = true;
				break;
			}
		}
		return flag;
	}
	public static void translate(Context context,String content,String from,String to){
		Intent i = new Intent(context,SimpleWebView.class);
		// A null source becomes auto, and the content is appended without URL encoding.
		String address = "http://translate.google.com/m/translate#"+(from==null?"auto":from)+"/"+to+"/"+content;
		i.putExtra("data", address);
		context.startActivity(i);
	}
	public static void translate(Context context){
		Intent i = new Intent(context,SimpleWebView.class);
		// FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the page.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String address = "http://www.bing.com/translator/";
		i.putExtra("data", address);
		context.startActivity(i);
	}
}
