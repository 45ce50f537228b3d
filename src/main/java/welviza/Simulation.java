/*
 * Runs a day-by-day warehouse simulation against a database, while main opens the storage window
 * on the Swing event thread. run advances currentTime by one day per tick. Each tick opens a fresh
 * SQLConnection, writes random daily sales, takes them out of the pallet and storage tables,
 * removes expired and empty pallets, turns arrived orders into pallets on free storage places,
 * renumbers the places by article, lets BWLHelper place reorders and rebuilds the weekly sales
 * totals, then closes the connection. The steps run in that order because each one reads rows the
 * earlier ones wrote.
 */
package welviza;

import java.awt.EventQueue;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.stream.Collectors;

import lib.OpenSimplexNoise;
import lib.SQLConnection;

public class Simulation {
	boolean running;
	public LocalDate currentTime;
	OpenSimplexNoise noise;
	
	/**
	 * Despite the name this is steps per second: the interval is 1000 / (1/30) = 30000 ms, so one
	 * simulated day passes every 30 real seconds.
	 */
	final float STEPS_PER_SECOND = 1f / 30f;
	/**
	 * At most one day per pass of the outer loop, so a delayed loop does not run several days in a
	 * burst.
	 */
	final int MAX_STEPS = 1;
	final int TOLERANCE = 200;
	
	public Simulation() {
		running = false;
		currentTime = LocalDate.now();
		noise = new OpenSimplexNoise(); //Noise-Generator für den Verlauf der simulierten Verkaufszahlen
		
	}
	
	// Open
	public static void main(String[] args) {
		// The storage map runs on the event dispatch thread, the simulation on this one.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					StorageWindow frame = new StorageWindow();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		Simulation simulation = new Simulation();
		simulation.running = true;
		simulation.run(LocalDate.now());
	}
	
	public void run(LocalDate time) {
		double interval = 1000.0 / STEPS_PER_SECOND;
		// Starting one interval in the past makes the first day run at once.
		double previousMillis = System.currentTimeMillis() - interval;
		currentTime = time;
		
		do {
			double currentMillis = System.currentTimeMillis();
			double deltaMillis = currentMillis - previousMillis;

			int steps = 0;
			while(deltaMillis >= interval && steps < MAX_STEPS) {
			
				SQLConnection db = new SQLConnection();
				
				//Tick-Logik
				System.out.println("Date: " + currentTime.toString());
				
				// Sales are written first so sellItems, in the same pass, removes the day's
				// quantities from stock.
				simulateSales(db);
				
				//Verkaufe
				sellItems(db);
				
				//Entsorge abgelaufene
				disposeItems(db);
				
				//Bestellungen eingetroffen?
				receiveOrders(db); 
				
				//einsortieren
				sortStorage(db);
				
				//Bestellanforderungen
				checkStorage(db);
				
				sortStatistics(db);
				
				db.close();
				
				currentTime = currentTime.plusDays(1);
				steps++;
				deltaMillis -= interval;
			}
			// The baseline moves to now after a step, so any time beyond one interval is dropped
			// rather than carried over.
			if(steps > 0)
				previousMillis = currentMillis;
		} while(running);
	}

