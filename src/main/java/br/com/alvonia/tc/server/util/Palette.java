/*
 * Maps short ids to NamedColor values: sixteen fixed base colors under ids 256 to 271 plus
 * TRANSPARENT under -1, overlaid by extra colors registered on a lazily created shared instance.
 * Lookups by id check the registered map first and fall back to the base table; lookups by color
 * scan registered entries before base ones in insertion order and return the first matching id.
 */
package br.com.alvonia.tc.server.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Palette {
	private static final Map<Short,NamedColor> DEFAULT_PALETTE;
	
	/**
	 * Sorted by NamedColor's natural ordering rather than by id, and holds all seventeen base
	 * entries including TRANSPARENT.
	 */
	public static final List<NamedColor> DEFAULT_COLORS; 
	
	static{
		final Map<Short,NamedColor> defaultPalette = new LinkedHashMap<>();
		defaultPalette.put((short)256, NamedColor.BLACK);
		defaultPalette.put((short)257, NamedColor.BROWN);
		defaultPalette.put((short)258, NamedColor.GREEN);
		defaultPalette.put((short)259, NamedColor.OLIVE);
		defaultPalette.put((short)260, NamedColor.NAVY);
		defaultPalette.put((short)261, NamedColor.PURPLE);
		defaultPalette.put((short)262, NamedColor.METALLIC);
		defaultPalette.put((short)263, NamedColor.GREY);
		defaultPalette.put((short)264, NamedColor.SILVER);
		defaultPalette.put((short)265, NamedColor.RED);
		defaultPalette.put((short)266, NamedColor.LIME);
		defaultPalette.put((short)267, NamedColor.YELLOW);
		defaultPalette.put((short)268, NamedColor.BLUE);
		defaultPalette.put((short)269, NamedColor.FUCHSIA);
		defaultPalette.put((short)270, NamedColor.WATER);
		defaultPalette.put((short)271, NamedColor.WHITE);
		defaultPalette.put((short)-1, NamedColor.TRANSPARENT);

		// The unmodifiable view keeps the base table fixed once the static block ends; additions
		// go through putColor instead.
		DEFAULT_PALETTE = Collections.unmodifiableMap(defaultPalette);

		final List<NamedColor> defaultColors = new LinkedList<>(DEFAULT_PALETTE.values());
		Collections.sort(defaultColors);

		DEFAULT_COLORS = Collections.unmodifiableList(defaultColors);
	}
	
	private static Palette singleton = null;
	
	/**
	 * Creates the single instance on the first call and returns that same instance afterwards.
	 */
	public static Palette getInstance(){
		if(singleton==null){
			singleton = new Palette();
		}
		
		return singleton;
	}
	
	private final Map<Short,NamedColor> colorMap;
	
	private Palette(){
		colorMap = new LinkedHashMap<>();
	}
	
	//permite adicionar cores extendidas
	public void putColor(short id, NamedColor color){
		// A registered id shadows a base id of the same value in getColor, and putting an id again
		// replaces its earlier color.
		colorMap.put(id, color);
	}

	// sorteia um id entre 256 e 270
	public short getRandomColorId() {
		Random rng = new Random();
		// nextInt(15) yields 0 to 14, so result lies in 256 to 270 and neither WHITE (271) nor
		// TRANSPARENT is drawn; e.g. 4 gives 260, NAVY.
		int result = rng.nextInt(15) + 256;
		// The round trip returns whichever id getColorId finds first for the drawn color, so a
		// registered entry holding the same color under another id wins over the drawn id.
		return getColorId(getColor((short) result));
	}
	
	public NamedColor getColor(Short id){
		if(id==null){
			return null;
		}
		
		//Preferência pelas cores customizadas
		NamedColor color = colorMap.get(id);
		
		if(color==null){
			//Caso não esteja no mapa, tenta obter uma cor base (default)
			color = DEFAULT_PALETTE.get(id);
		}
		
		return color;
	}
	
	public Short getColorId(final String colorName){
		// Resolves the name through NamedColor.fromName; a null color from it makes this return
		// null.
		return getColorId(NamedColor.fromName(colorName));
	}
	
	public Short getColorId(NamedColor color){
		if(color==null){
			return null;
		}
		
		// Matching uses equals, so a color present in both maps yields its registered id; null
		// comes back only when neither map holds the color.
		for(Map.Entry<Short, NamedColor> entry : colorMap.entrySet()){
			if(entry.getValue().equals(color)){
				return entry.getKey();
			}
		}

		for(Map.Entry<Short, NamedColor> entry : DEFAULT_PALETTE.entrySet()){
			if(entry.getValue().equals(color)){
				return entry.getKey();
			}
		}
		
		return null;
	}
}
