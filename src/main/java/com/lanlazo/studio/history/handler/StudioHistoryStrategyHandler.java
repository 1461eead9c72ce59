/*
 * Builds a HisStrategy from one strategy log line and records it through the strategy logic,
 * keeping one copy per strategy id in the shared context. The line entry point reads owner,
 * implementor class and run type from the prefix tokens and adds an updatetime param. It then
 * fills the rest either from pipe-separated fields or, when the line is an XML document, from its
 * body as a type-90 custom strategy. Every param added for one line shares the same param id. A
 * new strategy id is created and added to the context; a known one only has its param list
 * replaced and stored again.
 */
package com.lanlazo.studio.history.handler;

import com.lanlazo.stp.biz.strategy.StrategyTemplate;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.history.entity.HisContract;
import com.lanlazo.studio.history.entity.HisParam;
import com.lanlazo.studio.history.entity.HisStrategy;
import com.lanlazo.studio.history.entity.StudioHisStrategyContext;
import com.lanlazo.studio.history.util.IdGenerator;
import com.lanlazo.studio.history.util.StudioStrategyTemplateCache;
import com.lanlazo.studio.history.util.TimeConvertUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class StudioHistoryStrategyHandler extends StudioAbstractLogHandler
{
    public void process( StudioHisStrategyContext context, HisStrategy strategy ) throws Exception
    {
        HisStrategy oldStrategy = context.getStrategy( strategy.getStrategyId() );
        if( oldStrategy == null )
        {
            // A create time already set on the incoming strategy is kept; only a missing one is
            // filled with the current time.
            if( strategy.getCreateTime() == null )
            {
                strategy.setCreateTime( new Date() );
            }
            // The basic options are looked up by implementor class name, so className must be
            // filled before this call.
            strategy.setOptBasic( context.getOptBasic( strategy.getClassName() ) );
            getHisStrategyLogic().createHisStrategy( strategy );
            context.addStrategy( strategy );
        }
        else
        {
            // The old strategy keeps its dbid, contracts and times, and only its params are
            // swapped for this line's. Each repeated line therefore stores a fresh param set under
            // the existing record.
            oldStrategy.setParams( strategy.getParams() );
            getHisStrategyLogic().createHisStrategyParams( oldStrategy );
        }
    }

    @Override
    public void process( StudioHisStrategyContext context, String line, String[] split ) throws Exception
    {
        HisStrategy strategy = new HisStrategy();
        // Each line gets a new dbid, even though the whole object is dropped if the strategy id is
        // already known.
        strategy.setDbid( IdGenerator.nextId() );

        // One param id is shared by every param this line adds, tying them into one set.
        String paramId = IdGenerator.nextId();
        strategy.getParams().add( new HisParam( paramId, "updatetime", "更新时间", TimeConvertUtil.getStandardDate( new Date() ) ) );

        // Prefix tokens are read by position, with "real" as a marker. ["real"] sets only runType,
        // ["u1","Impl"] sets owner u1 and className Impl, and ["u1","real"] sets owner and
        // runType. A third token always overwrites runType.
        if( split.length > 0 )
            if( "real".equals( split[ 0 ] ) )
                strategy.setRunType( split[ 0 ] );
            else
            {
                strategy.setOwner( split[ 0 ] );
                if( split.length > 1 && ! "real".equals( split[ 1 ] ) )
                    strategy.setClassName( split[ 1 ] );
                else if( split.length > 1 )
                    strategy.setRunType( split[ 1 ] );
                if( split.length > 2 )
                    strategy.setRunType( split[ 2 ] );
            }
        // This must run before process, because the XML path sets className and process uses it
        // for the basic options lookup.
        fillStrategyProperties( strategy, line, paramId );

        process( context, strategy );

    }

    private void fillStrategyProperties( HisStrategy strategy, String line, String paramId )
        throws DocumentException
    {
        // A line starting with an XML declaration is a custom strategy and skips the positional
        // parsing entirely.
        if( line.startsWith( "<?xml" ) )
        {
            fillCustomStrategyProperties( strategy, line, paramId );
            return;
        }

        String[] strs = line.split( "\\|" );
        // Fields 0 to 2 are not read here, and i advances once per field. A type-5 line therefore
        // needs at least 17 fields, other types 19, and types 2 and 21 need 25; a shorter line
        // throws.
        int i = 3;
        strategy.setStrategyType( Integer.parseInt( strs[ i++ ] ) );// 策略类型
        strategy.setStrategyId( strs[ i++ ] );// 策略ID
        strategy.setStrategyName( strs[ i++ ] );// 策略名字
        strategy.getParams().add( new HisParam( paramId, "direction", "套利方向", strs[ i++ ] ) );// 套利方向
        strategy.getParams().add( new HisParam( paramId, "autocontrol", "自动控制", strs[ i++ ] ) );// 自动控制
        i++;// 下单方式，不记录
        strategy.getParams().add( new HisParam( paramId, "minordervol", "单次下单量", strs[ i++ ] ) );// 单次下单量
        strategy.getParams().add( new HisParam( paramId, "maxhold", "最大开仓量", strs[ i++ ] ) );// 最大开仓量
        strategy.getParams().add( new HisParam( paramId, "price", "价差(多开,多平,空开,空平)", strs[ i++ ] ) );// 价差(多开,多平,空开,空平)
        strategy.getParams().add( new HisParam( paramId, "time", "开平仓时间", strs[ i++ ] ) );// 开平仓时间
        strategy.getParams().add( new HisParam( paramId, "opencloseoption", "开平类型", strs[ i++ ] ) );// 开平类型
        strategy.getParams().add( new HisParam( paramId, "closeType", "平仓类型", strs[ i++ ] ) );// 平仓类型

        String tss = strs[ i++ ];// 交易源
        String mss = strs[ i++ ];// 行情源

        strategy.getParams().add( new HisParam( paramId, "trading", "交易源", tss ) );
        strategy.getParams().add( new HisParam( paramId, "source", "行情源", mss ) );

        // Both maps are keyed by the text before the first colon of each source entry, which pairs
        // a trading entry with the market entry of the same key.
        Map<String, String> contracts = new HashMap<String, String>();
        Map<String, String> mContracts = new HashMap<String, String>();

        addSource( contracts, tss );
        addSource( mContracts, mss );

        // One contract is built per trading key, in HashMap order, from the key and the fourth
        // colon-separated part of each matching entry. For example, "K:a:b:T1" with "K:c:d:M1"
        // gives HisContract(K, T1, M1). Every trading key must have a market entry, and each entry
        // needs at least four parts.
        Set<String> keys = contracts.keySet();
        for( String key : keys )
        {
            HisContract contract = new HisContract( key, contracts.get( key ).split( ":" )[ 3 ],
                mContracts.get( key ).split( ":" )[ 3 ] );
            strategy.getContracts().add( contract );
        }
        // Type 5 lines end after the source fields. Other types read activeType and
        // delta_noactive, and types 2 and 21 read six more fields.
        if( strategy.getStrategyType() != 5 )
        {
            strategy.getParams().add( new HisParam( paramId, "activeType", "活跃合约判断方式", strs[ i++ ] ) );// 活跃合约判断方式
            strategy.getParams().add( new HisParam( paramId, "delta_noactive", "不活跃合约滑点", strs[ i++ ] ) );// 不活跃合约滑点
            if( strategy.getStrategyType() == 2 || strategy.getStrategyType() == 21 )
            {
                strategy.getParams().add( new HisParam( paramId, "delta_active", "活跃合约滑点", strs[ i++ ] ) );// 活跃合约滑点
                strategy.getParams().add( new HisParam( paramId, "markdelay", "是否以市价报入", strs[ i++ ] ) );// 是否以市价报入
                strategy.getParams().add( new HisParam( paramId, "delaytime", "延迟时间", strs[ i++ ] ) );// 延迟时间
                strategy.getParams().add( new HisParam( paramId, "diff", "下单偏移值", strs[ i++ ] ) );// 下单偏移值
                strategy.getParams().add( new HisParam( paramId, "delta_relative", "下单偏移值针对项", strs[ i++ ] ) );// 下单偏移值针对项
                strategy.getParams().add( new HisParam( paramId, "stoploss", "止损", strs[ i++ ] ) );// 止损
            }
        }
    }

    // 以 ":" 前的部分为键记录每个源项
    private void addSource( Map<String, String> contracts, String tss )
    {
        String[] split = tss.split( "," );
        for( String str : split )
        {
            String[] str1 = str.split( ":" );
            // A repeated key keeps the last entry, and an entry without a colon is keyed by its
            // whole text.
            contracts.put( str1[ 0 ], str );
        }
    }

    // 解析时不加载外部实体和外部DTD
    private Document parseXml( String text ) throws DocumentException
    {
        SAXReader reader = new SAXReader();
        try
        {
            reader.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            reader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            reader.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
        }
        catch( SAXException e )
        {
            // A parser that rejects one of these features fails here rather than parsing with it
            // left on.
            throw new DocumentException( e );
        }
        return reader.read( new StringReader( text ) );
    }

    private void fillCustomStrategyProperties( HisStrategy strategy, String line, String paramId )
        throws DocumentException
    {
        // Custom strategies get type 90 regardless of the XML content.
        strategy.setStrategyType( 90 );
        // Expected shape is a root whose body/data holds id, name, version, autoControl, contracts
        // and definition. If the body, data, contracts, ts, ms, definition or params element is
        // missing, the calls that follow throw.
        Document d = parseXml( line );
        Element root = d.getRootElement();

        Element head = root.element( "head" );

        Element body = root.element( "body" );
        Element data = body.element( "data" );
        String type = data.elementText( "strategyType" );
        String id = data.elementText( "id" );
        String name = data.elementText( "name" );
        String templateName = data.elementText( "templateName" );
        String version = data.elementText( "version" );

        strategy.setStrategyId( id );
        strategy.setStrategyName( name );

        String autoControl = data.elementText( "autoControl" );

        strategy.getParams().add( new HisParam( paramId, "versison", "版本号", version ) );// 版本号
        strategy.getParams().add( new HisParam( paramId, "autocontrol", "自动控制", autoControl ) );// 自动控制

        Element contracts = data.element( "contracts" );
        List<Element> contractList = contracts.elements();
        // Linked sets collect source ids across all contracts without duplicates, in first-seen
        // order. Contracts with ts ids A,B and B,C give trading "A,B,C".
        Set<String> tsks = new LinkedHashSet<String>();
        Set<String> msks = new LinkedHashSet<String>();
        for( Element contract : contractList )
        { // 合约内容
            boolean isFixed = Boolean.parseBoolean( contract.attributeValue( "fixed" ) );// 是否固定合约,目前没用到
            List<String> code = new ArrayList<String>();
            String contractCode = contract.attributeValue( "type" );
            String contractCategory = contract.attributeValue( "category" );
            String contractUnderlying = StringUtil.filterNull( contract.attributeValue( "underlying" ) );
            String contractStrikePrice = StringUtil.filterNull( contract.attributeValue( "strikePrice" ) );
            String contractValue = contract.attributeValue( "value" );
            code.add( contractCode );
            code.add( contractCategory );
            code.add( contractUnderlying );
            code.add( contractStrikePrice );
            code.add( contractValue );

            // 交易源,行情源
            List<String> ts = new ArrayList<String>();
            Element tss = contract.element( "ts" );
            for( Element t : (List<Element>) tss.elements() )
            {
                String id1 = t.attributeValue( "id" );
                ts.add( id1 );
                tsks.add( id1 );
            }

            List<String> ms = new ArrayList<String>();
            Element mss = contract.element( "ms" );
            for( Element m : (List<Element>) mss.elements() )
            {
                String id1 = m.attributeValue( "id" );
                ms.add( id1 );
                msks.add( id1 );
            }

            // The contract code is the value attribute, the last entry of code. The other two
            // arguments are this contract's own ts and ms ids joined with commas.
            String contractCode1 = code.get( code.size() - 1 );
            HisContract contract1 = new HisContract( contractCode1, StringUtil.join( ts, "," ), StringUtil
                .join( ms, "," ) );
            strategy.getContracts().add( contract1 );
        }
        strategy.getParams().add(
            new HisParam( paramId, "trading", "交易源", StringUtil.join( tsks.toArray( new String[] {} ), "," ) ) );
        strategy.getParams().add(
            new HisParam( paramId, "source", "行情源", StringUtil.join( msks.toArray( new String[] {} ), "," ) ) );

        // 属性
        Element definitions = data.element( "definition" );
        // className comes from the implementor element and overrides any class name taken from the
        // prefix tokens. It also gates the template lookup below.
        strategy.setClassName( definitions.elementText( "implementor" ) );
        Element params = definitions.element( "params" );

        List<Element> paramList = params.elements();
        for( Element param : paramList )
        {
            String key = param.attributeValue( "key" );
            String label = param.attributeValue( "label" );
            // A blank label is taken from the cached template's input param with the same key. The
            // template is looked up by strategy id, and only when an implementor was read; if no
            // template or param matches, the label stays as read.
            if( StringUtil.isBlank( label ) )
            {// 没有label时从策略模板中取
                StrategyTemplate strategyTemplate = strategy.getClassName() == null ? null
                    : StudioStrategyTemplateCache.get( strategy.getStrategyId() );
                if( strategyTemplate != null )
                {
                    StrategyTemplate.InputParam in = (StrategyTemplate.InputParam) strategyTemplate.getInputParams().get( key );
                    if( in != null )
                    {
                        label = in.getLabel();
                    }
                }
            }
            String value = param.getText().toString();
            // Keys are used as written, so a key repeated in the XML adds two params with that
            // key.
            strategy.getParams().add( new HisParam( paramId, key, label, value, null, -1, "in" ) );
        }
    }
}
