/*
 * Base type for one series drawn on a chart. It keeps the shared date axis, a contract label, the
 * SimpleTimeSeries that holds the points, a series type and a display style tied to one slot of an
 * XYLineAndShapeRenderer. Subclasses feed points in through addData and may hook into chart setup
 * through plotConfig. remove deletes a point by its getRtp() key. Setting a style pushes it
 * straight into the renderer, so the renderer and its slot index must be assigned before setStyle
 * is called; this class never assigns either, so a subclass has to.
 */
package com.lanlazo.studio.chart.SeriesData;

import com.lanlazo.studio.chart.dto.DateRoundAxis;
import com.lanlazo.studio.chart.dto.SeriesData;
import com.lanlazo.studio.chart.dto.ShapeType;
import com.lanlazo.studio.chart.dto.SignStyle;
import com.lanlazo.studio.chart.dto.TimeSeriesType;
import com.lanlazo.studio.chart.extend.series.SimpleTimeSeries;

import java.awt.Color;
import java.awt.Paint;

import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * 时间系列画图数据，用于统一管理各类系列的操作
 */
public abstract class TimeSeriesData {
    public DateRoundAxis dateUtil;
    /**
     * 标识系列是属于哪类合约
     */
    public String contract;
    /**
     * 时间序列的数据，这些序列将直接显示在图形指数面板上
     */
    public SimpleTimeSeries timeSeries;
    public TimeSeriesType seriesType;
    /**
     * 标识系列的显示类型
     */
    protected SignStyle style;
    /**
     * Renderer shared with the plot; index is the series slot inside it that refreshRenderer
     * writes to.
     */
    protected XYLineAndShapeRenderer renderer;
    protected int index;

    public TimeSeriesData(DateRoundAxis dateUtil,String contract) {
        this.dateUtil = dateUtil;
        this.contract = contract;
    }

    /**
     * Leaves contract null; it can be set later through setContract.
     */
    public TimeSeriesData(DateRoundAxis dateUtil) {
        this.dateUtil = dateUtil;
    }


    public String getContract() {
        return contract;
    }

    public void setContract(String contract) {
        this.contract = contract;
    }

    public SimpleTimeSeries getTimeSeries() {
        return timeSeries;
    }

    public void setTimeSeries(SimpleTimeSeries timeSeries) {
        this.timeSeries = timeSeries;
    }

    public DateRoundAxis getDateUtil() {
        return dateUtil;
    }

    public void setDateUtil(DateRoundAxis dateUtil) {
        this.dateUtil = dateUtil;
    }

    public TimeSeriesType getSeriesType() {
        return seriesType;
    }

    public void setSeriesType(TimeSeriesType seriesType) {
        this.seriesType = seriesType;
    }

    /**
     * 将SeriesData相应的数据集合添加到timeseries中
     */
    public abstract void addData(SeriesData seriesData);

    /**
     * 删除SeriesData相应的数据
     * @param seriesData
     */
    public void remove(SeriesData seriesData){
        // Throws NullPointerException if timeSeries has not been set yet.
        timeSeries.delete(seriesData.getRtp());
    }

    /**
     * Empty by default, so nothing happens at chart setup unless a subclass overrides it.
     */
    public void plotConfig(TimeSeriesCollection datas, XYLineAndShapeRenderer renderer, int index, StandardXYItemLabelGenerator generator){
    }

    public SignStyle getStyle() {
        return style;
    }

    public void refreshRenderer(){
        // Series of the four listed opening subclasses are drawn with the style colour at alpha
        // 130 of 255, about half opaque, while their item labels keep the opaque colour. Every
        // other series uses the colour as is. Both branches fill the shape only for the two filled
        // triangle types, so any other shape is drawn as an outline.
        if(this instanceof BuyOpenOrderSeriesData||this instanceof BuyOpenSeriesData
                ||this instanceof SellOpenOrderSeriesData||this instanceof SellOpenSeriesData){
            // 开仓类系列使用半透明颜色
            Paint paint = new Color(style.getColor().getRed(),style.getColor().getGreen(),
                    style.getColor().getBlue(),130);
            renderer.setSeriesPaint(index, paint);
            renderer.setSeriesShapesVisible(index, style.isShowShape());
            renderer.setSeriesItemLabelsVisible(index, style.isShowTextTag());
            renderer.setSeriesItemLabelPaint(index, style.getColor());
            renderer.setSeriesShape(index, style.getShape().getShape());
            renderer.setSeriesLinesVisible(index, style.isShowLine());
            renderer.setSeriesShapesFilled(index, style.getShape()== ShapeType.DownTriangleFill||style.getShape()== ShapeType.UpTriangleFill);
        }else{
            renderer.setSeriesPaint(index, style.getColor());
            renderer.setSeriesShapesVisible(index, style.isShowShape());
            renderer.setSeriesItemLabelsVisible(index, style.isShowTextTag());
            renderer.setSeriesItemLabelPaint(index, style.getColor());
            if(style.getShape()== ShapeType.DownTriangleFill||style.getShape()== ShapeType.UpTriangleFill){
                renderer.setSeriesShape(index,style.getShape().getShape());
                renderer.setSeriesShapesFilled(index,true);
            }else{
                renderer.setSeriesShape(index, style.getShape().getShape());
                renderer.setSeriesShapesFilled(index,false);
            }
            renderer.setSeriesLinesVisible(index, style.isShowLine());
        }
    }

    /**
     * The style is stored before refreshRenderer runs, so a null style is kept and then makes
     * refreshRenderer throw.
     */
    public void setStyle(SignStyle style) {
        this.style = style;
        refreshRenderer();
    }
}
