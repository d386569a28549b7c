/*
 * Notifies its target of a connection problem by casting it to ConnectionIssueListener; any other
 * target type throws ClassCastException.
 */
package com.bravetor.cruscubi.inapp.action;

import com.bravetor.cruscubi.components.actions.control.DoAndWait;

public class ConnectionIssueAction extends DoAndWait {

    public ConnectionIssueAction() {
        super(0);
    }

    @Override
    public void act() {
        ((ConnectionIssueListener) target()).connectionIssue();
    }
}
