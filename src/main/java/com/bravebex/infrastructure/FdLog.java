/*
 * Routes log calls through one swappable Logger held in the static field activeLogger, so callers
 * use the static methods and never choose a backend. Two built-in loggers exist: DEFAULT_LOGGER
 * sends every level to android.util.Log, while ERROR_LOGGER keeps only the error calls and drops
 * info, debug, verbose and warning calls. setLogger and setAvailable replace activeLogger, and
 * every later static call goes to the new logger. isAvailable reports whether the error-only
 * logger is the current one, and static overloads without a tag fill in TAG before delegating.
 */
package com.bravebex.infrastructure;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

public class FdLog {
    /**
     * Tag used whenever an overload takes no tag, both in the static methods and inside the
     * built-in loggers.
     */
    private static final String TAG = "BRAVEBEX";
    /**
     * Backend contract: each method matches a level of android.util.Log, with overloads that leave
     * out the tag or the throwable.
     */
    public interface Logger{
        void i(String message);

        void i(String tag, String message);

        void i(String tag, String message, Throwable tr);

        void e(String message, Throwable tr);

        void e(Throwable tr);

        void e(String message);

        void e(String tag, String message);

        void e(String tag, String message, Throwable tr);

        void d(String message);

        void d(String tag, String message);

        void d(String tag, String message, Throwable tr);

        void v(String tag, String message);

        void v(String tag, String message, Throwable tr);

        void w(String message);

        void w(String tag, String message);

        void w(String tag, Throwable tr);

        void w(String tag, String message, Throwable tr);
    }

    /**
     * Error-only logger: the i, d, v and w methods have empty bodies, so after setAvailable(false)
     * those calls produce no output at all.
     */
    public static final Logger ERROR_LOGGER = new Logger() {
        @Override
        public void i(final String message) {

        }

        @Override
        public void i(final String tag, final String message) {

        }

        @Override
        public void i(final String tag, final String message, final Throwable tr) {

        }

        @Override
        public void e(final String message, final Throwable tr) {
            Log.e(TAG, message, tr);
            // Besides the Log entry, the trace also goes to standard error; tr is dereferenced
            // here, so a null throwable throws NullPointerException.
            tr.printStackTrace();
        }

        @Override
        public void e(final Throwable tr) {
            // Only the throwable's toString, its class and message, goes to Log; the full trace is
            // printed separately on the next line.
            Log.e(TAG, tr.toString());
            tr.printStackTrace();
        }

        @Override
        public void e(final String message) {
            Log.e(TAG, message);
        }

        @Override
        public void e(final String tag, final String message) {
            Log.e(tag, message);
        }

        @Override
        public void e(final String tag, final String message, final Throwable tr) {
            Log.e(tag, message, tr);
            tr.printStackTrace();
        }

        @Override
        public void d(final String message) {

        }

        @Override
        public void d(final String tag, final String message) {

        }

        @Override
        public void d(final String tag, final String message, final Throwable tr) {

        }

        @Override
        public void v(final String tag, final String message) {

        }

        @Override
        public void v(final String tag, final String message, final Throwable tr) {

        }

        @Override
        public void w(final String message) {

        }

        @Override
        public void w(final String tag, final String message) {

        }

        @Override
        public void w(final String tag, final Throwable tr) {

        }

        @Override
        public void w(final String tag, final String message, final Throwable tr) {

        }
    };
    /**
     * Full logger, used at start-up and as the fallback for setLogger(null); calls that carry a
     * throwable also print its stack trace to standard error.
     */
    public static final Logger DEFAULT_LOGGER = new Logger() {
        @Override
        public void i(final String message) {
            // Delegates to the two-argument overload so the default tag is applied in one place.
            i(TAG, message);
        }

        @Override
        public void i(final String tag, final String message) {
            Log.i(tag, message);
        }

        @Override
        public void i(final String tag, final String message, final Throwable tr) {
            Log.i(tag, message, tr);
        }

        @Override
        public void e(final String message, final Throwable tr) {
            Log.e(TAG, message, tr);
            tr.printStackTrace();
        }

        @Override
        public void e(final Throwable tr) {
            Log.e(TAG, tr.toString());
            tr.printStackTrace();
        }

        @Override
        public void e(final String message) {
            Log.e(TAG, message);
        }

        @Override
        public void e(final String tag, final String message) {
            Log.e(tag, message);
        }

        @Override
        public void e(final String tag, final String message, final Throwable tr) {
            Log.e(tag, message, tr);
            tr.printStackTrace();
        }

        @Override
        public void d(final String message) {
            Log.d(TAG, message);
        }

        @Override
        public void d(final String tag, final String message) {
            Log.d(tag, message);
        }

        @Override
        public void d(final String tag, final String message, final Throwable tr) {
            Log.d(tag, message, tr);
            tr.printStackTrace();
        }

        @Override
        public void v(final String tag, final String message) {
            Log.v(tag, message);
        }

        @Override
        public void v(final String tag, final String message, final Throwable tr) {
            Log.v(tag, message, tr);
            tr.printStackTrace();
        }

        @Override
        public void w(final String message) {
            w(TAG, message);
        }

        @Override
        public void w(final String tag, final String message) {
            Log.w(tag, message);
        }

        @Override
        public void w(final String tag, final Throwable tr) {
            Log.w(tag, tr);
            tr.printStackTrace();
        }

        @Override
        public void w(final String tag, final String message, final Throwable tr) {
            Log.w(tag, message, tr);
            tr.printStackTrace();
        }
    };


