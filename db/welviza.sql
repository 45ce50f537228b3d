-- Tables of the warehouse simulation with the seed articles; every load starts afresh.
DROP TABLE IF EXISTS t_artikel, t_lager, t_mindesthaltbarkeit, t_bestellungen, t_statistik, t_verkaufszahlen;

CREATE TABLE t_artikel (
	ID INT AUTO_INCREMENT PRIMARY KEY,
	Name VARCHAR(100) NOT NULL,
	Marke VARCHAR(100) NOT NULL,
	Einkaufspreis DECIMAL(10,2) NOT NULL,
	Verkaufspreis DECIMAL(10,2) NOT NULL,
	`MHK in Tagen` INT NOT NULL, -- unter 0: läuft nie ab
	Gekühlt TINYINT NOT NULL,
	Sicherheitsbestand TINYINT NOT NULL,
	Anzahl_pro_Palette INT NOT NULL,
	Sollbestand INT NOT NULL -- 0: kein Sollbestand
);

CREATE TABLE t_lager (
	Lagerplatz INT PRIMARY KEY,
	Paletten_ID INT NOT NULL,
	f_Artikel_ID INT NOT NULL,
	Ankunft DATE NOT NULL,
	Menge INT NOT NULL
);

CREATE TABLE t_mindesthaltbarkeit (
	ID INT AUTO_INCREMENT PRIMARY KEY,
	f_ProduktID INT NOT NULL,
	Haltbarkeit DATE NOT NULL,
	Menge INT NOT NULL
);

CREATE TABLE t_bestellungen (
	ID INT AUTO_INCREMENT PRIMARY KEY,
	f_Artikel_ID INT NOT NULL,
	Ankunftsdatum DATE NOT NULL,
	Menge INT NOT NULL
);

CREATE TABLE t_statistik (
	ID INT AUTO_INCREMENT PRIMARY KEY,
	f_Artikel_ID INT NOT NULL,
	Woche INT NOT NULL,
	Menge INT NOT NULL,
	Verkaufspreis DECIMAL(10,2) NOT NULL,
	Datum DATE NOT NULL -- Tag des Verkaufs
);

CREATE TABLE t_verkaufszahlen (
	ID INT AUTO_INCREMENT PRIMARY KEY,
	f_Artikel_ID INT NOT NULL,
	Woche INT NOT NULL,
	Menge INT NOT NULL,
	Verkaufspreis DECIMAL(10,2) NOT NULL
);

INSERT INTO t_artikel (Name, Marke, Einkaufspreis, Verkaufspreis, `MHK in Tagen`, Gekühlt, Sicherheitsbestand, Anzahl_pro_Palette, Sollbestand) VALUES
	('Vollmilch', 'Weidegold', 0.59, 0.89, 10, 1, 1, 60, 200),
	('Spaghetti', 'Nudelhaus', 0.79, 1.29, 365, 0, 0, 100, 300),
	('Äpfel', 'Obsthof', 1.20, 1.99, 14, 1, 0, 50, 0),
	('Speisesalz', 'Salzwerk', 0.25, 0.49, -1, 0, 0, 120, 0);
