package com.ralrotra.yan.providers.simple;

import com.ralrotra.yan.GlobalConfiguration;
import com.ralrotra.yan.captcha.spi.CaptchaHandler;
import com.ralrotra.yan.model.CaptchaData;
import com.ralrotra.yan.util.FontPool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.Random;

import javax.imageio.ImageIO;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;

/**
 * The Class SimpleImageHandler.
 */
public class SimpleImageHandler implements CaptchaHandler
{

	/** The logger. */
	private final Logger logger = Logger.getLogger(SimpleImageHandler.class);

	/** The max width. */
	private static final int MAX_WIDTH = GlobalConfiguration.getInt("yan.maxImageWidth");

	/** The max height. */
	private static final int MAX_HEIGHT = GlobalConfiguration
			.getInt("yan.maxImageHeight");

	/** The least width and height: the noise ovals take a seventh of each as a random bound. */
	private static final int MIN_SIZE = 7;

	/** The Constant LINE_LIGHT. */
	public static final float LINE_LIGHT = 0.75f;

	/** The Constant POINT_LIGHT. */
	public static final float POINT_LIGHT = 0.45f;

	/** The Constant STROKE_WIDTH. */
	public static final int STROKE_WIDTH = 2;

	/** The Constant TEXT_SATU. */
	public static final float TEXT_SATU = 0.8f;

	/** The Constant TEXT_LIGHT. */
	public static final float TEXT_LIGHT = 0.5f;

	/** The Constant COMPACT_SIZE. */
	public static final int COMPACT_SIZE = 2;

	/** The model. */
	protected CaptchaData model;

	/** The code. */
	protected String code;

	/** The level. */
	protected int level;

	/** The width. */
	protected int width;

	/** The height. */
	protected int height;

	/** The lines. */
	protected int lines;

	/** The points. */
	protected int points;

	/** The apply wave. */
	protected boolean applyWave;

	/** The offset. */
	protected int offset;

	/** The cycle. */
	protected int cycle;

	/** The bgcolor. */
	protected String bgcolor;

	/** The line saturation. */
	protected float lineSaturation;

	/** The point saturation. */
	protected float pointSaturation;

	/**
	 * One Random per handler instance. It drives noise, glyph placement and colours, not the code.
	 */
	private final Random rand = new Random();

	/**
	 * Draw random lines.
	 *
	 * @param graphics the graphics
	 * @param boundWidth the bound width
	 * @param boundHeight the bound height
	 * @param random the random
	 */
	// CHECKSTYLE:OFF
	protected void drawRandomLines(Graphics2D graphics, int boundWidth,
			int boundHeight, Random random)
	{
		// The hue is random, the saturation comes from the level settings, and the brightness is
		// fixed at 0.75.
		graphics.setColor(new Color(Color.HSBtoRGB(random.nextFloat(),
				getLineSaturation(), LINE_LIGHT)));
		// Draws two crossing lines per call: top-left quarter to bottom-right quarter, then
		// bottom-left to top-right. Width and height must be at least 2, since nextInt needs a
		// positive bound.
		graphics.drawLine(random.nextInt(boundWidth / 2),
				random.nextInt(boundHeight / 2), boundWidth / 2
						+ random.nextInt(boundWidth / 2), boundHeight / 2
						+ random.nextInt(boundHeight / 2));
		graphics.drawLine(random.nextInt(boundWidth / 2), boundHeight / 2
				+ random.nextInt(boundHeight / 2), boundWidth / 2
				+ random.nextInt(boundWidth / 2), random.nextInt(boundHeight / 2));
	}

