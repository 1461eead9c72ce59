/*
 * Parses an orderDetail line into a new HisOrder and, if its strategy is already known, links the
 * two. The order is then tracked in the context and stored. Tracking is what later status, deal,
 * cancel, error and profit lines look up by local id, so the strategy line must come before the
 * order line.
 */
package com.lanlazo.studio.history.handler;

import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.history.entity.HisContract;
import com.lanlazo.studio.history.entity.HisOrder;
import com.lanlazo.studio.history.entity.HisStrategy;
import com.lanlazo.studio.history.entity.StudioHisStrategyContext;
import com.lanlazo.studio.history.util.TimeConvertUtil;

public class StudioOrderDetailHandler extends StudioAbstractLogHandler
{
    public void process( StudioHisStrategyContext context, HisOrder order, String strategyId ) throws Exception
    {
        HisStrategy strategy = context.getStrategy( strategyId );
        // An order whose strategy id is not in the context is dropped without being tracked or
        // stored.
        if( strategy == null )
            return;
        order.setStrategy( strategy );

        // The order is tracked before it is stored.
        context.addOrder( order );
        getHisStrategyLogic().createOrder( order );
    }

    // 格式: orderDetail|策略Id|以逗号分隔的订单字段
    @Override
    public void process( StudioHisStrategyContext context, String line, String[] split ) throws Exception
    {
        String[] strs = line.split( "\\|" );
        String strategyId = strs[ 1 ];

        // Fields 0 to 21 are read, except 8, 11 and 12, so the split must yield at least 22 parts.
        strs = StringUtil.filterTail( strs[ 2 ], "," ).split( "," );

        HisOrder order = new HisOrder();
        order.setLocalID( strs[ 0 ] );

        // An empty order code falls back to the local id; a later status line carrying a code
        // replaces it.
        if( strs[ 1 ].equals( "" ) )
            order.setOrderCode( order.getLocalID() );
        else
            order.setOrderCode( strs[ 1 ] );
        order.setContractCode( strs[ 2 ] );
        order.setDirection( Integer.parseInt( strs[ 3 ] ) );
        order.setOcType( Integer.parseInt( strs[ 4 ] ) );
        order.setStatus( strs[ 5 ] );
        order.setPrice( Double.parseDouble( strs[ 6 ] ) );
        order.setInputVol( Integer.parseInt( strs[ 7 ] ) );
        order.setDealVol( Integer.parseInt( strs[ 9 ] ) );
        order.setDate( TimeConvertUtil.parseOfyyyyMMddHHmmssSSS( strs[ 10 ] ) );
        order.setAccountID( strs[ 13 ] );
        order.setMarketDate( TimeConvertUtil.parseOfyyyyMMddHHmmssSSS( strs[ 14 ] ) );

        order.setHedgeFlag( strs[ 15 ] );
        order.setOrderType( strs[ 16 ] );
        order.setOrderAttribute( strs[ 17 ] );
        order.setStopPrice( Double.parseDouble( strs[ 18 ] ) );
        order.setDeclareFlag( strs[ 19 ] );
        order.setOrderCategory( strs[ 20 ] );
        order.setSubStrategyID( strs[ 21 ] );
        // A first prefix token other than "real" is kept as the order's remark.
        if( split != null && split.length > 0 )
            if( ! "real".equals( split[ 0 ] ) )
                order.setRemark( split[ 0 ] );

        process( context, order, strategyId );

    }

    /**
     * Returns the trading account of the first contract whose code matches, or null when none
     * does.
     */
    private String findAccountID( HisStrategy strategy, String contractCode )
    {
        for( HisContract contract : strategy.getContracts() )
        {
            if( contract.getContractCode().equals( contractCode ) )
            {
                return contract.getTsAccountID();
            }
        }
        return null;
    }
}
