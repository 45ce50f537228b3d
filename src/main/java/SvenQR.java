/*
 * Encodes an integer from 0 to 4095 as a 4 by 3 grid of black squares inside a black frame, and
 * decodes such a grid back from an image file. Generation maps each of the 12 bits to one cell and
 * draws the frame, a white gap one border wide, the cells and a white notch at the frame's lower
 * right. Reading binarizes and despeckles, measures the border thickness from the top-left corner,
 * measures the frame's outer size, derives the average cell size and samples each cell's center.
 * Both sides use the same order: bit y*4+x belongs to cell (x, y).
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class SvenQR {

	/**
	 * Cells per row and per column; the 12 cells hold 12 bits, which gives the range 0 to 4095.
	 */
	public static final int AMNT_RECT_X = 4;
	public static final int AMNT_RECT_Y = 3;
	
	public static final int BORDER_WIDTH = 8;
	public static final int RECT_WIDTH = 40;

	
	public static int ReadQR(String fileName) throws IOException
	{
		
		BufferedImage img = ImageIO.read(new File(fileName));
		
		// ImageIO gives null for a file in no readable image format
		if(img == null)
		{
			throw new IOException("Kein lesbares Bild: " + fileName);
		}

		// Rewrites img in place to pure black and white; every later step compares against exact
		// black or white.
		img = _IN_PrepareImage(img);
		
		BorderInformation info = _IN_GetBorderWidth(img);
		Pair imageSize = new Pair(img.getWidth(), img.getHeight());
		
		Pair measuredSize = _IN_GetMeasuredSize(img, info, imageSize);
		
		// Across a side the frame has a border and a white gap of equal width at each end, hence
		// four border widths; for a generated image (192 - 4*8) / 4 = 40 and (152 - 4*8) / 3 = 40.
		int avgSquareWidth = (int)((measuredSize.x - 4.0f * info.BorderWidth) / AMNT_RECT_X);
		int avgSquareHeight = (int)((measuredSize.y - 4.0f * info.BorderWidth) / AMNT_RECT_Y);
		
		Pair avgSquareSize = new Pair(avgSquareWidth, avgSquareHeight);
		
		return _IN_HeuristicDetermination(img, info, avgSquareSize);
		
	}
	
	public static BufferedImage GenerateQR(int value)
	{
		boolean[][] bits = _OUT_GetBits(value);
		return _OUT_DrawImage(bits);
	}
	
	// ----- IN -----
	
	public static BufferedImage _IN_PrepareImage(BufferedImage img)
	{
		int width = img.getWidth();
		int height = img.getHeight();
		
		// Convert to black and white
		
		for(int y = 0; y < height; y++)
		{
			for(int x = 0; x < width; x++)
			{
				int value = img.getRGB(x, y);
				Color c1 = new Color(value);
				int grau;
				// Averages the three channels and ignores alpha; an average of 127 or more becomes
				// white, e.g. (200, 100, 90) averages 130 and turns white.
				grau = (c1.getBlue() + c1.getRed() + c1.getGreen()) / 3;

				if(grau >= 127)
				{
					grau = 255;
				}
				else 
				{
					grau = 0;
				}
								
				Color c = new Color(grau, grau, grau);
				// Written back fully opaque, so later exact comparisons only ever see 0 or 255 per
				// channel.
				img.setRGB(x, y, c.getRGB());
			}
		}

		// Remove single black pixels surrounded by white
		
		for(int x = 0; x < width; x++)
		{
			for(int y = 0; y < height; y++)
			{
				// A pixel is cleared only when all eight neighbours are white; an out-of-range
				// neighbour counts as not white, so pixels on the image edge never change, and
				// clearing cannot cascade because a cleared pixel's neighbours were already white.
				boolean weissAussendrum = true;
				
				if(!(x < width - 1 && img.getRGB(x + 1, y) == Color.WHITE.getRGB()))
				{
					weissAussendrum = false;
				}
				
				if(!(x > 0 && img.getRGB(x - 1, y) == Color.WHITE.getRGB()))
				{
					weissAussendrum = false;
				}
				
				if(!(y < height - 1 && img.getRGB(x, y +1) == Color.WHITE.getRGB()))
				{
					weissAussendrum = false;
				}
				
				if(!(y > 0 && img.getRGB(x, y - 1) == Color.WHITE.getRGB()))
				{
					weissAussendrum = false;
				}
				
				if(!(x > 0 && y > 0 && img.getRGB(x - 1, y - 1) == Color.WHITE.getRGB()))
				{
					weissAussendrum = false;
				}
				
				if(!(x > 0 && y < height - 1 && img.getRGB(x - 1, y + 1) == Color.WHITE.getRGB()))
				{
					weissAussendrum = false;
				}
				
				if(!(x < width - 1 && y > 0 && img.getRGB(x + 1, y - 1) == Color.WHITE.getRGB()))
				{
					weissAussendrum = false;
				}
				
				if(!(x < width - 1 && y < height - 1 && img.getRGB(x + 1, y + 1) == Color.WHITE.getRGB()))
				{
					weissAussendrum = false;
				}
				
				if(weissAussendrum)
				{
					img.setRGB(x, y, Color.WHITE.getRGB());
				}
				
			}
		}
		
		return img;
	}
	
	private static BorderInformation _IN_GetBorderWidth(BufferedImage img)
	{
		// Starting at (-1, -1), the first check reads pixel (0, 0); the search walks the diagonal
		// x == y and requires a black pixel on it before the image ends.
		float borderWidth = -1.0f;
		Pair firstBlackPixel = new Pair(-1, -1);

		// Search for black pixel (begin border)
		
		while(true)
		{
			if(_IN_CompareColors(img.getRGB(firstBlackPixel.x + 1, firstBlackPixel.y + 1), Color.BLACK))
			{
				firstBlackPixel.x++;
				firstBlackPixel.y++;
				break;
			}
			
			firstBlackPixel.x++;
			firstBlackPixel.y++;
		}
		
		// The climb and the walk left below bring it back to the top-left black pixel, e.g. from
		// (2, 0) to (0, 0) in a generated image.
		firstBlackPixel.x += 2;
		
		System.out.println("Suche schwarzes Pixel.");
		System.out.println("X: " + firstBlackPixel.x + " Y: " + firstBlackPixel.y + "\n");
		
		// Go as far up as possible
		
		while(true)
		{
			if(firstBlackPixel.y > 0 && _IN_CompareColors(img.getRGB(firstBlackPixel.x, firstBlackPixel.y - 1), Color.BLACK))
			{
				firstBlackPixel.y--;
			}
			else {
				break;
			}
		}
		
		System.out.println("Gehe so weit wie möglich nach oben");
		System.out.println("X: " + firstBlackPixel.x + " Y: " + firstBlackPixel.y + "\n");
		
		// Go as far left as possible
		
		while(true)
		{
			if(firstBlackPixel.x > 0 && _IN_CompareColors(img.getRGB(firstBlackPixel.x - 1, firstBlackPixel.y), Color.BLACK))
			{
				firstBlackPixel.x--;
			}
			else
			{
				break;
			}
		}
		
		System.out.println("Gehe so weit wie möglich nach links");
		System.out.println("X: " + firstBlackPixel.x + " Y: " + firstBlackPixel.y + "\n");
		
		// From the top-left black pixel, the diagonal walk stops at the first white pixel inside
		// the frame, and the climb and walk left then reach that white region's corner; a
		// generated image gives black at (0, 0) and white at (8, 8).
		Pair firstWhitePixel = new Pair(firstBlackPixel);
		
		while(true)
		{
			if(!_IN_CompareColors(img.getRGB(firstWhitePixel.x + 1, firstWhitePixel.y + 1), Color.WHITE))
			{
				firstWhitePixel.x++;
				firstWhitePixel.y++;
			}
			else 
			{
				break;
			}
		}
		
		firstWhitePixel.x++;
		firstWhitePixel.y++;
		
		System.out.println("Suche weißes Pixel");
		System.out.println("X: " + firstWhitePixel.x + " Y: " + firstWhitePixel.y + "\n");
		
		// Go up as far as possible
		
		while(true)
		{
			if(_IN_CompareColors(img.getRGB(firstWhitePixel.x, firstWhitePixel.y - 1), Color.WHITE))
			{
				firstWhitePixel.y--;
			}
			else
			{
				break;
			}
		}
		
		System.out.println("Gehe soweit wie möglich nach oben");
		System.out.println("X: " + firstWhitePixel.x + " Y: " + firstWhitePixel.y + "\n");
		
		// Go left as far as possible
		
		while(true)
		{
			if(_IN_CompareColors(img.getRGB(firstWhitePixel.x - 1, firstWhitePixel.y), Color.WHITE))
			{
				firstWhitePixel.x--;
			}
			else
			{
				break;
			}
		}
		
		System.out.println("Gehe soweit wie möglich nach links");
		System.out.println("X: " + firstWhitePixel.x + " Y: " + firstWhitePixel.y + "\n");
		
		int deltaX = firstWhitePixel.x - firstBlackPixel.x;
		int deltaY = firstWhitePixel.y - firstBlackPixel.y;
		
		// The thickness is the mean of the horizontal and vertical offsets, e.g. (8 + 8) / 2 =
		// 8.0.
		borderWidth = (deltaX + deltaY) / 2.0f;
		
		System.out.println("Border width: " + borderWidth);
		
		return new BorderInformation(borderWidth, firstBlackPixel);
	}
	
	private static Pair _IN_GetMeasuredSize(BufferedImage img, BorderInformation borderInfo, Pair imageSize)
	{
		// Suche nach der Breite nach rechts
		
		Pair upperRightBlackPixel = new Pair(borderInfo.firstBlackPixel);
		// The compound assignment narrows the float sum; moving half a border down keeps the scan
		// row inside the top border, e.g. row 4 for a width of 8.
		upperRightBlackPixel.y += borderInfo.BorderWidth / 2.0f;
		
		// Moves right until the next pixel is white or the image edge is reached, ending on the
		// last non-white pixel of that row.
		while(upperRightBlackPixel.x < imageSize.x - 1 && !_IN_CompareColors(img.getRGB(upperRightBlackPixel.x + 1, upperRightBlackPixel.y), Color.WHITE))
		{
			upperRightBlackPixel.x++;
		}
		
		// Suche nach der Höhe nach unten
		
		Pair lowerLeftBlackPixel = new Pair(borderInfo.firstBlackPixel);
		lowerLeftBlackPixel.x += borderInfo.BorderWidth / 2.0f;
		
		while(lowerLeftBlackPixel.y < imageSize.y - 1 && !_IN_CompareColors(img.getRGB(lowerLeftBlackPixel.x, lowerLeftBlackPixel.y + 1), Color.WHITE))
		{
			lowerLeftBlackPixel.y++;
		}
		
		// Bilde Differenz
		
		Pair measuredSize = new Pair(upperRightBlackPixel.x - borderInfo.firstBlackPixel.x, lowerLeftBlackPixel.y - borderInfo.firstBlackPixel.y);
		
		// Both differences count from first to last pixel, so one is added to get lengths; a
		// generated image measures 192 by 152.
		measuredSize.x++;
		measuredSize.y++;
		
		System.out.println("Gemessene Größe: " + measuredSize.x + " x " + measuredSize.y);
		
		return measuredSize;
	}
	
	private static int _IN_HeuristicDetermination(BufferedImage img, BorderInformation borderInfo, Pair avgSquareSize)
	{
		boolean[][] bits = new boolean[AMNT_RECT_X][AMNT_RECT_Y];
		
		float halfWidth = avgSquareSize.x / 2.0f;
		float halfHeight = avgSquareSize.y / 2.0f;
		
		for(int x = 0; x < AMNT_RECT_X; x++)
		{
			for(int y = 0; y < AMNT_RECT_Y; y++)
			{
				// The sample point is the cell's center: origin plus border and gap, plus whole
				// cells, plus half a cell; for cell (1, 2) of a generated image x = 0 + 16 + 40 +
				// 20 = 76 and y = 0 + 16 + 80 + 20 = 116.
				int _x = (int)(2 * borderInfo.BorderWidth);
				_x += x * avgSquareSize.x;
				_x += (int)halfWidth;
				_x += borderInfo.firstBlackPixel.x;
				
				int _y = (int)(2 * borderInfo.BorderWidth);
				_y += y * avgSquareSize.y;
				_y += (int)halfHeight;
				_y += borderInfo.firstBlackPixel.y;
				
				int c_value = img.getRGB(_x, _y);
				
				System.out.println("X: " +  _x + " Y: " + _y + " V: " + !_IN_CompareColors(c_value, Color.WHITE));
				
				// A pixel that is neither exact white nor exact black leaves the bit at its
				// default false.
				if(_IN_CompareColors(c_value, Color.WHITE))
				{
					bits[x][y] = false;
				}
				else if(_IN_CompareColors(c_value, Color.BLACK))
				{
					bits[x][y] = true;
				}
			}
		}
		
		// Weights are 2 to the power of y*4 + x, row by row from the top-left, the same order
		// _OUT_GetBits writes.
		int value = 0;
		
		if(bits[0][0])
		{
			value += 1;
		}
		
		if(bits[1][0])
		{
			value += 2;
		}
		
		if(bits[2][0])
		{
			value += 4;
		}
		
		if(bits[3][0])
		{
			value += 8;
		}

		if(bits[0][1])
		{
			value += 16;
		}
		
		if(bits[1][1])
		{
			value += 32;
		}
		
		if(bits[2][1])
		{
			value += 64;
		}
		
		if(bits[3][1])
		{
			value += 128;
		}

		if(bits[0][2])
		{
			value += 256;
		}
		
		if(bits[1][2])
		{
			value += 512;
		}
		
		if(bits[2][2])
		{
			value += 1024;
		}
		
		if(bits[3][2])
		{
			value += 2048;
		}

		return value;
	}
	
	private static boolean _IN_CompareColors(int rgb, Color template)
	{
		Color c = new Color(rgb);
		
		// Compares red, green and blue only, so alpha differences are ignored.
		if(!(c.getRed() == template.getRed())) return false;
		if(!(c.getGreen() == template.getGreen())) return false;
		if(!(c.getBlue() == template.getBlue())) return false;
		
		return true;
	}
	
	// ----- OUT -----
	
	private static boolean[][] _OUT_GetBits(int value)
	{
		boolean[][] bits = new boolean[AMNT_RECT_X][AMNT_RECT_Y];
		
		// 4095 is the largest value that fits in 12 bits.
		if(value < 0 || value > 4095)
		{
			throw new IllegalArgumentException("Nur Werte von 0 bis 4095 passen in den Code");
		}
		
		String bitsAsString = Integer.toBinaryString(value);
		
		// Left-pads to 12 digits so index 11 always holds the least significant bit, e.g. 6
		// becomes 000000000110.
		int amntLeadingZeros = 12 - bitsAsString.length();
		
		for(int i = 0; i < amntLeadingZeros; i++)
		{
			bitsAsString = "0" + bitsAsString;
		}
		
		// Index 11 - (y*4 + x) feeds cell (x, y); for 6, indices 10 and 9 are '1', so cells (1, 0)
		// and (2, 0) turn black.
		bits[0][0] = !(bitsAsString.charAt(11) == '0');
		bits[1][0] = !(bitsAsString.charAt(10) == '0');
		bits[2][0] = !(bitsAsString.charAt(9) == '0');
		bits[3][0] = !(bitsAsString.charAt(8) == '0');
		
		bits[0][1] = !(bitsAsString.charAt(7) == '0');
		bits[1][1] = !(bitsAsString.charAt(6) == '0');
		bits[2][1] = !(bitsAsString.charAt(5) == '0');
		bits[3][1] = !(bitsAsString.charAt(4) == '0');
	
		bits[0][2] = !(bitsAsString.charAt(3) == '0');
		bits[1][2] = !(bitsAsString.charAt(2) == '0');
		bits[2][2] = !(bitsAsString.charAt(1) == '0');
		bits[3][2] = !(bitsAsString.charAt(0) == '0');
		
		return bits;
	}
	
	private static BufferedImage _OUT_DrawImage(boolean[][] bits)
	{
		// With the constants this is 8*4 + 4*40 = 192 by 8*4 + 3*40 = 152 pixels.
		Pair imageSize = new Pair(
				BORDER_WIDTH * 4 + AMNT_RECT_X * RECT_WIDTH, 
				BORDER_WIDTH * 4 + AMNT_RECT_Y * RECT_WIDTH
			);
	
		BufferedImage img = new BufferedImage(imageSize.x, imageSize.y, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, imageSize.x, imageSize.y);
		
		g.setColor(Color.WHITE);
		// Leaves a black frame BORDER_WIDTH thick; cells start at 2*BORDER_WIDTH, so a white gap
		// one border wide surrounds them, e.g. the last column ends at 176 and white runs to 184.
		g.fillRect(BORDER_WIDTH, BORDER_WIDTH, imageSize.x - 2*BORDER_WIDTH, imageSize.y - 2*BORDER_WIDTH);
		
		g.setColor(Color.BLACK);
		
		for(int x = 0; x < AMNT_RECT_X; x++)
		{
			for(int y = 0; y < AMNT_RECT_Y; y++)
			{
				int _x = 2*BORDER_WIDTH + x * RECT_WIDTH;
				int _y = 2*BORDER_WIDTH + y * RECT_WIDTH;
				
				if(bits[x][y])
				{
					g.fillRect(_x, _y, RECT_WIDTH, RECT_WIDTH);	
				}
			}
		}
		
		// White corner in the bottom right of the border
		g.setColor(Color.WHITE);
		// Paints an 8 by 8 white square into the frame's lower-right corner, at (184, 144) for the
		// default sizes; the reader's size scans run along the top and left sides and never pass
		// it.
		g.fillRect(imageSize.x - BORDER_WIDTH, imageSize.y - BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH);
		g.dispose();
		
		return img;
	}
	
}
