/*
 * Runtime-retained marker for a method to call once the permission request identified by value is
 * granted.
 */
package com.cyrelin.business.util.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 权限同意响应
 *  定义方法在权限申请同意后调用
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface OnMPermissionGranted {
    int value();

}
