import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * The computer's position memory. It keeps the real game position (the root, fed by addMove) and
 * remembers positions with their results. A node handed in holds only the moves made after the
 * root, so every entry is the whole position root plus node, kept as a SearchNode: rtn is the
 * result, depth the ply it was found at, value its score, lastX/lastY the move that goes with it.
 * Entries are indexed by a hash of their cells, side and kind; positions whose hashes collide are
 * chained through next.
 */
class GameEngine {

	/**
	 * Set only by lookup, and only when it returns something other than -2.
	 */
	byte foundX, foundY;
	int foundScore;
	boolean foundResult;

	/** An entry: a whole position and what the search found there. */
	static class Entry extends SearchNode {
		byte side, kind, limit;
		int round;

		Entry(SearchNode base, boolean result, byte depth, int score) {
			super(base, result, depth, score);
		}
	}

	// Random keys per cell, man cells first, computer cells from 256.
	private static final long[] CELL_KEYS = new long[512];
	static {
		// A fixed seed gives the same keys, and so the same hashes, on every run.
		Random random = new Random(15);
		for (int i = 0; i < CELL_KEYS.length; i++)
			CELL_KEYS[i] = random.nextLong();
	}

	SearchNode root = new SearchNode();
	long rootKey = 0;
	HashMap<Long, Entry> table = new HashMap<Long, Entry>();
	byte maxDepth = 20;
	// Counts setDepth calls: a result that only ran out of depth holds for the search that found it.
	int round = 0;

	/**
	 * The child carries node's rtn, depth and value. The point (0, 0) adds no cell.
	 */
	static SearchNode child(SearchNode node, int side, int x, int y) {
		SearchNode child = new SearchNode(node, node.rtn, node.depth, node.value);
		if (x != 0 || y != 0)
			child.addCell((byte) side, (byte) x, (byte) y);
		return child;
	}

	/**
	 * XOR does not depend on order: the same stones give the same key whatever order they were
	 * played in. No stones give 0.
	 */
	private static long cellsKey(SearchNode node) {
		long key = 0;
		for (int i = 0; i < node.manCount; i++)
			key ^= CELL_KEYS[node.man_cells[i] & 0xFF];
		for (int i = 0; i < node.computerCount; i++)
			key ^= CELL_KEYS[256 + (node.computer_cells[i] & 0xFF)];
		return key;
	}

	/**
	 * rootKey is cellsKey(root), so this is the key of root plus node. Side and kind are mixed in
	 * with odd multipliers so that different searches of one position get different keys.
	 */
	private long key(SearchNode node, int side, int kind) {
		return rootKey ^ cellsKey(node) ^ (side * 0x9E3779B97F4A7C15L) ^ (kind * 0xC2B2AE3D27D4EB4FL);
	}

	// Two cell lists merged in the order SearchNode.addCell keeps (ascending signed bytes).
	private static byte[] merge(byte[] a, int na, byte[] b, int nb) {
		byte[] cells = new byte[na + nb + 1];
		int i = 0, j = 0, k = 0;
		while (i < na || j < nb)
			cells[k++] = (j >= nb || (i < na && a[i] < b[j])) ? a[i++] : b[j++];
		return cells;
	}

	/**
	 * A fresh Entry whose cell lists are new arrays, so later changes to root or node leave it as
	 * it is.
	 */
	private Entry combine(SearchNode node, boolean result, int depth, int score) {
		Entry entry = new Entry(root, result, (byte) depth, score);
		entry.man_cells = merge(root.man_cells, root.manCount, node.man_cells, node.manCount);
		entry.computer_cells = merge(root.computer_cells, root.computerCount, node.computer_cells, node.computerCount);
		entry.manCount = (short) (root.manCount + node.manCount);
		entry.computerCount = (short) (root.computerCount + node.computerCount);
		entry.move_count = (byte) (root.move_count + node.move_count);
		entry.setLast(new Move(node.lastX, node.lastY));
		return entry;
	}

