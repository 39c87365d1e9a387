/*
 * Per-cell evaluation for a board of Squares that share one grid and GameBoard. Each square has
 * eight Line spokes, one per direction of DELTA_X/DELTA_Y, and one packed state per axis in
 * fourStates: the low four bits give a level, 16 marks an open line, and 15 alone marks a dead
 * axis. updateDirection rebuilds one axis from its two opposing spokes and nearby squares, scores
 * it through GameBoard.scoreTable and calls updateTotal. updateTotal folds the best two axis
 * scores and positionBonus into total. The other predicates only read that state.
 */
import java.awt.Color;

class Square implements Cloneable
{
    private GameBoard board;
    private byte boardSize;

    private Square[][] grid;
    private byte row, col;
    private byte side;



      /**
       * Spoke i and spoke i+4 lie on the same axis in opposite directions.
       */
      Line   spokes[] = new Line[8];
      short  totals[] = new short[4];

      static final byte STATE_DEAD = 15, STATE_OPEN = 16;

      static final byte DIR8_0 = 0, DIR8_1 = 1, DIR8_2 = 2, DIR8_3 = 3, DIR8_4 = 4, DIR8_5 = 5, DIR8_6 = 6, DIR8_7 = 7;

      /**
       * Direction i moves the row by DELTA_X[i] and the column by DELTA_Y[i]; entries i and i+4
       * are negatives of each other, e.g. (1,0) and (-1,0).
       */
      static  byte DELTA_X[] = {1,1,0,
                            -1,-1,-1,0,1};
      static  byte DELTA_Y[] = {0,-1,-1,-1,
                            0,1,1,1};


      byte[] fourStates = new byte[4];

      int total = 0;

      public Color  color;

      public short moveNumber = 0;

    //------------------------------------------------------------
    //------------------------------------------------------------
    //------------------------------------------------------------
      static final byte DIR4_0 = 0, DIR4_1 = 1, DIR4_2 = 2, DIR4_3 = 3;


        //------------------------------------------------------------
    //------------------------------------------------------------
    //------------------------------------------------------------
    Square() {

      for (byte td = 0; td < 8; td++)
	      spokes[td] = new Line();

    }

    /**
     * Rows and columns run 1..boardSize here. Example on boardSize 15 at row 8, column 3: the edge
     * distances are 7 and 2, so positionBonus is 27; a corner gives 0.
     */
    Square(GameBoard b, byte pos, byte r, byte c, Square [][] g)
    {
	row = r;
	col = c;
	board = b;
	boardSize = b.boardSize;
	grid = g;
	side = pos;

	for(byte i = 0; i < 4; i++)
	    totals[i] = 0;

	for (byte td = 0; td < 8; td++)
	    spokes[td] = new Line();

        // distance to the nearest edge in tens, distance to the other nearest edge in units
        positionBonus = (byte)(Math.min(Math.min(r - 1, boardSize - r), Math.min(c - 1, boardSize - c)) * 10 +
                           Math.max(Math.min(r - 1, boardSize - r), Math.min(c - 1, boardSize - c)));
    }


    /**
     * These threshold tests compare total with scoreTable entries, and the Double variants compare
     * it with twice the entry; belowDoubleStage6 negates a twice-entry test.
     */
    boolean reachedStage1()
    {
        if (total >=  GameBoard.scoreTable[1])
        {
            return true;
        }
        return false;
    } 




    boolean reachedDoubleStage2()
    {
        if (total >= GameBoard.scoreTable[2] * 2)
        {
            return true;
        }
        return false;
    }
    /**
     * 判断总价值是否不小于棋谱价值4的两倍
     */
     boolean reachedDoubleStage4()
    {
        if (total >= 2 * GameBoard.scoreTable[4])
        {
            return true;
        }
        return false;
    }

    boolean reachedStage6()
    {
        if (total >= GameBoard.scoreTable[6])
        {
            return true;
        }
        return false;
    }

