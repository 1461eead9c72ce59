/*
 * Parses an orderDealDetail line into a deal result and applies it to the tracked order. The deal
 * is stored with the order's direction, open/close type and account, and the order's
 * volume-weighted average price and dealt volume are then advanced in memory. Only when the dealt
 * volume reaches the input volume is the order written back with status "0" and dropped from the
 * context.
 */
package com.lanlazo.studio.history.handler;

import com.lanlazo.studio.history.entity.HisOrder;
import com.lanlazo.studio.history.entity.HisOrderDealResult;
import com.lanlazo.studio.history.entity.StudioHisStrategyContext;
import com.lanlazo.studio.history.util.TimeConvertUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StudioOrderDealHandler extends StudioAbstractLogHandler
{
    private static final Log log = LogFactory.getLog( StudioOrderDealHandler.class );

    public void process( StudioHisStrategyContext context, HisOrderDealResult dealResult, String strategyId )
        throws Exception
    {
        HisOrder order = context.getOrder( dealResult.getLocalID() );
        // Deals for orders not in the context are ignored.
        if( order == null )
        {
            return;
        }

        dealResult.setDirection( order.getDirection() );
        dealResult.setOcType( order.getOcType() );
        dealResult.setOrder( order );
        dealResult.setAccountID( order.getAccountID() );
        getHisStrategyLogic().createOrderDeal( dealResult );

        order.setLastDealDate( dealResult.getDate() );
        order.setLastDealMarketDate( dealResult.getMarketDate() );
        // This is a volume-weighted average over the order's earlier fills and this deal. For
        // example, 2 already dealt at 100 plus 3 at 105 gives (200 + 315) / 5 = 103.
        order.setDealAvgPrice( ( order.getDealVol() * order.getDealAvgPrice() + dealResult.getDealVol()
            * dealResult.getDealPrice() )
            / ( order.getDealVol() + dealResult.getDealVol() ) );
        order.setDealVol( order.getDealVol() + dealResult.getDealVol() );

        // A partial fill is kept only in memory; updateOrder runs only once the full input volume
        // is dealt.
        if( order.getInputVol() == order.getDealVol() )
        {
            order.setStatus( "0" );
            getHisStrategyLogic().updateOrder( order );

            context.removeOrder( dealResult.getLocalID() );
        }

    }

    // 格式: orderDealDetail|策略Id|localId,成交号,合约,,,成交价,成交量,时间,报单号
    @Override
    public void process( StudioHisStrategyContext context, String line, String[] split ) throws Exception
    {
        String[] strs = line.split( "\\|" );
        String strategyId = strs[ 1 ];

        HisOrderDealResult dealResult = new HisOrderDealResult();
        // A limit of 10 splits into at most ten parts, so any further commas stay in the last
        // part. Fields 3 and 4 are not read.
        strs = strs[ 2 ].split( ",", 10 );
        dealResult.setLocalID( strs[ 0 ] );
        dealResult.setDealCode( strs[ 1 ] );
        dealResult.setContractCode( strs[ 2 ] );
        dealResult.setDealPrice( Double.parseDouble( strs[ 5 ] ) );
        dealResult.setDealVol( Integer.parseInt( strs[ 6 ] ) );
        dealResult.setDate( TimeConvertUtil.parseAndAddyyyyMMdd( strs[ 7 ] ) );
        dealResult.setOrderCode( strs[ 8 ] );
        // A first prefix token other than "real" is parsed as the market time of the deal.
        if( split != null && split.length > 0 )
            if( ! "real".equals( split[ 0 ] ) )
                dealResult.setMarketDate( TimeConvertUtil.parseOfyyyyMMddHHmmssSSS( split[ 0 ] ) );

        process( context, dealResult, strategyId );
    }
}
