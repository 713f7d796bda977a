/*
 * Builds a tiled captcha image in which some tiles come from the target icon type named in the
 * hint and carry the real code's characters, while the rest come from other types and carry noise
 * characters. setModel must run before generate: it reads grid and tile size for the resolved
 * config, makes the noise code, recovers the target type from the hint, and prepare then picks
 * tiles and merge interleaves them into imageToDraw and codeToDraw. generate draws those two lists
 * with the inherited draw and writes the result to the stream in the configured image format.
 */
package com.ralrotra.yan.providers.tiled;

import com.ralrotra.yan.GlobalConfiguration;
import com.ralrotra.yan.captcha.spi.CaptchaHandler;
import com.ralrotra.yan.model.CaptchaData;
import com.ralrotra.yan.util.RandomCode;
import com.ralrotra.yan.util.Util;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.math.random.RandomDataImpl;
import org.apache.log4j.Logger;

public class TiledCaptchaHandler extends AbstractTiledImageHandler implements
        CaptchaHandler {
    private Logger logger = Logger.getLogger(TiledCaptchaHandler.class);

    private int rows;// row count

    private int cols;// col count

    protected char[] mainCode;// actual captcha code

    protected char[] noiseCode;// noise code

    protected String targetIconName;// the icon to search

    /**
     * Passed to draw as the width of one tile, so the whole image is width * cols pixels wide.
     */
    private int width;// image width

    private int height;// image height

    @Override
    public void generate(OutputStream outputStream) throws IOException {
        // draw an image
        draw(imageToDraw, codeToDraw, cols, rows, width, height);
        ImageIO.write(image, GlobalConfiguration.get("yan.defaultImageFormat"),
                outputStream);
    }

    @Override
    public void setModel(CaptchaData model) {
        Properties props = model.getConfig();
        // Resolves to a name listed in yan.multitile.config, or to the default config otherwise.
        String config = getConfigName(props);

        rows = GlobalConfiguration.getInt(MessageFormat.format(
                "yan.multitile.{0}.rows", config));
        cols = GlobalConfiguration.getInt(MessageFormat.format(
                "yan.multitile.{0}.cols", config));
        width = GlobalConfiguration.getInt(MessageFormat.format(
                "yan.multitile.{0}.width", config));
        height = GlobalConfiguration.getInt(MessageFormat.format(
                "yan.multitile.{0}.height", config));

        mainCode = model.getCode().toCharArray();

        // Noise fills the rest of the grid: a 4x4 grid with a 4-character code needs 12 noise
        // characters.
        noiseCode = RandomCode.getSample(rows * cols - mainCode.length,
                mainCode);

        // get the target icon
        targetIconName = extractHintData(config, model.getHint());

        prepare(config);
    }

    /**
     * The hint template's {0} becomes the group (\w+) and the whole hint must match, e.g. template
     * "Find the {0}" with hint "Find the cat" gives "cat".
     */
    private String extractHintData(String config, String hint) {
        String pattern = GlobalConfiguration.get(MessageFormat.format(
                "yan.multitile.{0}.hint", config));
        Matcher m = Pattern
                .compile(MessageFormat.format(pattern, "(\\w+)"))
                .matcher(hint);
        // The result is ignored, so a hint that does not match makes group throw
        // IllegalStateException.
        m.matches();
        return m.group(1);
    }

    /**
     * Initializers run before setModel, when rows and cols are still 0, so the lists start with no
     * capacity and grow as merge appends; they are never cleared, so one instance serves one
     * captcha.
     */
    private List<BufferedImage> imageToDraw = new ArrayList<BufferedImage>(rows
            * cols);// image to draw

    private List<String> codeToDraw = new ArrayList<String>(rows * cols);// code (according to image)

    public static final String CONFIG = "config";

    protected void prepare(String config) {

        // random select target icon
        List<BufferedImage> targetType = TiledResources.resources.get(config)
                .get(targetIconName);
        // Draws mainCode.length distinct tiles of the target type, so that type needs at least
        // that many images or the sample fails.
        Object[] selected = new RandomDataImpl().nextSample(targetType,
                mainCode.length);
        // random select all others to make noise

        List<BufferedImage> noiseTypes = new ArrayList<BufferedImage>(rows
                * cols - mainCode.length);
        // add all other icons in to noiseTypes
        for (String name : TiledResources.getNames(config)) {
            // Suffix match, so a target "cat" also keeps a type named "wildcat" out of the noise
            // pool.
            if (!name.endsWith(targetIconName))
                noiseTypes.addAll(TiledResources.resources.get(config)
                        .get(name));
        }
        // Takes enough distinct noise tiles to fill every cell the code does not use.
        Object[] selectedNoise = new RandomDataImpl().nextSample(noiseTypes,
                cols * rows - mainCode.length);
        merge(selected, selectedNoise);

    }

    /**
     * Each tile is pushed together with its character from the matching stack, so the image list
     * and code list stay aligned position by position.
     */
    private void merge(Object[] selectedMain, Object[] selectedNoise) {
        Stack<BufferedImage> selectedMainStack = Util.toStack(selectedMain);
        Stack<BufferedImage> selectedNoiseStack = Util.toStack(selectedNoise);

        Stack<Character> mainCodeStack = Util.toStack(Util
                .toCharacterArray(mainCode));
        Stack<Character> noiseCodeStack = Util.toStack(Util
                .toCharacterArray(noiseCode));
        Random rand = new Random();
        // Fixed before the loop: 4 main and 12 noise tiles give 0.25, so each step picks a main
        // tile with probability 0.25.
        double percentage = (double) selectedMainStack.size()
                / (selectedMainStack.size() + selectedNoiseStack.size());
        while (!selectedMainStack.empty() && !selectedNoiseStack.empty()) {
            if (rand.nextDouble() < percentage) {
                imageToDraw.add(selectedMainStack.pop());
                codeToDraw.add(mainCodeStack.pop().toString());
            } else {
                imageToDraw.add(selectedNoiseStack.pop());
                codeToDraw.add(noiseCodeStack.pop().toString());
            }
        }

        // Once one pool runs out, the remaining tiles of the other pool are appended in stack
        // order.
        while (!selectedMainStack.empty()) {
            imageToDraw.add(selectedMainStack.pop());
            codeToDraw.add(mainCodeStack.pop().toString());
        }

        while (!selectedNoiseStack.empty()) {
            imageToDraw.add(selectedNoiseStack.pop());
            codeToDraw.add(noiseCodeStack.pop().toString());
        }
    }

    /**
     * Null or missing parameters, or a config name not listed, fall back to the default config.
     */
    private String getConfigName(Properties configParams) {
        if (configParams != null && configParams.containsKey(CONFIG)) {
            String userDefinedConfig = configParams.getProperty(CONFIG);
            if (GlobalConfiguration.getList("yan.multitile.config").contains(
                    userDefinedConfig))
                return userDefinedConfig;
        }
        return GlobalConfiguration.get("yan.multitile.default");
    }

}