    boolean belowDoubleStage6()
    {
        if (total >= 2 * GameBoard.scoreTable[6])
        {
            return false;
        }
        return true;
    }



    boolean reachedStage8()
    {
        if (total >= GameBoard.scoreTable[8])
        {
            return true;
        }
        return false;
    }

    boolean reachedStage9()
    {
        if (total >= GameBoard.scoreTable[9])
        {
            return true;
        }
        return false;
    }

    boolean reachedStage10()
    {
        if (total >= GameBoard.scoreTable[10])
        {
            return true;
        }
        return false;
    }

    boolean reachedStage12()
    {
        if (total >= GameBoard.scoreTable[12])
        {
            return true;
        }
        return false;
    }




    boolean isAtTotal(byte i){
        if (total == i)
            return true;
        return false;
    }

    /**
     * Reverses any of the eight directions, e.g. 6 gives 2; opposite skips the modulo and stays in
     * range only for 0..3.
     */
    public static byte oppositeMod8(byte i)
    {
	    return (byte)((i + 4) % 8);
    }

    public static byte opposite(byte i)
    {
	    return (byte)(i + 4);
    }

    /**
     * Folds eight directions onto four axes: 1 and 5 both give 1.
     */
    public static byte fourIndex(byte i)
    {
	    return (byte)(i % 4);
    }


     //确保值保持在一定的范围
    public  static byte normalize(int i)
    {
	    return normalize((byte)i);
    }

    /**
     * Keeps 0..6 and 8; negatives become 0, 7 becomes 5, and values above 8 become 8 if even, else
     * 5. Example: 9 gives 5, 12 gives 8.
     */
    public  static byte normalize(byte i)
    {
    	if ((i >= 0) && (i < 7))
    	    return i;

    	if (i < 0) {
    	    i = 0;
    	}
    	if (i > 8)
    	{
    	    if ((i/2)*2 == i)
    		i = 8;
    	    else
    		i = 7;
    	}

    	if (i == 7) {
    	    i = 5;
    	}

    	return i;
    }
	
    public static byte deltaX(int i)
    {
	return deltaX((byte)i);
    }


    public static byte deltaX(byte i)
    {
	return DELTA_X[i];
    }

    public static byte deltaY(int i)
    {
	return deltaY((byte)i);
    }

     public static byte deltaY(byte i)
    {
	return DELTA_Y[i];
    }



   /**
    * Indices 0 and boardSize+1 count as inside, so the grid carries a one-cell border.
    */
   boolean isOutside(byte r, byte c)
    {
	if ((r >= 0) && (c >= 0) && (r <= boardSize + 1) && (c <= boardSize + 1))
	    return false;
	else
	    return true;
    }


    /**
     * Produces a scoreTable index 0..16: negatives become 0, and values above 16 become 16 when
     * i/2 is even or 14 when it is odd, e.g. 17 gives 16 and 18 gives 14.
     */
    private static byte  clampScore(byte i)
    {
	if  ((i > 16) && ((i/2/2)*2 == i/2))
	    i = 16;
	if ((i > 16) && ((i/2/2)*2 != i/2))
	    i = 14;
	if (i < 0)
	    i = 0;
	return i;
    }



    /**
     * Largest of the five, except that a largest of 7 is reported as 6 when the second or third
     * largest is 6. Example: (7,3,6,0,0) sorts to 7,6,3,0,0 and yields 6; (7,7,2,0,0) yields 7.
     */
    private static byte combineFive(byte v1, byte v2, byte v3, byte v4, byte v5)
    {
		byte i;


		if (v2 > v1)	i = v2;
		else			i = v1;

		if (v3 > i)		i = v3;
		if (v4 > i)		i = v4;
		if (v5 > i)		i = v5;

	if (i != 7)
	    return i;

	// The largest value is 7; a 6 among the next two values is preferred.
	int v[] = new int[5];

	v[0] = v1;
	v[1] = v2;
	v[2] = v3;
	v[3] = v4;
	v[4] = v5;


	// Find the largest values
	sortDescending(v);

	if ((v[0] == 7) && ((v[1] == 6) || (v[2] == 6)))
	    return 6;

	return (byte)v[0];
    }

