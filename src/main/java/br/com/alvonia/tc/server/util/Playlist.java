/*
 * Builds Slide lists from two text formats. load() reads a playlist file line by line, drops lines
 * starting with "<" or ">", and turns each remaining pipe-separated line of exactly four fields
 * into a Slide. loadMediaConf() takes the whole text of a media configuration and turns each line
 * naming a .jpg, .jpeg or .bmp file into a Slide stored in "INT_MEM".
 */
package br.com.alvonia.tc.server.util;

import br.com.alvonia.tc.server.bean.Slide;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class Playlist{
    private Playlist(){}

    /**
     * A missing file gives an empty list rather than an error; read failures are rethrown
     * unchecked.
     */
    private static List<String> getPathList(File playlistFile){
        final List<String> stringList = new LinkedList<>();
        if(playlistFile.exists()){
            try {
                FileReader fileReader = new FileReader(playlistFile);
                BufferedReader reader = new BufferedReader(fileReader);
                while(reader.ready()){
                    String s = reader.readLine();
                    if(!s.startsWith("<") && !s.startsWith(">")){
                        stringList.add(s);
                    }
                }
                reader.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return stringList;
    }

    private static List<Slide> loadSlideList(List<String> pathList){
        final List<Slide> slideList = new LinkedList<>();

        for(String nonProcessedPath : pathList){
            // Index 1 is the file, 2 the duration and 3 the repetitions; index 0 is not read here.
            // E.g. "0|USB/a.jpg|10|2" gives file "USB/a.jpg", memory "USB", duration 10,
            // repetitions 2.
            final String[] StringList = nonProcessedPath.split("\\|");
            if(StringList.length<4){
                continue;
            }
            final String mainFile = StringList[1];

            // Memory is the text before the first slash of the file field, or empty when there is
            // no slash.
            String memory = "";
            if(mainFile.contains("/")){
                memory = StringList[1].split("/")[0];
            }

            int duration;
            try{
                // A non-numeric duration or repetition count becomes 0 instead of dropping the
                // line.
                duration = Integer.parseInt(StringList[2]);
            }catch (NumberFormatException ex){
                duration = 0;
            }

            int repetitions;
            try{
                repetitions = Integer.parseInt(StringList[3]);
            }catch (NumberFormatException ex){
                repetitions = 0;
            }

            // Lines with more than four fields pass the earlier length check but are skipped here,
            // so only exactly four fields produce a Slide.
            if(StringList.length==4){
                Slide slide = new Slide(mainFile,memory,duration,repetitions);
                slideList.add(slide);
            }
        }

        return slideList;
    }

    public static List<Slide> load(File playlistFile){
        List<String> pathList = getPathList(playlistFile);
        List<Slide> slideList = loadSlideList(pathList);
        return slideList;
    }

	public static List<Slide> loadMediaConf(String file){

		List<Slide> slideList = new LinkedList<>();
		String[] tokens = file.split("\n");

		int countMedia = 0;
		for (int count = 0; count < tokens.length; count++) {
			if (tokens[count].contains(".jpg") || tokens[count].contains(".jpeg") || tokens[count].contains(".bmp")) {
				// Strips "media_N=" where N counts only the image lines seen so far, so the prefix
				// is removed only when the keys run 0, 1, 2 in the same order as those lines. E.g.
				// "media_0=a.jpg|5|1" gives file "a.jpg", duration 5, repetitions 1.
				String fileCnv = tokens[count].replaceFirst("media_" + String.valueOf(countMedia) + "=", "");
				String[] cnv = fileCnv.split("\\|");
				// A missing or non-numeric duration or repetition field throws here, unlike
				// load(), which falls back to 0.
				Slide slide = new Slide(cnv[0], "INT_MEM", Integer.parseInt(cnv[1]), Integer.parseInt(cnv[2]));
				slideList.add(slide);
				countMedia++;
			}
		}

		return slideList;
    }
    
}
