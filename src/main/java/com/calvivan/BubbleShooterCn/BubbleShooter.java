/*
 * Android activity that hosts the Cocos2d-x game, loads the native cocos2dcpp library, passes
 * commands to a GameHandler on the main looper and starts paid items through InterpositionSrc.pay.
 * Each purchase method stores price and payItemCode before calling pay. handlePayResult later
 * reads payItemCode to build its message, so a result is matched to the most recently started
 * purchase. Gift state is kept in SharedPreferences and, together with giftCounter, decides when
 * onGetGift opens the gift purchase. UMGameAgent receives lifecycle, level, event and payment
 * records.
 */
package com.calvivan.BubbleShooterCn;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.umeng.analytics.game.UMGameAgent;
import com.umeng.update.UmengUpdateAgent;
import com.ys.bao.register.YsRegister.YsRegisger;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class BubbleShooter extends Cocos2dxActivity {
	

	/**
	 * Set in onCreate and returned by rtnActivity; null until the activity has been created.
	 */
	public static  BubbleShooter instance;
	public static Activity activity;
	public static String SPNAME="Cocos2dxPrefsFile";/*存儲gift狀態的SharedPreferences名字*/
	 /**
	  * Implemented in the native library loaded by the static block below.
	  */
	 static native void BuySuccess(int type,int cost);
	private static String payAppId="YOUR_APP_ID";
	private static String payProductKey="YOUR_PRODUCT_KEY";
	private  static String payExtra="0";
	private  static String payMode="1";
	private  static String payChannelId = "201403";
	private  static String payMerchantId = "YOUR_MERCHANT_ID";
	private  static String paySecret = "YOUR_PAY_SECRET";
	private  static String payServiceCode = "300024";
	private   String packageName;
	private   String gameName;
	private   String price;
	private   String payItemCode;
	private  String giftPrefKey="19034";/*SharedPreferences中存儲gift狀態的key*/
	/**
	 * Value written under giftPrefKey once any purchase succeeds; giftState equal to it means the
	 * gift is fully unlocked.
	 */
	private int fullGiftState=8471;
	int giftState=0;
	int spareCounter=0;
	int spareFlag=0;
	/**
	 * Starts at 3 or 6 in onCreate and grows in onGetGift; reaching 6 opens the gift purchase.
	 */
	private int giftCounter=0;
	/**
	 * Static and only assigned in onCreate, so receivePurchCmd or receiveCmd called earlier would
	 * throw a NullPointerException.
	 */
	static Handler handler;
	static 
	{
	
		// Must run before any native method, such as BuySuccess, is called.
		System.loadLibrary("cocos2dcpp");
	}
	/**
	 * Result 1 posts message 40; every other value, including 0, posts message 41.
	 */
	public static void receivePurchCmd(int CMD)
	{
		Log.e("Helper", "receivePurchCmd: "+CMD);
		if(CMD==1)//1表示购买成功  
		{
			handler.sendEmptyMessage(40);
		}
		else//other fail  
		{
			handler.sendEmptyMessage(41);
		}
	}
	
	public static Object rtnActivity()
	{
		return instance;
	}
	void killProcess()
	{
		Log.e("Helper", "**** Before Process.kill ****");   
	
		UMGameAgent.onKillProcess(this);
	
	}
	/**
	 * On success arg1 maps the item code ("1"→1, "8"→2, "9"→3, "4"→4, "5"→5, "10"→6, "7"→7,
	 * anything else→0) and records the payment. On failure only codes "9", "4" and "5" post a
	 * message, with arg2 5 for "5" and 0 otherwise; other failed codes post nothing.
	 */
	public void handlePayResult(int result)
	{
		Message msg=new Message();
		msg.what=10;
		if (result==1)//支付成功
		{
			if(payItemCode.equals("1")) {msg.arg1=1;UMGameAgent.pay(8, 1, 2);} //UMGameAgent.pay(double money, double coin, int source) 
			else
			if(payItemCode.equals("8")) {msg.arg1=2;UMGameAgent.pay(8, "newunlock", 1, 2, 2);}
			else
			if(payItemCode.equals("9")) {msg.arg1=3;UMGameAgent.pay(6, "newfire", 1, 3, 2);}
			else 
			if(payItemCode.equals("4")) {msg.arg1=4;UMGameAgent.pay(4, "wave", 1, 4, 2);}
			else 
			if(payItemCode.equals("5")) {msg.arg1=5;UMGameAgent.pay(8, "regame", 1, 5, 2);}
			else 
			if(payItemCode.equals("10")) {msg.arg1=6;UMGameAgent.pay(8, "newgift", 1, 6, 2);}
			else 
			if(payItemCode.equals("7")) {msg.arg1=7;UMGameAgent.pay(4, "Life", 1, 6, 2);}
			else  msg.arg1=0;
		
			   //解除禮包
			{
				// Any successful purchase unlocks the gift, and commit writes it synchronously so
				// the next onCreate reads the unlocked state.
				giftState=fullGiftState;
				getSharedPreferences(SPNAME, 0).edit().putInt(giftPrefKey,giftState).commit();//記錄立即存儲,完全解除禮包
			}

			msg.arg2=0;
			handler.sendMessage(msg);
		}
		else
		{
			msg.arg1=0;
			if(payItemCode.equals("9")) {msg.arg2=0;handler.sendMessage(msg);}/*FIRE*/
			else 
			if(payItemCode.equals("4")) {msg.arg2=0;handler.sendMessage(msg);}/*WAVE*/
			
			else 
			if(payItemCode.equals("5")) {msg.arg2=5;handler.sendMessage(msg);}
				
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		InterpositionSrc.onDestroy(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		            InterpositionSrc.init(this);      
		            instance=this;
		            packageName=this.getPackageName();
		            activity=this;
		gameName=getString(com.cosgame.paopaolongNY.R.string.GameName);/*游戏名字*/
		
	  // Built on the main looper so queued commands run on the UI thread.
	  handler = new GameHandler(this,this.getMainLooper());
	  
	  giftState=getSharedPreferences(SPNAME, 0).getInt(giftPrefKey, 0);
	  
	  // Example: unlocked gives 3, so three completed levels at +1 reach 6; locked gives 6, so the
	  // first completed level (+3, making 9) opens the gift purchase.
	  if(giftState==fullGiftState)
	  {
		  giftCounter=3;
	  }
	  else
	  {
		  giftCounter=6;
	  }
	  price="0";
	  // Keeps handlePayResult's equals calls from failing on null before any purchase has started.
	  payItemCode="0";
	 
	  //友盟
      UMGameAgent.setDebugMode(true);
      UMGameAgent.init(this);
      UmengUpdateAgent.setUpdateOnlyWifi(false); 
      UmengUpdateAgent.update(this);  
      YsRegisger.start(this, payAppId, payChannelId);
      
      
      
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests RGB 5-6-5 colour, no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}
	
	@Override
	protected void onResume() { 
	    super.onResume();  
	    UMGameAgent.onResume(this);  
	} 

	@Override
	public void onPause() { 
	    super.onPause();  
	    UMGameAgent.onPause(this);
	} 
	
	public void receiveCmd(int CMD,int data1,int data2)
	{
		Log.e("Helper", "receivemsg:"+CMD+" data1:"+data1+" data2:"+data2);   
		Message msg=new Message();
		msg.what=CMD;
		msg.arg1=data1;
		msg.arg2=data2;
		
		// Commands 54, 56 and 60 are queued 300 ms later; all others are queued immediately.
		if((CMD==54)||(CMD==56)||(CMD==60))
		      handler.sendMessageDelayed(msg, 300);/*delay 0.3s*/
		      else handler.sendMessage(msg);	
		return;
	}
	
	
	
	/**
	 * A result of 0 records the level as finished and any other value as failed; only levels above
	 * 0 advance giftCounter.
	 */
	public void onGetGift(int level, int result)
  {
      Log.e("Helper", "**** getGift:"+level+" / "+result);
    	   
      if (result==0) 
      {
    	  UMGameAgent.finishLevel("Level_"+ level);
      }
      else
      {
    	  UMGameAgent.failLevel("Level_"+level);
      }
  	
      if (level>0) 
  	  { 
      // 已解除禮包時計數加1,否則加3;累計到6時彈出禮包支付
      if (giftState==fullGiftState)
      {                     giftCounter++;
	  }
      else {                giftCounter += 3;}
        
	  // The counter goes back to 0 before the gift purchase (code "10", price "800") opens, so the
	  // next trigger needs a fresh count.
	  if (giftCounter>= 6) 
      { giftCounter= 0;
			price="800";
			 
	   		payItemCode="10";
	   		
	   		InterpositionSrc.pay(BubbleShooter.this, "sms", paySecret, payMerchantId, payAppId, payItemCode, payChannelId, price, payServiceCode, payProductKey, payMode, payExtra,gameName);	
     
		        UMGameAgent.onEvent(this, "openpay"+10);
      }
      }
     	
  }

	public void setFakeAdd()
	  {
		  Log.e("Helper", "setFakeAdd");
	  }
	
	/**
	 * Each get* method follows the same order: set price and payItemCode, start the SMS payment,
	 * then log an "openpay" event whose suffix is the item code.
	 */
	public void getMoreGold()
	{
		Log.e("Helper", "**** getMoreGold ****"); 
		
	    	   price="800";
		 	  
		 		payItemCode="1";
		 		
		 		InterpositionSrc.pay(BubbleShooter.this, "sms", paySecret, payMerchantId, payAppId, payItemCode, payChannelId, price, payServiceCode, payProductKey, payMode, payExtra,gameName);	
		 		 UMGameAgent.onEvent(this, "openpay1");

	}
	public void startLevel(int level)
	{
		Log.e("Helper", "**** startLevel: "+level);
		UMGameAgent.startLevel("Level_" + level); 
	}

	/**
	 * Item code "8", price "800".
	 */
	public void getMoreLevels()
	{
		Log.e("Helper", "**** getMoreLevels ****");
		
	       	  {
	        	
	        		price="800";
	        	 	  
	        	 		payItemCode="8";
	        	 		
	        	 		 InterpositionSrc.pay(BubbleShooter.this, "sms", paySecret, payMerchantId, payAppId, payItemCode, payChannelId, price, payServiceCode, payProductKey, payMode, payExtra,gameName);	
	        	 		  UMGameAgent.onEvent(this, "openpay8");
	    	     };

	}
	
	/**
	 * Item code "9", price "600"; a failed result still posts message 10 with arg2 0.
	 */
	public void getMoreFire()
	{
		Log.e("Helper", "**** getMoreFire ****");
		
	       	  {
	        	    price="600"; 	   
	        	 		payItemCode="9";     	 		
	        	 	InterpositionSrc.pay(BubbleShooter.this, "sms", paySecret, payMerchantId, payAppId, payItemCode, payChannelId, price, payServiceCode, payProductKey, payMode, payExtra,gameName);	
	        	 	UMGameAgent.onEvent(this, "openpay9");
	    	     };

	}

	/**
	 * Item code "4", price "400".
	 */
	public void getMoreWave()
	{
		Log.e("Helper", "**** getMoreWave ****");
		
	       	  {
	        	    price="400";    	   
	        	 		payItemCode="4";   	 		
	        	 	InterpositionSrc.pay(BubbleShooter.this, "sms", paySecret, payMerchantId, payAppId, payItemCode, payChannelId, price, payServiceCode, payProductKey, payMode, payExtra,gameName);	
	        	 	UMGameAgent.onEvent(this, "openpay4");
	    	     };

	}
	
	/**
	 * Item code "5"; a failed result posts message 10 with arg2 5.
	 */
	public void getRestart()
	{
		Log.e("Helper", "**** getRestart ****");
	       	  {
	        	  price="800";
	        	 		payItemCode="5";
	        	 		
	        	 		InterpositionSrc.pay(BubbleShooter.this, "sms", paySecret, payMerchantId, payAppId, payItemCode, payChannelId, price, payServiceCode, payProductKey, payMode, payExtra,gameName);	
	        	    	 UMGameAgent.onEvent(this, "openpay5");
	    	     };

	}
	
	/**
	 * Item code "7", price "400".
	 */
	public void getLife()
	{
		Log.e("Helper", "**** getLife ****");
	       	  {
	        	 	    price="400";        	  
	        	 		payItemCode="7";   	 		
	        	 	InterpositionSrc.pay(BubbleShooter.this, "sms", paySecret, payMerchantId, payAppId, payItemCode, payChannelId, price, payServiceCode, payProductKey, payMode, payExtra,gameName);	
	        	 	 UMGameAgent.onEvent(this, "openpay7");
	    	     };

	}
	

    
}
