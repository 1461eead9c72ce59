package com.lanlazo.studio.qdm;

/**
 * file is typed Object, so implementations cast it to whatever the loader passes.
 */
public interface QuotaLoaderHandler extends QDMHandler {

    /**
     * 当前处理进度发生改变
     *
     * @param idx   当前加载的文件序列号
     * @param total 文件总数
     * @param file  加载完成后的行情文件
     * @return true: 继续加载，false: 停止加载
     */
    public boolean pgsChange(int idx, int total, Object file);

    /**
     * 异常捕捉
     *
     * @param t 异常信息
     */
    public void exceptionCaught(Throwable t);

}