	/**
	 * For each of today's t_statistik rows, takes the sold quantity from the article's pallets,
	 * smallest quantity first, writing each pallet's remainder to both t_mindesthaltbarkeit and
	 * the t_lager row holding that pallet. Example: 30 sold against pallets of 10 and 50 sets the
	 * first to 0 with 20 still to take, then the second to 30.
	 */
	public void sellItems(SQLConnection db) {
		//es wird geschaut was am aktuellen Tag verkauft wurde
		ArrayList<HashMap<String, String>> Verkauft = db.queryToMap("SELECT * FROM t_statistik WHERE `Datum` = ?", currentTime);
		//es wird geschaut welche paletten welche Artikelnummer haben			
		for(HashMap<String, String> Artikel: Verkauft) {
			int VerkaufteID = Integer.parseInt(Artikel.get("f_Artikel_ID"));
			ArrayList<HashMap<String, String>> Paletten = db.queryToMap("SELECT * FROM t_mindesthaltbarkeit WHERE `f_ProduktID` = " + VerkaufteID + " ORDER BY Menge");
			int VerkaufteMenge = Integer.parseInt(Artikel.get("Menge"));
			// Stops when the sale is covered or the article has no more pallets; a sale larger
			// than the stock leaves the rest untaken.
			for(int Zähler = 0;VerkaufteMenge > 0 && Paletten.size() > Zähler;Zähler++) {
				int MengePalette = Integer.parseInt(Paletten.get(Zähler).get("Menge"));
				if(VerkaufteMenge <= MengePalette) {
					MengePalette = MengePalette - VerkaufteMenge;
					VerkaufteMenge= 0;
				}else {
					VerkaufteMenge = VerkaufteMenge - MengePalette;
					MengePalette = 0;
				}
				db.execute("UPDATE t_mindesthaltbarkeit SET `Menge` = " + MengePalette + " WHERE t_mindesthaltbarkeit.`ID` = " + Paletten.get(Zähler).get("ID"));
				db.execute("UPDATE t_lager SET `Menge` = " + MengePalette + " WHERE t_lager.`Paletten_ID` = " + Paletten.get(Zähler).get("ID"));
			}	
		}
	}
	
	/**
	 * Works in three passes: sets expired pallets to zero in both tables, then deletes every
	 * pallet row at zero, then every storage row at zero. The later passes also remove pallets
	 * that sellItems emptied.
	 */
	public void disposeItems(SQLConnection db) {
		ArrayList<HashMap<String, String>> Waren = db.queryToMap("SELECT t_mindesthaltbarkeit.ID, t_mindesthaltbarkeit.Haltbarkeit, t_mindesthaltbarkeit.Menge, t_artikel.Name FROM t_mindesthaltbarkeit INNER JOIN t_artikel ON t_mindesthaltbarkeit.f_ProduktID = t_artikel.ID");
		
		for(HashMap<String, String> Ware: Waren) {
			LocalDate HaltbarBis = LocalDate.parse(Ware.get("Haltbarkeit"));
			
			//abgelaufen
			if(currentTime.isAfter(HaltbarBis)) {
				int ID = Integer.parseInt(Ware.get("ID"));
				System.out.printf("Eine Pallette mit %s %s ist abgelaufen.\n", Ware.get("Menge"), Ware.get("Name"));
				db.execute("UPDATE t_mindesthaltbarkeit SET `Menge` = '0' WHERE t_mindesthaltbarkeit.`ID` = " + ID);
				db.execute("UPDATE t_lager SET `Menge` = '0' WHERE t_lager.`Paletten_ID` = " + ID);
				
			}
		}
				
		Waren = db.queryToMap("SELECT * FROM t_mindesthaltbarkeit");
		
		for(HashMap<String, String> Ware: Waren) {
			//Menge auf 0
			if(Integer.parseInt(Ware.get("Menge")) == 0) {
				db.execute("DELETE FROM t_mindesthaltbarkeit WHERE t_mindesthaltbarkeit.`ID` = " + Ware.get("ID"));
			}
		}
		
		Waren = db.queryToMap("SELECT * FROM t_lager");
		
		for(HashMap<String, String> Ware: Waren) {
			//Menge auf 0
			if(Integer.parseInt(Ware.get("Menge")) == 0) {
				db.execute("DELETE FROM t_lager WHERE t_lager.`Lagerplatz` = " + Ware.get("Lagerplatz"));
			}
		}
	}
	
