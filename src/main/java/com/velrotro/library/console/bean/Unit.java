/*
 * One field of a command: its index, byte size, key and value, with the value also reachable
 * through a getter and setter.
 */
package com.velrotro.library.console.bean;

/**
 * 说明：命令中的一个单元（位置、字节数、key、值），字段由 XProtocolReader 反射填入
 */
public class Unit {

	public Integer index;
	public Integer size;
	public String key;
	public Object value;

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
