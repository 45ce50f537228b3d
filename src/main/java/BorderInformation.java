/**
 * Holds a measured border thickness and the border's top-left black pixel.
 */
public class BorderInformation {

	public float BorderWidth;
	
	public Pair firstBlackPixel;
	
	public BorderInformation(float width, Pair firstBlack) {
		this.BorderWidth = width;
		this.firstBlackPixel = firstBlack;
	}
	
}
