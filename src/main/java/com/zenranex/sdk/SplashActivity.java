/*
 * Shows a full-screen splash image loaded from the app's assets, fades it in and out, then hands
 * control to the subclass through onSplashStop. onCreate builds a hidden layout and starts
 * LoadImage with splashPath. LoadImage decodes the image off the UI thread, and onPostExecute,
 * back on the UI thread, either shows the image and runs doAnimation or skips straight to
 * onSplashStop. When the animation ends, the layout is hidden and onSplashStop is called. Android
 * creates activities through a no-argument constructor, so a concrete subclass must supply one
 * that passes the asset name to this constructor.
 */
package com.zenranex.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public abstract class SplashActivity extends Activity {

	protected String splashPath = "splash.png";
	private RelativeLayout layout;
	private ImageView imageView;
	
	/**
	 * The asset name passed here replaces the "splash.png" default before onCreate reads it.
	 */
	public SplashActivity(String splashName) {
		splashPath = splashName;
	}	

	private void doAnimation() {
		// add a fade in, stay, and then fade out animations (2 seconds total)
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setInterpolator(new DecelerateInterpolator());   
		fadeIn.setDuration(500);

		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setStartOffset(1500);
		fadeOut.setDuration(500);

		// Passing false lets each child keep its own interpolator. The timeline runs fade-in over
		// 0–500 ms, full opacity from 500 to 1500 ms, then fade-out over 1500–2000 ms.
		AnimationSet animation = new AnimationSet(false); 
		animation.addAnimation(fadeIn);
		animation.addAnimation(fadeOut);
		animation.setAnimationListener(new Animation.AnimationListener() {                
			@Override
			public void onAnimationEnd(Animation animation) {
				// The view does not keep the animation's final alpha, so without this it would
				// snap back to fully visible after fading out.
				layout.setVisibility(View.INVISIBLE);	   
				onSplashStop();
			}
			@Override
			public void onAnimationRepeat(Animation animation){}
			@Override
			public void onAnimationStart(Animation animation){}
		});

		layout.startAnimation(animation);
		// The layout was made INVISIBLE in onCreate and becomes visible only once the image is set
		// and the fade starts.
		layout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView below, otherwise the request
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.WHITE);
		// Kept hidden until LoadImage has a bitmap, so an empty white screen is never shown.
		layout.setVisibility(View.INVISIBLE);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		imageView = new ImageView(this);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.addView(imageView, imageViewLayoutParams);

		this.setContentView(layout, layoutParams);
		// Decoding happens off the UI thread, and the result is applied in onPostExecute.
		new LoadImage().execute(splashPath);
	}

	/**
	 * Reached either when the fade animation ends or when the image cannot be loaded.
	 */
	public abstract void onSplashStop() ;

	class LoadImage extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... args) {
			Bitmap bitmap = null;
			// Try-with-resources closes the asset stream. A missing asset raises IOException and
			// leaves bitmap null.
			try (InputStream stream = getAssets().open(args[0])) {
				bitmap = BitmapFactory.decodeStream(stream);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null bitmap comes from a missing asset or from data BitmapFactory cannot decode,
			// and the splash is skipped in both cases.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				doAnimation();
			} else {
				onSplashStop();
			}
		}

		/**
		 * Nothing publishes progress, so this hook never runs.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}
	}

}
