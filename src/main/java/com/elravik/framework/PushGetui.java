/*
 * Bridges a Cocos2d-x JavaScript game to Android features: toasts and dialogs, locale and package
 * info, store and share intents, Google Play Games sign-in and leaderboards, WeChat sharing and
 * Unity Ads. The constructor reads the developer parameters, which may create the WeChat API, and
 * posts a main-thread task that creates and sets up the GameHelper and starts Unity Ads. It then
 * registers this object as the activity callback, so lifecycle events reach the helper. Calls from
 * script post UI work with runOnMainThread. Results go back to script as JavaScript call strings
 * run on the GL thread, with string values passed through escapeJs.
 */
package com.elravik.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.gg3824.google.gameservices.BaseGameUtils;
import com.gg3824.google.gameservices.GameHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the plugin's push interface, its own activity callback, the GameHelper listener and
 * the Unity Ads listener, so all four callback paths land on this one instance.
 */
public class PushGetui implements IActivityCallback, InterfacePush, GameHelper.GameHelperListener, IUnityAdsListener{
	private static final String		PLUGIN_ID 			= "96";
	private static final String		PLUGIN_VERSION 		= "2.0.2_1.0.0";
	private static final String		SDK_VERSION			= "1.0.0";
	private static final String 	LOG_TAG 			= "PushGetui";

	/**
	 * Bit flags that are OR-ed together into mRequestedClients to choose which Google API clients
	 * the GameHelper connects.
	 */
	public static final int CLIENT_GAMES = 0x01;
	public static final int CLIENT_PLUS = 0x02;
	public static final int CLIENT_APPSTATE = 0x04;
	
	public static final int CLIENT_ALL = 15;

	/**
	 * Request codes passed to startActivityForResult; the results come back through
	 * onActivityResult, which hands them to the helper.
	 */
	private static final int REQUEST_ACHIEVEMENTS = 10000;
	private static final int REQUEST_LEADERBOARDS = 10001;
	private static final int REQUEST_LEADERBOARD = 10002;
	
	private static final String TAG = "GameServices";

	/**
	 * Filled from the developer parameters in configDeveloperInfo and left empty when the key is
	 * absent.
	 */
	public static String WeChatAppID = "";
	public static String UnityAdsGameID = "";
	// Fields
	private Context mContext = null;
	private Activity mActivity = null;
	private InterfacePush mAdapter = null;
	/**
	 * Set to the newest instance in the constructor and later passed to mHelper.setup as the
	 * sign-in listener.
	 */
	public static PushGetui mGameServices = null;
	private boolean mDebug = false;
	private String versionName = "";
	private int    versionCode    = 0;
	private String 	packageName = "";
	private String imsi 	= "";
	private String imei		= "";
	
	/**
	 * Created lazily by getGameHelper on the main thread. Most methods below dereference it
	 * without a null check, so they depend on the constructor's posted task having run first.
	 */
	protected GameHelper mHelper;
	/**
	 * Read only when the helper is first created; changing it after that has no effect on the
	 * existing helper.
	 */
	protected int mRequestedClients = CLIENT_GAMES | CLIENT_PLUS;
	

	// for WeChat
	private IWXAPI	api = null;

	
	/**
	 * The context must be an Activity, because the cast on the next line throws ClassCastException
	 * otherwise. mGameServices is assigned before configDeveloperInfo posts the task that hands it
	 * to mHelper.setup.
	 */
	public PushGetui(Context context) {
		this.mContext = context;
		this.mActivity = (Activity) mContext;
		this.mAdapter = this;
		mGameServices = this;
		this.mDebug = PluginHelper.getDebugModeStatus();
		configDeveloperInfo(PluginHelper.getParamsInfo());
		_initPackinfo();
		PluginWrapper.setActivityCallback(this);
	}
	
