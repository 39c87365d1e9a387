/*
 * Shared static constants, mutable settings and small helpers used across the program:
 * board-coordinate labels, lenient integer parsing, a checksum over a string's bytes, a debug
 * pause on standard input, sleeping, random numbers and membership tests over byte arrays. Most
 * members are final constants. The non-final fields such as debugMode, cellSize,
 * dialogExtraHeight, ruleUrl and helpUrl act as globals read by other classes; for example,
 * ConfirmDialog adds dialogExtraHeight to its height.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Random;

class AppUtil {

    static int frameSize = 300;
	static String serialNumber = "680104";
	static String rulePageEn = "help202_en.html";
	static String rulePageJp = "help202_jp.html";
	/**
	 * ruleUrl and helpUrl both start on their English values.
	 */
	static String ruleUrl = rulePageEn;
	static String helpUrlJp = "help_url_jp.html";
	static String helpUrlEn = "help_url_en.html";
	static String homePageUrl = "http://www.homepage.example/index.html";
	static String helpUrl = helpUrlEn;
	static int dialogExtraHeight = 0;
	static final boolean FLAG_OFF = false;

    static final byte SCORE_ONE = 1;
    static final byte SCORE_TWO = 2;
    static final byte SCORE_ONE_ALT = 1;
    static final byte TRIM_SCORE = 3;
    static final byte SCORE_FIVE = 5;
    static final byte scoreBonus = 9;
    static final int BASE_TRIM = 6;
    static final int PATTERN_LEN_B = 6;
    static final int MOVE_LIMIT = 18;
    static final int SEARCH_LIMIT = 90;
    /**
     * Gates waitForKey, and Logger's constructor reads it to decide whether logging stays on.
     */
    static boolean debugMode = false;
    /**
     * Columns 1 to 16 map to a letter from columnLabels, and any other column prints as [n]. The
     * row is flipped, so row 15 shows as 1 and row 1 as 15. For example, column 3 and row 4 give
     * "c" + (15 - 4 + 1) = "c12", and column 0 gives "[0]12".
     */
    static String coordName(byte column, byte row) {
        String s = "[" + column + "]";

        if(column - 1 <= 15 && column - 1 >= 0) {
            s = columnLabels[column - 1];
        }
        return "" + s + (15 - row + 1);
	}

    /**
     * Returns 0 for null, empty or non-numeric text, because any exception from the Integer
     * constructor is swallowed; "42" gives 42 and "4x" gives 0.
     */
    static int parseInt(String text) {
		try {
            return new Integer(text);
        }
        catch(Exception e) { }
		return 0;
	}

    /**
     * Sums factor * (b * b + 37) over the bytes of the text in the platform default charset. The
     * inner loop leaves factor at 1 for the first byte and at i * 1373 for each byte i after it.
     * For example, "AB" gives 1 * (65 * 65 + 37) = 4262 plus 1373 * (66 * 66 + 37) = 6031589, for
     * a total of 6035851. The product is formed in int before being widened to long.
     */
    static long hostSerial(String text)
    {
        byte bytes[] = text.getBytes();
		long l = 0L;

        for(int i = 0; i < bytes.length; i++) {
			int factor = 1;

            for(int j = 0; j < i; j++)
                factor = i * 1373;

            l += (long) (factor * (bytes[i] * bytes[i] + 37));
        }

        return l;
    }

    static final boolean FLAG_ON = true;
    static final byte MIN_LEVEL = 1;
	static final int PLY_LIMIT = 10;
	static final int SEARCH_DEPTH_A = 4;
	static final int SEARCH_DEPTH_B = 4;
    static int tryDepth = SEARCH_DEPTH_A;
    static byte defaultDepthB = SEARCH_DEPTH_B;
    static final byte PRIORITY_LOW = 3;
	static final byte PRIORITY_MID = 30;
    static final byte PRIORITY_HIGH = 5;
	static final byte PRIORITY_MAX = 4;

    static final byte PERCENT_FULL = 100;
    static final int CAP_SMALL = 1000;
	static final int CAP_LARGE = 12000;
	static final int STEP_TEN = 10;
    static final int LIMIT_57 = 57;
    static int UNKNOWN = -10000;
    static final int BYTE_RANGE = 256;

    /**
     * Logs the message, then blocks for Enter only when debugMode is on.
     */
    public static void logAndPause(String message) {
		Logger.debugPrint(message);
		waitForKey();
	}

	/**
	 * Returns at once unless debugMode is true. In that case it reads one line from System.in and
	 * ignores any read error, so a debug run stalls here until input arrives.
	 */
	public static void waitForKey() {
        if(!debugMode) {
            return;
        } else {
			System.out.println("Waiting a Key ...");
            try {
                new BufferedReader(new InputStreamReader(System.in)).readLine();
            }
            catch(Exception e) { }
        }
	}

	/**
	 * An interrupt ends the sleep early and is swallowed, so the caller gets no sign of it.
	 */
	public static void sleep(int i) {
		try {
            Thread.sleep(i);
        }
        catch(InterruptedException e) { }
	}

    static final byte KIND_ONE = 1;
    static final byte KIND_TWO = 2;
    static final byte KIND_ONE_ALT = 1;
    static final byte KIND_TWO_ALT = 2;

    /**
     * Yields min through min + range - 1; for example, min 1 and range 6 give 1 to 6. A range of 0
     * makes the % throw ArithmeticException.
     */
    static int randomInRange(int min, int range) {
		Random random = new Random(System.currentTimeMillis());

        return Math.abs(random.nextInt()) % range + min;
	}

    static final byte KIND_ONE_B = 1;
	static final byte SAVE = 2;
    static final byte BOARD_SIZE = 15;
    /**
     * Derived from BOARD_SIZE 15: INNER_SIZE is 13 and CENTER_SIZE is 9.
     */
    static final byte INNER_SIZE = BOARD_SIZE - 2;
    static final byte CENTER_SIZE = INNER_SIZE - 4;
    static final byte LINE_LENGTH = BOARD_SIZE;
    static final byte OFFSET_ONE = 1;
    static final byte TURN_MAN = -100;
    static final byte TURN_COMPUTER = -105;
    static final byte NONE = 0;
    static final byte NO_MOVE = -1;
    static final byte SCORE_LOW = -50;
    static final byte VALUE_20 = 20;
    static final byte VALUE_60 = 60;
    static final byte VALUE_60_ALT = 60;
    static final byte COUNT_TWO = 2;
    static final byte COUNT_TWO_ALT = 2;
    static final byte VALUE_20_ALT = 20;
    static final byte VALUE_50 = 50;
    static final byte VALUE_100 = 100;
    static final byte VALUE_30 = 30;
	static final byte VALUE_50_ALT = 50;
    static final byte VALUE_12 = 12;
    static final byte REAL = -1;
    static final byte VALUE_NEG_TWO = -2;

    /**
     * Checks only the first kind rows of pairs, reading each row as {x, y}. kind must not exceed
     * pairs.length, and a kind of 0 or less gives false.
     */
    static boolean containsPoint(byte x, byte y, byte pairs[][], int kind)
    {
        for(int i = 0; i < kind; i++) {
            if(x == pairs[i][0] && y == pairs[i][1]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Scans only the first size entries, so a match past size is not found.
     */
    static boolean containsByte(byte value, byte values[], int size) {
		for(int i = 0; i < size; i++) {
			if(value == values[i]) {
				return true;
			}
		}

        return false;
    }

    final static int minEvalLimit = -10000;
    final static int MAX_SCORE = 3000;
    final static int timeoutValue = -1500;
	static int cellSize = 20;
    /**
     * Evaluated once at class load while cellSize is 20: 0 - 120 - 50 = -170. Later changes to
     * cellSize do not alter it.
     */
    final static int minScore = 0 - 6 * cellSize - 50;
    final static int DIALOG_MIN_WIDTH = 200;
    final static int SCALE_100 = 100;
    final static int STEP_ONE = 1;
    final static int VALUE_80 = 80;
    final static int DIALOG_BASE_HEIGHT = 120;
    final static int MARGIN_A = 5;
    final static int MARGIN_B = 5;
	final static int MARGIN_WIDE = 40;
    /**
     * Holds 17 letters, a to q, but coordName only reaches indexes 0 to 15.
     */
    final static String columnLabels[] = {
        "a", "b", "c", "d", "e", "f", "g", "h", "i", "j",
        "k", "l", "m", "n", "o", "p", "q"
	};
    /**
     * Skips i, so column 9 labels as "j" here, while columnLabels gives "i".
     */
    final static String COORD_LETTERS_NO_I[] = {
        "a", "b", "c", "d", "e", "f", "g", "h", "j", "k",
        "l", "m", "n", "o", "p", "q"
    };
    /**
     * Narrows both ints to byte, so values outside -128..127 wrap before the lookup.
     */
    static String coordLabel(int i, int j)
    {
        return coordLabel((byte)i, (byte)j);
    }
    /**
     * Uses the same row flip and [n] fallback as coordName, but takes letters from
     * COORD_LETTERS_NO_I; column 9 and row 15 give "j1".
     */
    static String coordLabel(byte column, byte row)
    {
        String s = "[" + column + "]";
        if((column - 1 <= 15) && (column - 1 >= 0))
            s = COORD_LETTERS_NO_I[column - 1];
        return "" + s + (15 - row + 1);
    }
    /**
     * Both are aliases of coordName, so their labels include the letter i.
     */
    static String pointName(byte column, byte row) { return coordName(column, row); }
    static String positionName(byte column, byte row) { return coordName(column, row); }
}