	/**
	 * Turns every order whose arrival date is today or earlier into pallets of at most the
	 * article's pallet size, each stored on the lowest free storage place, with a best-before date
	 * counted from today.
	 */
	public void receiveOrders(SQLConnection db) {
		ArrayList<HashMap<String, String>> Angekommen = db.queryToMap("SELECT t_bestellungen.ID, f_Artikel_ID, Einkaufspreis, Ankunftsdatum, Menge, Marke, Name FROM t_bestellungen INNER JOIN t_artikel ON t_bestellungen.f_Artikel_ID = t_artikel.ID WHERE Ankunftsdatum <= ('" + currentTime.toString() + "')");//neues palettenzeug in mindesthaltbarkeit und lager
		LocalDate HaltbarBis;
		int MHKinTagen;
		int PalettenMenge;
		ArrayList<HashMap<String, String>> Artikel = db.queryToMap("SELECT ID, `MHK in Tagen`, Anzahl_pro_Palette FROM t_artikel");
		
		for(HashMap<String, String> Bestellung : Angekommen) {
			int Artikel_ID = Integer.parseInt(Bestellung.get("f_Artikel_ID"));
			
			//Berechnung Haltbarkeit
			MHKinTagen = Integer.parseInt(Artikel.get(Artikel_ID - 1).get("MHK in Tagen"));
			
			// A negative shelf life means the goods never expire, so the latest date LocalDate can
			// parse from this form is used.
			if(MHKinTagen >= 0) {
				HaltbarBis = currentTime.plusDays(MHKinTagen);
			}else {
				HaltbarBis = LocalDate.parse("9999-12-31");
			}
			
			PalettenMenge = Integer.parseInt(Artikel.get(Artikel_ID - 1).get("Anzahl_pro_Palette"));
			
			//Paletten machen und lageranfang
			int BestellMenge = Integer.parseInt(Bestellung.get("Menge"));
			while(BestellMenge > 0) {
				// An order of 250 with 100 per pallet becomes pallets of 100, 100 and 50.
				int Menge = BestellMenge > PalettenMenge ? PalettenMenge : BestellMenge;
				BestellMenge = BestellMenge - Menge;
				
				db.execute("INSERT INTO t_mindesthaltbarkeit SET f_ProduktID = " + Bestellung.get("f_Artikel_ID") + ", Haltbarkeit = ('" + HaltbarBis.toString() + "')" + ", Menge = " + Menge);
				
				// The pallet just inserted is found as the last row when ordered by ID.
				ArrayList<HashMap<String, String>> Paletten = db.queryToMap("SELECT ID, f_ProduktID, Haltbarkeit, Menge FROM t_mindesthaltbarkeit ORDER BY ID");
				String palettenID = Paletten.get(Paletten.size() - 1).get("ID");
				
				// The free place is searched again for every pallet, after the previous one was
				// written, so pallets of one order get different places.
				int lagerplatz = findStorageSpace(db);
				db.execute("INSERT INTO t_lager SET Lagerplatz = " + lagerplatz + ", Paletten_ID = " + palettenID + ", f_Artikel_ID = " + Bestellung.get("f_Artikel_ID") + ", Ankunft = ('" + Bestellung.get("Ankunftsdatum") + "')"  + ", Menge = " + Menge);
			}
			db.execute("DELETE FROM t_bestellungen WHERE ID = " + Bestellung.get("ID"));
		
		}
		// Hands the arrived orders to BWLHelper.Bestellungen with strategy "Max"; the loop ends
		// once that call leaves the list empty.
		while(Angekommen.size() > 0) {
			BWLHelper.Bestellungen(db, currentTime, Angekommen, "Max");//Neue Bestellungen
		}
		
	}
	
