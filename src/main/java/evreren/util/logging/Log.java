package evreren.util.logging;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging facade of the framework: one instance for the whole application, over
 * java.util.logging (logger "evreren").
 * The numeric levels given to isLoggable are 0 error, 1 warning, 2 info, 3 config,
 * 4 debug, 5 entering, exiting and trace, 6 fine trace.
 */
public class Log implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Level[] LEVELS = { Level.SEVERE, Level.WARNING, Level.INFO,
			Level.CONFIG, Level.FINE, Level.FINER, Level.FINEST };

	private static final Log instance = new Log();

	private transient Logger logger;

	private Log() {
	}

	/**
	 * @return the single instance of Log
	 */
	public static Log getInstance() {
		return instance;
	}

	/**
	 * Keeps the single instance when a holder of a Log is deserialized.
	 */
	private Object readResolve() {
		return instance;
	}

	private Logger getLogger() {
		if (logger == null) {
			logger = Logger.getLogger("evreren");
		}
		return logger;
	}

	/**
	 * @param level one of the numeric levels, 0 (error) to 6 (fine trace)
	 * @return true when messages of that level are written
	 */
	public boolean isLoggable(int level) {
		return getLogger().isLoggable(LEVELS[Math.max(0, Math.min(level, LEVELS.length - 1))]);
	}

	public void error(String msg) {
		log(Level.SEVERE, msg, null);
	}

	public void error(Throwable t, String msg) {
		log(Level.SEVERE, msg, t);
	}

	public void warning(String msg) {
		log(Level.WARNING, msg, null);
	}

	public void info(String msg) {
		log(Level.INFO, msg, null);
	}

	public void debug(String msg) {
		log(Level.FINE, msg, null);
	}

	public void trace(String msg) {
		log(Level.FINER, msg, null);
	}

	/**
	 * Logs the entry of the calling method with its arguments.
	 */
	public void entering(Object[] args) {
		if (getLogger().isLoggable(Level.FINER)) {
			log(Level.FINER, "ENTRY " + toText(args), null);
		}
	}

	/**
	 * Logs the return of the calling method with its result.
	 */
	public void exiting(Object result) {
		if (getLogger().isLoggable(Level.FINER)) {
			log(Level.FINER, "RETURN " + toText(result), null);
		}
	}

	private static String toText(Object o) {
		if (o instanceof Object[]) {
			return java.util.Arrays.deepToString((Object[]) o);
		}
		return String.valueOf(o);
	}

	/**
	 * Writes the message under the name of the class and method that called the facade.
	 */
	private void log(Level level, String msg, Throwable t) {
		Logger l = getLogger();
		if (!l.isLoggable(level)) {
			return;
		}
		String sourceClass = null, sourceMethod = null;
		for (StackTraceElement e : new Throwable().getStackTrace()) {
			if (!e.getClassName().equals(Log.class.getName())) {
				sourceClass = e.getClassName();
				sourceMethod = e.getMethodName();
				break;
			}
		}
		l.logp(level, sourceClass, sourceMethod, msg, t);
	}
}
