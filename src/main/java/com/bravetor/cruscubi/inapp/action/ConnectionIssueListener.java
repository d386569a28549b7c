/*
 * Callback invoked by ConnectionIssueAction when a connection problem is reported.
 */
package com.bravetor.cruscubi.inapp.action;

public interface ConnectionIssueListener {

    void connectionIssue();
}
