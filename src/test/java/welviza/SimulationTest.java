/*
 * Tests the daily steps of Simulation and the two ordering rules of BWLHelper against the
 * database. Before each test, a new connection empties the stock, pallet, order, statistics and
 * sales tables, and a new Simulation is set to TAG. Each test seeds rows with SQL, calls one step,
 * and compares the rows read back through zeilen. In those queries, CONCAT_WS packs several fields
 * into the one column r.
 */
package welviza;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import lib.SQLConnection;

/**
 * Runs on the seeded database of db/setup.sh; each test empties the tables it fills.
 */
public class SimulationTest {
	
	/**
	 * sys2 orders only when the epoch day divides by the rhythm. Since 20440 = 7 x 2920, TAG is an
	 * order day for rhythm 7 and TAG + 1 is not.
	 */
	static final LocalDate TAG = LocalDate.of(2025, 12, 18); // epoch day 20440: a day of the 7-day rhythm
	/**
	 * The ISO week of TAG, used to fill and filter the Woche column of statistics rows.
	 */
	static final int WOCHE = TAG.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
	
	SQLConnection db;
	Simulation sim;
	
	@BeforeEach
	void leeren() {
		db = new SQLConnection();
		// TRUNCATE clears rows from earlier tests and from the seed. t_artikel is not in the list,
		// so the articles stay.
		for(String tabelle : List.of("t_lager", "t_mindesthaltbarkeit", "t_bestellungen", "t_statistik", "t_verkaufszahlen")) {
			db.execute("TRUNCATE " + tabelle);
		}
		sim = new Simulation();
		// Set after construction, so every step dates its work from TAG.
		sim.currentTime = TAG;
	}
	
	@AfterEach
	void schliessen() {
		db.close();
	}
	
	// Column r of each row
	List<String> zeilen(String sql, Object... params) {
		// Every query passed here must alias its result column as r.
		return db.queryToMap(sql, params).stream().map(zeile -> zeile.get("r")).collect(Collectors.toList());
	}
	
	@Test
	void oneDayRecordsSalesAndOrdersForEmptyStock() {
		// With stock empty, one run records a sale for each of the four articles and orders each
		// to arrive three days later, on 2025-12-21. It then moves the clock forward one day.
		sim.run(TAG);
		
		assertEquals(List.of("1", "2", "3", "4"), zeilen("SELECT f_Artikel_ID AS r FROM t_statistik WHERE Woche = ? ORDER BY f_Artikel_ID", WOCHE));
		assertEquals(List.of("1:2025-12-21", "2:2025-12-21", "3:2025-12-21", "4:2025-12-21"), zeilen("SELECT CONCAT_WS(':', f_Artikel_ID, Ankunftsdatum) AS r FROM t_bestellungen ORDER BY f_Artikel_ID"));
		assertEquals(TAG.plusDays(1), sim.currentTime);
	}
	
	@Test
	void receiveOrdersSplitsArrivedOrdersIntoPalletsInTheLowestFreeSlots() {
		// Slot 2 is already taken, so the 150 units of article 1 go into slots 1, 3 and 4 as
		// pallets of 60, 60 and 30, and article 4 goes into slot 5. The order of article 2 arrives
		// tomorrow, so it stays in the order table.
		db.execute("INSERT INTO t_lager VALUES (2, 99, 2, ?, 10)", TAG);
		db.execute("INSERT INTO t_bestellungen (f_Artikel_ID, Ankunftsdatum, Menge) VALUES (1, ?, 150), (4, ?, 5), (2, ?, 10)", TAG, TAG, TAG.plusDays(1));
		
		sim.receiveOrders(db);
		
		// CONCAT_WS skips NULL, so the slot-2 pallet, which has no expiry row, shows only three
		// fields.
		assertEquals(List.of("1:1:60:2025-12-28", "2:2:10", "3:1:60:2025-12-28", "4:1:30:2025-12-28", "5:4:5:9999-12-31"),
				zeilen("SELECT CONCAT_WS(':', Lagerplatz, f_Artikel_ID, t_lager.Menge, Haltbarkeit) AS r FROM t_lager LEFT JOIN t_mindesthaltbarkeit ON Paletten_ID = t_mindesthaltbarkeit.ID ORDER BY Lagerplatz"));
		assertEquals(List.of("2"), zeilen("SELECT f_Artikel_ID AS r FROM t_bestellungen"));
	}
	
	@Test
	void sellItemsDrainsTheSmallestPalletFirst() {
		db.execute("INSERT INTO t_mindesthaltbarkeit VALUES (1, 1, ?, 60), (2, 1, ?, 30)", TAG, TAG);
		db.execute("INSERT INTO t_lager VALUES (1, 1, 1, ?, 60), (2, 2, 1, ?, 30)", TAG, TAG);
		// The day before, in the same week, was sold from stock then
		db.execute("INSERT INTO t_statistik (f_Artikel_ID, Woche, Menge, Verkaufspreis, Datum) VALUES (1, ?, 5, 0.89, ?), (1, ?, 70, 0.89, ?)", WOCHE, TAG.minusDays(1), WOCHE, TAG);
		
		// Only the 70 units sold on TAG are taken. 30 of them empty the smaller pallet, and the
		// other 40 leave 20 of 60. The 5 sold the day before are not taken again.
		sim.sellItems(db);
		
		// The pallet table and the slot table must agree after the sale.
		assertEquals(List.of("1:20", "2:0"), zeilen("SELECT CONCAT_WS(':', ID, Menge) AS r FROM t_mindesthaltbarkeit ORDER BY ID"));
		assertEquals(List.of("1:20", "2:0"), zeilen("SELECT CONCAT_WS(':', Lagerplatz, Menge) AS r FROM t_lager ORDER BY Lagerplatz"));
	}
	
