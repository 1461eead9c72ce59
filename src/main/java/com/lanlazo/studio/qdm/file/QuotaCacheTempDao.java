/*
 * Builds quota file series bags and date-range maps from the FILE or TSDB summary and detail
 * tables, choosing the table names by CacheMode. The two finders assemble SQL from a fixed prefix,
 * one OR clause per requested contract or category and a closing ORDER BY, swap the xxxxx token
 * for the detail table, then bind level, period, both dates and the list values in that order.
 * Rows become QuotaCacheDetail objects through createDetailByRs and are grouped by trading date,
 * with file sizes summed into the bag. The range finders return, per contract or category, the
 * start/end date pairs held in the summary table. Query errors are rethrown wrapped in
 * DBException; empty input lists are rejected earlier with IllegalArgumentException.
 */
package com.lanlazo.studio.qdm.file;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.stp.exception.DBException;
import com.lanlazo.stp.market.MDLevel;
import com.lanlazo.studio.qdm.CacheMode;
import com.lanlazo.studio.qdm.QuotaCacheDetail;
import com.lanlazo.studio.qdm.QuotaFileSeriesBag;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
public class QuotaCacheTempDao extends CommonDao{
	
	/**
	 * Only FILE and TSDB are mapped; a lookup for any other mode returns null.
	 */
	private static final Map<CacheMode,String> sumTableNames = new HashMap<CacheMode,String>();
	private static final Map<CacheMode,String> detailTableNames = new HashMap<CacheMode,String>();
	static{
		sumTableNames.put(CacheMode.FILE, "quota_cache_sum_file");
		sumTableNames.put(CacheMode.TSDB, "quota_cache_sum_tsdb");
		
		detailTableNames.put(CacheMode.FILE, "quota_cache_detail_file");
		detailTableNames.put(CacheMode.TSDB, "quota_cache_detail_tsdb");
	}

	/**
	 * 1=2 is always false, so each appended OR clause can extend the condition without a special
	 * first case.
	 */
	private static final String SQL_FIND_BY_FIXED_CONTS_SELECT = "SELECT id,dateymd,category,contract,starttime,endtime,high,low,open,close,startpos,endpos,startvol,endvol,filepath,filesize,filemodifytime "
														   		+"FROM xxxxx "
														   		+"WHERE level=? AND period=? AND dateymd >=? AND dateymd <=? AND (1=2 " ;
	private static final String SQL_FIND_BY_FIXED_CONTS_WHERE = " OR contract=? " ;
	private static final String SQL_FIND_BY_FIXED_CONTS_ORDER_BY = " ) ORDER BY dateymd,contract" ;
	