	/**
	 * Draw random points.
	 *
	 * @param graphics the graphics
	 * @param boundWidth the bound width
	 * @param boundHeight the bound height
	 * @param random the random
	 */
	protected void drawRandomPoints(Graphics2D graphics, int boundWidth,
			int boundHeight, Random random)
	{
		graphics.setColor(new Color(Color.HSBtoRGB(random.nextFloat(),
				getPointSaturation(), POINT_LIGHT)));
		// Draws an oval at a random spot, up to a seventh of the image in each dimension. Width
		// and height must be at least 7. Ovals may run past the right or bottom edge.
		graphics.fillOval(random.nextInt(boundWidth), random.nextInt(boundHeight),
				random.nextInt(boundWidth / 7), random.nextInt(boundHeight / 7));
	}

	// CHECKSTYLE:ON
	/**
	 * Draw line.
	 *
	 * @param graphics the graphics
	 */
	protected void drawLine(Graphics2D graphics)
	{
		// The stroke is set once for all lines. Points are filled ovals drawn earlier, so the
		// stroke does not affect them.
		graphics.setStroke(new BasicStroke(STROKE_WIDTH));
		for (int i = 0; i < getLines(); i++)
			drawRandomLines(graphics, getWidth(), getHeight(), rand);
	}

	/**
	 * Draw points.
	 *
	 * @param graphics the graphics
	 */
	protected void drawPoints(Graphics2D graphics)
	{
		for (int i = 0; i < getPoints(); i++)
		{
			drawRandomPoints(graphics, getWidth(), getHeight(), rand);
		}
	}

	/**
	 * Draw font.
	 *
	 * @param graphics the graphics
	 */
	protected void drawFont(Graphics2D graphics)
	{

		// Levels 1 to 3 draw the code as one tight block at a random position. Levels 4 and 5 give
		// each character an equal slot across the width.
		if (getLevel() < 4)
		{
			drawCompactFonts(graphics);
		}
		else
		{
			drawFixedSpaceFonts(graphics);
		}
	}

	// CHECKSTYLE:OFF
	private void drawFixedSpaceFonts(Graphics2D g)
	{
		// Converts the pixel height to points at 72/96. A height of 48 gives a 36-point font.
		Font font = FontPool.getRandomFont((int) (getHeight() / 96.0 * 72));
		// Height of the whole code string, used to keep each baseline inside the image.
		int fontHeight = (int) font.getStringBounds(getCode(),
				g.getFontRenderContext()).getHeight();

		int actualWidth = getWidth() - 2 * getOffset();
		for (int i = 0; i < getCode().length(); i++)
		{
			// Each character is drawn through its own copy of the context, so its translate, shear
			// and font do not carry over to the next.
			Graphics2D g2 = (Graphics2D) g.create();
			// Each character gets an equal slot. With width 200, offset 10 and four characters,
			// each slot is 180/4 = 45 pixels.
			g2.translate(getOffset() + (actualWidth / getCode().length()) * (i), 0);
			// Shear is up to 1/3 in each direction, and rotation stays within plus or minus 0.5
			// radians.
			g2.shear(rand.nextDouble() / 3d, rand.nextDouble() / 3d);
			double rotate = rand.nextDouble() - 0.5d;
			Font rotatedFont = font.deriveFont(AffineTransform.getRotateInstance(rotate));
			g2.setFont(rotatedFont);
			g2.setColor(new Color(Color.HSBtoRGB(rand.nextFloat(), TEXT_SATU,
					TEXT_LIGHT)));
			// The baseline falls between fontHeight and height-1, so the glyph top stays inside
			// the image.
			g2.drawString(String.valueOf(getCode().charAt(i)),
					0,
					rand.nextInt(getHeight() - fontHeight)
							+ fontHeight);
			g2.dispose();
		}

	}