	@Test
	void disposeItemsRemovesPalletsPastTheirDate() {
		// Pallet 1 expired the day before TAG and is removed along with its slot. Pallet 2 expires
		// on TAG itself and stays, so a date equal to today still counts as good.
		db.execute("INSERT INTO t_mindesthaltbarkeit VALUES (1, 1, ?, 60), (2, 1, ?, 30)", TAG.minusDays(1), TAG);
		db.execute("INSERT INTO t_lager VALUES (1, 1, 1, ?, 60), (2, 2, 1, ?, 30)", TAG, TAG);
		
		sim.disposeItems(db);
		
		assertEquals(List.of("2"), zeilen("SELECT ID AS r FROM t_mindesthaltbarkeit"));
		assertEquals(List.of("2"), zeilen("SELECT Lagerplatz AS r FROM t_lager"));
	}
	
	@Test
	void sortStoragePacksTheSlotsByArticle() {
		// Slots 3, 5 and 7 are packed into 1..3, ordered by article ID, and each pallet keeps its
		// ID and quantity.
		db.execute("INSERT INTO t_lager VALUES (3, 10, 2, ?, 5), (5, 11, 1, ?, 6), (7, 12, 1, ?, 7)", TAG, TAG, TAG);
		
		sim.sortStorage(db);
		
		assertEquals(List.of("1:11:1:6", "2:12:1:7", "3:10:2:5"), zeilen("SELECT CONCAT_WS(':', Lagerplatz, Paletten_ID, f_Artikel_ID, Menge) AS r FROM t_lager ORDER BY Lagerplatz"));
	}
	
	@Test
	void sys1OrdersTheAndlerQuantityAtTheReorderPoint() {
		// Tagesbedarf 10, Meldebestand 10 x 3 = 30; Andler: sqrt(200 x 3600 x 50 / (1,20 x 8)) = 1936.5
		db.execute("INSERT INTO t_statistik (f_Artikel_ID, Woche, Menge, Verkaufspreis, Datum) VALUES (3, ?, 10, 1.99, ?)", WOCHE, TAG);
		// 31 units are just above the reorder point of 30, so the first call orders nothing.
		db.execute("INSERT INTO t_lager VALUES (1, 1, 3, ?, 31)", TAG);
		
		BWLHelper.sys1(db, TAG, 3, 8);
		assertEquals(List.of(), zeilen("SELECT Menge AS r FROM t_bestellungen"));
		
		// At 30 the stock is no longer above the reorder point. The formula's 1936.5 is rounded up
		// to 1937, due three days after TAG.
		db.execute("UPDATE t_lager SET Menge = 30");
		BWLHelper.sys1(db, TAG, 3, 8);
		assertEquals(List.of("3:1937:2025-12-21"), zeilen("SELECT CONCAT_WS(':', f_Artikel_ID, Menge, Ankunftsdatum) AS r FROM t_bestellungen"));
	}
	
	@Test
	void sys2FillsUpToTheTargetOnItsRhythmDay() {
		// Bestand 50, Tagesbedarf 10: safety stock 10 x 3 = 30
		db.execute("INSERT INTO t_statistik (f_Artikel_ID, Woche, Menge, Verkaufspreis, Datum) VALUES (1, ?, 10, 0.89, ?)", WOCHE, TAG);
		db.execute("INSERT INTO t_lager VALUES (1, 1, 1, ?, 50)", TAG);
		
		// TAG + 1 is off the rhythm. A target of 40 below the stock of 50 gives a negative
		// quantity, which bestellen skips.
		BWLHelper.sys2(db, TAG.plusDays(1), 1, 7, 200, 8, true);
		BWLHelper.sys2(db, TAG, 1, 7, 40, 8, false);
		assertEquals(List.of(), zeilen("SELECT Menge AS r FROM t_bestellungen"));
		
		// 200 - 50 = 150, with no safety stock.
		BWLHelper.sys2(db, TAG, 1, 7, 200, 8, false);
		assertEquals(List.of("150"), zeilen("SELECT Menge AS r FROM t_bestellungen"));
		
		// Open orders count as stock, so the earlier 150 must be removed, or the next quantity
		// would shrink.
		db.execute("TRUNCATE t_bestellungen");
		// With safety stock: 150 + 30 = 180.
		BWLHelper.sys2(db, TAG, 1, 7, 200, 8, true);
		assertEquals(List.of("180"), zeilen("SELECT Menge AS r FROM t_bestellungen"));
	}
	
}
