/*
 * Turns a backtest strategy and its trading events into history entities and hands each one to a
 * SimHistoryDispatcher, keyed by the strategy id. reisterHistroy sends the strategy record, then a
 * CREATED status, then a status record on every later status change. registerHistoryListeners maps
 * new orders, status changes, deals and cancels into their own records. The shared portfolioBasic
 * field decides whether the strategy is recorded as a plain test or as a portfolio sub-strategy,
 * so it must be set before reisterHistroy runs. createStrategy builds the separate virtual record
 * for a whole portfolio run.
 */
package com.lanlazo.studio.sim;

import com.lanlazo.stp.annotations.In;
import com.lanlazo.stp.annotations.Strategy;
import com.lanlazo.stp.biz.strategy.StrategyTemplate;
import com.lanlazo.stp.events.OrderChangeListener;
import com.lanlazo.stp.events.StatusListener;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.strategy.ContractGroup;
import com.lanlazo.stp.strategy.CustomStrategyParam;
import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.strategy.QuotaConfig;
import com.lanlazo.stp.strategy.StrategyStatus;
import com.lanlazo.stp.strategy.TradeConfig;
import com.lanlazo.stp.trader.OrderCancelResult;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderErrorResult;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.stp.trader.OrderStatusResult;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.history.dispatcher.SimHistoryDispatcher;
import com.lanlazo.studio.history.entity.HisContract;
import com.lanlazo.studio.history.entity.HisOrder;
import com.lanlazo.studio.history.entity.HisOrderCancelResult;
import com.lanlazo.studio.history.entity.HisOrderDealResult;
import com.lanlazo.studio.history.entity.HisOrderStatusResult;
import com.lanlazo.studio.history.entity.HisParam;
import com.lanlazo.studio.history.entity.HisPortfolioBasic;
import com.lanlazo.studio.history.entity.HisProfitStatus;
import com.lanlazo.studio.history.entity.HisStrategy;
import com.lanlazo.studio.history.util.IdGenerator;
import com.lanlazo.studio.history.util.TimeConvertUtil;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 策略历史记录工具类.
 */
public class StrategyHistoryReport {
	
	/**
	 * Param key under which the comma-joined list of the report's contract codes is stored.
	 */
	private static final String CONTRACT_KEY = "#contract";
	
	private final SimHistoryDispatcher dispatcher;
	
	/**
	 * Stays null for a plain backtest; when set, the same record is attached to each sub-strategy
	 * of a portfolio run.
	 */
	private HisPortfolioBasic portfolioBasic;
	
	public StrategyHistoryReport(SimHistoryDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}
	
	/**
	 * 注册策略回测历史记录. 
	 * 
	 * @param strategy 策略.
	 * @param report 输出参数.
	 * @param customStrategyClass 策略类.
	 * @param template 策略模板.
	 */
	public void reisterHistroy(BaseStrategy strategy, OptReport report, Class<?> customStrategyClass, StrategyTemplate template) {
		// 策略
		HisStrategy hisStrategy = this.createHisStrategy(strategy, report, customStrategyClass, template);
		// The strategy record is sent before any status, and the CREATED status is sent before the
		// listener can report later changes.
		dispatcher.process(hisStrategy);
		HisProfitStatus status = this.createHisProfitStatus(strategy, StrategyStatus.CREATED, null);
		dispatcher.process(status, strategy.getStrategyId());
		strategy.addStatusListener(new StatusListener() {
			// Uses the strategy passed to the callback, so the record carries that strategy's id,
			// status and exit profit at the moment of the change.
			public void onStatusChange(IBaseStrategy strategy, StrategyStatus oldStatus, StrategyStatus newStatus, String message) {
				HisProfitStatus status = createHisProfitStatus(strategy, newStatus, null);
				dispatcher.process(status, strategy.getStrategyId());
			};
		});
	}
	
