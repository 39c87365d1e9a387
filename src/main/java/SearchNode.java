/**
 * Holds one search position as two cell-index lists, one per side, each kept in ascending order
 * with its count, together with depth, score and link fields. addCell and removeCell edit a
 * position in place. The copying constructor snapshots a position with a spare slot per side.
 * isSameAs compares positions slot by slot, which relies on that ordering. collectNewCells gathers
 * the cells a node has added beyond a root position, and dumpState logs a position.
 */
public class SearchNode implements Cloneable {

	/**
	 * Counts are compared first so the slot loops stay within both arrays; a count mismatch is
	 * logged.
	 */
	boolean isSameAs(SearchNode a) {
		if ((this.manCount != a.manCount) || (this.computerCount != a.computerCount)) {
               Logger.writeLog("position:" + this.move_count + " depth:" + this.depth + "equal?M:" + this.manCount + ":" + a.manCount + "|C:" + this.computerCount + ":" + a.computerCount);
			return false;

        }
		for (short th = 0 ; th < this.manCount ; th++)
			if (this.man_cells[th] != a.man_cells[th])
				return false;
		for (short th = 0 ; th < this.computerCount ; th++)
			if (this.computer_cells[th] != a.computer_cells[th])
				return false;
		return true;
	}

	short manCount, computerCount;

	byte man_cells[], computer_cells[];

	/**
	 * Tracks man cells only: addCell and removeCell change it just for side -100.
	 */
	byte move_count;

	SearchNode next = null;
	SearchNode previous_bfs = null;

	byte depth;
	boolean rtn;

        /**
         * Side -100 selects the man list, any other value the computer list. Shifts the later
         * slots left over the first match so the list stays packed and ordered; returns false,
         * changing nothing, when the cell is absent.
         */
        boolean removeCell(byte r, byte c, byte side) {

          short count;
          byte theCells[];

	  if (side == -100)
          { count = manCount; theCells = man_cells; }
	  else
	  { count = computerCount; theCells = computer_cells; }

          byte cell_id = (byte)GameController.toIndex(r, c);

          boolean foundIt = false;
          int removeIt = 0;

          for (int th = 0; (!foundIt) && (th < count); th++)
              if (theCells[th] == cell_id)
              {
                  foundIt = true;
                  removeIt = th;
              }

	  if (!foundIt)
	      return false;

	  for (int th = removeIt; th < count - 1; th++)
	      theCells[th] = theCells[th + 1];

	 if (side == -100)
	 {
             manCount--;
         }
         else
             computerCount--;

	  if (side == -100) move_count--;

	  return true;
        }

        /**
         * Works like one step of insertion sort, walking down from the last used slot and moving
         * larger entries up. Example: {3,9,14} plus 10 moves 14 to slot 3, stops at 9 and writes
         * 10 to slot 2. Needs a free slot at index count, which the copying constructor leaves.
         */
        void addCell(byte side, byte r, byte c) {

          short count;
          byte theCells[];

	  if (side == -100)
          { count = manCount; theCells = man_cells; manCount++; }
	  else
	  { count = computerCount; theCells = computer_cells; computerCount++; }

          byte index = (byte)GameController.toIndex(r, c);
          if (count != 0 ) {

              // insert keeping the cells sorted ascending
              for (short th = ((short)(count - 1)); th >= 0; th--) {

                  if (index > theCells[th]) {
                      theCells[th + 1] = index;
                      break;
                  }
                  theCells[th + 1] = theCells[th];

                  // Every stored entry was larger, so the new index goes first.
                  if (th == 0)
                      theCells[th] = index;
            }
          }
          else {

            theCells[0] = index;
        }

		if (side == -100)
			move_count++;
}

        void setLast(Move move) {
            lastX = move.x;
            lastY = move.y;
        }

        SearchNode() {

	  manCount = 0;
          computerCount = 0;
          move_count = 0;
          next = null;
          previous_bfs = null;
          lastX = lastY = 0;
        }

        byte lastX, lastY;