	/**
	 * 
	 * @param conn
	 * @param level
	 * @param period
	 * @param startYmd
	 * @param endYmd
	 * @param contracts 合约
	 * @return
	 */
	public QuotaFileSeriesBag findByFixedContracts(Connection conn,CacheMode cacheMode,String level,String period,int startYmd, int endYmd, String...contracts){
		if(contracts==null || contracts.length == 0) throw new IllegalArgumentException("未提供指定的合约:"+Arrays.toString(contracts));
		PreparedStatement ps = null ;
		ResultSet rs = null ;
		QuotaFileSeriesBag quotaCkoseBag = new QuotaFileSeriesBag(startYmd, endYmd);
		long totalSize = 0 ;
		try {
			
			// Example with contracts {"a","b"}: the query ends in (1=2 OR contract=? OR contract=?
			// ) ORDER BY dateymd,contract, giving 4+2 placeholders.
			String sql = SQL_FIND_BY_FIXED_CONTS_SELECT ;
			for(String cont : contracts){
				sql += SQL_FIND_BY_FIXED_CONTS_WHERE ;
			}
			sql+= SQL_FIND_BY_FIXED_CONTS_ORDER_BY;
			// replaceAll treats xxxxx as a regex without special characters, so each occurrence
			// becomes the detail table of the cache mode.
			sql = sql.replaceAll("xxxxx", detailTableNames.get(cacheMode));
			log.info("fixed.sql="+sql);
			ps = conn.prepareStatement(sql);
			
			int index = 1 ;
			ps.setString(index++, level);
			ps.setString(index++, period );
			ps.setInt(index++, startYmd);
			ps.setInt(index++, endYmd);
			// Placeholders after the first four are bound in the same order the OR clauses were
			// appended.
			for(String cont : contracts){
				ps.setString(index++, cont);
			}
			rs = ps.executeQuery();
			// The LinkedHashMap keeps the SQL order, so dates come out ascending and each date's
			// list is ordered by contract.
			Map<Integer,List<QuotaCacheDetail>> quotaFileSeries = new LinkedHashMap<Integer,List<QuotaCacheDetail>>();
			while(rs.next()){
				QuotaCacheDetail quotaDetail =createDetailByRs(rs,level);
				List<QuotaCacheDetail> subQuotaFileSeries = quotaFileSeries.get(quotaDetail.getDateYmd());
				if(subQuotaFileSeries==null){
					subQuotaFileSeries = new ArrayList<QuotaCacheDetail>();
					quotaFileSeries.put(quotaDetail.getDateYmd(), subQuotaFileSeries);
				}
				subQuotaFileSeries.add(quotaDetail);
				totalSize+=quotaDetail.getFileSize();
			}
			quotaCkoseBag.setTotalSize(totalSize);
			quotaCkoseBag.setQuotaFileSeries(quotaFileSeries);
			
		}catch (Throwable e) {
			throw new DBException(e);
		}finally {
			close(null, ps, rs);
		}
		return quotaCkoseBag ;
	}
	
	private static final String SQL_FIND_BY_MAIN_CONTS_SELECT = "SELECT id,dateymd,category,contract,starttime,endtime,high,low,open,close,startpos,endpos,startvol,endvol,filepath,filesize,filemodifytime "
			   																+"FROM xxxxx "
			   																+"WHERE level=? AND period=? AND dateymd >=? AND dateymd <=? AND (1=2 " ;
	/**
	 * Both sides are upper-cased, so the category comparison ignores the caller's letter case.
	 */
	private static final String SQL_FIND_BY_MAIN_CONTS_WHERE = " OR UPPER(category)=UPPER(?) " ;
	/**
	 * endvol DESC ranks each day's contracts of a category by ending volume, largest first; the
	 * rank numbering below depends on this order.
	 */
	private static final String SQL_FIND_BY_MAIN_CONTS_ORDER_BY = " ) ORDER BY dateymd,category,endvol DESC" ;
	
