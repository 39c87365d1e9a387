import java.applet.AudioClip;

/**
 * This class is responsible for playing the sound
 */
class SoundPlayer
{
	
	/**
	 * constant value - a stone is put on the board
	 */
	static final int SOUND_STONE 		= 0;
	
	/**
	 * constant value - the player wins
	 */
	static final int SOUND_WIN   		= 1;
	
	/**
	 * constant value - the player loses
	 */
	static final int SOUND_FAIL  		= 2;
	
	/**
	 * constant value - human turn came
	 */
	static final int SOUND_YOUR_MOVE 	= 3;
	
	/**
	 * constant value - the game is a draw
	 */
	static final int SOUND_DRAW      	= 4;
	
	/**
	 * constant value - spare sound slot
	 */
	static final int SOUND_SPARE     	= 5;
  
  /**
   * All clips stay null when no applet is available. play() checks only stoneClip to detect that
   * state.
   */
  AudioClip stoneClip;
  AudioClip winClip;
  AudioClip failClip;
  AudioClip yourMoveClip;
  AudioClip drawClip;
  AudioClip spareClip;
  
  /**
   * constructor for this object, loading the audio samples relative to
   * the base URL of the assets. Without an applet no sound is loaded.
   * @param aa <tt>AppletAssets</tt> object as input argument
   */
  SoundPlayer(AppletAssets aa)
  {
    if (aa.applet==null){
      stoneClip = null;
      return;
    }
    
    // spareClip is never loaded, and play() has no case for SOUND_SPARE, so that id plays nothing.
    stoneClip = aa.applet.getAudioClip(aa.baseUrl, "stone.au");
    winClip = aa.applet.getAudioClip(aa.baseUrl, "win.au");
    failClip = aa.applet.getAudioClip(aa.baseUrl, "fail.au");
    yourMoveClip = aa.applet.getAudioClip(aa.baseUrl, "yourmove.au");
    drawClip = aa.applet.getAudioClip(aa.baseUrl, "draw.au");
  }

	/**
  * Pauses for the duration passed as argument
  * @param howmuch <tt>int</tt> argument duration for the pause
  * @see #play(int, boolean)
  */
  private void pause(int howmuch)
  {
    // Blocks the calling thread, and because play() is synchronized, it also blocks other play
    // calls.
    AppUtil.sleep(howmuch);
  }
  
	/**
	 * Plays an audio sample if sound is on. The <tt>item</tt> value
	 * selects the sample; after the stone sound a pause follows.
	 * @param item <tt>int</tt> value representing the audio sample to be played
	 * @param soundOn <tt>boolean</tt> whether sound is enabled
	 * @see #pause(int)
	 */
  public synchronized void play(int item, boolean soundOn)
  {
    // Returns silently when sound is off or no clips were loaded. Unknown item values also play
    // nothing.
    if (!soundOn)
      return;
    if (stoneClip==null)
      return;
    
    switch (item) {
      // Only the stone sound pauses, for 500 ms, after starting, so the next sound does not cut it
      // short.
      case SOUND_STONE: try{stoneClip.play();}
                        catch(Exception e){Logger.warn("no sound device");}
                        pause(500);
                        break;
      case SOUND_WIN: try{winClip.play();}
                        catch(Exception e){Logger.warn("no sound device");}
                        break;
      case SOUND_FAIL: try{failClip.play();}
                        catch(Exception e){Logger.warn("no sound device");}
                        break;
      case SOUND_YOUR_MOVE: try{yourMoveClip.play();}
                        catch(Exception e){Logger.warn("no sound device");}
                        break;
      case SOUND_DRAW: try{drawClip.play();}
                        catch(Exception e){Logger.warn("no sound device");}
                        break;
    }
  }

}
