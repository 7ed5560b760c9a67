/*
 * Serializable base for the beans below, holding the string id and name that subclasses fill in
 * directly.
 */
package cn.bj.dxh.testdriveruser.bean;

import java.io.Serializable;

/**
 * @类功能说明:实体类的基类
 */
public class BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	protected String id;
	protected String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
