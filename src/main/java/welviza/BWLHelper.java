package welviza;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import lib.SQLConnection;

/**
 * Ordering rules and reports of the simulation.
 */
public class BWLHelper {
	
	static final int LIEFERZEIT = 3; // Tage von der Bestellung bis zur Ankunft
	static final double BESTELLKOSTEN = 50.0; // Euro pro Bestellung
	
	/**
	 * Bestellpunktverfahren: at or under the Meldebestand, the optimal order quantity (Andler) is
	 * ordered.
	 */
	public static void sys1(SQLConnection db, LocalDate datum, int produktID, int zinsenProzent) {
		double tagesbedarf = tagesbedarf(db, produktID);
		// The Meldebestand is one delivery time of demand, e.g. 10 a day x 3 = 30. Stock counts
		// open orders, so an order on its way stops a second one.
		if(bestand(db, produktID) > tagesbedarf * LIEFERZEIT) {
			return;
		}
		// get(0) throws if the article has no row.
		double einkaufspreis = Double.parseDouble(db.queryToMap("SELECT Einkaufspreis FROM t_artikel WHERE ID = ?", produktID).get(0).get("Einkaufspreis"));
		// A 360-day year is used.
		double jahresbedarf = tagesbedarf * 360;
		// Andler: sqrt(200 x Jahresbedarf x Bestellkosten / (Preis x Zinsen)); 200 is 2 x 100,
		// since the interest is in percent. Example: 3600, 50, 1.20, 8 gives 1936.5, rounded up to
		// 1937. With no sales, the quantity is 0 and nothing is ordered.
		bestellen(db, datum, produktID, (int) Math.ceil(Math.sqrt(200 * jahresbedarf * BESTELLKOSTEN / (einkaufspreis * zinsenProzent))));
	}
	
	/**
	 * Bestellrhythmusverfahren: every rhythmusTage days the stock is filled up to the Sollbestand,
	 * plus the demand of one delivery time as safety stock if asked.
	 */
	public static void sys2(SQLConnection db, LocalDate datum, int produktID, int rhythmusTage, int sollbestand, int zinsenProzent, boolean sicherheitsbestand) {
		// Days are counted from the epoch, so the order days do not depend on when the run
		// started. rhythmusTage 0 throws ArithmeticException.
		if(datum.toEpochDay() % rhythmusTage != 0) {
			return;
		}
		// Stock above the target gives a negative quantity, which bestellen drops.
		int menge = sollbestand - bestand(db, produktID);
		if(sicherheitsbestand) {
			menge += (int) Math.ceil(tagesbedarf(db, produktID) * LIEFERZEIT);
		}
		bestellen(db, datum, produktID, menge);
	}
	
	/**
	 * Prints a goods receipt for each arrived order and takes it off the list.
	 */
	public static void Bestellungen(SQLConnection db, LocalDate datum, ArrayList<HashMap<String, String>> angekommen, String empfaenger) {
		for(HashMap<String, String> Bestellung : angekommen) {
			int menge = Integer.parseInt(Bestellung.get("Menge"));
			double preis = menge * Double.parseDouble(Bestellung.get("Einkaufspreis"));
			System.out.printf(Locale.GERMAN, "%s: %d %s %s für %.2f € angenommen von %s\n", datum, menge, Bestellung.get("Marke"), Bestellung.get("Name"), preis, empfaenger);
		}
		// Empties the caller's list, so each arrival is reported only once.
		angekommen.clear();
	}
	
	/**
	 * Prints each article's units in stock and its units sold in the given week.
	 */
	public static void lagerStatistik(SQLConnection db, int woche) {
		ArrayList<HashMap<String, String>> produkte = db.queryToMap("SELECT Name, (SELECT COALESCE(SUM(Menge), 0) FROM t_lager WHERE f_Artikel_ID = t_artikel.ID) AS Lager, (SELECT COALESCE(SUM(Menge), 0) FROM t_statistik WHERE f_Artikel_ID = t_artikel.ID AND Woche = ?) AS Verkauft FROM t_artikel", woche);
		System.out.println("Lagerstatistik Woche " + woche + ":");
		for(HashMap<String, String> produkt : produkte) {
			System.out.println(produkt.get("Name") + ": " + produkt.get("Lager") + " im Lager, " + produkt.get("Verkauft") + " verkauft");
		}
	}
	
	// Einheiten im Lager und in offenen Bestellungen
	private static int bestand(SQLConnection db, int produktID) {
		// COALESCE makes an article with no stock and no open orders count as 0 instead of NULL.
		return Integer.parseInt(db.queryToMap("SELECT (SELECT COALESCE(SUM(Menge), 0) FROM t_lager WHERE f_Artikel_ID = ?) + (SELECT COALESCE(SUM(Menge), 0) FROM t_bestellungen WHERE f_Artikel_ID = ?) AS Bestand", produktID, produktID).get(0).get("Bestand"));
	}
	
	// Durchschnittlich verkaufte Menge pro Tag
	private static double tagesbedarf(SQLConnection db, int produktID) {
		// Without sales rows, this is 0.
		return Double.parseDouble(db.queryToMap("SELECT COALESCE(AVG(Menge), 0) AS Tagesbedarf FROM t_statistik WHERE f_Artikel_ID = ?", produktID).get(0).get("Tagesbedarf"));
	}
	
	private static void bestellen(SQLConnection db, LocalDate datum, int produktID, int menge) {
		// Zero and negative quantities are not ordered.
		if(menge > 0) {
			db.execute("INSERT INTO t_bestellungen (f_Artikel_ID, Ankunftsdatum, Menge) VALUES (?, ?, ?)", produktID, datum.plusDays(LIEFERZEIT), menge);
		}
	}
	
}
