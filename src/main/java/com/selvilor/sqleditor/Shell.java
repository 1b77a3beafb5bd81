package com.selvilor.sqleditor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Wraps one long-lived sh or su process. Commands go to its stdin. Each command's output is framed
 * by an echoed marker line before it and an echoed prompt after it.
 */
public final class Shell
{
  private OutputStream stdin = null;
  private InputStream stdout = null;
  private InputStream stderr = null;

  private byte[] buffer = new byte[5000];
  private boolean rootMode = false;

  private Process process = null;
  boolean busy = false;


  private boolean cwdOk = false;

  private String prompt = "$ ";

  private ArrayList lines = new ArrayList();

  public String suPath = null;

  public String userId;


  private ReentrantLock lock = new ReentrantLock();
  private String shellPath = "/system/bin/sh";

  public Shell()
  {
    // Prefers /system/bin/sh, then looks for su on $PATH. Without sh, it tries a fixed list of su
    // locations and runs that as the shell in root mode. Throws RuntimeException when neither is
    // found.
    if (new File(shellPath).exists())
    {
      prompt = "$ ";
      startShell();
      findSuInPath();
    }
    else
    {
      if (new File("/system/bin/su").exists())
        suPath = "/system/bin/su";
      else if (new File("/system/xbin/su").exists())
        suPath = "/system/xbin/su";
      else if (new File("/data/bin/su").exists())
        suPath = "/data/bin/su";
      else if (new File("/sbin/su").exists())
        suPath = "/sbin/su";
      if (suPath != null)
      {
        shellPath = suPath;
        prompt = "# ";
        rootMode = true;
        startShell();
      }
      else
      {
        throw new RuntimeException("No Linux shell found.");
      }
    }
  }

  /**
   * Runs a command and returns its output from stdout and stderr.
   *
   * @throws IOException if writing to or reading from the shell fails
   */
  private CommandResult runCommand(String command)
    throws IOException
  {
    CommandResult fr = new CommandResult(this);
    String commandText = command;
    try
    {
      // Every command shares the same pipes and buffer, so commands run one at a time under this
      // lock.
      lock.lock();

      // Leave $PATH unescaped so the shell expands it
      if (!commandText.equals("echo $PATH"))
      {
        // Escape $ so the shell passes it through literally
        commandText = commandText.replace("$", "\\$");
      }
      // Backticks are escaped so the shell does not run command substitution.
      commandText = commandText.replace("`", "\\`");

      // Write a delimiter with a known string
      String incant = "echo \"" + "Root Explorer - End of command" + "\"\n";
      // The marker is echoed before the command. Parsing keeps only lines after the line
      // containing it, which drops any earlier leftover output.
      stdin.write(incant.getBytes());
      stdin.flush();

      // Write the command itself to the shell
      String commandLine = commandText + "\n";
      stdin.write(commandLine.getBytes());
      stdin.flush();
      // Waits for the first output, polling every 10 ms with no upper bound.
      while (stdout.available() == 0)
        Thread.sleep(10);
      // Running su echoes no prompt. Its output is discarded after a 50 ms pause instead.
      if (!commandText.equals("su"))
      {
        // The prompt is echoed without a newline. The read loop stops once the collected text ends
        // with "# " or "$ ".
        incant = "echo -n \"" + prompt + "\"\n";
        stdin.write(incant.getBytes());
        stdin.flush();

        // Now, read all lines in our own message loop and parse them out
        try
        {
          // Got data - read lines
          String allOut = "";
          ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
          boolean loop = true;
          // Reading continues while bytes remain, even after the prompt is seen. Output that
          // itself ends in "# " or "$ " at a read boundary also ends the loop.
          while (loop || (stdout.available() > 0))
          {
            int bytesRead = stdout.read(buffer);
            if (bytesRead <= 0)
            {
              if (bytesRead == 0)
              {
                try
                {
                  Thread.sleep(10);
                }
                catch (InterruptedException e)
                {
                }
              }
              else
              {
                try
                {
                  Thread.sleep(10);
                }
                catch (InterruptedException e1)
                {
                }
                // End of stream means the process is gone. This RuntimeException bypasses the
                // restart in execute, which catches only IOException.
                throw new RuntimeException("-1 from stdout.read()");
              }
            }
            else
            {
              outBytes.write(buffer, 0, bytesRead);
              allOut = outBytes.toString("UTF-8");
              if (allOut.endsWith("# ") ||
                allOut.endsWith("$ ") ||
                commandText.equals("su"))
              {
                loop = false;
              }
            }
          }

          // Collect the output lines that follow the delimiter
          String[] fields = allOut.split("\n");
          // The last field is the trailing prompt and is never kept. For example, "marker\nfoo\n$
          // " splits into 3 fields and yields just "foo".
          if (fields.length > 2)
          {
            boolean markerPassed = false;
            for (int fl = 0; fl < fields.length - 1; fl++)
            {
              if (!markerPassed)
              {
                markerPassed = fields[fl].contains("Root Explorer - End of command");
              }
              else
              {
                // Skip "No such file or directory" lines
                if (fields[fl].endsWith("No such file or directory"))
                  continue;

                // eat the prompt if present
                if (fl == 1 && fields[fl].startsWith("# "))
                  fields[fl] = fields[fl].substring(2, fields[fl].length());
                fr.stdoutLines.add(fields[fl]);
              }
            }
          }
        }
        catch (IOException e)
        {
          e.getMessage().equalsIgnoreCase("broken pipe");
          throw e;
        }
      }
      else
      {
        // Discard whatever su printed
        Thread.sleep(50);
        while (stdout.available() > 0)
        {
          stdout.read();
        }
      }

         // Now read and store the error lines
        try
        {
          String alldataError = "";
          ByteArrayOutputStream errorBytes = new ByteArrayOutputStream();
          // Only bytes already buffered on stderr are read; nothing waits for more.
          while (stderr.available() > 0)
          {
            // Got data - read lines
            int bytesRead = stderr.read(buffer);
            if (bytesRead > 0)
              errorBytes.write(buffer, 0, bytesRead);
          }
          alldataError = errorBytes.toString("UTF-8");

          // Empty stderr yields no lines rather than one empty line.
          if (alldataError.length() > 0)
          {
            String[] fields = alldataError.split("\n");
            for (String field : fields)
            {
              fr.stderrLines.add(field);
            }
          }
        }
        catch (IOException e)
        {
          e.getMessage().equalsIgnoreCase("broken pipe");
          throw e;
        }
      return fr;
    }
    catch (SecurityException e)
    {
      throw new RuntimeException(e.getMessage());
    }
    catch (IllegalArgumentException e)
    {
      throw new RuntimeException(e.getMessage());
    }
    catch (IOException ioex)
    {
      throw ioex;
    }
    catch (InterruptedException inte)
    {
    }
    finally
    {
      lock.unlock();
    }
    // Reached only after an InterruptedException. Returns whatever was collected so far.
    return fr;
  }

