/*
 * Collects stateless string helpers: regex validation of phone numbers and money amounts, date and
 * decimal formatting, splitting, parsing of a Content-Range header value, and extracting a file
 * suffix from a URL. The two decimal formats are static and shared by every caller.
 */
package com.zenlavik.sdk.internal;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class TextExtUtils {
    private static DecimalFormat keepOneFormat = new DecimalFormat("0.0");
    private static DecimalFormat keepTwoFormat = new DecimalFormat("0.00");

    /**
     * Splits on whitespace, '-' or '/', the separators found in a Content-Range value.
     */
    public static final String CONTENT_RANGE = "(\\s)|(\\-)|([/])";
    //手机号
    public static final String PHONE_NUMBER = "^1[3-9][0-9]{9}$";
    /**
     * Accepts a single 0 or an integer without leading zeros, optionally followed by a point and
     * at most two digits: "12.5" and "3." match, "012" and "1.234" do not.
     */
    public static final String MONEY = "^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$";

    public static boolean contains(String source, CharSequence sub) {
        return source != null && source.contains(sub);
    }

    public static boolean isValid(String str, String re) {
        // Pattern.matches requires the whole string to match, not just a part of it.
        return Pattern.matches(re, str);
    }

    public static boolean validPhone(String str) {
        return isValid(str, PHONE_NUMBER);
    }

    public static boolean validNickname(String str) {
        return !TextUtils.isEmpty(str);
    }

    public static boolean validMoney(String str) {
        return isValid(str, MONEY);
    }

    /**
     * Returns the placeholder text unless the input is all digits; the epoch milliseconds are
     * formatted as month-day in the default time zone.
     */
    public static String toReadableTime(String mills) {
        String date = "未知时间";
        if (!TextUtils.isEmpty(mills) && TextUtils.isDigitsOnly(mills)) {
            SimpleDateFormat format = new SimpleDateFormat("MM-dd");
            long millis = Long.parseLong(mills);
            date = format.format(new Date(millis));
        }
        return date;
    }

    public static String[] safeSplit(String content, String regex) {
        return TextUtils.split(content, regex);
    }

    /**
     * "bytes 0-499/1234" splits into ["bytes","0","499","1234"], so indices 1 to 3 are the start,
     * end and total.
     */
    public static long[] parseContentRange(String content) {
        String[] contentDate = content.split(CONTENT_RANGE);
        long start = Long.parseLong(contentDate[1]);
        long end = Long.parseLong(contentDate[2]);
        long total = Long.parseLong(contentDate[3]);
        return new long[]{start, end, total};
    }

    public static String keepTwo(double value) {
        return keepTwoFormat.format(value);
    }

    public static String keepOne(double value) {
        return keepOneFormat.format(value);
    }

    public static boolean isLetter(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    /**
     * 0.1234 becomes 12.34, which formats as "12.3%".
     */
    public static String formatPercent(double value) {
        return keepOne(value * 100) + "%";
    }

    public static String findFileSuffixFromUrl(String url, boolean withPoint) {
        if (TextUtils.isEmpty(url)) return null;
        // only the last path segment counts, without the query or fragment
        url = url.split("[?#]")[0];
        int i = url.lastIndexOf('.');
        if (i == -1 || i < url.lastIndexOf('/')) return null;
        return url.substring(withPoint ? i : i + 1);
    }

}
