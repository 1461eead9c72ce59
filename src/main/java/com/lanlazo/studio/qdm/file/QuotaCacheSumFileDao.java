/*
 * Reads, deletes and batch-inserts rows of the quota_cache_sum_file and quota_cache_sum_tsdb
 * tables, mapping each row to a QuotaCacheSum. Every method takes a Connection from the caller,
 * prepares one statement with positional parameters, and releases its statement and result set in
 * a finally block. Any failure, including an enum name that matches no constant, is rethrown
 * wrapped in DBException. The readers build a fresh list on each call, and the deleters return the
 * row count reported by executeUpdate.
 */
package com.lanlazo.studio.qdm.file;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.stp.exception.DBException;
import com.lanlazo.stp.market.MDLevel;
import com.lanlazo.studio.qdm.ContType;
import com.lanlazo.studio.qdm.QuotaCacheSum;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class QuotaCacheSumFileDao extends CommonDao{

	/**
	 * 查询
	 */
	public List<QuotaCacheSum> findQuotaCacheSums(Connection conn,String level,String contract,String period ){
		// Only level, contract and period are filtered on; the returned objects take their level,
		// contract and period from the arguments, not from the selected columns.
		String sql="SELECT id,level,type,exchange,category_org,category,contract,period,startYmd,endYmd,lastModifyTime FROM quota_cache_sum_file "
				+" WHERE level=? AND contract=? AND period=?";
		PreparedStatement ps = null ;
		ResultSet rs = null ;
		try {
			ps =conn.prepareStatement(sql);
			int index = 1 ;
			ps.setString(index++, level);
			ps.setString(index++, contract);
			ps.setString(index++, period);
			rs = ps.executeQuery();
			List<QuotaCacheSum> caches=new ArrayList<QuotaCacheSum>();
			while(rs.next()){
				QuotaCacheSum q=new QuotaCacheSum();
				q.setId(rs.getString("id"));
				// MDLevel.valueOf throws if level is not the exact name of a constant, and the
				// catch below turns that into a DBException.
				q.setLevel(MDLevel.valueOf(level));
				// A null or unknown type column makes ContType.valueOf throw, which aborts the
				// whole read instead of skipping that row.
				q.setType(ContType.valueOf(rs.getString("type")));
				q.setExchange(rs.getString("exchange"));
				q.setCategoryOrg(rs.getString("category_org"));
				q.setCategory(rs.getString("category"));
				q.setContract(contract);
				q.setPeriod(period);
				
				// getInt yields 0 when the column is SQL NULL, so a missing start or end date
				// reads as 0.
				q.setStartYmd(rs.getInt("startYmd"));
				q.setEndYmd(rs.getInt("endYmd"));
				
				q.setLastModifyTime(rs.getTimestamp("lastModifyTime"));
				caches.add(q);
			}
			return caches ;
		}catch (Throwable e) {
			throw new DBException(e);
		}finally {
			// Only the statement and result set are handed to close; the connection argument is
			// null, so the caller manages the connection.
			close(null, ps, rs);
		}

	}
	
	/**
	 * 查找级别内的所有合约索引数据
	 */
	public List<QuotaCacheSum> findAllQuotaCacheSums(Connection conn,String level){
		// Returns every contract of the level but only tick-period rows, sorted so that rows of
		// one exchange, type, category and contract sit together, ascending by start date.
		String sql="SELECT id,level,type,exchange,category_org,category,contract,period,startYmd,endYmd,lastModifyTime FROM quota_cache_sum_file "
				+" WHERE level=? AND period='tick' ORDER BY exchange,type,category,contract,startymd";
		PreparedStatement ps = null ;
		ResultSet rs = null ;
		try {
			ps =conn.prepareStatement(sql);
			int index = 1 ;
			ps.setString(index++, level);
			rs = ps.executeQuery();
			List<QuotaCacheSum> caches=new ArrayList<QuotaCacheSum>();
			while(rs.next()){
				QuotaCacheSum q=new QuotaCacheSum();
				q.setId(rs.getString("id"));
				q.setLevel(MDLevel.valueOf(level));
				q.setType(ContType.valueOf(rs.getString("type")));
				q.setExchange(rs.getString("exchange"));
				q.setCategoryOrg(rs.getString("category_org"));
				q.setCategory(rs.getString("category"));
				q.setContract(rs.getString("contract"));
				q.setPeriod(rs.getString("period"));
				
				q.setStartYmd(rs.getInt("startYmd"));
				q.setEndYmd(rs.getInt("endYmd"));
				
				q.setLastModifyTime(rs.getTimestamp("lastModifyTime"));
				caches.add(q);
			}
			return caches ;
		}catch (Throwable e) {
			throw new DBException(e);
		}finally {
			close(null, ps, rs);
		}
	}
	
	public List<QuotaCacheSum> findAllTsdbQuotaCacheSums(Connection conn,String level){
		// The TSDB table has no period column, so samplingPeriod is stored in the period field and
		// samplingNo is copied too; no period filter is applied here.
		String sql="SELECT id,level,type,exchange,category_org,category,contract,samplingPeriod,samplingNo,startYmd,endYmd,lastModifyTime FROM quota_cache_sum_tsdb "
				+" WHERE level=?  ORDER BY exchange,type,category,contract,startymd";
		PreparedStatement ps = null ;
		ResultSet rs = null ;
		try {
			ps =conn.prepareStatement(sql);
			int index = 1 ;
			ps.setString(index++, level);
			rs = ps.executeQuery();
			List<QuotaCacheSum> caches=new ArrayList<QuotaCacheSum>();
			while(rs.next()){
				QuotaCacheSum q=new QuotaCacheSum();
				q.setId(rs.getString("id"));
				q.setLevel(MDLevel.valueOf(level));
				q.setType(ContType.valueOf(rs.getString("type")));
				q.setExchange(rs.getString("exchange"));
				q.setCategoryOrg(rs.getString("category_org"));
				q.setCategory(rs.getString("category"));
				q.setContract(rs.getString("contract"));
				q.setPeriod(rs.getString("samplingPeriod"));
				
				q.setStartYmd(rs.getInt("startYmd"));
				q.setEndYmd(rs.getInt("endYmd"));
				q.setSamplingNo(rs.getInt("samplingNo"));
				
				q.setLastModifyTime(rs.getTimestamp("lastModifyTime"));
				caches.add(q);
			}
			return caches ;
		}catch (Throwable e) {
			throw new DBException(e);
		}finally {
			close(null, ps, rs);
		}
	}

	/**
	 * 删除
	 */
	public int removeQuotaCacheSums(Connection conn,String level,String contract,String period){
		PreparedStatement ps = null ;
		try {
			// Deletes exactly the rows that findQuotaCacheSums returns for the same arguments;
			// returns the number removed, 0 if none match.
			ps = conn.prepareStatement("DELETE FROM quota_cache_sum_file WHERE level=? AND contract=? AND period=?");
			int index = 1 ;
			ps.setString(index++, level);
			ps.setString(index++, contract);
			ps.setString(index++,period);
			return ps.executeUpdate();
		}catch (Throwable e) {
			throw new DBException(e);
		}finally {
			close(null, ps, null);
		}
	}
	
	/**
	 * 删除
	 */
	public int removeQuotaCacheSumsDays(Connection conn,String level,String contract,int startYmd,int endYmd){
		PreparedStatement ps = null ;
		try {
			// Matches an exact start/end pair, not an overlap, and does not filter on period, so
			// rows of every period are affected. Example: 20200101 and 20200131 removes only rows
			// whose stored range is exactly that pair.
			ps = conn.prepareStatement("DELETE FROM quota_cache_sum_file WHERE level=? AND contract=? AND startYmd=? AND endYmd=?");
			int index = 1 ;
			ps.setString(index++, level);
			ps.setString(index++, contract);
			ps.setInt(index++,startYmd);
			ps.setInt(index++,endYmd);
			return ps.executeUpdate();
		}catch (Throwable e) {
			throw new DBException(e);
		}finally {
			close(null, ps, null);
		}
	}
	
	public int removeTsdbQuotaCacheSumsDays(Connection conn,String level,String contract,String samplingPeriod,int samplingNo,int startYmd,int endYmd){
		PreparedStatement ps = null ;
		try {
			// A row is deleted only when all six values match.
			ps = conn.prepareStatement("DELETE FROM quota_cache_sum_tsdb WHERE level=? AND contract=? AND samplingPeriod=? AND samplingNo=? AND startYmd=? AND endYmd=? ");
			int index = 1 ;
			ps.setString(index++, level);
			ps.setString(index++, contract);
			ps.setString(index++, samplingPeriod);
			ps.setInt(index++, samplingNo);
			ps.setInt(index++,startYmd);
			ps.setInt(index++,endYmd);
			return ps.executeUpdate();
		}catch (Throwable e) {
			throw new DBException(e);
		}finally {
			close(null, ps, null);
		}
	}

	/**
	 * 添加
	 */
	public int saveQuotaCacheSums(Connection conn,List<QuotaCacheSum> quotaCacheSums){
		PreparedStatement ps = null ;
		try {
			// id is written as a literal null, so ten values are bound per row.
			ps = conn.prepareStatement("INSERT INTO quota_cache_sum_file(id,level,type,exchange,category_org,category,contract,period,startYmd,endYmd,lastModifyTime) "
									  +"VALUES(null,?,?,?,?,?,?,?,?,?,?)") ;
			for (QuotaCacheSum quotaCacheSum : quotaCacheSums) {
				
				int index = 1 ;
				// toString is called on level and type, so both must be non-null; a null fails the
				// whole batch with DBException.
				ps.setString(index++, quotaCacheSum.getLevel().toString());
				ps.setString(index++, quotaCacheSum.getType().toString());
				ps.setString(index++, quotaCacheSum.getExchange());
				ps.setString(index++, quotaCacheSum.getCategoryOrg());
				ps.setString(index++, quotaCacheSum.getCategory());
				ps.setString(index++, quotaCacheSum.getContract());
				ps.setString(index++, quotaCacheSum.getPeriod());
				ps.setInt(index++, quotaCacheSum.getStartYmd());
				ps.setInt(index++, quotaCacheSum.getEndYmd());
				// lastModifyTime must be non-null; its millisecond value is rewrapped as a
				// java.sql.Timestamp.
				ps.setTimestamp(index++, new Timestamp(quotaCacheSum.getLastModifyTime().getTime()));
				
				ps.addBatch();			
			}
			// All rows are sent in one executeBatch call; the resulting per-statement update
			// counts are reduced to one int by the inherited count helper.
			return count(ps.executeBatch());
		}catch (Throwable e) {
			throw new DBException(e);
		}finally {
			close(null, ps, null);
		}
	}

	public int clearQuotaCacheSums(Connection conn,String level){
		PreparedStatement ps = null ;
		try {
			// Removes every quota_cache_sum_file row of the level, whatever its contract or
			// period.
			ps = conn.prepareStatement("DELETE FROM quota_cache_sum_file WHERE level=?");
			int index = 1 ;
			ps.setString(index++, level);
			return ps.executeUpdate();
		}catch (Throwable e) {
			throw new DBException(e);
		}finally {
			close(null, ps, null);
		}
	}

}