	// True when the sorted list a holds every cell of the sorted list b.
	private static boolean contains(byte[] a, int na, byte[] b, int nb) {
		int i = 0;
		for (int j = 0; j < nb; j++) {
			while (i < na && a[i] < b[j])
				i++;
			if (i == na || a[i] != b[j])
				return false;
			i++;
		}
		return true;
	}

	/**
	 * The entry holds every stone of the root, so the game can still reach it.
	 */
	private boolean extendsRoot(SearchNode e) {
		return contains(e.man_cells, e.manCount, root.man_cells, root.manCount)
				&& contains(e.computer_cells, e.computerCount, root.computer_cells, root.computerCount);
	}

	/**
	 * Entries with colliding keys share a chain; isSameAs tells the positions apart.
	 */
	private Entry find(Long key, SearchNode whole) {
		for (Entry e = table.get(key); e != null; e = (Entry) e.next)
			if (e.isSameAs(whole))
				return e;
		return null;
	}

	void store(SearchNode node, boolean result, int side, int kind, int depth, byte limit, int score) {
		// A search cut off by its clock returns false without a result: such failures are not kept.
		if (depth > maxDepth || (!result && Clock.isExpired()))
			return;
		Entry entry = combine(node, result, depth, score);
		entry.side = (byte) side;
		entry.kind = (byte) kind;
		entry.limit = limit;
		entry.round = round;
		// The key comes from node, not from entry, but it hashes the same cells as the merged
		// entry.
		Long key = Long.valueOf(key(node, side, kind));
		Entry old = find(key, entry);
		if (old != null) {
			// a proven result is not replaced by one that only ran out of depth
			if (old.limit == -1 && limit != -1)
				return;
			// Updated in place, so the entry keeps its spot in the chain.
			old.rtn = result;
			old.depth = entry.depth;
			old.value = score;
			old.lastX = entry.lastX;
			old.lastY = entry.lastY;
			old.limit = limit;
			old.round = round;
			return;
		}
		// The new entry becomes the head; older colliding entries stay reachable through next.
		entry.next = table.get(key);
		table.put(key, entry);
	}

	/**
	 * A proven result (limit -1) is usable at any depth. One that only ran out of depth is usable
	 * in the same search round at the ply it was found or deeper, where less depth is left.
	 */
	byte lookup(SearchNode node, int side, int kind, int depth) {
		// -2 means nothing usable. Checking the key first skips building the merged position when
		// nothing hashed there.
		Long key = Long.valueOf(key(node, side, kind));
		if (!table.containsKey(key))
			return -2;
		Entry e = find(key, combine(node, false, 0, 0));
		// Example: stored at ply 2 with limit 3 in this round, it is found at depth 2 or more and
		// missed at depth 1.
		if (e == null || (e.limit != -1 && (e.round != round || e.depth > depth)))
			return -2;
		foundX = e.lastX;
		foundY = e.lastY;
		foundScore = e.value;
		foundResult = e.rtn;
		return e.limit;
	}

	// The cell an entry adds to the root when that is one stone of side and nothing else, else -1.
	private int addedCell(Entry e, int side) {
		// -100 is the man's side; every other value counts as the computer's.
		boolean man = side == -100;
		if (e.manCount != root.manCount + (man ? 1 : 0) || e.computerCount != root.computerCount + (man ? 0 : 1)
				|| !extendsRoot(e))
			return -1;
		byte[] cells = man ? e.man_cells : e.computer_cells;
		byte[] rootCells = man ? root.man_cells : root.computer_cells;
		int i = 0;
		// The first index where the lists differ is the added stone. If every root cell matches,
		// it is the last one, at index rootCount.
		while (i < (man ? root.manCount : root.computerCount) && cells[i] == rootCells[i])
			i++;
		return cells[i] & 0xFF;
	}

