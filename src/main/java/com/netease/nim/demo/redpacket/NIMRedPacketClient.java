/*
 * Declares an empty public class that has no fields, constructors or methods.
 */
package com.netease.nim.demo.redpacket;

public class NIMRedPacketClient {

}
