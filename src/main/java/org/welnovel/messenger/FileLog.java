/*
 * Every public method below forwards to write with a level, an account (-1 for none), an optional
 * tag, a message and a throwable. write prints to logcat at once on the calling thread. It then
 * posts the file append to a single, lazily created DispatchQueue, capturing the time first. The
 * file part needs the context that getLogsDir reads from AppContextHolder; without it only logcat
 * gets the line. cleanupLogs uses the same folder lookup.
 */
package org.welnovel.messenger;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log. Every line goes to logcat and, once the application context is attached, to a
 * file of the day under the app's external files folder ("logs"), written on its own queue.
 * The many names callers use (e, d, debug, log, error, ...) all end in {@link #write}; an int first
 * argument is the account the line belongs to.
 */
public class FileLog {

    /**
     * Every logcat line uses this one tag; the caller's tag goes into the text instead.
     */
    private static final String TAG = "messenger";
    /**
     * Subfolder name under the external files folder, or under the internal one as a fallback.
     */
    private static final String LOG_DIR = "logs";

    /**
     * Timestamp at the head of each file line. Both formats are used only inside runnables posted
     * to logQueue, never on callers' threads.
     */
    private static final SimpleDateFormat lineTime = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss.SSS", Locale.US);
    /**
     * Names the day's file as dd_MM_yyyy plus .txt, so lines from one calendar day in the device's
     * default time zone append to one file.
     */
    private static final SimpleDateFormat fileDay = new SimpleDateFormat("dd_MM_yyyy", Locale.US);
    /**
     * Created on the first write under the class lock; null until then.
     */
    private static DispatchQueue logQueue;

    /** The mini-program SDK's log lines go to this log. */
    public static final com.gen.mh.webapps.utils.Logger.LoggerProxy loggerProxy =
            (priority, tag, message) -> write(priority, -1, tag, message, null);


    /**
     * Returns null while no context is attached. Falls back to internal storage when
     * getExternalFilesDir gives null, for example when external storage is unavailable. mkdirs
     * runs on every call and its result is not checked, so a folder that cannot be made shows up
     * later as a failing FileWriter.
     */
    public static File getLogsDir() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return null;
        }
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, LOG_DIR);
        dir.mkdirs();
        return dir;
    }

    /**
     * Builds the text as "account<n> tag message": account 3, tag "Net" and message "up" give
     * "account3 Net up". A negative account and a null tag add nothing, and a null message becomes
     * empty.
     */
    private static void write(int priority, int account, String tag, String message, Throwable e) {
        String text = message == null ? "" : message;
        if (tag != null) {
            text = tag + " " + text;
        }
        if (account >= 0) {
            text = "account" + account + " " + text;
        }
        // Logcat gets the stack trace appended to the same entry.
        if (e != null) {
            Log.println(priority, TAG, text + '\n' + Log.getStackTraceString(e));
        } else {
            Log.println(priority, TAG, text);
        }
        // Captured now so the queued append records the time of the call, not the time the queue
        // reaches it.
        final String line = text;
        final long time = System.currentTimeMillis();
        // Indexes by the android.util.Log priority constants, VERBOSE 2 through ASSERT 7:
        // Log.WARN, which is 5, gives 'W'. The first two characters only fill indexes 0 and 1.
        final char level = "??VDIWEA".charAt(priority);
        // Creation happens under the class lock so that two first callers cannot make two queues.
        synchronized (FileLog.class) {
            if (logQueue == null) {
                logQueue = new DispatchQueue("logQueue");
            }
        }
        logQueue.postRunnable(() -> {
            // Looked up on the queue, so a context attached after the call but before this runs
            // still gets the line written.
            File dir = getLogsDir();
            if (dir == null) {
                return;
            }
            File file = new File(dir, fileDay.format(new Date(time)) + ".txt");
            // Append mode keeps the day's earlier lines. An IOException is dropped; the line has
            // already reached logcat.
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(lineTime.format(new Date(time)) + " " + level + "/" + line + "\n");
                // The file copy of the trace follows on the lines after the entry.
                if (e != null) {
                    StringWriter trace = new StringWriter();
                    e.printStackTrace(new PrintWriter(trace));
                    writer.write(trace.toString());
                }
            } catch (IOException ignore) {
            }
        });
    }

    /** Deletes the written log files. */
    public static void cleanupLogs() {
        // Without a context, or when listing fails, there is nothing to delete.
        File dir = getLogsDir();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        // Only direct entries are deleted, and on the caller's thread; appends still queued on
        // logQueue run afterwards and start the day's file again.
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Error level with no account. The many aliases below differ only in level, account and tag.
     */
    public static void e(String message) {
        write(Log.ERROR, -1, null, message, null);
    }

    /**
     * With only a throwable the text is empty, so logcat shows just the trace.
     */
    public static void e(Throwable e) {
        write(Log.ERROR, -1, null, null, e);
    }

    public static void e(String message, Throwable e) {
        write(Log.ERROR, -1, null, message, e);
    }

    /**
     * Overloads that take an int pass it as the account, which adds the "account<n> " prefix when
     * it is zero or more.
     */
    public static void e(int account, Throwable e) {
        write(Log.ERROR, account, null, null, e);
    }

    public static void error(String message) {
        write(Log.ERROR, -1, null, message, null);
    }

    public static void error(Throwable e) {
        write(Log.ERROR, -1, null, null, e);
    }

    public static void error(int account, Throwable e) {
        write(Log.ERROR, account, null, null, e);
    }

    public static void error(int account, String message) {
        write(Log.ERROR, account, null, message, null);
    }

    public static void error(String message, Throwable e) {
        write(Log.ERROR, -1, null, message, e);
    }

    public static void error(int account, String message, Throwable e) {
        write(Log.ERROR, account, null, message, e);
    }

    /**
     * The tag comes first here; write places it after any account prefix and before the message.
     */
    public static void error(String tag, String message, Throwable e) {
        write(Log.ERROR, -1, tag, message, e);
    }

    public static void x(Throwable e) {
        write(Log.ERROR, -1, null, null, e);
    }

    public static void logError(String message) {
        write(Log.ERROR, -1, null, message, null);
    }

    public static void logError(Throwable e) {
        write(Log.ERROR, -1, null, null, e);
    }

    public static void logError(int account, String message) {
        write(Log.ERROR, account, null, message, null);
    }

    public static void logError(String tag, String message) {
        write(Log.ERROR, -1, tag, message, null);
    }

    public static void logError(int account, Throwable e) {
        write(Log.ERROR, account, null, null, e);
    }

    public static void logError(int account, String message, Throwable e) {
        write(Log.ERROR, account, null, message, e);
    }

    public static void errorWithThrowable(int account, String message, Throwable e) {
        write(Log.ERROR, account, null, message, e);
    }

    public static void errorMessage(String message) {
        write(Log.ERROR, -1, null, message, null);
    }

    public static void logException(Throwable e) {
        write(Log.ERROR, -1, null, null, e);
    }

    /**
     * With a null message the text is the tag plus a space.
     */
    public static void logException(String tag, Throwable e) {
        write(Log.ERROR, -1, tag, null, e);
    }

    public static void logException(int account, Throwable e) {
        write(Log.ERROR, account, null, null, e);
    }

    public static void exception(Throwable e) {
        write(Log.ERROR, -1, null, null, e);
    }

    public static void exception(String tag, Throwable e) {
        write(Log.ERROR, -1, tag, null, e);
    }

    public static void printException(Throwable e) {
        write(Log.ERROR, -1, null, null, e);
    }

    public static void t(int account, String message, Throwable e) {
        write(Log.ERROR, account, null, message, e);
    }

    public static void u(int account, Throwable e) {
        write(Log.ERROR, account, null, null, e);
    }

    public static void s(int account, String message) {
        write(Log.ERROR, account, null, message, null);
    }

    /**
     * Warning level, with no account or tag.
     */
    public static void w(String message) {
        write(Log.WARN, -1, null, message, null);
    }

    public static void w(String message, Throwable e) {
        write(Log.WARN, -1, null, message, e);
    }

    public static void warn(String message) {
        write(Log.WARN, -1, null, message, null);
    }

    public static void warning(String message, Throwable e) {
        write(Log.WARN, -1, null, message, e);
    }

    /**
     * Debug level; the two-String forms take a tag and then a message.
     */
    public static void d(String message) {
        write(Log.DEBUG, -1, null, message, null);
    }

    public static void d(String tag, String message) {
        write(Log.DEBUG, -1, tag, message, null);
    }

    public static void d(int account, String message) {
        write(Log.DEBUG, account, null, message, null);
    }

    public static void e(int account, String message) {
        write(Log.ERROR, account, null, message, null);
    }

    public static void debug(String message) {
        write(Log.DEBUG, -1, null, message, null);
    }

    public static void debug(int account, String message) {
        write(Log.DEBUG, account, null, message, null);
    }

    public static void debug(String tag, String message) {
        write(Log.DEBUG, -1, tag, message, null);
    }

    public static void log(String message) {
        write(Log.DEBUG, -1, null, message, null);
    }

    public static void log(int account, String message) {
        write(Log.DEBUG, account, null, message, null);
    }

    public static void o(String message) {
        write(Log.DEBUG, -1, null, message, null);
    }

    public static void logText(String message) {
        write(Log.DEBUG, -1, null, message, null);
    }

    public static void logMessage(String message) {
        write(Log.DEBUG, -1, null, message, null);
    }

    public static void logDebug(int account, String message) {
        write(Log.DEBUG, account, null, message, null);
    }

    public static void logDebug(String tag, String message) {
        write(Log.DEBUG, -1, tag, message, null);
    }

    public static void A(int account, String message) {
        write(Log.DEBUG, account, null, message, null);
    }

    /**
     * The only verbose entry point.
     */
    public static void v(String message) {
        write(Log.VERBOSE, -1, null, message, null);
    }

    /**
     * Info level; the int form carries an account and the two-String form a tag.
     */
    public static void info(String message) {
        write(Log.INFO, -1, null, message, null);
    }

    public static void info(int account, String message) {
        write(Log.INFO, account, null, message, null);
    }

    public static void info(String tag, String message) {
        write(Log.INFO, -1, tag, message, null);
    }

    public static void logInfo(int account, String message) {
        write(Log.INFO, account, null, message, null);
    }

    public static void i(int account, String message) {
        write(Log.INFO, account, null, message, null);
    }
}
