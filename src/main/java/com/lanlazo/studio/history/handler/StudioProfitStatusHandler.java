/*
 * Parses a profit line and stores profit and status for a known strategy, attaching the result to
 * the matching order when it is tracked. The incoming status drives what happens. Status 5 stops
 * tracking the strategy and all its orders, 4 records a start, and 15 records stop times. Only
 * after that branch is the strategy's status replaced and the profit stored.
 */
package com.lanlazo.studio.history.handler;

import com.lanlazo.stp.util.MathUtil;
import com.lanlazo.studio.history.entity.HisOrder;
import com.lanlazo.studio.history.entity.HisProfitStatus;
import com.lanlazo.studio.history.entity.HisStrategy;
import com.lanlazo.studio.history.entity.StudioHisStrategyContext;
import com.lanlazo.studio.history.util.IdGenerator;
import com.lanlazo.studio.history.util.TimeConvertUtil;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StudioProfitStatusHandler extends StudioAbstractLogHandler
{
    private static final Log log = LogFactory.getLog( StudioProfitStatusHandler.class );

    public void process( StudioHisStrategyContext context, HisProfitStatus profitStatus, String strategyId )
        throws Exception
    {
        HisStrategy strategy = context.getStrategy( strategyId );
        // Lines for unknown or already removed strategies are ignored.
        if( strategy == null )
        {
            return;
        }

        // The local id need not match a tracked order; the profit is still stored for the
        // strategy.
        HisOrder order = context.getOrder( profitStatus.getLocalID() );
        if( order != null )
        {
            order.setProfitStatus( profitStatus );
        }

        profitStatus.setStrategy( strategy );
        int strategyStatus = profitStatus.getStrategyStatus();

        Date currTime = new Date();

        // The branches compare against the strategy's previous status, which is why setStatus
        // comes after the switch.
        switch( strategyStatus )
        {
            // After this, later lines for the strategy and its orders find nothing in the context,
            // though this line's profit is still stored below.
            case 5:
                context.removeStrategy( strategyId );
                context.removeOrdersByStrategyId( strategyId );
                break;
            case 4:
                // The start time is kept when the previous status was 4, 6 or 7, and reset
                // otherwise. For example, moving from 15 to 4 resets it.
                if( strategy.getStatus() != 6 && strategy.getStatus() != 7 && strategy.getStatus() != 4 )
                    strategy.setStartTime( currTime );
                // A strategy stopped with 15 and started again gets a new dbid and create time and
                // cleared stop times, so each run becomes its own record.
                if( strategy.getStatus() == 15 )
                {
                    // 从停止状态重新启动时新建一条策略记录
                    strategy.setDbid( IdGenerator.nextId() );
                    strategy.setCreateTime( currTime );
                    strategy.setStopTime( null );
                    strategy.setMarketStopTime( null );
                    getHisStrategyLogic().createHisStrategy( strategy );
                }
                else
                {
                    getHisStrategyLogic().updateHisStrategyTimes( strategy );
                }
                break;
            case 15:// 更新停止时间
                strategy.setStopTime( new Date() );
                strategy.setMarketStopTime( profitStatus.getMarketDate() );
                getHisStrategyLogic().updateHisStrategyTimes( strategy );
                break;
            default:
        }

        strategy.setStatus( strategyStatus );
        // Only the stored money goes through MathUtil.round2; the raw parsed value is replaced.
        profitStatus.setCloseProfitMoney( MathUtil.round2( profitStatus.getCloseProfitMoney() ) );
        getHisStrategyLogic().createProfitAndStatus( strategy, profitStatus );
    }

    // 格式: profit|策略Id|状态|平仓盈亏|localId|行情时间
    @Override
    public void process( StudioHisStrategyContext context, String line, String[] split ) throws Exception
    {
        String[] strs = line.split( "\\|" );
        HisProfitStatus profitStatus = new HisProfitStatus();
        String strategyId = strs[ 1 ];
        profitStatus.setStrategyStatus( Integer.parseInt( strs[ 2 ] ) );
        profitStatus.setCloseProfitMoney( Double.parseDouble( strs[ 3 ] ) );
        profitStatus.setLocalID( strs[ 4 ] );
        profitStatus.setDate( new Date() );
        profitStatus.setMarketDate( TimeConvertUtil.parseOfyyyyMMddHHmmssSSS( strs[ 5 ] ) );

        process( context, profitStatus, strategyId );

    }
}