    private static void sortDescending(int v[])
    {
	for (byte i = 0; i < v.length; i++)
	    for (byte j = 0; j < v.length - i - 1; j++)
		if (v[j] < v[j + 1]) {
		    int t = v[j];
		    v[j] = v[j + 1];
		    v[j + 1] = t;
		}
    }
//----------------------------------------------------------------------------------
  //Interface to grid by other routines
  //----------------------------------------------------------------------------------


    static byte lowNibble(byte b)
    {
	// Maps 15 (and 31) to -1 so a dead axis fails every at-least test below; e.g. 0x13 gives 3.
	if (b%16 == 0xf)
	    return -1;
	return (byte)(b%16);
    }


   public byte evaluate()

    {
	return board.getFoulKind(side, row, col, grid);
    }

    //----------------------------------------------------------------------------------
  //Methods in terms of directions
  //----------------------------------------------------------------------------------
    boolean isAtLeastOne(byte td)
    {
	// The level tests read only the low nibble, so open and closed lines of one level behave
	// alike.
	if (lowNibble(fourStates[td]) >= 1)
	    return true;
	else
	    return false;
    }

    boolean isAtLeastThree(byte td)
    {
	if (lowNibble(fourStates[td]) >= 3)
	    return true;
	else
	    return false;
    }

      boolean isAtLeastFive(byte td)
    {
	if (lowNibble(fourStates[td]) >= 5)
	    return true;
	else
	    return false;
    }

    boolean isAtLeastSeven(byte td)
    {
	if (lowNibble(fourStates[td]) >= 7)
	    return true;
	else
	    return false;
    }

    boolean isBelowFive(byte td)
    {
	if (lowNibble(fourStates[td]) < 5)
	    return true;
	else
	    return false;
    }


    boolean isBelowEight(byte td)
    {
	if (lowNibble(fourStates[td]) < 8)
	    return true;
	else
	    return false;
    }

    boolean isDeadLine(byte td)
    {
	if (lowNibble(fourStates[td]) < 0)
	    return true;
	else
	    return false;
    }

    boolean allBelowOne()
    {
	for (byte j = 0; j < 4; j++)
	    if (isAtLeastOne(j))
		return false;

	return true;
    }

    boolean hasAtLeastThree()
    {
	for (byte j = 0; j < 4; j++)
	    if (isAtLeastThree(j))
		return true;

	return false;
    }

    boolean anyAtLeastFive()
    {
	for (byte j = 0; j < 4; j++)
	    if (lowNibble(fourStates[j]) >= 5)
		return true;

	return false;
    }

    boolean noThreeBelowFive()
    {
	for (byte j = 0; j < 4; j++)
	    if (!isAtLeastFive(j) && isAtLeastThree(j))
		return false;

	return true;
    }

    /**
     * Quiet means no axis at level 3 or more and no open axis at level 1 or more.
     */
    boolean isQuiet()
    {
	for (byte j = 0; j < 4; j++) {
	    if (isAtLeastThree(j))
		return false;
	    if (isAtLeastOne(j) && isOpenLine(j))
		return false;
	}

	return true;
    }

    boolean hasTwoOpenLines()
    {
	byte numOpen = 0;

	for (byte j = 0; j < 4; j++)
	    if (isAtLeastOne(j) && isOpenLine(j))
		numOpen++;

	if (numOpen >= 2)
	    return true;
	else
	    return false;
    }

      boolean hasTwoOpenTriples()
    {
	byte numTriples = 0;

	for (byte j = 0; j < 4; j++)
	    if (isAtLeastThree(j) && isOpenLine(j))
		numTriples++;

	if (numTriples >= 2)
	    return true;
	else
	    return false;
    }

