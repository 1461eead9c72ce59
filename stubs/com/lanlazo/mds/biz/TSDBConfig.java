// 本地替代品：代替厂商的TSDB客户端(stp-mds-client)，只含本程序用到的成员。
package com.lanlazo.mds.biz;

/**
 * 一个命名的TSDB服务器配置(表 quota_cache_config_tsdb)。
 * 本地替代品里 host 是行情文件夹的路径。
 */
public class TSDBConfig {

    private String id;

    private String name;

    private String host;

    private String port;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
