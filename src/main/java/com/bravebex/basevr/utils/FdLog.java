/*
 * Routes every static logging call through one replaceable Logger held in a static field, so
 * callers never reach android.util.Log directly. DEFAULT_LOGGER forwards each level to Log, while
 * ERROR_LOGGER keeps only error output and silently drops info, debug, verbose and warning calls.
 * setAvailable switches between these two built-in loggers, setLogger installs any implementation,
 * and isAvailable reports which mode is active. Static methods that take no tag supply BRAVEBEX
 * themselves before delegating, so the installed logger receives tagged calls.
 */
package com.bravebex.basevr.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

public class FdLog {

    /**
     * Installed by setAvailable(false). Its info, debug, verbose and warning methods have empty
     * bodies, so only the e variants produce output, and those behave the same as in
     * DEFAULT_LOGGER.
     */
    public static final Logger ERROR_LOGGER = new Logger() {

        @Override
        public void i(String message) {
        }

        @Override
        public void i(String tag, String message) {
        }

        @Override
        public void i(String tag, String message, Throwable throwable) {
        }

        // The tag argument is logged as the message under the BRAVEBEX tag. FdLog.e(Throwable)
        // reaches this overload with BRAVEBEX as the tag, so the message is BRAVEBEX too.
        @Override
        public void e(String tag, Throwable t) {
            Log.e("BRAVEBEX", tag, t);
            t.printStackTrace();
        }

        @Override
        public void e(Throwable t) {
            Log.e("BRAVEBEX", t.toString());
            t.printStackTrace();
        }

        @Override
        public void e(String error) {
            Log.e("BRAVEBEX", error);
        }

        @Override
        public void e(String tag, String error) {
            Log.e(tag, error);
        }

        @Override
        public void e(String tag, String error, Throwable throwable) {
            Log.e(tag, error, throwable);
            throwable.printStackTrace();
        }

        @Override
        public void d(String message) {
        }

        @Override
        public void d(String tag, String message) {
        }

        @Override
        public void d(String tag, String message, Throwable throwable) {
        }

        @Override
        public void v(String tag, String error) {
        }

        @Override
        public void v(String tag, String message, Throwable throwable) {
        }

        @Override
        public void w(String warning) {
        }

        @Override
        public void w(String tag, String warning) {
        }

        @Override
        public void w(String tag, Throwable warning) {
        }

        @Override
        public void w(String tag, String warning, Throwable throwable) {
        }

    };

    /**
     * Default logger: every level goes to Log, and single-argument calls use the BRAVEBEX tag.
     * Calls carrying a throwable also print its stack trace to System.err, except the info
     * variant.
     */
    public static final Logger DEFAULT_LOGGER = new Logger() {

        @Override
        public void i(String message) {
            // Delegates to this logger's own two-argument i, which supplies the BRAVEBEX tag
            // before reaching Log.i.
            i("BRAVEBEX", message);
        }

        @Override
        public void i(String tag, String message) {
            Log.i(tag, message);
        }

        @Override
        public void i(String tag, String message, Throwable throwable) {
            Log.i(tag, message, throwable);
        }

        @Override
        public void e(String tag, Throwable t) {
            Log.e("BRAVEBEX", tag, t);
            t.printStackTrace();
        }

        @Override
        public void e(Throwable t) {
            // Only t.toString(), the class name and message, goes into the log entry without a
            // trace; the full stack trace is written to System.err instead.
            Log.e("BRAVEBEX", t.toString());
            t.printStackTrace();
        }

        @Override
        public void e(String error) {
            Log.e("BRAVEBEX", error);
        }

        @Override
        public void e(String tag, String error) {
            Log.e(tag, error);
        }

        @Override
        public void e(String tag, String error, Throwable throwable) {
            // Log.e stores the throwable's trace in the log entry, and printStackTrace writes it
            // again to System.err, so the throwable passed here must be non-null.
            Log.e(tag, error, throwable);
            throwable.printStackTrace();
        }

        @Override
        public void d(String message) {
            Log.d("BRAVEBEX", message);
        }

        @Override
        public void d(String tag, String message) {
            Log.d(tag, message);
        }

        @Override
        public void d(String tag, String message, Throwable throwable) {
            Log.d(tag, message, throwable);
            // Debug and verbose calls that carry a throwable also echo the trace to System.err, so
            // under DEFAULT_LOGGER even debug exceptions show up there.
            throwable.printStackTrace();
        }

        @Override
        public void v(String tag, String error) {
            Log.v(tag, error);
        }

        @Override
        public void v(String tag, String message, Throwable throwable) {
            Log.v(tag, message, throwable);
            throwable.printStackTrace();
        }

        @Override
        public void w(String warning) {
            w("BRAVEBEX", warning);
        }

        @Override
        public void w(String tag, String warning) {
            Log.w(tag, warning);
        }

        @Override
        public void w(String tag, Throwable warning) {
            // This Log.w overload takes no message text and logs only the throwable under the tag.
            Log.w(tag, warning);
            warning.printStackTrace();
        }

        @Override
        public void w(String tag, String warning, Throwable throwable) {
            Log.w(tag, warning, throwable);
            throwable.printStackTrace();
        }

    };