	/**
	 * Fills points and scores, best score first, with at most max distinct moves of side that are
	 * proven wins scoring at least threshold. Both arrays need max rows.
	 */
	byte findCandidates(int side, byte[][] points, int[] scores, byte max, int threshold) {
		byte count = 0;
		for (Entry head : table.values())
			for (Entry e = head; e != null; e = (Entry) e.next) {
				int cell;
				if (e.side != side || !e.rtn || e.value < threshold || (cell = addedCell(e, side)) < 0)
					continue;
				byte x = GameController.toColumn(cell), y = GameController.toRow(cell);
				int i = 0;
				while (i < count && (points[i][0] != x || points[i][1] != y))
					i++;
				if (i < count) {
					// the move is listed already: keep its better score
					if (scores[i] >= e.value)
						continue;
					for (count--; i < count; i++) {
						points[i][0] = points[i + 1][0];
						points[i][1] = points[i + 1][1];
						scores[i] = scores[i + 1];
					}
				}
				// Inserted after every score that is equal or higher, so ties keep their earlier
				// order. Once the list is full, the lowest score drops off.
				int at = count;
				while (at > 0 && scores[at - 1] < e.value)
					at--;
				if (at >= max)
					continue;
				if (count < max)
					count++;
				for (i = count - 1; i > at; i--) {
					points[i][0] = points[i - 1][0];
					points[i][1] = points[i - 1][1];
					scores[i] = scores[i - 1];
				}
				points[at][0] = x;
				points[at][1] = y;
				scores[at] = e.value;
			}
		return count;
	}

	int extractLine(SearchNode node, int side, int kind, byte[] points) {
		// The whole position is root plus node; the guard below counts the stones an entry has
		// beyond it.
		SearchNode whole = combine(node, true, 0, 0);
		int count = 0;
		for (Entry head : table.values())
			for (Entry e = head; e != null; e = (Entry) e.next)
				// stop before an entry could add more cells than points can hold
				if (e.side == side && e.kind == kind && count + e.manCount + e.computerCount
						- whole.manCount - whole.computerCount <= points.length)
					count = e.collectNewCells(whole, GameBoard.getOpponentSide((byte) side), points, count);
		return count;
	}

	void addMove(byte x, byte y, byte side) {
		root = child(root, side, x, y);
		// Recomputed from the root's cells, so key() stays equal to the hash of the whole
		// position.
		rootKey = cellsKey(root);
	}

	void reset() {
		root = new SearchNode();
		rootKey = 0;
		// round and maxDepth are kept.
		table.clear();
	}

	/**
	 * Entries age one ply. Results that only ran out of depth, and positions the game no longer
	 * leads to, are dropped.
	 */
	void endRound() {
		// Each chain is rebuilt from its surviving entries, in reverse order. An empty chain is
		// removed through the iterator so the walk can go on.
		Iterator<Map.Entry<Long, Entry>> it = table.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Long, Entry> slot = it.next();
			Entry kept = null;
			for (Entry e = slot.getValue(), next; e != null; e = next) {
				next = (Entry) e.next;
				if (e.limit == -1 && extendsRoot(e)) {
					e.decayEvaluation();
					e.next = kept;
					kept = e;
				}
			}
			if (kept == null)
				it.remove();
			else
				slot.setValue(kept);
		}
	}

	void setDepth(byte depth) {
		maxDepth = depth;
		// A new round makes every depth-limited result of earlier searches unusable to lookup.
		round++;
	}

	void dump() {
		Logger.debug("engine root:");
		root.dumpState();
		printLevels(Byte.MIN_VALUE, Byte.MAX_VALUE);
	}

	void print(byte level) {
		printLevels(level, level);
	}

	void printLevels(byte from, byte to) {
		Logger.debug("engine entries at ply " + from + " to " + to + " of " + table.size());
		for (Entry head : table.values())
			for (Entry e = head; e != null; e = (Entry) e.next)
				if (e.depth >= from && e.depth <= to) {
					Logger.debug("side:" + e.side + " kind:" + e.kind + " limit:" + e.limit + " move:"
							+ AppUtil.coordLabel(e.lastX, e.lastY));
					e.dumpState();
				}
	}
}