	/**
	 * Returns the lowest storage place number from 1 up that is not taken. Occupied 1, 2, 4 gives
	 * val 2, then 3; at 4 the test 3 >= 4 fails and 3 is returned. No occupied places return 1,
	 * and duplicates pass the test without raising val.
	 */
	public int findStorageSpace(SQLConnection db) {
		//alle Lagerplaetze (belegt)
		ArrayList<HashMap<String, String>> Lagerplätze = db.queryToMap("SELECT Lagerplatz FROM t_lager");
		ArrayList<Integer> BelegteLagerplätze = new ArrayList<Integer>(Lagerplätze.stream()
				.filter(map -> map.containsKey("Lagerplatz"))
	            .map(map -> Integer.parseInt(map.get("Lagerplatz"))) 
	            .collect(Collectors.toList()));
		//kleiner Lagerplatz muss ganz vorne
		BelegteLagerplätze.sort((a, b) -> Integer.compare(a, b));
		int val = 1;
		int i = 0;
		
		//finde freien Platz
		while(i < BelegteLagerplätze.size() && val >= BelegteLagerplätze.get(i)) {
			val = BelegteLagerplätze.get(i) + 1;
			i++;
		}
		return val;
	}
	
	/**
	 * Regroups storage so that pallets of one article sit on consecutive places, in article-table
	 * order, renumbered from 1. Row u of the new layout is written over the row that held the u-th
	 * place in the unsorted query.
	 */
	public void sortStorage(SQLConnection db) {
		
		ArrayList<HashMap<String, String>> products = db.queryToMap("SELECT ID FROM t_artikel");
		int Lagerplatz = 1;
		ArrayList<HashMap<String, String>> Waren = db.queryToMap("SELECT * FROM t_lager");
		// A second copy keeps the original rows and places for the WHERE clauses, since Waren is
		// replaced for each article below.
		ArrayList<HashMap<String, String>> Waren_unverändert = db.queryToMap("SELECT * FROM t_lager");
		//2D Matrix
		String[][] Waren_sortiert = new String[ Waren.size()][5];
		
		for(HashMap<String, String> product: products) {
			int productID = Integer.parseInt(product.get("ID"));
			Waren = db.queryToMap("SELECT * FROM t_lager WHERE f_Artikel_ID = " + productID);
			if(Waren.size() != 0) {
				for(HashMap<String, String> Ware: Waren) {
					Waren_sortiert[Lagerplatz - 1][0] = Integer.toString(Lagerplatz);
					Waren_sortiert[Lagerplatz - 1][1] = Ware.get("Paletten_ID");
					Waren_sortiert[Lagerplatz - 1][2] = Ware.get("f_Artikel_ID");
					Waren_sortiert[Lagerplatz - 1][3] = Ware.get("Ankunft");
					Waren_sortiert[Lagerplatz - 1][4] = Ware.get("Menge"); 
					Lagerplatz++;
				}
				
			}
			
		}
		//sortierte Belegung zurückschreiben
		for(int u = 0; u <= Waren_sortiert.length - 1; u++) {
			db.execute("UPDATE `t_lager` SET `Lagerplatz` = " + Waren_sortiert[u][0] + ", Paletten_ID = " + Waren_sortiert[u][1] + ", `f_Artikel_ID` = " + Waren_sortiert[u][2] + ", "  +"`Ankunft` = ('" + Waren_sortiert[u][3] + "')" + ", `Menge` = " + Waren_sortiert[u][4] + " WHERE `t_lager`.`Lagerplatz` = "+ Waren_unverändert.get(u).get("Lagerplatz"));
		}
		System.out.println("Lager wurde sortiert.");
	}
	
	
	public void checkStorage(SQLConnection db) {
		
		//benoetigten Datensaetze
		ArrayList<HashMap<String, String>> produkte = db.queryToMap("SELECT * FROM t_artikel");
		
		for(HashMap<String, String> produkt : produkte) {
			int produktID = Integer.parseInt(produkt.get("ID"));
			int sollbestand = Integer.parseInt(produkt.get("Sollbestand"));
			int ZinsenProzent = 8;
			
			if(sollbestand > 0) {//sys1 oder sys2
				// The safety stock flag is on only when the column holds exactly "1".
				boolean sicherheitsbestand = "1".equals(produkt.get("Sicherheitsbestand"));
				
				// Articles with a target stock are reordered by sys2 every 7 days; the rest by
				// sys1; both use 8 percent interest.
				BWLHelper.sys2(db, currentTime, produktID, 7, sollbestand, ZinsenProzent, sicherheitsbestand);
			} else { //sys 1
				
				BWLHelper.sys1(db, currentTime, produktID, ZinsenProzent);
			}
		}
		
		// Stock statistics are filed under the ISO week of the current day.
		BWLHelper.lagerStatistik(db, currentTime.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
	}
	
	/**
	 * Rebuilds t_verkaufszahlen from scratch each day: for every completed ISO week before the
	 * current one, sums each article's daily sales and stores them with the price of that week's
	 * first sales row. On a day in week 5 this covers weeks 1 to 4; in week 1 the table stays
	 * empty.
	 */
	public void sortStatistics(SQLConnection db) {
		ArrayList<HashMap<String, String>> products = db.queryToMap("SELECT ID FROM t_artikel");
		int KWoche = currentTime.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
		int productID;
		int Verkauft;
		db.execute("TRUNCATE t_verkaufszahlen");
		for(int n = 1; n < KWoche; n++) {
			// Weeks without any sales rows are skipped before the per-article queries.
			ArrayList<HashMap<String, String>> Verkaufszahlen = db.queryToMap("SELECT * FROM `t_statistik` WHERE `Woche` = " + n);
			if(Verkaufszahlen.size() > 0) {
				for(HashMap<String, String> product: products) {
					productID = Integer.parseInt(product.get("ID"));
					Verkauft = 0;
					Verkaufszahlen = db.queryToMap("SELECT * FROM `t_statistik` WHERE `f_Artikel_ID` = " + productID + " AND `Woche` = " + n);
					if(Verkaufszahlen.size() > 0) {
						for(int u = 0; u < Verkaufszahlen.size(); u++) {
							Verkauft = Verkauft + Integer.parseInt(Verkaufszahlen.get(u).get("Menge"));
						}
						db.execute("INSERT INTO `t_verkaufszahlen` (`ID`, `f_Artikel_ID`, `Woche`, `Menge`, `Verkaufspreis`) VALUES (NULL, '" + productID + "', '" + n + "', '" + Verkauft + "', '" + Verkaufszahlen.get(0).get("Verkaufspreis") + "')");
					}
				}
			}
		}	
	}

	/**
	 * Writes one sales row per article for the current day, its quantity drawn from the noise
	 * generator along the ISO week so that sales drift from week to week.
	 */
	public void simulateSales(SQLConnection db) {
		ArrayList<HashMap<String, String>> products = db.queryToMap("SELECT ID, Verkaufspreis, Anzahl_pro_Palette FROM t_artikel");
		Random r = new Random();
		
		for(HashMap<String, String> product : products) {
			int productID = Integer.parseInt(product.get("ID"));
			
			int variance = Integer.parseInt(product.get("Anzahl_pro_Palette"));
			// A random stretch from about 0.002 up to 208 for the week axis; small values make the
			// noise change quickly between weeks, large ones slowly.
			double stepSize =  52.0 * (r.nextDouble() + 0.00001) * 4.0;
			// productID * 100 puts each article on its own row of the noise field. A noise value
			// of 0 gives (0 + 1) / 20 = 0.05, so an article with 100 per pallet sells 5 + 1 = 6
			// that day.
			double val = (noise.eval(productID * 100, currentTime.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) / stepSize) + 1.0) / 20.0;
			int sales = (int) (val * variance) + 1; //das eine ist der eigentliche Wert - das andere immer +1
			
			db.execute("INSERT INTO t_statistik SET f_Artikel_ID = " + productID + ", Woche = " + currentTime.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) + ", Menge = " + sales + ", Verkaufspreis = " + product.get("Verkaufspreis") + ", Datum = ?", currentTime);
		}
	}
	
}
