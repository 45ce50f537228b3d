/*
 * Shows a storage map next to a read-only sidebar that lists the article stored at the selected
 * place. The constructor builds the layout, opens one database connection and wires the update and
 * reset buttons to the map panel. updateSidebar looks up the selected tile's place in the database
 * and either fills every sidebar field from the one matching row or clears them all. The map panel
 * holds the selection state that updateSidebar reads, so the sidebar reflects whatever tile the
 * map last marked.
 */
package welviza;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import lib.SQLConnection;

/**
 * Window with the map on the left and the detail sidebar on the right.
 */
public class StorageWindow extends JFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * The fields below are display-only and are written solely by updateSidebar.
	 */
	private JPanel contentPane;
	private JTextField txtName;
	private JTextField txtMarke;
	private JTextField txtKaufpreis;
	private JTextField txtVerkaufspreis;
	private JTextField txtMenge;
	private JTextField txtHaltbarkeit;
	private JToggleButton tglbtnGekuehlt;
	
	
	private MapPanel mapPanel;
	private JButton btnUpdate;
	private JButton btnReset;
	
	/**
	 * Package-private, so other classes in the package can reach the same open connection.
	 */
	SQLConnection db;
	/**
	 * Create the frame.
	 */
	public StorageWindow() {
		// Borrows the look-and-feel's home-folder icon as the window icon, which relies on
		// UIManager returning an ImageIcon for that key.
		setIconImage(((ImageIcon) UIManager.getIcon("FileChooser.homeFolderIcon")).getImage());
		// Disposing on close is what makes windowClosed fire, so the connection closes when the
		// user shuts this window without ending the program.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(200, 100, 960, 540);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		GridBagLayout gbl_contentPane = new GridBagLayout();
		gbl_contentPane.columnWidths = new int[]{424, 0, 0};
		gbl_contentPane.rowHeights = new int[]{252, 0, 0};
		// Weights 3.0 and 1.0 split extra width three to one, so the map grows faster than the
		// sidebar, and row 0 takes all extra height.
		gbl_contentPane.columnWeights = new double[]{3.0, 1.0, Double.MIN_VALUE};
		gbl_contentPane.rowWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
		contentPane.setLayout(gbl_contentPane);
		setContentPane(contentPane);
		
		setTitle("SVEN Lagerkarte");
		
		// The connection is opened once and shared by the update button and the sidebar queries,
		// and closed when the window is disposed.
		db = new SQLConnection();
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				db.close();
			}
		});
		
		// MapPanel gets this window to fill the sidebar on tile selection.
		mapPanel = new MapPanel(this);
		GridBagConstraints gbc_mapPanel = new GridBagConstraints();
		gbc_mapPanel.insets = new Insets(0, 0, 5, 0);
		gbc_mapPanel.fill = GridBagConstraints.BOTH;
		gbc_mapPanel.gridx = 0;
		gbc_mapPanel.gridy = 0;
		contentPane.add(mapPanel, gbc_mapPanel);
		
		JPanel sidePanel = new JPanel();
		GridBagConstraints gbc_sidePanel = new GridBagConstraints();
		// Stretches only vertically, so the sidebar keeps its preferred width while the map takes
		// the rest.
		gbc_sidePanel.fill = GridBagConstraints.VERTICAL;
		gbc_sidePanel.insets = new Insets(10, 10, 15, 10);
		gbc_sidePanel.gridx = 1;
		gbc_sidePanel.gridy = 0;
		contentPane.add(sidePanel, gbc_sidePanel);
		GridBagLayout gbl_sidePanel = new GridBagLayout();
		gbl_sidePanel.columnWidths = new int[]{40, 0};
		// Seventeen rows: labels on even rows and their fields on the odd row below, from Marke at
		// 0 and 1 down to Haltbar bis at 10 and 11, then the toggle at 12, the hint at 13, an
		// empty row 14, and the buttons at 15 and 16.
		gbl_sidePanel.rowHeights = new int[]{15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		gbl_sidePanel.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		// Only the empty row 14 has weight, so it absorbs spare height and pushes the update and
		// reset buttons to the bottom of the sidebar.
		gbl_sidePanel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, Double.MIN_VALUE};
		sidePanel.setLayout(gbl_sidePanel);
		
		JLabel lblMarke = new JLabel("Marke");
		GridBagConstraints gbc_lblMarke = new GridBagConstraints();
		gbc_lblMarke.insets = new Insets(0, 0, 5, 0);
		gbc_lblMarke.gridx = 0;
		gbc_lblMarke.gridy = 0;
		sidePanel.add(lblMarke, gbc_lblMarke);
		
		txtMarke = new JTextField();
		// Read-only because the sidebar only reports database values; nothing writes edits back.
		txtMarke.setEditable(false);
		GridBagConstraints gbc_txtMarke = new GridBagConstraints();
		gbc_txtMarke.insets = new Insets(0, 0, 5, 0);
		gbc_txtMarke.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtMarke.gridx = 0;
		gbc_txtMarke.gridy = 1;
		sidePanel.add(txtMarke, gbc_txtMarke);
		txtMarke.setColumns(10);
		
		JLabel lblName = new JLabel("Name");
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.insets = new Insets(0, 0, 5, 0);
		gbc_lblName.gridx = 0;
		gbc_lblName.gridy = 2;
		sidePanel.add(lblName, gbc_lblName);
		
		txtName = new JTextField();
		txtName.setEditable(false);
		GridBagConstraints gbc_txtName = new GridBagConstraints();
		gbc_txtName.insets = new Insets(0, 0, 5, 0);
		gbc_txtName.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtName.gridx = 0;
		gbc_txtName.gridy = 3;
		sidePanel.add(txtName, gbc_txtName);
		txtName.setColumns(10);
		
		JLabel lblKaufpreis = new JLabel("Kaufpreis pro St\u00FCck");
		GridBagConstraints gbc_lblKaufpreis = new GridBagConstraints();
		gbc_lblKaufpreis.insets = new Insets(0, 0, 5, 0);
		gbc_lblKaufpreis.gridx = 0;
		gbc_lblKaufpreis.gridy = 4;
		sidePanel.add(lblKaufpreis, gbc_lblKaufpreis);
		
		txtKaufpreis = new JTextField();
		txtKaufpreis.setEditable(false);
		GridBagConstraints gbc_txtKaufpreis = new GridBagConstraints();
		gbc_txtKaufpreis.insets = new Insets(0, 0, 5, 0);
		gbc_txtKaufpreis.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtKaufpreis.gridx = 0;
		gbc_txtKaufpreis.gridy = 5;
		sidePanel.add(txtKaufpreis, gbc_txtKaufpreis);
		txtKaufpreis.setColumns(10);
		
		JLabel lblVerkaufspreis = new JLabel("Verkaufspreis");
		GridBagConstraints gbc_lblVerkaufspreis = new GridBagConstraints();
		gbc_lblVerkaufspreis.insets = new Insets(0, 0, 5, 0);
		gbc_lblVerkaufspreis.gridx = 0;
		gbc_lblVerkaufspreis.gridy = 6;
		sidePanel.add(lblVerkaufspreis, gbc_lblVerkaufspreis);
		
		txtVerkaufspreis = new JTextField();
		txtVerkaufspreis.setEditable(false);
		GridBagConstraints gbc_txtVerkaufspreis = new GridBagConstraints();
		gbc_txtVerkaufspreis.insets = new Insets(0, 0, 5, 0);
		gbc_txtVerkaufspreis.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtVerkaufspreis.gridx = 0;
		gbc_txtVerkaufspreis.gridy = 7;
		sidePanel.add(txtVerkaufspreis, gbc_txtVerkaufspreis);
		txtVerkaufspreis.setColumns(10);
		
		JLabel lblMenge = new JLabel("Menge");
		GridBagConstraints gbc_lblMenge = new GridBagConstraints();
		gbc_lblMenge.insets = new Insets(0, 0, 5, 0);
		gbc_lblMenge.gridx = 0;
		gbc_lblMenge.gridy = 8;
		sidePanel.add(lblMenge, gbc_lblMenge);
		
		txtMenge = new JTextField();
		txtMenge.setEditable(false);
		GridBagConstraints gbc_txtMenge = new GridBagConstraints();
		gbc_txtMenge.insets = new Insets(0, 0, 5, 0);
		gbc_txtMenge.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtMenge.gridx = 0;
		gbc_txtMenge.gridy = 9;
		sidePanel.add(txtMenge, gbc_txtMenge);
		txtMenge.setColumns(10);
		
		JLabel lblHaltbarkeit = new JLabel("Haltbar bis");
		GridBagConstraints gbc_lblHaltbarkeit = new GridBagConstraints();
		gbc_lblHaltbarkeit.insets = new Insets(0, 0, 5, 0);
		gbc_lblHaltbarkeit.gridx = 0;
		gbc_lblHaltbarkeit.gridy = 10;
		sidePanel.add(lblHaltbarkeit, gbc_lblHaltbarkeit);
		
		txtHaltbarkeit = new JTextField();
		txtHaltbarkeit.setEditable(false);
		GridBagConstraints gbc_txtHaltbarkeit = new GridBagConstraints();
		gbc_txtHaltbarkeit.insets = new Insets(0, 0, 5, 0);
		gbc_txtHaltbarkeit.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtHaltbarkeit.gridx = 0;
		gbc_txtHaltbarkeit.gridy = 11;
		sidePanel.add(txtHaltbarkeit, gbc_txtHaltbarkeit);
		txtHaltbarkeit.setColumns(10);
		
		tglbtnGekuehlt = new JToggleButton("Gek\u00FChlt");
		// Disabled so the toggle only shows the cooled flag and cannot be switched by the user.
		tglbtnGekuehlt.setEnabled(false);
		GridBagConstraints gbc_tglbtnGekuehlt = new GridBagConstraints();
		gbc_tglbtnGekuehlt.insets = new Insets(0, 0, 5, 0);
		gbc_tglbtnGekuehlt.gridx = 0;
		gbc_tglbtnGekuehlt.gridy = 12;
		sidePanel.add(tglbtnGekuehlt, gbc_tglbtnGekuehlt);
		
		JLabel lblClickToSelect = new JLabel("Click to select a storage tile!");
		GridBagConstraints gbc_lblClickToSelect = new GridBagConstraints();
		gbc_lblClickToSelect.insets = new Insets(0, 0, 5, 0);
		gbc_lblClickToSelect.gridx = 0;
		gbc_lblClickToSelect.gridy = 13;
		sidePanel.add(lblClickToSelect, gbc_lblClickToSelect);
		
		btnUpdate = new JButton("update");
		GridBagConstraints gbc_btnUpdate = new GridBagConstraints();
		gbc_btnUpdate.insets = new Insets(0, 0, 5, 0);
		gbc_btnUpdate.gridx = 0;
		gbc_btnUpdate.gridy = 15;
		sidePanel.add(btnUpdate, gbc_btnUpdate);
		// Reloads the map from the shared connection and repaints; the sidebar text is not
		// refreshed here and keeps its last values until updateSidebar runs again.
		btnUpdate.addActionListener(e -> {
			mapPanel.map.updateMap(db);
			repaint();
		});
		
		btnReset = new JButton("reset");
		GridBagConstraints gbc_btnReset = new GridBagConstraints();
		gbc_btnReset.gridx = 0;
		gbc_btnReset.gridy = 16;
		sidePanel.add(btnReset, gbc_btnReset);
		// Restores the map's default view and repaints the window.
		btnReset.addActionListener(e -> {
			mapPanel.resetView();
			repaint();
		});

		// Sizes the frame to its components' preferred sizes, replacing the 960 by 540 size from
		// setBounds while keeping the position.
		pack();
		// Runs after pack, so the map panel already has its laid-out size when its view is reset.
		mapPanel.resetView();
	}
	
	/**
	 * Uses the connection passed in rather than the field. Tiles are indexed from zero while
	 * storage places start at one, so tile 0 queries Lagerplatz 1.
	 */
	public void updateSidebar(SQLConnection db) {
		int lagerplatz = mapPanel.map.selectedTile + 1;
		// The row maps are read by bare column names such as Marke, and the column containing
		// spaces is quoted with backticks; lagerplatz is an int, so only digits enter the query
		// text.
		ArrayList<HashMap<String, String>> query = db.queryToMap("SELECT t_lager.Lagerplatz, t_artikel.Marke, t_artikel.Name, t_artikel.Einkaufspreis, t_artikel.Verkaufspreis, t_lager.Menge, t_lager.Ankunft, t_artikel.`MHK in Tagen`, t_artikel.Gekühlt, t_artikel.Anzahl_pro_Palette FROM t_lager INNER JOIN t_artikel ON t_lager.f_Artikel_ID = t_artikel.ID WHERE Lagerplatz = " + lagerplatz);
		// Fills the fields only for exactly one matching row; no row or several rows fall through
		// to clearing.
		if(query.size() == 1) {
			HashMap<String, String> storage = query.get(0);
			txtMarke.setText(storage.get("Marke"));
			txtName.setText(storage.get("Name"));
			// The German locale gives a comma decimal and two places, so a stored 3.5 shows as
			// "3,50 €"; text that is not a number throws NumberFormatException and leaves the
			// later fields unchanged.
			txtKaufpreis.setText(String.format(Locale.GERMAN, "%.2f €", Float.parseFloat(storage.get("Einkaufspreis"))));
			txtVerkaufspreis.setText(String.format(Locale.GERMAN, "%.2f €", Float.parseFloat(storage.get("Verkaufspreis"))));
			// Shows stock against pallet capacity, for example 40 units on a 120-unit pallet as
			// "40 / 120".
			txtMenge.setText(storage.get("Menge") + " / " + storage.get("Anzahl_pro_Palette"));
			int haltbarkeit = Integer.parseInt(storage.get("MHK in Tagen"));
			// Expects the ISO form yyyy-MM-dd; any other form throws DateTimeParseException before
			// the date field is set.
			LocalDate ankunft = LocalDate.parse(storage.get("Ankunft"));
			// The expiry date is the arrival date plus the shelf-life days, so an arrival of
			// 2024-03-01 with 10 days gives 2024-03-11; a negative shelf life never expires.
			LocalDate ablauf = haltbarkeit >= 0 ? ankunft.plusDays(haltbarkeit) : LocalDate.parse("9999-12-31");
			// Prints in ISO form, for example 2024-03-11.
			txtHaltbarkeit.setText(ablauf.toString());
			// Only the exact text "1" marks the article as cooled; any other value shows it as not
			// cooled.
			tglbtnGekuehlt.setSelected(storage.get("Gekühlt").equals("1"));
		}else {
			txtMarke.setText("");
			txtName.setText("");
			txtKaufpreis.setText("");
			txtVerkaufspreis.setText("");
			txtMenge.setText("");
			txtHaltbarkeit.setText("");
			tglbtnGekuehlt.setSelected(false);
		}
	}

}
