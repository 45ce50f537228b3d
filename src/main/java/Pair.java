/**
 * Two int coordinates, such as a pixel position or an image size.
 */
public class Pair {

	public int x;
	
	public int y;
	
	public Pair(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Copies the two values, so later changes to other do not reach this pair.
	 */
	public Pair(Pair other) {
		this(other.x, other.y);
	}
	
}
