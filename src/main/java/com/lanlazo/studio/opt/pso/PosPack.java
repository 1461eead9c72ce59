/*
 * Mutable record of one particle position for the PSO search: the parameter values, their indexes
 * in each parameter's value array, and the backtest report once one exists. Getters return the
 * stored lists themselves, not copies.
 */
package com.lanlazo.studio.opt.pso;

import com.lanlazo.studio.sim.REReport;

import java.util.ArrayList;
import java.util.List;

/**
 * 粒子的位置(参数取值与其在各参数取值数组中的下标)及其回测结果.
 * 相等与哈希只看参数取值, 相同的参数组合只算一次.
 */
public class PosPack {

    // 参数取值
    private ArrayList<Object> pos = new ArrayList<>();
    // 各参数取值在其取值数组中的下标
    private List<Integer> indexPos = new ArrayList<>();
    // 回测结果
    private REReport result;

    public PosPack() {
    }

    public ArrayList<Object> getPos() {
        return pos;
    }

    public void setPos(ArrayList<Object> pos) {
        // Replaces the list reference, so later changes to the passed list show through. hashCode
        // depends on pos, so pos must not change while the pack sits in a hash set or map.
        this.pos = pos;
    }

    public List<Integer> getIndexPos() {
        return indexPos;
    }

    public void setIndexPos(List<Integer> indexPos) {
        this.indexPos = indexPos;
    }

    public REReport getResult() {
        return result;
    }

    public void setResult(REReport result) {
        this.result = result;
    }

    @Override
    public int hashCode() {
        // Only pos counts; indexPos and result are ignored. An evaluated pack therefore equals an
        // unevaluated one with the same values.
        return pos == null ? 0 : pos.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PosPack)) {
            return false;
        }
        PosPack other = (PosPack) obj;
        // Null-safe list comparison, where element order matters: [5, 0.2] differs from [0.2, 5].
        return pos == null ? other.pos == null : pos.equals(other.pos);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [pos=" + pos + ", indexPos=" + indexPos + ", result=" + result + "]";
    }
}
