package com.altalix.zej2.interfaces;

/**
 * A callback contract with five OnAction overloads taking zero to four untyped Object arguments.
 */
public interface MyActionInterface {
	void OnAction();

	void OnAction(Object param);

	void OnAction(Object param1, Object param2);

	void OnAction(Object param1, Object param2, Object param3);

	void OnAction(Object param1, Object param2, Object param3,Object param4);
}
