/*
 * Names the shared Pictures subfolder for edited images; static and reassignable, as tests do.
 */
package mobo.andro.apps.bodyshapeeditor;

import android.os.Environment;

import java.io.File;

public class Main {
	public static File path = new File(Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_PICTURES), "BodyShapeEditor");
}
