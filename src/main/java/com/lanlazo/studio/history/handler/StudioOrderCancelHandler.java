/*
 * Parses a cancelOrder line into a cancel result. If the order is still tracked in the context, it
 * marks the order status "5", stores the cancel and the updated order, and stops tracking it.
 */
package com.lanlazo.studio.history.handler;

import com.lanlazo.studio.history.entity.HisOrder;
import com.lanlazo.studio.history.entity.HisOrderCancelResult;
import com.lanlazo.studio.history.entity.StudioHisStrategyContext;
import com.lanlazo.studio.history.util.TimeConvertUtil;

public class StudioOrderCancelHandler extends StudioAbstractLogHandler
{
    public void process( StudioHisStrategyContext context, HisOrderCancelResult cancelResult, String strategyId ) throws Exception
    {
        // An unknown or already removed local id drops the cancel, and nothing is stored.
        HisOrder order = context.getOrder( cancelResult.getLocalID() );
        if( order == null )
            return;
        order.setStatus( "5" );
        cancelResult.setOrder( order );

        getHisStrategyLogic().createOrderCancel( cancelResult );
        getHisStrategyLogic().updateOrder( order );

        // Removal comes after both writes, so later lines for this local id find no order and are
        // ignored.
        context.removeOrder( cancelResult.getLocalID() );
    }

    // 格式: cancelOrder|策略Id|localId,dealVol,currVol,yyyyMMdd
    @Override
    public void process( StudioHisStrategyContext context, String line, String[] split ) throws Exception
    {
        String[] strs = line.split( "\\|" );
        String strategyId = strs[ 1 ];

        strs = strs[ 2 ].split( "\\," );

        HisOrderCancelResult cancelResult = new HisOrderCancelResult();
        cancelResult.setLocalID( strs[ 0 ] );
        // Both volumes must be integers, otherwise Integer.parseInt throws before anything is
        // stored.
        cancelResult.setDealVol( Integer.parseInt( strs[ 1 ] ) );
        cancelResult.setCurrVol( Integer.parseInt( strs[ 2 ] ) );
        cancelResult.setDate( TimeConvertUtil.parseAndAddyyyyMMdd( strs[ 3 ] ) );

        process( context, cancelResult, strategyId );
    }
}
