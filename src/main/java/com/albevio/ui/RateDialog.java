/*
 * Decides on each launch whether to ask the player for a rating, and otherwise offers an exit
 * confirmation. init reads a "never ask" flag and a saved timestamp from activity preferences; the
 * first run only stores the current time, and later runs allow the prompt once at least one whole
 * day has passed since it. showIfNeed then builds either the rating dialog or the exit dialog on
 * the UI thread, and one shared click listener routes every button of both. All state sits in
 * static fields, so init must run before showIfNeed and before any click.
 */
package com.albevio.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevex.labirinth.R;
import com.albevio.labirinth.Lab;
import com.albevio.util.Device;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RateDialog {

	/**
	 * The dialog currently on screen; the listener dismisses or replaces it, so it must always
	 * point at the visible one.
	 */
	private static Dialog dialog;
	private RateDialog mRateDialog;
	
	/**
	 * Preference key for the flag that, once false, keeps the rating prompt from being shown
	 * again.
	 */
	private static final String SHOW_DIALOG = "SHOW_DIALOG";
	/**
	 * Preference key for the time of the last postponement, written in the "dd/M/yyyy HH:mm:ss"
	 * pattern used throughout.
	 */
	private static final String SHOW_DATE = "SHOW_DATE";
	private static SharedPreferences mPrefs;
	private static Context mContext;
	/**
	 * Computed by init and read by showIfNeed to choose between the rating dialog and the exit
	 * dialog.
	 */
	private static boolean mCanShow;
	
	private static Button mYesBtn, mNotNowBtn, mNeverBtn,
							mRateYesBtn, mRateCancelBtn, mExitYesBtn,
							mExitNoBtn; 
	private static LinearLayout mRateStarsContainer, mTextContainer;
	private static TextView mAskRateText, mEvaluateText, mAskExitText;
	private static RatingView mRatingView;
	
	public static void init(Context context){
		mContext = context;
		mCanShow = true;
		// The cast requires the context to be an Activity; mode 0 selects private preferences for
		// that activity.
		mPrefs = ((Activity)mContext).getPreferences(0);
		// A missing key defaults to true, so a fresh install counts as not having declined.
		mCanShow = mPrefs.getBoolean(SHOW_DIALOG, true);
		if(mCanShow) {
			String savedDate = mPrefs.getString(SHOW_DATE,"");
			// No stored timestamp means a first run: record now and suppress the prompt for this
			// launch.
			if(savedDate.length()==0){
				SimpleDateFormat sdf = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");
		    	String currentDate = sdf.format(new Date());
		    	SharedPreferences.Editor editor = mPrefs.edit();
		    	editor.putString(SHOW_DATE, currentDate);
		    	editor.commit();
		    	mCanShow = false;
			}else{
				SimpleDateFormat sdf = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");
		    	String currentDate = sdf.format(new Date());
		    	SimpleDateFormat format = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");
		    	try {
					Date date1 = format.parse(savedDate);
		        	Date date2 = format.parse(currentDate);
		        	// Worked example: saved at 10:00 and checked the next day at 09:59 gives
		        	// 23h59m, which integer-divides to 0 days, so no prompt; at 10:00 it is
		        	// exactly 86,400,000 ms, giving 1 and allowing it. Math.abs makes a backwards
		        	// clock count the same way.
		        	long difference = Math.abs(date2.getTime() - date1.getTime());
		        	long differenceDays = difference / (24 * 60 * 60 * 1000);
		        	if(differenceDays>=1) mCanShow = true; else mCanShow = false;
				} catch (Exception e) {
					mCanShow = true;
				}
	        	
			}
		}
	}
	
	public static void showIfNeed() {
		// The rating prompt needs both a network connection and permission from init; in every
		// other case the exit dialog is shown instead.
		if(Device.isOnline(mContext) && mCanShow){
			((Activity)mContext).runOnUiThread(new Runnable() {
			
				@Override
				public void run() {
					// Runs inside runOnUiThread because dialogs and their views must be created on
					// the UI thread.
					dialog = new Dialog(mContext, R.style.RateDialog);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					dialog.setContentView(R.layout.rate_dialog);
					
					mAskRateText = (TextView)dialog.findViewById(R.id.ask_rate_text);
					mEvaluateText = (TextView)dialog.findViewById(R.id.evaluate_text);
					mAskRateText.setText(Lab.getInstance().lc().translate("Понравилась игра? Желаете оставить свою оценку?"));
					mEvaluateText.setText(Lab.getInstance().lc().translate("Оцените приложение, выбрав от 1 до 5 звезд"));
					mTextContainer = (LinearLayout)dialog.findViewById(R.id.text_container);
					mRateStarsContainer = (LinearLayout)dialog.findViewById(R.id.rate_stars_container);
					mNotNowBtn = (Button)dialog.findViewById(R.id.not_now_btn);
					mNeverBtn = (Button)dialog.findViewById(R.id.never_btn);
					mYesBtn = (Button)dialog.findViewById(R.id.yes_btn);
					mRateCancelBtn = (Button)dialog.findViewById(R.id.cancel_rate_btn);
					mRateYesBtn = (Button)dialog.findViewById(R.id.ok_rate_btn);
					mRatingView = (RatingView)dialog.findViewById(R.id.rating_view);
					mNotNowBtn.setOnClickListener(mButtonsClickListener);
					mNeverBtn.setOnClickListener(mButtonsClickListener);
					mYesBtn.setOnClickListener(mButtonsClickListener);
					mRateCancelBtn.setOnClickListener(mButtonsClickListener);
					mRateYesBtn.setOnClickListener(mButtonsClickListener);
					// The font is loaded from assets each time but only applied when the language
					// setting is "ru" or "en".
					Typeface type = Typeface.createFromAsset(mContext.getAssets(),"data/fonts/gabriela-regular.ttf");
					String lang = Lab.getInstance().sets().getLanguage();
					if (lang.equals("ru") || lang.equals("en")){
						mAskRateText.setTypeface(type);
						mEvaluateText.setTypeface(type);
						mNotNowBtn.setTypeface(type);
						mNeverBtn.setTypeface(type);
						mYesBtn.setTypeface(type);
						mRateCancelBtn.setTypeface(type);
						mRateYesBtn.setTypeface(type);
					}
					
					mNeverBtn.setText(Lab.getInstance().lc().translate("Не напоминать"));
					mNotNowBtn.setText(Lab.getInstance().lc().translate("Не сейчас"));
					mYesBtn.setText(Lab.getInstance().lc().translate("Да"));
					mRateCancelBtn.setText(Lab.getInstance().lc().translate("Отмена"));
					mRateYesBtn.setText(Lab.getInstance().lc().translate("Да"));
					
					dialog.show();
				}
			});
		}else{
			((Activity)mContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dialog = new Dialog(mContext, R.style.RateDialog);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					dialog.setContentView(R.layout.exit_dialog);

					mAskExitText = (TextView)dialog.findViewById(R.id.ask_exit_text);
					mExitYesBtn = (Button)dialog.findViewById(R.id.exit_yes_btn);
					mExitNoBtn = (Button)dialog.findViewById(R.id.exit_no_btn);
					
					mExitYesBtn.setText(Lab.getInstance().lc().translate("Да"));
					mExitNoBtn.setText(Lab.getInstance().lc().translate("Нет"));
					mAskExitText.setText(Lab.getInstance().lc().translate("Уверены что хотите выйти?"));
					
					mExitYesBtn.setOnClickListener(mButtonsClickListener);
					mExitNoBtn.setOnClickListener(mButtonsClickListener);
					Typeface type = Typeface.createFromAsset(mContext.getAssets(),"data/fonts/gabriela-regular.ttf");
					String lang = Lab.getInstance().sets().getLanguage();
					if (lang.equals("ru") || lang.equals("en")){
						mAskExitText.setTypeface(type);
						mExitNoBtn.setTypeface(type);
						mExitYesBtn.setTypeface(type);
					}
					dialog.show();
				}
			});
		}
	}
	
	 /**
	  * One listener serves both dialogs; it tells buttons apart by view id, so any new button must
	  * get its own case here.
	  */
	 private static View.OnClickListener mButtonsClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				// Declining for good writes SHOW_DIALOG as false so later init calls never enable
				// the prompt, then ends the process.
				case R.id.never_btn:
					Lab.getInstance().sets().rateForGameOnGooglePlay();
					SharedPreferences.Editor editor = mPrefs.edit();
	            	editor.putBoolean(SHOW_DIALOG, false);
	            	editor.commit();
	            	System.exit(0);
					break;
					
				// Replaces the question dialog with a fresh copy of the same layout, hides the
				// text block, reveals the stars and starts the rating at 1 before showing it.
				case R.id.yes_btn:
					dialog.dismiss();
			        dialog = new Dialog(mContext, R.style.RateDialog);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			        dialog.setContentView(R.layout.rate_dialog);
			        
			        mEvaluateText = (TextView)dialog.findViewById(R.id.evaluate_text);
			        mEvaluateText.setText(Lab.getInstance().lc().translate("Оцените приложение, выбрав от 1 до 5 звезд"));
			        mRateCancelBtn = (Button)dialog.findViewById(R.id.cancel_rate_btn);
			        mRateYesBtn = (Button)dialog.findViewById(R.id.ok_rate_btn);
			        mRatingView = (RatingView)dialog.findViewById(R.id.rating_view);
			        mTextContainer = (LinearLayout)dialog.findViewById(R.id.text_container);
					mRateStarsContainer = (LinearLayout)dialog.findViewById(R.id.rate_stars_container);
					mRateCancelBtn.setOnClickListener(mButtonsClickListener);
					mRateYesBtn.setOnClickListener(mButtonsClickListener);
					mRatingView.setRating(1);
					mRatingView.invalidate();
					mTextContainer.setVisibility(View.GONE);
					mRateStarsContainer.setVisibility(View.VISIBLE);
					mRatingView.setVisibility(View.VISIBLE);
					Typeface type = Typeface.createFromAsset(mContext.getAssets(),"data/fonts/gabriela-regular.ttf");
					String lang = Lab.getInstance().sets().getLanguage();
					if (lang.equals("ru") || lang.equals("en")){
						mAskRateText.setTypeface(type);
						mEvaluateText.setTypeface(type);
						mNotNowBtn.setTypeface(type);
						mNeverBtn.setTypeface(type);
						mYesBtn.setTypeface(type);
						mRateCancelBtn.setTypeface(type);
						mRateYesBtn.setTypeface(type);
					}
					mRateCancelBtn.setText(Lab.getInstance().lc().translate("Отмена"));
					mRateYesBtn.setText(Lab.getInstance().lc().translate("Да"));
			        dialog.show();
					break;
					
				// Postponing stores the current time, so the next prompt waits at least another
				// full day.
				case R.id.not_now_btn:
					dialog.dismiss();
					setNewDateAndExit();
					break;
					
				// Cancelling the star step is treated exactly like postponing.
				case R.id.cancel_rate_btn:
					dialog.dismiss();
					setNewDateAndExit();
					break;
					
				case R.id.ok_rate_btn:
					checkStarsAndRate();
					break;
					
				// Declining to exit only closes the dialog; the game keeps running.
				case R.id.exit_no_btn:
					dialog.dismiss();
					break;
					
				// Confirming exit ends the process without touching any preference.
				case R.id.exit_yes_btn:
					System.exit(0);
					break;
				}	
			}
		};
		
		/**
		 * Example: a rating of 3 opens the web page, while 4 or 5 opens the store listing; either
		 * way the prompt is then disabled and the process ends.
		 */
		private static void checkStarsAndRate() {
			// ratings below 4 open the web page, higher ones the store listing
			if(mRatingView.getRating()<4){
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://game-studio.example/game.html#a4"));
        		mContext.startActivity(browserIntent);
			}else{
				String appPackageName = mContext.getPackageName(); // getPackageName() from Context or Activity object
				// The market scheme is tried first; if no installed app handles it,
				// ActivityNotFoundException falls back to the store's web address for the same
				// package.
				try {
				    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (android.content.ActivityNotFoundException anfe) {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
				}
			}
	    	// These writes happen after the activity is launched and before exit, so the choice
	    	// persists regardless of which page opened.
	    	Lab.getInstance().sets().rateForGameOnGooglePlay();
			SharedPreferences.Editor editor = mPrefs.edit();
	    	editor.putBoolean(SHOW_DIALOG, false);
	    	editor.commit();
			System.exit(0);
		}
		
		/**
		 * Uses the same pattern init parses, so the stored time can be read back on the next
		 * launch; commit writes synchronously before System.exit.
		 */
		private static void setNewDateAndExit(){
			SimpleDateFormat sdf = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");
	    	String currentDate = sdf.format(new Date());
	    	SharedPreferences.Editor editor = mPrefs.edit();
	    	editor.putString(SHOW_DATE, currentDate);
	    	editor.commit();
	    	System.exit(0);
		}
}