	private void drawCompactFonts(Graphics2D g)
	{
		Font font = FontPool.getRandomFont((int) (getHeight() / 96.0 * 72));
		int fontHeight = (int) font.getStringBounds(getCode(),
				g.getFontRenderContext()).getHeight();
		int textWidth = (int) font.getStringBounds(getCode(),
				g.getFontRenderContext()).getWidth();
		int actualWidth = getWidth() - 2 * getOffset();
		// The start is random but leaves room for the whole text. If the text is wider than the
		// usable area, drawing starts at the offset.
		int baseX = getOffset()
				+ (actualWidth > textWidth ? rand.nextInt(actualWidth - textWidth)
						: 0);

		for (int i = 0; i < getCode().length(); i++)
		{
			Graphics2D g2 = (Graphics2D) g.create();
			// The step is the average glyph width minus COMPACT_SIZE, so characters overlap. A
			// text width of 120 with four characters gives a 28-pixel step.
			g2.translate(baseX + (textWidth / getCode().length() - COMPACT_SIZE)
					* i, 0);
			double rotate = rand.nextDouble() - 0.5d;
			Font rotatedFont = font.deriveFont(AffineTransform
					.getRotateInstance(rotate));
			g2.setFont(rotatedFont);
			g2.setColor(new Color(Color.HSBtoRGB(rand.nextFloat(), TEXT_SATU,
					TEXT_LIGHT)));
			g2.drawString(String.valueOf(getCode().charAt(i)),
					0,
					rand.nextInt(getHeight() - fontHeight) + fontHeight);
			g2.dispose();
		}
	}

	// CHECKSTYLE:ON
	/**
	 * sine transform.
	 *
	 * @param raster the raster
	 * @return the raster
	 */
	protected Raster wave(Raster raster)
	{
		// The target is filled with the background first, so pixels not covered by the shifted
		// rows show the background.
		WritableRaster wr = raster.createCompatibleWritableRaster();
		int[] v = new int[3];

		Color background = Color.decode(getBgcolor());

		for (int i = 0; i < getHeight(); i++)
		{
			for (int j = 0; j < getWidth(); j++)
				wr.setPixel(j, i, new int[]
				{ background.getRed(), background.getGreen(), background.getBlue() });
		}

		for (int i = 0; i < getHeight(); i++)
		{
			// Only columns from offset to width-offset-1 are copied. Since the shift is never more
			// than offset, j+dx stays inside the image.
			for (int j = getOffset(); j < getWidth() - getOffset(); j++)
			{
				raster.getPixel(j, i, v);
				// Row i shifts by sin(i*PI*cycle/height)*offset, so cycle counts half-waves over
				// the full height.
				int dx = (int) (Math.sin(i * Math.PI * cycle / getHeight()) * getOffset());
				wr.setPixel(j + dx, i, v);
			}
		}

		return wr;
	}

