/*
 * Shows the print dialog and, unless it is cancelled, prints the image given to the constructor on
 * a single page. run drives the job, and the job calls print back once per page index. A printer
 * error is shown in a message dialog instead of being thrown.
 */
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;

/**
 * Prints the generated QR-Code on one page, after the print dialog.
 */
public class PrintActionListener implements Runnable, Printable {

	private BufferedImage img; // Zu druckendes Bild
	
	public PrintActionListener(BufferedImage img) {
		this.img = img;
	}
	
	public void run() {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(this);
		
		// Abgebrochener Dialog druckt nichts
		
		if(!job.printDialog())
		{
			return;
		}
		
		try {
			job.print();
		} catch (PrinterException e) {
			JOptionPane.showMessageDialog(null, "QR-Code konnte nicht gedruckt werden: " + e.getMessage());
		}
	}
	
	public int print(Graphics g, PageFormat pf, int page) {
		// Only page index 0 exists, so the job stops after one page.
		if(page > 0)
		{
			return NO_SUCH_PAGE;
		}
		
		// The image is drawn at its own pixel size, without scaling, at the top-left corner of the
		// printable area.
		g.drawImage(img, (int) pf.getImageableX(), (int) pf.getImageableY(), null);
		return PAGE_EXISTS;
	}
	
}
