/*
 * Runtime-retained marker for a method to call when the request identified by value is denied with
 * never ask again chosen.
 */
package com.cyrelin.business.util.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 权限拒绝不再询问响应
 * 用户拒绝权限并选择不再询问后调用
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface OnMPermissionNeverAskAgain {
    int value();
}
