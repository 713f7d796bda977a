/*
 * Runs the full path of ticket, drawing and validation for each captcha mode through the running
 * test server, under an API key registered once for the class. Mode codes are read from
 * yan.properties, so the tests follow whatever codes are configured. ticket also checks that an
 * image mode's data is the drawing URL under the server's base. png fetches that drawing and
 * decodes it as PNG so its size and pixels can be checked.
 */
package com.ralrotra.yan.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrotra.yan.GlobalConfiguration;
import com.ralrotra.yan.TestServer;
import com.ralrotra.yan.TestServer.Response;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

/** The round trip ticket, captcha, validation for each mode, through the running web app. */
public class CaptchaModesTest {

	private static String apikey;

	@BeforeClass
	public static void register() throws Exception {
		apikey = TestServer.register("modes", "modes.example");
	}

	private static JSONObject ticket(String modeKey, String params) throws Exception {
		JSONObject ticket = TestServer.json("/ticket?apikey=" + apikey + "&ip=10.0.0.2&mode="
				+ GlobalConfiguration.get(modeKey) + params);
		// A plain-text ticket carries the code itself in data, so the URL check applies only to
		// other modes.
		if (!"text/plain".equals(ticket.getString("type"))) {
			// This holds when yan.base is unset, since Util.getImageUrl then builds the URL from
			// the request's own base, which is TestServer's localhost URL.
			assertEquals(TestServer.baseUrl() + "/captcha/" + ticket.getString("key"), ticket.getString("data"));
		}
		return ticket;
	}

	private static Response captcha(JSONObject ticket) throws Exception {
		return TestServer.get("/captcha/" + ticket.getString("key") + "?apikey=" + apikey);
	}

	private static BufferedImage png(JSONObject ticket) throws Exception {
		Response response = captcha(ticket);
		assertEquals(200, response.status);
		assertEquals("image/png", response.contentType);
		return ImageIO.read(new ByteArrayInputStream(response.bytes));
	}

	private static boolean validate(JSONObject ticket, String code) throws Exception {
		return TestServer.json("/validate?apikey=" + apikey + "&ip=10.0.0.2&key=" + ticket.getString("key")
				+ "&code=" + code).getBoolean("result");
	}

	@Test
	public void plainText() throws Exception {
		JSONObject ticket = ticket("yan.plainmode", "&length=12");
		String code = ticket.getString("code");
		// The requested length of 12 does not reach the code, which stays at 8 upper-case letters
		// and digits.
		assertTrue(code, code.matches("[A-Z0-9]{8}"));
		assertEquals(code, ticket.getString("data"));
		Response response = captcha(ticket);
		assertTrue(response.contentType.startsWith("text/plain"));
		assertEquals(code, response.text());
		// The lower-case answer validates, so the comparison ignores case.
		assertTrue(validate(ticket, code.toLowerCase()));
	}

	@Test
	public void simpleImage() throws Exception {
		JSONObject ticket = ticket("yan.simplemode", "&length=6&width=5000&height=80&level=4&bgcolor=0x00FF00");
		assertEquals(6, ticket.getString("code").length());
		BufferedImage image = png(ticket);
		// The requested width of 5000 is cut to yan.maxImageWidth, while the height of 80 is kept.
		assertEquals(GlobalConfiguration.getInt("yan.maxImageWidth"), image.getWidth());
		assertEquals(80, image.getHeight());
		int background = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				background += (image.getRGB(x, y) & 0xFFFFFF) == 0x00FF00 ? 1 : 0;
			}
		}
		// More than half the pixels in the requested green show that bgcolor 0x00FF00 was used.
		// Masking with 0xFFFFFF drops the alpha bits before comparing.
		assertTrue(background > image.getWidth() * image.getHeight() / 2);
		assertTrue(validate(ticket, ticket.getString("code")));
		// a colour that Color.decode cannot read gives the default, not an error
		png(ticket("yan.simplemode", "&bgcolor=FFFFFF"));
	}

	@Test
	public void mathImage() throws Exception {
		JSONObject ticket = ticket("yan.mathmode", "");
		int result = Integer.parseInt(ticket.getString("code"));
		// The code is a number from 0 to 99. MathImageHandler draws it as a sum, but the answer is
		// the number itself.
		assertTrue(result >= 0 && result < 100);
		png(ticket);
		assertTrue(validate(ticket, String.valueOf(result)));
	}

	@Test
	public void multiTile() throws Exception {
		JSONObject ticket = ticket("yan.multitilemode", "&config=colors");
		Matcher hint = Pattern.compile("Type the labels of all (\\w+) tiles").matcher(ticket.getString("hint"));
		assertTrue(ticket.getString("hint"), hint.matches());
		String code = ticket.getString("code");
		assertEquals(4, code.length());

		BufferedImage image = png(ticket);
		// Four columns by three rows of 60-pixel tiles give 240 by 180.
		assertEquals(4 * 60, image.getWidth());
		assertEquals(3 * 60, image.getHeight());
		// the hinted type's colour, read off its placeholder tile, fills as many tiles as the code has labels
		int colour = ImageIO.read(new File(GlobalConfiguration.getPath("yan.multitile.colors.dir"),
				hint.group(1) + "-1.png")).getRGB(30, 30);
		// Each tile is sampled once, at offset 45,45 from its corner, and compared with the hinted
		// colour.
		int hinted = 0;
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 4; col++) {
				hinted += image.getRGB(col * 60 + 45, row * 60 + 45) == colour ? 1 : 0;
			}
		}
		assertEquals(code.length(), hinted);
		// The reversed, lower-case code still validates, so this mode ignores both the order and
		// the case of the labels.
		assertTrue(validate(ticket, new StringBuilder(code.toLowerCase()).reverse().toString()));
	}
}
