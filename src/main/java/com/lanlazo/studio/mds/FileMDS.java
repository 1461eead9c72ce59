/*
 * Sets up a FILE-mode replay. The requested codes are split into real and virtual contracts, and
 * logic is asked for each group's cached tick files over the start-to-end day range. Both answers
 * are merged into one key-sorted series, which is stored in bag with their combined total size.
 */
package com.lanlazo.studio.mds;

import com.lanlazo.stp.entity.Contract;
import com.lanlazo.studio.qdm.CacheMode;
import com.lanlazo.studio.qdm.QDM;
import com.lanlazo.studio.qdm.QuotaCacheDetail;
import com.lanlazo.studio.qdm.QuotaFileSeriesBag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 基于文件导入缓存(CacheMode.FILE)的行情数据服务引擎
 */
public class FileMDS extends QdmMDS {

    private static Log log = LogFactory.getLog(FileMDS.class);

    public FileMDS(String fillInMissingTimeTag) {
        super(fillInMissingTimeTag);
    }

    /**
     * 查出合约在时间范围内的缓存文件，实际合约按代码，主力合约按品种和名次
     *
     * @param t 合约代码 String[]
     * @param topMap 不使用
     */
    public void initialize(Object t, Map topMap) {
        // Casts to the String[] that FILE mode expects; any other input throws ClassCastException.
        String[] codes = (String[]) t;
        int[] ymd = QDM.createYmdArray(getStartActual(), getEndActual());

        List<String> reals = new ArrayList<String>();
        List<String> categories = new ArrayList<String>();
        List<Integer> topNums = new ArrayList<Integer>();
        for (String code : codes) {
            Contract contract = Contract.valueOf(code);
            // Virtual codes fill categories and topNums at the same index, and mainConts maps
            // category-rank back to the code. For example, category C with rank 2 gives the key
            // "C-2".
            if (contract.isVirtual()) {
                categories.add(contract.getCategoryCode());
                topNums.add(contract.getTopNum());
                mainConts.put(contract.getCategoryCode() + "-" + contract.getTopNum(), code);
            } else {
                reals.add(code);
            }
        }

        // The TreeMap keeps series keys in ascending order, and each query's total size is added
        // to totalSize.
        Map<Integer, List<QuotaCacheDetail>> series = new TreeMap<Integer, List<QuotaCacheDetail>>();
        long totalSize = 0;
        if (!reals.isEmpty()) {
            totalSize += merge(series, logic.findByFixedContracts(CacheMode.FILE, level, "tick", ymd[0], ymd[1],
                    reals.toArray(new String[0])));
        }
        if (!categories.isEmpty()) {
            // Unboxes the Integer list into the int array that the main-contract query takes.
            int[] nums = new int[topNums.size()];
            for (int i = 0; i < nums.length; i++) {
                nums[i] = topNums.get(i);
            }
            totalSize += merge(series, logic.findByMainContracts(CacheMode.FILE, level, "tick", ymd[0], ymd[1],
                    categories.toArray(new String[0]), nums));
        }

        bag = new QuotaFileSeriesBag(ymd[0], ymd[1], series);
        bag.setTotalSize(totalSize);
        if (series.isEmpty()) {
            log.warn("未找到行情:" + Arrays.toString(codes) + " " + ymd[0] + "-" + ymd[1]);
        }
    }

    private static long merge(Map<Integer, List<QuotaCacheDetail>> series, QuotaFileSeriesBag found) {
        // Lists for a key that is already present are appended to, so when both queries run, the
        // fixed-contract files come before the main-contract files under that key.
        for (Map.Entry<Integer, List<QuotaCacheDetail>> e : found.getQuotaFileSeries().entrySet()) {
            List<QuotaCacheDetail> list = series.get(e.getKey());
            if (list == null) {
                list = new ArrayList<QuotaCacheDetail>();
                series.put(e.getKey(), list);
            }
            list.addAll(e.getValue());
        }
        return found.getTotalSize();
    }
}
