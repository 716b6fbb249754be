/*
 * Declares an empty main method, so running this class does nothing.
 */
package com.drarano.dview8.probe.test;

public class TestSnmp {

    public static void main(String args[]) {

    }

}
