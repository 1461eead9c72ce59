/*
 * Maps rows of the quota_cache_detail_tsdb table to and from quota cache detail objects over a
 * JDBC Connection that the caller supplies. Each method prepares one statement, binds its
 * parameters in the exact order of the placeholders, and then reads rows into new objects, queues
 * a batch of writes, or runs a single update. Any Throwable is rethrown as DBException, and the
 * statement is passed to the inherited close helper in finally. Lookups filter on level, contract,
 * yyyymmdd integer dates and sampling period/number, and two methods reduce rows to one close
 * price per month keyed by a "month#name" string. Levels are written with toString and read back
 * with valueOf, and the connection is never committed or closed here.
 */
package com.lanlazo.studio.qdm.tsdb;

import com.lanlazo.mds.tsdb.QuotaRange;
import com.lanlazo.mds.tsdb.TSDBSamplingParam;
import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.stp.exception.DBException;
import com.lanlazo.stp.market.MDLevel;
import com.lanlazo.studio.qdm.ContType;
import com.lanlazo.studio.qdm.QuotaCacheDetail;
import com.lanlazo.studio.qdm.QuotaFileSeriesBag;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Extends CommonDao for its close and count helpers and has no fields, so one instance can serve
 * any number of calls, each with its own connection.
 */
public class QuotaCacheDetailTsdbDao extends CommonDao
{
    public QuotaCacheDetailTsdbDao()
    {
        super();
    }

    /**
     * Gathers detail rows for every sampling parameter over an inclusive date range and returns
     * them grouped by dateYmd, together with the summed file size. One prepared statement is
     * reused, and each param rebinds all six placeholders, so rows from all params merge into the
     * same per-day lists. Example: params A and B both having a file on 20240301 give the single
     * entry 20240301 -> [A's row, B's row] and a totalSize of sizeA + sizeB. An empty params list
     * returns a bag with totalSize 0 and an empty map.
     */
    public QuotaFileSeriesBag findTsdbQuotaCacheDetails(Connection conn,
                                                   MDLevel level, int startYmd,
                                                   int endYmd, List<TSDBSamplingParam> params)
    {
        PreparedStatement ps = null;
        StringBuilder sql = null;
        int index = 1;
        // Built before the query so the requested range is recorded even when no row matches.
        QuotaFileSeriesBag result = new QuotaFileSeriesBag(startYmd, endYmd);
        long totalSize = 0L;

        sql = new StringBuilder(
            "SELECT id,dateymd,category,contract,filepath,filesize "
            + "FROM QUOTA_CACHE_DETAIL_tsdb " + "WHERE level=? AND contract=? AND samplingPeriod=? AND samplingNo=? AND dateymd >=? AND dateymd <=? ");

        try
        {
            ps = conn.prepareStatement(sql.toString());

            // A LinkedHashMap keeps days in the order they are first met across all params, which
            // is not necessarily sorted by date.
            Map<Integer, List<QuotaCacheDetail>> infos =
                new LinkedHashMap<Integer, List<QuotaCacheDetail>>();

            for (TSDBSamplingParam param : params)
            {
                // Reset on every pass so binding restarts at placeholder 1; without the reset the
                // second param would try to bind from placeholder 7 and fail.
                index = 1;

                ps.setString(index++, level.toString());
                ps.setString(index++, param.getContract());
                ps.setString(index++, param.getPeriod());
                ps.setInt(index++, param.getNo());
                ps.setInt(index++, startYmd);
                ps.setInt(index++, endYmd);

                ResultSet rs = ps.executeQuery();

                while (rs.next())
                {
                    QuotaCacheDetail info = new QuotaCacheDetail();
                    info.setId(rs.getString("id"));
                    // Level comes from the argument rather than the row, since the query has
                    // already filtered on it.
                    info.setLevel(level);
                    info.setDateYmd(rs.getInt("dateymd"));
                    info.setCategory(rs.getString("category"));
                    info.setContract(rs.getString("contract"));
                    info.setFilePath(rs.getString("filepath"));
                    info.setFileSize(rs.getLong("filesize"));

                    List<QuotaCacheDetail> infoList =
                        infos.get(info.getDateYmd());
                    if (infoList == null)
                    {
                        infoList = new ArrayList<QuotaCacheDetail>();
                        infos.put(info.getDateYmd(), infoList);
                    }
                    infoList.add(info);

                    // Accumulated as a long so that many large file sizes cannot overflow an int.
                    totalSize += info.getFileSize();
                }
            }

            result.setTotalSize(totalSize);
            result.setQuotaFileSeries(infos);
        }
        catch (Throwable e)
        {
            // Throwable is caught, so runtime failures such as a null level or param also reach
            // callers only as DBException.
            throw new DBException(e);
        }
        finally
        {
            close(null, ps, null);
        }
        return result;
    }