    /**
     * Strictly above 16: open level 0 (0x10) is not treated as open.
     */
    boolean isOpenLine(byte td)
    {
	    if (fourStates[td] > 16)
	        return true;
	    else
	        return false;
    }



      /**
       * Compares depth14 and depth15 of the two opposing spokes with six fixed combinations, with
       * the mixed ones listed in both orders; dir must be 0..3 so opposite(dir) indexes spokes.
       */
      boolean isDoubleFourInLine(byte dir)
    {
	Line l1 = spokes[dir];
	Line l2 = spokes[opposite(dir)];

	if (((l1.depth14 == 2) && (l1.depth15 == 3) && (l2.depth14 == 2) && (l2.depth15 == 3)) ||
	    ((l1.depth14 == 0) && (l1.depth15 == 1) && (l2.depth14 == 4) && (l2.depth15 == 5)) ||
	    ((l2.depth14 == 0) && (l2.depth15 == 1) && (l1.depth14 == 4) && (l1.depth15 == 5)) ||
	    ((l1.depth15 == 3) && (l1.depth14 == 0) && (l2.depth14 == 2) && (l2.depth15 == 5)) ||
	    ((l1.depth15 == 5) && (l1.depth14 == 2) && (l2.depth14 == 0) && (l2.depth15 == 3)) ||
	    ((l1.depth14 == 0) && (l1.depth15 == 5) && (l2.depth14 == 0) && (l2.depth15 == 5)))
	    return true;

	return false;
    }

    boolean hasSpokeOfLengthOne()
    {
	for (byte i = 0; i < 8; i++)
	    if (spokes[i].depth16 == 1)
		return true;

	return false;
    }

    //----------------------------------------------------------------------------------
  //Ranked ordering of moves
  //----------------------------------------------------------------------------------


      byte dirIndex;

      Line dirSpoke;
      Line oppositeSpoke;
      byte previousState;

       byte [] fourPending = new byte[4];


