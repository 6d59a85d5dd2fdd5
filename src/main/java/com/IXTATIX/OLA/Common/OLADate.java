/*
 * Parses and formats day text and second-precision timestamps, and derives day and month bounds,
 * comparisons and differences from them. Input goes through parse, which accepts either pattern.
 * Output goes through format, which builds a new SimpleDateFormat per call so no formatter is
 * shared between threads; both use the default time zone.
 */
package com.IXTATIX.OLA.Common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类 日期文本为 yyyy-MM-dd 或 yyyy-MM-dd HH:mm:ss
 */
public class OLADate
	{
	private static final String DAY = "yyyy-MM-dd";
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	// 当前时间 pattern为null时取 yyyy-MM-dd
	public static String getCurrentDate(String pattern)
		{
		return format(new Date(), pattern == null ? DAY : pattern);
		}

	// 当天 00:00:00 无法解析时返回null
	public static String getMinTime(String day)
		{
		Date d = parse(day);
		// Reformatting to the day pattern drops any time part, so a timestamp gives the same
		// bounds as its date.
		return d == null ? null : format(d, DAY) + " 00:00:00";
		}

	// 当天 23:59:59 无法解析时返回null
	public static String getMaxTime(String day)
		{
		Date d = parse(day);
		return d == null ? null : format(d, DAY) + " 23:59:59";
		}

	// 昨天 yyyy-MM-dd
	public static String getDateYesterday()
		{
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		return format(c.getTime(), DAY);
		}

	// 偏移monthOffset个月后那个月的第一秒
	public static String getMinMonthDate(String day, int monthOffset)
		{
		Calendar c = monthStart(day, monthOffset);
		return c == null ? null : format(c.getTime(), DAY) + " 00:00:00";
		}

	// 偏移monthOffset个月后那个月的最后一秒
	public static String getMaxMonthDate(String day, int monthOffset)
		{
		Calendar c = monthStart(day, monthOffset);
		if (c == null)
			return null;
		// getActualMaximum gives that month's real length, 28 to 31, so leap years need no special
		// case.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return format(c.getTime(), DAY) + " 23:59:59";
		}

	// -1 a在b之前, 0 相同或无法解析, 1 a在b之后
	public static int DateCompare(String a, String b)
		{
		Date da = parse(a);
		Date db = parse(b);
		if (da == null || db == null)
			return 0;
		return Integer.signum(da.compareTo(db));
		}

	// 相差的秒数 无法解析时返回-1
	public static long diff(String later, String earlier)
		{
		Date dl = parse(later);
		Date de = parse(earlier);
		if (dl == null || de == null)
			return -1;
		return (dl.getTime() - de.getTime()) / 1000;
		}

	/**
	 * 从date到other相差的日历天数
	 * 
	 * @param other
	 *  null为当前时间
	 * @param valueIfUnreadable
	 *  无法解析时的返回值
	 * @param type
	 *  计量单位 1为天
	 */
	public static long DateDiffer(String date, String other,
			long valueIfUnreadable, int type)
		{
		Date d = parse(date);
		Date o = other == null ? new Date() : parse(other);
		if (d == null || o == null)
			return valueIfUnreadable;
		// 按当天0点比较 取整天数
		long ms = parse(format(o, DAY)).getTime() - parse(format(d, DAY)).getTime();
		// Rounding absorbs 23- or 25-hour days at daylight-saving changes; for example, 23 hours
		// is 0.96 days, which rounds to 1.
		return Math.round(ms / (24 * 3600 * 1000.0));
		}

	private static Calendar monthStart(String day, int monthOffset)
		{
		Date d = parse(day);
		if (d == null)
			return null;
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// Moving to day 1 before adding months stops a 31st from spilling past the target month.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, monthOffset);
		return c;
		}

	private static String format(Date d, String pattern)
		{
		return new SimpleDateFormat(pattern).format(d);
		}

	// 先按 yyyy-MM-dd HH:mm:ss 再按 yyyy-MM-dd 解析
	private static Date parse(String s)
		{
		if (s == null)
			return null;
		try
			{
			// The full pattern goes first because parse ignores trailing text, so the day pattern
			// would accept a timestamp and drop its time.
			return new SimpleDateFormat(TIME).parse(s);
			}
		catch (ParseException e)
			{
			try
				{
				return new SimpleDateFormat(DAY).parse(s);
				}
			catch (ParseException e1)
				{
				return null;
				}
			}
		}
	}
