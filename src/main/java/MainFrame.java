/*
 * Builds a Swing window with two tabs: one turns a typed integer into a code image through
 * SvenQR.GenerateQR and then allows printing or saving it, the other lets the user pick an image
 * file and shows the integer that SvenQR.ReadQR decodes from it. The listeners share the fields
 * img, the last generated image, and f, the last file chosen in either file dialog. The buttons
 * enforce call order: Drucken and Speichern stay disabled until a generation succeeds, and
 * Einlesen stays disabled until a file has been picked.
 */
import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MainFrame extends JFrame 
{
	
	// Fields

	private JPanel contentPane;
	private JTextField txtQuelldatei;
	private JTextField txtWert;
	
	/**
	 * Kept as fields so that listeners created before these buttons are configured can enable them
	 * later.
	 */
	JButton btnEinlesen = new JButton("Einlesen");
	JLabel lblAusgelesenerWert = new JLabel("Ausgelesener Wert: -");
	JButton btnDrucken = new JButton("Drucken");
	JButton btnSpeichern = new JButton("Speichern");
	
	/**
	 * Inside the anonymous listeners this means the listener, so dialogs take this reference as
	 * their parent window.
	 */
	JFrame _this = this;
	
	/**
	 * Written by both the save dialog and the open dialog; the read handler uses whichever was set
	 * last.
	 */
	File f; // Ausgewählte Datei
	
	/**
	 * Stays null until the first successful generation and is replaced on each later one; print
	 * and save both use it.
	 */
	BufferedImage img = null; // Generiertes Bild
	
	// Open
	public static void main(String[] args) {
		// Creates and shows the window on the event dispatch thread, as Swing components expect.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
                    // Set before the frame is built so its components take the platform look; if
                    // this throws, no frame is created and only the stack trace is printed.
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					MainFrame frame = new MainFrame();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public MainFrame() {
		
		// Programm Fenster Settings
		
		setTitle("Demo.QR");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 600, 400);
		
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(new BorderLayout(0, 0));
		
		// Add Tabpanel
		
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		contentPane.add(tabbedPane, BorderLayout.CENTER);
		
		// Add generate page
		
		JPanel panelGenerieren = new JPanel();
		tabbedPane.addTab("   QR-Code generieren   ", null, panelGenerieren, null);
		// A null layout places every component only by its own setBounds values.
		panelGenerieren.setLayout(null);
		
		JLabel lblQrcode = new JLabel("QR-Code Wert:");
		lblQrcode.setBounds(10, 14, 80, 14);
		panelGenerieren.add(lblQrcode);
		
		txtWert = new JTextField();
		txtWert.setBounds(94, 11, 424, 20);
		panelGenerieren.add(txtWert);
		txtWert.setColumns(10);
		
		JButton btnGenerieren = new JButton("Generieren");
		btnGenerieren.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// Generiere Code und ermögliche anderen Funklitonen der Software
				
				try 
				{
					// Non-numeric text makes parseInt throw, and values outside 0 to 4095 make
					// GenerateQR throw; either way the message is shown, the buttons keep their
					// state and img keeps any earlier image.
					int value = Integer.parseInt(txtWert.getText());
			        img = SvenQR.GenerateQR(value);
				}
				catch(Exception e1)
				{
					JOptionPane.showMessageDialog(_this, "QR-Code konnte nicht generiert werden: " + e1.getMessage());
					return;
				}
				
				btnDrucken.setEnabled(true);
				btnSpeichern.setEnabled(true);
			}
		});
		btnGenerieren.setBounds(94, 42, 89, 23);
		panelGenerieren.add(btnGenerieren);
		
		btnDrucken.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The job runs on a new thread so the event thread stays free; it receives img as
				// it is at click time.
				new Thread(new PrintActionListener(img)).start(); // Speziell für die Druckfunktion implementierter PrintActionListener
			}
		});
		btnDrucken.setEnabled(false);
		btnDrucken.setBounds(292, 42, 89, 23);
		panelGenerieren.add(btnDrucken);
		
		btnSpeichern.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				
				// Öffne Menü zum Auswählen von einen Speicherpfad, filtere nach PNG Dateien (auch bekannt als Speichere unter)
				
				JFileChooser fc = new JFileChooser();
				FileNameExtensionFilter filter = new FileNameExtensionFilter("PNG (*.png)", "png");
				fc.setFileFilter(filter);
				int returnVal = fc.showSaveDialog(_this);
				
				// Cancel, closing the dialog or a dialog error all return without writing
				// anything.
				if(returnVal != JFileChooser.APPROVE_OPTION)
				{
					return;
				}
				
				// Speichere Bild unter neuem Pfad. Das Bild wird einfach mit dem Namen gespeichert, wie er auch vom Nutzer angegeben wird.
				
				f = fc.getSelectedFile();
				
				try {
					// img is non-null here because this button is enabled only after a successful
					// generation.
					ImageIO.write(img, "png", f);
				} catch (IOException e1) {
					JOptionPane.showMessageDialog(_this, "QR-Code konnte nicht gespeichert werden: " + e1.getMessage());
					return;
				}

			}
		});
		btnSpeichern.setEnabled(false);
		btnSpeichern.setBounds(193, 42, 89, 23);
		panelGenerieren.add(btnSpeichern);
		
		// Add read page
		
		JPanel panelEinlesen = new JPanel();
		tabbedPane.addTab("   QR-Code einlesen   ", null, panelEinlesen, null);
		panelEinlesen.setLayout(null);
		
		JLabel lblQuelldatei = new JLabel("Quelldatei:");
		lblQuelldatei.setBounds(10, 12, 55, 14);
		panelEinlesen.add(lblQuelldatei);
		
		txtQuelldatei = new JTextField();
		txtQuelldatei.setBounds(75, 8, 451, 21);
		panelEinlesen.add(txtQuelldatei);
		txtQuelldatei.setColumns(10);
		
		JButton btnDurchsuchen = new JButton("...");
		btnDurchsuchen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				//Öffne Menü für Dateiöffnen
				
				JFileChooser fc = new JFileChooser();
				fc.setCurrentDirectory(new File("T:/INTABI19/Projekt/ELMO Interactive Toolbox/rec"));
				
				int returnVal = fc.showOpenDialog(_this);
				
				if (returnVal != JFileChooser.APPROVE_OPTION)
				{
					return;
				}
				
				// Setze Textfeld auf den Pfad des ausgewählten Datei
				
				f = fc.getSelectedFile();
				// The read handler uses f, not this text, so editing the field by hand does not
				// change which file is read.
				txtQuelldatei.setText(f.getAbsolutePath());
				
				// Datei ist zum einlesen freigegeben
				
				btnEinlesen.setEnabled(true);
			}
		});
		btnDurchsuchen.setBounds(536, 7, 23, 23);
		panelEinlesen.add(btnDurchsuchen);
		
		btnEinlesen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Lese und dekodiere QR-Code aus Datei
				
				int value = -1;
				
				try {
					// Any exception from reading or decoding is caught and shown, leaving the
					// label's earlier value unchanged.
					value = SvenQR.ReadQR(f.getAbsolutePath());
				} catch (Exception e1) {
					JOptionPane.showMessageDialog(_this, "QR-Code konnte nicht eingelesen werden: " + e1.getMessage());
					return;
				}
				
				lblAusgelesenerWert.setText("Ausgelesener Wert: " + value);
			}
		});
		btnEinlesen.setEnabled(false);
		btnEinlesen.setBounds(75, 40, 89, 23);
		panelEinlesen.add(btnEinlesen);
		
		lblAusgelesenerWert.setBounds(10, 74, 549, 14);
		panelEinlesen.add(lblAusgelesenerWert);
	}
}
