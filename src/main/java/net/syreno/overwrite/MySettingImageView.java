/*
 * Defines an ImageView that is always sized 32dp square whenever layout params are applied,
 * whatever the params request. Each constructor prints which variant ran.
 */
package net.syreno.overwrite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class MySettingImageView extends ImageView {

	public MySettingImageView(Context context) {
		super(context);
		System.out.println("MySettingImageView_1");
	}

	public MySettingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		System.out.println("MySettingImageView_2");
	}

	public MySettingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		System.out.println("MySettingImageView_3");
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Overwrites the caller's params object in place before passing it on, so the given width
		// and height are ignored, and null params would fail here.
		params.height=dip2px(32);
		params.width=dip2px(32);
		super.setLayoutParams(params);
		System.out.println("MySettingImageView_4");
	}

	public int dip2px(float dipValue) {
		return dip2px(getContext(), dipValue);
	}
	  public static int dip2px(Context context, float dipValue){ 
	        final float scale = context.getResources().getDisplayMetrics().density; 
	        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 32dp
	        // at density 2.0 gives 64.5, which becomes 64.
	        return (int)(dipValue * scale + 0.5f); 
	    } 

}