     /**
      * Rebuilds axis i mod 4. A closed update (isOpen false) derives a new level through
      * combineFive, and an open one keeps the pending level. Spoke lengths then drop the open flag
      * or kill the axis. Level 2 or 0 may be raised by a same-side square three cells away; when
      * alt is set, this happens only if the previous state was 0x11.
      */
     void updateDirection(byte i, byte currentRow, byte currentCol, boolean isOpen, boolean alt) {

	dirIndex = fourIndex(i);
	// A dead axis is never revived here.
	if (lowNibble(fourStates[dirIndex]) < 0)
	    return;

	dirSpoke = spokes[dirIndex];
	oppositeSpoke = spokes[opposite(dirIndex)];

	previousState = fourStates[dirIndex];

	if (!isOpen) {

	    byte combineType;
	    // Without depth15 on this side, the opposite spoke's depth15 becomes the level as it is.
	    if (dirSpoke.depth15 == 0)

		combineType = oppositeSpoke.depth15;
	    else

		combineType = combineFive(normalize((byte)(dirSpoke.depth14 + oppositeSpoke.depth15)),
					 normalize((byte)(dirSpoke.depth14 + oppositeSpoke.depth14)),
					 normalize((byte)(dirSpoke.depth15 + oppositeSpoke.depth14)),
					 normalize(dirSpoke.depth15),
					 normalize(oppositeSpoke.depth15));

	    fourPending[dirIndex] = (byte)(combineType + 16);                     //自己的方向值.

       } else {
	    fourPending[dirIndex] = (byte)(lowNibble(fourPending[dirIndex]) + 16);
	}

	// Example: depth16 values of 3 and 2 sum to 5 and kill the axis; 4 and 2 sum to 6, so the axis
	// stays alive but loses the open flag below.
	if  (dirSpoke.depth16 + oppositeSpoke.depth16 <= 5) {              //如果两个方向的长度之和小于等于5，认为是死的，会被设置为15
	    fourPending[dirIndex] = 0xf;
	}
	else if ((dirSpoke.depth16 * 2 - Line.openEnds(dirSpoke.depth15) == 2) ||
	    (oppositeSpoke.depth16 * 2 - Line.openEnds(oppositeSpoke.depth15) == 2) || (oppositeSpoke.depth16 + dirSpoke.depth16 <= 6))

	    fourPending[dirIndex] = lowNibble(fourPending[dirIndex]);

	fourStates[dirIndex] = fourPending[dirIndex];

	if (((alt) && (previousState == 0x11)) || (!alt))
	{
	    // Closed level 2: picks the side by dirSpoke.depth14 and becomes open level 1 (0x11) when
	    // the cell three steps away is in bounds, the current cell's spoke that way is longer than
	    // 4, and that square's total equals side.
	    if (fourStates[dirIndex] == 2)
	    {
		byte d;

		if (dirSpoke.depth14 == 2)
		    d = opposite(dirIndex);
		else
		    d = dirIndex;
		byte r = (byte)(currentRow + deltaX(d) * 3);
		byte c = (byte)(currentCol + deltaY(d) * 3);
		if (!isOutside(r, c) && (grid[currentRow][currentCol].spokes[d].depth16 > 4) && (grid[r][c].total == side))
		    fourStates[dirIndex] = 0x11;
	    }
	    else if ((fourStates[dirIndex] == 0x10) || (fourStates[dirIndex] == 0))
	    {
		// Level 0, open or closed: a match three cells away on either side raises it by one, e.g.
		// 0x10 to 0x11.
		byte r, c;
		//------------------------------------------------------
		//这个需要把X,Y最少变为三才行.
		byte d = dirIndex;

		r = (byte)(currentRow + deltaX(d) * 3);
		c = (byte)(currentCol + deltaY(d) * 3);

		byte od = opposite(dirIndex);
		byte orow = (byte)(currentRow + deltaX(od) * 3);
		byte ocol = (byte)(currentCol + deltaY(od) * 3);

		if ((!isOutside(r, c) && (grid[currentRow][currentCol].spokes[d].depth16 > 4) && (grid[r][c].total == side)) ||
		    (!isOutside(orow, ocol) && (grid[currentRow][currentCol].spokes[od].depth16 > 4) && (grid[orow][ocol].total == side)))

		    fourStates[dirIndex] = (byte)(fourStates[dirIndex] + 1);

	    }
	}

	// An unchanged state leaves totals and total as they were.
	if (previousState == fourStates[dirIndex])
	    return;
	//if all states are dead.
	if ((lowNibble(fourStates[dirIndex]) < 0) && (lowNibble(fourStates[DIR4_0]) < 0) &&
	    (lowNibble(fourStates[DIR4_1]) < 0) && (lowNibble(fourStates[DIR4_2]) < 0) &&
	    (lowNibble(fourStates[DIR4_3]) < 0)) {
	    total = -1;
	    return;
	}
	// Index is twice the level, one less when closed: open level 3 (0x13) uses scoreTable[6] and
	// closed level 3 uses [5]; a dead axis gives -3, which is clamped to 0.
	byte ii = (byte)(lowNibble(fourStates[dirIndex]) * 2);
	if (fourStates[dirIndex] < 16)
	    ii--;
	totals[dirIndex] = (short)GameBoard.scoreTable[clampScore(ii)];
	updateTotal();
    }


     /**
      * True whenever total is above -50, including the -1 set when every axis is dead.
      */
     boolean  isEmpty()
     {
     boolean r = false;

	   if (total > -50)
	       r = true;

	   return r;
     }

    /**
     * True when any axis reaches level 8; hasMediumState uses level 5.
     */
    boolean hasHighState()
    {
	if ((lowNibble(fourStates[DIR4_0]) < 8) && (lowNibble(fourStates[DIR4_1]) < 8) &&
	    (lowNibble(fourStates[DIR4_2]) < 8) && (lowNibble(fourStates[DIR4_3]) < 8))
	    return false;
	else
	    return true;
    }

