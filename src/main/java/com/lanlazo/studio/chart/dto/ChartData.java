/*
 * Holds the settings of one K-line chart: data folder, file time range, export options, indicator
 * values and a KStyle. It also keeps marker styles for orders and deals, each in a map keyed by a
 * trade label. The constructor fills both maps with four default entries. setChartConfigFile with
 * a non-null path then reads that file and overwrites or adds entries, and a later setOrderSign or
 * setDealSign replaces a map as a whole.
 */
package com.lanlazo.studio.chart.dto;

import com.lanlazo.stp.STPC;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.studio.chart.util.ColorConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * K线图的数据信息描述类
 */

public class ChartData  {
    private String title;
    private File dataFileDir;
    private Map<String,Map<BarCycle,Integer>> marketArgs;
    private int interval;
    private Date fileStartTime;
    private Date fileEndTime;
    private long kMul;
    private String chartName;
    private List<String[]> indValues;
    private String exportPath;
    private boolean autoExport;
    private String chartConfigFile;
    private Map<String,SignStyle> orderSign=new HashMap<>();
    private Map<String,SignStyle> dealSign=new HashMap<>();
    private KStyle kStyle;
    public ChartData() {
        // Order markers default to arrows with a third argument of false, and deal markers to
        // filled triangles with true. In both maps the two opening labels share one colour and the
        // two closing labels another.
        orderSign.put("买开", new SignStyle(ShapeType.TOPARROW,ColorConfig.buySellOpenOrderColor,false));
        orderSign.put("买平", new SignStyle(ShapeType.TOPARROW,ColorConfig.buySellCloseOrderColor,false));
        orderSign.put("卖开", new SignStyle(ShapeType.BOTTOMARROW,ColorConfig.buySellOpenOrderColor,false));
        orderSign.put("卖平", new SignStyle(ShapeType.BOTTOMARROW,ColorConfig.buySellCloseOrderColor,false));

        dealSign.put("买开", new SignStyle(ShapeType.UpTriangleFill,ColorConfig.buySellOpenColor,true));
        dealSign.put("买平", new SignStyle(ShapeType.UpTriangleFill,ColorConfig.butSellCloseColor,true));
        dealSign.put("卖开", new SignStyle(ShapeType.DownTriangleFill,ColorConfig.buySellOpenColor,true));
        dealSign.put("卖平", new SignStyle(ShapeType.DownTriangleFill,ColorConfig.butSellCloseColor,true));
        kStyle=new KStyle();
    }

    public List<String[]> getIndValues() {
        return indValues;
    }

    public void setIndValues(List<String[]> indValues) {
        this.indValues = indValues;
    }

    public String getChartName() {
        return chartName;
    }

    public void setChartName(String chartName) {
        this.chartName = chartName;
    }

    public long getkMul() {
        return kMul;
    }

    public void setkMul(long kMul) {
        this.kMul = kMul;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public File getDataFileDir() {
        return dataFileDir;
    }

    public void setDataFileDir(File dataFileDir) {
        this.dataFileDir = dataFileDir;
    }

    public Map<String, Map<BarCycle, Integer>> getMarketArgs() {
        return marketArgs;
    }

    public void setMarketArgs(Map<String, Map<BarCycle, Integer>> marketArgs) {
        this.marketArgs = marketArgs;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public Date getFileStartTime() {
        return fileStartTime;
    }

    public void setFileStartTime(Date fileStartTime) {
        this.fileStartTime=fileStartTime;
    }

    public Date getFileEndTime() {
        return fileEndTime;
    }

    /**
     * Both clone getters return a new Date, so callers can shift it without touching the stored
     * time; they throw NullPointerException while the time is unset.
     */
    public Date getFileEndTimeClone(){
        return new Date(fileEndTime.getTime());
    }

    public Date getFileStartTimeClone(){
        return new Date(fileStartTime.getTime());
    }

    public void setFileEndTime(Date fileEndTime) {
        this.fileEndTime = fileEndTime;
    }

    public String getExportPath() {
        return exportPath;
    }

    public void setExportPath(String exportPath) {
        this.exportPath = exportPath;
    }

    public boolean isAutoExport() {
        return autoExport;
    }

    public void setAutoExport(boolean autoExport) {
        this.autoExport = autoExport;
    }

    public String getChartConfigFile() {
        return chartConfigFile;
    }

    public void setChartConfigFile(String chartConfigFile) {
        this.chartConfigFile = chartConfigFile;
        // A null path skips loading, so the defaults from the constructor stay in place.
        if(chartConfigFile!=null){
            getSignStyle();
        }
    }

    public Map<String, SignStyle> getOrderSign() {
        return orderSign;
    }

    public void setOrderSign(Map<String, SignStyle> orderSign) {
        this.orderSign = orderSign;
    }

    public void setDealSign(Map<String, SignStyle> dealSign) {
        this.dealSign = dealSign;
    }

    public Map<String, SignStyle> getDealSign() {
        return dealSign;
    }

    public KStyle getkStyle() {
        return kStyle;
    }

    public void setkStyle(KStyle kStyle) {
        this.kStyle = kStyle;
    }

    /**
     * Despite the name it returns nothing and mutates the maps. Each line beginning with order or
     * deal is split on '|', field 1 becomes the map key, and the whole line goes to
     * SignStyle.valueOf. A line beginning with K replaces kStyle, and other lines are ignored. For
     * example, order|买开|... replaces the default entry for that key, and a key seen twice keeps
     * its last line.
     */
    public void getSignStyle(){

        BufferedReader reader=null;
        try {
            File file=new File(chartConfigFile);
            // A missing file is created empty, so the loop reads nothing and the defaults stay.
            // Any IOException, such as from a missing parent folder, is caught and loading stops
            // there, keeping the entries already read.
            if(!file.exists()){
                file.createNewFile();
            }
            reader=new BufferedReader(new InputStreamReader(new FileInputStream(chartConfigFile), STPC.CHARSET_UTF8));
            String line=null;
            // Prefixes are tested in this order and are case-sensitive, so a line starting with
            // order never reaches the K test.
            while((line=reader.readLine())!=null){
                if(line.startsWith("order")){
                    orderSign.put(line.split("\\|")[1], SignStyle.valueOf(line));
                }else if(line.startsWith("deal")){
                    dealSign.put(line.split("\\|")[1], SignStyle.valueOf(line));
                }else if(line.startsWith("K")){
                    kStyle= KStyle.valueof(line);
                }
            }
        } catch (IOException e) {
            // 读取失败时沿用默认样式
        }finally {
            if(reader!=null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
