/*
 * On any focus gain of the component it is attached to, selects all text in the
 * RegistrationPanel's organization field, so typing replaces the whole value.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SelectAllOnFocus extends FocusAdapter {
	
	SelectAllOnFocus(RegistrationPanel registrationpanel) {
		this.panel = registrationpanel;
	}
	
	final RegistrationPanel panel;

	@Override
	public final void focusGained(FocusEvent focusevent)
	{
		RegistrationPanel.organizationFieldOf(panel).selectAll();
	}
}
