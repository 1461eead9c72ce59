/*
 * Defines the marker shapes used for chart signs, each with a numeric id, a shape for plotting and
 * a translated copy in shapeCon. getShapeByID maps a stored id back to its constant, which is how
 * SignStyle.valueOf restores a shape from text.
 */
package com.lanlazo.studio.chart.dto;

import com.lanlazo.studio.chart.util.MyShapeUtil;

import java.awt.Shape;

import org.jfree.util.ShapeUtilities;

/**
 * <strong>枚举 形状类型</strong><br>
 * 每种形状带有图表用形状与平移后的形状
 **/

public enum ShapeType {


    /**
     * Each arrow's copy is shifted by an offset that depends on its direction, while all triangle
     * copies below shift by 16 on both axes.
     */
    TOPARROW(1,
            MyShapeUtil.createLineTopArrows(4, 9),
            ShapeUtilities.createTranslatedShape(MyShapeUtil.createLineTopArrows(4, 9), 16, 10)
    ),

    BOTTOMARROW(2,
            MyShapeUtil.createLineBottomArrows(4, 9),
            ShapeUtilities.createTranslatedShape(MyShapeUtil.createLineBottomArrows(4, 9), 16, 20)
    ),


    LEFTARROW(3,
            MyShapeUtil.createLineLeftArrows(4, 9),
            ShapeUtilities.createTranslatedShape(MyShapeUtil.createLineLeftArrows(4, 9), 12, 16)
    ),

    RIGHTARROW(4,
            MyShapeUtil.createLineRightArrows(4, 9),
            ShapeUtilities.createTranslatedShape(MyShapeUtil.createLineRightArrows(4, 9), 20, 16)
    ),


    /**
     * shape comes from MyShapeUtil with size 5, but shapeCon is built from the ShapeUtilities
     * triangle of size 4f.
     */
    UpTriangle(5, MyShapeUtil.createUpTriangle(5), ShapeUtilities.createTranslatedShape(
            ShapeUtilities.createUpTriangle(4f), 16, 16)
    ),
    DownTriangle(6, MyShapeUtil.createDownTriangle(5), ShapeUtilities.createTranslatedShape(
            ShapeUtilities.createDownTriangle(4f), 16, 16)
    ),


    /**
     * The Fill variants differ from ids 5 and 6 only in the size passed for shape; their shapeCon
     * is built identically.
     */
    UpTriangleFill(7, MyShapeUtil.createUpTriangle(4), ShapeUtilities.createTranslatedShape(
            ShapeUtilities.createUpTriangle(4f), 16, 16)),
    DownTriangleFill(8, MyShapeUtil.createDownTriangle(4), ShapeUtilities.createTranslatedShape(
            ShapeUtilities.createDownTriangle(4f), 16, 16));


    private int id;
    private Shape shape;
    private Shape shapeCon;

    ShapeType(int id, Shape shape, Shape shapeCon) {
        this.id = id;
        this.shape = shape;
        this.shapeCon = shapeCon;
    }

    public int getId() {
        return id;
    }

    public Shape getShape() {
        return shape;
    }

    public Shape getShapeCon() {
        return shapeCon;
    }

    /**
     * Linear search over all constants; an unknown id returns null, so SignStyle.valueOf can
     * produce a style with no shape.
     */
    public static ShapeType getShapeByID(int id) {
        for (ShapeType type : ShapeType.values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        return null;
    }


}