	/**
	 * 
	 * @param conn
	 * @param cacheMode
	 * @param level
	 * @param period
	 * @param startYmd
	 * @param endYmd
	 * @param categories 品种
	 * @param topNums 范围
	 * @return
	 */
	public QuotaFileSeriesBag findByMainContracts(Connection conn,CacheMode cacheMode,String level,String period,int startYmd, int endYmd, String[] categories,int[] topNums){
		if(categories==null || categories.length == 0) throw new IllegalArgumentException("未提供指定的品种:"+Arrays.toString(categories));
		// topNums is paired with categories by index; extra entries in topNums are ignored, and a
		// shorter array is rejected.
		if(topNums==null || topNums.length == 0 || categories.length > topNums.length) throw new IllegalArgumentException("未提供指定的主力范围:"+Arrays.toString(topNums));
		
		// Collects the wanted ranks per upper-cased category, merging repeated categories.
		// Example: categories {"rb","RB"} with topNums {1,2} give RB -> {1,2}.
		Map<String,Set<Integer>> topNumsMap=new HashMap<String,Set<Integer>>();
		for(int i=0; i<categories.length; i++){
			String category = categories[i].toUpperCase();
			Set<Integer> subTopNums = topNumsMap.get(category);
			if(subTopNums==null){
				subTopNums = new HashSet<Integer>();
				topNumsMap.put(category, subTopNums);
			}
			subTopNums.add(topNums[i]);
		}
		
		PreparedStatement ps = null ;
		ResultSet rs = null ;
		QuotaFileSeriesBag quotaCkoseBag = new QuotaFileSeriesBag(startYmd, endYmd);
		long totalSize = 0 ;
		try {
			
			String sql = SQL_FIND_BY_MAIN_CONTS_SELECT ;
			for(String cont : categories){
				sql += SQL_FIND_BY_MAIN_CONTS_WHERE ;
			}
			sql+= SQL_FIND_BY_MAIN_CONTS_ORDER_BY;
			log.info("main.sql="+sql);
			ps = conn.prepareStatement(sql.replaceAll("xxxxx", detailTableNames.get(cacheMode)));
			
			int index = 1 ;
			ps.setString(index++, level);
			ps.setString(index++, period );
			ps.setInt(index++, startYmd);
			ps.setInt(index++, endYmd);
			for(String cont : categories){
				ps.setString(index++, cont);
			}
			rs = ps.executeQuery();
			Map<String,List<QuotaCacheDetail>> seriesTempMap = new LinkedHashMap<String,List<QuotaCacheDetail>>();
			while(rs.next()){
				QuotaCacheDetail quotaDetail =createDetailByRs(rs,level);
				String category = quotaDetail.getCategory().toUpperCase();
				// The key joins the date and the upper-cased category, so each day's rows of one
				// category share a list whose size counts the rows already seen.
				String key=quotaDetail.getDateYmd()+"_"+category;
				List<QuotaCacheDetail> seriesTemp=seriesTempMap.get(key);
				if(seriesTemp==null){
					seriesTemp=new ArrayList<QuotaCacheDetail>();
					seriesTempMap.put(key, seriesTemp);
				}
				Set<Integer> subTopNums = topNumsMap.get(category);
				// The next rank is the list size plus one, and unwanted ranks store a null so that
				// later ranks stay correct. Example with wanted {2}: the first row stores null,
				// the second is kept with topNum 2, and the third stores null.
				if(subTopNums.contains(seriesTemp.size()+1)){
					seriesTemp.add(quotaDetail);
					quotaDetail.setTopNum(seriesTemp.size());
				}else{
					seriesTemp.add(null);
				}
			}
			Map<Integer,List<QuotaCacheDetail>> quotaFileSeries = new LinkedHashMap<Integer,List<QuotaCacheDetail>>();
			for(String key : seriesTempMap.keySet()){
				// The date is the text before the underscore of the composite key; the nulls are
				// dropped here, and insertion order keeps the dates ascending.
				int dateYmd=Integer.parseInt(key.split("_")[0]);
				for(QuotaCacheDetail quotaDetail : seriesTempMap.get(key)){
					if(quotaDetail!=null){
						List<QuotaCacheDetail> subQuotaFileSeries = quotaFileSeries.get(dateYmd);
						if(subQuotaFileSeries==null){
							subQuotaFileSeries = new ArrayList<QuotaCacheDetail>();
							quotaFileSeries.put(dateYmd, subQuotaFileSeries);
						}
						subQuotaFileSeries.add(quotaDetail);
						// Only kept contracts add to the bag's total size.
						totalSize+=quotaDetail.getFileSize();
					}
				}
			}
			
			quotaCkoseBag.setTotalSize(totalSize);
			quotaCkoseBag.setQuotaFileSeries(quotaFileSeries);
			
		}catch (Throwable e) {
			throw new DBException(e);
		}finally {
			close(null, ps, rs);
		}
		return quotaCkoseBag ;
	}
	
