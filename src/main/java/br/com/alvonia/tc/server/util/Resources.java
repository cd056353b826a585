/*
 * Finds files bundled beside this class on the classpath and exposes them as URLs, images, icons,
 * resource bundles or streams, or copies them onto disk. Relative names resolve against this
 * class's package and names starting with "/" against the classpath root, as Class.getResource
 * does. getInputStream feeds both disk operations: copyResource writes one resource to a file and
 * extractEmbeddedZip unpacks an embedded zip into a directory, each creating missing directories
 * first.
 */
package br.com.alvonia.tc.server.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.ImageIcon;

public class Resources {
	private static final int BUFFER_SIZE = 8192;

	private static URL getResourceURL(String fileName) {
		URL url = Resources.class.getResource(fileName);
		
		return url;
	}

	public static String getPackageName() {
		// Package.toString() gives "package " followed by the name, so removing that prefix leaves
		// the dotted package name used as the bundle prefix.
		return Resources.class.getPackage().toString().replace("package ", "");
	}

	public static ImageIcon getImageIcon(String imageName) {
		URL imageUrl = getResourceURL(imageName);
		if (imageUrl == null) {
			// A missing image gives an empty icon rather than null.
			return new ImageIcon();
		}
		return new ImageIcon(imageUrl);
	}

	public static Image getImage(String imageName) {
		// Unlike getImageIcon, the URL goes to the toolkit without a null check.
		return (Toolkit.getDefaultToolkit().getImage(getResourceURL(imageName)));
	}

	public static ResourceBundle getResourceBundle(String baseFileName, Locale locale) throws MissingResourceException {
		// E.g. base name "messages" becomes bundle "br.com.alvonia.tc.server.util.messages"; a
		// missing bundle throws MissingResourceException.
		return ResourceBundle.getBundle(getPackageName() + "." + baseFileName, locale);
	}
	
	public static InputStream getInputStream(String fileName) throws FileNotFoundException, IOException {
		InputStream is = Resources.class.getResourceAsStream(fileName);
        // Turns the null that getResourceAsStream returns for a missing resource into a checked
        // exception, so callers never receive null.
        if(is == null) {
			throw new FileNotFoundException("Resource not found: " + fileName);
		}
		return is;
	}
	
	public static File copyResource(String embeddedPath, String destinationPath) throws FileNotFoundException, IOException {
		InputStream in = getInputStream(embeddedPath);
		
		File file = new File(destinationPath);
		File parentDir = file.getParentFile();
		// A null parent means the destination is a bare file name relative to the working
		// directory, so no directory is created.
		if(parentDir != null && !parentDir.exists()) {
			if(!parentDir.mkdirs()) {
				throw new IOException("Cannot create dir: " + parentDir.getCanonicalPath());
			}
		}
		
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		
		int len = 0;
		byte[] buffer = new byte[BUFFER_SIZE];
		// read returns -1 only at end of stream, so every chunk, short ones included, is written
		// before both streams close; an existing file is overwritten.
		while((len = in.read(buffer)) > -1) {
			out.write(buffer, 0, len);
		}
		out.close();
		in.close();
		
		return file;
	}
	
	public static File extractEmbeddedZip(String embeddedZipPath, String destinationDirPath) throws FileNotFoundException, IOException {
		byte[] buffer = new byte[1024];
		
		File destinationDir = new File(destinationDirPath);
		if(!destinationDir.exists()) {
			if(!destinationDir.mkdirs()){
				throw new IOException("Cannot create destination dir: " + destinationDirPath);
			}
		}
		// Runs after the create step, so a path that already exists as a plain file is rejected
		// here instead of being written into.
		if(destinationDir.exists() && destinationDir.isFile()) {
			throw new IOException("Destination directory path points to a file");
		}
		
		InputStream is = getInputStream(embeddedZipPath);
		
		try(ZipInputStream zis = new ZipInputStream(is)){
			ZipEntry ze = zis.getNextEntry();
			
			while(ze != null){
				
				if(!ze.isDirectory()) {
					String fileName = ze.getName();
					// Entry names resolve under the destination as given, keeping the zip's folder
					// layout; directory entries are skipped and their folders come from each
					// file's parent instead.
					File newFile = new File(destinationDir, fileName);
					File newParentFile = newFile.getParentFile();
					if(!newParentFile.exists() && !newParentFile.mkdirs()){
						throw new IOException("Cannot create directory: " + newParentFile.getCanonicalPath());
					}
					
					FileOutputStream fos = new FileOutputStream(newFile);
					int len;
					// ZipInputStream.read returns -1 at the end of the current entry, so this
					// copies exactly one entry's bytes.
					while ((len = zis.read(buffer)) > 0) {
						fos.write(buffer, 0, len);
					}
					fos.close();
				}
				
				ze = zis.getNextEntry();
			}
	
			zis.closeEntry();
		}
		
		return destinationDir;
	}
}