    /**
     * Never null: setLogger maps null to DEFAULT_LOGGER and setAvailable assigns only one of the
     * two built-in loggers, so every static method can call through it without a check.
     */
    @NonNull
    private static Logger logger = DEFAULT_LOGGER;

    public static void i(String message) {
        FdLog.i("BRAVEBEX", message);
    }

    public static void i(String tag, String message) {
        logger.i(tag, message);
    }

    public static void setLogger(@Nullable Logger logger) {
        // A null argument restores DEFAULT_LOGGER rather than disabling logging; use
        // setAvailable(false) to silence non-error output.
        FdLog.logger = logger != null ? logger : DEFAULT_LOGGER;
    }

    public static void setAvailable(boolean available) {
        // Overwrites any logger set through setLogger: true restores DEFAULT_LOGGER and false
        // installs ERROR_LOGGER, so a custom logger is replaced either way.
        logger = available ? DEFAULT_LOGGER : ERROR_LOGGER;
    }

    public static boolean isAvailable() {
        // Identity comparison, so this is false only while ERROR_LOGGER is installed; a custom
        // logger from setLogger counts as available even if it discards everything.
        return logger != ERROR_LOGGER;
    }

    public static void i(String tag, String message, Throwable throwable) {
        logger.i(tag, message, throwable);
    }

    /**
     * Routed to the logger's three-argument e with BRAVEBEX as the tag, so the tag given here
     * becomes the message text.
     */
    public static void e(String tag, Throwable t) {
        logger.e("BRAVEBEX", tag, t);
    }

    /**
     * Resolves to the logger's e(String, Throwable) with BRAVEBEX as the tag argument.
     */
    public static void e(Throwable t) {
        logger.e("BRAVEBEX", t);
    }

    public static void e(String error) {
        // For example, e("disk full") reaches the logger as e("BRAVEBEX", "disk full"), which both
        // built-in loggers pass to Log.e unchanged.
        logger.e("BRAVEBEX", error);
    }

    public static void e(String tag, String error) {
        logger.e(tag, error);
    }

    public static void e(String tag, String error, Throwable throwable) {
        logger.e(tag, error, throwable);
    }

    public static void d(String message) {
        logger.d("BRAVEBEX", message);
    }

    public static void d(String tag, String message) {
        logger.d(tag, message);
    }

    public static void d(String tag, String message, Throwable throwable) {
        logger.d(tag, message, throwable);
    }

    public static void v(String tag, String error) {
        logger.v(tag, error);
    }

    public static void v(String tag, String error, Throwable throwable) {
        logger.v(tag, error, throwable);
    }

    public static void w(String warning) {
        FdLog.w("BRAVEBEX", warning);
    }

    public static void w(String tag, String warning) {
        logger.w(tag, warning);
    }

    public static void w(String tag, Throwable warning) {
        logger.w(tag, warning);
    }

    public static void w(String tag, String warning, Throwable throwable) {
        logger.w(tag, warning, throwable);
    }

    /**
     * FdLog itself only calls the two- and three-argument forms, including e(String, Throwable).
     */
    public interface Logger {
        void i(String message);

        void i(String tag, String message);

        void i(String tag, String message, Throwable throwable);

        void e(String tag, Throwable t);

        void e(Throwable t);

        void e(String error);

        void e(String tag, String error);

        void e(String tag, String error, Throwable throwable);

        void d(String message);

        void d(String tag, String message);

        void d(String tag, String message, Throwable throwable);

        void v(String tag, String error);

        void v(String tag, String message, Throwable throwable);

        void w(String warning);

        void w(String tag, String warning);

        void w(String tag, Throwable warning);

        void w(String tag, String warning, Throwable throwable);
    }
}