    /**
     * Single-day, single-parameter form of the range lookup above, with the same columns and
     * mapping. Rows come back as a flat list in database order, and the list is empty when nothing
     * matches.
     */
    public List<QuotaCacheDetail> findTsdbQuotaCacheDetailsByDay(Connection conn,MDLevel level,
                                                            int dataYmd,TSDBSamplingParam param){


        PreparedStatement ps = null;
        StringBuilder sql = null;

        List<QuotaCacheDetail> infos = new ArrayList<QuotaCacheDetail>();

        sql = new StringBuilder(
                "SELECT id,dateymd,category,contract,filepath,filesize "
                        + "FROM QUOTA_CACHE_DETAIL_tsdb "
                        + "WHERE level=? AND contract=? AND samplingPeriod=? AND samplingNo=? AND dateymd=?");
        try{
            ps = conn.prepareStatement(sql.toString());

            int index = 1;

            ps.setString(index++, level.toString());
            ps.setString(index++, param.getContract());
            ps.setString(index++, param.getPeriod());
            ps.setInt(index++, param.getNo());
            ps.setInt(index++, dataYmd);

            ResultSet rs = ps.executeQuery();

            while (rs.next()){
               QuotaCacheDetail info = new QuotaCacheDetail();
               info.setId(rs.getString("id"));
               info.setLevel(level);
               info.setDateYmd(rs.getInt("dateymd"));
               info.setCategory(rs.getString("category"));
               info.setContract(rs.getString("contract"));
               info.setFilePath(rs.getString("filepath"));
               info.setFileSize(rs.getLong("filesize"));

               infos.add(info);
            }
        }catch(Throwable th){
            throw new DBException(th);
        }
        finally{
            close(null, ps, null);
        }

        return infos;
    }

