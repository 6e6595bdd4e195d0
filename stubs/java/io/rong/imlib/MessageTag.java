/*
 * Stand-in for MessageTag of RongCloud IMLib 2.x (not served here): names a message type by its object name.
 */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** The object name the message travels under, e.g. "RC:TxtMsg". */
    String value();
}
