/*
 * Describes how one chart sign is drawn: its ShapeType, its color, whether it is filled, and
 * whether the shape, a text tag and a line are shown. toString writes a style as a '|'-separated
 * string, valueOf parses such strings, and clone copies every field into a new instance.
 */
package com.lanlazo.studio.chart.dto;

import java.awt.Color;

/**
 * <strong>实现功能:</strong>标记形状 数据<br>
 **/

public class SignStyle implements Cloneable{

    private ShapeType shape;
    private Color color;
    private boolean isFill;
    private boolean showShape = true; // 是否显示图形
    private boolean showTextTag = false; // 是否显示文本



    private boolean showLine = false;
    public boolean isShowLine() {
        return showLine;
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }

    /**
     * Shows the shape and hides the text tag and line.
     */
    public SignStyle(ShapeType shape, Color color, boolean isFill) {
        this(shape, color, isFill, true, false,false);

    }

    public SignStyle(ShapeType shape, Color color, boolean isFill, boolean showShape,
                     boolean showTextTag) {
        this(shape, color, isFill, showShape, showTextTag,false);

    }
    public SignStyle(ShapeType shape, Color color, boolean isFill, boolean showShape,
                     boolean showTextTag,boolean showLine) {
        super();
        this.shape = shape;
        this.color = color;
        this.isFill = isFill;
        this.showShape = showShape;
        this.showTextTag = showTextTag;
        this.showLine =showLine;
    }

    /**
     * Leaves shape and color null, so toString on such an instance throws NullPointerException
     * until both are set.
     */
    public SignStyle() {
    }

    public ShapeType getShape() {
        return shape;
    }

    public void setShape(ShapeType shape) {
        this.shape = shape;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public boolean isFill() {
        return isFill;
    }

    public void setFill(boolean isFill) {
        this.isFill = isFill;
    }

    @Override
    public String toString() {
        // Writes six parts: the shape id, the RGB int, then the four flags. For example, a filled
        // TOPARROW with color -65536 and default flags gives 1|-65536|true|true|false|false.
        return shape.getId() + "|" + color.getRGB() + "|" + isFill + "|" + showShape + "|" + showTextTag+"|"+showLine;
    }

    public boolean isShowShape() {
        return showShape;
    }

    public void setShowShape(boolean showShape) {
        this.showShape = showShape;
    }

    public boolean isShowTextTag() {
        return showTextTag;
    }

    public void setShowTextTag(boolean showTextTag) {
        this.showTextTag = showTextTag;
    }

    @Override
    public SignStyle clone() {
        // Copies through the full constructor instead of calling Object.clone. The shape and color
        // references are shared with the source.
        return new SignStyle(this.shape, this.color, this.isFill, this.showShape, this.showTextTag,this.showLine);
    }
    public static SignStyle valueOf(String value){
        if(value == null){
            return null;
        }else{
            // The pipe is escaped because split takes a regular expression. Parts 0 and 1 are
            // never read; the shape id, RGB and flags start at index 2.
            String[] ss=value.split("\\|");
            // With fewer than five parts, reading ss[4] throws ArrayIndexOutOfBoundsException.
            // Exactly five parts use the three-field constructor with default flags.
            if(ss.length<=5){
                ShapeType shape=ShapeType.getShapeByID(Integer.valueOf(ss[2]));
                // new Color(int) takes the low 24 bits as RGB with full alpha; Integer.valueOf
                // throws NumberFormatException on non-numeric text.
                Color color=new Color(Integer.valueOf(ss[3]));
                // Boolean.valueOf gives true only for "true", ignoring case; any other text gives
                // false.
                Boolean isFill=Boolean.valueOf(ss[4]);
                return new SignStyle(shape,color,isFill);
            }else if(ss.length==7){
                ShapeType shape=ShapeType.getShapeByID(Integer.valueOf(ss[2]));
                Color color=new Color(Integer.valueOf(ss[3]));
                Boolean isFill=Boolean.valueOf(ss[4]);
                Boolean showShape=Boolean.valueOf(ss[5]);
                Boolean showTextTag=Boolean.valueOf(ss[6]);
                return new SignStyle(shape,color,isFill,showShape,showTextTag);
            }else if(ss.length==8){
                ShapeType shape=ShapeType.getShapeByID(Integer.valueOf(ss[2]));
                Color color=new Color(Integer.valueOf(ss[3]));
                Boolean isFill=Boolean.valueOf(ss[4]);
                Boolean showShape=Boolean.valueOf(ss[5]);
                Boolean showTextTag=Boolean.valueOf(ss[6]);
                Boolean showLine=Boolean.valueOf(ss[7]);
                return new SignStyle(shape,color,isFill,showShape,showTextTag,showLine);
            }
            // Any other part count, including the six parts that toString writes, returns null.
            return null;
        }
    }

}