	/**
	 * 注册交易回调监听器, 用于更新历史记录表.
	 * 
	 * @param strategy 策略.
	 */
	public void registerHistoryListeners(BaseStrategy strategy){
		strategy.addOrderChangeListener(new OrderChangeListener() {
			@Override
			public void onNewOrder(IBaseStrategy strategy, OrderRelevant relevant) {
				HisOrder order = new HisOrder();
				order.setLocalID(relevant.getLocalID());
				order.setOrderCode(relevant.getOrderSysID());
				order.setContractCode(relevant.getContractCode());
				order.setDirection(relevant.getDirection());
				order.setOcType(relevant.getOCType());
				// The order status is stored by its numeric id rather than as the enum.
				order.setStatus(relevant.getOrderStatus().getId());
				order.setPrice(relevant.getInputPrice());
				order.setInputVol(relevant.getInputVol());
				order.setAccountID(relevant.getAccountID());
				order.setDealVol(relevant.getDealVol());
				order.setDate(relevant.getInsertDate());
				order.setMarketDate(relevant.getMdDate());
				order.setRemark(relevant.getRemark());
				order.setHedgeFlag(relevant.getHedgeFlag());
				order.setOrderType(relevant.getOrderType());
				order.setOrderAttribute(relevant.getOrderAttribute());
				order.setOrderCategory(relevant.getOrderCategory());
				order.setStopPrice(relevant.getStopPrice());
				order.setDeclareFlag(relevant.getDeclareFlag());
				order.setSubStrategyID(relevant.getSubStrategyID());
				
				dispatcher.process(order, strategy.getStrategyId());
			}
			
			@Override
			public void onStatus(IBaseStrategy strategy, OrderRelevant relevant, OrderStatusResult result) {
				HisOrderStatusResult hisResult = new HisOrderStatusResult();
				hisResult.setStatus(result.getOrderStatus().getId());
				hisResult.setLocalID(result.getLocalID());
				hisResult.setOrderCode(result.getOrderSysID());
				
				dispatcher.process(hisResult, strategy.getStrategyId());
			}
			
			@Override
			public void onError(IBaseStrategy strategy, OrderRelevant relevant, OrderErrorResult result) {
				// ignore
			}
			
			@Override
			public void onDeal(IBaseStrategy strategy, OrderRelevant relevant, OrderDealResult result) {
				// When the order's offset is -1, a profit-status snapshot tagged with the order's
				// local id is sent ahead of the deal record.
				if(relevant.getOffset() == -1) {
					HisProfitStatus status = createHisProfitStatus(strategy, strategy.getStrategyStatus(), relevant.getLocalID());
					dispatcher.process(status, strategy.getStrategyId());
				}
				
				HisOrderDealResult hisResult = new HisOrderDealResult();
				hisResult.setLocalID(result.getLocalID());
				hisResult.setDealCode(result.getDealID());
				hisResult.setContractCode(result.getContractCode());
				hisResult.setDealPrice(result.getDealPrice());
				hisResult.setDealVol(result.getDealVol());
				hisResult.setDate(result.getRtnDate());
				hisResult.setOrderCode(result.getOrderSysID());
				// The market date comes from the strategy's last market data, so it is null if
				// none has arrived yet.
				hisResult.setMarketDate(getLastMarketDate(strategy));
				
				dispatcher.process(hisResult, strategy.getStrategyId());
			}
			
			@Override
			public void onCancel(IBaseStrategy strategy, OrderRelevant relevant, OrderCancelResult result) {
				HisOrderCancelResult hisResult = new HisOrderCancelResult();
				hisResult.setLocalID(result.getLocalID());
				hisResult.setDealVol(result.getDealVol());
				// The remaining volume of the cancelled order is stored as its current volume.
				hisResult.setCurrVol(result.getRemainderVol());
				hisResult.setDate(result.getRtnDate());
				
				dispatcher.process(hisResult, strategy.getStrategyId());
			}
		});
	}
	
