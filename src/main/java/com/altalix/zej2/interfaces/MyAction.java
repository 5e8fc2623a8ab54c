/*
 * Implements every MyActionInterface overload as an empty body, so a subclass overrides only the
 * overload it needs. The views above call only the no-argument one.
 */
package com.altalix.zej2.interfaces;

public class MyAction implements MyActionInterface {

	@Override
	public void OnAction() {

	}

	@Override
	public void OnAction(Object param) {

	}

	@Override
	public void OnAction(Object param1, Object param2) {

	}

	@Override
	public void OnAction(Object param1, Object param2, Object param3) {

	}
	@Override
	public void OnAction(Object param1, Object param2, Object param3,Object param4) {

	}

}
