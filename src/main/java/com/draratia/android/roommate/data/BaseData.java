/*
 * Serializable base for data classes; each subclass declares its own serialVersionUID.
 */
package com.draratia.android.roommate.data;

import java.io.Serializable;

/** 数据类的基类, 可随 Intent 传递 */
public class BaseData implements Serializable {
    private static final long serialVersionUID = 1L;
}
