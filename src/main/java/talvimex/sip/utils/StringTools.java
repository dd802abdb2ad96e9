/*
 * String helpers: a blank check, extraction of a value between two markers, and reduction of
 * dialled numbers to plain digits without the 86 country code.
 */
package talvimex.sip.utils;

public class StringTools {
	public static boolean isNull(String s) {
		// Whitespace-only strings count as null, so "  " returns true.
		return s == null || s.trim().length() == 0;
	}

	//取出start与其后第一个end之间的内容,没有start时返回src本身
	public static String getValue(String src, String start, String end) {
		if (src == null) {
			return null;
		}
		int i = src.indexOf(start);
		if (i < 0) {
			return src;
		}
		String s = src.substring(i + start.length());
		// A null or empty end, or an end that is not found, returns everything after start; e.g.
		// getValue("a:b;c", ":", "") gives "b;c".
		int j = (end == null || end.length() == 0) ? -1 : s.indexOf(end);
		return j < 0 ? s : s.substring(0, j);
	}

	//去掉空格、横线等符号和国家码86
	public static String convertToCallPhoneNumber(String number) {
		if (number == null) {
			return "";
		}
		String n = number.replaceAll("[^0-9+]", "");
		if (n.startsWith("+86")) {
			n = n.substring(3);
		} else if (n.startsWith("0086")) {
			n = n.substring(4);
		} else if (n.length() == 13 && n.startsWith("861")) {
			n = n.substring(2);
		}
		return n.replace("+", "");
	}

	public static boolean isChinaMobilePhoneNumber(String number) {
		// Exactly 11 digits: a 1, then 3 to 9, then nine more digits.
		return number != null && number.matches("1[3-9]\\d{9}");
	}
}
