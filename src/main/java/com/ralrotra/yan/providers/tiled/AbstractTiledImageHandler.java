/*
 * Renders a grid of tiles into one ARGB image and marks each tile with a half-transparent black
 * circle and a white text label in its top-left corner. Callers pass tiles and labels in row-major
 * order, and subclasses read the protected image field after draw returns.
 */
package com.ralrotra.yan.providers.tiled;

import com.ralrotra.yan.GlobalConfiguration;
import com.ralrotra.yan.util.FontPool;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.List;

public abstract class AbstractTiledImageHandler {
    protected static int LABEL_OFFSET_X = 5;
    protected static int LABEL_OFFSET_Y = 5;
    protected static int LABEL_WIDTH = 24;
    protected static int LABEL_HEIGHT = 24;
    protected static Color ALPHA_BLACK = new Color(0.0f, 0.0f, 0.0f, 0.5f);
    protected static Color WHITE = new Color(1.0f, 1.0f, 1.0f, 1.0f);
    /**
     * Chosen once when the class loads and shared by every instance and every label.
     */
    protected static Font LABEL_FONT = FontPool.getRandomFont(16.0f);
    /**
     * Replaced on each draw call, so it holds only the most recently rendered grid.
     */
    protected BufferedImage image;

    public void draw(List<BufferedImage> tiles, List<String> codes, int cols,
            int rows, int tileWidth, int tileHeight) {

        // The canvas is exactly the grid of tiles, e.g. 4 cols of 60px tiles give a 240px wide
        // image.
        int imageWidth = tileWidth * cols;
        int imageHeight = tileHeight * rows;

        image = new BufferedImage(imageWidth, imageHeight,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();

        // Antialiasing is turned on only when the setting equals "true", ignoring case.
        if (GlobalConfiguration.get("yan.enableAA").equalsIgnoreCase("true")) {
            graphics.addRenderingHints(new RenderingHints(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON));
        }

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int currentX = col * tileWidth;
                int currentY = row * tileHeight;
                // Row-major index: with 4 cols, row 1 col 2 is entry 6, so both lists need at
                // least rows * cols entries.
                int index = cols * row + col;

                graphics.drawImage(tiles.get(index), currentX, currentY, null);
                // add alpha black transparent area
                graphics.setColor(ALPHA_BLACK);
                graphics.fillOval(currentX + LABEL_OFFSET_X, currentY
                        + LABEL_OFFSET_Y, LABEL_WIDTH, LABEL_HEIGHT);
                // draw code into code image

                graphics.setColor(WHITE);
                graphics.setFont(LABEL_FONT);

                // The baseline sits 6px right and 18px down from the circle's corner, e.g. a tile
                // at (60,0) gets its circle at (65,5) and its text at (71,23), inside the 24px
                // circle.
                graphics.drawString(codes.get(index),
                        currentX + LABEL_OFFSET_X + 6, currentY + LABEL_OFFSET_Y
                                + 18);
            }
        }
    }

}