  /**
   * Finds the path to su in the path environment variable.
   */
  private void findSuInPath()
  {
      // Sent unescaped so the shell expands $PATH. The first output line is split on ':' and the
      // first entry holding an existing su wins.
      CommandResult fr = execute("echo $PATH");
      if (fr.stdoutLines.size() > 0)
      {
        String[] pathItems = fr.stdoutLines.get(0).split(":");
        for (int p = 0; p < pathItems.length; p++)
        {
          pathItems[p] = pathItems[p].trim();
          // For example, "/system/xbin" becomes "/system/xbin/su" and "/sbin/" becomes "/sbin/su".
          if (!pathItems[p].endsWith("/"))
            pathItems[p] += "/su";
          else
            pathItems[p] += "su";

          File file = new File(pathItems[p]);
          if (file.exists())
          {
            suPath = pathItems[p];
            break;
          }
        }
      }
   }

  /**
   * Starts the shell in interactive mode.
   */
  private void startShell() {
    try
    {
      // Replaces the process and all three streams. Any failure becomes a RuntimeException.
      process = Runtime.getRuntime().exec(shellPath);
      stdin = process.getOutputStream();
      stdout = process.getInputStream();
      stderr = process.getErrorStream();
    }
    catch (Exception ioex)
    {
      throw new RuntimeException(ioex.getMessage());
    }
  }

  /**
   * Checks for root access.
   */
  public final void checkRootAccess()
  {
    try
    {
      // Runs su once inside the current shell, unless already in root mode or a check is in
      // progress. The last non-empty stderr line is kept in userId.
      if (!rootMode && !busy)
      {
        busy = true;
        CommandResult fr = execute("su");
        for (String line : fr.stderrLines)
        {
          if (line.length() > 0)
          {
            userId = line;
          }
        }
        // Root mode follows whether the shell now runs as root (uid 0), so a denied su leaves it off.
        if (suPath != null && execute("id").stdoutLines.toString().startsWith("[uid=0("))
        {
          prompt = "# ";
          rootMode = true;
        }
      }
      cwdOk = tryCommand("pwd");
    }
    catch (Exception e)
    {
    }
    finally
    {
      // Exceptions are swallowed, and busy is always cleared.
      busy = false;
    }
  }

  /**
   * Runs a command and reports whether it completed without an exception.
   */
  public final boolean tryCommand(String command)
  {
    // Returns false only if execute throws, for example a RuntimeException on end of stream. Empty
    // output still counts as success.
    boolean win = false;
    try
    {
      execute(command);
      win = true;
    }
    catch (Exception iox)
    {
    }
    return win;
  }

  /**
   * On IOException, restarts the shell and retries once. A second failure returns an empty
   * CommandResult, so callers never see IOException.
   */
  public final CommandResult execute(String command)
  {
    CommandResult fr = null;
    try
    {
      fr = runCommand(command);
    }
    catch (IOException ioex)
    {
      // End the old shell, which also closes its pipes, then restart it and try once more
      process.destroy();
      startShell();
      try
      {
        fr = runCommand(command);
      }
      catch (IOException ioex2)
      {
        fr = new CommandResult(this);
      }
    }
    return fr;
  }
  
  public final boolean isRootShell()
  {
    return rootMode;
  }

  public final boolean hasSu()
  {
    return suPath != null;
  }
}
