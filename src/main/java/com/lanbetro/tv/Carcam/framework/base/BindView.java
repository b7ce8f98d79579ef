/*
 * Marks a field to receive the view with the given id. Runtime retention lets bindViews read the
 * annotation by reflection.
 */
package com.lanbetro.tv.Carcam.framework.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解绑定控件：id 为控件 id
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BindView {
    int id();
}
