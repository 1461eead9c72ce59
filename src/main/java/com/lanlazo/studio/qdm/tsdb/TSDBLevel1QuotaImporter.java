/*
 * Supplies the field mapping for TSDBQuotaImporter. It seeds a detail from the first split record,
 * folds each later record into the detail and the top, and formats each record as one
 * comma-separated output line.
 */
package com.lanlazo.studio.qdm.tsdb;

import com.lanlazo.mds.tsdb.TSDBQueryRequest;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.qdm.QuotaLoaderHandler;
import com.lanlazo.studio.util.DataConfusionUtil;

import java.util.Date;

public class TSDBLevel1QuotaImporter extends TSDBQuotaImporter{

	public TSDBLevel1QuotaImporter(QuotaLoaderHandler pgsHandler, TSDBQueryRequest request) {
		super(pgsHandler, request);
	}

	@Override
	protected void initQuotation(TSDBQueryRequest request,String[] splitArr,TSDBQuotaCacheDetail detail){
		detail.setHigh(StringUtil.string2double(splitArr[5]));
		detail.setLow(StringUtil.string2double(splitArr[5]));
		detail.setOpen(StringUtil.string2double(splitArr[6]));
		detail.setClose(StringUtil.string2double(splitArr[7]));

		detail.setStartDealVol(StringUtil.string2int(splitArr[10]));
		detail.setEndDealVol(StringUtil.string2int(splitArr[10]));
		
		detail.setStartPosVol(StringUtil.string2int(splitArr[11]));
		detail.setEndPosVol(StringUtil.string2int(splitArr[11]));
	}

	@Override
	protected void updateQuotaDetailAndTop(TSDBQueryRequest request,String[] splitArr,TSDBQuotaCacheDetail detail,TSDBQuotaCacheTop top){
		// High and low stretch around field 5, while each record overwrites close, end time and
		// the end volumes. The top keeps the largest field 10 seen, so values 120 then 90 leave
		// 120.
		double price = StringUtil.string2double(splitArr[5]);
		detail.setHigh(Math.max(detail.getHigh(), price));
		detail.setLow(Math.min(detail.getLow(), price));
		detail.setEndTime(StringUtil.yyyyMMddHHmmssSSS2date(splitArr[2]));
		detail.setClose(StringUtil.string2double(splitArr[7]));
		
		detail.setEndDealVol(StringUtil.string2int(splitArr[10]));
		detail.setEndPosVol(StringUtil.string2int(splitArr[11]));
		top.setDealVol(Math.max(StringUtil.string2int(splitArr[10]), top.getDealVol()));
	}

	@Override
	protected String getWhatToWrite(TSDBQueryRequest request,String[] splitArr) {
		// Runs on splitArr before any field is read, so whatever it changes in the array is what
		// gets written.
		DataConfusionUtil.encryptMarket(splitArr);
		
		Date dateTime = StringUtil.yyyyMMddHHmmssSSS2date(splitArr[2]);
		StringBuilder sb = new StringBuilder();
		
		// The line holds field 2 as epoch milliseconds, then field 3 and fields 5 to 16, skipping
		// field 4: fourteen values in all, ending in CRLF.
		sb.append(dateTime.getTime()).append(",");
		sb.append(splitArr[3]).append(",");
		sb.append(splitArr[5]).append(",");
		sb.append(splitArr[6]).append(",");
		sb.append(splitArr[7]).append(",");
		sb.append(splitArr[8]).append(",");
		sb.append(splitArr[9]).append(",");
		sb.append(splitArr[10]).append(",");
		sb.append(splitArr[11]).append(",");
		sb.append(splitArr[12]).append(",");
		sb.append(splitArr[13]).append(",");
		sb.append(splitArr[14]).append(",");
		sb.append(splitArr[15]).append(",");
		sb.append(splitArr[16]);
		
		sb.append("\r\n");
		return sb.toString();
	}


}
