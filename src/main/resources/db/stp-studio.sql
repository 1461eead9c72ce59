-- Schema of the studio database (H2), run by JarDBInitializer / DatabaseTool.installAndUpgrade.
-- Every statement can run again on an installed database and leaves it as it is.

---------------------------------------------------------------- quote cache (qdm)

-- the single row: root folder of the quote cache
CREATE TABLE IF NOT EXISTS quota_cache_config (
    id INT AUTO_INCREMENT PRIMARY KEY,
    root VARCHAR(1024)
);

-- versions of the file and tsdb caches (row id=1)
CREATE TABLE IF NOT EXISTS quota_cache_version (
    id INT PRIMARY KEY,
    file DOUBLE,
    tsdb DOUBLE
);

CREATE TABLE IF NOT EXISTS quota_cache_detail_file (
    id INT AUTO_INCREMENT PRIMARY KEY,
    level VARCHAR(16),
    type VARCHAR(16),
    exchange VARCHAR(32),
    category_org VARCHAR(32),
    category VARCHAR(32),
    contract VARCHAR(64),
    dateYmd INT,
    period VARCHAR(32),
    startTime TIMESTAMP,
    endTime TIMESTAMP,
    high DOUBLE,
    low DOUBLE,
    open DOUBLE,
    close DOUBLE,
    startPos INT,
    endPos INT,
    startVol INT,
    endVol INT,
    filePath VARCHAR(1024),
    fileSize BIGINT,
    fileModifyTime TIMESTAMP,
    contractType INT
);

CREATE TABLE IF NOT EXISTS quota_cache_sum_file (
    id INT AUTO_INCREMENT PRIMARY KEY,
    level VARCHAR(16),
    type VARCHAR(16),
    exchange VARCHAR(32),
    category_org VARCHAR(32),
    category VARCHAR(32),
    contract VARCHAR(64),
    period VARCHAR(32),
    startYmd INT,
    endYmd INT,
    lastModifyTime TIMESTAMP
);

CREATE TABLE IF NOT EXISTS quota_cache_top_file (
    id INT AUTO_INCREMENT PRIMARY KEY,
    level VARCHAR(16),
    type VARCHAR(16),
    exchange VARCHAR(32),
    category_org VARCHAR(32),
    category VARCHAR(32),
    contract VARCHAR(64),
    dateYmd INT,
    topNum INT,
    vol INT
);

CREATE TABLE IF NOT EXISTS quota_import_history_file (
    id INT AUTO_INCREMENT PRIMARY KEY,
    level VARCHAR(16),
    startTime TIMESTAMP,
    endTime TIMESTAMP,
    filePath VARCHAR(1024),
    fileSize BIGINT,
    fileModifyTime TIMESTAMP,
    importTime TIMESTAMP
);

-- period and contractType are read from the tsdb tables but never written
CREATE TABLE IF NOT EXISTS quota_cache_detail_tsdb (
    id INT AUTO_INCREMENT PRIMARY KEY,
    level VARCHAR(16),
    type VARCHAR(16),
    exchange VARCHAR(32),
    category_org VARCHAR(32),
    category VARCHAR(32),
    contract VARCHAR(64),
    dateYmd INT,
    samplingPeriod VARCHAR(32),
    samplingNo INT,
    period VARCHAR(32),
    startTime TIMESTAMP,
    endTime TIMESTAMP,
    high DOUBLE,
    low DOUBLE,
    open DOUBLE,
    close DOUBLE,
    startPos INT,
    endPos INT,
    startVol INT,
    endVol INT,
    filePath VARCHAR(1024),
    fileSize BIGINT,
    fileModifyTime TIMESTAMP,
    contractType INT
);

CREATE TABLE IF NOT EXISTS quota_cache_sum_tsdb (
    id INT AUTO_INCREMENT PRIMARY KEY,
    level VARCHAR(16),
    type VARCHAR(16),
    exchange VARCHAR(32),
    category_org VARCHAR(32),
    category VARCHAR(32),
    contract VARCHAR(64),
    samplingPeriod VARCHAR(32),
    samplingNo INT,
    period VARCHAR(32),
    startYmd INT,
    endYmd INT,
    lastModifyTime TIMESTAMP
);

