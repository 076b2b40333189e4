/*
 * Relays a button's action events to the jDiffTester given at construction, whose method does the
 * actual handling.
 */
package org.bellenix.diff.Test;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class jDiffTester_jButton1_actionAdapter implements ActionListener {
  private jDiffTester adaptee;
  jDiffTester_jButton1_actionAdapter(jDiffTester adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    // The event is passed on unchanged.
    adaptee.jButton1_actionPerformed(e);
  }
}