    /**
     *
     * 功能描述：返回前count个的结算价
     */
    public Map<String, Double> findTsdbTopQuotaCacheDetailCloseByTime(Connection conn,
                                                                      String category,
                                                                      int count,
                                                                      String level,
                                                                      int startYmd,
                                                                      int endYmd)
    {
        // A ConcurrentHashMap rejects null values, but getDouble yields 0 for SQL NULL, so a put
        // never receives null.
        Map<String, Double> result = new ConcurrentHashMap<String, Double>();

        PreparedStatement ps = null;
        ResultSet rs = null;

        try
        {
            // Rows arrive newest endTime first, and rows with equal endTime arrive highest endvol
            // first. The loop relies on this order to rank the rows within a day and to walk the
            // months downward.
            ps = conn.prepareStatement("SELECT dateymd, close FROM quota_cache_detail_tsdb WHERE category =? AND level = ? AND dateymd BETWEEN ? AND ? ORDER BY endTime DESC, endvol DESC;");

            int index = 1;
            ps.setString(index++, category);
            ps.setString(index++, level);
            ps.setInt(index++, startYmd);
            ps.setInt(index++, endYmd);

            rs = ps.executeQuery();

            // The MAX_VALUE sentinels mean that no month is finished and no day has been seen yet,
            // so the first row passes both comparisons.
            int lastDateYm = Integer.MAX_VALUE;
            int lastDateYmd = Integer.MAX_VALUE;

            // Holds the close prices collected so far for the current day, in ranking order.
            List<Double> close = new ArrayList<Double>();
            while (rs.next())
            {

                int dateYmd = rs.getInt("dateymd");
                int dateYm = dateYmd / 100;

                // After a month has produced its value, lastDateYm equals that month, so its
                // remaining rows are skipped until an earlier month appears.
                if (dateYm < lastDateYm)
                {
                    close.add(rs.getDouble("close"));

                    // A new day starts here. If the previous day collected fewer than count
                    // closes, the list is cut to only the row just added, so a rank never spans
                    // two days. The MAX_VALUE test spares the very first row.
                    if (dateYmd < lastDateYmd)
                    {
                        // 有可能不够n个数的，则返回最后一个值
                        if (close.size() - 1 < count && lastDateYmd != Integer.MAX_VALUE)
                        {
                            double lastValue = close.get(close.size() - 1);
                            close.clear();
                            close.add(lastValue);
                        }

                        lastDateYmd = dateYmd;
                    }

                    // Example with count 2: if 20240329 holds rows c1, c2, c3, then c2 fills the
                    // list and becomes the March value, and c3 is skipped. If instead 20240329
                    // holds only c1 and 20240328 holds d1, d2, then d1 resets the list to [d1] and
                    // d2 becomes the March value. A month that never reaches count rows on one day
                    // gets no entry. Count must be at least 1, because with 0 the first row
                    // reaches get(-1), which throws and surfaces as DBException.
                    if (close.size() >= count)
                    {
                        // The key joins the month, '#', the category, a fixed label and count, for
                        // example 202403#<category><label>2.
                        result.put(dateYm+ "#" + category + "主力" + count, close.get(count - 1));
                        close.clear();
                        // Setting both marks mark the month as done. The next month's first row is
                        // then seen as a new day and starts a fresh list.
                        lastDateYm = dateYm;
                        lastDateYmd = dateYmd;
                    }

                }
            }
        }
        catch (Throwable e)
        {
            throw new DBException(e);
        }
        finally
        {
            close(null, ps, rs);
        }

        return result;
    }

    /**
     * 取指定时间段内每个月的最后一条价格
     */
    public Map<String , Double> findTsdbQuotaCacheDetailCloseByTime(Connection conn, String contract, String level, int startYmd, int endYmd)
    {
        Map<String, Double> result = new ConcurrentHashMap<String, Double>();

        PreparedStatement ps = null;
        ResultSet rs = null;

        try
        {
            // Ordering by endTime DESC alone makes the first row of each month its latest row, and
            // that is the only row the loop keeps.
            ps = conn.prepareStatement("SELECT dateymd, close FROM quota_cache_detail_tsdb WHERE contract =? AND level = ? AND dateymd BETWEEN ? AND ? ORDER BY endTime DESC;");

            int index = 1;
            ps.setString(index++, contract);
            ps.setString(index++, level);
            ps.setInt(index++, startYmd);
            ps.setInt(index++, endYmd);

            rs = ps.executeQuery();

            // flag lets the first row through unconditionally; otherwise lastDateYm starting at 0
            // would reject every row, since no month is below 0.
            boolean flag = true;
            int lastDateYm = 0;
            while (rs.next())
            {

                int dateYmd = rs.getInt("dateymd");
                int dateYm = dateYmd / 100;

                if (flag)
                {
                    result.put(dateYm + "#" + contract, rs.getDouble("close"));
                    lastDateYm = dateYm;
                    flag = false;
                }
                else
                {
                    // Only strictly earlier months are recorded. Example: rows 20240329 (5.1),
                    // 20240328 (5.0) and 20240229 (4.8) give 202403#<contract> -> 5.1 and
                    // 202402#<contract> -> 4.8. An empty result set gives an empty map.
                    if (dateYm < lastDateYm)
                    {
                        result.put(dateYm + "#" + contract, rs.getDouble("close"));
                        lastDateYm = dateYm;
                    }
                }
            }
        }
        catch (Throwable e)
        {
            throw new DBException(e);
        }
        finally
        {
            close(null, ps, rs);
        }

        return result;
    }

