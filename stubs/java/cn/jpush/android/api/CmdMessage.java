/*
 * Stand-in for the JPush SDK's CmdMessage: the result of an SDK command. This stand-in sends none.
 */
package cn.jpush.android.api;

public class CmdMessage {
}
