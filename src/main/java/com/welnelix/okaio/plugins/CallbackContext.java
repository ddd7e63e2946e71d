/*
 * Carries one JavaScript call id back to the page. Each success, error or callback method builds a
 * cordova.response or cordova.event call and runs it through MainActivity.injectJs. Every reply
 * holds a payload type code: 1 for none, 2 for text, 3 for a JSON array and 4 for a JSON object.
 * Responses also carry a status from Constant. After disable is called, no further replies are
 * sent.
 */
package com.welnelix.okaio.plugins;

import android.util.Log;

import com.welnelix.okaio.MainActivity;

public class CallbackContext {

    /**
     * Checked by response and event; only disable clears it, and after that every reply is
     * dropped.
     */
    private boolean active = true;
    private static int SIMPLE_RESPONSE = 1;
    private static int STRING_RESPONSE = 2;
    private static int JSON_ARR_RESPONSE = 3;
    private static int JSON_OBJ_RESPONSE = 4;
    private String id;
    private MainActivity activity;

    public CallbackContext(String _id, MainActivity activity){
        id=_id;
        this.activity=activity;
        active=true;
    }

    public void success(){
        response(SIMPLE_RESPONSE, Constant.OK_STATUS,"");
    }
    public void success(String text){
        response(STRING_RESPONSE,Constant.OK_STATUS,text);
    }
    public void success(org.json.JSONArray arr){
        response(JSON_ARR_RESPONSE,Constant.OK_STATUS, arr.toString());
    }
    /**
     * Logs the array text, then sends the same type-3 response as success(JSONArray).
     */
    public void success(org.json.JSONArray arr,boolean disableReplacing){
        String text=arr.toString();
        Log.d("CallbackContext",text);
        response(JSON_ARR_RESPONSE,Constant.OK_STATUS, text);
    }

    public void kent() {
        String stt = "qwertyuiopasdfdsghfjghkjlzxcvxbnm00";

        for(int i=0;i<stt.length();i++) {
            Log.d("kent", stt.charAt(i)+"");
        }
    }

    public void Akapulko() {
        int in=1;
        int t=in+6;
        Log.d("tag","absollete");

        double resl=(((double)in)/2.0)*Math.abs(-.55);
    }
    public void success(org.json.JSONObject obj){
        response(JSON_OBJ_RESPONSE,Constant.OK_STATUS, obj.toString());
    }

    public void error(String text){
        response(STRING_RESPONSE,Constant.ERR_STATUS,text);
    }

    /**
     * id goes into the script without quotes, so it must be a valid JavaScript expression such as
     * a number. status is single-quoted and message is escaped as a JSON string. Example: id 7
     * with success("hi") injects cordova.response(7, 2, 'ok', "hi").
     */
    private void response(int response_type,String status, String message){
        if(active){
            activity.injectJs("cordova.response("+id+", "+ response_type +", '"+status+"', "+org.json.JSONObject.quote(message)+")");
        }
    }

    public void callback(String plugin, String action){
        event(plugin,action,SIMPLE_RESPONSE,"");
    }
    public void callback(String plugin, String action, String text){
        event(plugin,action,STRING_RESPONSE,text);
    }
    public void callback(String plugin, String action, org.json.JSONArray arr){
        event(plugin,action,JSON_ARR_RESPONSE, arr.toString());
    }
    public void callback(String plugin, String action, org.json.JSONObject obj){
        event(plugin,action,JSON_OBJ_RESPONSE, obj.toString());
    }

    public void Getradf() {
        int in=1;
        int t=in+6;
        Log.d("tag","rrabsollete");

        double resl=2+(((double)in)/2.0)*Math.abs(-.55);
    }

    /**
     * Events carry no id. plugin and action go between single quotes without escaping, so they
     * must not contain a quote. Example: callback("BackgroundMode", "activate") injects
     * cordova.event('BackgroundMode', 'activate', 1, "").
     */
    private void event(String plugin, String action,int response_type,String message){
        if(active){
            activity.injectJs("cordova.event('"+ plugin +"', '"+ action +"', "+response_type+", " + org.json.JSONObject.quote(message) + ")");
        }
    }

    public String getId(){
        return id;
    }

    /**
     * Returns the new id so the caller can use it inline.
     */
    public String setId(String _id){
        id=_id;
        return _id;
    }

    /**
     * One-way: no method sets active back to true.
     */
    public void disable(){
        this.active=false;
    }
}