CREATE TABLE IF NOT EXISTS quota_cache_top_tsdb (
    id INT AUTO_INCREMENT PRIMARY KEY,
    level VARCHAR(16),
    type VARCHAR(16),
    exchange VARCHAR(32),
    category_org VARCHAR(32),
    category VARCHAR(32),
    contract VARCHAR(64),
    dateYmd INT,
    samplingPeriod VARCHAR(32),
    samplingNo INT,
    topNum INT,
    vol INT
);

CREATE TABLE IF NOT EXISTS quota_import_history_tsdb (
    id INT AUTO_INCREMENT PRIMARY KEY,
    level VARCHAR(16),
    qtype VARCHAR(32),
    contract VARCHAR(64),
    samplingPeriod VARCHAR(32),
    samplingNo INT,
    startTime TIMESTAMP,
    endTime TIMESTAMP,
    importTime TIMESTAMP
);

-- TSDB servers (com.lanlazo.mds.biz.TSDBConfigDao)
CREATE TABLE IF NOT EXISTS quota_cache_config_tsdb (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64),
    host VARCHAR(255),
    port VARCHAR(16)
);

---------------------------------------------------------------- accounts, rates (read only)

CREATE TABLE IF NOT EXISTS userinfo (
    userkey INT AUTO_INCREMENT PRIMARY KEY,
    username VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS userinitfund (
    id INT AUTO_INCREMENT PRIMARY KEY,
    initfund DOUBLE,
    noriskrate DOUBLE,
    backRef INT,
    riseRef INT,
    userkey INT
);

-- margin and commission of a product; chargemethod 1 = handrate x turnover, 2 = handcharge per lot
CREATE TABLE IF NOT EXISTS handchargemargin (
    id INT AUTO_INCREMENT PRIMARY KEY,
    todaycharge BOOLEAN,
    chargemethod VARCHAR(8),
    handrate DOUBLE,
    handcharge DOUBLE,
    marginrate DOUBLE,
    closetodayhandrate DOUBLE,
    closetodayhandcharge DOUBLE,
    otherrate DOUBLE,
    categorycode VARCHAR(16)
);

---------------------------------------------------------------- run history (history/dao)

CREATE TABLE IF NOT EXISTS his_opt_basic (
    id INT AUTO_INCREMENT PRIMARY KEY,
    optName VARCHAR(255),
    optDesc VARCHAR(1024),
    optTotalSize INT,
    optSuitSize INT,
    optRealSize INT,
    optStartTime TIMESTAMP,
    optEndTime TIMESTAMP,
    marketStartTime TIMESTAMP,
    marketEndTime TIMESTAMP,
    matcherFast BOOLEAN,
    strategyId VARCHAR(64),
    strategyName VARCHAR(255),
    className VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS his_opt_param_config (
    id INT AUTO_INCREMENT PRIMARY KEY,
    pmKey VARCHAR(64),
    pmLabel VARCHAR(255),
    pmType VARCHAR(64),
    defaultValue VARCHAR(255),
    maxValue VARCHAR(255),
    step VARCHAR(255),
    sequence INT,
    opt BOOLEAN,
    opt_basic_id VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS his_opt_alg (
    his_opt_basic_id VARCHAR(32),
    algCode VARCHAR(64),
    args VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS his_portfolio_basic (
    id INT AUTO_INCREMENT PRIMARY KEY,
    portfolioId VARCHAR(64),
    portfolioName VARCHAR(255),
    portfolioDesc VARCHAR(1024),
    strategyNums INT,
    startTime TIMESTAMP,
    endTime TIMESTAMP,
    marketStartTime TIMESTAMP,
    marketStopTime TIMESTAMP
);

-- times of the strategy tables are text, written by TimeConvertUtil.getStandardDate
CREATE TABLE IF NOT EXISTS his_strategybasic (
    strategybasickey VARCHAR(64) PRIMARY KEY,
    strategytype VARCHAR(16),
    strategyid VARCHAR(64),
    name VARCHAR(255),
    owner VARCHAR(64),
    classname VARCHAR(255),
    createtime VARCHAR(32),
    starttime VARCHAR(32),
    stoptime VARCHAR(32),
    marketstarttime VARCHAR(32),
    marketstoptime VARCHAR(32),
    runType VARCHAR(16),
    opt_basic_id VARCHAR(32),
    portfoliokey VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS his_strategycontract (
    strategycontractkey INT AUTO_INCREMENT PRIMARY KEY,
    contractcode VARCHAR(64),
    accountid VARCHAR(64),
    sourcename VARCHAR(64),
    strategybasickey VARCHAR(64),
    portfoliokey VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS his_contractchargemargin (
    id INT AUTO_INCREMENT PRIMARY KEY,
    todaycharge BOOLEAN,
    chargemethod VARCHAR(8),
    handrate DOUBLE,
    handcharge DOUBLE,
    marginrate DOUBLE,
    closetodayhandrate DOUBLE,
    closetodayhandcharge DOUBLE,
    otherrate DOUBLE,
    contractcode VARCHAR(64),
    strategybasickey VARCHAR(64),
    portfoliokey VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS his_initfund (
    id INT AUTO_INCREMENT PRIMARY KEY,
    initfund DOUBLE,
    noriskrate DOUBLE,
    backRef INT,
    riseRef INT,
    strategybasickey VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS his_strategyparam (
    paramkey INT AUTO_INCREMENT PRIMARY KEY,
    changeid VARCHAR(64),
    pmkey VARCHAR(64),
    label VARCHAR(255),
    value VARCHAR(1024),
    type VARCHAR(64),
    sequence INT,
    class VARCHAR(255),
    strategybasickey VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS his_statusprofit (
    statusprofitkey INT AUTO_INCREMENT PRIMARY KEY,
    changetime VARCHAR(32),
    marketchangetime VARCHAR(32),
    closeprofit DOUBLE,
    strategystatus INT,
    operator VARCHAR(64),
    remark VARCHAR(1024),
    strategybasickey VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS his_order (
    orderkey INT AUTO_INCREMENT PRIMARY KEY,
    localnum VARCHAR(64),
    cusacctid VARCHAR(64),
    declarationnum VARCHAR(64),
    contract VARCHAR(64),
    bidorask INT,
    openorclose INT,
    status VARCHAR(8),
    declarationhandnum INT,
    dealhandnum INT,
    undealhandnum INT,
    declarationprice DOUBLE,
    remark VARCHAR(1024),
    declarationdate VARCHAR(32),
    marketdate VARCHAR(32),
    dealdate VARCHAR(32),
    marketdealdate VARCHAR(32),
    dealavgprice DOUBLE,
    tradingpost VARCHAR(64),
    insureType VARCHAR(16),
    orderType VARCHAR(16),
    orderAttribute VARCHAR(16),
    stopPrice DOUBLE,
    declareFlag VARCHAR(16),
    orderCategory VARCHAR(16),
    strategybasickey VARCHAR(64),
    portfoliokey VARCHAR(64),
    statusprofitkey VARCHAR(32),
    groupName VARCHAR(64)
);

-- "constract" is the column name the DAO uses
CREATE TABLE IF NOT EXISTS his_orderdeal (
    dealdetailkey INT AUTO_INCREMENT PRIMARY KEY,
    accountid VARCHAR(64),
    dealcode VARCHAR(64),
    constract VARCHAR(64),
    bidorask INT,
    openorclose INT,
    dealprice DOUBLE,
    dealnum INT,
    dealtime VARCHAR(32),
    marketdealtime VARCHAR(32),
    dealtype VARCHAR(16),
    declarationnum VARCHAR(64),
    tradingpost VARCHAR(64),
    insure VARCHAR(16),
    orderkey VARCHAR(32),
    strategybasickey VARCHAR(64),
    portfoliokey VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS his_orderstatus (
    orderreturnkey INT AUTO_INCREMENT PRIMARY KEY,
    declarationnum VARCHAR(64),
    declarationstatus VARCHAR(8),
    inserttime VARCHAR(32),
    orderkey VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS his_ordercancel (
    orderwithdrawreturnkey INT AUTO_INCREMENT PRIMARY KEY,
    dealnum INT,
    undealnum INT,
    canceltime VARCHAR(32),
    orderkey VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS his_ordererror (
    ordererrorkey INT AUTO_INCREMENT PRIMARY KEY,
    errorid VARCHAR(64),
    errormsg VARCHAR(1024),
    inserttime VARCHAR(32),
    orderkey VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS his_strategyanalysisresult (
    id INT AUTO_INCREMENT PRIMARY KEY,
    countLoss DOUBLE,
    profitLossStandardDeviation DOUBLE,
    countProfit DOUBLE,
    maxBack DOUBLE,
    maxBackBalance DOUBLE,
    countTradeFee DOUBLE,
    maxBackTime TIMESTAMP,
    earningRateIntercept DOUBLE,
    countTurnOver DOUBLE,
    earningRateSlope DOUBLE,
    countTradeOrders INT,
    lastLossOrders INT,
    lastProfitOrders INT,
    maxHoldNum INT,
    maxProfit DOUBLE,
    maxLoss DOUBLE,
    maxUsedFund DOUBLE,
    maxEquity DOUBLE,
    initFund DOUBLE,
    minEquity DOUBLE,
    profitTimes INT,
    lossTimes INT,
    maxShortPositionCycle BIGINT,
    countAirHoldTime BIGINT,
    sumProfitRate DOUBLE,
    maxRise DOUBLE,
    maxRiseTime TIMESTAMP,
    maxRiseBalance DOUBLE,
    fairTimes INT,
    backNum INT,
    countBackMoney DOUBLE,
    sharpeRatio DOUBLE,
    annualizedSharpeRatio DOUBLE,
    customExp DOUBLE,
    strategybasickey VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS his_yearprofit (
    id INT AUTO_INCREMENT PRIMARY KEY,
    year INT,
    profit DOUBLE,
    strategybasickey VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS his_monthprofit (
    id INT AUTO_INCREMENT PRIMARY KEY,
    year INT,
    month INT,
    profit DOUBLE,
    strategybasickey VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS his_totalprofit (
    id INT AUTO_INCREMENT PRIMARY KEY,
    no INT,
    profit DOUBLE,
    marketDate TIMESTAMP,
    strategybasickey VARCHAR(64),
    dealdetailkey VARCHAR(32)
);

---------------------------------------------------------------- rows the jobs need

-- quote cache root, relative to the working directory
INSERT INTO quota_cache_config(id, root)
    SELECT NULL, 'data/cache' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM quota_cache_config);

-- a new database's (empty) cache is at the current version 1.0; DatabaseTool.verify*CacheVersion clears an older one
INSERT INTO quota_cache_version(id, file, tsdb)
    SELECT 1, 1.0, 1.0 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM quota_cache_version WHERE id = 1);

-- IF (index futures) and rb (rebar): charged by rate
INSERT INTO handchargemargin(id, todaycharge, chargemethod, handrate, handcharge, marginrate,
        closetodayhandrate, closetodayhandcharge, otherrate, categorycode)
    SELECT NULL, TRUE, '1', 0.000025, 0, 0.12, 0.000025, 0, 0, 'IF' FROM DUAL
    WHERE NOT EXISTS (SELECT 1 FROM handchargemargin WHERE UPPER(categorycode) = 'IF');
INSERT INTO handchargemargin(id, todaycharge, chargemethod, handrate, handcharge, marginrate,
        closetodayhandrate, closetodayhandcharge, otherrate, categorycode)
    SELECT NULL, TRUE, '1', 0.0001, 0, 0.09, 0.0001, 0, 0, 'rb' FROM DUAL
    WHERE NOT EXISTS (SELECT 1 FROM handchargemargin WHERE UPPER(categorycode) = 'RB');
-- y (soybean oil) and TF (5-year treasury bond futures): a fixed charge per lot
INSERT INTO handchargemargin(id, todaycharge, chargemethod, handrate, handcharge, marginrate,
        closetodayhandrate, closetodayhandcharge, otherrate, categorycode)
    SELECT NULL, TRUE, '2', 0, 2.5, 0.08, 0, 2.5, 0, 'y' FROM DUAL
    WHERE NOT EXISTS (SELECT 1 FROM handchargemargin WHERE UPPER(categorycode) = 'Y');
INSERT INTO handchargemargin(id, todaycharge, chargemethod, handrate, handcharge, marginrate,
        closetodayhandrate, closetodayhandcharge, otherrate, categorycode)
    SELECT NULL, TRUE, '2', 0, 3, 0.02, 0, 3, 0, 'TF' FROM DUAL
    WHERE NOT EXISTS (SELECT 1 FROM handchargemargin WHERE UPPER(categorycode) = 'TF');
