// Replacement for the app's backend, which can't be had here: loads its small data file of texts and commodities.
package com.velritor.shenshu.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * The data file, a UTF-8 properties file. It is read from the path in the system property
 * "shenshu.server.data" when that is set, else from DEFAULT_PATH relative to the working directory
 * (the project root, where the tests and the start command run), else from the classpath next to
 * this class.
 */
final class Texts {

	static final String PROPERTY = "shenshu.server.data";
	static final String DEFAULT_PATH = "stubs/server/com/velritor/shenshu/server/texts.properties";

	/** One entry of the shop; every field is text, as CommoditieBean keeps them. */
	record Commodity(String id, String prodid, String name, String price, String pricecoin, String desc,
			String count, String expire, String available) {
	}

	private final Properties props;
	private final List<Commodity> commodities;

	private Texts(Properties props) {
		this.props = props;
		List<Commodity> list = new ArrayList<>();
		for (String id : get("commodity.ids").split(",")) {
			id = id.trim();
			if (id.isEmpty()) {
				continue;
			}
			String k = "commodity." + id + ".";
			list.add(new Commodity(id, get(k + "prodid"), get(k + "name"), get(k + "price"), get(k + "pricecoin"),
					get(k + "desc"), get(k + "count"), get(k + "expire"), get(k + "available")));
		}
		commodities = Collections.unmodifiableList(list);
		checkComplete();
	}

	static Texts load() {
		String where;
		String text;
		try {
			String configured = System.getProperty(PROPERTY);
			if (configured != null && !configured.isBlank()) {
				where = configured;
				text = Files.readString(Path.of(configured), StandardCharsets.UTF_8);
			} else if (Files.isRegularFile(Path.of(DEFAULT_PATH))) {
				where = Path.of(DEFAULT_PATH).toAbsolutePath().toString();
				text = Files.readString(Path.of(DEFAULT_PATH), StandardCharsets.UTF_8);
			} else {
				try (InputStream in = Texts.class.getResourceAsStream("texts.properties")) {
					if (in == null) {
						throw new IOException("data file not found: set -D" + PROPERTY + "=<file>, or run from the"
								+ " project root so that " + DEFAULT_PATH + " exists");
					}
					where = "classpath texts.properties";
					text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Properties p = new Properties();
		try (Reader r = new StringReader(text)) {
			p.load(r);
		} catch (IOException | IllegalArgumentException e) {
			throw new IllegalStateException("bad data file " + where + ": " + e.getMessage(), e);
		}
		return new Texts(p);
	}

	/** The text under key; a missing key is a broken data file. */
	String get(String key) {
		String v = props.getProperty(key);
		if (v == null) {
			throw new IllegalStateException("data file lacks " + key);
		}
		return v;
	}

	List<Commodity> commodities() {
		return commodities;
	}

	Commodity commodity(String id) {
		for (Commodity c : commodities) {
			if (c.id().equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** Every id the app can send must find its text, so a gap fails at start rather than on a page. */
	private void checkComplete() {
		List<String> keys = new ArrayList<>(List.of("secret.title", "secret.description", "zero.description",
				"nature.description", "compose.item", "compose.double", "compose.root", "talent.lead", "bornday.title",
				"bornday.lead"));
		for (int i = 0; i <= 9; i++) {
			keys.add("digit." + i + ".title");
			keys.add("digit." + i + ".description");
		}
		for (int i = 1; i <= 13; i++) {
			keys.add("lifepath." + i + ".role");
			keys.add("lifepath." + i + ".description");
		}
		for (int i = 1; i <= 9; i++) {
			keys.add("zodiac." + i + ".title");
			keys.add("zodiac." + i + ".description");
			keys.add("restricting." + i + ".description");
		}
		for (int i = 1; i <= 10; i++) {
			keys.add("missing." + i + ".title");
			keys.add("missing." + i + ".description");
		}
		for (int i = 1; i <= 12; i++) {
			for (String f : new String[] { "title", "description", "miss1_doc", "miss2_doc", "miss3_doc" }) {
				keys.add("energyline." + i + "." + f);
			}
		}
		for (String k : keys) {
			get(k);
		}
		boolean hasThree = false;
		for (Commodity c : commodities) {
			hasThree |= c.prodid().equals("3");
			new BigDecimal(c.price());
		}
		if (!hasThree) {
			throw new IllegalStateException("data file has no commodity with prodid 3");
		}
	}
}
