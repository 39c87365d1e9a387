import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * The <tt>ScaledLayout</tt> places components by rectangle constraints
 * that are scaled by the size of the container's font
 * (1/4 of a character width horizontally, 1/8 of a line vertically).
 */
public class ScaledLayout implements LayoutManager
{
	/**
	 * protected fields: <br>
	 *
     * Hashtable <tt>constraints</tt> - hashtable with constraints
     * int <tt>baseWidth</tt> - base width integer storage
     * int <tt>baseHeight</tt> - base height integer storage
	 */
	protected Hashtable constraints = new Hashtable();
	/**
	 * Base size in pixels, computed once in the constructor from the font at that time. A later
	 * font change does not update it.
	 */
	protected int baseWidth;
	protected int baseHeight;
	
	/**
	 * calculate minimal layout size value
	 * @param parent <tt>Container</tt> argument value
	 * @return <tt>Dimension</tt> return value
	 */
	public Dimension minimumLayoutSize(Container parent)
  {
		return new Dimension(baseWidth, baseHeight);
	}
	
	/**
	 * get container font height
	 * @param container <tt>Container</tt> object to get font of
	 * @return <tt>int</tt> font height value
	 */
	protected int fontHeight(Container container)
  {
		// The vertical unit is the line height. Constraints count it in eighths.
		return container.getFontMetrics(container.getFont()).getHeight();
	}
	
	/**
	 * construct a <tt>ScaledLayout</tt> object and initialize baseWidth
	 * and baseHeight based on the font size.
	 * @param container	The parent <tt>Container</tt> object for this layout
	 * @param width the pixels the container was designed for
	 * @param height the pixels the container was designed for
	 */
	public ScaledLayout(Container container, int width, int height)
  {
		initSize(container, width, height);
	}
	
	/**
	 * use size argument to determine base size
	 * @param container <tt>Container</tt> object to use when initializing scale
	 * @param size <tt>Dimension</tt> base value
	 */
	public ScaledLayout(Container container, Dimension size)
  {
		initSize(container, size.width, size.height);
	}
	
	/**
	 * initialize the base size based on the input parms
	 * @param container Host container
	 * @param width Initial container width
	 * @param height Initial container height
	 */
	protected void initSize(Container container, int width, int height)
  {
		Rectangle rectangle = new Rectangle(0, 0, width, height);
		// Scaling from the origin converts only the design width and height. For example, 40 units
		// with an 8-pixel average character give 40*8/4 = 80 pixels.
		scaleRect(rectangle, charWidth(container), fontHeight(container));
		
        baseWidth = rectangle.width;
		baseHeight = rectangle.height;
	}
	
	/**
	 * Return the set constraint for that component.
	 * @param component the component to get the constraint for
	 * @return a Rectangle with the current constraint for the component
	*/
	public Rectangle getConstraint(Component component)
  {
		// Returns a copy, so callers cannot change the stored constraint. A component without a
		// constraint throws NullPointerException.
		Rectangle r = (Rectangle) constraints.get(component);
		return new Rectangle(r.x, r.y, r.width, r.height);
	}
	
	/**
	 * removeLayoutComponent - not used
	 */
	public void removeLayoutComponent(Component component)
  {
	}
	
	/**
	 * addLayoutComponent - not used
	 */
	public void addLayoutComponent(String name, Component component)
  {
	}
	
	/**
	 * compute Functions for widths, heights etc. Does the scaling
	 */
	protected void scaleRect(Rectangle rectangle, int charWidth, int charHeight)
  {
		// Integer arithmetic multiplies before dividing to keep precision. For example, x=6 with
		// charWidth 7 gives 42/4 = 10, not 6*(7/4) = 6.
		rectangle.x = rectangle.x * charWidth / 4;
		rectangle.y = rectangle.y * charHeight / 8;
		rectangle.width = rectangle.width * charWidth / 4;
		rectangle.height = rectangle.height * charHeight / 8;
	}
	
	/**
	 * build the constraint table
	 * @param component <tt>Component</tt> object to set the constraints to
	 * @param x,y,w,h <tt>int</tt> constraint values x,y -top left corner; w,h width and height
	 */
	public void setConstraint(Component component, int x, int y, int w, int h)
  {
		// Stores a fresh Rectangle, so the caller's values are copied.
		constraints.put(component, new Rectangle(x, y, w, h));
	}
	
	public void setConstraint(Component component, Rectangle r)
  {
	  constraints.put(component, new Rectangle(r.x, r.y, r.width, r.height));
	}
	
	/**
	 * Return the preferred size of the container
	 * @param parent the container that holds the components
	 * @return a Dimension of the <b>ideal</b> container size
	 */
	public Dimension preferredLayoutSize(Container parent)
  {
		return new Dimension(baseWidth, baseHeight);
	}
	
	/**
	 * arrange the components based on their fonts
	 * @param parent <tt>Container</tt> object this time
	 */
	public void layoutContainer(Container parent)
  {
		// Components without a constraint keep their current bounds.
		int i = parent.getComponentCount();
		// One rectangle is reused for every component, so each pass resets all four fields before
		// scaling.
		Rectangle rectangle1 = new Rectangle();
		int fontHeight = fontHeight(parent);
		int charWidth = charWidth(parent);
		Insets insets = parent.getInsets();

		FontMetrics fm = parent.getFontMetrics(parent.getFont());

    for (int j = 0; j < i; j++)
    {
      Component component = parent.getComponent(j);
      Rectangle rectangle2 = (Rectangle) constraints.get(component);
      if (rectangle2 != null)
      {
        rectangle1.x = rectangle2.x;
        rectangle1.y = rectangle2.y;
        rectangle1.height = rectangle2.height;
        rectangle1.width = rectangle2.width;
        scaleRect(rectangle1, charWidth, fontHeight);

        boolean isLabel = false;

        if (component instanceof Label)
          isLabel = true;

        // Labels are widened 12 pixels to the left, keeping the right edge where the constraint
        // put it.
        if (isLabel)
        {
          rectangle1.x = rectangle1.x - 12;
          rectangle1.width = rectangle1.width + 12;
        }

        // Insets are added after scaling so that borders are not scaled.
        rectangle1.x += insets.left;
        rectangle1.y += insets.top;
        component.setBounds(rectangle1.x, rectangle1.y, rectangle1.width, rectangle1.height);
      }
    }
	}
	
	/**
	 * get char width (the character height is the font height)
	 * @param container <tt>Container</tt> parent object
	 * @return <tt>int</tt> width value
	 */
	protected int charWidth(Container container)
  {
		FontMetrics fm = container.getFontMetrics(container.getFont());
		String s = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // Average width over the Latin letters. It is clamped to at least 1 so the scale never
        // collapses to zero.
        int avg = fm.stringWidth(s) / s.length();
        if (avg <= 0)
          avg = 1;
        return avg;
    }
    
    public Dimension getBaseSize()
    {
      return new Dimension(  baseWidth,baseHeight  );
    }
}
