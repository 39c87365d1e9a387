/*
 * Draws a horizontal progress bar: a blue track, a darker fill for percent of its width, and light
 * and dark edge lines that give a bevel. setPercent and reset store the value and repaint at once
 * through getGraphics rather than waiting for a repaint request.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Panel;

public class TimerPanel extends Panel {

    int percent;

    public void paint(Graphics g) {
        g.setColor(Color.blue);
        // The track starts at (10,5) and is 20 tall; its width is the panel width minus 200 / 10 =
        // 20.
        g.fillRect( AppUtil.STEP_TEN, AppUtil.MARGIN_A, getSize().width - AppUtil.DIALOG_MIN_WIDTH / AppUtil.STEP_TEN, 2 * AppUtil.STEP_TEN );
        g.setColor(new Color( 128,0,64 ) );
        // Integer math: a 220-pixel panel has a 200-pixel track, so percent 25 fills 50 pixels. A
        // negative percent gives a negative width, and nothing is drawn.
        g.fillRect( AppUtil.STEP_TEN, AppUtil.MARGIN_A, ( getSize().width - AppUtil.DIALOG_MIN_WIDTH / AppUtil.STEP_TEN ) * percent / AppUtil.PERCENT_FULL, 2 * AppUtil.STEP_TEN );
        g.setColor(Color.black);
 
        g.setColor(Color.black);
        // Black bottom and right edges paired with white top and left edges produce the raised
        // look.
        g.drawLine( 9,25,getSize().width - AppUtil.STEP_TEN, 25 );
        g.drawLine( getSize().width - AppUtil.STEP_TEN, 4 ,getSize().width - AppUtil.STEP_TEN, 24 );
        g.setColor(Color.white);
        g.drawLine( 9,4,getSize().width - AppUtil.STEP_TEN + AppUtil.STEP_ONE, 4 );
        g.drawLine( 9,4,9, 21 );            
    }

    TimerPanel(){ }
    public void setPercent( int i ) {
        percent = i;
        // Only the upper end is capped; values below 0 are stored as given.
        if ( percent >= AppUtil.PERCENT_FULL ) {
            percent = AppUtil.PERCENT_FULL;
        }
        // getGraphics is null before the panel is displayable. The resulting exception is
        // swallowed, so the value is kept and drawn on the next paint.
        try {
            Graphics g = getGraphics();
            paint(g);
            g.dispose();
        }
        catch(Exception e) {
        }
    }

    public void reset() {
        // Resets to a full bar rather than an empty one.
        percent = AppUtil.PERCENT_FULL;
        try {
            Graphics g = getGraphics();
            paint(g);
            g.dispose();
        }
        catch(Exception e) {
        }
    }

}
