import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SvenQRTest {

	@Test
	void savedCodeReadsBackItsNumber(@TempDir Path dir) throws Exception {
		// 1234 = 0100 1101 0010: cells in all three rows
		File f = dir.resolve("code").toFile();
		ImageIO.write(SvenQR.GenerateQR(1234), "png", f);
		assertEquals(1234, SvenQR.ReadQR(f.getAbsolutePath()));
	}
	
	@Test
	void printsTheCodeOnOnePageAtTheImageableOrigin() {
		BufferedImage img = SvenQR.GenerateQR(1234);
		PrintActionListener printer = new PrintActionListener(img);
		PageFormat pf = new PageFormat();
		BufferedImage page = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = page.createGraphics();
		
		assertEquals(Printable.PAGE_EXISTS, printer.print(g, pf, 0));
		int x0 = (int) pf.getImageableX();
		int y0 = (int) pf.getImageableY();
		for(int x = 0; x < img.getWidth(); x++) {
			for(int y = 0; y < img.getHeight(); y++) {
				assertEquals(img.getRGB(x, y), page.getRGB(x0 + x, y0 + y));
			}
		}
		assertEquals(Printable.NO_SUCH_PAGE, printer.print(g, pf, 1));
	}
	
}