	/**
	 * A null exception selects the two-argument logging call, so callers can log a plain message.
	 */
	protected void LogE(String msg, Exception e) {
        if(e == null){
            PluginHelper.LogE(LOG_TAG, msg);
        }else{
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
	}
	
    /**
     * Catches failures inside the logger so that a logging call never breaks the operation that
     * made it.
     */
    protected void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
            LogE("LogD error",e);
		}
    }

	// Escapes a value for use inside a double-quoted JavaScript string literal
	private static String escapeJs(String value) {
		// Backslashes are doubled first; otherwise the backslashes added for quotes would be
		// doubled again. Example: a"b becomes a\"b. A null input returns null, which String.format
		// then prints as the four letters null.
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * cpInfo must be non-null because toString is called on it. Hashtable holds no null values, so
	 * a present key always gives a non-null ID.
	 */
	private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		LogD("configDeveloperInfo("+cpInfo.toString()+")invoked!");

		// Without a WeChatAppID the api field stays null, and shareWithWeChat and isInstallWeChat
		// then take their no-WeChat branches.
		if(cpInfo.containsKey("WeChatAppID")) {
			WeChatAppID = cpInfo.get("WeChatAppID");
	        api = WXAPIFactory.createWXAPI(mActivity, null);
	        // 将该app注册到微信
	        api.registerApp(WeChatAppID);
		}
		else {
			LogD("configDeveloperInfo not found WeChatAppID");
		}

		if(cpInfo.containsKey("UnityAdsGameID")) {
			UnityAdsGameID = cpInfo.get("UnityAdsGameID");
		}
		else {
			LogD("configDeveloperInfo not found UnityAdsGameID");
		}

		// The helper is created and set up only when this task runs, and Unity Ads initialises in
		// the same step.
		PluginWrapper.runOnMainThread(new Runnable() {	            
	    	@Override
	            public void run() {
                if(mHelper == null) {
                    getGameHelper();
                }
    			mHelper.setup(mGameServices);
    			
    			//unity ads init
    			unityAdsInit();
	    	}
		});

	}


	@Override
	public void startPush() {
		LogD("startPush() invoked!");
	}

	@Override
	public void closePush() {
		LogD("closePush() invoked!");
	}

	@Override
	public void setAlias(String aliasName) {
		LogD("setAlias("+aliasName+") invoked!");
	}

	@Override
	public void delAlias(String aliasName) {
		LogD("delAlias("+aliasName+") invoked!");
	}

	@Override
	public void setTags(ArrayList<String> tags) {
		LogD("setTags("+tags.toString()+") invoked!");
	}

	@Override
	public void delTags(ArrayList<String> tags) {
		LogD("delTags("+tags.toString()+") invoked!");
	}

	@Override
	public void setDebugMode(boolean bDebug) {
		LogD("setDebugMode(" + bDebug + ")"+ " invoked! it is not used." );
	}

	@Override
	public String getSDKVersion() {
		LogD("getSDKVersion() invoked!");
		return SDK_VERSION;
	}
	
	@Override
	public String getPluginVersion() {
		LogD("getPluginVersion() invoked!");
		return PLUGIN_VERSION;
	}
	



	/**
	 * duration goes straight to Toast.makeText. A missing text or duration key throws
	 * JSONException, which is printed, and no toast is shown.
	 */
	public void toast(JSONObject info){
		LogD("toast(" + info.toString() + ")" +"invoked!" );
		try{
			final String text = info.getString("text");
			final int d = info.getInt("duration");
			PluginWrapper.runOnMainThread(new Runnable() {	            
		            @Override
		            public void run() {
		            	Toast.makeText(mContext, text, d).show();
		            }
		        });  
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * The dialog text comes from title and falls back to msg; when both are missing or empty no
     * dialog appears. The button list is built from numbered keys and ends with an OK button.
     */
    public void messageBox(final JSONObject info){
		LogD("messageBox(" + info.toString() + ")" +"invoked!55" );
		PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                	LogD("messageBox thread begin");
                    String tempTitle = "";
                    if (info.has("title")) {
                        tempTitle = info.getString("title");
                    }

                    if ((tempTitle == null || tempTitle.isEmpty())
                            && info.has("msg")) {
                        tempTitle = info.getString("msg");
                    }
                    
                    if (tempTitle == null || tempTitle.isEmpty()) {
                		LogD("messageBox not title!");
                        return;
                    }

                    final String title = tempTitle;
                    String okTitle = "OK";

                    if (info.has("okTitle")) {
                        okTitle = info.getString("okTitle");
                    }

                    ArrayList<String> arrTitles = new ArrayList<String>();
                    ArrayList<String> arrDatas = new ArrayList<String>();

                    // Reads button1Title, button2Title and so on until the first missing index.
                    // With button1Title and button3Title but no button2Title, only button 1 is
                    // read.
                    int index = 1;
                    while (true) {
                        String titleKey = String.format("button%dTitle", index);

                        if (info.has(titleKey)) {
                            String t = info.getString(titleKey);
                            arrTitles.add(t);

                            String dataKey = String.format("button%dData", index);
                            // A button without a matching data key gets an empty string, so the
                            // two lists stay the same length and index-aligned.
                            if (info.has(dataKey)) {
                                String d = info.getString(dataKey);
                                arrDatas.add(d);
                            } else {
                                arrDatas.add("");
                            }

                            ++index;
                        } else {
                            break;
                        }
                    }

                    // The OK button always comes last with empty data, so tapping it runs no
                    // script. Example: two custom buttons give the items b1, b2, OK and the data
                    // d1, d2 and an empty string.
                    arrTitles.add(okTitle);
                    arrDatas.add("");

                    final String[] buttonTitles = new String[arrTitles.size()];
                    arrTitles.toArray(buttonTitles);
                    final String[] buttonDatas = new String[arrDatas.size()];
                    arrDatas.toArray(buttonDatas);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					if (!title.isEmpty()) {
                        builder.setTitle(title);
                    }
					// The list holds more than one item only when a custom button exists. Only
					// then is the dialog made non-cancelable, so the user must pick a button; an
					// OK-only dialog can still be dismissed.
					if(buttonTitles.length > 1){
						builder.setCancelable(false);
					}

                    builder.setItems(buttonTitles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                        	LogD("onClick index:" + which);
                            // The data string is run as JavaScript on the GL thread, where the
                            // script engine runs, and not on the UI thread that delivers the
                            // click.
                            PluginWrapper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (which < buttonDatas.length) {
                                        String js = buttonDatas[which];
                                        LogD("evalString :"+ js);
                                        if (js != null && !js.isEmpty()) {
                                            Cocos2dxJavascriptJavaBridge.evalString(js);
                                        }
                                    }
                                }
                            });
                        }
                    });

                    builder.show();
                } catch (Exception e) {
        			e.printStackTrace();
        		}
            }
        });
    }

    /**
     * Returns the bare lowercase language code, for example en, except for two languages. Chinese
     * becomes zh-Hans for country CN and zh-Hant for any other country, such as TW. Portuguese
     * becomes pt-BR for Brazil and pt-PT otherwise.
     */
    public String getCurrentLanguage() {
        LogD("getCurrentLanguage invoked!");
        Locale l = Locale.getDefault();
        String lang = l.getLanguage();
        if (lang.equalsIgnoreCase("zh")) {
            if (l.getCountry().equalsIgnoreCase("CN")) {
                lang = "zh-Hans"; 
            } else {
                lang = "zh-Hant";
            }
        } else if (lang.equalsIgnoreCase("pt")) {
            if (l.getCountry().equalsIgnoreCase("br")) {
                lang = "pt-BR"; 
            } else {
                lang = "pt-PT";
            }
        }
        
        LogD("getCurrentLanguage invoked ret:" + lang);
        return lang;
    }

    /**
     * Returns the default locale's country code, which can be an empty string when the locale has
     * no country.
     */
    public String getCurrentCountry() {
        LogD("getCurrentCountry invoked!");
        Locale l = Locale.getDefault();
        return l.getCountry();
    }

	/**
	 * Version and package values are read before the telephony IDs. A failure in the telephony
	 * calls, such as a missing phone permission, then leaves the version info already filled; any
	 * fields not yet reached keep their empty or zero defaults.
	 */
	private void _initPackinfo(){
		LogD("_initPackinfo invoked! ");
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			versionName = pi.versionName;
	    	versionCode = pi.versionCode;
	    	packageName = pi.packageName;
	    	LogD("initPackAgeinfo invoked! " + "versionName:" + versionName + ",versionCode:" + versionCode + ",packageName:" + packageName);
	    	
	    	//imsi imei
	    	TelephonyManager mTelephonyMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
	        imsi =  mTelephonyMgr.getSubscriberId();
	        imei = mTelephonyMgr.getDeviceId();
	        LogD("imsi:"+imsi);
	        LogD("imei:"+imei);
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
	}
	
	public boolean getDebugModeStatus(){
		return PluginHelper.getDebugModeStatus();
	}
	
	public String getPackageName(){
		return packageName;
	}
	
	public String getAppName(){
		LogD("getAppName invoked! ");
		return PluginHelper.getApplicationName();
	}
	
	public String getApplicationName(){
		LogD("getApplicationName invoked! ");
		return PluginHelper.getApplicationName();
	}

	public String getAppVersion(){
		LogD("getAppVersion invoked!");
		return versionName;
	}
	
	/**
	 * Returns versionCode as text, so "0" means the package lookup in _initPackinfo failed.
	 */
	public String getAppBuild(){
		LogD("getAppBuild invoked!");
		return String.valueOf(versionCode);
	}
	
	public String getImei(){
		LogD("getImei invoked!");
		return imei;
	}
	
	// 读取application 中meta-data节点的值
	public String getAppMetaData(String key) {
	    // Stays empty when the key is absent or holds no string, when the app has no meta-data
	    // bundle (the null dereference is caught) or when the lookup fails.
	    String resultData = ""; 
	    try { 
	    	ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
	        String string = appInfo.metaData.getString(key); 
	        if (string != null) { 
	        	resultData = string; 
	        } 
	    } catch (Exception e) { 
	        Log.e("getAppMetaData", e.toString() );
	    } 
        return resultData; 
	}

	/**
	 * Returns true only when the package manager finds the named package; NameNotFoundException is
	 * logged and yields false.
	 */
	public boolean isInstall(String packageName){
    	boolean bRet = false;
    	LogD("hasPackageName inovte :" + packageName);
    	try {
			if( null != mContext.getPackageManager().getPackageInfo(packageName, 0))
				bRet = true;
		} catch (PackageManager.NameNotFoundException e) {
			LogE("error", e);
		}
		
		return bRet;
	}

    

	/**
	 * The store page opened is always this app's own package, as read in _initPackinfo. The
	 * argument only chooses which store app handles the intent; a null or empty argument leaves
	 * the choice to the system and adds FLAG_ACTIVITY_NEW_TASK instead.
	 */
	public void gotoMarketDetails(final String marketPackageName){
		LogD("gotoMarketDetails inovte :" + marketPackageName);
		PluginWrapper.runOnMainThread(new Runnable() {	            
	            @Override
	            public void run() {
	            	
	    	    	try{
	    	    		Intent intent = new Intent(Intent.ACTION_VIEW);
		    	    	String name = getPackageName();
		    	    	intent.setData(Uri.parse("market://details?id=" + name));
		    	    	if(marketPackageName != null && marketPackageName.length() > 0)
		    	    		intent.setPackage(marketPackageName);
		    	    	else
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	    	    		// Any failure here, such as no app able to handle the market URI, shows a
	    	    		// short toast instead of throwing.
	    	    		mActivity.startActivity(intent);
	    	    	}catch (Exception e){
		    	    	Toast.makeText(mContext, "不支持评论",Toast.LENGTH_SHORT).show();
	    	    	}
	            }
	        });    
	}
	
	/**
	 * Opens the url in info with ACTION_VIEW, limited to info's package when given. A missing url
	 * is logged and nothing opens.
	 */
	public void activityActionView(final JSONObject info){
		LogD("activityActionView invoked:"+info.toString());
		PluginWrapper.runOnMainThread(new Runnable() {	            
	            @Override
	            public void run() {
	    	    	try{
	    	    		if(!info.has("url")){
		    	    		LogD("@@@ error activityActionView not found url");
		    	    		return;
	    	    		}
	    	    		String url = info.getString("url");
	    	    		Intent intent = new Intent(Intent.ACTION_VIEW);
	    	    		intent.setData(Uri.parse(url));
		    	    	if(info.has("package")){
		    	    		String packageName = info.getString("package");
	    	    			intent.setPackage(packageName);
	    	    		}else{
	    	    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	    		}
		    	    	mActivity.startActivity(intent);
	    	    	}catch (Exception e){
		    	    	Toast.makeText(mContext, "Activity ActionView error!",Toast.LENGTH_SHORT).show();
	    	    	}
	            }
	        });    
		
	}	
	
	public void shareWithPlatform(final JSONObject json){
		LogD("shareWithPlatform invoked:"+json.toString());
		PluginWrapper.runOnMainThread(new Runnable() {	            
	            @Override
	            public void run() {
	    	    	try{
	    	    		Intent intent = new Intent();
	    				intent.setAction(Intent.ACTION_SEND);

	    				if(json.has("title"))
	    					intent.putExtra(Intent.EXTRA_SUBJECT, json.getString("title"));
	    				
	    				if(json.has("text"))
							intent.putExtra(Intent.EXTRA_TEXT, json.getString("text"));
	    				
	    				if(json.has("imagePath")){
	    					LogD("imagePath invoked:" + json.getString("imagePath"));
							intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(json.getString("imagePath"))));
							intent.setType("image/*");
						}else
							intent.setType("text/plain");
	    				
	    				if(json.has("package"))
	    					intent.setPackage(json.getString("package"));	
	    				
	    				
	    				PushGetui.this.mContext.startActivity(Intent.createChooser(intent, "share"));
	    				
	    	    	}catch (Exception e){
		    	    	Toast.makeText(mContext, "share error!",Toast.LENGTH_SHORT).show();
	    	    	}
	            }
	        });

	}


	  /** Return the GameHelper object that is managed by this class. */
	  public GameHelper getGameHelper() {
          // Created once; later calls return the same helper, so mRequestedClients must be set
          // before the first call.
          if (mHelper == null) {
              mHelper = new GameHelper(mActivity, mRequestedClients);
              mHelper.enableDebugLog(PluginHelper.getDebugModeStatus());
          }
          return mHelper;
	  }

	  /**
	   * Forwards activity results so the helper can finish sign-in resolutions. An exception, for
	   * example when the helper does not exist yet, is logged rather than thrown.
	   */
	  @Override
	  public void onActivityResult(int request, int response, Intent data) {
          try {
			mHelper.onActivityResult(request, response, data);
          } catch (Exception e) {
        	  LogE("onStop", e);
		  }
	  }

	@Override
	public void onDestroy() {

	}

	@Override
	public void onNewIntent(Intent arg0) {

	}

	@Override
	public void onPause() {

	}

	/**
	 * Runs the helper's start step when the activity restarts, paired with the helper's stop step
	 * in onStop.
	 */
	@Override
	public void onRestart() {
        try {
			mHelper.onStart(mActivity);
        } catch (Exception e) {
            LogE("onRestart", e);
        }
	}

	/**
	 * Tells Unity Ads which activity is current on each resume.
	 */
	@Override
    public void onResume() {
        LogD(">>>>> onResume");
        // unity ads
        UnityAds.changeActivity((Activity)PluginWrapper.getContext());
    }
	  
	@Override
	public void onStop() {
        try {
			mHelper.onStop();
        } catch (Exception e) {
            LogE("onStop", e);
        }
	}

	/**
	 * Reports the failure to script by calling a global JavaScript function with no arguments on
	 * the GL thread.
	 */
	@Override
	public void onSignInFailed() {
		LogD("###### onSignInFailed");
		PluginWrapper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				String callStr = "g_gameCenterSiginCallbckFail();";
				Cocos2dxJavascriptJavaBridge.evalString(callStr);
			}
		});

	}

	/**
	 * Sends the Plus profile's ID, display name and numeric gender to script. Example: ID 42, name
	 * a"b and gender 0 give g_gameCenterSiginCallbck("42","a\"b",0);. When the API client is null,
	 * no callback is sent.
	 */
	@Override
	public void onSignInSucceeded() {

		LogD("###### onSignInSucceeded");
		PluginWrapper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
						GoogleApiClient client = mHelper.getApiClient();
	  					if (client != null) {
	  						Person person = Plus.PeopleApi.getCurrentPerson(client);
							String Account_Id = person.getId();
							int Account_Gender = person.getGender();
	  						LogD("!!!!!! " + person.toString());
	  						String callStr = String.format("g_gameCenterSiginCallbck(\"%s\",\"%s\",%d);",escapeJs(Account_Id),escapeJs(person.getDisplayName()),Account_Gender);
		  					LogD(">>> "+ callStr);
		  					Cocos2dxJavascriptJavaBridge.evalString(callStr);	
	  					}
			}
		});
	}

	/**
	 * Reads leaderboardID and a long score and passes them to the two-argument overload. A missing
	 * or mistyped key is logged and nothing is submitted.
	 */
	public void submitScore(JSONObject info) {
		LogD("submitScore:"+info.toString()+"invoked!");
		try{
			String leaderboardID = info.getString("leaderboardID");
			long score = info.getLong("score");
			submitScore(leaderboardID,score);

		}
		catch(JSONException e) {
			LogE("submitScore",e);		
		}
	}

	/**
	 * Submits only while signed in; otherwise it shows an alert dialog, and the score is not
	 * queued for later.
	 */
	public void submitScore(final String leaderboardID,final long score) {
		LogD("submitScore inovte id:" +leaderboardID +",score:" + score);
					PluginWrapper.runOnMainThread(new Runnable() {	            
									@Override
									public void run() {
											if (mHelper.isSignedIn()) {
													 Games.Leaderboards.submitScore(mHelper.getApiClient(), leaderboardID, score);
										} else {
											BaseGameUtils.showAlert(mActivity, "submitScore failure!");	
			              						}

										}
									});
	}
	
	/**
	 * Opens the list of all leaderboards when signed in and shows an alert otherwise. The screen's
	 * result returns through onActivityResult.
	 */
	public void showLeaderboards() {
		LogD("showLeaderboards inovte");
		PluginWrapper.runOnMainThread(new Runnable() {	            
	            @Override
	            public void run() {
						if (mHelper.isSignedIn()) {
	            			mActivity.startActivityForResult(Games.Leaderboards.
										       		    getAllLeaderboardsIntent(mHelper.getApiClient()),
										       		    REQUEST_LEADERBOARDS);
						} else {
							BaseGameUtils.showAlert(mActivity,"showLeaderboards failure!");	
              			  }	
	            }
		});
	}
				
	/**
	 * Works like showLeaderboards, but for one leaderboard and with REQUEST_LEADERBOARD, and the
	 * alert text names the ID.
	 */
	public void showLeaderboard(final String leaderboardID) {
		LogD("showLeaderboard inovte id:" + leaderboardID);
		PluginWrapper.runOnMainThread(new Runnable() {	            
					@Override
					public void run() {
							if (mHelper.isSignedIn()) {
		  						mActivity.startActivityForResult(Games.Leaderboards.
										       		    getLeaderboardIntent(mHelper.getApiClient(),
											       		leaderboardID),
											       		    REQUEST_LEADERBOARD);
										} else {
											BaseGameUtils.showAlert(mActivity,"showLeaderboard " +leaderboardID + " failure!");	
              						}
		            }
		});
	}
	
	/**
	 * Null-safe, so it returns false before the helper exists instead of throwing.
	 */
	public boolean isSignedIn() {
		boolean b = mHelper != null && mHelper.isSignedIn();
		LogD("isSignedIn inovte ret:" + b);
		return b;
	}

	/**
	 * Starts the user-initiated sign-in flow only when not already signed in, so repeated calls do
	 * not restart it.
	 */
	public void signIn() {
		LogD("signIn inovte");
		PluginWrapper.runOnMainThread(new Runnable() {	            
	            @Override
	            public void run() {
	            	if (!(mHelper.isSignedIn())) {
	                    mHelper.beginUserInitiatedSignIn();
					}
	            }
	        });
	}
	
	public void signOut() {
		LogD("signOut inovte");
		PluginWrapper.runOnMainThread(new Runnable() {	            
	            @Override
	            public void run() {
	            	mHelper.signOut();
                }
	        });
	}
	
	/**
	 * Requires both text and title, and an api created from a WeChatAppID. A scene value of
	 * "timeline" posts to the timeline; any other value or none sends to a chat session.
	 */
	public void shareWithWeChat(final JSONObject info) {
		
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				
				LogD("shareWithWeChat invoked:" + info.toString());
				
				if(!(info.has("text") && info.has("title"))){
					LogD("not found text or title");
					return;
				}
				if(api == null){
					LogD("not found WeChatAppID");
					return;
				}
				
				try{
					boolean isTimeLine = false;
					
					if(info.has("scene") && info.getString("scene").equals("timeline"))
						isTimeLine = true;
					
					// With a url the message is a web page carrying title, description and an
					// optional thumbnail. Without one it becomes a text message whose text is the
					// title and whose description is the text.
					if(info.has("url")){
						//调用微信分享图文和好友的接口
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = info.getString("url");

						WXMediaMessage msg = new WXMediaMessage(webpage);
						
						msg.title = info.getString("title");
						msg.description = info.getString("text");
						
						if(info.has("imagePath")){
							String imagePath =  info.getString("imagePath");
							Bitmap thumb = null;
							// Only relative paths are opened from the APK assets. For a path
							// starting with "/", thumb stays null, the else branch logs it, and
							// the message is sent without a thumbnail.
							if(!imagePath.startsWith("/")){
								InputStream inputStream = null;
								try {
									AssetManager assetManager = mContext.getAssets();
									inputStream = assetManager.open(imagePath);
									thumb = BitmapFactory.decodeStream(inputStream);
								} catch (IOException e) {
									e.printStackTrace();
								} finally {
									if (inputStream != null) {
										try {
											inputStream.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							}

							if(thumb != null){
								msg.thumbData = bmpToByteArray(thumb, true);
							}
							else{
								LogD("decodeFile2 error:"+imagePath);
							}
						}
						
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						req.scene = isTimeLine? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
						api.sendReq(req);
						
					}
					else{
						// 初始化一个WXTextObject对象
						WXTextObject textObj = new WXTextObject();
						textObj.text = info.getString("title");
						
						// 用WXTextObject对象初始化一个WXMediaMessage对象
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = textObj;
						msg.description = info.getString("text");
						
						// 构造一个Req
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
						req.message = msg;
						req.scene = isTimeLine? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
						
						// 调用api接口发送数据到微信
						api.sendReq(req);
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
private String buildTransaction(final String type) {
            // Appends the current millisecond count to the type, for example webpage followed by
            // that number; a null type gives the number alone.
            return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Encodes the bitmap as PNG, which is lossless, so the quality value 100 has no effect. When
     * needRecycle is true the bitmap is recycled after encoding and must not be used by the caller
     * again.
     */
    private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
            if (needRecycle) {
                    bmp.recycle();
            }
            
            byte[] result = output.toByteArray();
            try {
                    output.close();
            } catch (Exception e) {
                    e.printStackTrace();
            }
            
            return result;
    }	
	/**
	 * Returns false when no WeChat app ID was configured, without asking whether WeChat is
	 * installed.
	 */
	public boolean isInstallWeChat(){
		return api != null && api.isWXAppInstalled();
	}

	/**
	 * Forwards a WeChat response's code, message and type to script on the GL thread. A null
	 * errStr passes through escapeJs and is printed as null inside the quotes, for example
	 * g_shareWeChatCallbck(-2,"null",2);.
	 */
	public void onResp(final BaseResp resp){
		PluginWrapper.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					LogD("onResp code:" + resp.errCode + ",errString:"+resp.errStr+",type:"+resp.getType());
					String callStr = String.format("g_shareWeChatCallbck(%d,\"%s\",%d);", resp.errCode,escapeJs(resp.errStr),resp.getType()); 		            
					LogD("evalString:" + callStr);
					Cocos2dxJavascriptJavaBridge.evalString(callStr);
				}
			});
		
	}

	
		//*** unity ads method ***
		private void unityAdsInit(){
			// Does nothing without a game ID, so ads stay off unless UnityAdsGameID was in the
			// developer parameters.
			LogD("unityAdsInit");
			if(UnityAdsGameID != null && UnityAdsGameID.length() > 0){
				LogD(">>>>>> unityAdsInit gameId:"+UnityAdsGameID );				
				UnityAds.init(mActivity, UnityAdsGameID, this);
			}
		}

		public boolean unityAdsCanShow(){
			return UnityAds.canShow();
		}

		/**
		 * Shows an ad only when Unity Ads reports one ready. The zone and reward key are set
		 * before show; a JSON error skips those options but the ad is still shown.
		 */
		public void unityAdsShow(final JSONObject info){
			LogD("unityAdsShow ("+info.toString()+")"+"invoked!");		
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if(UnityAds.canShow()) {
						try{
							if(info.has("zoneId"))
								UnityAds.setZone(info.getString("zoneId"));

							if(info.has("rewardItemKey"))
								UnityAds.setRewardItemKey(info.getString("rewardItemKey"));
						}catch(JSONException e){
							e.printStackTrace();
						}
						UnityAds.show();
					}
				}
			});
		}
		
		/**
		 * Both setters run on the main thread, like the other Unity Ads calls here.
		 */
		public void unityAdsSetTestMode(final boolean enable){
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					UnityAds.setTestMode(enable);
				}
			});
		}
		
		public void unityAdsSetDebugMode(final boolean enable){
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					UnityAds.setDebugMode(enable);
				}
			});
		}
		//*** unity ads method end ***

		//*** unity ads listener ***
		@Override
		public void onHide () {
		 	LogD("onHide");
		}

		@Override
		public void onShow () {
		 	LogD("onShow");
		}

		@Override
		public void onVideoStarted () {
		 	LogD("onVideoStarted");
		}

		/**
		 * Sends the reward key and a skipped flag of 1 or 0 to script on the GL thread. Example:
		 * key coins, not skipped, gives g_rewardAdsCallbck("coins",0);.
		 */
		@Override
		public void onVideoCompleted (final String itemKey, boolean skipped) {
			LogD("onVideoCompleted itemKey:" + itemKey+",skipped:"+ skipped);
			final int skipValue = skipped? 1:0;
			PluginWrapper.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					String callStr = String.format("g_rewardAdsCallbck(\"%s\",%d);", escapeJs(itemKey),skipValue); 		            
					LogD("evalString in gl Thread:" + callStr);
					Cocos2dxJavascriptJavaBridge.evalString(callStr);
				}
			});
		}

		@Override
		public void onFetchCompleted () {
		 	LogD("onFetchCompleted");
		}

		@Override
		public void onFetchFailed () {
		 	LogD("onFetchFailed");
            unityAdsInit();
		}
		//*** unity ads listener end ***

}
