/*
 * Logs to standard output and to a shared log file through the static PrintWriter out.
 * Constructing a Logger decides whether logging stays enabled, based on debugMode and whether the
 * file opens. A Logger must be constructed before any logging call, because enabled starts true
 * while out is still null. Trace calls also require traceEnabled, which is off by default.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

class Logger {
    private static boolean enabled = true;

    static void debugPrint(String message) {
            if(!enabled) {
                return;
            } else {
                // Echoes to the console, then writeLog sends the same text to the file.
                System.out.println(message);
                System.out.flush();
                writeLog(message);
                return;
            }
    }

    /**
     * With debugMode off, or when the log file cannot be opened, every later log call becomes a
     * no-op. Otherwise the log file is opened anew, replacing earlier contents.
     */
    Logger(String name) {
		if(!AppUtil.debugMode) {
			enabled = false;
			return;
		}

        // Prints the debug flag to the console only, bypassing the file.
        System.out.println("ifdebug" + AppUtil.debugMode);

		try {
            File file = new File("\\wzqlog.log");
            out = new PrintWriter(new FileOutputStream(file));
        }
        catch(Exception e) {
            System.out.println("open log error");
            enabled = false;
        }
    }

    Logger() {
        this("debug");
    }

    static void writeLog(String s) {
        if(!enabled) {
            return;
        } else {
            out.println(s);
            out.flush();
            return;
        }
    }

    /**
     * Writes s without flushing, unlike writeLog.
     */
    static void writeLogIndexed(int i, int j, String s) {
        if (!enabled) {
            return;
        } else {
            out.println(s);
            return;
        }
    }

    /**
     * Prefixes i copies of four spaces, so 2 gives eight spaces and 0 or less gives none. It does
     * not flush.
     */
    static void writeLogIndented(int i, String s) {
        if (!enabled) {
            return;
        } else {
            String indent = "";
            int j = 0;
            do {
                if (j >= i)
                    break;
                indent = indent + "    ";
                j++;
            } while (true);
            out.println(indent + s);
            return;
        }
    }

    static boolean isTraceEnabled() {
        return traceEnabled;
    }

    /**
     * Writes only when both enabled and traceEnabled are true, and flushes each line.
     */
    static void traceLog(String s) {
        if(!enabled) {
            return;
        }

		if(!traceEnabled) {
            return;
        } else {
            out.println(s);
            out.flush();
            return;
        }
    }

    static void traceLogIndented(int i, String s) {
        if(!enabled) {
            return;
        }

        if(!traceEnabled) {
            return;
        } else {
            writeLogIndented(i, s);
            return;
        }
    }

    static PrintWriter out;
	private static boolean traceEnabled = false;

    static void setTraceEnabled(boolean flag) {
        traceEnabled = flag;
    }

    
    /**
     * Can turn logging on only once out exists, so it cannot enable logging before a log file has
     * opened.
     */
    public static void setEnabled(boolean flag) {
        enabled = flag && out != null;
    }

    /**
     * These five methods are aliases: the first three also print to the console, while log and
     * trace write only to the file.
     */
    static void debug(String s) { debugPrint(s); }
    static void info(String s) { debugPrint(s); }
    static void warn(String s) { debugPrint(s); }
    static void log(String s) { writeLog(s); }
    static void trace(String s) { traceLog(s); }
}