    /**
     * Never null: it starts at DEFAULT_LOGGER, and both setLogger and setAvailable store a
     * non-null logger, so the static methods call it without checks.
     */
    @NonNull
    private static Logger activeLogger = DEFAULT_LOGGER;

    public static void i(final String message) {
        i(TAG, message);
    }


    public static void i(final String tag, final String message) {
        activeLogger.i(tag, message);
    }

    public static void setLogger(@Nullable final Logger logger) {
        // Passing null restores DEFAULT_LOGGER instead of storing null, which keeps activeLogger
        // non-null.
        activeLogger = (logger == null) ? DEFAULT_LOGGER : logger;
    }

    public static void setAvailable(final boolean isAvailable) {
        // Discards any custom logger set through setLogger; for example, setAvailable(true) after
        // setLogger(custom) leaves DEFAULT_LOGGER active, not the custom one.
        activeLogger = isAvailable ? DEFAULT_LOGGER : ERROR_LOGGER;
    }

    public static boolean isAvailable(){
        // Compares identity with ERROR_LOGGER only, so a custom logger counts as available even if
        // it drops every call.
        return activeLogger != ERROR_LOGGER;
    }

    public static void i(final String tag, final String message, final Throwable tr) {
        activeLogger.i(tag, message, tr);
    }

    public static void e(final String message, final Throwable tr) {
        // Routes to the three-argument Logger.e with TAG rather than to Logger.e(String,
        // Throwable), so a custom logger receives the tag explicitly.
        activeLogger.e(TAG, message, tr);
    }

    /**
     * Resolves to Logger.e(String, Throwable) with TAG as the message, not to Logger.e(Throwable).
     * With DEFAULT_LOGGER the line reads "BRAVEBEX" plus the trace, not tr.toString().
     */
    public static void e(final Throwable tr) {
        activeLogger.e(TAG, tr);
    }

    public static void e(final String message) {
        // Calls the two-string Logger.e with TAG as the tag and message as the text.
        activeLogger.e(TAG, message);
    }

    public static void e(final String tag, final String message) {
        activeLogger.e(tag, message);
    }

    public static void e(final String tag, final String message, final Throwable tr) {
        activeLogger.e(tag, message, tr);
    }

    public static void d(final String message) {
        // Under ERROR_LOGGER this debug call ends in an empty method and produces nothing.
        activeLogger.d(TAG, message);
    }

    public static void d(final String tag, final String message) {
        activeLogger.d(tag, message);
    }

    public static void d(final String tag, final String message, final Throwable tr) {
        activeLogger.d(tag, message, tr);
    }

    public static void v(final String tag, final String message) {
        activeLogger.v(tag, message);
    }

    public static void v(final String tag, final String message, final Throwable tr) {
        activeLogger.v(tag, message, tr);
    }

    public static void w(final String message) {
        // Reuses the static two-argument w, so the call reaches activeLogger by the same path as a
        // tagged warning.
        w(TAG, message);
    }

    public static void w(final String tag, final String message) {
        activeLogger.w(tag, message);
    }

    public static void w(final String tag, final Throwable tr) {
        // Under DEFAULT_LOGGER this writes the throwable with Log.w(tag, tr) and also prints its
        // trace to standard error.
        activeLogger.w(tag, tr);
    }

    public static void w(final String tag, final String message, final Throwable tr) {
        activeLogger.w(tag, message, tr);
    }
}
