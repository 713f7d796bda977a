/*
 * Loads tile images from disk when the class is first used, building a map from config name to a
 * map from tile type to its images. The type is the file name's part before the first '-'.
 * getNames serves each config's type names from a lazily filled cache, falling back to the default
 * config for unknown names.
 */
package com.ralrotra.yan.providers.tiled;

import com.ralrotra.yan.GlobalConfiguration;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class TiledResources {
    private static Logger logger = Logger.getLogger(TiledResources.class);
    /**
     * Filled once during class initialization and only read afterwards.
     */
    public static Map<String, Map<String, List<BufferedImage>>> resources = new HashMap<String, Map<String, List<BufferedImage>>>();
    private static boolean initialized;
    static {
        // A tile that cannot be read is logged and skipped, and the other tiles and configs still
        // load.
        init();
        initialized = false;
        // names is declared later without an initializer, so this assignment is the value it
        // keeps.
        names = new ConcurrentHashMap<String, List<String>>();
    }

    /**
     * load resources
     */
    private static synchronized void init() {
        // Guard so a repeated call does not load every config a second time.
        if (initialized)
            return;
        String[] configs = GlobalConfiguration.getArray("yan.multitile.config");
        for (String config : configs) {
            // resources for current config
            Map<String, List<BufferedImage>> configResources = new HashMap<String, List<BufferedImage>>();
            logger.info("Loading " + config);
            String path = GlobalConfiguration.getPath(MessageFormat.format(
                    "yan.multitile.{0}.dir", config));
            logger.debug("Loading " + config + " from path " + path);
            File root = new File(path);
            // listFiles gives null when the path is not a readable directory, so each configured
            // dir must exist.
            File[] resourceFiles = root.listFiles();
            for (File resourceFile : resourceFiles) {
                // E.g. "cat-03.png" gives name "cat-03" and type "cat", so all "cat-*" files share
                // one list.
                String name = resourceFile.getName().split("\\.")[0];// get filename without extension
                String type = name.split("-")[0];// get the type of current resource
                // The list for a type is created before reading, so a type whose files all fail to
                // load still appears with an empty list.
                if (!configResources.containsKey(type))
                    configResources.put(type, new ArrayList<BufferedImage>());
                try (InputStream in = new FileInputStream(resourceFile)) {
                    BufferedImage image = ImageIO.read(in);
                    configResources.get(type).add(image);
                } catch (IOException ex) {
                    logger.error(resourceFile.getName() + " not loaded", ex);
                    // Skips the "loaded" log line for a file that failed.
                    continue;
                }
                logger.info(resourceFile.getName() + " loaded");
            }
            resources.put(config, configResources);
            logger.info(config + " loaded");
        }
        initialized = true;
    }

    private static Map<String, List<String>> names;

    /**
     * The name list is built from the config's key set once, cached, and the same list object is
     * returned on every later call.
     */
    public static List<String> getNames(String config) {
        if (!resources.containsKey(config)) {
            config = GlobalConfiguration.get("yan.multitile.default");
        }
        if (!names.containsKey(config)) {
            List<String> tileNames = new ArrayList<String>();
            tileNames.addAll(resources.get(config).keySet());
            names.put(config, tileNames);
        }
        return names.get(config);
    }

}
