/*
 * Replacement for the app's backend, which can't be had here: the /numerology/... texts, by id,
 * from the data file.
 */
package com.velritor.shenshu.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers each text lookup with the "obj" the app reads. Plain ids take their texts straight from the
 * data file; compound numbers (talent numbers, birth days) are composed from the texts of their digits.
 * An id the page can't have sent is refused with UNKNOWN.
 */
final class Numerology {

	static final String UNKNOWN = "内容不存在";

	private final Texts texts;

	Numerology(Texts texts) {
		this.texts = texts;
	}

	/** numab/get.do: "0" the secret of the numbers, "1".."9" the digits, "10" the digit 0. */
	Map<String, Object> numab(String id) {
		int n = number(id, 0, 10);
		if (n == 0) {
			return Json.obj("id", "0", "title", texts.get("secret.title"), "description", texts.get("secret.description"));
		}
		int digit = n == 10 ? 0 : n;
		return Json.obj("id", String.valueOf(n), "title", texts.get("digit." + digit + ".title"), "description",
				texts.get("digit." + digit + ".description"));
	}

	/** lifepathnum/get.do: 1-9, and 10-13 for the master numbers 11/2, 22/4, 33/6, 44/8. */
	Map<String, Object> lifePath(String id) {
		int n = number(id, 1, 13);
		return Json.obj("id", String.valueOf(n), "role", texts.get("lifepath." + n + ".role"), "description",
				texts.get("lifepath." + n + ".description"));
	}

	/** talentnum/get.do: the talent number as the app writes it ("07", "12", "32"), composed from its digits. */
	Map<String, Object> talent(String num) {
		if (num == null || !num.matches("[0-9]{1,2}")) {
			throw new Fail(UNKNOWN);
		}
		String lead = fill(texts.get("talent.lead"), "num", num, "digits", joinDigits(num));
		return Json.obj("num", num, "description", lead + "\n" + compose(num));
	}

	/** borndaynum/get.do: the day of the month, 1-31 (the app drops a leading zero). */
	Map<String, Object> bornDay(String day) {
		int d = number(day, 1, 31);
		String digits = String.valueOf(d);
		List<String> titles = new ArrayList<>();
		for (char c : distinct(digits)) {
			titles.add(texts.get("digit." + c + ".title"));
		}
		String title = fill(texts.get("bornday.title"), "day", digits, "titles", String.join("与", titles));
		String lead = fill(texts.get("bornday.lead"), "day", digits, "digits", joinDigits(digits));
		return Json.obj("day", digits, "title", title, "description", lead + "\n" + compose(digits));
	}

	/** zodiacsignnum/get.do: 1-9 (the app has already folded 10/1, 11/2, 12/3 into 1, 2, 3). */
	Map<String, Object> zodiac(String id) {
		int n = number(id, 1, 9);
		return Json.obj("id", String.valueOf(n), "title", texts.get("zodiac." + n + ".title"), "description",
				texts.get("zodiac." + n + ".description"));
	}

	/** restrictingnum/get.do: 1-9. */
	Map<String, Object> restricting(String id) {
		int n = number(id, 1, 9);
		return Json.obj("id", String.valueOf(n), "description", texts.get("restricting." + n + ".description"));
	}

	/** zeronum/get.do: only id "0". */
	Map<String, Object> zero(String id) {
		number(id, 0, 0);
		return Json.obj("id", "0", "description", texts.get("zero.description"));
	}

	/** naturenum/get.do: only id "0". */
	Map<String, Object> nature(String id) {
		number(id, 0, 0);
		return Json.obj("id", "0", "description", texts.get("nature.description"));
	}

	/** missingnum/get.do: a missing digit 1-9, or 10 when none is missing. */
	Map<String, Object> missing(String id) {
		int n = number(id, 1, 10);
		return Json.obj("id", String.valueOf(n), "title", texts.get("missing." + n + ".title"), "description",
				texts.get("missing." + n + ".description"));
	}

	/** energyline/get.do: 1-12; "id" is a number here, since EnergylineBean reads it with optInt. */
	Map<String, Object> energyLine(String id) {
		int n = number(id, 1, 12);
		Map<String, Object> obj = new LinkedHashMap<>();
		obj.put("id", n);
		for (String f : new String[] { "title", "description", "miss1_doc", "miss2_doc", "miss3_doc" }) {
			obj.put(f, texts.get("energyline." + n + "." + f));
		}
		return obj;
	}

	/** The digits of a compound number, one line each, then the single digit they add up to. */
	private String compose(String digits) {
		StringBuilder sb = new StringBuilder();
		for (char c : distinct(digits)) {
			sb.append('\t').append(fill(texts.get("compose.item"), "digit", String.valueOf(c), "title",
					texts.get("digit." + c + ".title"), "description", texts.get("digit." + c + ".description")))
					.append('\n');
			if (digits.indexOf(c) != digits.lastIndexOf(c)) {
				sb.append('\t').append(fill(texts.get("compose.double"), "digit", String.valueOf(c))).append('\n');
			}
		}
		int root = root(digits);
		// The sum is added only when it is a new digit: "12" ends with 3, while "07" and "10" already said it.
		if (digits.length() > 1 && root != 0 && digits.indexOf((char) ('0' + root)) < 0) {
			sb.append('\t').append(fill(texts.get("compose.root"), "root", String.valueOf(root), "title",
					texts.get("digit." + root + ".title"), "description", texts.get("digit." + root + ".description")));
		}
		return sb.toString().stripTrailing();
	}

	/** Adds the digits until one is left: 32 -> 5, 29 -> 11 -> 2. */
	static int root(String digits) {
		int sum = 0;
		for (char c : digits.toCharArray()) {
			sum += c - '0';
		}
		while (sum > 9) {
			int s = 0;
			for (char c : String.valueOf(sum).toCharArray()) {
				s += c - '0';
			}
			sum = s;
		}
		return sum;
	}

	private static List<Character> distinct(String digits) {
		List<Character> list = new ArrayList<>();
		for (char c : digits.toCharArray()) {
			if (!list.contains(c)) {
				list.add(c);
			}
		}
		return list;
	}

	private static String joinDigits(String digits) {
		List<String> parts = new ArrayList<>();
		for (char c : digits.toCharArray()) {
			parts.add(String.valueOf(c));
		}
		return String.join("与", parts);
	}

	/** Replaces {name} marks with values given as name, value pairs. */
	private static String fill(String template, String... kv) {
		String s = template;
		for (int i = 0; i + 1 < kv.length; i += 2) {
			s = s.replace("{" + kv[i] + "}", kv[i + 1]);
		}
		return s;
	}

	/** A decimal id of at most three digits (a leading zero is allowed) within min..max, else UNKNOWN. */
	private static int number(String id, int min, int max) {
		if (id == null || !id.matches("[0-9]{1,3}")) {
			throw new Fail(UNKNOWN);
		}
		int n = Integer.parseInt(id);
		if (n < min || n > max) {
			throw new Fail(UNKNOWN);
		}
		return n;
	}
}
