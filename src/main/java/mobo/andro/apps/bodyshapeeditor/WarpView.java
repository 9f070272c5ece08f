/*
 * Draws a bitmap through a grid of points and bends that grid under the finger to grow, shrink,
 * drag or undo parts of the image. setWarpBitmap fills orig with an even grid, then copies it into
 * verts. Each touch event moves only the verts within radius of the finger, weighted by distance,
 * and onDraw stretches the bitmap over the moved points. restore copies orig back, and
 * setWarpBitmap must run before any touch.
 */
package mobo.andro.apps.bodyshapeeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WarpView extends View {
	private static final int MESH = 20;
	private Bitmap bitmap;
	/**
	 * Holds x,y pairs row by row: MESH cells per side need MESH+1 points, so 21*21*2 = 882 floats.
	 */
	private float[] verts = new float[(MESH + 1) * (MESH + 1) * 2];
	private float[] orig = new float[verts.length];
	private int mode;
	private float radius, lastX, lastY;

	public WarpView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWarpBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// The touch reach is a fifth of the longer side: a 320x200 bitmap gives 64 pixels.
		radius = Math.max(bitmap.getWidth(), bitmap.getHeight()) / 5f;
		int i = 0;
		for (int y = 0; y <= MESH; y++) {
			for (int x = 0; x <= MESH; x++) {
				orig[i++] = x * bitmap.getWidth() / (float) MESH;
				orig[i++] = y * bitmap.getHeight() / (float) MESH;
			}
		}
		restore();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void restore() {
		System.arraycopy(orig, 0, verts, 0, verts.length);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmapMesh(bitmap, MESH, MESH, verts, 0, null, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = x;
			lastY = y;
		}
		// Move carries the points that were under the finger before this step.
		float fx = mode == 2 ? lastX : x, fy = mode == 2 ? lastY : y;
		for (int i = 0; i < verts.length; i += 2) {
			float dx = verts[i] - fx, dy = verts[i + 1] - fy;
			// The weight falls linearly from 1 at the finger to 0 at radius: a point 32 px away
			// with radius 64 gets 0.5.
			float w = 1 - (float) Math.hypot(dx, dy) / radius;
			if (w <= 0) {
				continue;
			}
			switch (mode) {
			// Mode 0 pushes each point half its weighted offset further from the finger, spreading
			// the area under it. Mode 1 pulls points toward the finger by the same amount.
			case 0:
				verts[i] += dx * w / 2;
				verts[i + 1] += dy * w / 2;
				break;
			case 1:
				verts[i] -= dx * w / 2;
				verts[i + 1] -= dy * w / 2;
				break;
			// Shifts points by the finger's step, fully at the centre and less toward the edge.
			case 2:
				verts[i] += (x - lastX) * w;
				verts[i + 1] += (y - lastY) * w;
				break;
			// Blends points back toward their grid place, completely at the finger.
			case 3:
				verts[i] += (orig[i] - verts[i]) * w;
				verts[i + 1] += (orig[i + 1] - verts[i + 1]) * w;
				break;
			}
		}
		// Saved after the loop so that the next move step measures from this point.
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}
}
