/*
 * Keeps process-wide statics for the rest of the app: the application context and a font from the
 * assets, both set in onCreate and read through static getters. The screen size getters fall back
 * to SSUtils whenever their cached field is not positive.
 */
package com.velritor.shenshu;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.velritor.shenshu.utils.SSUtils;

public class App extends Application {

    private static Context context;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static Typeface tf = null;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        tf = Typeface.createFromAsset(context.getAssets(),"fonts/ziti.otf");
    }

    public static Context getContext() {
        return context;
    }

    public static Typeface getTF() {
        // The font is loaded here if onCreate has not filled tf yet; this load still needs context
        // to be set.
        if (tf==null) {
            tf = Typeface.createFromAsset(context.getAssets(),"fonts/ziti.otf");
        }
        return tf;
    }  
    
    public static int getScreenWidth() {
    	// A cached width of 0 or less means unknown, so SSUtils is asked for the value instead.
    	return screenWidth>0?screenWidth:SSUtils.getScreenDimens(context,SSUtils.SCREEN_WIDTH);
    }
    
    public static int getScreenHeight() {
    	return screenHeight>0?screenHeight:SSUtils.getScreenDimens(context,SSUtils.SCREEN_HEIGHT);
    }
    
}
