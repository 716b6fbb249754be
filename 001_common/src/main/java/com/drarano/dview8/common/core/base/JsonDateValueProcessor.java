/*
 * Declares a public class that has no fields or methods.
 */
package com.drarano.dview8.common.core.base;

public class JsonDateValueProcessor
{
}