    /**
     * Deletes the rows matching each detail's level, contract, day, sampling period and sampling
     * number as one batch. It returns the inherited count helper applied to the batch's update
     * counts. An empty list queues nothing.
     */
    public int removeQuotaCacheDetails(Connection conn,
                                       List<TSDBQuotaCacheDetail> fileSeries)
    {
        PreparedStatement ps = null;
        String sql =
            "DELETE FROM quota_cache_detail_tsdb WHERE level=? AND contract=? AND dateYmd=? AND samplingPeriod=? AND samplingNo=?";

        try
        {
            ps = conn.prepareStatement(sql);

            for (TSDBQuotaCacheDetail fileInfo : fileSeries)
            {
                // Restarted for each element because every batched entry binds all five
                // placeholders from the first one.
                int index = 1;
                ps.setString(index++, fileInfo.getLevel().toString());
                ps.setString(index++, fileInfo.getContract());
                ps.setInt(index++, fileInfo.getDateYmd());
                ps.setString(index++, fileInfo.getSamplingPeriod());
                ps.setInt(index++, fileInfo.getSamplingNo());

                // Each element queues one DELETE, and nothing reaches the database until
                // executeBatch.
                ps.addBatch();
            }

            return count(ps.executeBatch());
        }
        catch (Throwable e)
        {
            throw new DBException(e);
        }
        finally
        {
            close(null, ps, null);
        }
    }

    /**
     * Removes all sampling periods and numbers of one contract and level for each listed day, with
     * one batched DELETE per date. A duplicated date simply matches no rows the second time.
     */
    public int removeQuotaCacheDetailOne(Connection conn, String level,
                                         String contract, List<Integer> dateYmds)
    {
        PreparedStatement ps = null;
        String sql =
            "DELETE FROM quota_cache_detail_tsdb WHERE level=? AND contract=? AND dateYmd=?";

        try
        {
            ps = conn.prepareStatement(sql);

            for (int dateYmd : dateYmds)
            {
                int index = 1;
                ps.setString(index++, level);
                ps.setString(index++, contract);
                ps.setInt(index++, dateYmd);

                ps.addBatch();
            }

            return count(ps.executeBatch());
        }
        catch (Throwable e)
        {
            throw new DBException(e);
        }
        finally
        {
            close(null, ps, null);
        }
    }

    /**
     * Deletes every row of one level in a single statement and returns the number of rows removed.
     */
    public int clearQuotaCacheDetails(Connection conn, MDLevel level)
    {
        PreparedStatement ps = null;
        String sql = "DELETE FROM quota_cache_detail_tsdb WHERE level=?";

        try
        {
            ps = conn.prepareStatement(sql);

            int index = 1;
            ps.setString(index++, level.toString());

            return ps.executeUpdate();
        }
        catch (Throwable e)
        {
            throw new DBException(e);
        }
        finally
        {
            close(null, ps, null);
        }
    }