     boolean hasMediumState()
    {
	if ((lowNibble(fourStates[DIR4_0]) < 5) && (lowNibble(fourStates[DIR4_1]) < 5) &&
	    (lowNibble(fourStates[DIR4_2]) < 5) && (lowNibble(fourStates[DIR4_3]) < 5))
	    return false;
	else
	    return true;
    }


      boolean hasStone() {

	for (byte i = 0; i < 8; i++)
	    if (spokes[i].depth14 > 0)
		return true;

	return false;
    }


    byte   positionBonus;

    /**
     * total is the largest line score, plus the largest among the other three, plus positionBonus;
     * ties for the best keep the lowest index.
     */
    void updateTotal()
    {
	short m = totals[0];
	byte mi = 0;

	for (byte i = 1; i < totals.length; i++) {
	    if (totals[i] > m) {
		m = totals[i];
            mi = i;
	    }
	}

	// sm starts at 0, so negative scores never count. Example: totals {40,90,90,10} with
	// positionBonus 27 give best 90 at index 1, second 90 at index 2, and total 207.
	short sm = 0;

	int ti = 0;

	for (byte i = 0; i < totals.length; i++)
	    if ((i != mi) && (totals[i] > sm)) {
		sm = totals[i];
          ti = i;
	    }

	total = m + sm + positionBonus;
    }


    /**
     * Object.clone copies fields shallowly, so the copy shares spokes, totals, fourStates,
     * fourPending and grid; null comes back if cloning throws.
     */
    public Square copy() {
	    try {
	        return (Square)clone();
    	}
	    catch (Exception e) { 
	        return null;
	    }
    }


	/**
     *
     * @param r   r,c为当前棋子点
     * @param c
     * @param dir 方向
     */
    boolean makesFour(byte r, byte c, byte dir)
    {
	// Only levels 5 to 7 qualify. Each side jumps depth14/2+1 cells past this square's run, e.g.
	// depth14 of 4 lands three cells away. It returns false when that square's total is positive
	// and its run, this square's two runs and 2 sum to 10 or more; otherwise it returns true.
	if (isAtLeastFive(dir) && isBelowEight(dir))
	{
	    byte i = dir;
	    Line s = spokes[i];
              byte oi = opposite(dir);
	    byte dr = (byte)(r + deltaX(i) * (s.depth14 / 2 + 1)),
	      dc = (byte)(c + deltaY(i) * (s.depth14 / 2 + 1));

	    if (!isOutside(dr, dc) && (grid[dr][dc].total > 0) && (grid[dr][dc].spokes[i].depth14 + 2 + spokes[i].depth14 +  spokes[oi].depth14 >= 10))
		return false;

          oi = opposite(dir);
	    s = spokes[oi];
          i = dir;
	    dr = (byte)(r + deltaX(oi) * (s.depth14 / 2 + 1));
	    dc = (byte)(c + deltaY(oi) * (s.depth14 / 2 + 1));
	    if (!isOutside(dr, dc) && (grid[dr][dc].total > 0) && (grid[dr][dc].spokes[oi].depth14 + 2 + spokes[oi].depth14 +  spokes[i].depth14 >= 10)) {
	    	return false;
	    }
	    return true;
	}

	return false;
    }

    
    /**
     * Logs each difference and pauses for a key on a fourStates mismatch; returns true in every
     * case.
     */
    public boolean checkEqual(Square daOther)
    {        

	if (total != daOther.total)
	    Logger.log("THIS is not equal in total");
	    
	for (byte th = 0; th < 8; th++)
	    if (!spokes[th].checkEqual(daOther.spokes[th]))
		Logger.log("not equal in dir_eight");
	
	for(byte i = 0; i < 4; i++)
		if (fourStates[i] != daOther.fourStates[i])
        {
			Logger.log("not equal in dir_four");
            AppUtil.waitForKey();
        }

        for (byte i = 0; i < 4; i++)
            if (totals[i] != daOther.totals[i])
                Logger.log("not equal in totals");

	return true;
    }
}
