/*
 * Hosts a WebView page and relays calls from its JavaScript to native plugins. onCreate shows a
 * loading dialog, builds the five plugins, publishes the static instance and then runs
 * Prelauncher. initWV loads a URL, installs the bridge object and closes the dialog. The page
 * calls execute with a plugin name, callback id, action and JSON arguments. The matching plugin
 * gets a CallbackContext, which answers by injecting script through injectJs. Lifecycle hooks
 * start the background service on pause and stop it on resume and destroy.
 */
package com.welnelix.okaio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnelix.okaio.plugins.CallbackContext;
import com.welnelix.okaio.plugins.bg.BackgroundMode;
import com.welnelix.okaio.plugins.files.FSPlugin;
import com.welnelix.okaio.plugins.inapp.InApp;
import com.welnelix.okaio.plugins.prelaunch.Prelauncher;
import com.welnelix.okaio.plugins.purchases.inappbilling.InAppBillingPlugin;
import com.welnelix.okaio.plugins.sqlite.SQLitePlugin;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends Activity {
	private static String LOG_TAG = "testos_tag";
	/**
	 * Set in onCreate and returned by getActivity; the bridge and injectDeferredObject reach the
	 * activity through it, so it is null until onCreate has run.
	 */
	private static MainActivity instance;
	private WebView webView;
	private SQLitePlugin sqlite;
	private FSPlugin fsp;
	private InAppBillingPlugin iabp;
	private BackgroundMode bm;
	private InApp inapp;


	/**
	 * Created by showLoading at the start of onCreate and closed by hideLoading at the end of
	 * initWV's UI-thread setup.
	 */
	ProgressDialog progressDialog;

	/**
	 * Exposed to page JavaScript as the global object Android by initWV; WebView calls its
	 * annotated methods on a background thread, not the UI thread.
	 */
	public class JavaScriptHandler {
		Context mContext;

		public JavaScriptHandler(Context context){
			mContext = context;
		}

		@JavascriptInterface
		public void checkCallback(String string) {
			Log.d(LOG_TAG,"callback from js : " + string);
		}

		@JavascriptInterface
		public void execute(String plugin, String cid, String actionAsString, String jsonString) {
			Log.d(LOG_TAG,actionAsString);
			Log.d(LOG_TAG,jsonString);
			// Stays null if jsonString is not a valid JSON array, and is then passed to the plugin
			// as null.
			JSONArray args = null;
			try {
				args = new JSONArray(jsonString);
			} catch (JSONException e) {

			}

			// For example, execute("FSPlugin", "7", action, "[]") sends the action to fsp, and its
			// replies reach the page as cordova.response(7, ...).
			if(plugin.equals("SQLitePlugin")){
				sqlite.execute(actionAsString,args,new CallbackContext(cid,getActivity()));
			}else if(plugin.equals("FSPlugin")){
				fsp.execute(actionAsString,args,new CallbackContext(cid,getActivity()));
			}else if(plugin.equals("InAppBillingPlugin")){
				iabp.execute(actionAsString,args,new CallbackContext(cid,getActivity()));
			}else if(plugin.equals("BackgroundMode")){
				bm.execute(actionAsString,args,new CallbackContext(cid,getActivity()));
			}else if(plugin.equals("InAppBrowser")){
				inapp.execute(actionAsString,args,new CallbackContext(cid,getActivity()));
			}
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        showLoading();
		setContentView(R.layout.activity_main);
		findViewById(R.id.rellay).setBackgroundColor(getResources().getColor(R.color.windowBackground));

		// execute uses these fields directly, so they must be set before initWV installs the
		// bridge.
		fsp = new FSPlugin(this);
		iabp  = new InAppBillingPlugin(this);
		bm  = new BackgroundMode(this);
		inapp  = new InApp(this);
		sqlite  = new SQLitePlugin(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { WebView.setWebContentsDebuggingEnabled(true); }

		// Published after the plugins exist and before Prelauncher runs, so getActivity already
		// returns this instance when later code looks it up.
		instance = this;
		new Prelauncher(this).init();
	}

    public void showLoading(){
        progressDialog = ProgressDialog.show(this, "", "Loading...", true);
    }
	public void Akapulko() {
        int in=1;
        int t=in+6;
		Log.d("tag","absollete");
	
		double resl=(((double)in)/2.0)*Math.abs(-.55);
	}
    /**
     * Assumes showLoading has already set progressDialog.
     */
    public void hideLoading(){
        progressDialog.hide();
		progressDialog.dismiss();
    }

	/**
	 * Posts all setup to the UI thread, since WebView must be used there and this may be called
	 * from another thread. The link handler, bridge, settings and cookies are set before url
	 * loads, and the dialog is hidden last.
	 */
	public void initWV(final String url){
	    runOnUiThread(new Runnable() {
			public void run() {
				webView = findViewById(R.id.webView);
				webView.setWebViewClient(new WebViewClient(){
					// http and https links open outside through ACTION_VIEW while the WebView
					// stays on its page. Any other scheme loads inside the WebView after
					// disableCallback is called on fsp and sqlite.
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						Log.i("WebView", "Attempting to load URL: " + url);
						if(url.startsWith("http://") || url.startsWith("https://")){
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							view.getContext().startActivity(intent);
						}else{
							fsp.disableCallback();
							sqlite.disableCallback();
							view.loadUrl(url);
						}
						// Returning true tells WebView the app handled the URL itself, which is
						// why the else branch calls loadUrl.
						return true;
					}
				});

				webView.addJavascriptInterface(new JavaScriptHandler(getActivity()),"Android");
				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setAllowFileAccessFromFileURLs(true);
				webSettings.setAllowUniversalAccessFromFileURLs(true);
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setUseWideViewPort(true);

				// Third-party cookies are set per WebView from Lollipop on; earlier versions only
				// have the global setAcceptCookie switch.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
				} else {
					CookieManager.getInstance().setAcceptCookie(true);
				}

				webView.setBackgroundColor(Color.TRANSPARENT);
				webView.setBackgroundResource(R.color.windowBackground);
				webView.loadUrl(url);
				hideLoading();
			}
		});
	}

	/**
	 * Appends the CSS as a new style element to document.body; injectDeferredObject puts the
	 * source in as a JSON string literal.
	 */
	public void injectCss(String source) {
		String jsWrapper ="(function(d) { var c = d.createElement('style'); c.innerHTML = %s; d.body.appendChild(c);})(document)";
		injectDeferredObject(source, jsWrapper);
	}

	/**
	 * Evaluates the source in the page and wraps the result in a one-element array string;
	 * CallbackContext sends every reply this way.
	 */
	public void injectJs(String source) {
		String jsWrapper = "JSON.stringify([eval(%s)])";
		injectDeferredObject(source, jsWrapper);
	}
	public void Getradf() {
        int in=1;
        int t=in+6;
		Log.d("tag","rrabsollete");
	
		double resl=2+(((double)in)/2.0)*Math.abs(-.55);
	}
	/**
	 * A null wrapper injects source unchanged. Otherwise source is escaped by putting it in a
	 * JSONArray and cutting off the brackets, which leaves a quoted JSON string for the %s. For
	 * example, source 1+1 gives ["1+1"], then "1+1", so injectJs runs
	 * JSON.stringify([eval("1+1")]).
	 */
	private void injectDeferredObject(String source, String jsWrapper) {
		String scriptToInject;
		if (jsWrapper != null) {
			JSONArray jsonEsc = new JSONArray();
			jsonEsc.put(source);
			String jsonRepr = jsonEsc.toString();
			// Drops the first and last characters, the [ and ] of the one-element array.
			String jsonSourceString = jsonRepr.substring(1, jsonRepr.length()-1);
			scriptToInject = String.format(jsWrapper, jsonSourceString);
		} else {
			scriptToInject = source;
		}

		Log.d("INJEECT_GO",scriptToInject);

		final String finalScriptToInject = scriptToInject;
		// Posted to the UI thread because callers such as plugin replies may run on the bridge's
		// background thread.
		getActivity().runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			public void run() {
				// evaluateJavascript exists from KitKat; earlier versions run the script as a
				// javascript: URL.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					webView.loadUrl("javascript:" + finalScriptToInject);
				} else {
					webView.evaluateJavascript(finalScriptToInject, null);
				}
			}
		});
	}

	/**
	 * Static, so it returns the most recently created instance, or null before any onCreate.
	 */
	public static MainActivity getActivity() {
        return instance;
    }

	public void kent() {
		String stt = "qwertyuiopasdfdsghfjghkjlzxcvxbnm00";

		for(int i=0;i<stt.length();i++) {
			Log.d("kent", stt.charAt(i)+"");
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
		// The null checks skip plugins that were never created.
		if(iabp!=null){
			iabp.Dispose();
		}
		if(bm!=null){
			bm.stopService();
		}
    }

	/**
	 * The background service runs only while the activity is paused: it starts here and stops in
	 * onResume and onDestroy.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(bm!=null){
			bm.startService();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(bm!=null){
			bm.stopService();
		}
	}

	// Back navigation is disabled.
	@Override
	public void onBackPressed() {
	}

	/**
	 * Offers every result to the billing plugin first; only results it does not claim reach the
	 * superclass. When iabp is null, no result reaches the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("onActivityResult", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if(iabp!=null){
			if (!iabp.catchedResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d("dasd", "onActivityResult handled by IABUtil.");
			}
		}
	}
}