    /**
     * Inserts all details in one batch. The id column receives a literal null, so the 22
     * placeholders start at level, and the setters must stay in the same order as the column list.
     * The three timestamps are built through getTime, so a null start, end or modify time throws
     * and fails the whole call as DBException.
     */
    public int saveQuotaCacheDetails(Connection conn,
                                     List<TSDBQuotaCacheDetail> fileSeries)
    {
        PreparedStatement ps = null;
        String sql =
            "INSERT INTO quota_cache_detail_tsdb(id,level,type,exchange,category_org,category,contract,dateYmd,samplingPeriod,samplingNo,startTime,endTime,high,low,open,close,"
                + "startPos,endPos,startVol,endVol,filePath,fileSize,fileModifyTime) "
                + "VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        try
        {
            ps = conn.prepareStatement(sql);

            for (TSDBQuotaCacheDetail fileInfo : fileSeries)
            {
                int index = 1;
                ps.setString(index++, fileInfo.getLevel().toString());
                ps.setString(index++, fileInfo.getType().toString());
                ps.setString(index++, fileInfo.getExchange());
                ps.setString(index++, fileInfo.getCategoryOrg());
                ps.setString(index++, fileInfo.getCategory());
                ps.setString(index++, fileInfo.getContract());
                ps.setInt(index++, fileInfo.getDateYmd());
                ps.setString(index++, fileInfo.getSamplingPeriod());
                ps.setInt(index++, fileInfo.getSamplingNo());
                ps.setTimestamp(index++,
                                new Timestamp(fileInfo.getStartTime().getTime()));
                ps.setTimestamp(index++,
                                new Timestamp(fileInfo.getEndTime().getTime()));
                ps.setDouble(index++, fileInfo.getHigh());
                ps.setDouble(index++, fileInfo.getLow());
                ps.setDouble(index++, fileInfo.getOpen());
                ps.setDouble(index++, fileInfo.getClose());
                // The startPos/endPos columns take the position volumes and the startVol/endVol
                // columns take the deal volumes, and the readers below map them back the same way.
                ps.setInt(index++, fileInfo.getStartPosVol());
                ps.setInt(index++, fileInfo.getEndPosVol());
                ps.setInt(index++, fileInfo.getStartDealVol());
                ps.setInt(index++, fileInfo.getEndDealVol());
                ps.setString(index++, fileInfo.getFilePath());
                ps.setLong(index++, fileInfo.getFileSize());
                ps.setTimestamp(index++,
                                new Timestamp(fileInfo.getFileModifyTime().getTime()));

                ps.addBatch();
            }

            return count(ps.executeBatch());
        }
        catch (Throwable e)
        {
            throw new DBException(e);
        }
        finally
        {
            close(null, ps, null);
        }
    }

    /**
     * Fetches the row identified by level, contract, day, sampling period and sampling number. It
     * returns null when no row matches and uses only the first row if several match.
     */
    public TSDBQuotaCacheDetail findTsdbQuotaCacheDetailBySampling(Connection conn,
                                                                   MDLevel level,
                                                                   String contract,
                                                                   int dateYmd,
                                                                   String samplingPeriod,
                                                                   int samplingNo)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql =
            "SELECT id,level,type,exchange,category_org,category,contract,dateYmd,samplingPeriod,samplingNo,startTime,endTime,high,low,open,close,"
                + "startPos,endPos,startVol,endVol,filePath,fileSize,fileModifyTime "
                + "FROM quota_cache_detail_tsdb "
                + "WHERE level=? AND contract=? AND dateYmd=? AND samplingPeriod=? AND samplingNo=?";

        TSDBQuotaCacheDetail fileInfo = null;

