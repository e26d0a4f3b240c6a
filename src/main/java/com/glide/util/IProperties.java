/*
 * Has no members, so an implementing class gains nothing from it.
 */
package com.glide.util;

public interface IProperties {
}
