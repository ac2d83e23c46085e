/*
 * Turns a millisecond timestamp string into date text, with or without hour and minute, in the
 * default time zone; non-numeric text throws.
 */
package com.renrenia.rain.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能：时间戳（毫秒）转日期文字
 */
public class DataUtil {

    public static String TimeStamp2time(String time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time)));
    }

    public static String TimeStamp2time2(String time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(time)));
    }
}
