/*
 * Replacement for the app's backend, which can't be had here: loads its small data file of texts
 * and commodities.
 */
package com.velritor.shenshu.server;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * The data file, a UTF-8 properties file, read from PATH relative to the working directory (the
 * project root, where the tests and the start command run).
 */
final class Texts {

	static final String PATH = "stubs/server/com/velritor/shenshu/server/texts.properties";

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
	}

	static Texts load() {
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(Path.of(PATH), StandardCharsets.UTF_8)) {
			p.load(r);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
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
}
