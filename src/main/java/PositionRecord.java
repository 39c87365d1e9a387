/**
 * Record of a single board position entry.
 */
class PositionRecord {
	
	/**
	 * Type values in records are expected to stay within 0x06.
	 */
	static final byte MAX_TYPE = 0x06;
  
  byte depth16;
  byte depth15;
  byte depth14;
  byte flagA;
  byte flagB;
  int count;
  short shortCount;
  /**
   * Dummy constructor
   */
  public PositionRecord(){
  }

}
