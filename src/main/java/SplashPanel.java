/*
 * Draws a fixed 350x300 splash screen with a title, a version line, a notice block, an environment
 * section and a supplied image, in Japanese or English. The first paint builds the whole picture
 * once in an off-screen image, and every later paint only copies that buffer, so the content is
 * fixed after the first call. do_paint can use a given applet to create the buffer; otherwise it
 * uses the panel's own createImage. Nothing is drawn while no image is set.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

class SplashPanel extends Panel {
	String fontName = "ＭＳ明朝";
	Image image = null;
	static final int MODE_ONE = 1;
	static final int MODE_TWO = 2;
	int lineSpacing = 16;
	static final int MARGIN_TWO = 4;
	static final int imageX = 13;
	static final int imageY = 18;
	static final int TITLE_X_ALT = 50;
	static final int textX = 13 + 45;
	static final int titleY = 8 + 17;
	static final int margin = 10;
	static final int ruleY = 90 + 20;
	public static final int WIDTH = 350;
	public static final int HEIGHT = 300;
	static final int CENTER = 1;
	static final int LEFT = 2;
	static final int RIGHT = 3;
	
	String language;
	
	/**
	 * Measures s with the font currently set on graphics, so set the font before calling or the
	 * centering will not match the drawn text.
	 */
	private void drawCentered(Graphics graphics, String s, int x, int y, int width, int position) {
		FontMetrics fontMetrics = graphics.getFontMetrics();
		int realWidth = fontMetrics.stringWidth(s);
		drawCentered(graphics, s, x, y, width, position, realWidth);
	}

	// Only CENTER shifts the text; any other position draws at x
	private void drawCentered(Graphics graphics, String s, int x, int y, int width, int position, int realWidth) {
		int moveWidth = 0;
		if (position == CENTER)
			moveWidth = (width - realWidth)/2;
		graphics.drawString(s, x+moveWidth, y);
	}

	/**
	 * language must not be null. Any value other than "J" or "E" keeps the default font and skips
	 * the title and the environment label.
	 */
	SplashPanel(Image image, String language) {
		this.image = image;
		this.language = language;
		if (language.equals("J"))
			fontName = "ＭＳ明朝";
		if (language.equals("E"))
			fontName = "TimesRoman";
		offImage = null;
	}

	// Double buffer
	Graphics offGraphics;
	Image offImage = null;

	public void paint(Graphics g) {
		do_paint(g, null);
	}

	public java.awt.Dimension getPreferredSize() {
		return new java.awt.Dimension(WIDTH, HEIGHT);
	}

	public void do_paint(Graphics g, Applet applet) {
			if (image == null)
				return;
			// The buffer is built and filled only on the first paint; offImage then stays
			// non-null, so later paints skip straight to the copy.
			if (offImage == null) {
				if (applet != null)
					offImage = applet.createImage(WIDTH, HEIGHT);
				else
					offImage = createImage(WIDTH, HEIGHT);
				offGraphics = offImage.getGraphics();
				
				{
					{
						offGraphics.setColor(new Color(200,200,200));
						offGraphics.fillRect(0,0,WIDTH,HEIGHT);
						offGraphics.setClip(0, 0, WIDTH, HEIGHT);
						
						int xx = textX;
						int yy = titleY;
						// right is the width of the band used for centering, from textX to the
						// panel's right edge: 350 - 58 = 292.
						int right = WIDTH - xx;
						offGraphics.setFont(new Font(fontName, Font.BOLD, 16));
							offGraphics.setColor(Color.black);
							if (language.equals("J"))
								drawCentered(offGraphics, "スーパー五目並べ", xx, yy, right, CENTER);
							if (language.equals("E"))
								drawCentered(offGraphics, "Super five-stone-game", xx, yy, right, CENTER);
							yy += lineSpacing;
							offGraphics.setFont(new Font(fontName, Font.BOLD | Font.ITALIC, 12));
							drawCentered(offGraphics, "Version2.02", xx, yy, right, CENTER);
							offGraphics.setFont(new Font(fontName, Font.PLAIN, 12));
							yy += lineSpacing + MARGIN_TWO;
						drawCentered(offGraphics, "Copyright(C) 1998,1999 by", xx, yy, right, CENTER);
						yy += lineSpacing + MARGIN_TWO;
						drawCentered(offGraphics, "Haruki Mizuno", xx, yy, right, CENTER);
						yy += (lineSpacing + MARGIN_TWO);
						drawCentered(offGraphics, "All Rights Reserved", xx, yy, right, CENTER);
						xx = margin;
						yy = ruleY;
						// The rule is 350 - 2*10 - 4 = 326 px wide and two pixels tall, drawn at y
						// 110.
						offGraphics.fillRect(xx, yy, WIDTH - 2 * xx - MARGIN_TWO, 2);
						// The next baseline is 110 + 16 + 16 - 4 = 138.
						yy += lineSpacing + lineSpacing - MARGIN_TWO;
						offGraphics.setFont(new Font(fontName, Font.BOLD, 12));
						// Tightens spacing for the environment lines. It stays 12 afterwards,
						// which matters only if this block runs again.
						lineSpacing = 12;
						if (language.equals("J"))
							offGraphics.drawString("動作環境", xx, yy);
						if (language.equals("E"))
							offGraphics.drawString("Environment", xx, yy);
						offGraphics.setFont(new Font(fontName, Font.PLAIN, 12));
						if (language.equals("J"))
							offGraphics.drawString("JDK1.1に対応したブラウザ", xx + 75, yy);
						if (language.equals("E"))
							offGraphics.drawString("Browsers that support JDK1.1", xx + 75, yy);
						yy += lineSpacing + MARGIN_TWO;
						// Detail lines are indented 75 px so they line up after the label.
						offGraphics.drawString("(HotJava1.1, AppletViewer1.1 or", xx + 75, yy);
						yy += lineSpacing + MARGIN_TWO;
						offGraphics.drawString(" Microsoft Internet Explorer4.01,", xx + 75, yy);
						yy += lineSpacing + MARGIN_TWO;
						offGraphics.drawString(" Netscape Communicator4.03 with JDK1.1)", xx + 75, yy);
						yy += lineSpacing + MARGIN_TWO;
						offGraphics.drawString("High Color(16bit), Sound board", xx + 75, yy);
						yy += lineSpacing + MARGIN_TWO;
						offGraphics.fillRect(xx, yy, WIDTH - 2 * xx - MARGIN_TWO, 2);
						// wait until the image has been fully drawn, or has failed to load
						for (;;) {
							// drawImage returns false while the image is still loading; this loop
							// blocks the calling thread, polling every 100 ms, until it is fully
							// drawn or the image reports an error or abort.
							boolean b = offGraphics.drawImage(image, imageX, imageY, this);
							if (b || (checkImage(image, this) & (ERROR | ABORT)) != 0)
								break;
							else
								try {
									Thread.currentThread().sleep(100);
								}
								catch (InterruptedException e1) {;
								}
						}
					}
				}
				
			}
			// A null observer is enough here because offImage has already been fully drawn in
			// memory.
			g.drawImage(offImage, 0, 0, null);
	}
}
// end of class SplashPanel
