/*
 * Level-filtered logger that writes timestamped lines to an optional PrintStream and falls back to
 * android.util.Log whenever that write does not report success. getInstance looks up a logger by
 * the calling thread's tag and otherwise returns one shared default at INFO. Levels use the
 * android.util.Log constants: a message prints when the logger's level is at or below the
 * message's level.
 */
package com.lorrazo.log;

import android.util.Log;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/***
 * Logger with level control
 */
public class Logger {
    private static Logger instance = null;

    /**
     * Both are only read here. While either is null every lookup yields the default logger.
     */
    private static ThreadLocal<String> currentTag;
    private static HashMap<String, Logger> loggers;

    protected String tag = "XLog";
    private int level = Log.INFO;
    private PrintStream stream = null;
    final String lineSeparator = "\r\n";
    private boolean disabled = false;
    /**
     * SimpleDateFormat is not thread-safe; it is only used inside the synchronized write, which
     * serializes access.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());

    private static Logger getDefault() {
        if (instance == null) {
            instance = new Logger();
            instance.setLevel(Log.INFO);
        }
        return instance;
    }

    public static Logger getInstance() {
        if (currentTag != null) {
            String tag = currentTag.get();
            if (tag != null) {
                return getInstanceForTag(tag);
            }
        }
        return getDefault();
    }

    public static Logger getInstanceForTag(String tag) {
        if (loggers != null) {
            Logger logger = loggers.get(tag);
            if (logger != null) {
                return logger;
            }
        }
        return getDefault();
    }

    public void setLevel(int level) {
        this.level = level;
    }


    /**
     * Writes "MM-dd HH:mm:ss.SSS<TAB>message<CR><LF>" as UTF-8, then any stack trace, flushing
     * after each. Returns false with no stream or on any exception, so the caller logs through Log
     * instead.
     */
    private synchronized boolean write(String msg, Throwable exp) {
        if (stream == null) {
            return false;
        }

        try {
            StringBuilder sb = new StringBuilder(128);
            sb.append(dateFormat.format(new Date()));

            sb.append('\t');
            if (msg != null) {
                sb.append(msg);
            }
            sb.append(lineSeparator);
            stream.write(sb.toString().getBytes("UTF-8"));
            stream.flush();
            if (exp != null) {
                exp.printStackTrace(stream);
                stream.flush();
            }

        } catch (Exception e) {
            return false;
        }
        // When disabled, the stream still receives the line, but false is returned so the message
        // is also sent to Log.
        if (disabled) {
            return false;
        }
        return true;
    }

    /**
     * With the default INFO level (4) above DEBUG (3), debug text is dropped unless setLevel
     * lowers the level.
     */
    public void debug(String text) {
        if (level <= Log.DEBUG) {
            if (!write(text, null)) {
                Log.d(tag, text);
            }
        }
    }

    public void info(String text) {
        if (level <= Log.INFO) {
            if (!write(text, null)) {
                Log.i(tag, text);
            }
        }
    }


    public void error(String text) {
        if (level <= Log.ERROR) {
            if (!write(text, null)) {
                Log.e(tag, text);
            }
        }
    }

    /**
     * Skips only when both text and exp are null. On fallback the text goes to Log.e and the stack
     * trace is printed to standard error.
     */
    public void error(String text, Throwable exp) {
        if (level <= Log.ERROR) {
            if (text != null || exp != null) {
                if (!write(text, exp)) {
                    Log.e(tag, text);
                    if (exp != null) {
                        exp.printStackTrace();
                    }
                }
            }
        }
    }
}