	SearchNode(SearchNode other, boolean r, byte d, int score) {

          move_count = other.move_count;

          lastX = other.lastX;
          lastY = other.lastY;

          manCount = other.manCount;

          computerCount = other.computerCount;

          // One slot beyond each copied count, room for a single addCell per side.
          man_cells = new byte[manCount + 1];
          computer_cells = new byte[computerCount + 1];

          for (short th = 0; th < other.manCount; th++)
              man_cells[th] = other.man_cells[th];

          for (short th = 0; th < other.computerCount; th++)
              computer_cells[th] = other.computer_cells[th];

          rtn = r;
          depth = d;
          value = score;
          next = null;
          previous_bfs = null;
	}
	
	int value;

	/**
	 * Example: -1 becomes 255, so cell indices above 127 decode correctly.
	 */
	public int unsignedValue(byte b)
	   {
	   int a = b;
	   if (a < 0)
		a = 256 + a; 
	   return a;
	   }

 	/**
 	 * depth stops at -1; scores beyond ±2900 move two further out, e.g. 2950 becomes 2952.
 	 */
 	void decayEvaluation()
    {
	if (depth != -1)
	    depth--;

	if(value > 2900)
	    value = value + 2;
	if(value < -2900)
	    value = value - 2;

    }

	/**
	 * Adds nothing unless rtn is set, both sides here are strictly larger than in realRoot, and
	 * every realRoot cell is still present. It then appends each cell that realRoot lacks and that
	 * is not already among the first circle_elements entries, and returns the new count. Example:
	 * root man {10,20}, computer {5}; here man {10,20,35}, computer {5,40} appends 35 and 40.
	 */
	int collectNewCells(SearchNode realRoot, byte oppColor, byte[] cellCircle, int circle_elements) {
		if (!rtn)
			return circle_elements;

		boolean quit = false;
		if ((realRoot.manCount >= this.manCount) || (realRoot.computerCount >= this.computerCount))
			return circle_elements;
		// every cell of the root must still be present

		for (int th = 0; th < realRoot.manCount; th++) {
			boolean foundIt = false;
			for (int s = 0; (!foundIt) && (s < this.manCount); s++)
				if (realRoot.man_cells[th] == this.man_cells[s])
					foundIt = true;
			if (foundIt == false) {
				quit = true;
				break;
			}
		}
		if (quit)
			return circle_elements;

		quit = false;
		for (int th = 0; th < realRoot.computerCount; th++) {
			boolean foundIt = false;
			for (int s = 0; (!foundIt) && (s < this.computerCount); s++)
				if (realRoot.computer_cells[th] == this.computer_cells[s])
					foundIt = true;
			if (foundIt == false) {
				quit = true;
				break;
			}
		}
		if (quit)
			return circle_elements;

		// add the new elements
		for (int th = 0; th < this.manCount; th++) {
			if (!AppUtil.containsByte(this.man_cells[th], cellCircle, circle_elements)) {

				boolean foundIt = false;
				for (int s = 0; (!foundIt) && (s < realRoot.manCount); s++)
					if (realRoot.man_cells[s] == this.man_cells[th])
						foundIt = true;
				if (!foundIt) {
					cellCircle[circle_elements] = this.man_cells[th];
					circle_elements++;
				}
			}

		}
		for (int th = 0; th < this.computerCount; th++) {
			if (!AppUtil.containsByte(this.computer_cells[th], cellCircle, circle_elements)) {

				boolean foundIt = false;
				for (int s = 0; (!foundIt) && (s < realRoot.computerCount); s++)
					if (realRoot.computer_cells[s] == this.computer_cells[th])
						foundIt = true;
				if (!foundIt) {
					cellCircle[circle_elements] = this.computer_cells[th];
					circle_elements++;
				}
			}
		}

		return circle_elements;
	}

	void dumpState() {
		Logger.log("Dump a shot:" + this.rtn);
		Logger.log("realdepth:" + this.depth + "  rtn:" + this.rtn + " evaluation:" + value);

		String mans = "";
		for (int th = 0; th < manCount; th++) {
			int a = unsignedValue(man_cells[th]);
			mans += "(" + AppUtil.coordLabel(GameController.toColumn(a), GameController.toRow(a)) + ")";
		}
		Logger.log("  MAN:" + mans);
		String computers = "";
		for (int th = 0; th < computerCount; th++) {
			int a = unsignedValue(computer_cells[th]);
			computers += "(" + AppUtil.coordLabel(GameController.toColumn(a), GameController.toRow(a)) + ")";

		}
		Logger.log("  COMPUTER:" + computers);

	}
}
