/*
 * Parses an orderError line and stores the error against the tracked order. It then stops tracking
 * that order, so later lines for its local id are ignored.
 */
package com.lanlazo.studio.history.handler;

import com.lanlazo.studio.history.entity.HisOrder;
import com.lanlazo.studio.history.entity.HisOrderErrorResult;
import com.lanlazo.studio.history.entity.StudioHisStrategyContext;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StudioOrderErrorHandler extends StudioAbstractLogHandler
{
    @SuppressWarnings( "unused" )
    private static final Log log = LogFactory.getLog( StudioOrderErrorHandler.class );

    public void process( StudioHisStrategyContext context, HisOrderErrorResult errorResult, String strategyId )
        throws Exception
    {
        HisOrder order = context.getOrder( errorResult.getLocalID() );
        // Errors for orders not in the context are dropped with nothing stored.
        if( order == null )
        {
            return;
        }
        errorResult.setOrder( order );
        getHisStrategyLogic().createOrderError( errorResult );
        // Error ids "25" and "26" store only the error record and leave the order's status
        // unchanged. Any other id sets status "z" and writes the order back. Both cases remove the
        // order below.
        if( ! "26".equals( errorResult.getErrorId() ) && ! "25".equals( errorResult.getErrorId() ) )
        {
            order.setStatus( "z" );
            getHisStrategyLogic().updateOrder( order );
        }

        context.removeOrder( errorResult.getLocalID() );
    }

    // 格式: orderError|策略Id|localId,错误号,错误信息
    @Override
    public void process( StudioHisStrategyContext context, String line, String[] split ) throws Exception
    {
        String[] strs = line.split( "\\|" );
        String strategyId = strs[ 1 ];

        HisOrderErrorResult errorResult = new HisOrderErrorResult();
        // Only the first three parts are read, so the message ends at its first comma.
        strs = strs[ 2 ].split( ",", 10 );
        errorResult.setLocalID( strs[ 0 ] );
        errorResult.setErrorId( strs[ 1 ] );
        errorResult.setErrorMsg( strs[ 2 ] );
        // The error time is when the line is handled, not a time carried in the line.
        errorResult.setDate( new Date() );

        process( context, errorResult, strategyId );
    }
}