        try
        {
            ps = conn.prepareStatement(sql);

            int index = 1;
            ps.setString(index++, level.toString());
            ps.setString(index++, contract);
            ps.setInt(index++, dateYmd);
            ps.setString(index++, samplingPeriod);
            ps.setInt(index++, samplingNo);

            rs = ps.executeQuery();
            if (rs.next())
            {
                fileInfo = new TSDBQuotaCacheDetail();
                fileInfo.setId(rs.getString("id"));
                // valueOf throws on text that is not a constant name, so a stored level or type
                // must equal its enum constant's name; otherwise the call fails as DBException.
                fileInfo.setLevel(MDLevel.valueOf(rs.getString("level")));
                fileInfo.setType(ContType.valueOf(rs.getString("type")));
                fileInfo.setExchange(rs.getString("exchange"));
                fileInfo.setCategoryOrg(rs.getString("category_org"));
                fileInfo.setCategory(rs.getString("category"));
                fileInfo.setContract(rs.getString("contract"));
                fileInfo.setDateYmd(rs.getInt("dateYmd"));
                fileInfo.setSamplingPeriod(rs.getString("samplingPeriod"));
                fileInfo.setSamplingNo(rs.getInt("samplingNo"));
                fileInfo.setStartTime(rs.getTimestamp("startTime"));
                fileInfo.setEndTime(rs.getTimestamp("endTime"));
                fileInfo.setHigh(rs.getDouble("high"));
                fileInfo.setLow(rs.getDouble("low"));
                fileInfo.setOpen(rs.getDouble("open"));
                fileInfo.setClose(rs.getDouble("close"));
                fileInfo.setStartPosVol(rs.getInt("startPos"));
                fileInfo.setEndPosVol(rs.getInt("endPos"));
                fileInfo.setStartDealVol(rs.getInt("startVol"));
                fileInfo.setEndDealVol(rs.getInt("endVol"));
                fileInfo.setFilePath(rs.getString("filePath"));
                fileInfo.setFileSize(rs.getLong("fileSize"));
                fileInfo.setFileModifyTime(rs.getTimestamp("fileModifyTime"));
            }
            return fileInfo;
        }
        catch (Throwable e)
        {
            throw new DBException(e);
        }
        finally
        {
            close(null, ps, rs);
        }
    }

    /**
     * Range lookup driven by a QuotaRange, filtering on level, contract and sampling period over
     * inclusive dates. There is no sampling-number filter, so rows of every sampling number come
     * back. samplingPeriod is stored into the object's period field, and samplingNo is not read.
     */
    public List<QuotaCacheDetail> findTsdbQuotaCacheDetailsByDate(Connection conn,
                                                                  QuotaRange quotaRange)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql =
            "SELECT id,level,type,exchange,category_org,category,contract,dateYmd,samplingPeriod,startTime,endTime,high,low,open,close,"
                + "startPos,endPos,startVol,endVol,filePath,fileSize,fileModifyTime "
                + "FROM quota_cache_detail_tsdb "
                + "WHERE level=? AND contract=? AND samplingPeriod=? AND dateYmd BETWEEN ? AND ?";

        List<QuotaCacheDetail> fileInfos = new ArrayList<QuotaCacheDetail>();

        try
        {
            ps = conn.prepareStatement(sql);

            int index = 1;
            ps.setString(index++, quotaRange.getLevel().toString());
            ps.setString(index++, quotaRange.getContract());
            ps.setString(index++, quotaRange.getPeriod());
            ps.setInt(index++, quotaRange.getStartYmd());
            ps.setInt(index++, quotaRange.getEndYmd());

            rs = ps.executeQuery();
            while (rs.next())
            {
                QuotaCacheDetail fileInfo = new QuotaCacheDetail();
                fileInfo.setId(rs.getString("id"));
                fileInfo.setLevel(MDLevel.valueOf(rs.getString("level")));
                fileInfo.setType(ContType.valueOf(rs.getString("type")));
                fileInfo.setExchange(rs.getString("exchange"));
                fileInfo.setCategoryOrg(rs.getString("category_org"));
                fileInfo.setCategory(rs.getString("category"));
                fileInfo.setContract(rs.getString("contract"));
                fileInfo.setDateYmd(rs.getInt("dateYmd"));
                fileInfo.setPeriod(rs.getString("samplingPeriod"));
                fileInfo.setStartTime(rs.getTimestamp("startTime"));
                fileInfo.setEndTime(rs.getTimestamp("endTime"));
                fileInfo.setHigh(rs.getDouble("high"));
                fileInfo.setLow(rs.getDouble("low"));
                fileInfo.setOpen(rs.getDouble("open"));
                fileInfo.setClose(rs.getDouble("close"));
                fileInfo.setStartPosVol(rs.getInt("startPos"));
                fileInfo.setEndPosVol(rs.getInt("endPos"));
                fileInfo.setStartDealVol(rs.getInt("startVol"));
                fileInfo.setEndDealVol(rs.getInt("endVol"));
                fileInfo.setFilePath(rs.getString("filePath"));
                fileInfo.setFileSize(rs.getLong("fileSize"));
                fileInfo.setFileModifyTime(rs.getTimestamp("fileModifyTime"));

                fileInfos.add(fileInfo);
            }
            return fileInfos;
        }
        catch (Throwable e)
        {
            throw new DBException(e);
        }
        finally
        {
            close(null, ps, rs);
        }
    }

    /**
     * Lists every detail row for one level, contract and day, regardless of sampling. Here level
     * arrives as text and is bound exactly as given, unlike the MDLevel overloads, which call
     * toString.
     */
    public List<QuotaCacheDetail> findTsdbQuotaCacheDetails(Connection conn,
                                                       String level,
                                                       String contract,
                                                       int dateYmd)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql =
            "SELECT id,level,type,exchange,category_org,category,contract,dateYmd,period,startTime,endTime,high,low,open,close,"
                + "startPos,endPos,startVol,endVol,filePath,fileSize,fileModifyTime "
                + "FROM quota_cache_detail_tsdb "
                + "WHERE level=? AND contract=? AND dateYmd=?";

        List<QuotaCacheDetail> fileInfos = new ArrayList<QuotaCacheDetail>();

        try
        {
            ps = conn.prepareStatement(sql);

            int index = 1;
            ps.setString(index++, level);
            ps.setString(index++, contract);
            ps.setInt(index++, dateYmd);

            rs = ps.executeQuery();
            while (rs.next())
            {
                QuotaCacheDetail fileInfo = new QuotaCacheDetail();
                fileInfo.setId(rs.getString("id"));
                fileInfo.setLevel(MDLevel.valueOf(rs.getString("level")));
                fileInfo.setType(ContType.valueOf(rs.getString("type")));
                fileInfo.setExchange(rs.getString("exchange"));
                fileInfo.setCategoryOrg(rs.getString("category_org"));
                fileInfo.setCategory(rs.getString("category"));
                fileInfo.setContract(rs.getString("contract"));
                fileInfo.setDateYmd(rs.getInt("dateYmd"));
                fileInfo.setPeriod(rs.getString("period"));
                fileInfo.setStartTime(rs.getTimestamp("startTime"));
                fileInfo.setEndTime(rs.getTimestamp("endTime"));
                fileInfo.setHigh(rs.getDouble("high"));
                fileInfo.setLow(rs.getDouble("low"));
                fileInfo.setOpen(rs.getDouble("open"));
                fileInfo.setClose(rs.getDouble("close"));
                fileInfo.setStartPosVol(rs.getInt("startPos"));
                fileInfo.setEndPosVol(rs.getInt("endPos"));
                fileInfo.setStartDealVol(rs.getInt("startVol"));
                fileInfo.setEndDealVol(rs.getInt("endVol"));
                fileInfo.setFilePath(rs.getString("filePath"));
                fileInfo.setFileSize(rs.getLong("fileSize"));
                fileInfo.setFileModifyTime(rs.getTimestamp("fileModifyTime"));

                fileInfos.add(fileInfo);
            }
            return fileInfos;
        }
        catch (Throwable e)
        {
            throw new DBException(e);
        }
        finally
        {
            close(null, ps, rs);
        }
    }

    /**
     * Loads only the id, path and size of every row, which is what updateFilePath needs since it
     * keys on id. The other fields of each object are left unset.
     */
    public List<QuotaCacheDetail> findAllTsdbQuotaCacheDetails(Connection conn)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql =
            "SELECT id,filePath,fileSize FROM quota_cache_detail_tsdb";

        List<QuotaCacheDetail> fileInfos = new ArrayList<QuotaCacheDetail>();

        try
        {
            ps = conn.prepareStatement(sql);

            rs = ps.executeQuery();
            while (rs.next())
            {
                QuotaCacheDetail fileInfo = new QuotaCacheDetail();
                fileInfo.setId(rs.getString("id"));
                fileInfo.setFilePath(rs.getString("filePath"));
                fileInfo.setFileSize(rs.getLong("fileSize"));

                fileInfos.add(fileInfo);
            }
            return fileInfos;

        }
        catch (Throwable e)
        {
            throw new DBException(e);
        }
        finally
        {
            close(null, ps, rs);
        }
    }

    /**
     * Same id/path/size projection as the full scan, restricted to one level.
     */
    public List<QuotaCacheDetail> findTsdbQuotaCacheDetailsByLevel(Connection conn,
                                                               MDLevel level)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql =
            "SELECT id,filePath,fileSize FROM quota_cache_detail_tsdb WHERE level = ?";

        List<QuotaCacheDetail> fileSeries = new ArrayList<QuotaCacheDetail>();

        try
        {
            ps = conn.prepareStatement(sql);
            ps.setString(1, level.toString());
            rs = ps.executeQuery();
            while (rs.next())
            {
                QuotaCacheDetail fileInfo = new QuotaCacheDetail();
                fileInfo.setId(rs.getString("id"));
                fileInfo.setFilePath(rs.getString("filePath"));
                fileInfo.setFileSize(rs.getLong("fileSize"));

                fileSeries.add(fileInfo);
            }
            return fileSeries;
        }
        catch (Throwable e)
        {
            throw new DBException(e);
        }
        finally
        {
            close(null, ps, rs);
        }
    }

    /**
     * Same id/path/size projection, filtered on level, contract, sampling period and sampling
     * number. It returns an empty list when nothing matches.
     */
    public List<QuotaCacheDetail> findTsdbQuotaCacheDetailsByMoreConditions(Connection conn,
                                                                MDLevel level,
                                                                String contract,
                                                                String period,
                                                                int num){
        List<QuotaCacheDetail> fileSeries = new ArrayList<QuotaCacheDetail>();

        PreparedStatement ps = null;
        ResultSet rs = null;

        String sql = "SELECT id,filePath,fileSize FROM quota_cache_detail_tsdb WHERE level=? AND contract=? AND samplingperiod=? AND samplingNo =?";

        try
        {
            ps = conn.prepareStatement(sql);

            int index = 1;

            ps.setString(index++, level.toString());
            ps.setString(index++, contract);
            ps.setString(index++, period);
            ps.setInt(index++,num);

            rs = ps.executeQuery();

            while (rs.next())
            {
                QuotaCacheDetail fileInfo = new QuotaCacheDetail();
                fileInfo.setId(rs.getString("id"));
                fileInfo.setFilePath(rs.getString("filePath"));
                fileInfo.setFileSize(rs.getLong("fileSize"));

                fileSeries.add(fileInfo);
            }

            return fileSeries;
        }
        catch (Throwable e)
        {
            throw new DBException(e);
        }
        finally
        {
            close(null, ps, rs);
        }
    }

    /**
     * Rewrites the filePath of the row whose id equals fileInfo's id and returns the number of
     * affected rows, which is 0 when the id is absent. Objects from the id/path/size loaders above
     * carry both values it reads.
     */
    public int updateFilePath(Connection conn, QuotaCacheDetail fileInfo)
    {
        PreparedStatement ps = null;
        String sql =
            "UPDATE quota_cache_detail_tsdb SET filePath=? WHERE id=?";

        try
        {
            ps = conn.prepareStatement(sql);
            ps.setString(1, fileInfo.getFilePath());
            ps.setString(2, fileInfo.getId());
            return ps.executeUpdate();
        }
        catch (Throwable e)
        {
            throw new DBException(e);
        }
        finally
        {
            close(null, ps, null);
        }
    }

}
