/*
 * Declares two static animation methods with empty bodies, so calling them changes nothing, plus
 * the constant MSG_FLAG.
 */
package com.norbenor.gsdmonitor;

import android.content.Context;
import android.widget.RelativeLayout;

public class AnimationShow {

	
	static final int MSG_FLAG = 0x123;
	public static void ShowBeforeAnimation(final Context mContext, final RelativeLayout beforeLayout){
	}
	
	public static void ShowAfterAnimation(Context mContext, RelativeLayout AfterLayout){
		
	}
	
}
