/*
 * Parses an orderStatus line and stores a status record against the tracked order, stamped with
 * the handling time. The order stays tracked, so one order can collect many status records.
 */
package com.lanlazo.studio.history.handler;

import com.lanlazo.studio.history.entity.HisOrder;
import com.lanlazo.studio.history.entity.HisOrderStatusResult;
import com.lanlazo.studio.history.entity.StudioHisStrategyContext;

import java.util.Date;

public class StudioOrderStatusHandler extends StudioAbstractLogHandler
{
    public void process( StudioHisStrategyContext context, HisOrderStatusResult statusResult, String strategyId )
        throws Exception
    {
        HisOrder order = context.getOrder( statusResult.getLocalID() );

        if( order == null )
        {
            return;
        }
        // 回报中带有报单号时更新订单的报单号
        if( statusResult.getOrderCode() != null && ! statusResult.getOrderCode().equals( "" ) )
            order.setOrderCode( statusResult.getOrderCode() );
        statusResult.setOrder( order );
        statusResult.setDate( new Date() );

        getHisStrategyLogic().createOrderStatus( statusResult );
    }

    // 格式: orderStatus|策略Id|localId,orderCode,状态
    @Override
    public void process( StudioHisStrategyContext context, String line, String[] split ) throws Exception
    {
        String[] strs = line.split( "\\|" );
        String strategyId = strs[ 1 ];
        strs = strs[ 2 ].split( "\\," );

        HisOrderStatusResult statusResult = new HisOrderStatusResult();

        statusResult.setLocalID( strs[ 0 ] );
        statusResult.setOrderCode( strs[ 1 ] );
        statusResult.setStatus( strs[ 2 ] );

        process( context, statusResult, strategyId );
    }
}
