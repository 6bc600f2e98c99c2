/*
 * Hosts the game as a single landscape activity: a native library does the game work, this class
 * feeds it lifecycle, display and purchase data, and it calls back into the private helpers near
 * the end for browser or store pages, toasts, connectivity checks, Chartboost interstitials and
 * purchase status. In-app billing runs as one flow: onCreate binds the billing service,
 * purchaseProduct either restores or launches the buy screen, onActivityResult checks the reply,
 * and the result lands in the static mPurchaseState and mAlreadyPurcheased fields for the native
 * side to read. Resuming the view is held back until the window regains focus whenever focus was
 * lost before onResume.
 */
package com.braroria.mahjongtravel;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Main extends Activity
{
    /**
     * These methods resolve against the library loaded in the static block below, so none of them
     * may be called before the class is initialised.
     */
    public native void init(int width, int height, String apkPath, AssetManager asset, String data, boolean isRetinaDisplay);
    public native void resume();
    public native void pause();
    public native void update();
    public native void surfaceChanged(int width, int height);
    public native void reloadTextures();
    public native void pointerPosition(int pointerID, int positionX, int positionY);
    /**
     * restorePurchase calls this once for each product-details entry, passing the store's
     * formatted price string and its currency code unchanged.
     */
    public native void setInAppPurchasePriceLocalized(String price, String currencyCode);

    private static final String TAG = "MT";

    /**
     * Compared against the integer stored under "RESPONSE_CODE" in billing replies and activity
     * results; the purchase code branches only on 0 (OK) and 7 (already owned).
     */
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    private static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    private static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    
    /**
     * setListener registers an implementation, and displayBrowserForURL and displayStorePage
     * forward to it; while none is registered, both requests are silently dropped.
     */
    public static interface NativeEventListener
    {
        public void displayBrowserForURL(String url);
        public void displayStorePage();
    }

    /**
     * Runs on the looper of the HandlerThread created in onCreate, so toasts requested from any
     * thread are shown from that single thread.
     */
    private final class UIHandler extends Handler
    {
        public static final int DISPLAY_UI_TOAST = 0;

        public UIHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // msg.what is not checked, so every message is shown as a long, centred toast; msg.obj
            // must be a String or the cast throws.
            Context context = getApplicationContext();
            Toast t = Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }
    }

    static
    {
        // Runs once when the class loads, before any instance exists, so every native method has
        // its implementation from the first onCreate on.
        System.loadLibrary("mahjongtravels");
    }

    /**
     * Set at the start of every onCreate, so it refers to the most recently created activity; it
     * is null until the first onCreate.
     */
    static Main						instance				= null;

    EAGLView						mView;
    static AssetManager				assetManager			= null;
    static OrientationEventListener	mOrientationEventListener	= null;

    static Main getInstance()
    {
        return instance;
    }

    AssetManager getAssetManager()
    {
        return assetManager;
    }

    /**
     * Computed from the vertical dpi in onCreate and matches the isRetinaDisplay parameter of the
     * native init.
     */
    static boolean					s_isRetinaDisplay		= false;
    
    private static IInAppBillingService			mBillingService		= null;
    private static NativeEventListener			listener				= null;
    /**
     * Purchase result codes as this class sets them: 0 while a purchase is starting or pending, 1
     * when owned (verified or reported already owned), 2 when the buy flow failed, was cancelled
     * or did not verify, 3 when a restore found no owned copy, 4 when the product or service was
     * unavailable.
     */
    public static int							mPurchaseState		= 0;
    /**
     * True while restorePurchase runs; each completed restore branch sets it back to false.
     */
    private static boolean						mRestoringPurchase		= false;
    private static boolean						mAlreadyPurcheased		= false;
    /**
     * Developer payload sent with the buy request and compared with the "developerPayload" field
     * of the reply. It starts empty, gets a random UUID on the first purchase, and is static, so
     * later purchases in the same process reuse it.
     */
    private static String						mPurchaseID		= "";
    private static String						mInAppProductID = "boardpack";
    private UIHandler							uiHandler				= null;
    private HandlerThread						uiThread				= null;
    /**
     * Set by onResume when the activity resumed without window focus, so onWindowFocusChanged
     * knows it still has to resume the view and Chartboost.
     */
    private boolean								mToBeResumed			= false;
    /**
     * True from onPause or a focus loss until onStart or a regained focus clears it; onResume
     * reads it to decide whether to resume right away.
     */
    private boolean								mLostFocus				= false;
    
    String 				mSignatureBase64 = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		// Assigned first because the display-metrics lookup further down goes through
		// getInstance().
		instance = this;
        assetManager = this.getAssets();
		super.onCreate(savedInstanceState);

        // public key for in-app billing, assembled in three parts
        mSignatureBase64 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAo/R3+CrpM3zfmIjlJRmBs/D3M7o7sVaiktpoMuxvrvGiBxi" +
        						"hxzt80tp1BbhD7e/RwvWJWS1r813LOmgj0yOI5PQOv";

        // keep the screen in landscape whenever the device orientation is known
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL)
        {
            public void onOrientationChanged(int orientation)
            {
                // ORIENTATION_UNKNOWN is reported when the device lies flat, and such events leave
                // the requested orientation untouched.
                if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN)
                {
                	// SENSOR_LANDSCAPE, available from API 9, allows both landscape directions;
                	// older devices are held in the single default landscape.
                	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                	{
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                	}
                	else
                	{
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                	}
                }
            }
        };

        // The listener is enabled only when a sensor can report orientation; otherwise no
        // orientation request is made here.
        if (mOrientationEventListener.canDetectOrientation())
        {
            mOrientationEventListener.enable();
        }

        mView = new EAGLView(getApplication());
        setContentView(mView);
        
        
        // part 2 of the key
        mSignatureBase64 += "UnCMYBzwxPO40cDms46WNWcEfhOPI1+iQYB66VBYqs0tZBLXZQLIo40nXcDFRsik9Xx+AYfHukL58+xSUlMhlh68LGSEO" +
        		"KJ6mAVuo68hnQmx5E2eCQ8Bz3N6xUEQrqB0pgXw";

        // Chartboost is started with the app id and signature held in the string resources, before
        // its own onCreate hook is called.
        Chartboost.startWithAppId(this, getResources().getString(R.string.appId), getResources().getString(R.string.appSignature));
        Chartboost.setLoggingLevel(CBLogging.Level.ALL);
        Chartboost.onCreate(this);

        // IN APP BILLING
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Binding is asynchronous: mBillingService stays null until
        // mServiceConn.onServiceConnected runs, and every billing method checks for that null
        // first.
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        
        //create new thread to handle Main UI event
        uiThread = new HandlerThread("UIHandler");
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists and then builds the toast handler on it.
        uiThread.start();
        uiHandler = new UIHandler(uiThread.getLooper());
        
        // get screen dpi values
        DisplayMetrics dm = new DisplayMetrics();
        getInstance().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The dpi threshold picks the high-resolution path: for example, a ydpi of 320 gives true
		// and 240 gives false.
		s_isRetinaDisplay = ( dm.ydpi >= 260 );
        Log.i(TAG, "Width DPI: " + dm.xdpi);
        Log.i(TAG, "Height DPI: " + dm.ydpi);
        Log.i(TAG, "Screen DPI: " + dm.densityDpi);
        Log.i(TAG, "Main::onCreate()");
        
        // part 3 of the key
        mSignatureBase64 += "D8rO3Mq1kfQnInbDJJcuQNvVgqrCU9jBk0iY6jzsLTrcvaZKYBzH3pPmLD//qtmekDjpmcd759sYrKLRkZBL16SLHbeLN" +
        		"0HDnx7ez/u2cPDH0RRflJWTiIP9QIDAQAB";
	}
	
    // back button can be used to dismiss full screen Chartboost advertise 
    @Override
    public void onBackPressed()
    {
        Log.i(TAG, "Main::onBackPressed()");
        // Chartboost gets the first chance at the back press; the default handling, which finishes
        // the activity, runs only when Chartboost reports it did nothing.
        if (!Chartboost.onBackPressed())
            super.onBackPressed();
    }

    @Override
    public void onPause()
    {
    	super.onPause();
        // Marks focus as lost so the next onResume defers resuming the view until
        // onWindowFocusChanged reports focus again.
        mLostFocus = true;
        mView.onPause();
        Chartboost.onPause(this);
        Log.i(TAG, "Main::onPause()");
    }

    @Override
    public void onResume()
    {
    	super.onResume();
    	// Trace: after onPause, mLostFocus is true, so onResume sets mToBeResumed and skips the
    	// resume; a later onWindowFocusChanged(true) then resumes the view once and clears the
    	// flag.
    	mToBeResumed = mLostFocus;
    	if ( ! mLostFocus )
    	{
        	Log.i(TAG, "Main::EAGLView::onResume()");
            mView.onResume();
            Chartboost.onResume(this);
    	}
    	Log.i(TAG, "Main::onResume()");
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	super.onWindowFocusChanged(hasFocus);
        
    	// Tracks focus on every change, so that a focus loss without onPause also defers the next
    	// onResume.
    	mLostFocus = !hasFocus;
    	if ( mToBeResumed )
    	{
    		if ( hasFocus )
    		{
    			mToBeResumed = false;
            	Log.i(TAG, "Main::EAGLView::onResume()");
                mView.onResume();
                Chartboost.onResume(this);
    		}
    	}
    	
    	if ( hasFocus )
    	{
    		Log.i(TAG, "Main::onWindowFocusChanged( true )");
    	}
    	else
    	{
    		Log.i(TAG, "Main::onWindowFocusChanged( false )");
    	}
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Chartboost.onStart(this);
        // Clearing the flag here means that after a stop and start, onResume resumes the view at
        // once instead of waiting for focus.
        mLostFocus = false;
		Log.i(TAG, "Main::onStart()");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Chartboost.onStop(this);
		Log.i(TAG, "Main::onStop()");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        // Stops the orientation sensor and the toast thread; messages still queued on that thread
        // are dropped by quit.
        mOrientationEventListener.disable();
    	uiThread.quit();

        //IN APP BILLING
        if (mBillingService != null)
            unbindService(mServiceConn);

        Chartboost.onDestroy(this);
		Log.i(TAG, "Main::onDestroy()");
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i(TAG, "Main::onActivityResult() -> requestCode = " + requestCode + ", resultCode = " + resultCode);
        
        // 1001 is the request code purchaseProduct passes to startIntentSenderForResult; any other
        // code, or a cancelled or failed activity, ends as state 2.
        if ((requestCode == 1001) && (resultCode == RESULT_OK) )
        {
            // A missing RESPONSE_CODE extra counts as OK, so the purchase data is still checked.
            int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            if (responseCode == BILLING_RESPONSE_RESULT_OK)
            {
                try
                {
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                    String sku = null;
                    String crc = null;
                    // Empty or missing data leaves sku and crc null, which leads to the "invalid"
                    // branch below; a JSON object without either key throws and lands in the catch
                    // with state 2.
                    if ( purchaseData != null && purchaseData.length()>0 )
                    {
	                    JSONObject jo = new JSONObject(purchaseData);
	                    sku = jo.getString("productId");
		                crc = jo.getString("developerPayload");
                    }
                    
                    // The developer payload must equal mPurchaseID, tying the reply to the UUID
                    // sent with this buy request, and the SKU must be the one product this class
                    // sells.
                    if (sku != null && crc != null && dataSignature != null && sku.equals(mInAppProductID) && crc.equals(mPurchaseID))
                    {
                        if (Security.verifyPurchase(mSignatureBase64, purchaseData, dataSignature))
                        {
                        	mPurchaseState = 1;
                        	mAlreadyPurcheased = true;
                            Log.i(TAG, "Main::onActivityResult() -> PURCHASE OK!");
                        }
                        else
                        {
                        	mPurchaseState = 2;
                        	mAlreadyPurcheased = false;
                            Log.i(TAG, "Main::onActivityResult() -> PURCHASE ERROR! -> Purchase signature verification failed for SKU " + sku);
                        }
                    }
                    else
                    {
                    	mPurchaseState = 2;
                    	mAlreadyPurcheased = false;
                        Log.i(TAG, "Main::onActivityResult() -> PURCHASE ERROR! -> Purchase data or signature is invalid.");
                    }
                }
                catch (JSONException e)
                {
                	mPurchaseState = 2;
                	mAlreadyPurcheased = false;
                    Log.e(TAG, "Main::onActivityResult() -> PURCHASE EXCEPTION! -> Failed to parse purchase data.");
                    e.printStackTrace();
                }
            }
            else if (responseCode == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
            {
            	mPurchaseState = 1;
            	mAlreadyPurcheased = true;
                Log.i(TAG, "Main::onActivityResult() -> PURCHASE ALREADY OWNED!");
            }
            else
            {
            	mPurchaseState = 2;
            	mAlreadyPurcheased = false;
                Log.i(TAG, "Main::onActivityResult() -> PURCHASE UNKNOWN ERROR!");
            }
        }
        else
        {
        	mPurchaseState = 2;
            mAlreadyPurcheased = false;
            Log.i(TAG, "Main::onActivityResult() -> PURCHASE FAILED or CANCELED!");
        }
    }

    /**
     * Static, so the binding and mBillingService outlive a single activity instance; disconnect
     * sets the service back to null.
     */
    private static ServiceConnection mServiceConn = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            mBillingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            mBillingService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * Consumes only the first owned in-app purchase, so the product can be bought again; when
     * nothing is owned or the service is unbound, nothing is consumed.
     */
    public void resetPurchase() throws RemoteException
    {
        Log.i(TAG, "Main::resetPurchase()");
        
        try
        {
            if (mBillingService != null)
            {
                // Billing API version 3, in-app type, with a null continuation token, so only the
                // first page of owned purchases is read.
                Bundle ownedItems = mBillingService.getPurchases(3, getPackageName(), "inapp", null);
                int responseCode = ownedItems.getInt("RESPONSE_CODE");
                if (responseCode == BILLING_RESPONSE_RESULT_OK) 
                {
                    ArrayList<String> purchaseDataArray = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    if ( purchaseDataArray.size()>0 )
                    {
                    	String purchaseData = purchaseDataArray.get(0); 
                    	String token = "";
                    	try
                    	{
                    		// On a parse failure the token stays empty and the consume call below
                    		// is still made with it.
                    		token = new JSONObject(purchaseData).getString("purchaseToken");
                    	}
                    	catch (JSONException e)
                    	{
                            Log.e(TAG, "Main::resetPurchase() -> Failed to parse purchase data! (JSONException)");
                            e.printStackTrace();
                    	}
                    	
                    	// consumePurchase returns a response code instead of a Bundle; only OK is
                    	// logged as a completed reset.
                    	int response = mBillingService.consumePurchase(3, getPackageName(), token);
                        if ( response == BILLING_RESPONSE_RESULT_OK )
                        {
                            Log.i(TAG, "Main::resetPurchase() -> PURCHASE RESET DONE!");
                        }
                        else
                        {
                            Log.i(TAG, "Main::resetPurchase() -> PURCHASE RESET FAILED!");
                        }
                    }
                    else
                    {
                        Log.i(TAG, "Main::resetPurchase() -> NO NEED TO RESET PURCHASE");
                    }
                }
            }
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "Main::resetPurchase() -> PURCHASE RESET EXCEPTION! -> getPurchases() failed!");
            e.printStackTrace();
        }
    }

    /**
     * Two billing calls: product details are read first, and their price data also decide
     * availability; owned purchases are checked only when the product is available.
     */
    public void restorePurchase() throws RemoteException
    {
        Log.i(TAG, "Main::restorePurchase()");
        mRestoringPurchase = true;
        if (mBillingService != null) 
        {
        	boolean availability = false;
            ArrayList<String> skuList = new ArrayList<String> ();
            skuList.add(mInAppProductID);
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
            // Asks for details of the single product ID; each returned entry is a JSON string with
            // productId, price and price_currency_code.
            Bundle skuDetails = mBillingService.getSkuDetails(3, getPackageName(), "inapp", querySkus);

            if (skuDetails.getInt("RESPONSE_CODE") == 0) 
            {
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                // availability reflects only the last entry that parsed: for example, one entry
                // with price "$1.99" and code "USD" gives true, while an empty price gives false.
                for (String thisResponse : responseList)
                {
                    try
                    {
                        JSONObject object = new JSONObject(thisResponse);
                        String sku = object.getString("productId");
                        String price = object.getString("price");
                        String currencyCode = object.getString("price_currency_code");
                        Log.i(TAG, "In-app Product ID = " + sku + ", Price = " + price);
                        setInAppPurchasePriceLocalized( price, currencyCode );
        				if ( !price.isEmpty() && !currencyCode.isEmpty() )
        					availability = true;
        				else
        					availability = false;
                    }
                    catch (JSONException e)
                    {
                        Log.i(TAG, "Exception thrown while reading in-app details!");
                        e.printStackTrace();
                    }
                }
            }
			// When the details gave no usable price, the owned-items query is skipped and the
			// state becomes 4.
			if ( availability )
			{
	            try
	            {
	                Bundle ownedItems = mBillingService.getPurchases(3, getPackageName(), "inapp", null);
	
	                if ( ownedItems.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK )
	                {
	                    ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	                    ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
	                    boolean owned = false;
	                    // Needs at least one owned SKU and both parallel lists present before any
	                    // entry is checked.
	                    if (ownedSkus.size() > 0 && purchaseDataList != null && signatureList != null)
	                    {
	                        // Data and signature lists are paired by index up to the shorter
	                        // list's length, and entries with a null item are skipped.
	                        for (int i = 0; i < purchaseDataList.size() && i < signatureList.size(); ++i)
	                        {
	                            String purchaseData = purchaseDataList.get(i);
	                            String signature = signatureList.get(i);
	                            if (purchaseData == null || signature == null)
	                                continue;
	                            try
	                            {
	                                String sku = new JSONObject(purchaseData).getString("productId");
	                                // An entry counts only when its productId is this product and
	                                // its signature verifies against the assembled public key; the
	                                // first match ends the search.
	                                if (sku.equals(mInAppProductID) && Security.verifyPurchase(mSignatureBase64, purchaseData, signature))
	                                {
	                                    owned = true;
	                                    break;
	                                }
	                            }
	                            catch (JSONException e)
	                            {
	                                Log.e(TAG, "Main::restorePurchase() -> Failed to parse purchase data!");
	                                e.printStackTrace();
	                            }
	                        }
	                    }
	                    if (owned)
	                    {
	                    	mPurchaseState = 1;
	                    	mAlreadyPurcheased = true;
	                        Log.i(TAG, "Main::restorePurchase() -> PURCHASE ALREADY OWNED!");
	                    }
	                    else
	                    {
	                    	// State 3 separates an answered query with no owned copy from a
	                    	// failure (2) or unavailability (4).
	                    	mPurchaseState = 3;
	                        Log.i(TAG, "Main::restorePurchase() -> PURCHASE NOT OWNED!");
	                    }
	                    mRestoringPurchase = false;
	                }
	            }
	            catch (RemoteException e)
	            {
	            	mPurchaseState = 2;
	            	mRestoringPurchase = false;
	                Log.e(TAG, "Main::restorePurchase() -> PURCHASE RESTORE EXCEPTION! -> getPurchases() failed!");
	                e.printStackTrace();
	            }
			}
			else
			{
	        	mPurchaseState = 4;
	        	mRestoringPurchase = false;
			}
        }
    }

    /**
     * Resets the state to 0, then restores ownership or launches the buy screen; the buy result
     * arrives later through onActivityResult.
     */
    public void purchaseProduct(boolean _restorePurchase) throws RemoteException
    {
        if (_restorePurchase)
            Log.i(TAG, "Main::purchaseProduct(restorePurchase = true)");
        else
            Log.i(TAG, "Main::purchaseProduct(restorePurchase = false)");

    	mPurchaseState = 0;

        if (mBillingService != null) 
        {
            if (_restorePurchase)
            {
                // The restore path sets its own states and never opens the buy screen.
                restorePurchase();
            }
            else
            {
                if ( mPurchaseID == "" )
                	mPurchaseID = UUID.randomUUID().toString();
            	
                try 
                {
                	Log.i(TAG, "PURCHASING...");
                    // The buy request carries mPurchaseID as developer payload, which
                    // onActivityResult later checks in the reply.
                    Bundle buyIntentBundle = mBillingService.getBuyIntent(3, getPackageName(), mInAppProductID, "inapp", mPurchaseID);
                    if (buyIntentBundle.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK)
                    {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        // Request code 1001 routes the purchase screen's result to
                        // onActivityResult; mPurchaseState stays 0 until that result sets it.
                        startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                    }
                    else if (buyIntentBundle.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
                    {
                    	mPurchaseState = 1;
                        mAlreadyPurcheased = true;
                        Log.i(TAG, "Main::purchaseProduct() -> PURCHASE ALREADY DONE!");
                    }
                    else
                    {
                    	// Any response code other than OK or already owned counts as unavailable
                    	// and is logged with its value.
                    	mPurchaseState = 4;
                        Log.i(TAG, "Main::purchaseProduct() -> PURCHASE ERROR! -> getBuyIntent() failed with code = " + buyIntentBundle.getInt("RESPONSE_CODE"));
                    }
                }
                catch (IntentSender.SendIntentException e) 
                {
                	mPurchaseState = 4;
                    Log.e(TAG, "Main::purchaseProduct() -> PURCHASE EXCEPTION! -> getBuyIntent() failed!");
                    e.printStackTrace();
                }
            }
        }
        else
        {
        	mPurchaseState = 4;
            Log.i(TAG, "Main::purchaseProduct() -> PURCHASE ERROR! (mBillingService == null)");
        }
    }

    
    
    /*****************
    *   CALLED BY NATIVE LAYER
    */
    public static void setListener(NativeEventListener eventListener)
    {
        // Static, so the listener stays registered across activity instances until it is replaced.
        listener = eventListener;
    }

    
    private void displayBrowserForURL(String url)
    {
        if (listener != null)
            listener.displayBrowserForURL(url);
    }

    private void displayStorePage()
    {
        if (listener != null)
            listener.displayStorePage();
    }
    
    private void userDidSignificantEvent()
    {
    }

    private boolean restoreTransaction()
    {
        // Reports the owned flag, which is set only by a verified or already-owned purchase or
        // restore, and cleared by a failed purchase flow.
        return mAlreadyPurcheased;
    }

    private int getPurchasingState()
    {
        // Returns the code described at mPurchaseState, so callers can poll for the result of
        // purchaseProduct.
        return mPurchaseState;
    }
    
    private boolean isOnline()
    {
        // The connectivity service is looked up through the latest instance; a network that is
        // still connecting also counts as online.
        ConnectivityManager cm = (ConnectivityManager) getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
        {
            return true;
        }
        return false;
    }

    private void displayMessage(String message)
    {
        // Only posts a message to the toast thread, so it can be called from any thread; the toast
        // itself is shown by UIHandler.
        Message msg = getInstance().uiHandler.obtainMessage(UIHandler.DISPLAY_UI_TOAST);
        msg.obj = message;
        getInstance().uiHandler.sendMessage(msg);
    }
    
    /**
     * The location string is passed to Chartboost unchanged; isAdCached reports whether an
     * interstitial for that location is ready for showAd.
     */
    private void cacheAd( String cbLocation )
    {
    	Chartboost.cacheInterstitial(cbLocation);
    }
    

    private void showAd( String cbLocation )
    {
    	Chartboost.showInterstitial(cbLocation);
    }

    private boolean isAdCached( String cbLocation )
    {
    	return Chartboost.hasInterstitial(cbLocation);
    }
}
