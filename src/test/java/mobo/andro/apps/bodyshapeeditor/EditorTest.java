/*
 * Robolectric tests that drive the app from picking an image through editing, saving and sharing.
 * pick builds a photo, feeds it to OptionActivity as a gallery result and returns the intent it
 * starts. openEditor launches MainActivity with that intent. Warp checks count red pixels in a
 * snapshot of the warp view, and every touch is sent at y=100 in view coordinates.
 */
package mobo.andro.apps.bodyshapeeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	private MainActivity main;
	private View warp;

	private Intent pick(int result) throws Exception {
		Bitmap photo = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(photo);
		// Paints an 80x80 red square in the middle of the 640x400 white photo; after halving it
		// covers x 140-180, y 80-120.
		canvas.clipRect(280, 160, 360, 240);
		canvas.drawColor(Color.RED);
		File file = File.createTempFile("photo", ".png");
		photo.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
		OptionActivity option = Robolectric.buildActivity(OptionActivity.class).setup().get();
		option.findViewById(R.id.gallery).performClick();
		Intent get = shadowOf(option).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", get.getAction() + " " + get.getType());
		// Returns the chosen file's URI with the given result code, as a gallery app would.
		shadowOf(option).receiveResult(get, result, new Intent().setData(Uri.fromFile(file)));
		return shadowOf(option).getNextStartedActivity();
	}

	private void openEditor() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class, pick(Activity.RESULT_OK)).setup().get();
		// Runs posted main-thread work, such as the ad stub's load callback, before views are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		warp = main.findViewById(R.id.signature_canvas);
	}

	private Bitmap shot() {
		Bitmap shot = Bitmap.createBitmap(warp.getWidth(), warp.getHeight(), Bitmap.Config.ARGB_8888);
		warp.draw(new Canvas(shot));
		return shot;
	}

	private static int red(Bitmap b) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				int c = b.getPixel(x, y);
				// Counts strongly red pixels, so blended edges from warping or JPEG compression
				// still count when close to red.
				n += Color.red(c) > 200 && Color.green(c) < 80 ? 1 : 0;
			}
		}
		return n;
	}

	private void touch(View v, int action, float x) {
		// y=100 is the square's centre row, so x=160 touches its centre.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100, 0));
	}

	private void tap(int tool) {
		main.findViewById(tool).performClick();
		touch(warp, MotionEvent.ACTION_DOWN, 160);
		touch(warp, MotionEvent.ACTION_UP, 160);
	}

	private boolean chosen(int tool) {
		int dark = main.getResources().getColor(R.color.color_dark);
		return ((ColorDrawable) main.findViewById(tool).getBackground()).getColor() == dark;
	}

	@Test
	public void pickedPhotoOpensEditorWithAdAndCompareAndBack() throws Exception {
		openEditor();
		// Checks that the screen fit halved the photo to 320x200.
		assertEquals(320 * 200, OptionActivity.bitmap.getWidth() * OptionActivity.bitmap.getHeight());
		ImageView image = (ImageView) main.findViewById(R.id.image1);
		assertEquals(OptionActivity.bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
		// The halved square is 40x40 = 1600 red pixels; the tolerance of 100 allows for filtered
		// edges.
		assertEquals(1600, red(shot()), 100);
		assertTrue(chosen(R.id.lay_move) && !chosen(R.id.lay_pull));
		// The stub logs once per show(), so this means the editor showed the ad exactly once.
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
		View compare = main.findViewById(R.id.compare);
		touch(compare, MotionEvent.ACTION_DOWN, 1);
		// VISIBLE is 0, INVISIBLE 4 and GONE 8, so each sum checks both views at once.
		assertEquals(View.VISIBLE + View.GONE, image.getVisibility() + warp.getVisibility());
		touch(compare, MotionEvent.ACTION_UP, 1);
		assertEquals(View.INVISIBLE + View.VISIBLE, image.getVisibility() + warp.getVisibility());
		main.findViewById(R.id.back).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void cancelledPickOpensNothing() throws Exception {
		// The picker returns without starting anything on cancel, so no next intent is recorded.
		assertNull(pick(Activity.RESULT_CANCELED));
	}

	@Test
	public void pullGrowsEraseBringsBackPushShrinksRestoreUndoes() throws Exception {
		openEditor();
		Bitmap before = shot();
		tap(R.id.lay_pull);
		assertTrue(red(shot()) > 2000);
		// Three erase taps at the same spot bring the square back near its 1600 red pixels.
		for (int i = 0; i < 3; i++) {
			tap(R.id.lay_erase);
		}
		assertEquals(1600, red(shot()), 100);
		tap(R.id.lay_push);
		assertTrue(red(shot()) < 1200);
		main.findViewById(R.id.btn_restore).performClick();
		assertTrue(before.sameAs(shot()));
	}

	@Test
	public void moveCarriesPixelsAlongTheDrag() throws Exception {
		openEditor();
		touch(warp, MotionEvent.ACTION_DOWN, 160);
		touch(warp, MotionEvent.ACTION_MOVE, 190);
		// A 30-pixel drag from the square's centre carries red rightward to x=195 and leaves white
		// at x=150.
		assertEquals(Color.RED, shot().getPixel(195, 100));
		assertEquals(Color.WHITE, shot().getPixel(150, 100));
	}

	private Intent save() throws Exception {
		main.findViewById(R.id.save).performClick();
		Intent next = null;
		// Polls for up to about 5 seconds, idling the main looper, until a next activity starts or
		// the editor finishes.
		for (int i = 0; i < 500 && next == null && !main.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(main).getNextStartedActivity();
		}
		return next;
	}

	@Test
	public void saveWritesStampedJpegAndShareSendsIt() throws Exception {
		openEditor();
		tap(R.id.lay_pull);
		// Times taken before and after saving bound the file name, compared as strings.
		SimpleDateFormat stamp = new SimpleDateFormat("'IMG_'yyyyMM_ddHHmmss");
		String from = stamp.format(new Date());
		Intent next = save();
		File saved = new File(MainActivity.filename);
		String name = saved.getName();
		assertTrue(name, name.matches("IMG_\\d{6}_\\d{8}\\.jpg") && name.compareTo(from) > 0
				&& name.compareTo(stamp.format(new Date()) + ".jpg") <= 0);
		Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(320 + 200, jpeg.getWidth() + jpeg.getHeight());
		// Over 21000 red pixels in this crop shows that the pull grew the square well beyond 1600.
		assertTrue(red(Bitmap.createBitmap(jpeg, 110, 80, 200, 110)) > 21000);
		// ORing the low four bits of each channel accepts anything from 0xF0 up as white, allowing
		// for JPEG noise.
		assertEquals(Color.WHITE, jpeg.getPixel(100, 190) | 0x0f0f0f);

		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
		assertEquals(320, ((ImageView) share.findViewById(R.id.share_image)).getDrawable().getIntrinsicWidth());
		share.findViewById(R.id.share).performClick();
		// The chooser wraps the real send intent in EXTRA_INTENT.
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " image/jpeg", send.getAction() + " " + send.getType());
		assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void saveFinishesEditorWhenNoFileCanBeWritten() throws Exception {
		openEditor();
		File folder = Main.path;
		// A plain file in place of the folder leaves nowhere to write, so save must finish the
		// editor without starting share.
		Main.path = File.createTempFile("plain", "");
		assertNull(save());
		assertTrue(main.isFinishing());
		Main.path = folder;
	}
}
