/*
 * Lets the user pick an image, shrinks it to fit the screen, and hands it to MainActivity through
 * a static field. A tap on the gallery button sends a GET_CONTENT request for images. When the
 * result comes back, the image is decoded, scaled, stored in bitmap, and then the editor starts.
 * So bitmap is always set before MainActivity launches from here.
 */
package mobo.andro.apps.bodyshapeeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class OptionActivity extends Activity implements View.OnClickListener {
	public static Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_option);
		findViewById(R.id.gallery).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick starts nothing and leaves bitmap as it was.
		if (resultCode != RESULT_OK) {
			return;
		}
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			Bitmap picked = BitmapFactory.decodeStream(in);
			in.close();
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// The scale fits the full screen width and half its height, keeping the aspect ratio:
			// a 640x400 photo on a 320x800 screen gets min(0.5, 400/400) = 0.5, giving 320x200.
			float scale = Math.min((float) dm.widthPixels / picked.getWidth(),
					dm.heightPixels / 2f / picked.getHeight());
			bitmap = Bitmap.createScaledBitmap(picked, Math.round(picked.getWidth() * scale),
					Math.round(picked.getHeight() * scale), true);
			startActivity(new Intent(this, MainActivity.class));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
