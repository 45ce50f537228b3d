/*
 * Checks the SvenQR codec and the classes that use it. A generated code saved as PNG must read
 * back as the same number, and out-of-range numbers must be refused. MainFrame must report an
 * unreadable file in a message dialog. PrintActionListener must draw the code unchanged at the
 * imageable origin on page 0 and on no other page.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SvenQRTest {

	@Test
	void savedCodeReadsBackItsNumber(@TempDir Path dir) throws Exception {
		// 1234 = 0100 1101 0010: cells in all three rows
		File f = dir.resolve("code").toFile();
		// The round trip goes through a PNG file on disk, so reading by path is covered as well.
		ImageIO.write(SvenQR.GenerateQR(1234), "png", f);
		assertEquals(1234, SvenQR.ReadQR(f.getAbsolutePath()));
	}
	
	@Test
	void numbersBeyondTwelveBitsAreRefused() {
		// -1 and 4096 lie just outside 0..4095, the range of twelve bits.
		assertThrows(IllegalArgumentException.class, () -> SvenQR.GenerateQR(-1));
		assertThrows(IllegalArgumentException.class, () -> SvenQR.GenerateQR(4096));
	}
	
	@Test
	void readingAFileWithoutACodeShowsAMessage(@TempDir Path dir) throws Exception {
		// A text file with a .png name cannot be decoded at all. The all-white 60 x 60 image
		// decodes but holds no code, so each file gives a different message.
		File text = Files.writeString(dir.resolve("text.png"), "kein Bild").toFile();
		File weiss = dir.resolve("weiss.png").toFile();
		BufferedImage leer = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = leer.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 60, 60);
		ImageIO.write(leer, "png", weiss);
		MainFrame[] frame = new MainFrame[1];
		// The frame is built on the event thread, and the one-element array carries it out of the
		// lambda.
		SwingUtilities.invokeAndWait(() -> frame[0] = new MainFrame());
		
		assertEquals("QR-Code konnte nicht eingelesen werden: Kein lesbares Bild: " + text.getAbsolutePath(), einlesen(frame[0], text));
		assertEquals("QR-Code konnte nicht eingelesen werden: Coordinate out of bounds!", einlesen(frame[0], weiss));
		frame[0].dispose();
	}
	
	// Chooses the file as the "..." dialog does, clicks "Einlesen" and closes the message dialog that it opens
	String einlesen(MainFrame frame, File datei) throws Exception {
		// invokeLater is used, not invokeAndWait, because the click opens a modal dialog that
		// blocks the event thread until this method closes it from the test thread.
		SwingUtilities.invokeLater(() -> {
			frame.f = datei;
			frame.btnEinlesen.setEnabled(true);
			frame.btnEinlesen.doClick();
		});
		// Polls every 100 ms for about 10 seconds at most. A null result means no dialog appeared.
		for(int i = 0; i < 100; i++) {
			Thread.sleep(100);
			for(Window w : Window.getWindows()) {
				if(w instanceof JDialog && w.isShowing()) {
					// The option pane is the dialog's first content component, and its message
					// string is what the assertions compare.
					JOptionPane meldung = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					w.dispose();
					return (String) meldung.getMessage();
				}
			}
		}
		return null;
	}
	
	@Test
	void printsTheCodeOnOnePageAtTheImageableOrigin() {
		BufferedImage img = SvenQR.GenerateQR(1234);
		PrintActionListener printer = new PrintActionListener(img);
		PageFormat pf = new PageFormat();
		// Rendering into a page-sized image lets the printed pixels be compared one by one.
		BufferedImage page = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = page.createGraphics();
		
		assertEquals(Printable.PAGE_EXISTS, printer.print(g, pf, 0));
		int x0 = (int) pf.getImageableX();
		int y0 = (int) pf.getImageableY();
		for(int x = 0; x < img.getWidth(); x++) {
			for(int y = 0; y < img.getHeight(); y++) {
				// Every pixel of the code must appear shifted by exactly the imageable origin,
				// which shows the image was drawn unscaled.
				assertEquals(img.getRGB(x, y), page.getRGB(x0 + x, y0 + y));
			}
		}
		assertEquals(Printable.NO_SUCH_PAGE, printer.print(g, pf, 1));
	}
	
}
