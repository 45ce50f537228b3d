/*
 * Tests the storage view. StorageMap must draw each occupied slot's article texture, and clicks on
 * the MapPanel inside StorageWindow must fill or clear the sidebar fields. Product textures must
 * also load when the class files sit under a path containing a space. Before each test, the stock
 * table is replaced by three known rows, and afterwards the connection is closed.
 */
package welviza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lib.SQLConnection;

/**
 * Runs on the seeded database of db/setup.sh, with a display (xvfb-run).
 */
public class StorageWindowTest {
	
	SQLConnection db;
	
	@BeforeEach
	void belegen() {
		db = new SQLConnection();
		db.execute("TRUNCATE t_lager");
		// Slot 1 (tile 0): 40 Äpfel; slot 3: Speisesalz, never expires; slot 26 (tile 25, second row): Vollmilch
		db.execute("INSERT INTO t_lager VALUES (1, 1, 3, '2026-01-10', 40), (3, 3, 4, '2026-01-10', 30), (26, 2, 1, '2026-01-10', 60)");
	}
	
	@AfterEach
	void schliessen() {
		db.close();
	}
	
	int farbe(String bild) throws Exception {
		// Reads the pixel at (7, 7) of a resource image, the same spot sampled inside each tile of
		// the map.
		return ImageIO.read(StorageMap.class.getResource(bild)).getRGB(7, 7);
	}
	
	@Test
	void updateMapShowsTheArticleOfEachOccupiedSlot() throws Exception {
		StorageMap map = new StorageMap(24, 15);
		map.updateMap(db);
		
		// Tile 0 is sampled at (7, 7) and tile 25 one tile right and one tile down, which fits 24
		// tiles of 15 pixels per row.
		assertEquals(farbe("/res/pixelart/3.png"), map.img.getRGB(7, 7));
		assertEquals(farbe("/res/pixelart/1.png"), map.img.getRGB(15 + 7, 15 + 7));
		// Tile 1, slot 2, has no pallet and shows the store texture.
		assertEquals(farbe("/res/store.png"), map.img.getRGB(15 + 7, 7));
	}
	
	@Test
	void clickOnATileFillsOrClearsTheSidebar() throws Exception {
		List<Component> felder = new ArrayList<Component>();
		MapPanel[] panel = new MapPanel[1];
		// The window is built on the event thread, and all of its components are collected
		// depth-first.
		SwingUtilities.invokeAndWait(() -> {
			StorageWindow window = new StorageWindow();
			sammeln(window.getContentPane(), felder);
			panel[0] = (MapPanel) felder.stream().filter(c -> c instanceof MapPanel).findFirst().get();
		});
		// The six text fields and the toggle are taken in component order, matching the order of
		// the expected lists.
		List<JTextField> texte = felder.stream().filter(c -> c instanceof JTextField).map(c -> (JTextField) c).collect(Collectors.toList());
		JToggleButton gekuehlt = (JToggleButton) felder.stream().filter(c -> c instanceof JToggleButton).findFirst().get();
		
		// The view starts at scale 720 / 360 or more, so a tile is at least 30 pixels wide
		klicken(panel[0], 10, 10);
		// (10, 10) lies in tile 0, slot 1. Prices use German formatting with a decimal comma, and
		// the toggle marks the article as chilled.
		assertEquals(List.of("Obsthof", "Äpfel", "1,20 €", "1,99 €", "40 / 50", "2026-01-24"), texte.stream().map(JTextField::getText).collect(Collectors.toList()));
		assertTrue(gekuehlt.isSelected());
		
		// This click lands on slot 3, whose article never expires and so shows 9999-12-31.
		klicken(panel[0], 80, 10);
		assertEquals(List.of("Salzwerk", "Speisesalz", "0,25 €", "0,49 €", "30 / 120", "9999-12-31"), texte.stream().map(JTextField::getText).collect(Collectors.toList()));
		
		klicken(panel[0], 40, 10);
		// Slot 2 is empty, so every field is cleared and the toggle is turned off.
		assertEquals(List.of("", "", "", "", "", ""), texte.stream().map(JTextField::getText).collect(Collectors.toList()));
		assertFalse(gekuehlt.isSelected());
	}
	
	@Test
	void productTexturesLoadFromAPathWithSpaces(@TempDir Path dir) throws Exception {
		// Copies the compiled classes and resources into a directory whose name has a space.
		// Files.walk visits each directory before its contents, so each copy finds its parent
		// already created.
		Path klassen = Path.of(StorageMap.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path kopie = dir.resolve("mit Leerzeichen");
		try(Stream<Path> dateien = Files.walk(klassen)) {
			for(Path datei : (Iterable<Path>) dateien::iterator) {
				Files.copy(datei, kopie.resolve(klassen.relativize(datei).toString()));
			}
		}
		// The new loader's parent is the platform loader, so StorageMap and its resources come
		// only from the copy, not from the test class path.
		try(URLClassLoader loader = new URLClassLoader(new URL[] { kopie.toUri().toURL() }, ClassLoader.getPlatformClassLoader())) {
			Class<?> map = loader.loadClass("welviza.StorageMap");
			map.getConstructor(int.class, int.class).newInstance(24, 15);
			// Four entries in PRODUCT_TILES mean every texture was found under the path with the
			// space.
			assertEquals(4, ((Map<?, ?>) map.getField("PRODUCT_TILES").get(null)).size());
		}
	}
	
	/**
	 * Adds every nested component depth-first, each container before its children.
	 */
	void sammeln(Container c, List<Component> felder) {
		for(Component k : c.getComponents()) {
			felder.add(k);
			if(k instanceof Container) {
				sammeln((Container) k, felder);
			}
		}
	}
	
	void klicken(MapPanel panel, int x, int y) throws Exception {
		// The click is dispatched on the event thread and waited for, so the handler has run when
		// this returns.
		SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}
	
}
