/*
 * Opening-book helpers. They copy the built-in opening moves, replay move lists through
 * GameEngine.child into a SearchNode, and match a position against JosekiBook by turn parity and
 * an accumulated hash. They also write a range of moves as brace-delimited text.
 */
import java.io.PrintWriter;

class JosekiLoader
{
    static byte OPENING_MOVES[][] = { 
		{ 8, 8 }, {9, 7}, {7,9}, {8, 7}, {7, 7}, {9, 9}, {9, 6}, {7, 6}, { 6, 8 }, { 9, 8 }, { 10, 9 } , { 8, 6},{9,11}
    };    

	public static long accumulateHash( long hash, int x, int y, int side ) {
		// Adds the square of x * 1000 + y * 10 + side. Because addition does not depend on order,
		// the same set of moves hashes the same in any order. For example, x 8, y 8 and TURN_MAN
		// (-100) give 7980, which squares to 63680400.
		hash += (x * 1000 + y * 10 + side ) * ( x * 1000 + y * 10 + side );
		return hash;
	} 

	public JosekiLoader() {
	}

	/**
	 * Parses the text after the last dot, so "open1.5" gives 5. A name with no dot is parsed
	 * whole, and any parse failure returns 0.
	 */
	public static int parseSuffixNumber( String filename ) {
		int suffix = 0;
		try {
		filename = filename.substring( filename.lastIndexOf(".") + 1, filename.length() );

		suffix = new Integer(filename).intValue();

		} catch ( Exception e ) {

		}

		return suffix;
	}

	/**
	 * s_nMoves needs at least 13 rows of two bytes each, or the copy throws. The method returns
	 * the count of 13.
	 */
	static byte loadOpeningMoves( byte s_nMoves[][] )
	{
       for(byte index = 0; index < JosekiLoader.OPENING_MOVES.length; index++)
       {
           s_nMoves[index][0] = JosekiLoader.OPENING_MOVES[index][0];
           s_nMoves[index][1] = JosekiLoader.OPENING_MOVES[index][1];
           Logger.debugPrint("set " + AppUtil.coordLabel(s_nMoves[index][0], s_nMoves[index][1]));
        }

         return ( byte )JosekiLoader.OPENING_MOVES.length;
    }

    static SearchNode replayMoves( byte side, byte moves[][] ) {
        return replayMovesRange(0, moves.length, side, moves);
    }

    /**
     * Parity uses the absolute index, so even indexes play side and odd indexes play the opponent
     * even when start is odd. An exception returns a fresh node with rtn false. An empty range
     * returns a fresh node with rtn true.
     */
    static SearchNode replayMovesRange( int start, int end, byte side, byte moves[][] ) {
        SearchNode result = new SearchNode();
        SearchNode childNode = new SearchNode();

        try {
            SearchNode seedNode = new SearchNode();

            for( int move = start; move < moves.length && move < end; move++ ) {
                byte x = moves[ move ][ 0 ];
                byte y = moves[ move ][ 1 ];

                if( move % 2 == 0 ) {
					childNode = GameEngine.child( seedNode, side, x, y) ;
                } else {
					childNode = GameEngine.child( seedNode, GameBoard.getOpponentSide( side ), x, y);
                }
                seedNode = childNode;
            }

           
        } catch ( Exception e ) {
            result.rtn = false;
            return result;
        }
        result = childNode;
        result.rtn = true;
        return result;
    }

    /**
     * Linear search that logs the outcome and returns -1 when nothing matches.
     */
    static int indexOfName(String strings[], String s) {
        for(int j = 0; j < strings.length; j++)
            if(strings[j].equals(s)) {
                Logger.debugPrint("match " + s);
                return j;
            }

        Logger.debugPrint("not match " + s);

        return -1;
    }

    /**
     * obj must be a JosekiBook or null, or the cast throws. An entry is considered only when its
     * suffix parity equals the parity of size and its sequence extends past size.
     */
    static int findOpeningMatch(Object obj, String hashKey, int size) {
        JosekiBook josekis = ((JosekiBook)(obj));

        for(int i = 0; i < JosekiBook.name.length; i++) {
            String s = JosekiBook.name [i];

			int suffix = JosekiLoader.parseSuffixNumber( s );
			if( suffix % 2 != size % 2 ) {
				// skip, turn not match
				continue;
			}

			long l = new Long(JosekiBook.CHECKSUMS [i]).longValue();
            if(suffix + JosekiBook.MOVE_SEQUENCES[i].length > size) {
                // Hashes the first size - suffix moves, alternating sides by absolute move parity.
                // For "open1.5" with size 5 the loop runs zero times, so hashKey must equal the
                // stored checksum itself.
                for(int j = 0; j < size - suffix; j++) {
					int side = AppUtil.TURN_MAN;

                    if((j + suffix) % 2 == 0)
						side = AppUtil.TURN_MAN;
                    else
						side = AppUtil.TURN_COMPUTER;

					l = JosekiLoader.accumulateHash( l, JosekiBook.MOVE_SEQUENCES[i][j][0], JosekiBook.MOVE_SEQUENCES[i][j][1], side ); 
				}

                if(hashKey.equals("" + l))
                    return i;
            }
        }

        return -1;
    }

    /**
     * Writes entries i to j - 1 as "{x,y}" joined by commas inside a tab and braces, with no
     * newline. For example, (8,8) and (9,7) give a tab followed by {{8,8},{9,7}}. The index is a
     * byte, so i and j are expected below 128.
     */
    static void writeMoves(int i, int j, JosekiEntry treenodes[], int size, PrintWriter printwriter)
    {
        String s = "";
        boolean flag = false;

		for(byte index = (byte)i; index < j; index = (byte)(index + 1))
        {
            if(flag)
                s = s + ",";
            else
                flag = true;

			s = s + "{" + treenodes[index].current.x + "," + treenodes[index].current.y + "}";
        }

        String s1 = "	{" + s + "}";

        try {
            printwriter.print(s1);
        }
        catch(Exception exception)
        {
			Logger.debugPrint("error in write");
		}
	}

	
}
