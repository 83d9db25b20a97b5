package com.ai.appframe2.web;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * A lenient URL decoder: '+' becomes a space, a valid %XX its byte (bytes read as GBK), and a
 * '%' that starts no valid escape is kept as it is.
 */
public class URLDecoder {

	private static final Charset GBK = Charset.forName("GBK");

	public static String decode(String s) {
		if (s == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
					&& Character.digit(s.charAt(i + 2), 16) >= 0) {
				out.write(Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16));
				i += 2;
			} else {
				byte[] b = String.valueOf(c).getBytes(GBK);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), GBK);
	}
}