	/**
	 * level is taken from the argument, not the row; numeric columns that are SQL NULL read as 0.
	 */
	private static QuotaCacheDetail createDetailByRs(ResultSet rs,String level)throws SQLException{
		QuotaCacheDetail quotaDetail = new QuotaCacheDetail();
		quotaDetail.setId(rs.getString("id"));
		quotaDetail.setLevel(MDLevel.valueOf(level));
		quotaDetail.setDateYmd(rs.getInt("dateymd"));
		quotaDetail.setCategory(rs.getString("category"));
		quotaDetail.setContract(rs.getString("contract"));
		quotaDetail.setStartTime(rs.getTimestamp("starttime"));
		quotaDetail.setEndTime(rs.getTimestamp("endtime"));
		quotaDetail.setHigh(rs.getDouble("high"));
		quotaDetail.setLow(rs.getDouble("low"));
		quotaDetail.setOpen(rs.getDouble("open"));
		quotaDetail.setClose(rs.getDouble("close"));
		quotaDetail.setStartPosVol(rs.getInt("startpos"));
		quotaDetail.setEndPosVol(rs.getInt("endpos"));
		quotaDetail.setStartDealVol(rs.getInt("startvol"));
		quotaDetail.setEndDealVol(rs.getInt("endvol"));
		quotaDetail.setFilePath(rs.getString("filepath"));
		quotaDetail.setFileSize(rs.getLong("filesize"));
		quotaDetail.setFileModifyTime(rs.getTimestamp("filemodifytime"));
		return quotaDetail ;
	}
	
	/**
	 * Returns contract -> list of [startYmd, endYmd] pairs, ascending by start within each
	 * contract because of the ORDER BY.
	 */
	public Map<String,List<Integer[]>> findContractRanges(Connection conn,CacheMode cacheMode,String level,String period ){
		String sql="SELECT contract,startymd,endymd FROM "+sumTableNames.get(cacheMode)
				+" WHERE level=? AND period=? ORDER BY contract,startYmd";
		PreparedStatement ps = null ;
		ResultSet rs = null ;
		try {
			ps =conn.prepareStatement(sql);
			int index = 1 ;
			ps.setString(index++, level);
			ps.setString(index++, period);
			rs = ps.executeQuery();
			Map<String,List<Integer[]>> caches=new LinkedHashMap<String,List<Integer[]>>();
			while(rs.next()){
				String contract = rs.getString("contract");
				List<Integer[]> subCaches = caches.get(contract);
				if(subCaches==null){
					subCaches = new ArrayList<Integer[]>();
					caches.put(contract, subCaches);
				}
				int startDateYmd = rs.getInt("startymd");
				int endDateYmd = rs.getInt("endymd");
				subCaches.add(new Integer[]{startDateYmd,endDateYmd});
			}
			return caches ;
		}catch (Throwable e) {
			throw new DBException(e);
		}finally {
			close(null, ps, rs);
		}
	}
	
	/**
	 * 查询品种索引范围
	 * @param conn
	 * @param level
	 * @param period
	 * @return
	 */
	public Map<String,List<Integer[]>> findCategoryRanges(Connection conn,CacheMode cacheMode,String level,String period ){
		// GROUP BY collapses identical ranges shared by several contracts of one category, so each
		// distinct pair appears once per category. Example: two contracts both covering 20200101
		// to 20201231 give one pair.
		String sql=new StringBuilder()
				.append("SELECT category,startymd,endymd FROM ").append(sumTableNames.get(cacheMode))
				.append(" WHERE level=? AND period=?")
				.append(" GROUP BY(category,startymd,endymd)ORDER BY category,startYmd")
				.toString();
		PreparedStatement ps = null ;
		ResultSet rs = null ;
		try {
			ps =conn.prepareStatement(sql);
			int index = 1 ;
			ps.setString(index++, level);
			ps.setString(index++, period);
			rs = ps.executeQuery();
			Map<String,List<Integer[]>> caches=new LinkedHashMap<String,List<Integer[]>>();
			while(rs.next()){
				String category = rs.getString("category");
				List<Integer[]> subCaches = caches.get(category);
				if(subCaches==null){
					subCaches = new ArrayList<Integer[]>();
					caches.put(category, subCaches);
				}
				int startDateYmd = rs.getInt("startymd");
				int endDataYmd = rs.getInt("endymd");
				subCaches.add(new Integer[]{startDateYmd,endDataYmd});
			}
			return caches ;
		}catch (Throwable e) {
			throw new DBException(e);
		}finally {
			close(null, ps, rs);
		}
	}
}
