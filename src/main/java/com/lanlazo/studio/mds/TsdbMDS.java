/*
 * Builds the QuotaFileSeriesBag that the QdmMDS replay reads, from TSDB cache details over the
 * actual start and end dates. Real contracts are resolved in one batch lookup. Virtual top-N
 * contracts are resolved day by day through the ranking sets in topMap; their details are tagged
 * with topNum and registered in mainConts, so QdmMDS.line relabels them. initialize has to run
 * before start().
 */
package com.lanlazo.studio.mds;

import com.lanlazo.mds.tsdb.QuotaTop;
import com.lanlazo.mds.tsdb.TSDBSamplingParam;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.studio.qdm.QDM;
import com.lanlazo.studio.qdm.QuotaCacheDetail;
import com.lanlazo.studio.qdm.QuotaFileSeriesBag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 基于tsdb的全量行情数据服务引擎
 *
 */
public class TsdbMDS extends QdmMDS {

    private static Log log = LogFactory.getLog(TsdbMDS.class);

    public TsdbMDS() {
        super();
    }

    public TsdbMDS(String level) {
        super(level);
    }

    /**
     * 初始化所有需要的tsdb行情缓存详情
     */
    @SuppressWarnings("unchecked")
    public void initialize(Object t, Map topMap) {

        List<TSDBSamplingParam> params = new ArrayList<TSDBSamplingParam>();

        // t must be a TSDBSamplingParam array, and topMap maps each virtual code to a Set of
        // QuotaTop.
        TSDBSamplingParam[] orgParams = (TSDBSamplingParam[]) t;

        int[]YmdRange = QDM.createYmdArray(getStartActual(), getEndActual());

        // Starts as an empty bag for the date range. Virtual contracts add to it, and a real
        // contract replaces it.
        this.bag = new QuotaFileSeriesBag(YmdRange[0], YmdRange[1]);

        for (TSDBSamplingParam p : orgParams) {
            String code = p.getContract();

            Contract contract = Contract.valueOf(code);

            boolean contIsVirtual = contract.isVirtual();
            // At the first non-virtual contract, the whole parameter array is looked up in one
            // call and the loop ends. Virtual contracts after that one get no per-day lookup and
            // no mainConts entry.
            if (!contIsVirtual) {
                params = Arrays.asList(orgParams);
                bag = logic.findTsdbQuotaCacheDetails(level, YmdRange[0], YmdRange[1], params);
                break;
            }

            int topNum = contract.getTopNum();

            // This key matches the one QdmMDS.line builds from the detail's category and topNum.
            mainConts.put(contract.getCategoryCode() + "-" + topNum, code);

            Set<QuotaTop> tops = (Set<QuotaTop>) topMap.get(code);

            // Each QuotaTop names the contract ranked at topNum on one day. Details for that
            // contract and day are fetched with the original period and number.
            for (QuotaTop top : tops) {
                int ymd = Integer.valueOf(top.getDateYmd());

                TSDBSamplingParam param = new TSDBSamplingParam(top.getContractCode(),
                        p.getPeriod(), p.getNo());

                List<QuotaCacheDetail> details = logic.findTsdbQuotaCacheDetailsByDay(level,
                        ymd, param);

                if (details == null) {
                    continue;
                }

                try {
                    for (QuotaCacheDetail detail : details) {

                        // Tagging topNum makes QdmMDS.line replace the ranked contract's code with
                        // the virtual one.
                        detail.setTopNum(topNum);

                        Map<Integer, List<QuotaCacheDetail>> lines = bag.getQuotaFileSeries();

                        // Details are grouped by day in the bag's map, and the bag's total size
                        // grows by each file size.
                        if (lines.isEmpty() || !lines.containsKey(ymd)) {
                            List<QuotaCacheDetail> list = new ArrayList<QuotaCacheDetail>();
                            list.add(detail);
                            lines.put(ymd, list);
                        } else {
                            lines.get(ymd).add(detail);
                        }
                        bag.setTotalSize(bag.getTotalSize() + detail.getFileSize());
                    }
                    // Each parameter is collected once; the list only feeds the warning below.
                    if (params.isEmpty() || !params.contains(param)) {
                        params.add(param);
                    }
                } catch (Throwable e) {
                    // A failure on one day is printed, and the remaining days still load.
                    e.printStackTrace();
                }
            }

        }

        if (bag.getQuotaFileSeries().size() == 0) {
            log.warn("未找到行情:" + Arrays.toString(params.toArray(new TSDBSamplingParam[0])));
        }
    }

}
