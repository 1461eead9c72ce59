package com.lanlazo.stp.entity;

import com.lanlazo.stp.util.TradingUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 合约. 代码为 品种+年月, 如 IF1401, rb1405, y1405, 郑商所三位年月 CF301;
 * 或主力(虚拟)合约 品种+"主力"+名次, 如 IF主力1.
 */
public class Contract {

    private static final Pattern REAL = Pattern.compile("^([A-Za-z]+)(\\d{3,4})$");

    private static final Pattern VIRTUAL = Pattern.compile("^([A-Za-z]+)主力(\\d+)$");

    private static final Map<String, Contract> CONTRACTS = new ConcurrentHashMap<String, Contract>();

    private final String contractCode;

    private final Category category;

    /** 交割年月 yyyyMM, 主力合约为0 */
    private final int deliveryMonth;

    /** 主力名次, 非主力为 -1 */
    private final int topNum;

    private Contract(String contractCode, Category category, int deliveryMonth, int topNum) {
        this.contractCode = contractCode;
        this.category = category;
        this.deliveryMonth = deliveryMonth;
        this.topNum = topNum;
    }

    /**
     * 解析合约代码
     *
     * @throws IllegalArgumentException 代码格式不对
     * @throws com.lanlazo.stp.exception.CategoryNotFoundException 品种未定义
     */
    public static Contract valueOf(String code) {
        Contract c = CONTRACTS.get(code);
        if (c == null) {
            c = parse(code.trim());
            CONTRACTS.put(code, c);
        }
        return c;
    }

    private static Contract parse(String code) {
        Matcher m = VIRTUAL.matcher(code);
        if (m.matches()) {
            return new Contract(code, Category.valueOf(m.group(1)), 0, Integer.parseInt(m.group(2)));
        }
        m = REAL.matcher(code);
        if (!m.matches()) throw new IllegalArgumentException("非法合约代码:" + code);
        String ym = m.group(2);
        int month = Integer.parseInt(ym.substring(ym.length() - 2));
        if (month < 1 || month > 12) throw new IllegalArgumentException("非法合约月份:" + code);
        int year = ym.length() == 4 ? 2000 + Integer.parseInt(ym.substring(0, 2)) : threeDigitYear(ym.charAt(0) - '0');
        return new Contract(code, Category.valueOf(m.group(1)), year * 100 + month, -1);
    }

    /**
     * 郑商所代码只有年份末位: 取离今年最近的、不晚于今年+5年的那一年
     */
    private static int threeDigitYear(int digit) {
        int now = Calendar.getInstance().get(Calendar.YEAR);
        int year = now - now % 10 + digit;
        return year > now + 5 ? year - 10 : year < now - 4 ? year + 10 : year;
    }

    /**
     * 价格按合约的最小变动价位取整
     */
    public static double _roundSuitablePrice(String contractCode, double price) {
        Category c = valueOf(contractCode).getCategory();
        BigDecimal tick = BigDecimal.valueOf(c.getPriceTick());
        BigDecimal ticks = BigDecimal.valueOf(price).divide(tick, 0, RoundingMode.HALF_UP);
        return ticks.multiply(tick).doubleValue();
    }

    public String getContractCode() {
        return contractCode;
    }

    public Category getCategory() {
        return category;
    }

    public String getCategoryCode() {
        return category.getCode();
    }

    public ContractType getContractType() {
        return isVirtual() ? ContractType.VIRTUAL : ContractType.FUTURES;
    }

    /**
     * 品种是否有夜盘
     */
    public boolean isNight() {
        return category.isNight();
    }

    /**
     * 是否主力(虚拟)合约
     */
    public boolean isVirtual() {
        return topNum != -1;
    }

    /**
     * 主力名次, 非主力合约为 -1
     */
    public int getTopNum() {
        return topNum;
    }

    /**
     * 最小变动价位
     */
    public double getMinMove() {
        return category.getPriceTick();
    }

    /**
     * 日盘收盘时间
     */
    public Time getCloseTime() {
        return category.getTradingTimes().getLast().getEnd().clone();
    }

    /**
     * 最后交易日 yyyyMMdd, 主力合约为 0. 按品种规则:
     * nFRI 交割月第n个星期五, Dnn 交割月第nn日, 遇非交易日顺延; TDnn 交割月第nn个交易日
     */
    public int getLastTradingDay() {
        if (isVirtual()) return 0;
        String rule = category.getLastDayRule().toUpperCase();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(deliveryMonth / 100, deliveryMonth % 100 - 1, 1);
        if (rule.endsWith("FRI")) {
            int n = Integer.parseInt(rule.substring(0, rule.length() - 3));
            while (c.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) c.add(Calendar.DATE, 1);
            c.add(Calendar.DATE, 7 * (n - 1));
            return nextTradingDayFrom(c);
        } else if (rule.startsWith("TD")) {
            int n = Integer.parseInt(rule.substring(2));
            for (int i = 0; ; c.add(Calendar.DATE, 1)) {
                if (TradingUtil.isTradingDay(c) && ++i == n) return ymd(c);
            }
        } else if (rule.startsWith("D")) {
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(rule.substring(1)));
            return nextTradingDayFrom(c);
        }
        throw new IllegalStateException("未知最后交易日规则:" + rule);
    }

    private static int nextTradingDayFrom(Calendar c) {
        while (!TradingUtil.isTradingDay(c)) c.add(Calendar.DATE, 1);
        return ymd(c);
    }

    private static int ymd(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Contract && ((Contract) o).contractCode.equals(contractCode);
    }

    @Override
    public int hashCode() {
        return contractCode.hashCode();
    }

    @Override
    public String toString() {
        return contractCode;
    }
}
