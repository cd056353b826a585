/*
 * Class loader that starts with no URLs and grows as jar files are added; one shared instance is
 * created on first use, and each file joins the search path once, tracked by File equality in
 * registeredFiles.
 */
package br.com.alvonia.tc.server.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashSet;
import java.util.Set;

public class RuntimeJarLoader extends URLClassLoader {
	private static RuntimeJarLoader singleton = null;

	public static RuntimeJarLoader getInstance() {
		if (singleton == null) {
			singleton = new RuntimeJarLoader();
		}

		return singleton;
	}
	
	private final Set<File> registeredFiles = new LinkedHashSet<>();
	
	private RuntimeJarLoader() {
        super(new URL[0]);
    }
	
	public void addFile(File jarFile) throws MalformedURLException {
		if(!registeredFiles.contains(jarFile)) {
			// Points at the archive root, e.g. /opt/x.jar becomes jar:file:/opt/x.jar!/.
			String urlPath = "jar:file:" + jarFile.getAbsolutePath() + "!/";
			addURL(new URL(urlPath));
			registeredFiles.add(jarFile);
		}
    }
}
