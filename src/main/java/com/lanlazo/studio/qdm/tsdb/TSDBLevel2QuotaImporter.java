/*
 * Folds the records of each result row into the detail and top caches and builds the text written
 * to the daily file. The third element of a row holds records separated by "!", and each record is
 * "code;csv". The code picks which fields are read, and any other code is ignored. The base class
 * calls initQuotation only on the first row of a date key, then calls updateQuotaDetailAndTop on
 * every row, the first one included, so high and low start from the seeded value. getWhatToWrite
 * turns each row into CRLF-terminated lines.
 */
package com.lanlazo.studio.qdm.tsdb;

import com.lanlazo.mds.tsdb.TSDBQueryRequest;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.qdm.QuotaLoaderHandler;
import com.lanlazo.studio.qdm.QuotaType;
import com.lanlazo.studio.util.DataConfusionUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TSDBLevel2QuotaImporter extends TSDBQuotaImporter {
	private SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS");
	public TSDBLevel2QuotaImporter(QuotaLoaderHandler handler, TSDBQueryRequest request) {
		super(handler, request);
	}

	@Override
	protected void initQuotation(TSDBQueryRequest request, String[] data, TSDBQuotaCacheDetail quotaDetailCache) {
		String contents = data[2];
		// A record without ";" makes cc[1] throw ArrayIndexOutOfBoundsException, and a short field
		// list fails the same way at fields[23].
		String[] records = contents.split("!");
		for (String record : records) {
			String[] cc = record.split(";");
			String categoryCode = cc[0];
			String row = cc[1];
			String[] fields = row.split(",");
			if (QuotaType.LEVEL2DEEP.getCode().equals(categoryCode)) {
				// High and low both start at the value at index 5, so later max/min comparisons
				// always have a real starting point instead of zero.
				double firstField = StringUtil.string2double(fields[5]);			
				quotaDetailCache.setHigh(firstField);
				quotaDetailCache.setLow(firstField);
				quotaDetailCache.setOpen(StringUtil.string2double(fields[22]));
				quotaDetailCache.setClose(StringUtil.string2double(fields[23]));
				// Start and end volumes are seeded equal, and only the end values move as later
				// rows arrive.
				quotaDetailCache.setStartDealVol(StringUtil.string2int(fields[8]));
				quotaDetailCache.setEndDealVol(StringUtil.string2int(fields[8]));
				quotaDetailCache.setStartPosVol(StringUtil.string2int(fields[11]));
				quotaDetailCache.setEndPosVol(StringUtil.string2int(fields[11]));
			} else if (QuotaType.LEVEL2EACDEEP.getCode().equals(categoryCode)) {
				double firstField = StringUtil.string2double(fields[5]);				
				quotaDetailCache.setHigh(firstField);
				quotaDetailCache.setLow(firstField);
			}
		}
	}

	@Override
	protected void updateQuotaDetailAndTop(TSDBQueryRequest request, String[] data, TSDBQuotaCacheDetail quotaDetailCache, TSDBQuotaCacheTop quotaTopCache) {
		String contents = data[2];
		String[] records = contents.split("!");
		for (String record : records) {
			String[] cc = record.split(";");
			String categoryCode = cc[0];
			String row = cc[1];
			String[] fields = row.split(",");
			if (QuotaType.LEVEL2DEEP.getCode().equals(categoryCode)) {
				double firstField = StringUtil.string2double(fields[5]);
				// Running extremes. For example, a seed of 10.0 followed by rows at 12.0 and 9.5
				// leaves high 12.0 and low 9.5.
				quotaDetailCache.setHigh(Math.max(quotaDetailCache.getHigh(), firstField));
				quotaDetailCache.setLow(Math.min(quotaDetailCache.getLow(), firstField));

				// Takes the text after the last ';' of the whole payload, not just of this record,
				// removes dots and reads it as epoch milliseconds; "1234.567" becomes 1234567 ms.
				String[] split = data[2].split(";");		
				quotaDetailCache.setEndTime(new Date(Long.parseLong(split[split.length -1].replace(".", ""))));
				quotaDetailCache.setClose(StringUtil.string2double(fields[23]));
				quotaDetailCache.setEndDealVol(StringUtil.string2int(fields[8]));
				quotaDetailCache.setEndPosVol(StringUtil.string2int(fields[11]));
				// Keeps the largest value at index 9 seen so far; the base class starts it at 0.
				quotaTopCache.setDealVol(Math.max(StringUtil.string2int(fields[9]), 
												quotaTopCache.getDealVol()));
			} else if (QuotaType.LEVEL2EACDEEP.getCode().equals(categoryCode)) {
				double firstField = StringUtil.string2double(fields[5]);
				quotaDetailCache.setHigh(Math.max(quotaDetailCache.getHigh(), firstField));
				quotaDetailCache.setLow(Math.min(quotaDetailCache.getLow(), firstField));				
			}
		}
	}

	@Override
	protected String getWhatToWrite(TSDBQueryRequest request, String[] data) {
		StringBuilder str = new StringBuilder();
		
		// Records keep their original order, and each one is written on its own line.
		List<String> split = StringUtil.split(data[2], "!");
		for (String s : split) {
			if(s.startsWith("b;")){//加密以b;开头的记录
				s = DataConfusionUtil.encryptLevel2Market(s);
			}
			// Every record, encrypted or not, ends with TAILED, so the file has one record per
			// CRLF line.
			str.append(s).append(TAILED);
		}
		return str.toString();
	}

}
