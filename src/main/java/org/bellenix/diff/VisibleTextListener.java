/*
 * Event listener whose DiffComponentEvent handler is empty, so dispatched events do nothing.
 */
package org.bellenix.diff;

import java.util.EventListener;

public class VisibleTextListener implements EventListener {

	public void eventDispatched(DiffComponentEvent e) {
	}
	
}
