/*
 * Holds the stdout and stderr lines gathered for one shell command, with the Shell that ran it;
 * both lists start empty.
 */
package com.selvilor.sqleditor;

import java.util.ArrayList;

public final class CommandResult
{
  final Shell shell;
  ArrayList<String> stdoutLines;
  ArrayList<String> stderrLines;

  public CommandResult(Shell shell)
  {
    this.shell = shell;
    stdoutLines = new ArrayList<String>();
    stderrLines = new ArrayList<String>();
  }
}
