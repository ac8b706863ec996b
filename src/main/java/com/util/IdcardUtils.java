package com.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 居民身份证号码校验：15位或18位，出生日期有效，18位校验码正确，性别位与sex一致(0男，奇数；1女，偶数)
 */
public class IdcardUtils {

	private static final int[] POWER = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	public static boolean validateCard(String card, int sex) {
		if (card == null) {
			return false;
		}
		card = card.trim().toUpperCase();
		String birth;
		int sexDigit;
		if (card.matches("\\d{15}")) {
			birth = "19" + card.substring(6, 12);
			sexDigit = card.charAt(14) - '0';
		} else if (card.matches("\\d{17}[0-9X]")) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (card.charAt(i) - '0') * POWER[i];
			}
			if (CHECK_CODES.charAt(sum % 11) != card.charAt(17)) {
				return false;
			}
			birth = card.substring(6, 14);
			sexDigit = card.charAt(16) - '0';
		} else {
			return false;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			format.setLenient(false);
			Date date = format.parse(birth);
			if (date.after(new Date()) || birth.compareTo("18000101") < 0) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return sexDigit % 2 == (sex == 0 ? 1 : 0);
	}
}
