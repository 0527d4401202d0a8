/*
 * Drives a single-screen game menu built on a ViewFlipper, with background music and an ad SDK
 * points balance. onCreate initialises the SDK and asks it for the balance, prepares the looping
 * music, and wires eight buttons. It then starts a timed sequence that moves the flipper from
 * child 0 to 1 to 2 and starts the music. Touch, back-key, exit and sound-toggle handlers share
 * the flipper index and the nullable mPlayer. The activation handlers read the stored balance and
 * end in dialogs that open the SDK offer list.
 */
package com.teldenor.hulaisanguo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.uucun.adsdk.UUAppConnect;
import com.uucun.adsdk.UpdatePointListener;

import java.io.IOException;

public class MainActivity extends Activity
{    
    /**
     * Point balance and unit last reported by the SDK callbacks. They hold 0 and an empty unit
     * until getPoints or spendPoints succeeds, and mTotal feeds both the activation threshold and
     * the dialog text.
     */
    private int mTotal = 0;    
    private String mUnit = "";    
    /**
     * mHandler posts mRun1 and mRun2, and onDestroy removes both, so all three are assigned before
     * onCreate returns.
     */
    private Handler mHandler = null;    
    private Runnable mRun1 = null;
    private Runnable mRun2 = null;
    private MediaPlayer mPlayer = null;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {    
        super.onCreate(savedInstanceState);    	
        setContentView(R.layout.main);    	
        
        /**
         * 首次使用SDK时，请先调用初始化方法initSdk()进行初始化操作.
         */
        UUAppConnect.getInstance(MainActivity.this).initSdk();
        // The result arrives asynchronously. Until onSuccess runs, mTotal stays 0, so an early tap
        // on the activation button takes the below-threshold branch. Errors leave the previous
        // values untouched.
        UUAppConnect.getInstance(MainActivity.this).getPoints(new UpdatePointListener() {
			public void onSuccess(String unit, int total) {
				mUnit = unit;
				mTotal = total;
			}        	
        	public void onError(String msg) {
        	}
        });
        
        /**
         * 注册音效对象
         */
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// End of track is handled by loopListener, which restarts playback from position 0.
		mPlayer.setOnCompletionListener(loopListener);
		// The offset and length locate the bg sound inside the packaged resource, so all three
		// values are passed to setDataSource.
		AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.bg);
		try {
			mPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			file.close();
			mPlayer.setVolume(0.70f, 0.70f);
			// prepare runs synchronously, so the player is ready before any timer, touch or toggle
			// calls start.
			mPlayer.prepare();
		} catch (IOException ioe) {
			// A null player means there is no background music; the timer, touch, back-key, exit,
			// sound and destroy paths check for this.
			mPlayer = null;
		}
        
        Button b1 = (Button) findViewById(R.id.button1);
        b1.setOnClickListener(new StartGameAction());
        
        Button b2 = (Button) findViewById(R.id.button2);
        b2.setOnClickListener(new OnClickListener()
        {
			public void onClick(View v) {
				// Shows child 3. onKeyDown treats back on this child as a return to child 2.
				ViewFlipper flip = (ViewFlipper) findViewById(R.id.flipper);
		        flip.setDisplayedChild(3);
			}        	
        });
        
        Button b3 = (Button) findViewById(R.id.button3);
        b3.setOnClickListener(new ActivateAction());
        
        /**
         * 退出
         */
        Button b4 = (Button) findViewById(R.id.button4);
        b4.setOnClickListener(new OnClickListener()
        {
			public void onClick(View v)
			{				
				if (mPlayer != null) {
					mPlayer.stop();
					mPlayer.release();
				}
				System.exit(0);
			}        	
        });
        
        /**
         * 单人模式/双人模式
         */
        Button b5 = (Button) findViewById(R.id.button5);
        b5.setOnClickListener(new OnClickListener()
        {
			// The button's label text is the only record of the mode. Each tap compares it with
			// one text and swaps it for the other.
			public void onClick(View v)
			{				
				Button b = (Button) findViewById(R.id.button5);
				if(b.getText().equals("单人模式")){
					b.setText("双人模式");
				}
				else {
					b.setText("单人模式");
				}
			}        	
        });
        
        /**
         * 任务开关
         */
        Button b6 = (Button) findViewById(R.id.button6);
        b6.setOnClickListener(new OnClickListener()
        {
			public void onClick(View v)
			{				
				Button b = (Button) findViewById(R.id.button6);
				if(b.getText().equals("任务 → 开")){
					b.setText("任务 → 关");
				}
				else {
					b.setText("任务 → 开");
				}
			}        	
        });
        
        /**
         * 音效开关
         */
        Button b7 = (Button) findViewById(R.id.button7);
        // The label doubles as the sound state. The on-label pauses the music and flips to off,
        // and any other text resumes it and flips to on, so the layout's initial text decides what
        // the first tap does.
        b7.setOnClickListener(new OnClickListener()
        {
			public void onClick(View v)
			{				
				Button b = (Button) findViewById(R.id.button7);
				if(b.getText().equals("音效 → 开")){
					if (mPlayer != null)
						mPlayer.pause();
					b.setText("音效 → 关");
				}
				else {
					if (mPlayer != null)
						mPlayer.start();
					b.setText("音效 → 开");
				}
			}        	
        });
        
