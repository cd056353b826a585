/*
 * Sends each log message from the static helpers to every registered LogStream and, while queueing
 * is on, keeps a copy in memory. The level helpers fill in the default tag and the current time,
 * then end in add(tag, level, timestamp, msg, args), which drops DEBUG unless enabled, formats the
 * text and, under the STREAMS monitor, queues it and writes it to each stream, opening closed ones
 * first. That monitor guards the stream list, the queue and both flags; the default tag uses the
 * Log class monitor instead. flushQueue replays the queue into one stream.
 */
package br.com.alvonia.tc.server.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class Log{
	private Log() {}

	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private static final String LBL_DEBUG = "DEBUG";
	private static final String LBL_INFO = "INFO";
	private static final String LBL_WARNING = "WARNING";
	private static final String LBL_ERROR = "ERROR";
	
	/**
	 * Null until setDefaultTag is called, so every overload without a tag passes a null tag to the
	 * streams.
	 */
	private static String defaultTag = null;
	
	public static synchronized String getDefaultTag() {
		return defaultTag;
	}
	
	public static synchronized void setDefaultTag(String tag) {
		defaultTag = tag;
	}
	
	
	private static volatile boolean debugEnabled = false;
	
	/**
	 * Immutable snapshot of one accepted message with the format arguments already applied; add
	 * creates these only while queueing is on.
	 */
	public static class LogEntry {
		public final String tag;
		public final LogLevel level;
		public final Date timestamp;
		public final String msg;
		
		protected LogEntry(String tag, LogLevel level, Date timestamp, 
				String msg) {
			this.tag = tag;
			this.level = level;
			this.timestamp = timestamp;
			this.msg = msg;
			
		}
		
		/**
		 * Produces the timestamp, then the level label and the tag each in brackets, then the
		 * message; a null tag prints as the text null.
		 */
		@Override
		public String toString() {
			return String.format("%s [%s][%s] %s", SDF.format(timestamp), 
					level.getLabel(), tag, msg);
		}
	}
	
	public enum LogLevel {
		DEBUG(LBL_DEBUG),
		INFO(LBL_INFO),
		WARNING(LBL_WARNING),
		ERROR(LBL_ERROR);
		
		/**
		 * Exact, case-sensitive match on the label strings: "INFO" gives INFO, "info" or any
		 * unknown label gives null, and a null label throws NullPointerException from the string
		 * switch.
		 */
		public static LogLevel fromLabel(String label) {
			LogLevel retv = null;
			
			switch (label) {
			case LBL_DEBUG:
				retv = DEBUG;
				break;
			case LBL_INFO:
				retv = INFO;
				break;
			case LBL_WARNING:
				retv = WARNING;
				break;
			case LBL_ERROR:
				retv = ERROR;
				break;
			}
			
			return retv;
		}
		
		private final String label;
		
		LogLevel(String label) {
			this.label = label;
		}
		
		public String getLabel() {
			return label;
		}
		
	}
	
	private final static List<LogStream> STREAMS = new LinkedList<>();
	private final static List<LogEntry> ENTRY_QUEUE = new LinkedList<>();
	private static volatile boolean enqueue = false;
	
	public static interface LogStream {
		public boolean isOpen();
		public void open();
		public void add(String tag, LogLevel level, Date timestamp, String msg);
		public void close();
	}
	
	/**
	 * Turning the queue off stops new entries but keeps the ones already queued until flushQueue
	 * drains them.
	 */
	public static void enableQueue(boolean enable) {
		synchronized (STREAMS) {
			enqueue = enable;
		}
	}
	
	/**
	 * Removes entries oldest first and writes each to the given stream, which need not be
	 * registered; the stream is opened only if there is something to write, and the queue is empty
	 * afterwards.
	 */
	public static void flushQueue(LogStream stream) {
		synchronized (STREAMS) {
			LogEntry entry;
			while (!ENTRY_QUEUE.isEmpty()) {
				entry = ENTRY_QUEUE.remove(0);
				if (!stream.isOpen()) {
					stream.open();
				}
				stream.add(entry.tag, entry.level, entry.timestamp, entry.msg);
			}
		}
	}
	
	/**
	 * Streams are compared with equals, so registering the same one again is ignored; registering
	 * does not open it, add or open() does that on demand.
	 */
	public static void registerStream(LogStream stream) {
		if (stream == null) {
			throw new IllegalArgumentException("Null stream");
		}
		
		synchronized (STREAMS) {
			if (!STREAMS.contains(stream)) {
				STREAMS.add(stream);
			}
		}
	}
	
	public static void unregisterStream(LogStream stream) {
		synchronized (STREAMS) {
			STREAMS.remove(stream);
		}
	}
	
	public static void open() {
		synchronized (STREAMS) {
			for (LogStream stream : STREAMS) {
				if (!stream.isOpen()) {
					stream.open();
				}
			}
		}
	}
	
	public static void close() {
		synchronized (STREAMS) {
			for (LogStream stream : STREAMS) {
				if (stream.isOpen()) {
					stream.close();
				}
			}
		}
	}
	
	public static boolean isDebugEnabled() {
		synchronized (STREAMS) {
			return debugEnabled;
		}
	}
	
	public static void setDebugEnabled(boolean enabled) {
		synchronized (STREAMS) {
			debugEnabled = enabled;
		}
	}

	/**
	 * Example: add("net", INFO, t, "port %d", 80) writes "port 80"; with no args the msg is used
	 * verbatim, so a lone percent sign is only harmless then. DEBUG is tested before formatting,
	 * so dropped messages cost no String.format call.
	 */
	public static void add(String tag, LogLevel level, Date timestamp, 
			String msg, Object... msgArgs) {
		// Filters low level messages (e. g. DEBUG)
		if (level == LogLevel.DEBUG && !isDebugEnabled()) {
			return;
		}
		
		// A pattern that does not match its arguments throws here, before anything is queued or
		// written.
		String finalMsg = (msgArgs.length == 0) ? msg : String.format(msg, msgArgs);
		
		synchronized (STREAMS) {
			// Queued under the STREAMS lock, which flushQueue also holds while it removes from the
			// same list.
			if (enqueue) {
				ENTRY_QUEUE.add(new LogEntry(tag, level, timestamp, finalMsg));
			}

			// Streams are written in registration order while the lock is held, so a slow stream
			// delays every other thread that logs.
			for (LogStream stream : STREAMS) {
				if (!stream.isOpen()) {
					stream.open();
				}
				stream.add(tag, level, timestamp, finalMsg);
			}
		}
	}
	
	public static void add(LogLevel level, 
			Date timestamp, String msg, Object... msgArgs)
	{
		add(getDefaultTag(), level, timestamp, msg, msgArgs);
	}
	
	public static void add(LogLevel level, String msg, Object... msgArgs) {
		add(level, new Date(), msg, msgArgs);
	}
	
	public static void debug(String tag, Date timestamp, String msg, Object... msgArgs) {
		add(tag, LogLevel.DEBUG, timestamp, msg, msgArgs);
	}
	
	public static void debug(Date timestamp, String msg, Object... msgArgs) {
		debug(getDefaultTag(), timestamp, msg, msgArgs);
	}
	
	public static void debug(String msg, Object... msgArgs) {
		debug(new Date(), msg, msgArgs);
	}
	
	public static void debugTag(String tag, String msg, Object... msgArgs) {
		debug(tag, new Date(), msg, msgArgs);
	}
	
	public static void info(String tag, Date timestamp, String msg, Object... msgArgs) {
		add(tag, LogLevel.INFO, timestamp, msg, msgArgs);
	}
	
	public static void info(Date timestamp, String msg, Object... msgArgs) {
		info(getDefaultTag(), timestamp, msg, msgArgs);
	}
	
	public static void info(String msg, Object... msgArgs) {
		info(new Date(), msg, msgArgs);
	}
	
	public static void infoTag(String tag, String msg, Object... msgArgs) {
		info(tag, new Date(), msg, msgArgs);
	}
	
	public static void warning(String tag, Date timestamp, String msg, Object... msgArgs) {
		add(tag, LogLevel.WARNING, timestamp, msg, msgArgs);
	}
	
	public static void warning(Date timestamp, String msg, Object... msgArgs) {
		warning(getDefaultTag(), timestamp, msg, msgArgs);
	}
	
	public static void warning(String msg, Object... msgArgs) {
		warning(new Date(), msg, msgArgs);
	}
	
	public static void warningTag(String tag, String msg, Object... msgArgs) {
		warning(tag, new Date(), msg, msgArgs);
	}
	
	public static void error(String tag, Date timestamp, String msg, Object... msgArgs) {
		add(tag, LogLevel.ERROR, timestamp, msg, msgArgs);
	}
	
	public static void error(Date timestamp, String msg, Object... msgArgs) {
		error(getDefaultTag(), timestamp, msg, msgArgs);
	}
	
	public static void error(String msg, Object... msgArgs) {
		error(new Date(), msg, msgArgs);
	}
	
	public static void errorTag(String tag, String msg, Object... msgArgs) {
		error(tag, new Date(), msg, msgArgs);
	}
}
