/**
 * Plain record of five scored cells, each an int score with row and column bytes, plus three found
 * flags; the constructor marks only the first three cells unset (-1).
 */
class Candidate
{
      int  score1;
	      byte row1;
	      byte col1;
      int  score2;
	      byte row2;
	      byte col2;
      int  score3;
	      byte row3;
	      byte col3;
      int  score4;
	      byte row4;
	      byte col4;
      int  score5;
	      byte row5;
	      byte col5;
	      boolean found1 = false;
	      boolean found2 = false;
	      boolean found3 = false;

	Candidate()
	{
		score1 = -1;
		row1 = col1 = -1;
		score2 = -1;
		row2 = col2 = -1;
		score3 = -1;
		row3 = col3 = -1;
	}
}
