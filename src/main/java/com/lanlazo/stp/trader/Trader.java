/*
 * Contract for one trading connection: it sends orders and cancels, accepts market data for
 * simulated matching, logs accounts in and out, answers capital, position, contract and fee
 * queries, and manages the listeners that receive replies. Several queries come in two forms, one
 * that hands results to a listener and one that returns them directly. Orders are named by
 * localID, which nextLocalID can supply before order is called and which cancel later takes.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.AccountArg;
import com.lanlazo.stp.LoginResult;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.Option;
import com.lanlazo.stp.market.MD;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 交易者：报单、撤单、查询资金持仓及账户登录。
 */
public interface Trader {

    /**
     * 报单，回报通知到 listener。
     */
    void order(Order order, OrderListener listener);

    /**
     * 撤单。
     *
     * @param orderId 报单的本地编号 localID
     */
    void cancel(String orderId);

    /**
     * 行情变化（模拟撮合用）。
     */
    void marketChange(MD md);

    int loginAccount(String accountId, String encodedPassword, String brokerId, String authCode, String appId);

    LoginResult loginAccount(String loginAccount, String password, String dcCode, String appId, boolean isFromDCN,
                             String clientHostInfo, String clientMac, long timeout);

    LoginResult loginAccount(String loginAccount, String password, String dcCode, String host, boolean bool,
                             String authCode, String appId);

    int logoutAccount(String accountId);

    int logoutAccount(String accountId, long maxQueryTimes);

    boolean isLogin(String platformCode);

    void queryCapital(String accountId, CapitalListener listener);

    Capital queryCapital(String platformCode, long maxQueryTimes);

    Capital queryCapital(String platformCode);

    void queryEac(String accountId, String contractCode, EacListener listener);

    void queryPosition(String accountId, String contractId, PosListener listener);

    void queryPosition(String buyOrSell, String hedgeOrSpeculation, String contractId, PosListener listener);

    List<Pos> queryPosition(String platformCode, String contractCode);

    Set<Option> queryOptions(String underlyingContractCode);

    Set<Contract> queryStocks(String exchange);

    Set<Option> queryStockOptions(String underlyingContractCode);

    /**
     * 查询合约的手续费和保证金率。
     */
    HandChargeMargin queryContractMessage(String account, String contractCode);

    /**
     * Registers a listener for the order replies of the given accounts; unsubOrder and the
     * removeOrderListener overloads take listeners away again.
     */
    void subOrder(OrderListener listener, String... accounts);

    void unsubOrder(OrderListener listener, String... accounts);

    void removeOrderListener(String orderIdOrOptionId);

    void removeOrderListener(String accountId, OrderListener listener);

    void removeCapitalListener(String accountId, CapitalListener listener);

    Map<String, AccountArg> getCacheAccounts();

    /**
     * 生成新的本地报单编号（数字串，唯一）。
     */
    String nextLocalID();

    void send(String message);

    void bind(String host, int port);

    void start();

    void stop();

    boolean isConnected();

    CounterStatus getCounterStatus();

    void assertVersionCompatible() throws Exception;

    String getPlatformCode();

    String getName();

    void setName(String name);
}
