package br.com.alvonia.tc.server.gui.util;

import br.com.alvonia.tc.server.log.Log;

import java.awt.Color;
import java.awt.Font;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Log stream that appends each entry to this text pane. open and close do nothing, and isOpen
 * always reports true, so a logger never has to reopen it.
 */
public class LogView extends JTextPane implements Log.LogStream{
	
	/**
	 * SimpleDateFormat do log: yyyy-MM-dd HH:mm:ss
	 */
	private static final DateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Define fonte e cor de primeiro plano em um conjunto de atributos
	 */
	private static void __setStyle(MutableAttributeSet attrs, Font font, Color fg) {
		// Family, size, italic and bold are copied separately from the font, so a bold italic font
		// sets both flags.
		StyleConstants.setFontFamily(attrs, font.getFamily());
		StyleConstants.setFontSize(attrs, font.getSize());
		StyleConstants.setItalic(attrs, (font.getStyle() & Font.ITALIC) != 0);
		StyleConstants.setBold(attrs, (font.getStyle() & Font.BOLD) != 0);
		StyleConstants.setForeground(attrs, fg);
	}
	
	public static final Color BG_COLOR =
			Color.WHITE;
	
	public static final Color FG_COLOR =
			Color.BLACK;
	
	public static final Color FG_DEBUG =
			Color.GRAY;
	
	public static final Color FG_INFO =
			new Color(0x1A, 0xA7, 0x1A);
	
	public static final Color FG_WARNING =
			new Color(0xA0, 0xA0, 0x19);
	
	public static final Color FG_ERROR =
			Color.RED;
	
	
	private final StyledDocument doc;
	private final Style normalStyle;
	private final Map<Log.LogLevel, Style> styleMap;
	
	public LogView() {
		super();
		
		setBackground(BG_COLOR);
		// Entries are written straight to the styled document rather than through setText, so
		// earlier lines keep their colours.
		doc = getStyledDocument();
		styleMap = new LinkedHashMap<>();
		
		// Preparando fontes e estilos de cada nível de log
		
		// Estilo padrão
		normalStyle = addStyle("NORMAL", null);
		// Fonte padrão
		__setStyle(getInputAttributes(), new Font(Font.MONOSPACED, Font.PLAIN, 13), FG_COLOR);
		
		Style style;
		
		// Prepara fonte para o nível DEBUG
		style = addStyle("DEBUG", normalStyle);
		// Each level style has normalStyle as its parent, so only the foreground differs. A level
		// missing from styleMap is inserted with null attributes.
		StyleConstants.setForeground(style, FG_DEBUG);
		styleMap.put(Log.LogLevel.DEBUG, style);
		
		// Prepara fonte para o nível INFO
		style = addStyle("INFO", normalStyle);
		StyleConstants.setForeground(style, FG_INFO);
		styleMap.put(Log.LogLevel.INFO, style);
		
		// Prepara fonte para o nível WARNING
		style = addStyle("WARNING", normalStyle);
		StyleConstants.setForeground(style, FG_WARNING);
		styleMap.put(Log.LogLevel.WARNING, style);
		
		// Prepara fonte para o nível ERROR
		style = addStyle("ERROR", normalStyle);
		StyleConstants.setForeground(style, FG_ERROR);
		styleMap.put(Log.LogLevel.ERROR, style);
	}

	@Override
	public boolean isOpen() {
		return true;
	}

	@Override
	public void open() {
	}

	@Override
	public void add(String tag, Log.LogLevel level, Date timestamp, String msg) {
		// Each entry becomes one line of the form "yyyy-MM-dd HH:mm:ss [LEVEL][tag] msg". The tag
		// brackets are left out when tag is null.
		String timestampStr = DEFAULT_DATE_FORMAT.format(timestamp);
	
		// Exibe log na tela
		try {
			// Escreve o timestamp do log
			doc.insertString(doc.getLength(), String.format("%s [", timestampStr), normalStyle);
			
			// Escreve o label do nível de log respeitando as cores
			doc.insertString(doc.getLength(), level.getLabel(), styleMap.get(level));
			
			// Escreve a tag e a mensagem
			doc.insertString(doc.getLength(),
					String.format("]%s %s\n", tag == null? "" : String.format("[%s]", tag), msg), normalStyle);
			
			// Move o texto para que seja exibido o final do log
			setCaretPosition(doc.getLength());
		} catch (BadLocationException ex) {
			// Text is always inserted at getLength(), so this is not expected. It is rethrown
			// unchecked because the LogStream signature declares no checked exception.
			throw new RuntimeException(ex);
		}
	}

	@Override
	public void close() {
	}
}
