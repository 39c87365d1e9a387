import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.image.ImageObserver;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

/**
 * Class builds a shaded 80x80 stone image from an RGB colour and paints it.
 * @see #buildImages()
 */
class StoneImage extends Panel {
  /**
   * One shared 80x80 index map. Each byte is a shade level inside the circle, and 0 outside it.
   */
  private static byte[] pixelData = new byte[80*80];
  private static final int RADIUS = 40;
  private static final int HIGHLIGHT_X = 15;
  private static final int HIGHLIGHT_Y = 15;
  private static final int MAX_SHADE = 192;
  private static final int MIN_SHADE = 1;
  private static int maxLevel;
  private Image[] images;
  private int red;
  private int green;
  private int blue;

  static {
    int offset = 0;
    int maxColorIntensity = 0;
    // go upside down since our images are upside down in memory
    for (int y = 2*RADIUS; --y >= 0; ) {
      // Half-width of the circle on this row, rounded. For y=40 it is 40, and near the top and
      // bottom rows it shrinks toward 0.
      int dx = (int)(Math.sqrt(RADIUS*RADIUS - (y-RADIUS)*(y-RADIUS)) + 0.5);
      // Index of the row's first pixel inside the circle, with the row centred on column RADIUS.
      int j = y * (2*RADIUS) + RADIUS - dx;
      for (int x = -dx; x < dx; ++x, ++j) {
        // Distance from a highlight point offset 15 pixels left and up from the centre. Larger
        // distances give darker shades.
        int dist =(int)(Math.sqrt(
		     (x + HIGHLIGHT_X)*(x + HIGHLIGHT_X)
		   + (y - RADIUS + HIGHLIGHT_Y)*(y - RADIUS + HIGHLIGHT_Y)) + 0.5);
        if (dist > maxColorIntensity)
          maxColorIntensity = dist;
        // make sure pixels aren't fully transparent:
        pixelData[j] = (dist <= 0) ? MIN_SHADE : (byte)dist;
      }
    }
    // maxLevel sets the colour table size. The greatest distance is roughly 40+21, so it stays
    // below 256.
    maxLevel = maxColorIntensity;
  }
  
  /**
   * Constructor for the image. The colour of the image is build from the
   * RGB values provided as argument.
   * @param red <tt>int</tt> value for the red colour component of the stone
   * @param green <tt>int</tt> value for the green colour component of the stone
   * @param blue <tt>int</tt> value for the blue  colour component of the stone
   */
  StoneImage(int red, int green, int blue) {
    this.red = red;
    this.green = green;
    this.blue = blue;
    buildImages();
  }
  
  /**
   * Method draws the stone image centered at (x, y) and scales it
   * to the given diameter.
   * @param g <tt>Graphics</tt> argument pointing to the draw context
   * @param x <tt>int</tt> argument x coordinate of the center of the image
   * @param y <tt>int</tt> argument y coordinate of the center of the image
   * @param diameter <tt>int</tt> argument diameter of the image
   */
  void paintStone(Graphics g, int x, int y, int diameter, ImageObserver obs) {
	// images has exactly one entry, built in buildImages().
	Image image = images[0];
	
	try {
	  // Halving the diameter puts the image's centre at (x, y). For example, diameter 20 at
	  // (100,100) draws from (90,90).
	  g.drawImage(image, x - (diameter>>1), y - (diameter>>1), diameter, diameter, obs);
	}catch (Exception ex){
      Logger.debugPrint("exceptoin in stone paint");
    }
  }
  
  /**
   * Function blends the color passed as argument
   * @param max <tt>int</tt>
   * @param min <tt>int</tt>
   * @param frac <tt>float</tt>
   * @return <tt>int</tt>
   */
  private final int blend(int max, int min, float frac) {
    // Linear interpolation. frac 0 gives min and frac 1 gives max.
    return (int)(min + (max - min)*frac);
  }
  
  /**
   * Fills a colour table for every intensity level, blending the stone
   * colour towards white, and creates the image from the pixel data.
   */
  private void buildImages() {
    // With one image, frac below is always 1, so the outer blend returns the inner colour
    // unchanged.
    images = new Image[0x01];
    byte[] red = new byte[256];
    // Colour index 0, the area outside the circle, is fixed at grey 0xc0.
    red[0] = (byte) 0xc0;
    byte[] green = new byte[256];
    green[0] = (byte)0xc0;
    byte[] blue = new byte[256];
    blue[0] = (byte)0xc0;

    for (int alpha = 0x00; alpha < images.length; ++alpha) {
      float frac = (float)(alpha + 1) / (float)(images.length - 1 + 1);
      for (int level = maxLevel; level >= MIN_SHADE; --level) {
	float frac2 = (float)level / (float)maxLevel;
	// frac2 rises with distance from the highlight, so near pixels are close to white and far ones
	// close to the stone colour.
	red[level] = (byte)blend(blend(this.red, 255, frac2), 192, frac);
	green[level] = (byte)blend(blend(this.green, 255, frac2), 192, frac);
	blue[level] = (byte)blend(blend(this.blue, 255, frac2), 192, frac);
      }
      // The last argument makes index 0 transparent, so only the disc is drawn.
      IndexColorModel model = new IndexColorModel(8, maxLevel + 1, red, green, blue, 0);
      images[alpha] = createImage(new MemoryImageSource(2*RADIUS, 2*RADIUS, model, pixelData, 0, 2*RADIUS));
    }
  }
}
