// Stand-in for AndFix's PatchManager (hot-patch loader, named unnamed.PatchManager by the app). Patches are
// native method replacements that cannot be applied here: no patch is loaded. addPatch keeps the patch files
// added (by path), and throws IOException for a file that is not there; removeAllPatch forgets them,
// and so does init with another app version.
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PatchManager {
	private final List<String> patches = new ArrayList<String>();
	private String appVersion;

	public PatchManager(Context context) {
	}

	/** Patches are for one app version: a new version drops those added before. */
	public void init(String appVersion) {
		if (!appVersion.equals(this.appVersion)) {
			patches.clear();
		}
		this.appVersion = appVersion;
	}

	public void loadPatch() {
	}

	public void addPatch(String path) throws IOException {
		if (!new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		patches.add(path);
	}

	public void removeAllPatch() {
		patches.clear();
	}
}
