// Stand-in for the host platform's image panel: only the members the module calls.
package com.priretec.ui.awt;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Shows the picture of an image file (JPEG, PNG, GIF) at its own size, from the top left corner.
 * A file that cannot be read shows nothing and takes no room.
 */
public class ImagePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final ImageIcon image;

	public ImagePanel(String fileName) {
		image = new ImageIcon(fileName);
		setPreferredSize(new Dimension(Math.max(image.getIconWidth(), 0), Math.max(image.getIconHeight(), 0)));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image.getIconWidth() > 0) {
			g.drawImage(image.getImage(), 0, 0, this);
		}
	}
}
