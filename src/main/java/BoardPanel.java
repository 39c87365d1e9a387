/*
 * Draws a square game board in an AWT panel and keeps an off-screen image of it, so repaints only
 * copy pixels. layoutBoard turns the panel size into the grid origin, cell step and stone size.
 * drawBoardFrame tiles the texture and draws the grid, labels and shadow, and rebuildBuffer draws
 * that frame plus the stones held in cells into the buffer. paintRegion rebuilds the buffer when
 * the size changes or a redraw is forced, then copies the requested rectangle to the screen.
 * drawCell paints one point on both the screen and the buffer so the two stay alike, and mouse
 * presses go to the controller.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class BoardPanel extends Panel {
    /**
     * Totals of cells that hold the man's or the computer's stone, which rebuildBuffer repaints.
     */
    private static final int MAN_SIDE = -100 ;
    private static final int COMPUTER_SIDE = -105 ;
    
    static final Color lightGrey = new Color(200, 200, 200);
    static final Color panelGrey = new Color(200, 200, 200);
    static final Color boardBackground = new Color(0, 128, 128);
    static final Color grayColor = Color.gray;
    static final Color eraseColor = Color.orange;
    static final Color blackColor = Color.black;
    static final Color pinkColor = Color.pink;
    /**
     * One RGB unit away from black, so Color.equals in drawCellOn tells this marker apart from
     * manStoneColor.
     */
    static final Color darkMarkerA = new Color(1, 1, 1); //marker painted with the blue sprite
    static final Color darkMarkerB = new Color(1, 1, 2); //marker painted with the teal sprite
    static final Color blueDark = Color.blue.darker();
    static final Color darkGray = Color.darkGray;
    static Color manNumberColor; //text color for numbers drawn over manSprite stones
    static Color computerNumberColor; //text color for numbers drawn over computerSprite stones
    static final Color greenDark = Color.green.darker() ;
    final static Color cyanColor = Color.cyan ;
    final static Color greenDarker = Color.green.darker().darker();
    final static Color yellowColor = Color.yellow ;
    /**
     * These theme colours are static and stay null until applyTheme runs; Color.equals(null) is
     * false, so until then only the plain stone colours reach the man and computer branches of
     * drawCellOn.
     */
    static Color manLastMoveColor;
    static Color computerLastMoveColor;
    static Color manWinColor;
    static Color computerWinColor;
    final static Color manStoneColor = Color.black;
    final static Color computerStoneColor = Color.white;
    
    public int originX;  //screen coordinates of the top-left grid intersection
    public int originY;
    public int shadowSize; //size of shade casted by board on the screen
    public int boardX; //position of the top and left corner of the board
    public int boardY;
    public int boardWidth; //size of the board, shadow not included
    public int boardHeight;
    
    public int cellStepX = 0; //size of the cell, in pixels
    public int cellStepY = 0; //size
    public int fontSize = 0; //font size of numbers drawn on stones, also the stone radius
    
    public static final int STATE_EMPTY = 0;
    public static final int STATE_LIMIT = 100;

    /**
     * greySprite is static, so it already exists when this instance field is set; both sides start
     * grey until applyTheme gives one of them the black sprite.
     */
    StoneImage manSprite = greySprite;
    static final StoneImage blackSprite = new StoneImage(0, 0, 0);
    static final StoneImage greySprite = new StoneImage(180, 180, 180);
    StoneImage computerSprite = greySprite;
    
    static StoneImage redSprite = new StoneImage(255, 0, 0);
    static StoneImage blueSprite = new StoneImage(0, 0, 255);
    static StoneImage tealSprite = new StoneImage(0, 100, 100);
    
    
    MainPanel frame;
    GameController controller;
    LocalizedStrings strings;

    Image buffer = null;
    Graphics bufferGraphics = null;
    /**
     * Impossible sizes, so the first paintRegion call sees a size change and rebuilds the buffer.
     */
    int lastWidth = -100;
    int lastHeight = -100;

    /**
     * Indexed from 1 to size in both directions, so size may be at most 16; null entries are
     * skipped by rebuildBuffer.
     */
    public Square[][] cells = new Square[17][17];
    Image tile; //texture tiled over the board
    public int size;
    


    /**
     * Draws through the panel's own getGraphics rather than a Graphics passed in, and returns when
     * that is null. The source and target rectangles are the same, so the buffer is copied one to
     * one.
     */
    public void paintRegion(Rectangle r, boolean force) {
        Graphics g = getGraphics();
        Dimension d = getSize();
	if(g == null)
            return;
	if(d.width < 0 || d.height < 0) {
	    showError(strings.resizeWindowMessage);
	    return;
	}

	// The size is stored before rebuildBuffer, so a later call with the same size reuses the
	// buffer.
	if(force || buffer == null || bufferGraphics == null ||
	    d.width != lastWidth || d.height != lastHeight) {
            lastWidth = d.width;
            lastHeight = d.height;
            rebuildBuffer();
	}
	g.drawImage(buffer, r.x, r.y, r.x + r.width, r.y + r.height,
		r.x, r.y, r.x + r.width, r.y + r.height, frame);
	g.dispose();
    }
    
    
    /**
     * Paints on the screen first and then on the buffer, so a later paintRegion copy shows the
     * same point. Any exception is logged with the point's label and both Graphics objects.
     */
    public void drawCell(int i, int j, Color color) {
	Graphics g = getGraphics();
	try {
	    drawCellOn(i, j, color, g);
	    drawCellOn(i, j, color, bufferGraphics);
	    g.dispose();
	} catch(Exception e) {
	    Logger.log("Exception in " + AppUtil.coordLabel(i, j) + bufferGraphics + g);
	}
    }
    
    
    /**
     * Point (i, j) is 1-based, and its centre is originX + (i - 1) * cellStepX, originY + (j - 1)
     * * cellStepY: with originX 97 and cellStepX 29, column 3 lies at x = 155. Stones are fontSize
     * * 2 across.
     */
    public void drawCellOn(int i, int j, Color color, Graphics g) {
	try {
	    // The origins stay 0 until layoutBoard has run, so nothing is drawn before the first
	    // layout.
	    if(originX <= 0 || originY <= 0) return;
	    if(color.equals(BoardPanel.computerLastMoveColor) ||   //computer stones
	 	    color.equals(BoardPanel.computerWinColor) || //computer stones
		    color.equals(BoardPanel.computerStoneColor)) {
		BoardPanel.this.computerSprite.paintStone(
		    g, originX + (i -1) * cellStepX, 
		    originY + (j -1) * cellStepY, fontSize * 2, frame);
		// For a plain stone the move number appears only when the show-numbers item is checked.
		// Last-move and win colours always get it, and the number is drawn in that colour as the
		// highlight.
		if(frame.showNumberItem.getState() ||
		    !color.equals(BoardPanel.computerStoneColor)) {
		    if(color.equals(BoardPanel.computerStoneColor)) {
			g.setColor(BoardPanel.computerNumberColor);
		    } else if(color.equals(BoardPanel.computerWinColor)) {
			g.setColor(BoardPanel.computerWinColor);
		    } else if(color.equals(BoardPanel.computerLastMoveColor)) {
			g.setColor(BoardPanel.computerLastMoveColor);
		    }
		    g.setFont(new Font("Serif", Font.BOLD, fontSize));
		    FontMetrics metrics = g.getFontMetrics();
		    String value = "" + cells[i][j].moveNumber;
		    int w = metrics.stringWidth(value);
		    int h = metrics.getHeight();
		    // Centred on the point horizontally by half the text width; adding a third of the line
		    // height lowers the baseline so the digits sit near the middle.
		    g.drawString(value, 
			originX + (i - 1)* cellStepX - w / 2, 
			originY + (j - 1) * cellStepY + h / 3);
		}
	    } else if (color.equals(BoardPanel.manLastMoveColor) ||  //man stones
	 	    color.equals(BoardPanel.manWinColor) ||
		    color.equals(BoardPanel.manStoneColor)) {
		// Same steps as the computer branch, using the man's sprite and colours.
		BoardPanel.this.manSprite.paintStone(
		    g, originX + (i -1) * cellStepX, 
		    originY + (j -1) * cellStepY, fontSize * 2, frame);
		if(frame.showNumberItem.getState() ||
		    !color.equals(BoardPanel.manStoneColor)) {
		    if(color.equals(BoardPanel.manStoneColor)) {
			g.setColor(BoardPanel.manNumberColor);
		    } else if(color.equals(BoardPanel.manWinColor)) {
			g.setColor(BoardPanel.manWinColor);
		    } else if(color.equals(BoardPanel.manLastMoveColor)) {
			g.setColor(BoardPanel.manLastMoveColor);
		    }
		    g.setFont(new Font("Serif", Font.BOLD, fontSize));
		    FontMetrics metrics = g.getFontMetrics();
		    String value = "" + cells[i][j].moveNumber;
		    int w = metrics.stringWidth(value);
		    int h = metrics.getHeight();
		    g.drawString(value, 
			originX + (i - 1)* cellStepX - w / 2, 
			originY + (j - 1) * cellStepY + h / 3);
		}
	    } else if (color.equals(pinkColor)) {
		redSprite.paintStone(g,
		    originX + (i -1) * cellStepX, 
		    originY + (j -1) * cellStepY, fontSize * 2, frame);
	    } else if (color.equals(darkMarkerA)) {
		blueSprite.paintStone(g,
		    originX + (i -1) * cellStepX, 
		    originY + (j -1) * cellStepY, fontSize * 2, frame);
	    } else if (color.equals(darkMarkerB)) {
		tealSprite.paintStone(g,
		    originX + (i -1) * cellStepX, 
		    originY + (j -1) * cellStepY, fontSize * 2, frame);
	    }
			
	    // Reference comparison: only the exact eraseColor object erases the cell. A fresh
	    // board frame is drawn and the stone-sized square around the point is copied back, then
	    // the two grid line pieces are redrawn, clipped to the grid edges.
	    if(color == BoardPanel.eraseColor) {
		Image image = createImage(getSize().width, getSize().height);
		Graphics bgraphics = image.getGraphics();
		drawBoardFrame(bgraphics, getSize());
		g.drawImage(image, 
		    originX + (i -1) * cellStepX - fontSize, 
	    	    originY + (j -1) * cellStepY - fontSize,
	    	    originX + (i -1) * cellStepX - fontSize +  fontSize * 2, 
	    	    originY + (j -1) * cellStepY - fontSize + fontSize * 2,
	    	    originX + (i -1) * cellStepX - fontSize, 
	    	    originY + (j -1) * cellStepY - fontSize,
	    	    originX + (i -1) * cellStepX + fontSize, 
	    	    originY + (j -1) * cellStepY + fontSize, frame);
		bgraphics.dispose();
		g.setColor(BoardPanel.blackColor);
		// Each grid piece is clamped to the outer grid lines. Erasing an edge point such as i = 1
		// therefore starts the line at originX instead of drawing past the border.
		g.drawLine(Math.max(originX + (i -1) * cellStepX - fontSize, originX), 
		    originY + (j -1) * cellStepY,
	    	    Math.min(originX + (i -1) * cellStepX + fontSize, originX + (size - 1) * cellStepX), 
	    	    originY + (j -1) * cellStepY);
		g.drawLine(originX + (i -1) * cellStepX,  
		    Math.max(originY + (j -1) * cellStepY - fontSize, originY), 
	    	    originX + (i -1) * cellStepX, 
	    	    Math.min(originY + (j -1) * cellStepY + fontSize, originY + (size - 1) * cellStepY));
	    }
	} catch(Exception e) {
	    Logger.log("Exception in " + AppUtil.coordLabel(i, j));
	}
    }
    
    
    
    /**
     * Fits a square board into the smaller side of d and centres it; size must be at least 2,
     * since it divides by size - 1. For a 600 x 500 panel and size 15: ws is 500 and margin is 500
     * / 17 * 3 / 2 = 43, so shadowSize is 8. The span 414 is cut to 406, giving cells of 29;
     * originX is (600 - 492) / 2 + 43 = 97, originY is 47, and fontSize is 48 * 29 / 100 = 13.
     */
    public void layoutBoard(Dimension d) {
	int w = d.width;
	int h = d.height;
		
	int ws = Math.min(w, h);

	margin = ws / (size + 2) * 3 / 2;
	shadowSize = margin / 5;
	boardWidth = ws - 2 * margin;
	// Rounds the grid span down to a multiple of size - 1, so every cell step is the same whole
	// number of pixels.
	boardWidth = boardWidth / (size - 1) * (size - 1);
	boardHeight = boardWidth;
	boardWidth += margin * 2;
	boardHeight += margin * 2;
	cellStepX = (boardWidth - 2 * margin) / (size - 1);
	cellStepY = (boardHeight - 2 * margin) / (size - 1);
	originX = (w - boardWidth) / 2 + margin;
	originY = (h - boardHeight) / 2 + margin;
	boardX = (originX - margin + shadowSize);
	boardY = (originY - margin + shadowSize);
	// The board rectangle starts one shadowSize inside the margin and is shrunk by two
	// shadowSizes, leaving room for the shadow strips.
	boardWidth -= shadowSize * 2;
	boardHeight -= shadowSize * 2;

	fontSize = 48 * cellStepX / 100;
    }

    
    /**
     * A blackSide of -100 (the man) gives manSprite black and computerSprite grey; any other value
     * swaps the sprites and theme colours.
     */
    public void applyTheme(int blackSide) {
	// The -100 matches MAN_SIDE. Colours swap along with the sprites, so the man's last move is
	// cyan when the man plays black and dark green otherwise.
	if(blackSide == -100) {
	    manSprite = blackSprite;
	    computerSprite = greySprite;
	    manLastMoveColor = cyanColor;
	    computerLastMoveColor = greenDark;
	    manWinColor = yellowColor;
	    computerWinColor = greenDarker;
	    manNumberColor = blueDark;
	    computerNumberColor = darkGray;
	} else {
	    computerSprite = blackSprite;
	    manSprite = greySprite;
	    manLastMoveColor = greenDark;
	    computerLastMoveColor = cyanColor;
	    manWinColor =  greenDarker;
	    computerWinColor = yellowColor;
	    manNumberColor = darkGray;
	    computerNumberColor = blueDark;
	}
    }
    
    public void setController(GameBoard gameboard, GameController controller) {
	this.controller = controller;
    }
    
    
    public int margin = 0;
    
    public BoardPanel(MainPanel frame, Image tile) {
	this.frame = frame;
	this.tile = tile;
	strings = frame.strings;

	setBackground(boardBackground);
	// Presses are dropped while controller.busy is set; setController must have run before the
	// first click reaches handleClick.
	addMouseListener(new MouseAdapter() {
	    public synchronized void mousePressed(MouseEvent e) {
		if(controller.busy) return;
		controller.handleClick(e);
	    }
	});
    }
    
    /**
     * Uses only the clip bounds; paintRegion does the actual drawing with its own Graphics.
     */
    public void paint(Graphics g) {
	paintRectangle(g.getClip().getBounds());
    }

    public void beep2() {
	getToolkit().beep();
    }
    
    /**
     * Calls layoutBoard first, so the geometry fields match d afterwards; the erase path in
     * drawCellOn relies on this when it draws a fresh frame.
     */
    public void drawBoardFrame(Graphics g, Dimension d) {
	if(d.width >= 0 && d.height >= 0) {
	    layoutBoard(d);
		
	    int w = -1, h =-1;
	    
	    // retries until the tile image is loaded and fully drawn, or has failed to load
	    while(true) {
		w = tile.getWidth(frame);
		h = tile.getHeight(frame);

		// restX and restY are the strips that whole tiles don't cover. A 476-pixel board with
		// 100-pixel tiles takes four whole tiles across plus a 76-pixel strip cut from the tile's
		// left edge.
		int restX = boardWidth - boardWidth / w * w;
		int restY = boardHeight - boardHeight / h * h;
		
		// getWidth and getHeight return -1 until the image is loaded; the loop then sleeps 100 ms
		// and tries again, and it also retries when any drawImage call reports an incomplete draw.
		// An image that failed to load keeps -1, so no tile is drawn, only the grid and the shadow.
		if(w != -1 && h != -1 || (checkImage(tile, frame) & (ERROR | ABORT)) != 0) {
		    boolean ok = true;
		    for(int i = 0; i < boardWidth / w; i++) {
			for(int j = 0; j < boardHeight / h; j++) {
			    if(!(ok = g.drawImage(tile, boardX + i * w, 
			    		boardY + j * h, frame))) break;
			}
			if(!ok) break;
		    }
		    
		    if(ok) {
			// The right strip, bottom strip and corner are drawn only after every whole tile drew
			// fully.
			for(int j = 0; j < boardHeight / h; j++) {
			    g.drawImage(tile, boardX + boardWidth - restX, 
			    	boardY + j * h,
			    	boardX + boardWidth, 
			    	boardY + j * h + h,
				0, 0, restX, h, frame);
			}
			    
			for(int i = 0; i < boardWidth / w; i++) {
			    g.drawImage(tile, boardX + i * w, 
			    	boardY + boardHeight - restY, 
			    	boardX + i * w + w,
			    	boardY + boardHeight,
				0, 0, w, restY, frame);
			}

			g.drawImage(tile, boardX + boardWidth - restX, 
			    boardY + boardHeight - restY,
			    boardX + boardWidth, 
			    boardY + boardHeight,
			    0, 0, restX, restY, frame);

			g.setFont(new Font("Serif", Font.PLAIN, 
			    Math.min(d.width, d.height) / (size + 2) / 2));
			for(int y = 0; y < size; y++) {
			    g.setColor(blackColor);
			    // Rows are labelled from size at the top down to 1 at the bottom, and columns come
			    // from AppUtil.columnLabels. Labels are left out when either side of the panel is
			    // 100 pixels or less.
			    String s = "" + (size - y);
			    if(d.width > 100 && d.height > 100)
				g.drawString(s, 
				    originX - 2 * margin / 3, originY + y * cellStepY);
			    g.drawLine(originX, originY + y * cellStepY, 
				originX + (size - 1) * cellStepX, 
				originY + y * cellStepY);

			    s = "" + AppUtil.columnLabels[y];
			    if(d.width > 100 && d.height > 100)
				g.drawString(s, 
				    originX + y * cellStepX, 
				    originY + margin / 2 + cellStepY * (size - 1));
			    g.drawLine(originX + y * cellStepX, originY, 
				originX + y * cellStepX, 
				originY + (size - 1) * cellStepY);
			}
			// A dark strip a tenth of the margin wide along the bottom and right, with a light
			// line along the top and left, gives the board a raised look. A black rectangle
			// outlines the whole panel.
			int shadowWidth = margin / 10;
			g.setColor(new Color(50, 50, 50));
			g.fillRect(boardX, boardY + boardHeight, 
			    boardWidth, shadowWidth);
			g.fillRect(boardX + boardWidth, boardY, 
			    shadowWidth, boardHeight + shadowWidth);
			g.setColor(new Color(200, 200, 200));
			g.drawLine(boardX, boardY, boardX + boardWidth, boardY); 
			g.drawLine(boardX, boardY, boardX, boardY + boardHeight); 
			g.setColor(Color.black);
			g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
			break;
		    }
		}
		try {
		    Thread.currentThread().sleep(100);
		} catch(InterruptedException ie) {
		}
	    }
	} else {
	    showError(strings.resizeWindowMessage);
	    beep2();
	}
    }
    
    /**
     * Returns without building when the panel has no area, leaving any previous buffer in place.
     */
    public void rebuildBuffer() {
	if(getSize().width <= 0 || getSize().height <= 0) return;

	buffer = createImage(getSize().width, getSize().height);
	bufferGraphics = buffer.getGraphics();
	Graphics g = bufferGraphics;	
	g.setColor(boardBackground);
	g.fillRect(0, 0, getSize().width, getSize().height);
	
	drawBoardFrame(g, getSize());
        for(int i = 1; i <= size; i++) {
            for(int j = 1; j <= size; j++) {
                if(cells[i][j] != null) {
		    // Only cells whose total marks a man or computer stone, or whose color is the
		    // pinkColor object itself, are painted back; the blue and teal markers are not
		    // restored by a rebuild.
		    if((cells[i][j].total == MAN_SIDE) || 
			(cells[i][j].total == COMPUTER_SIDE) || 
			(cells[i][j].color == pinkColor)) {
			drawCellOn(i, j, cells[i][j].color, g);
		    }
		}
	    }
	}
    }
    
    public void redrawAll() {
        redrawIfNeeded(false);
    }    

    /**
     * Covers the whole panel; force true rebuilds the buffer even when the size has not changed.
     */
    public void redrawIfNeeded(boolean force) {
        Rectangle r = new Rectangle(getSize().width, getSize().height);
        paintRegion(r, force);
    }    

    public void paintRectangle(Rectangle r) {
        paintRegion(r, false);
    }
    
    private void showError(String er) {
    }

}
