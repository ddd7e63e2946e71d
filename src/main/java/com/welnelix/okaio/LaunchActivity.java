/*
 * Holds a weak static reference to a caller activity and opens MainActivity from it; its own
 * onCreate only logs.
 */
package com.welnelix.okaio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;

public class LaunchActivity extends Activity {
	/**
	 * Weak, so keeping the caller here does not hold that activity in memory once it is gone; only
	 * start assigns it.
	 */
	private static WeakReference<Activity> currentActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("start","start");
	}

	
	/**
	 * Records the given activity first, then uses it as the context that launches MainActivity.
	 */
	public static void start(Activity activity){
        currentActivity=new WeakReference<Activity>(activity);
        activity.startActivity(new Intent(activity, MainActivity.class));
    }
	
	public void kent() {
		String stt = "qwertyuiopasdfdsghfjghkjlzxcvxbnm00";
		
		for(int i=0;i<stt.length();i++) {
			Log.d("kent", stt.charAt(i)+"");
		}
	}
	public void Getradf() {
        int in=1;
        int t=in+6;
		Log.d("tag","rrabsollete");
	
		double resl=2+(((double)in)/2.0)*Math.abs(-.55);
	}
	public void Akapulko() {
        int in=1;
        int t=in+6;
		Log.d("tag","absollete");
	
		double resl=(((double)in)/2.0)*Math.abs(-.55);
	}
	
}
