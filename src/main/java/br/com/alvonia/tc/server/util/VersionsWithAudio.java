package br.com.alvonia.tc.server.util;

import br.com.alvonia.tc.server.Application;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class checks whether a version of the firmware has audio capabilities
 */
public class VersionsWithAudio {

	/**
	 * Each list holds version strings read from the file, one per model; a version listed under
	 * one model says nothing about the others.
	 */
	private List<String> tc506mVersions;
	private List<String> tc506Versions;
	private List<String> tc508Versions;
	private List<String> tc406Versions;

	public VersionsWithAudio() {
		tc506mVersions = new ArrayList<String>();
		tc506Versions = new ArrayList<String>();
		tc508Versions = new ArrayList<String>();
		tc406Versions = new ArrayList<String>();
		// The file must exist before it is read, so creation runs first; on a first start the
		// lists then hold only the two default entries.
		createVersionFile();
		fillVersionList();
	}

	/**
	 * Fill the list of terminals versions with the content from
	 * file AudioVersions.VERSIONS
	 */
	private void fillVersionList() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(
					new File(Application.APP_DIR, "AudioVersions.VERSIONS")));
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line is "MODEL,version". A line without a comma throws
				// ArrayIndexOutOfBoundsException for a known model, which is not caught here;
				// lines with an unknown model are ignored.
				String[] aux = line.split(",");
				if(aux[0].equals("TC506M")) {
					tc506mVersions.add(aux[1]);
				} else if (aux[0].equals("TC406")) {
					tc406Versions.add(aux[1]);
				} else if (aux[0].contentEquals("TC506")) {
					tc506Versions.add(aux[1]);
				} else if(aux[0].equals("TC508")) {
					tc508Versions.add(aux[1]);
				}
			}
			// The reader is closed only on the normal path; an IOException thrown mid-read leaves
			// it open and keeps whatever entries were already added.
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the file with the versions with audio in the server, if the file
	 * isn't already there
	 */
	private void createVersionFile() {
		if (!new File(Application.APP_DIR, "AudioVersions.VERSIONS").exists()) {
			try {
				List<String> hardCodedVersions = new ArrayList<String>();
				// Defaults are written only when the file is missing, so edits to an existing file
				// are kept and these values never override them.
				hardCodedVersions.add("TC406,2");
				hardCodedVersions.add("TC506M,42");
				BufferedWriter writer = new BufferedWriter(new FileWriter(new File(Application.APP_DIR, "AudioVersions.VERSIONS")));
				for (String s : hardCodedVersions) {
					writer.write(s + "\n");
				}
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Verifies if the given version is a TC506M firmware with audio
	 *
	 * @param version
	 *            the version to check
	 * @return true if the version is a TC506M firmware with audio
	 */
	public boolean isTC506MAudio(String version) {
		// Matching is exact string equality, so "42" and "042" are different versions.
		if(tc506mVersions.contains(version)) {
			return true;
		}
		return false;
	}

	/**
	 * Verifies if the given version is a TC406 firmware with audio
	 *
	 * @param version
	 *            the version to check
	 * @return true if the version is a TC406 firmware with audio
	 */
	public boolean isTC406Audio(String version) {
		if (tc406Versions.contains(version)) {
			return true;
		}
		return false;
	}

	/**
	 * Verifies if the given version is a TC506 firmware with audio
	 *
	 * @param version
	 *            the version to check
	 * @return true if the version is a TC506 firmware with audio
	 */
	public boolean iTC506Audio(String version) {
		if(tc506Versions.contains(version)) {
			return true;
		}
		return false;
	}

	/**
	 * Verifies if the given version is a TC508 firmware with audio
	 *
	 * @param version
	 *            the version to check
	 * @return true if the version is a TC508 firmware with audio
	 */
	public boolean isTC508Audio(String version) {
		if (tc508Versions.contains(version)) {
			return true;
		}
		return false;
	}
}
