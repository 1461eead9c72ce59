/*
 * Simulated trading counter that runs in process: order, cancel and market-change calls go to a
 * matcher, and the results it returns are appended in order to a blocking queue that a consumer
 * drains through getUnProcessedResults. Capital queries hand out a fixed starting capital of
 * 1000000, and fee and margin queries read the margin table by contract category through JDBC.
 * Most other login, connection and query methods return fixed values or do nothing.
 */
package com.lanlazo.studio.ts;

import com.lanlazo.stp.AccountArg;
import com.lanlazo.stp.LoginResult;
import com.lanlazo.stp.biz.base.JdbcUtil;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.Option;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.trader.Capital;
import com.lanlazo.stp.trader.CapitalEvent;
import com.lanlazo.stp.trader.CapitalListener;
import com.lanlazo.stp.trader.CounterStatus;
import com.lanlazo.stp.trader.EacListener;
import com.lanlazo.stp.trader.HandChargeMargin;
import com.lanlazo.stp.trader.Order;
import com.lanlazo.stp.trader.OrderListener;
import com.lanlazo.stp.trader.OrderResult;
import com.lanlazo.stp.trader.Pos;
import com.lanlazo.stp.trader.PosListener;
import com.lanlazo.stp.trader.TraderAdapter;
import com.lanlazo.studio.history.dao.StudioMarginDao;
import com.lanlazo.studio.history.entity.Margin;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 模拟交易者
 *
 */
public class SimTrader extends TraderAdapter {

    /**
     * 模拟撮合
     */
    private final Matcher matcher = new SyncMatcher();
    private static Log log = LogFactory.getLog(SimTrader.class);
    /**
     * Static, so local IDs from nextLocalID are unique across every SimTrader in the JVM.
     */
    private static AtomicLong orderIdSeed = new AtomicLong();
    /**
     * Capital per account ID, created by the listener form of queryCapital on an account's first
     * query.
     */
    private Map<String, Capital> capitals = new ConcurrentHashMap<String, Capital>();

    // 回报队列 peek及take
    private BlockingQueue<OrderResult> unProcessedResults = new LinkedBlockingQueue<OrderResult>();

    private String platformCode;

    public SimTrader(String code) {
        this.platformCode = code;
    }

    @Override
    public void order(Order order, OrderListener listener) {
        // The listener is not called; results reach callers only through the queue, in the order
        // the matcher produced them.
        List<OrderResult> r = matcher.placeOrder(order);
        unProcessedResults.addAll(r);
    }

    @Override
    public void cancel(String orderId) {
        List<OrderResult> r = matcher.cancelOrder(orderId);
        unProcessedResults.addAll(r);
    }

    @Override
    public void marketChange(MD md) {
        // Every tick goes to the matcher, since resting orders fill on market changes and the tick
        // becomes the reference quote for later orders.
        List<OrderResult> r = matcher.marketChange(md);
        unProcessedResults.addAll(r);
    }

    /**
     * Returns the live queue; results stay in it until a consumer takes them.
     */
    public BlockingQueue<OrderResult> getUnProcessedResults() {
        return unProcessedResults;
    }

    @Override
    public int loginAccount(String accountId, String encodedPassword, String brokerId, String authCode, String appId) {
        // 此方法不用
        return 0;
    }

    @Override
    public int logoutAccount(String accountId) {
        //不用
        return 0;
    }

    private static Capital createNewCapital(String accountId) {
        Capital capital = new Capital();
        capital.setAccountID(accountId);
        capital.setInitCapital(1000000);
        capital.setAvailableCapital(1000000);
        return capital;
    }

    @Override
    public void queryCapital(String accountId, CapitalListener listener) {
        // The first query for an account creates it with 1000000 available; each later query takes
        // 100 off, so the third query reports 999800.
        Capital capital = capitals.get(accountId);
        if (capital == null) {
            capital = createNewCapital(accountId);
            capitals.put(accountId, capital);
        } else {
            capital.setAvailableCapital(capital.getAvailableCapital() - 100);
        }
        listener.onCapital(new CapitalEvent(this, capital));
    }

    /**
     * Builds a new capital on each call instead of reading capitals, so it never shows the
     * deductions made by the listener form.
     */
    @Override
    public Capital queryCapital(String platformCode, long maxQueryTimes) {
        return createNewCapital(platformCode);
    }

    @Override
    public Capital queryCapital(String platformCode) {
        return createNewCapital(platformCode);
    }

    @Override
    public void send(String message) {
        // 不用
    }

