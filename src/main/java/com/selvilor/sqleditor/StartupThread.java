/*
 * Runs the shell probes for busybox and the ls commands, plus the root-access check when su
 * exists. The static startupRunning flag makes a run skip while another is marked active.
 */
package com.selvilor.sqleditor;

final class StartupThread extends Thread {
	public final void run() {
        if (!SQLiteEditor.startupRunning) {
    		try {
    			SQLiteEditor.startupRunning = true;
    			SQLiteEditor.detectBusybox();
    			SQLiteEditor.detectLsCommands();
    			if (SQLiteEditor.shell.hasSu())
    				SQLiteEditor.shell.checkRootAccess();
    		} finally {
    			SQLiteEditor.startupRunning = false;
    		}
        }
    }
}
