package com.renrenia.rain.constant;

/**
 * 功能：常量
 */
public class Constant {

    /**
     * 服务器地址；系统属性 rain.server 可以改指别处
     */
    public static final String SERVER = System.getProperty("rain.server", "http://203.0.113.10:8080/yqss");

    /**
     * 借款金额（元）
     */
    public static final String[] MONEY = {"500", "1000", "1500", "2000", "3000", "5000"};

    /**
     * 借款期限（天）：30天免息，3、6、9、12、15期
     */
    public static final String[] MONTHDAY = {"30", "90", "180", "270", "360", "450"};
}
