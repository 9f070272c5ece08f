/*
 * Runs the body-shape editing screen: the image left in OptionActivity.bitmap is shown both in a
 * plain ImageView and in a WarpView, and four tool buttons switch the WarpView between modes 0 to
 * 3. A compare button swaps the two views while held. Saving captures the WarpView's drawing,
 * stamps a logo in the corner and writes a JPEG on a background task into Main.path. The task then
 * opens ShareActivity if the file exists, or closes this screen. An interstitial ad is requested
 * in onCreate and shown as soon as it loads.
 */
package mobo.andro.apps.bodyshapeeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class MainActivity extends Activity implements View.OnClickListener {
	ImageView img_background;
	RelativeLayout lay_reltv;
	private WarpView warpView;
	ProgressDialog progressDialog;
	LinearLayout logo_ll;
	/**
	 * Set on the UI thread in onPreExecute, before doInBackground writes to it and onPostExecute
	 * checks it.
	 */
	public static String filename;
	ImageView compare, img_inside, img_outside,btn_restore;
	InterstitialAd mInterstitialAd;
	/**
	 * Holds the four tool layouts so setSelected can recolor them as a group; the order does not
	 * matter to it.
	 */
	private View layArr[]=new View[4];
	/**
	 * Mirrors the mode last passed to warpView: 0 pull, 1 push, 2 move, 3 erase, as set in
	 * onClick.
	 */
	int modeVal=2;
	private void showInterstitial()
	{
		// Guarded because show is only valid once an ad has finished loading; onAdLoaded is the
		// only caller.
		if (mInterstitialAd.isLoaded())
		{
			mInterstitialAd.show();

		}
	}
	@Override
	public void onResume() {
		super.onResume();
		
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mInterstitialAd.loadAd(adRequest);
		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded() {
				showInterstitial();
			}
		});
		progressDialog = new ProgressDialog(MainActivity.this);
		progressDialog.setMessage("Please wait");
		progressDialog.setCancelable(false);
		img_background = (ImageView) findViewById(R.id.image1);
		lay_reltv = (RelativeLayout) findViewById(R.id.lay_reltv);

		warpView = (WarpView) findViewById(R.id.signature_canvas);
		
		// OptionActivity.bitmap must already be set before this activity starts, or getWidth
		// throws here.
		Bitmap bitmap = OptionActivity.bitmap;
		int width = bitmap.getWidth();
		// The container is sized in pixels to the bitmap, so a 720x960 image gives a 720x960
		// layout.
		lay_reltv.getLayoutParams().height = bitmap.getHeight();
		lay_reltv.getLayoutParams().width = width;
		// Queued on the view's message queue, so the bitmap is handed to both views after onCreate
		// returns.
		lay_reltv.post(new InitImageRunnable());

		logo_ll = (LinearLayout) findViewById(R.id.logo_ll);
		compare = (ImageView) findViewById(R.id.compare);
		img_inside = (ImageView) findViewById(R.id.img_inside);
		img_outside = (ImageView) findViewById(R.id.img_outside);
		
		RelativeLayout lay_pull=(RelativeLayout)findViewById(R.id.lay_pull);
		lay_pull.setOnClickListener(this);
		RelativeLayout lay_push=(RelativeLayout)findViewById(R.id.lay_push);
		lay_push.setOnClickListener(this);
		RelativeLayout lay_erase=(RelativeLayout)findViewById(R.id.lay_erase);
		lay_erase.setOnClickListener(this);
		RelativeLayout lay_move=(RelativeLayout)findViewById(R.id.lay_move);
		lay_move.setOnClickListener(this);
		btn_restore=(ImageView)findViewById(R.id.btn_restore);
		btn_restore.setOnClickListener(this);
		

		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		Button save = (Button) findViewById(R.id.save);
		save.setOnClickListener(this);

		
		// Move mode (2) is the starting tool, matching the initial modeVal and the highlight set a
		// few lines below.
		warpView.setMode(2);
		compare.setOnTouchListener(new CompareTouchListener());
		
		layArr[0]=findViewById(R.id.lay_pull);
		layArr[1]=findViewById(R.id.lay_move);
		layArr[2]=findViewById(R.id.lay_push);
		layArr[3]=findViewById(R.id.lay_erase);
		setSelected(R.id.lay_move);
		// These are raw pixels, not density-scaled units, so the buttons' on-screen size varies by
		// device.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(120,60);
		btn_restore.setLayoutParams(params);
		compare.setLayoutParams(params);

	}
	@Override
	public void onClick(View v) {
	
			switch(v.getId())
			{
			case R.id.btn_restore:
				warpView.restore();
				break;
			case R.id.lay_pull:				
				setSelected(R.id.lay_pull);
				modeVal=0;
				warpView.setMode(0);
				break;
			case R.id.lay_move:				
				modeVal=2;
				setSelected(R.id.lay_move);
				warpView.setMode(2);
				break;
			case R.id.lay_push:				
				modeVal=1;
				setSelected(R.id.lay_push);
				warpView.setMode(1);
				break;
			case R.id.lay_erase:				
				modeVal=3;
				setSelected(R.id.lay_erase);
				warpView.setMode(3);
				break;
			case R.id.back:				
				onBackPressed();
				break;
				case R.id.save: {

					// The cache is copied with createBitmap before caching is switched off, which
					// discards the cache bitmap.
					warpView.setDrawingCacheEnabled(true);
					Bitmap newBitmap = Bitmap.createBitmap(warpView
							.getDrawingCache());
					warpView.setDrawingCacheEnabled(false);
	                logo_ll.setVisibility(View.VISIBLE);
					logo_ll.setDrawingCacheEnabled(true);
					final Bitmap savebitmap = Bitmap.createBitmap(logo_ll
							.getDrawingCache());
					logo_ll.setDrawingCacheEnabled(false);
					logo_ll.setVisibility(View.GONE);
					Bitmap bmOverlay = mergelogo(newBitmap,
							BitmapFactory.decodeResource(getResources(),
									R.drawable.playstore));
				
					// Returns at once; the file is written later by the background task.
					saving_bitmap(bmOverlay);
				}
				break;
			}
		
	}

	public void setSelected(int selectedVal)
	{

		// Exactly one layout gets the dark color when selectedVal matches one of them; otherwise
		// all turn light.
		for(int i=0;i<layArr.length;i++)
		{
			if(layArr[i].getId()==selectedVal)
			{
				layArr[i].setBackgroundColor(getResources().getColor(R.color.color_dark));
			}
			else
			{
				layArr[i].setBackgroundColor(getResources().getColor(R.color.color_light));

			}
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// Draws the logo scaled to 200x110 in the bottom-right corner of the bitmap
	private Bitmap mergelogo(Bitmap bitmap, Bitmap overlay) {

		// The new bitmap matches the source's size and config, so the saved image keeps the edited
		// resolution.
		Bitmap mbitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), bitmap.getConfig());

		// The logo is always 200x110 pixels and sits 10 pixels in from the bottom-right. For a
		// 1080x1440 image it is drawn at (870, 1320). An image narrower than 210 pixels would push
		// it past the left edge.
		overlay = Bitmap.createScaledBitmap(overlay, 200, 110, false);
		Canvas canvas = new Canvas(mbitmap);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.drawBitmap(overlay, bitmap.getWidth() - overlay.getWidth() - 10,
				bitmap.getHeight() - overlay.getHeight() - 10, null);
		return mbitmap;
	}

	public void saving_bitmap(final Bitmap bitmap) {

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				progressDialog.show();
				// Any failure from mkdirs is ignored here. doInBackground checks the directory
				// again and skips the write if it still does not exist.
				if (!Main.path.exists()) {
					try {
						Main.path.mkdirs();
					} catch (Exception e) {
					}
				}

				// The name has one-second resolution from get_name.
				filename = Main.path + "/IMG_" + get_name() + ".jpg";
			}

			@Override
			protected Void doInBackground(Void... params) {
				if (Main.path.exists()) {
					saveBitmap(bitmap, new File(filename));
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				progressDialog.dismiss();

				// The file's presence is the only success signal. A skipped write, or a failed one
				// that saveBitmap deleted, leads to finish instead of sharing.
				if (new File(filename).exists()) {
					Intent i = new Intent(MainActivity.this,
							ShareActivity.class);
					startActivity(i);

				} else {
					MainActivity.this.finish();
				}
			}

		};
		task.execute();
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100. The file is deleted when compress reports
	 * failure or an IOException occurs. It returns null on every path.
	 */
	public String saveBitmap(Bitmap b, File mFile) {
		FileOutputStream outStream = null;
		try {

			outStream = new FileOutputStream(mFile);
			boolean written = b.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			// The stream is flushed and closed before the written check, so a delete acts on a
			// file no longer held open.
			outStream.flush();
			outStream.close();
			if (!written) {
				mFile.delete();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			mFile.delete();
		}
		return null;
	}

	/**
	 * Gives the plain view and the WarpView the same source bitmap, so compare shows the unedited
	 * image against the edited one.
	 */
	class InitImageRunnable implements Runnable {
		@Override
		public void run() {
			img_background.setImageBitmap(OptionActivity.bitmap);
			warpView.setWarpBitmap(OptionActivity.bitmap);
		}
	}

	// Shows the original image while pressed, the warped one when released
	class CompareTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionevent) {
			// Returning true consumes ACTION_DOWN, which is needed for this listener to receive
			// the later ACTION_UP.
			switch (motionevent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				img_background.setVisibility(View.VISIBLE);
				warpView.setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_UP:
				warpView.setVisibility(View.VISIBLE);
				img_background.setVisibility(View.INVISIBLE);
				break;
			}
			return true;
		}
	}

	/**
	 * Builds a timestamp of the year and month, an underscore, then day, hour, minute and second,
	 * from the device's current local time.
	 */
	public String get_name() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// MONTH is zero-based; each field after the year takes two digits, so names sort by time.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		String str_year = Integer.toString(year);
		String str_month = String.format("%02d", month);
		String str_day = String.format("%02d", day);
		String str_hour = String.format("%02d", hour);
		String str_minute = String.format("%02d", minute);
		String str_second = String.format("%02d", second);

		String str_date = str_year + str_month + "_" + str_day + str_hour
				+ str_minute + str_second;

		return str_date;
	}

}
