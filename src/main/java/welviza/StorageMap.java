/*
 * Holds the warehouse layout as a grid of tiles, one per storage place, and renders it into a
 * BufferedImage that MapPanel draws. updateMap asks the database which article sits on each place,
 * numbering places row by row from 1, then drawMap redraws the whole image by stacking each tile's
 * textures. Textures are static, loaded by the first constructor call from the classpath and
 * shared by every map.
 */
package welviza;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.imageio.ImageIO;

import lib.SQLConnection;

public class StorageMap {
	
	/**
	 * Empty tiles show only the floor texture; filled tiles add the article's picture, or the
	 * generic pallet picture when the article ID is 0 or less.
	 */
	private class Tile {
		
		public boolean filled = false;
		public int product_id = 0; //does not get used if filled == false
		
		public BufferedImage[] getTextures(int x, int y, StorageMap map) {
			if(filled) {
				if(product_id > 0) {
					return new BufferedImage[] {
							STORE_TILE,
							PRODUCT_TILES.get(product_id)
					};
				} else {
					return new BufferedImage[] {
							STORE_TILE,
							PALETTE_TILE
					};
				}
			} else {
				return new BufferedImage[] {
						STORE_TILE
				};
			}
		}
		
	}
	
	public static BufferedImage STORE_TILE = null;
	public static BufferedImage PALETTE_TILE = null;
	public static HashMap<Integer, BufferedImage> PRODUCT_TILES = null;
	int tileSize = 15;
	
	int tileColumns;
	int tileRows;
	/**
	 * -1 means no selection; MapPanel draws the highlight only for values 0 and up.
	 */
	int selectedTile;
	private ArrayList<Tile> tiles;
	BufferedImage img;
	
	public StorageMap(int tileColumns, int tileRows) {
		this.tileColumns = tileColumns;
		this.tileRows = tileRows;
		this.selectedTile = -1;
		
		// The list is filled with nulls first so that setTile can set by index; set on an empty
		// list would throw.
		tiles = new ArrayList<>(Arrays.asList(new Tile[this.tileColumns * this.tileRows]));
		for(int x = 0; x < this.tileColumns; x++) {
			for(int y = 0; y < this.tileRows; y++) {
				setTile(x, y, new Tile());
			}
		}
		
		// Starts black until drawMap paints the tiles.
		this.img = new BufferedImage(this.tileColumns*this.tileSize, this. tileRows*this.tileSize, BufferedImage.TYPE_INT_RGB);
		
		try {
			// The null checks load each texture only once per process, whatever the number of
			// maps.
			if(StorageMap.STORE_TILE == null)
				StorageMap.STORE_TILE = ImageIO.read(StorageMap.class.getResource("/res/store.png"));
			if(StorageMap.PALETTE_TILE == null)
				StorageMap.PALETTE_TILE = ImageIO.read(StorageMap.class.getResource("/res/palette.png"));
			if(StorageMap.PRODUCT_TILES == null) {
				StorageMap.PRODUCT_TILES = new HashMap<Integer, BufferedImage>();
				// Product textures are read from files named by article ID, e.g. 7.png for article
				// 7; listing them needs the resources as plain files on disk. The URI turns escapes
				// such as %20 back into the path's own characters.
				File[] ls = new File(StorageMap.class.getResource("/res/pixelart/").toURI()).listFiles();
				for(File f: ls) {
					if(f.isFile() && f.getName().endsWith(".png")) {
						try {
							BufferedImage img = ImageIO.read(f);
							// The file name without ".png" must be a plain integer, since it is
							// used as the article ID key.
							StorageMap.PRODUCT_TILES.put(Integer.parseInt(f.getName().replace(".png", "")), img);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (IOException | URISyntaxException e) {
			e.printStackTrace();
		}
	}
	
	public void drawMap() {
		this.img = new BufferedImage(this.tileColumns*this.tileSize, this. tileRows*this.tileSize, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = img.createGraphics();
		
		for(int x = 0; x < this.tileColumns; x++) {
			for(int y = 0; y < this.tileRows; y++) {
				Tile t = getTile(x, y);
				// Textures are drawn in array order, so the article or pallet picture lands on top
				// of the floor, each scaled to tileSize.
				for(BufferedImage texture: t.getTextures(x, y, this)) {
					g2.drawImage(texture, x*this.tileSize, y*this.tileSize, this.tileSize, this.tileSize, null);
				}
			}
		}
		
		g2.dispose();
	}
	
	public void updateMap(SQLConnection db) {
		for(int i = 0; i < tiles.size(); i++) {
			// One query per tile: index i is storage place i + 1, so place 25 with 24 columns is
			// column 0, row 1. Only the first matching row is used.
			ArrayList<HashMap<String, String>> product = db.queryToMap("SELECT f_Artikel_ID FROM t_lager WHERE Lagerplatz = " + (i + 1));
			if(product.size() == 0) {
				tiles.get(i).filled = false;
				tiles.get(i).product_id = 0;
			} else {
				tiles.get(i).filled = true;
				tiles.get(i).product_id = Integer.parseInt(product.get(0).get("f_Artikel_ID"));
			}
		}
		drawMap();
	}
	
	private void setTile(int x, int y, Tile t) {
		// Row-major, matching getTile and the index MapPanel computes from a click.
		tiles.set(y*tileColumns + x, t);
	}
	
	public Tile getTile(int x, int y) {
		return tiles.get(y*tileColumns + x);
	}
	
}