        Button b8 = (Button) findViewById(R.id.button8);
        b8.setOnClickListener(new OnClickListener()
        {
			public void onClick(View v)
			{				
				ViewFlipper flip = (ViewFlipper) findViewById(R.id.flipper);
		        flip.setDisplayedChild(2);
			}        	
        });

        /**
         * 定时器 2秒 显示开场画面，3秒 显示主菜单
         */
        mHandler = new Handler();
        mRun1 = new Runnable(){
			public void run(){
		        ViewFlipper flip = (ViewFlipper) findViewById(R.id.flipper);
		        flip.setDisplayedChild(1);
		        mHandler.postDelayed(mRun2, 3000);
			}        	
        };
        mRun2 = new Runnable(){
			public void run(){
		        ViewFlipper flip = (ViewFlipper) findViewById(R.id.flipper);
		        flip.setDisplayedChild(2);
				if (mPlayer != null)
					mPlayer.start();
			}        	
        };
        mHandler.postDelayed(mRun1, 2000);
    }
    
    private final MediaPlayer.OnCompletionListener loopListener = 
    	new MediaPlayer.OnCompletionListener() {
    	// Seeking to 0 and starting again repeats the background sound without end.
    	public void onCompletion(MediaPlayer mediaPlayer) {
    		mPlayer.seekTo(0);
    		mPlayer.start();
    	}
    };
    
    /**
     * A touch while child 1 is showing jumps to child 2, starts the music and consumes the event.
     * On any other child the default handling applies.
     */
    public boolean onTouchEvent(MotionEvent event){
		boolean ret;
        ViewFlipper flip = (ViewFlipper) findViewById(R.id.flipper);
        if(flip.getDisplayedChild() == 1) {
        	flip.setDisplayedChild(2);
			if (mPlayer != null)
				mPlayer.start();
        	ret = true;
        }
        else{
        	ret = super.onTouchEvent(event);	
        }
		return ret;
	}

	/**
	 * Back on child 3 returns to child 2 and is consumed. Otherwise, with a player, the music is
	 * stopped and released and the process exits. Without a player, the default back handling
	 * runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
	        ViewFlipper flip = (ViewFlipper) findViewById(R.id.flipper);
	        if(flip.getDisplayedChild() == 3) {
				flip.setDisplayedChild(2);
				return true;
	        }
	        if (mPlayer != null){
				mPlayer.stop();
				mPlayer.release();
				System.exit(0);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Drops the pending timers and the player so that neither outlives the activity.
		mHandler.removeCallbacks(mRun1);
		mHandler.removeCallbacks(mRun2);
		if (mPlayer != null)
			mPlayer.release();
		super.onDestroy();
	}

	/**
	 * The message embeds the current mTotal; for example, a balance of 30 shows 30. The positive
	 * button opens the SDK offer list.
	 */
	private void showAdv() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);   										

      	builder.setMessage("【1分钟免费获取积分】\r\n激活游戏需要80积分，您目前有" + this.mTotal + "积分，请获取更多积分");
      	
      	builder.setPositiveButton("免费激活", new DialogInterface.OnClickListener() {
      			public void onClick(DialogInterface dialog, int which) {
	      			UUAppConnect.getInstance(MainActivity.this).showOffers();
	      		}
   		});  
      	
      	builder.show();
	}
	
    /**
     * Shows a fixed activation prompt whatever the balance. Its button opens the same SDK offer
     * list.
     */
    private class StartGameAction implements View.OnClickListener
    {
      	public void onClick(View v) 
      	{	                
          	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
   		    builder.setMessage("【请先激活游戏】\r\n前往“激活游戏”1分钟免费获取积分激活游戏，需要80积分");
   		    
   		    builder.setPositiveButton("免费激活", new DialogInterface.OnClickListener() {
      			public void onClick(DialogInterface dialog, int which) {
	      			UUAppConnect.getInstance(MainActivity.this).showOffers();
	      		}
	        });
      		builder.show();
      	}
	}
    
    private class ActivateAction implements View.OnClickListener 
    {   
    	public void onClick(View v) 
    	{  		
    		// At 50 or more the whole balance is passed to spendPoints; for example, 60 spends 60.
    		// On success mTotal becomes the returned total before showAdv reads it. Every branch,
    		// including errors and balances below 50, ends in showAdv.
    		if (mTotal >= 50){
    			UUAppConnect.getInstance(MainActivity.this).spendPoints(mTotal, new UpdatePointListener() {
					
					public void onSuccess(String unit, int total) {
						mUnit = unit;
						mTotal = total;
						showAdv();
					}
					
					public void onError(String msg) {
						showAdv();
					}
				});
    		}
    		else{
    			showAdv();
    		}
    	}
    }
}
