/*
 * Shows the image MainActivity last saved and sends it to another app when tapped. Both the
 * preview and the send intent read the path in MainActivity.filename, so that path must name a
 * written JPEG before this activity opens.
 */
package mobo.andro.apps.bodyshapeeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

public class ShareActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		((ImageView) findViewById(R.id.share_image)).setImageBitmap(BitmapFactory.decodeFile(MainActivity.filename));
		findViewById(R.id.share).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(MainActivity.filename)));
		startActivity(Intent.createChooser(share, "Share"));
	}
}