	/**
	 * 创建策略对象.
	 * 
	 * @param strategy 策略.
	 * @param report 输出参数.
	 * @param customStrategyClass 策略类.
	 * @param template 策略模板.
	 * @return 策略对象.
	 */
	private HisStrategy createHisStrategy(BaseStrategy strategy, OptReport report, Class<?> customStrategyClass, StrategyTemplate template){
		HisStrategy hisStrategy = new HisStrategy();
		// The cast throws ClassCastException if the strategy's param is not a CustomStrategyParam.
		CustomStrategyParam param = (CustomStrategyParam) strategy.getParam();
		hisStrategy.setOwner("localuser");// 历史记录的拥有者
		hisStrategy.setDbid(IdGenerator.nextId());
		hisStrategy.setClassName(template.getImplementor());// 策略模板
		hisStrategy.setCreateTime(strategy.getCreateTime());
		// Start and stop time are both set to the moment of registration.
		hisStrategy.setStartTime(new Date());
		hisStrategy.setStopTime(new Date());

		// One generated id is shared by every HisParam of this strategy record.
		final String id = IdGenerator.nextId();
		hisStrategy.getParams().add(new HisParam(id, "updatetime", "更新时间", TimeConvertUtil.getStandardDate(new Date())));
		// Type 90 marks a strategy run, and createStrategy uses 91 for the virtual portfolio
		// record.
		hisStrategy.setStrategyType(90);
		// subStrategy
		hisStrategy.setPortfolioBasic(this.portfolioBasic);
		if(this.portfolioBasic == null) {
			hisStrategy.setRunType("test");// 普通的回测，非组合子策略
		}else {
			hisStrategy.setRunType("pbt_sub");// 为组合回测的子策略
		}
		
		hisStrategy.setStrategyId(strategy.getStrategyId());
		hisStrategy.setStrategyName(param.getName());
		// 版本
		Strategy annotation = customStrategyClass.getAnnotation(Strategy.class);
		hisStrategy.getParams().add(new HisParam(id, "versison", "版本号", annotation.version()));
		String value = strategy.getParam().isAutoResumeBySystem() ? "1" : "0";
		hisStrategy.getParams().add(new HisParam(id, "autocontrol", "自动控制", value));
		// 源与交易的账号
		Set<String> tradingAccounts = new LinkedHashSet<String>();
		Set<String> sourceAccounts = new LinkedHashSet<String>();
		for(ContractGroup group : param.getContractConfig().getContractGroups()) {
			for(String contract : group.getAllContractCodes()) {
				TradeConfig tradeConfig = group.getTradeConfigByContractCode(contract);
				QuotaConfig quotaConfig = group.getQuotaConfigByContractCode(contract);
				// One HisContract per contract code pairs its trading account with its
				// quote-source account.
				HisContract cost = new HisContract(contract, tradeConfig.getAccountID(), quotaConfig.getAccountID());
				hisStrategy.getContracts().add(cost);
				
				tradingAccounts.add(tradeConfig.getAccountID());
				sourceAccounts.add(quotaConfig.getAccountID());
			}				
		}
		hisStrategy.getParams().add(new HisParam(id, "trading", "交易源", StringUtil.join(tradingAccounts.toArray(new String[0]), ",")));
		hisStrategy.getParams().add(new HisParam(id, "source", "行情源", StringUtil.join(sourceAccounts.toArray(new String[0]), ",")));
		
		// Maps each report param name to its position in the key order of report.params(); the
		// position is used below to number the input params.
		Map<String, Integer> map = new HashMap<String, Integer>();
		int index = 0;
		for(String name : report.params().keySet()) {
			map.put(name, index++);
		}
		// 合约
		StringBuffer contracts = new StringBuffer();
		String[] array = report.contractCodes();
		// Appends up to 20 codes, each followed by a comma, but after the 20th it appends "..."
		// and stops. For example, A, B, C gives "A,B,C,", and 20 or more codes give the first 20
		// joined by commas and ending in "...".
		for(int i = 0; i < array.length; i++) {
			contracts.append(array[i]);
			if(i + 1 >= 20) {
				contracts.append("...");
				break;
			}
			contracts.append(",");
		}
		// The contract param takes number 1, so input params found in the report are numbered from
		// 2.
		HisParam contractParam = new HisParam(id, CONTRACT_KEY, "合约", contracts.toString(), String.class.getName(), 1, null);
		hisStrategy.getParams().add(contractParam);

		Field[] fields = getInputFields(customStrategyClass).values().toArray(new Field[0]);
		for(Field field : fields) {
			// Needed to read private @In fields of the strategy instance.
			field.setAccessible(true);
			String key = field.getName();
			String description = field.getAnnotation(In.class).label();
			Object obj = null;
			try{
				obj = field.get(strategy);
			} catch(Throwable e) {
				e.printStackTrace();
			}
			String objValue = null;
			String dataTypeStr = null;
			if(obj == null) {
				objValue = "null";
				dataTypeStr = field.getType().getName();
			} else {
				// Dates are written as yyyy/MM/dd, and any other value by its toString. The type
				// name is the runtime class of the value, not the declared field type.
				if(obj.getClass() == Date.class) {
					objValue = StringUtil.date2string((Date) obj, "yyyy/MM/dd");
				}else {
					objValue = obj.toString();
				}
				dataTypeStr = obj.getClass().getName();
			}
			// A field found in the report gets its position plus 2, and any other field gets -1.
			// For example, the third report key (position 2) becomes number 4.
			int number = map.get(key) == null ? -1 : map.get(key) + 2;
			HisParam hisParam = new HisParam(id, key, description, objValue, dataTypeStr, number, "in");
			hisStrategy.getParams().add(hisParam);
		}
		return hisStrategy;
	}
	
