/*
 * Turns a stream of query result rows into per-day CSV files plus metadata records. doImport is
 * called once per row: data[0] is the source, data[1] the finish flag and data[2] the payload.
 * Ordinary rows are keyed by source and market date, and each new key lazily opens a writer, a
 * detail cache and a top cache, while a summary is kept per source. A row flagged "1" closes every
 * writer and saves the caches and an import history. Subclasses decide how the caches are seeded
 * and updated and what text is written. Progress is reported through the handler, and a refused or
 * failing report aborts the import.
 */
package com.lanlazo.studio.qdm.tsdb;

import com.lanlazo.mds.tsdb.ResultStatus;
import com.lanlazo.mds.tsdb.TSDBQueryRequest;
import com.lanlazo.stp.market.MDLevel;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.stp.util.TimeUtil;
import com.lanlazo.studio.qdm.CacheMode;
import com.lanlazo.studio.qdm.ContType;
import com.lanlazo.studio.qdm.ImportKilledException;
import com.lanlazo.studio.qdm.QDM;
import com.lanlazo.studio.qdm.QDMLogic;
import com.lanlazo.studio.qdm.QuotaLoaderHandler;
import com.lanlazo.studio.qdm.TsdbImportHistory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TSDBQuotaImporter {  
	/**
	 * Keyed by source + "_" + yyyyMMdd. sumContents is keyed by source alone, so one summary spans
	 * every date of that source.
	 */
	private Map<String, ImportContext> importContexts = new HashMap<>();
	private Map<String, TSDBQuotaCacheDetail> quotaDetailCaches = new HashMap<>();
	private Map<String, TSDBQuotaCacheTop> quotaTopCache = new HashMap<>();
	private Map<String,TSDBQuotaCacheSum>  sumContents = new HashMap<String,TSDBQuotaCacheSum>(1);
	private static final QDMLogic logic = new QDMLogic();
	protected QuotaLoaderHandler handler;
	protected int currentIndex = 0;
	/**
	 * Last reported hour prefix in the form "yyyyMMdd HH"; it stays null until the first change is
	 * reported.
	 */
	protected String currentDateIndex;
	protected int progress = -1;
	protected TSDBQueryRequest request;
	protected static final String COMMA = ",";
	public static final String TAILED = "\r\n";
	/**
	 * Formats level2 epoch times into the same "yyyyMMdd HH:mm:ss.SSS" shape that the other levels
	 * already carry, so the later substring and date parsing treat both alike.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS");
	public TSDBQuotaImporter(QuotaLoaderHandler handler, TSDBQueryRequest request) {
		this.handler = handler;
		this.request = request;
	}

	/**
	 * Returns END after the finish row and START after each data row; a parse failure in the
	 * payload propagates to the caller.
	 */
	public ResultStatus doImport(TSDBQueryRequest request, String[] data) throws Throwable {
		try {
		String finish = data[1];
		// With an empty index notifyMiddle neither reports nor counts, so the finish row adds no
		// progress.
		if("1".equals(finish)) {
			notifyMiddle(request,"");
			doFinalResult(request);
			return ResultStatus.END;
		}
		String source = data[0]; 
		
		//数据中的时间戳
		String timestamp = data[2];
		
		//获得交易日字符串
		String timestring = data[2].substring(0, 8);
		//level2数据
		if(request.getLevel() == MDLevel.LEVEL2){
			timestamp = data[2].substring(2, 10);

			// Level2 payloads end with an epoch time after the last ';'. Dots are removed before
			// parsing, so "1234.567" is read as 1234567 ms.
			String[] split = data[2].split(";");		
			Date date = new Date(Long.parseLong(split[split.length -1].replace(".", "")));
			timestamp = df.format(date);
		}
		// Rows of one source that fall on the same market date share a key, and therefore a file
		// and caches.
		int dateKey = TimeUtil.getMarketYmd(timestamp);
		
		String yyyyMMdd = String.valueOf(dateKey);
		//导入日志key，分日期
		String ctxKey = source + "_" + yyyyMMdd;
		
		//按小时通知导入进度
		notifyMiddle(request,timestamp.substring(0, 11));
		// The first row of a key creates the file and a UTF-8 writer that stays open until
		// doFinalResult or a failure; FileOutputStream truncates any existing file of that name.
		ImportContext ctx = importContexts.get(ctxKey);
		if (ctx == null) {
			ctx = new ImportContext();
		
			ctx.target = getTargetFile(request, yyyyMMdd);
		
			ctx.writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(ctx.target), "UTF-8"));
			importContexts.put(ctxKey, ctx);
		}
		
		// Elements 0 to 3 are cast to the contract type, exchange, original category and category,
		// and are copied into all three caches.
		Object[] tec = QDM.getTypeExchangeCategoryOfContract(request.getContractCode());
		
		//获取明细缓存
		TSDBQuotaCacheDetail quotaDetailCache = quotaDetailCaches.get(ctxKey);
		// Seeding happens only here, before the update below, so the update always sees
		// initialised high and low values.
		if (quotaDetailCache == null) {
			quotaDetailCache = new TSDBQuotaCacheDetail();
			
			initQuotaCacheDetail(request, timestamp, quotaDetailCache, ctx, tec);
			
			//初始化行情数据
			initQuotation(request, data, quotaDetailCache);
			quotaDetailCaches.put(ctxKey, quotaDetailCache);
		}
		//获取顶量
		TSDBQuotaCacheTop quotaTopCache = this.quotaTopCache.get(ctxKey);
		// The top cache starts at dealVol 0 and topNum 0, and subclasses raise dealVol as rows
		// arrive.
		if (quotaTopCache == null) {
			quotaTopCache = new TSDBQuotaCacheTop();
			
			quotaTopCache.setType((ContType) tec[0]);
			quotaTopCache.setExchange((String) tec[1]);
			quotaTopCache.setCategoryOrg((String) tec[2]);
			quotaTopCache.setCategory((String) tec[3]);
			
			quotaTopCache.setContract(request.getContractCode());
			quotaTopCache.setLevel(request.getLevel());
			quotaTopCache.setDateYmd(dateKey);
			quotaTopCache.setDealVol(0);
			quotaTopCache.setTopNum(0);
			quotaTopCache.setSamplingPeriod(request.getPeriod());//采样频率
			quotaTopCache.setSamplingNo(request.getSamplingNo());
			this.quotaTopCache.put(ctxKey, quotaTopCache);
		}
		updateQuotaDetailAndTop(request, data, quotaDetailCache, quotaTopCache);
		
		
		// startYmd is fixed by the first row of the source. endYmd follows the latest row
		// processed, which is not necessarily the largest date.
		TSDBQuotaCacheSum sumContent = sumContents.get(source);
		if(sumContent == null)
		{	
			sumContent = new TSDBQuotaCacheSum();
			sumContent.setLevel(request.getLevel());
			sumContent.setType((ContType) tec[0]);
			sumContent.setExchange((String) tec[1]);
			sumContent.setCategoryOrg((String) tec[2]);
			sumContent.setCategory((String) tec[3]);
			
			sumContent.setContract(request.getContractCode());
			sumContent.setStartYmd(dateKey);
			sumContent.setEndYmd(dateKey);
			sumContent.setSamplingPeriod(request.getPeriod());
			sumContent.setSamplingNo(request.getSamplingNo());
			sumContents.put(source, sumContent);
		}
		else
			sumContent.setEndYmd(dateKey);
		// Text is written only after the caches are updated; if building it throws, nothing is
		// written for that row.
		String towrite = getWhatToWrite(request, data);
		ctx.writer.write(towrite);
	
	
		return ResultStatus.START;
		} catch (IllegalArgumentException e) {
			// 单条数据不合法时调用方跳过该条继续导入，文件不关闭
			throw e;
		} catch (Throwable t) {
			// Closes the writers of every date, not only the current one, before rethrowing; the
			// map entries themselves are kept.
			for (ImportContext c : importContexts.values()) {
				closeWriter(c.writer);
			}
			throw t;
		}
	}

	
	/**
	 * Each writer is closed before its file's size and modification time are read, so the buffered
	 * data is counted. All details, summaries and tops are saved in one call, followed by a single
	 * history record.
	 */
	private void doFinalResult(TSDBQueryRequest request) throws Exception {
		List details  = new ArrayList<>();
		for(Map.Entry<String, ImportContext> entry : importContexts.entrySet()) {
			closeWriter(entry.getValue().writer);
			TSDBQuotaCacheDetail demo = quotaDetailCaches.get(entry.getKey());
			demo.setFileModifyTime(new Date(entry.getValue().target.lastModified()));
			demo.setFileSize(entry.getValue().target.length());
			details.add(demo);
		}
		
		logic.saveTsdbQuotaMetadatas(details,sumContents,quotaTopCache);
		
		TsdbImportHistory history = new TsdbImportHistory();
		history.setQuotaLevel(request.getLevel());
		history.setQueryType(request.getQueryType());
		history.setContract(request.getContractCode());
		history.setStartTime(request.getStart());//实际开始时间
		history.setEndTime(request.getEnd());//实际结束时间
		history.setImportTime(new Date());//导入时间
		history.setSamplingPeriod(request.getPeriod());//采样频率
		history.setSamplingNo(request.getSamplingNo());
		//将导入日志保存到数据库
		logic.saveTsdbImportHistory(history);
	}
	
	/**
	 * Compares the 11-character hour prefix with the last one; before the first change, it uses
	 * the request start formatted the same way. On a change it calls pgsChange(1, 0, request), and
	 * any exception counts as a refusal. currentDateIndex is updated before the abort check. Every
	 * non-empty call counts one quota.
	 */
	private void notifyMiddle(TSDBQueryRequest request, String dateIndex) throws ImportKilledException {
		String lastDateIndex = this.currentDateIndex;
		if(lastDateIndex == null) {
			lastDateIndex = StringUtil.date2yyyyMMddHHmmssSSS(request.getStart()).substring(0, 11);//yyyyMMdd HH
		}
		// The handler must also be a QuotaLoaderProgress. The cast runs before the empty check, so
		// even the finish row needs it.
		QuotaLoaderProgress p = (QuotaLoaderProgress)this.handler;
		if(dateIndex.isEmpty()) {
			return;
		}
		if(!dateIndex.equals(lastDateIndex)) {
			int curpgs = 1;
			
			boolean success = false;
			try {
				success = this.handler.pgsChange(curpgs, 0, request);
			}catch(Throwable t) {
			}
			this.currentDateIndex = dateIndex;
			if(!success) {
				throw new ImportKilledException("导入被中止");
			}
		}
		p.quotaIncrement();
	}
	
	/**
	 * Builds root/yyyy/MM/dd/<level in
	 * lowercase>/tick/<ymd>_<contract>_tick(<period>,<samplingNo>)_<LEVEL>_TSDB.csv. ymd must have
	 * at least 8 characters, and the directories are created when missing.
	 */
	private File getTargetFile(TSDBQueryRequest request, String ymd) {
		String year = ymd.substring(0, 4);
		String month = ymd.substring(4, 6);
		String day  = ymd.substring(6, 8);
		File folders1 = new File(getQuotaCacheRoot()+ "/" + year + "/" + month + "/" + day + "/" +request.getLevel().name().toLowerCase() + "/" + "tick");
		if (!folders1.exists()) {
			folders1.mkdirs();
		}
		File childFile = new File(folders1.getAbsoluteFile() + "/" + ymd + "_" + request.getContractCode() + "_" + "tick" + "("+request.getPeriod()+","+request.getSamplingNo()+")_"+request.getLevel().name()+"_TSDB"+".csv");
		
		return childFile;
	}
	
	/**
	 * Flush and close sit in separate try blocks, so a failed flush still attempts the close; both
	 * errors are discarded.
	 */
	private void closeWriter(BufferedWriter writer) {
		try {
			writer.flush();
		}catch(Exception e) {
			
		}
		try {
			writer.close();
		}catch(Exception e) {
			
		}
	}
	
	
	@Deprecated
	protected int parseInt(String str) {
		try {
			return (int) Double.parseDouble(str);
		}catch(Exception e) {
			return 0;
		}
	}
	protected abstract void initQuotation(TSDBQueryRequest request, String[] data, TSDBQuotaCacheDetail quotaDetailCache);
	protected abstract void updateQuotaDetailAndTop(TSDBQueryRequest request, String[] data, TSDBQuotaCacheDetail quotaDetailCache,TSDBQuotaCacheTop quotaTopCache);
	protected abstract String getWhatToWrite(TSDBQueryRequest request, String[] data);
	
	/**
	 * Start and end time are both set to the first row's timestamp, and subclasses later move only
	 * the end time.
	 */
	private void initQuotaCacheDetail(TSDBQueryRequest request, String timestamp, TSDBQuotaCacheDetail quotaDetailCache, ImportContext ctx, Object[] tec) {
		quotaDetailCache.setType((ContType) tec[0]);
		quotaDetailCache.setExchange((String) tec[1]);
		quotaDetailCache.setCategoryOrg((String) tec[2]);
		quotaDetailCache.setCategory((String) tec[3]);
		
		quotaDetailCache.setContract(request.getContractCode());
		
		Date date = StringUtil.yyyyMMddHHmmssSSS2date(timestamp);
		
		quotaDetailCache.setDateYmd(TimeUtil.getMarketYmd(timestamp));
		quotaDetailCache.setStartTime(date);
		quotaDetailCache.setEndTime(date);
		quotaDetailCache.setFilePath(ctx.target.getAbsolutePath());
	
		quotaDetailCache.setLevel(request.getLevel());
		quotaDetailCache.setSamplingPeriod(request.getPeriod());
		quotaDetailCache.setSamplingNo(request.getSamplingNo());
	}
	
	private String getQuotaCacheRoot() {	
		return QDM.getQuotaCacheRoot(CacheMode.TSDB);
	}
	
	/**
	 * Output file of one source and date key, together with the writer that stays open on it.
	 */
	protected static class ImportContext {
		File target;
		BufferedWriter writer;
	}
}
