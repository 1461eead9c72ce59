/*
 * Turns one parameter's configuration into the matching analyser. The two-argument method chooses
 * by the parameter's Java type: numbers have value, max and step parsed with that type's parser,
 * booleans keep only the first comma-separated token, and strings and cycles pass the whole value
 * with a comma separator. The one-argument method ignores type and always builds a trading-day
 * analyser from a timestamp range and an integer step.
 */
package com.lanlazo.studio.opt;

import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.market.Cycle;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.opt.dt.BooleanParamAnalyser;
import com.lanlazo.studio.opt.dt.ByteParamAnalyser;
import com.lanlazo.studio.opt.dt.CycleParamAnalyser;
import com.lanlazo.studio.opt.dt.DateParamAnalyser;
import com.lanlazo.studio.opt.dt.DoubleParamAnalyser;
import com.lanlazo.studio.opt.dt.FloatParamAnalyser;
import com.lanlazo.studio.opt.dt.IntParamAnalyser;
import com.lanlazo.studio.opt.dt.LongParamAnalyser;
import com.lanlazo.studio.opt.dt.ParamAnalyser;
import com.lanlazo.studio.opt.dt.ShortParamAnalyser;
import com.lanlazo.studio.opt.dt.StringParamAnalyser;
import com.lanlazo.studio.opt.dt.TimeParamAnalyser;
import com.lanlazo.studio.opt.dt.TradingDayParamAnalyser;
import com.lanlazo.studio.util.DatePair;

import java.util.Date;

/**
 * 参数分析工厂
 *
 */
public class ParamAnalyserFactory {

    public static ParamAnalyser<?> createParamAnalyser(ParamConfig config, Class<?> type) {
        String paramKey = config.getKey();
        // Types are compared by identity, so both the primitive and boxed class are listed, and a
        // subclass such as java.sql.Date does not match Date and ends at the exception.
        if (type == int.class || type == Integer.class) {
            // Unparsable text throws NumberFormatException: value 5, max 20, step 5 gives
            // IntParamAnalyser(key, 5, 20, 5), while a step of 2.5 fails here.
            return new IntParamAnalyser(paramKey, Integer.parseInt(config.getValue()), Integer.parseInt(config.getMax())
                    , Integer.parseInt(config.getStep()));
        } else if (type == double.class || type == Double.class) {
            return new DoubleParamAnalyser(paramKey, Double.parseDouble(config.getValue()), Double.parseDouble(config.getMax()),
                    Double.parseDouble(config.getStep()));
        } else if (type == byte.class || type == Byte.class) {
            // Byte.parseByte rejects anything outside -128..127, so a max of 200 throws.
            return new ByteParamAnalyser(paramKey, Byte.parseByte(config.getValue()), Byte.parseByte(config.getMax()),
                    Byte.parseByte(config.getStep()));
        } else if (type == short.class || type == Short.class) {
            return new ShortParamAnalyser(paramKey, Short.parseShort(config.getValue()), Short.parseShort(config.getMax()),
                    Short.parseShort(config.getStep()));
        } else if (type == long.class || type == Long.class) {
            return new LongParamAnalyser(paramKey, Long.parseLong(config.getValue()), Long.parseLong(config.getMax()),
                    Long.parseLong(config.getStep()));
        } else if (type == float.class || type == Float.class) {
            return new FloatParamAnalyser(paramKey, Float.parseFloat(config.getValue()), Float.parseFloat(config.getMax()),
                    Float.parseFloat(config.getStep()));
        } else if (type == boolean.class || type == Boolean.class) {
            // Only the first token is used, so a value of "true,false" gives true; max and step
            // are not read.
            return new BooleanParamAnalyser(paramKey, Boolean.parseBoolean(config.getValue().split(",")[0].trim()));
        } else if (type == String.class) {
            return new StringParamAnalyser(paramKey, config.getValue(), ",");
        } else if (type == Cycle.class) {
            return new CycleParamAnalyser(paramKey, config.getValue(), ",");
        } else if (type == Time.class) {
            // Only value and max are parsed; the step string is passed on unchanged.
            return new TimeParamAnalyser(paramKey, Time.valueOf(config.getValue()), Time.valueOf(config.getMax()), config.getStep());
        } else if (type == Date.class) {
            return new DateParamAnalyser(paramKey, StringUtil.yyyyMMdd2date(config.getValue()),
                    StringUtil.yyyyMMdd2date(config.getMax()), config.getStep());
        }
        throw new IllegalArgumentException("类型不支持优化:" + paramKey + ".type=" + type);
    }

    public static ParamAnalyser<?> createParamAnalyser(ParamConfig config) {
        String paramKey = config.getKey();
        // Value and max must match yyyy/MM/dd HH:mm:ss.SSS, and the step must be an integer.
        Date startDate = StringUtil.string2date(config.getValue(), "yyyy/MM/dd HH:mm:ss.SSS");
        Date endDate = StringUtil.string2date(config.getMax(), "yyyy/MM/dd HH:mm:ss.SSS");
        return new TradingDayParamAnalyser(paramKey, new DatePair(startDate, endDate), Integer.parseInt(config.getStep()));
    }
}
