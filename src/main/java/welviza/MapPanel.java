/*
 * Shows the storage map image in a Swing panel that the user can pan by dragging with the left
 * button, zoom with the wheel around the cursor, and click to select a tile. The view is held as a
 * scale and a translation that paint applies before drawing map.img. applyTransform is the one
 * place both change, and it clamps them so the image fills the panel. A click maps screen
 * coordinates back to a tile index, stores it in map.selectedTile and asks the parent window to
 * refresh its sidebar.
 */
package welviza;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JPanel;

public class MapPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Zoom factor used in paint, kept by applyTransform between the fit-to-panel minimum and 24.
	 */
	double scale;
	/**
	 * Screen position of the map's top-left corner in panel pixels; clamped to zero or below so no
	 * gap shows at the left or top.
	 */
	double translateX;
	double translateY;
	/**
	 * Mouse position at the press and after each drag step, so each drag event moves the map only
	 * by the new delta.
	 */
	Point prevMouse;
	StorageWindow parent;
	
	StorageMap map;
	
	public MapPanel(StorageWindow parent) {
		this.parent = parent;
		scale = 1;
		translateX = 0;
		translateY = 0;
		this.setSize(720, 480);
		
		// 24 by 15 tiles at 15 pixels each give a 360 by 225 image.
		map = new StorageMap(24, 15);
		map.updateMap(parent.db);
		
		this.setPreferredSize(getSize());
		this.setBackground(Color.MAGENTA);
		Controls c = new Controls();
		this.addMouseListener(c);
		this.addMouseMotionListener(c);
		this.addMouseWheelListener(c);
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				super.componentResized(e);
				// A zero change only reapplies the clamps, raising the scale and pulling the
				// translation back when the panel grows past the image.
				applyTransform(0, 0, 0, 0, 0);
			}
		});
	}
	
	public void paint(Graphics g) {
		super.paint(g);
		Graphics2D g2 = ((Graphics2D) g);
		// Translating before scaling keeps the offset in screen pixels while the scale works
		// around the image origin.
		g2.translate(translateX, translateY);
		g2.scale(scale, scale);
		g2.drawImage(map.img, 0, 0, null);
		
		if(map.selectedTile >= 0) {
			// Tile indexes are row-major: index 30 with 24 columns is column 6, row 1, drawn at
			// (90, 15) in image pixels.
			int selectedX = map.selectedTile % map.tileColumns * map.tileSize;
			int selectedY = map.selectedTile / map.tileColumns * map.tileSize;
			g2.setColor(Color.YELLOW);
			g2.drawRect(selectedX, selectedY, map.tileSize, map.tileSize);
		}
	}
	
	public void resetView() {
		scale = 1;
		translateX = 0;
		translateY = 0;
		applyTransform(0, 0, 0, 0, 0);
	}
	
	private void applyTransform(double dTranslateX, double dTranslateY, double dScale, int mouseX, int mouseY) {
		scale += dScale;
		
		// The larger of the two ratios makes the image cover the panel both ways; a 720 by 480
		// panel and a 360 by 225 image give 2.0 and about 2.13, so the minimum is about 2.13.
		double scaleMinX = (double)getWidth() / map.img.getWidth();
		double scaleMinY = (double)getHeight() / map.img.getHeight();
		double scaleMin = scaleMinX < scaleMinY ? scaleMinY : scaleMinX;
		double scaleMax = 24.0d;
		
		if(scale < scaleMin) {
			// dScale is cut back to the change actually applied, because the cursor anchoring
			// below divides by the old scale, scale - dScale.
			dScale -= scale - scaleMin;
			scale = scaleMin;
		} else if(scale > scaleMax) {
			dScale -= scale - scaleMax;
			scale = scaleMax;
		}
		
		// Keeps the map point under the cursor still: (mouse - translate) / scale is its map
		// coordinate before and after, and the difference times the new scale shifts the offset.
		// With dScale 0 the term is zero, so pans and resizes add nothing here.
		translateX += ((mouseX - translateX)/scale - (mouseX - translateX)/(scale - dScale)) * scale;
		translateY += ((mouseY - translateY)/scale - (mouseY - translateY)/(scale - dScale)) * scale;
		
		translateX += dTranslateX;
		translateY += dTranslateY;
		
		
		if(translateX > 0) {
			translateX = 0;
		} else if(translateX < getWidth() - (map.img.getWidth() * scale)) {
			translateX = getWidth() - (map.img.getWidth() * scale);
		}
		
		if(translateY > 0) {
			translateY = 0;
		} else if(translateY < getHeight() - (map.img.getHeight() * scale)) {
			translateY = getHeight() - (map.img.getHeight() * scale);
		}
	}
	
	private class Controls extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			prevMouse = e.getPoint();
			repaint();
		}
		
		public void mouseDragged(MouseEvent e) {
			if((e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) == MouseEvent.BUTTON1_DOWN_MASK) {
				applyTransform(e.getX() - prevMouse.getX(), e.getY() - prevMouse.getY(), 0, e.getX(), e.getY());
				prevMouse = e.getPoint();
				repaint();
			}
		}
		
		public void mouseWheelMoved(MouseWheelEvent e) {
			if(e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
				// Each wheel unit changes the scale by a sixteenth of its current value, and
				// rolling away (negative rotation) zooms in; at scale 2 a rotation of -1 adds
				// 0.125.
				double scaleChange = e.getPreciseWheelRotation() * (scale / -16.0d);
				applyTransform(0, 0, scaleChange, e.getX(), e.getY());
				repaint();
			}
		}
		
		public void mouseClicked(MouseEvent e) {
			// Undoes the paint transform to get image pixels, then divides by the tile size to get
			// the column and row.
			double xOnMap = (e.getX() - translateX) / scale;
			double yOnMap = (e.getY() - translateY) / scale;
			int xTile = (int) (xOnMap / map.tileSize);
			int yTile = (int) (yOnMap / map.tileSize);
			// Same row-major index as paint; StorageMap numbers storage places as this index plus
			// one.
			map.selectedTile = yTile * map.tileColumns + xTile;
			parent.updateSidebar(parent.db);
			repaint();
		}
	}
	
}
