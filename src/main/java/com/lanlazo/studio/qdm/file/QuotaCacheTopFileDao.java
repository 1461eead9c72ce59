/*
 * Stores and queries ranked contract volume rows in the quota_cache_top_file table, keyed by
 * level, category and the dateYmd integer; one delete targets the quota_cache_top_tsdb table
 * instead. Every method prepares a statement on the caller's Connection and binds arguments in
 * placeholder order. It wraps any Throwable, including enum parse failures, in DBException. Only
 * the statement and result set are passed to the inherited close, so the connection stays with the
 * caller. Rows written by saveQuotaCacheTops are read back by the two finders, which parse level
 * and type with valueOf.
 */
package com.lanlazo.studio.qdm.file;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.stp.exception.DBException;
import com.lanlazo.stp.market.MDLevel;
import com.lanlazo.studio.qdm.ContType;
import com.lanlazo.studio.qdm.QuotaCacheTop;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class QuotaCacheTopFileDao extends CommonDao {

    /**
     * Returns the rows for one level, category and date, highest topNum first, or an empty list
     * when nothing matches; level, category and date on each result come from the arguments rather
     * than from the row.
     */
    public List<QuotaCacheTop> findQuotaCacheTops(Connection con, String quotaLevel, String category,int date) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            QuotaCacheTop quotaCacheTop = null;
            ps = con.prepareStatement("SELECT id,level,type,exchange,category_org,category,contract,dateYmd,topNum,vol FROM quota_cache_top_file  WHERE level=? AND category=? AND dateYmd=? ORDER BY topNum DESC");
            // The counter advances after each bind, so the binds must stay in the same order as
            // the placeholders (level, category, dateYmd).
            int i = 1;
            ps.setString(i++, quotaLevel);
            ps.setString(i++, category);
            ps.setInt(i++, date);
            rs = ps.executeQuery();
            List<QuotaCacheTop> ret = new ArrayList<QuotaCacheTop>();
            while (rs.next()) {
                quotaCacheTop = new QuotaCacheTop();
                quotaCacheTop.setId(rs.getString("id"));
                // valueOf runs once per row, so a quotaLevel that is not an MDLevel constant name
                // only fails, as a DBException, when at least one row matches; with no rows it is
                // never parsed.
                quotaCacheTop.setLevel(MDLevel.valueOf(quotaLevel));
                // A stored type text that is not a ContType constant name makes the whole read
                // fail rather than skipping that row.
                quotaCacheTop.setType(ContType.valueOf(rs.getString("type")));
                quotaCacheTop.setExchange(rs.getString("exchange"));
                quotaCacheTop.setCategoryOrg(rs.getString("category_org"));
                quotaCacheTop.setCategory(category);
                quotaCacheTop.setContract(rs.getString("contract"));
                quotaCacheTop.setDateYmd(date);
                quotaCacheTop.setTopNum(rs.getInt("topNum"));
                // The vol column maps to the dealVol property.
                quotaCacheTop.setDealVol(rs.getInt("vol"));
                ret.add(quotaCacheTop);
            }
            return ret;
        } catch (Throwable e) {
            throw new DBException(e);
        } finally {
            close(null, ps, rs);
        }
    }

    /**
     * Deletes every row for one level, category and date and returns the affected row count, which
     * is 0 when nothing matched.
     */
    public int removeQuotaCacheTops(Connection con, String quotaLevel, String category,int date) {
        PreparedStatement ps = null;
        try {
            ps = con.prepareStatement("DELETE FROM quota_cache_top_file WHERE level=? AND category=? AND dateYmd=?");
            int i = 1;
            ps.setString(i++, quotaLevel);
            ps.setString(i++, category);
            ps.setInt(i++, date);
            return ps.executeUpdate();
        } catch (Throwable e) {
            throw new DBException(e);
        } finally {
            close(null, ps, null);
        }
    }

    /**
     * Deletes a contract's rows for one level and date across all categories, since category is
     * not part of the filter.
     */
    public int removeQuotaCacheTopOne(Connection con, String quotaLevel, String contract, int date) {
        PreparedStatement ps = null;
        try {
            ps = con.prepareStatement("DELETE FROM quota_cache_top_file WHERE level=? AND contract=? AND dateYmd=?");
            int i = 1;
            ps.setString(i++, quotaLevel);
            ps.setString(i++, contract);
            ps.setInt(i++, date);
            return ps.executeUpdate();
        } catch (Throwable e) {
            throw new DBException(e);
        } finally {
            close(null, ps, null);
        }
    }

    /**
     * Works on quota_cache_top_tsdb rather than the file table, and narrows the delete further by
     * sampling period and sampling number.
     */
    public int removeTsdbQuotaCacheTopOne(Connection con, String quotaLevel, String contract, String samplingPeriod, int samplingNo, int date) {
        PreparedStatement ps = null;
        try {
            ps = con.prepareStatement("DELETE FROM quota_cache_top_tsdb WHERE level=? AND contract=? AND samplingPeriod=? AND samplingNo=? AND dateYmd=?");
            int i = 1;
            ps.setString(i++, quotaLevel);
            ps.setString(i++, contract);
            ps.setString(i++, samplingPeriod);
            ps.setInt(i++, samplingNo);
            ps.setInt(i++, date);
            return ps.executeUpdate();
        } catch (Throwable e) {
            throw new DBException(e);
        } finally {
            close(null, ps, null);
        }
    }

    /**
     * Deletes the rows of a level for every date and category.
     */
    public int clearQuotaCacheTops(Connection con, String quotaLevel) {
        PreparedStatement ps = null;
        try {
            ps = con.prepareStatement("DELETE FROM quota_cache_top_file WHERE level=?");
            int i = 1;
            ps.setString(i++, quotaLevel);
            return ps.executeUpdate();
        } catch (Throwable e) {
            throw new DBException(e);
        } finally {
            close(null, ps, null);
        }
    }

    /**
     * Queues one insert per element and sends them in a single batch; id is bound as SQL null, and
     * an empty list executes an empty batch.
     */
    public int saveQuotaCacheTops(Connection con, List<QuotaCacheTop> quotaCacheTops) {
        PreparedStatement ps = null;
        try {
            ps = con.prepareStatement("INSERT INTO quota_cache_top_file(id,level,type,exchange,category_org,category,contract,dateYmd,topNum,vol) VALUES(null,?,?,?,?,?,?,?,?,?)");
            for (QuotaCacheTop quotaCacheTop : quotaCacheTops) {
                int i = 1;
                // Level and type are stored as toString text, and the finders parse them back with
                // valueOf, so that text must equal the enum constant name; a null level or type
                // throws here and surfaces as DBException.
                ps.setString(i++, quotaCacheTop.getLevel().toString());
                ps.setString(i++, quotaCacheTop.getType().toString());
                ps.setString(i++, quotaCacheTop.getExchange());
                ps.setString(i++, quotaCacheTop.getCategoryOrg());
                ps.setString(i++, quotaCacheTop.getCategory());
                ps.setString(i++, quotaCacheTop.getContract());
                ps.setInt(i++, quotaCacheTop.getDateYmd());
                ps.setInt(i++, quotaCacheTop.getTopNum());
                ps.setInt(i++, quotaCacheTop.getDealVol());
                ps.addBatch();
            }
            int[] res = ps.executeBatch();
            // The per-statement counts from executeBatch are reduced by the inherited count to the
            // single returned int.
            return count(res);
        } catch (Throwable e) {
            throw new DBException(e);
        } finally {
            close(null, ps, null);
        }
    }

    /**
     * Loads every row of a level, newest date first and within a date by ascending topNum, which
     * is the reverse of the rank order in the other finder.
     */
    public List<QuotaCacheTop> findQuotaCacheTops(Connection con, MDLevel level) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            QuotaCacheTop quotaCacheTop;
            ps = con.prepareStatement("SELECT id,level,type,exchange,category_org,category,contract,dateYmd,topNum,vol FROM quota_cache_top_file  WHERE level=? ORDER BY dateYmd DESC,topNum ASC");
            ps.setString(1, level.toString());
            rs = ps.executeQuery();
            List<QuotaCacheTop> ret  = new ArrayList<QuotaCacheTop>();
            while (rs.next()) {
                quotaCacheTop = new QuotaCacheTop();
                quotaCacheTop.setId(rs.getString("id"));
                quotaCacheTop.setLevel(MDLevel.valueOf(rs.getString("level")));
                quotaCacheTop.setType(ContType.valueOf(rs.getString("type")));
                quotaCacheTop.setExchange(rs.getString("exchange"));
                quotaCacheTop.setCategoryOrg(rs.getString("category_org"));
                quotaCacheTop.setCategory(rs.getString("category"));
                quotaCacheTop.setContract(rs.getString("contract"));
                // dateYmd is read as text and parsed, so a null or non-numeric value throws
                // NumberFormatException, which ends up in DBException.
                quotaCacheTop.setDateYmd(Integer.parseInt(rs.getString("dateYmd")));
                quotaCacheTop.setTopNum(rs.getInt("topNum"));
                quotaCacheTop.setDealVol(rs.getInt("vol"));
                ret.add(quotaCacheTop);
            }
            return ret;
        } catch (Throwable e) {
            throw new DBException(e);
        } finally {
            close(null, ps, rs);
        }
    }
}
