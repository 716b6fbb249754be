/*
 * Deprecated class with no members, state or behaviour.
 */
package com.drarano.dview8.common.utils;

@Deprecated
public class MailUtilsV2 {
}
