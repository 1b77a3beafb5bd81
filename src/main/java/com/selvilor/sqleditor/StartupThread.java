package com.selvilor.sqleditor;

final class StartupThread extends Thread {
	public final void run() {
        if (!SQLiteEditor.backupFlag) {
    		try {
    			SQLiteEditor.backupFlag = true;
    			SQLiteEditor.detectBusybox();
    			SQLiteEditor.detectLsCommands();
    			if (SQLiteEditor.shell.hasSu())
    				SQLiteEditor.shell.checkRootAccess();
    		} finally {
    			SQLiteEditor.backupFlag = false;
    		}
        }
    }
}
