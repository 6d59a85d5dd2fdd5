/*
 * Pads an int to at least two digits with DecimalFormat("00"): 7 gives "07", 123 stays "123", and
 * -5 gives "-05".
 */
package com.dalnozo.zxxt.Common;

import java.text.DecimalFormat;

/**
 * 将小于10的数字左补0为两位
 *
 */
public class NumberHelper {

	/**
	 * 不足2位，左补0
	 */
	public static String LeftPad_Tow_Zero(int number) {
		return new DecimalFormat("00").format(number);
	}
}