    @Override
    public void bind(String host, int port) {
        // 不用
    }

    @Override
    public void start() {
        // 不用
    }

    @Override
    public boolean isConnected() {
        // Always reports a connection, whatever state the trader is in.
        return true;
    }

    @Override
    public void queryEac(String accountId, String contractCode, EacListener listener) {
        // 不用
    }

    @Override
    public void queryPosition(String accountId, String contractId, PosListener listener) {
        // 不用
    }

    @Override
    public void queryPosition(String buyOrSell, String hedgeOrSpeculation, String contractId, PosListener listener) {
        // 不用
    }

    @Override
    public void removeOrderListener(String orderIdOrOptionId) {
        // 不用
    }

    @Override
    public void setName(String name) {
        // 不用
    }

    @Override
    public String nextLocalID() {
        // Zero-pads to 18 digits, e.g. 42 becomes 000000000000000042.
        long num = orderIdSeed.incrementAndGet();
        return String.format("%018d", num);//18位
    }

    @Override
    public CounterStatus getCounterStatus() {
        return null;
    }

    @Override
    public int logoutAccount(String accountId, long maxQueryTimes) {
        return 0;
    }

    @Override
    public LoginResult loginAccount(String loginAccount, String password, String dcCode, String appId, boolean isFromDCN, String clientHostInfo, String clientMac,
                                    long timeout) {
        // Every login succeeds with code 0, whatever the credentials.
        return new LoginResult(0, "登录成功");
    }

    @Override
    public LoginResult loginAccount(String loginAccount, String password, String dcCode, String host, boolean bool, String authCode, String appId) {
        return new LoginResult(0, "登录成功");
    }

    @Override
    public String getName() {
        return SimTrader.class.getSimpleName();
    }

    @Override
    public void stop() {
    }

    @Override
    public void subOrder(OrderListener listener, String... accounts) {
    }

    @Override
    public void unsubOrder(OrderListener listener, String... accounts) {
    }

    @Override
    public void removeOrderListener(String accountId, OrderListener listener) {
    }

    @Override
    public void removeCapitalListener(String accountId, CapitalListener listener) {
    }

    @Override
    public Map<String, AccountArg> getCacheAccounts() {
        return null;
    }

    //bean method
    @Override
    public String getPlatformCode() {
        return platformCode;
    }

    @Override
    public List<Pos> queryPosition(String platformCode, String contractCode) {
        // Position and contract queries always return empty collections.
        return new ArrayList<Pos>();
    }

    @Override
    public Set<Option> queryOptions(String underlyingContractCode) {
        return new HashSet<Option>();
    }

    @Override
    public void assertVersionCompatible() throws Exception {
    }

    @Override
    public Set<Contract> queryStocks(String exchange) {
        return new HashSet<Contract>();
    }

    @Override
    public Set<Option> queryStockOptions(String underlyingContractCode) {
        return new HashSet<Option>();
    }

    @Override
    public HandChargeMargin queryContractMessage(String account, String contractCode) {
        // 处理手续费、保证金值
        HandChargeMargin handChargeMargin = new HandChargeMargin(account, contractCode);
        // On any failure, including a null margin, the warning is logged and the object is
        // returned with only the fields set before the failure.
        Margin margin = null;
        try {
            // 获取数据库连接
            Connection connection = JdbcUtil.getConnection();
            // 填充合约相关信息
            Contract contract = Contract.valueOf(contractCode);
            margin = new StudioMarginDao().findMargin(connection, contract.getCategoryCode());
            // 保证金
            handChargeMargin.setLongMarginRate(margin.getMarginRate());
            handChargeMargin.setShortMarginRate(margin.getMarginRate());
            // 手续费
            handChargeMargin.setOpenHandRate(margin.getHandRate());
            handChargeMargin.setOpenHandCharge(margin.getHandCharge());
            handChargeMargin.setCloseHandRate(margin.getCloseTodayHandrate());
            handChargeMargin.setCloseHandCharge(margin.getCloseTodayHandcharge());

            handChargeMargin.setCloseTodayHandRate(margin.getCloseTodayHandrate());
            handChargeMargin.setCloseTodayHandCharge(margin.getCloseTodayHandcharge());
            // 1按照hand_rate；2按照hand_charge
            handChargeMargin.setCompute(Double.valueOf(margin.getChargeMethod()));
        } catch (Throwable e) {
            log.warn(null, e);
        }
        return handChargeMargin;
    }

    @Override
    public boolean isLogin(String platformCode) {
        // Always logged in.
        return true;
    }
}
