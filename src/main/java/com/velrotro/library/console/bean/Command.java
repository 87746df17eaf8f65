/*
 * Holds one protocol command, its type and name, with the units it is made of; findTargetUnit
 * searches those units by key.
 */
package com.velrotro.library.console.bean;

import java.util.List;

/**
 * 说明：协议中的一条命令，字段由 XProtocolReader 按同名 XML 属性反射填入
 */
public class Command {

	/** send-发送命令 receive-接收命令 */
	public String type;
	public String name;

	private List<Unit> unitList;

	public List<Unit> getUnitList() {
		return unitList;
	}

	public void setUnitList(List<Unit> unitList) {
		this.unitList = unitList;
	}

	/**
	 * 作用:按 key 查找命令中的单元（不区分大小写），找不到返回 null
	 */
	public Unit findTargetUnit(String key) {
		// A linear scan that returns the first unit whose key matches ignoring case, so a later
		// duplicate is never found; unitList must be set before the call.
		for (Unit unit : unitList) {
			if (unit.key.equalsIgnoreCase(key)) {
				return unit;
			}
		}
		return null;
	}
}
