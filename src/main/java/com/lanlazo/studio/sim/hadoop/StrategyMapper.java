/*
 * Hadoop mapper for one optimisation job per input line. It parses "<id>\t<JSON array of arrays>"
 * into argument rows and runs StrategyMapRunner with the id as the property base name. For each
 * report it writes one record: the key is the text of the report's parameter values and the value
 * is a JSON row. Any Throwable is printed and swallowed, so a bad line yields no output instead of
 * failing the task.
 */
package com.lanlazo.studio.sim.hadoop;

import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.sim.OptReport;
import com.lanlazo.trading.hedge.result.entity.TradeResult;
import com.lanlazo.trading.hedge.result.ui.IndexConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;

public class StrategyMapper extends Mapper<LongWritable, Text, Text, Text>{
    
    private static final Log log = LogFactory.getLog(StrategyMapper.class);
    
    /**
     * Reused for every record: each is set just before its context.write.
     */
    Text paramKey = new Text();
    Text paramValue = new Text();
    
	@Override
	public void map(LongWritable key, Text line,Context context)
			throws IOException, InterruptedException {
		try {
			// Overwritten by parserJSON below, so this initial value is never used.
			String strategyID = "strategy_opt_args";
			String strategyName = null;

			List<List<Object>> paramArgs = new ArrayList<List<Object>>();

			// 任务参数计算
			strategyID = parserJSON(paramArgs, line.toString());

			// 把结果组装好，输出到HDFS
			StrategyMapRunner mapRunner = new StrategyMapRunner(strategyID,
					context);
			List<OptReport> optReports = mapRunner.start(paramArgs);
			log.info(paramArgs.toString());
			if (optReports != null) {
				Map<String, String> reports = output(optReports, paramArgs);

				for (String k : reports.keySet()) {
					paramKey.set(k);
					paramValue.set(reports.get(k));
					context.write(paramKey, paramValue);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Builds one JSON row per report in this order: sequence, strategy id, contract codes joined
	 * by commas, the first argument of the matching input row, then parameter values, then every
	 * TradeResult indicator formatted in the IndexConfig sequence order.
	 */
	private Map<String, String> output(List<OptReport> optReports, List<List<Object>> paramArgs){

		Map<String, String> reportMap = new HashMap<String, String>(optReports.size());
		IndexConfig[] cfg = IndexConfig.valuesOfBySequence(TradeResult.class);
		// 报告内容
		for (OptReport report : optReports) {
			List<Object> row = new ArrayList<Object>();
			row.add(String.valueOf(report.sequence()));
			row.add(String.valueOf(report.strategyId()));
			row.add(String.valueOf(StringUtil.join(
					report.contractCodes(), ",")));
			// Sequence is 1-based: sequence 3 reads paramArgs.get(2).get(0).
			row.add(String.valueOf(paramArgs.get(report.sequence() - 1).get(0)));// 行情时间(报告的参数中没有)

			// 参数内容
			List<Object> values = new ArrayList<Object>(report.params().size());
			// Boolean and Time values become their toString text and Date values become
			// "yyyy/MM/dd"; all other values pass through unchanged.
			for (Object v : report.params().values()) {
				if (v instanceof Boolean) {
					v = v.toString();
				} else if (v instanceof Time) {
					v = v.toString();
				} else if (v instanceof Date) {
					v = StringUtil.date2string((Date) v, "yyyy/MM/dd");
				}
	
				values.add(v);
	
				row.add(v);
			}
	
			// 写入指标值
			for (IndexConfig c : cfg) {
				String formatted = c.getFormattedValue2(report.tradeResult());
				row.add(formatted);
			}
			
			JSONArray jsonRow = JSONArray.fromObject(row);
			// For example, params 5 and 20 give the key "[5, 20]". Reports with identical
			// parameter values share a key, and the later one replaces the earlier in the HashMap.
			reportMap.put(values.toString(), jsonRow.toString());
		}
		return reportMap;
	}

	/**
	 * Splits on tabs and ignores fields after the second. Fewer than two fields, or an id of
	 * literally "null", throws a RuntimeException that map catches. For example,
	 * "s1\t[[a,1],[b,2]]" gives the id "s1" and two rows, [a,1] and [b,2].
	 */
	private String parserJSON(List<List<Object>> paramArgs, String line) {
		String[] str = line.split("\t");
		if (str.length < 2 || str[0].equals("null")) {
			throw new RuntimeException();
		}
		String strategyID = str[0];
		JSONArray jsonArray = JSONArray.fromObject(str[1]);
		for (int i = 0; i < jsonArray.size(); i++) {
			List a = new ArrayList();
			// Each element is re-read as a JSONArray and converted to a List, so each element must
			// itself be an array.
			a = jsonArray.toList(JSONArray.fromObject(jsonArray.get(i)));
			paramArgs.add(a);
		}
		return strategyID;
	}

}
