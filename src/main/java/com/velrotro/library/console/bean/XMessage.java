package com.velrotro.library.console.bean;

/**
 * 说明：所有消息的基类
 */
public class XMessage {

}
