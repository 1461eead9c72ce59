package com.lanlazo.studio.sim;

/**
 * 可排序的报告表格
 *
 */
public interface ISortableTable {

    /**
     * 设置标题
     * @param title 标题
     */
    void setTitle(String title);

    /**
     * 设置列名
     * @param columnNames 列名数组
     */
    void setColumnNames(String[] columnNames);

    /**
     * 设置数据
     * @param data 二维数据
     */
    void setData(Object[][] data);

    /**
     * 初始化与绘制界面
     */
    void init();

    /**
     * 设置默认列宽
     * @param defaultWidth 默认列宽
     */
    void setColumnWidth(int defaultWidth);

    /**
     * 设置指定的列宽
     * @param column 列序号
     * @param width 宽度
     */
    void setColumnWidth(int column, int width);

    /**
     * 向表格中添加一行
     * @param row 一行数据内容
     */
    void addRow(Object[] row);

    /**
     * 设置某一列的对齐方式
     * @param column 列序号
     * @param alignment 对齐方式
     */
    void setHorizontalAlignment(int column, int alignment);
    
    /**
     * 设置是否可见
     * @param frameIndex 序号
     * @param visible 如果变为可见，是否带到最前端
     */
    void open(int frameIndex, boolean visible);
    
    /**
     * 设置可见
     */
    void open();

    /**
     * 关闭
     */
    void close();
}
