package com.lanlazo.stp;

import java.util.EventObject;

/**
 * 携带一个数据对象的事件。
 *
 * @param <T> 数据类型
 */
public class CommonEventObject<T> extends EventObject {

    private static final long serialVersionUID = 1L;

    private final T data;

    public CommonEventObject(Object source, T data) {
        super(source);
        this.data = data;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[data=" + data + "]";
    }
}
