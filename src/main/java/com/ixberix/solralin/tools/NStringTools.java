/*
 * Splits server strings with an indexOf loop in two ways that differ in how they treat empty
 * pieces. It also reads picture dimensions out of image URLs with an anchored regular expression,
 * and offers null-default helpers.
 */
package com.ixberix.solralin.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers for the server's multi-value strings, written like "{$}a{$}b{$}". The
 * separator is literal text, never a regular expression.
 */
public class NStringTools {

	/**
	 * A picture URL carries its size as "_<width>x<height>" at the end of its file name, e.g.
	 * "http://host/upload/abc_640x480.jpg".
	 */
	private static final Pattern IMAGE_SIZE = Pattern
			.compile("_(\\d{1,5})x(\\d{1,5})(\\.[A-Za-z0-9]+)?$");

	/**
	 * Splits s at every literal sep and drops the empty pieces that leading, trailing or doubled
	 * separators leave. Null gives null, "" an empty list.
	 */
	public static List<String> nSplit(String s, String sep) {
		if (s == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		// "{$}a{$}b{$}" splits into "", "a", "b" and "". The two empty ends are dropped, leaving a
		// and b.
		for (String piece : split(s, sep)) {
			if (piece.length() > 0) {
				list.add(piece);
			}
		}
		return list;
	}

	/**
	 * Splits s at every literal sep but keeps empty pieces between separators, so piece i stays
	 * the value of picture i; one leading and one trailing separator are dropped. Null gives
	 * null, "" an empty list.
	 */
	public static List<String> splitSpace(String s, String sep) {
		if (s == null) {
			return null;
		}
		// Only one separator is stripped at each end: "{$}a{$}{$}b{$}" becomes "a{$}{$}b", which
		// splits into "a", "" and "b".
		if (s.startsWith(sep)) {
			s = s.substring(sep.length());
		}
		if (s.endsWith(sep)) {
			s = s.substring(0, s.length() - sep.length());
		}
		// Input that is just the separator ends up empty here. Without this check it would give
		// one empty piece instead of none.
		if (s.length() == 0) {
			return new ArrayList<String>();
		}
		return split(s, sep);
	}

	private static List<String> split(String s, String sep) {
		List<String> list = new ArrayList<String>();
		int start = 0;
		int at;
		// Each match adds the text before it and moves start past the separator. The text after
		// the last match is always added, so n separators give n+1 pieces.
		while ((at = s.indexOf(sep, start)) >= 0) {
			list.add(s.substring(start, at));
			start = at + sep.length();
		}
		list.add(s.substring(start));
		return list;
	}

	/**
	 * s, or def when s is null.
	 */
	public static String GetResultString(String s, String def) {
		return s != null ? s : def;
	}

	/**
	 * s, or def when s is null.
	 */
	public static String getString(String s, String def) {
		return GetResultString(s, def);
	}

	/**
	 * [width, height] read from the "_<width>x<height>" at the end of the URL's file name (query
	 * and fragment ignored), or null when the URL carries no size or a zero one.
	 */
	public static List<Integer> getImageAttrFromUrl(String url) {
		if (url == null) {
			return null;
		}
		String path = url;
		// The query and fragment are cut off first, because the $ anchor needs the size to end the
		// path; "…/abc_640x480.jpg?v=2" then gives [640, 480].
		int end = path.indexOf('?');
		if (end >= 0) {
			path = path.substring(0, end);
		}
		end = path.indexOf('#');
		if (end >= 0) {
			path = path.substring(0, end);
		}
		Matcher m = IMAGE_SIZE.matcher(path);
		if (!m.find()) {
			return null;
		}
		// Each group is at most five digits, so parseInt cannot overflow.
		int width = Integer.parseInt(m.group(1));
		int height = Integer.parseInt(m.group(2));
		if (width == 0 || height == 0) {
			return null;
		}
		List<Integer> attr = new ArrayList<Integer>();
		attr.add(width);
		attr.add(height);
		return attr;
	}
}