	/**
	 * Creates the image.
	 *
	 * @return the buffered image
	 */
	protected BufferedImage createImage()
	{
		// TYPE_INT_RGB has three bands, matching the three-element pixel arrays used in wave.
		BufferedImage image = new BufferedImage(getWidth(), getHeight(),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = (Graphics2D) image.getGraphics();

		/*
		 * optional anti-aliasing, switched on by configuration
		 */
		if (GlobalConfiguration.get("yan.enableAA").equalsIgnoreCase("true"))
		{
			g.addRenderingHints(new RenderingHints(
					RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON));
		}

		g.setColor(Color.decode(getBgcolor()));
		g.fillRect(0, 0, getWidth(), getHeight());

		// The drawing order sets the layering: points first, then lines, then text on top.
		drawPoints(g);
		drawLine(g);
		drawFont(g);

		if (isApplyWave())
		{
			// Runs after all drawing, so noise and text bend together. It works on the copy
			// returned by getData and writes the result back.
			Raster raster = wave(image.getData());
			image.setData(raster);
		}

		g.dispose();

		return image;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralrotra.yan.captcha.spi.CaptchaHandler#generate(java.io.OutputStream
	 * )
	 */
	@Override
	public void generate(OutputStream outputStream) throws IOException
	{

		BufferedImage image = createImage();

		// The format name comes from the same key the providers use to build the MIME type.
		ImageIO.write(image, GlobalConfiguration.get("yan.defaultImageFormat"),
				outputStream);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralrotra.yan.captcha.spi.CaptchaHandler#setModel(com.ralrotra.yan
	 * .model.CaptchaData)
	 */
	@Override
	public void setModel(CaptchaData model)
	{
		// Must run before generate, because it fills the code and every drawing setting.
		this.model = model;
		setCode(model.getCode());
		setProperties(model.getConfig());
	}

	/**
	 * Whether Color.decode reads the value.
	 *
	 * @param value
	 *            the value
	 * @return true, if it is a colour
	 */
	private static boolean isColor(String value)
	{
		try
		{
			Color.decode(value);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * Sets the code.
	 *
	 * @param code
	 *            the new code
	 */
	protected void setCode(String code)
	{
		this.code = code;
	}

	/**
	 * Sets the properties.
	 *
	 * @param properties
	 *            the new properties
	 */
	protected void setProperties(Properties properties)
	{
		if (properties == null) properties = new Properties();

		if (NumberUtils.isDigits(properties.getProperty("width")))
		{
			// A requested width is held between MIN_SIZE and yan.maxImageWidth. A missing, empty
			// or non-numeric width falls back to the default.
			setWidth(Math.max(MIN_SIZE,
					Math.min(Integer.valueOf(properties.getProperty("width")), MAX_WIDTH)));
		}
		else
		{
			setWidth(Integer.valueOf(GlobalConfiguration.get("yan.defaultImageWidth")));
		}

		if (NumberUtils.isDigits(properties.getProperty("height")))
		{
			setHeight(Math.max(MIN_SIZE,
					Math.min(Integer.valueOf(properties.getProperty("height")), MAX_HEIGHT)));
		}
		else
		{
			setHeight(Integer.valueOf(GlobalConfiguration.get("yan.defaultImageHeight")));
		}

		if (NumberUtils.isDigits(properties.getProperty("level")))
		{
			int level = Integer.valueOf(properties.getProperty("level"));
			// Clamps the level to 1..5, so 0 becomes 1 and 9 becomes 5. A missing level means 1.
			level = level < 1 ? 1 : level > 5 ? 5 : level;
			setLevel(level);
		}
		else
		{
			setLevel(1);
		}

		// Only letters and digits that Color.decode reads, for example "0xFFFFFF", are accepted; a
		// missing or unreadable value gives white.
		if (StringUtils.isAlphanumeric(properties.getProperty("bgcolor"))
				&& isColor(properties.getProperty("bgcolor")))
		{
			setBgcolor(properties.getProperty("bgcolor"));
		}
		else
		{
			setBgcolor("0xFFFFFF");
		}

		// The level must already be set. Each setting below is read from a key built from it, such
		// as yan.simplegen.level3.wave for level 3.
		setApplyWave(GlobalConfiguration
				.getBoolean(MessageFormat.format("yan.simplegen.{0}{1}.wave", "level",
						getLevel())));

		setCycle(GlobalConfiguration.getInt(MessageFormat.format(
				"yan.simplegen.{0}{1}.wave.cycle", "level", getLevel())));

		// The offset is a fraction of the width, so width 200 with ratio 0.05 gives 10 pixels.
		// Width must be set first. The offset also narrows the text area and bounds the wave
		// shift.
		setOffset((int) (getWidth() * GlobalConfiguration
				.getFloat(MessageFormat.format(
						"yan.simplegen.{0}{1}.wave.offsetradio",
						"level",
						getLevel()))));

		setLines(GlobalConfiguration.getInt(MessageFormat.format(
				"yan.simplegen.{0}{1}.lines", "level", getLevel())));

		setPoints(GlobalConfiguration.getInt(MessageFormat.format(
				"yan.simplegen.{0}{1}.points", "level", getLevel())));

		setLineSaturation(GlobalConfiguration.getFloat(MessageFormat.format(
				"yan.simplegen.{0}{1}.linesaturation", "level", getLevel())));

		setPointSaturation(GlobalConfiguration.getFloat(MessageFormat.format(
				"yan.simplegen.{0}{1}.pointsaturation", "level", getLevel())));

	}

	/**
	 * Gets the code.
	 * 
	 * @return the code
	 */
	public String getCode()
	{
		return code;
	}

	/**
	 * Gets the level.
	 * 
	 * @return the level
	 */
	public int getLevel()
	{

		return level;
	}

	/**
	 * Sets the level.
	 * 
	 * @param level
	 *            the new level
	 */
	public void setLevel(int level)
	{
		this.level = level;
	}

	/**
	 * Gets the width.
	 * 
	 * @return the width
	 */
	public int getWidth()
	{
		return width;
	}

	/**
	 * Sets the width.
	 * 
	 * @param width
	 *            the new width
	 */
	public void setWidth(int width)
	{
		this.width = width;
	}

	/**
	 * Gets the height.
	 * 
	 * @return the height
	 */
	public int getHeight()
	{
		return height;
	}

	/**
	 * Sets the height.
	 * 
	 * @param height
	 *            the new height
	 */
	public void setHeight(int height)
	{
		this.height = height;
	}

	/**
	 * Gets the lines.
	 * 
	 * @return the lines
	 */
	public int getLines()
	{
		return lines;
	}

	/**
	 * Sets the lines.
	 * 
	 * @param lines
	 *            the new lines
	 */
	public void setLines(int lines)
	{
		this.lines = lines;
	}

	/**
	 * Gets the points.
	 * 
	 * @return the points
	 */
	public int getPoints()
	{
		return points;
	}

	/**
	 * Sets the points.
	 * 
	 * @param points
	 *            the new points
	 */
	public void setPoints(int points)
	{
		this.points = points;
	}

	/**
	 * Checks if is apply wave.
	 * 
	 * @return true, if is apply wave
	 */
	public boolean isApplyWave()
	{
		return applyWave;
	}

	/**
	 * Sets the apply wave.
	 * 
	 * @param wave
	 *            the new apply wave
	 */
	public void setApplyWave(boolean wave)
	{
		this.applyWave = wave;
	}

	/**
	 * Gets the offset.
	 * 
	 * @return the offset
	 */
	public int getOffset()
	{
		return offset;
	}

	/**
	 * Gets the cycle.
	 * 
	 * @return the cycle
	 */
	public int getCycle()
	{
		return cycle;
	}

	/**
	 * Sets the cycle.
	 * 
	 * @param cycle
	 *            the new cycle
	 */
	public void setCycle(int cycle)
	{
		this.cycle = cycle;
	}

	/**
	 * Gets the bgcolor.
	 * 
	 * @return the bgcolor
	 */
	public String getBgcolor()
	{
		return bgcolor;
	}

	/**
	 * Sets the bgcolor.
	 * 
	 * @param bgcolor
	 *            the new bgcolor
	 */
	public void setBgcolor(String bgcolor)
	{
		this.bgcolor = bgcolor;
	}

	/**
	 * Gets the line saturation.
	 * 
	 * @return the line saturation
	 */
	public float getLineSaturation()
	{
		return lineSaturation;
	}

	/**
	 * Sets the line saturation.
	 * 
	 * @param lineSaturation
	 *            the new line saturation
	 */
	public void setLineSaturation(float lineSaturation)
	{
		this.lineSaturation = lineSaturation;
	}

	/**
	 * Gets the point saturation.
	 * 
	 * @return the point saturation
	 */
	public float getPointSaturation()
	{
		return pointSaturation;
	}

	/**
	 * Sets the point saturation.
	 * 
	 * @param pointSaturation
	 *            the new point saturation
	 */
	public void setPointSaturation(float pointSaturation)
	{
		this.pointSaturation = pointSaturation;
	}

	/**
	 * Sets the offset.
	 * 
	 * @param offset
	 *            the new offset
	 */
	public void setOffset(int offset)
	{
		this.offset = offset;
	}

}