	/**
	 * 创建 HisStrategy 对象.
	 * 
	 * @param version 组合回测的版本.
	 * @param distinctContractCodes 组合对应的合约.
	 * @param portfolioBasic 组合回测策略使用.
	 * @return HisStrategy 对象.
	 */
	public HisStrategy createStrategy(String version, Set<String> distinctContractCodes, HisPortfolioBasic portfolioBasic){
		// Builds the virtual portfolio record from portfolioBasic, which must not be null. It also
		// writes the new dbid back into portfolioBasic as its virtual strategy key, which links
		// the two records.
		HisStrategy result = new HisStrategy();
		result.setOwner("localuser");// 历史记录的拥有者
		result.setDbid(IdGenerator.nextId());
		result.setStrategyId(version);
		result.setPortfolioBasic(portfolioBasic);
		portfolioBasic.setVirtualStrategykey(result.getDbid());
		result.setStrategyType(91);// 非单一合约回测与组合回测的 strategyType 区别开来
		result.setRunType("pbt");
		result.setVirtual(true);// 为虚拟的策略
		result.setStrategyName(portfolioBasic.getPortfolioName());
		result.setClassName(portfolioBasic.getPortfolioName());
		result.setCreateTime(portfolioBasic.getStartTime());
		result.setStartTime(portfolioBasic.getStartTime());
		result.setStopTime(portfolioBasic.getEndTime());
		return result;
	}
	
	/**
	 * 创建 HisProfitStatus 图表历史记录.
	 * 
	 * @param mdDate 行情时间.
	 * @param status 策略状态.
	 * @return HisProfitStatus 图表历史记录.
	 */
	public HisProfitStatus creareHisProfitStatus(Date mdDate, StrategyStatus status) {
		// Unlike createHisProfitStatus, this carries no close profit and no local id, and the
		// market date is passed in by the caller.
		HisProfitStatus result = new HisProfitStatus();
		result.setDate(new Date());
		result.setStrategyStatus(status.getId());
		result.setMarketDate(mdDate);
		return result;
	}
	
	/**
	 * <p>设置 组合历史记录.</p>
	 * 用于在组合回测中, 对每个子策略都使用同一份 hisPortfolioBasic 记录.
	 * 
	 * @param hisPortfolioBasic 组合历史记录.
	 */
	public void setHisPortfolioBasic(HisPortfolioBasic hisPortfolioBasic) {
		this.portfolioBasic = hisPortfolioBasic;
	}

	/**
	 * 创建 HisProfitStatus 图表历史记录.
	 *  
	 * @param strategy 策略.
	 * @param status 策略状态.
	 * @param localID 本地单号.
	 * @return HisProfitStatus 图表历史记录.
	 */
	private HisProfitStatus createHisProfitStatus(IBaseStrategy strategy, StrategyStatus status, String localID) {
		// The record captures the strategy's total exit profit at the time of the call, together
		// with the given status and optional local order id.
		HisProfitStatus result = new HisProfitStatus();

		result.setDate(new Date());
		result.setStrategyStatus(status.getId());
		result.setCloseProfitMoney(strategy.getTotalExitProfitMoney());
		result.setLocalID(localID);
		result.setMarketDate(getLastMarketDate(strategy));
		return result;
	}
	
	/**
	 * Returns the timestamp of the strategy's last market data, or null before any has arrived.
	 */
	private Date getLastMarketDate(IBaseStrategy strategy){
		if(strategy.getLastMD() != null) {
			return strategy.getLastMD().getTimeStamp();
		}
		return null;
	}
	
	// 得到输入参数(使用 In 注解的域对象).
	private static Map<String, Field> getInputFields(Class<?> customStrategyClass) {
		// Only fields declared directly on the given class are scanned, not inherited ones. The
		// map is keyed by field name, and a HashMap fixes no order, so the params built from it
		// come out in no set order.
		Map<String, Field> map = new HashMap<String, Field>();
		Field[] fields = customStrategyClass.getDeclaredFields();
		for(Field field : fields) {
			if(field.isAnnotationPresent(In.class)) {
				map.put(field.getName(), field);
			}
		}
		return map;
	}
	
}
