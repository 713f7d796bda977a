/*
 * Loads each file whose name ends in "ttf" from the configured font directory once, when the class
 * is first used, and keeps the parsed fonts in a shared list. Callers then draw a random font from
 * that list at a requested size. A file that fails to read or parse is logged and skipped.
 */
package com.ralrotra.yan.util;

import com.ralrotra.yan.GlobalConfiguration;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.log4j.Logger;

public class FontPool {
	private static Logger logger = Logger.getLogger(FontPool.class); 
	private static List<Font> fonts = new LinkedList<Font>();
	
	static {
		String fontDirPath = GlobalConfiguration.getPath("yan.fontdir");
		logger.info("Loading fonts from "+fontDirPath);
		File fontDir = new File(fontDirPath);
		File[] fontsFile =  fontDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File file, String name) {
				// The match is a case-sensitive suffix test on the name, so "ARIAL.TTF" is not
				// loaded.
				return name.endsWith("ttf");
			}
		});
		// Requires the configured path to be an existing directory, because listFiles returns null
		// otherwise.
		for(File fontFile:fontsFile) {
			Font base;
			try (InputStream in = new FileInputStream(fontFile)) {
				base = Font.createFont(Font.TRUETYPE_FONT, in);
				fonts.add(base);
				logger.info(base.getName()+" added.");
			} catch (FontFormatException ex) {
				logger.error(null, ex);
			} catch (IOException ex) {
				logger.error(null, ex);
			}
		}
	}
	
	public static Font getRandomFont(float size) {
		// With no fonts loaded, nextInt(0) throws IllegalArgumentException. deriveFont returns a
		// plain-style copy at the requested size and leaves the pooled base font as it is.
		return fonts.get(new Random().nextInt(fonts.size())).deriveFont(Font.PLAIN, size);
	}
}
