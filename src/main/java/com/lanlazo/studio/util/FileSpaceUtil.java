/*
 * Estimates whether the disk holding the cache root can take the requested ranges, allowing 4 MiB
 * per working day per distinct contract.
 */
package com.lanlazo.studio.util;

import com.lanlazo.mds.tsdb.QuotaRange;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.qdm.QDMLogic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地磁盘缓存数据操作类
 */
public class FileSpaceUtil {
    /**
     * Single-day ranges count 1. Longer ones add 1 to getWorkingDay, which excludes the start day.
     * Each range is counted separately, even if ranges overlap.
     */
    private int getWorkingDays(List<QuotaRange> quotas) {
        int result = 0;

        for (QuotaRange quota : quotas) {
            if (quota.getStartYmd() == quota.getEndYmd()) result++;
            else {
                result += DaysUtil.getWorkingDay(StringUtil.string2date(quota.getStartYmd() + "", "yyyyMMdd"), StringUtil.string2date(quota.getEndYmd() + "", "yyyyMMdd")) + 1;
            }
        }

        return result;
    }

    private List<String> getContract(List<QuotaRange> quotas) {
        List<String> contracts = new ArrayList<String>();
        for (QuotaRange quota : quotas) {
            if (!contracts.contains(quota.getContract())) {
                contracts.add(quota.getContract());
            }
        }

        return contracts;
    }

    public boolean isHoldFiles(List<QuotaRange> quotas) {
        int workingDays = getWorkingDays(quotas);
        int contracts = getContract(quotas).size();
        String path = new QDMLogic().findQuotaCacheConfig().getRoot();
        File f = new File(path);
        if (!f.exists()) f.mkdirs();
        // The directory is created first because getUsableSpace returns 0 for a missing path, and
        // the long cast stops int overflow. For example, 10 working days and 3 contracts need 120
        // MiB.
        if (f.getUsableSpace() < ((long) workingDays * contracts * 4 * 1024 * 1024)) return false;

        return true;
    }
}
