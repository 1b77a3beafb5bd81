package com.selvilor.sqleditor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Class to contain info about a file entry in the "ls" output.
 */
public class FileEntry implements Serializable {

  /** Directory where this file/dir is located */
  private String directory, name, permissions;

  /** Size (in bytes) of file data */
  private long size;

  /** Cached date for this file or directory */
  private Date date;

  /** Owner of this file/dir */
  private String owner;

  /** Group of this file/dir */
  private String group;

  /** Name of 'link target' */
  private String linkTarget;

  /** True if this is a directory */
  private boolean directoryFlag = false;

  /** Link count of this file/dir */
  private int linkCount;

  /** True if this entry was marked as a SQLite database */
  private boolean forcedDatabase;

  /**
   * List of month names in the format 'Jan Feb Mar Apr May Jun Jul Aug Sep Oct
   * Nov Dec'
   */
  @SuppressWarnings("unused")
  private final String monthNames = "Jan Feb Mar Apr May Jun Jul Aug Sep Oct "
      + "Nov Dec";

  /**
   * Constructor.
   */
  public FileEntry() {
    // Empty constructor
  }

  /**
   * Instantiate a new File Entry.
   * 
   * @param directory1
   *            String
   * @param name1
   *            String
   * @param permissions1
   *            String
   * @param date1
   *            Date
   */
  public FileEntry(final String directory1, final String name1,
      final String permissions1, final Date date1) {
    // Built from known values rather than a listing line. Size starts at 0, and owner, group and
    // link target stay null.
    this.directory = directory1;
    this.name = name1;
    this.permissions = permissions1;
    this.size = 0;
    this.date = date1;
  }

  /**
   * Constructor.
   * 
   * @param entry
   *            String, one line of the directory listing
   * @param directory2
   *            String
   * @param fullTime
   *            boolean, true for the listing layout with full time
   */
  public FileEntry(final String entry, String directory2, boolean fullTime) {
    // Split the line into words so that we can store each piece
    // of data in the correct field in this FileEntry
    // perms owner group size (dayOfWeek month date time year sec) name [-> SYM]

    int min = 0;
    int sec = 0;
    int hour = 0;
    int day = 0;
    int year = 0;
    int monthIndex = 0;
    int field = 0;
    String time = null, dt = null;

    // With no directory, this falls back to "/" only when the line has no slash; otherwise
    // directory stays null. A trailing slash is trimmed except on "/" itself, so "/data/" becomes
    // "/data".
    if (directory2 == null) {
      if (entry.lastIndexOf('/') == -1) {
        directory2 = "/";
      }
    } else if (directory2.length() > 1 && directory2.endsWith("/")) {
      directory2 = directory2.substring(0, directory2.length() - 1);
    }

    this.directory = directory2;
    int i = 0;

    // Walks the line one word at a time. field counts the words read so far, and i is just past
    // the space that ended the previous word. Name fields take the rest of the line from i, so
    // spaces inside a name are kept.
    while (field <= 11 && i < entry.length()) {
      int start = i;
      // Skips runs of spaces, since the listing pads its columns.
      while (start < entry.length() && entry.substring(start, start + 1).equals(" ")) {
        start++;
      }

      if (start >= entry.length()) {
        break;
      }

      int next = entry.indexOf(' ', start);
      String word = null;

      // No further space means this is the last word on the line.
      if (next == -1) {
        word = entry.substring(start).trim();
      } else {
        word = entry.substring(start, next).trim();
      }

      // File permissions
      if (field == 0) {
        // Field 0 is always the permission string. Its type character decides which layout the
        // later fields follow, so it has to be set first.
        this.setPermissions(word);
      } else if (fullTime) {
        
        // Full-time layout: perms, links, owner, group, size, day of week, month, day, time, year,
        // name. Device lines have one extra word before the date, so month through name each sit
        // one field later.
        switch (field) {
          case 2:
            this.owner = word;
            break;
          case 3:
            this.group = word;
            break;
          case 4:
            // Directories and devices keep size 0; a device line has no byte size in this column.
            if (this.isDirectory() || this.isBlockOrCharacterDevice()) {
              break;
            }
            this.size = Long.parseLong(word);
            break;
          case 6: // Month
            if (!this.isBlockOrCharacterDevice()) {
              monthIndex = FileEntry.monthNumber(word);
              break;
            }
            break;
          case 7: // Day of month or month
            if (!this.isBlockOrCharacterDevice()) {
              day = Integer.parseInt(word);
              break;
            }
            monthIndex = FileEntry.monthNumber(word);
            break;
          case 8: // Time or day of month
            if (!this.isBlockOrCharacterDevice()) {
              time = word;
              break;
            }
            day = Integer.parseInt(word);
            break;
          case 9: // Year or time
            if (!this.isBlockOrCharacterDevice()) {
              year = Integer.parseInt(word);
              break;
            }
            time = word;
            break;
          case 10: // Name or year
            if (!this.isBlockOrCharacterDevice()) {
              if (this.isLink()) {
                // Links are written "name -> target". The name runs from i up to the arrow, and
                // the target is everything after the 4-character arrow.
                int linkpos = entry.indexOf(" -> ");
                this.name = entry.substring(i, linkpos);
                this.linkTarget = entry.substring(linkpos + 4);
              } else {
                this.name = entry.substring(i);
              }
              break;
            }
            year = Integer.parseInt(word);
            break;
          case 11: // Name
            if (this.isBlockOrCharacterDevice()) {
              if (this.isLink()) {
                int linkpos = entry.indexOf(" -> ");
                this.name = entry.substring(i, linkpos);
                this.linkTarget = entry.substring(linkpos + 4);
              } else {
                this.name = entry.substring(i);
              }
            }
          default:
            break;
        }

      } else {
        // Link-count layout: perms, links, owner, group, size, date, time, name.
        if (SQLiteEditor.useToybox) {
          // Device lines have one extra word here, so date, time and name each sit one field
          // later.
          if (this.isBlockOrCharacterDevice()) {
            switch (field) {
            case 2:
              this.owner = word;
              break;
            case 3:
              this.group = word;
              break;
            case 6: // Date
              dt = word;
              break;
            case 7: // Time
              time = word;
              break;
            case 8:
              this.name = entry.substring(i);
              break;
            }
          } else {
            switch (field) {
            case 2:
              this.owner = word;
              break;
            case 3:
              this.group = word;
              break;
            case 4:
              // Directories and links keep size 0 in this layout.
              if (this.isDirectory() || this.isLink()) {
                break;
              }
              this.size = Long.parseLong(word);
              break;
            case 5: // Date
              dt = word;
              break;
            case 6: // Time
              time = word;
              break;
            case 7:
              if (this.isLink()) {
                int linkpos = entry.indexOf(" -> ");
                this.name = entry.substring(i, linkpos);
                this.linkTarget = entry.substring(linkpos + 4);
              } else {
                this.name = entry.substring(i);
              }
              break;
            }
          }
        } else {
          // Without a link count, directory and link lines have no size column, so the date is
          // field 3. Regular files have size at 3 and date at 4, and devices have date at 5.
          if (this.isDirectory() || this.isLink()) {
            switch (field) {
            case 1:
              this.owner = word;
              break;
            case 2:
              this.group = word;
              break;
            case 3: // Date
              dt = word;
              break;
            case 4:
              time = word;
              break;
            case 5:
              if (this.isDirectory()) {
                this.name = entry.substring(i);
              } else {
                int linkpos = entry.indexOf(" -> ");
                this.name = entry.substring(i, linkpos);
                this.linkTarget = entry.substring(linkpos + 4);
              }
              break;
            }
          } else if (this.isBlockOrCharacterDevice()) {
            switch (field) {
            case 1:
              this.owner = word;
              break;
            case 2:
              this.group = word;
              break;
            case 5: // Date
              dt = word;
              break;
            case 6: // Time
              time = word;
              break;
            case 7:
              this.name = entry.substring(i);
              break;
            }
          } else {
            switch (field) {
            case 1:
              this.owner = word;
              break;
            case 2:
              this.group = word;
              break;
            case 3:
              this.size = Long.parseLong(word);
              break;
            case 4: // Date
              dt = word;
              break;
            case 5:
              time = word;
              break;
            case 6:
              this.name = entry.substring(i);
              break;
            }
          }
        }
      }

      // Steps past the space that ended this word.
      i = next + 1;
      field++;
    }

    // time is "HH:mm" or "HH:mm:ss", so "09:05" gives hour 9 and minute 5. If no time column was
    // read, time is null and this throws.
    hour = Integer.parseInt(time.substring(0, 2));
    min = Integer.parseInt(time.substring(3, 5));

    // Full-time listings already took year, month and day from their own columns. Other listings
    // take them from dt, laid out as yyyy-MM-dd: year is chars 0-3, month is chars 5-6, and day
    // runs from char 8.
    if (fullTime) {
      // Seconds are everything after the second colon, so "09:05:30" gives 30.
      sec = Integer.parseInt(time.substring(6));
    } else {
      // The date (yyyy-MM-dd) is stored in 'dt'
      year = Integer.parseInt(dt.substring(0, 4));
      monthIndex = Integer.parseInt(dt.substring(5, 7));
      day = Integer.parseInt(dt.substring(8));
    }

    // Months are 1-based here but 0-based in Calendar, hence the minus one. The result is read in
    // the default time zone.
    Calendar c = new GregorianCalendar(year, monthIndex - 1, day, hour, min,
        sec);

    this.date = c.getTime();
  }

  /**
   * <p>
   * isBlockOrCharacterDevice.
   * </p>
   * 
   * @return a boolean.
   */
  private boolean isBlockOrCharacterDevice() {
    // The first permission character is the file type, where 'b' and 'c' mark block and character
    // devices. An empty permission string throws.
    return this.permissions.charAt(0) == 'b' || this.permissions.charAt(0)
        == 'c';
  }

  /**
   * <p>
   * getOctalMode.
   * </p>
   * 
   * @return a int.
   */
  private int getOctalMode() {
    // Keeps the owner and group bits, sets other-read and keeps other-write. Directories also get
    // other-execute. The type character is then dropped. For example, "-rw-r-----" gives 644 and
    // "drwx------" gives 705.
    int mode = permissionsToOctal(new StringBuilder().append(
                          permissions.substring(0, 7)).append('r').append(
                          permissions.substring(8, 9)).append(
                          isDirectory() ? "x" : permissions.substring(9))
        .toString().substring(1));
    return mode;
  }


  /**
   * <p>
   * findFile.
   * </p>
   * 
   * @param fullPath
   *            a {@link java.lang.String} object.
   * @return a {@link com.selvilor.sqleditor.FileEntry} object.
   */
  public static FileEntry findFile(final String fullPath) {
    // For example, "/data/app.db" splits into parent "/data" and name "app.db".
    String parent = parentPath(fullPath);
    String name = fullPath.substring(fullPath.lastIndexOf('/') + 1);
    if (parent.length() == 0) {
      parent = "/";
    }

    // Get the working directory after changing to the root
    SQLiteEditor.shell.tryCommand("cd \"/\"");
    ArrayList<String> start = SQLiteEditor.shell.execute("pwd").stdoutLines;

    // Change the directory to the parent directory of the given path.
    // Then we can attempt to locate the file.
    String dir = "\"" + parent
        .replace("\\", "\\\\").replace("\"", "\\\"") + "\"";

    // The parent is double-quoted with the same escaping as quoteArg.
    SQLiteEditor.shell.tryCommand("cd " + dir);
    // If pwd prints the same single line as it did at the root, the cd did not move. The parent is
    // then treated as missing and null is returned, unless the parent is "/".
    ArrayList<String> end = SQLiteEditor.shell.execute("pwd").stdoutLines;

    // Only list when the parent is the root or the working directory changed
    if (parent.equals("/") || !(end.size() == 1 && start.size() == 1
        && start.get(0).equals(end.get(0)))) {

      ArrayList<String> lines = SQLiteEditor.shell.execute(
          SQLiteEditor.lsCommand)
          .stdoutLines;

      for (String line : lines) {
        // A cheap text filter that looks for the name as a whole word in the line. The parsed name
        // must still match exactly below, because the text can also match other columns.
        if (line.length() > 0 && line.contains(" " + name + " ")
            || line.endsWith(" " + name)) {
          // Directory lines are skipped, so only non-directory entries are returned.
          if (line.charAt(0) != 'd') {
            FileEntry fl = new FileEntry(line, parent,
                SQLiteEditor.useSystemShell);
            if (fl.name.equals(name)) {
              return fl;
            }
          }
        }
      }
    }

    // Null when the parent cannot be entered or no non-directory entry with this exact name is
    // listed.
    return null;
  }

  /**
   * <p>
   * monthNumber.
   * </p>
   * 
   * @param month
   *            a {@link java.lang.String} object.
   * @return a int.
   */
  private static int monthNumber(final String month) {
    // Each month name takes 4 characters, so index/4+1 gives 1-12; for example, "Mar" at index 8
    // gives 3. An unknown month gives -1/4 = 0, which becomes 1.
    return (("Jan Feb Mar Apr May Jun Jul Aug Sep Oct Nov Dec".indexOf(month) 
                                                                    /4) + 1);
  }

  /**
   * Escapes a path for use inside double quotes in a shell command.
   * 
   * @param path
   *            a {@link java.lang.String} object.
   * @return a {@link java.lang.String} object.
   */
  private static String quoteArg(final String path) {
    // The backslash is escaped first, so the backslash added for " is not doubled again. $ and `
    // are escaped by Shell itself for every command it runs.
    return path.replace("\\", "\\\\").replace("\"", "\\\"");
  }



  /**
   * Converts a permission string such as "rw-r--r--" to its mode written
   * as a decimal number whose digits are the octal digits (e.g. 644).
   * 
   * @param mode
   *            a {@link java.lang.String} object.
   * @return a int.
   */
  private static int permissionsToOctal(final String mode) {
    // Any character other than '-' counts as set, so s, S, t and T count as execute. The string
    // needs at least 9 characters; for example, "rwxr-x---" gives 750.
    int r = 0;
    if (mode.charAt(0) != '-') {
      r += 400;
    }
    if (mode.charAt(1) != '-') {
      r += 200;
    }
    if (mode.charAt(2) != '-') {
      r += 100;
    }

    if (mode.charAt(3) != '-') {
      r += 40;
    }
    if (mode.charAt(4) != '-') {
      r += 20;
    }
    if (mode.charAt(5) != '-') {
      r += 10;
    }

    if (mode.charAt(6) != '-') {
      r += 4;
    }
    if (mode.charAt(7) != '-') {
      r += 2;
    }
    if (mode.charAt(8) != '-') {
      r += 1;
    }
    return r;
  }

  /**
   * <p>
   * parentPath.
   * </p>
   * 
   * @param path
   *            a {@link java.lang.String} object.
   * @return a {@link java.lang.String} object.
   */
  private static String parentPath(final String path) {
    String parent;
    // Examples: "/" gives "", "/a/b" gives "/a", and "/a", "a" and "" all give "/".
    if (path.equals("/")) {
      parent = "";
    } else {
      parent = "";
      try {
        if (path.length() > 0) {
          int li = path.lastIndexOf("/");
          if (li >= 0) {
            parent = path.substring(0, li);
          }
        }
      } catch (Exception e) {
        // Keep the empty parent
      }

      if (parent.length() == 0) {
        parent = "/";
      }
    }
    return parent;
  }

  /**
   * <p>
   * findParentDirectory.
   * </p>
   * 
   * @param fullPath
   *            a {@link java.lang.String} object.
   * @return a {@link com.selvilor.sqleditor.FileEntry} object.
   */
  private static FileEntry findParentDirectory(final String fullPath) {
    // Same lookup as findFile, but the returned entry is the one for the parent path.
    String parent = parentPath(fullPath);
    if (parent.length() == 0) {
      parent = "/";
    }
    String name = fullPath.substring(fullPath.lastIndexOf('/') + 1);

    // Get the working directory after changing to the root
    SQLiteEditor.shell.tryCommand("cd \"/\"");
    ArrayList<String> start = SQLiteEditor.shell.execute("pwd").stdoutLines;

    // Change the directory to the parent directory of the given path.
    // Then we can attempt to locate the directory.
    String dir = "\"" + parent
        .replace("\\", "\\\\").replace("\"", "\\\"") + "\"";

    SQLiteEditor.shell.tryCommand("cd " + dir);
    ArrayList<String> end = SQLiteEditor.shell.execute("pwd").stdoutLines;

    // Only list when the parent is the root or the working directory changed
    if (parent.equals("/") || !(end.size() == 1 && start.size() == 1
        && start.get(0).equals(end.get(0)))) {

      ArrayList<String> lines = SQLiteEditor.shell.execute(
          SQLiteEditor.lsCommand)
          .stdoutLines;

      for (String line : lines) {
        if (line.length() > 0 && line.contains(" " + name + " ")
            || line.endsWith(" " + name)) {
          // Accepts only directory and link lines, the opposite of findFile.
          if (line.charAt(0) == 'd' || line.charAt(0) == 'l') {
            FileEntry fl = new FileEntry(line, parent,
                SQLiteEditor.useSystemShell);
            if (fl.name.equals(name)) {
              return fl;
            }
          }
        }
      }
    }

    return null;
  }

  /**
   * <p>
   * getWriteModeOctal.
   * </p>
   * 
   * @return a int.
   */
  private int getWriteModeOctal() {
    // Like getOctalMode, but sets both other-read and other-write. Directories also get
    // other-execute. For example, "-rw-------" gives 606.
    final int mode = permissionsToOctal(new StringBuilder().append(
                          this.permissions.substring(0, 7)).append("rw")
                          .append(isDirectory() ? "x" : permissions.substring(9))
                          .toString().substring(1));
    return mode;
  }

  /**
   * Builds the intent that opens this file in EditDatabase.
   * 
   * @param ctx
   *            Context
   * @return Intent
   */
  public final Intent createIntent(final Context ctx) {
    // Runs the same shell lookups as buildIntent.
    return buildIntent(ctx);
  }

  /**
   * <p>
   * Setter for the field <code>linkCount</code>.
   * </p>
   * 
   * @param linkCount1
   *            a int.
   */
  public final void setLinkCount(final int linkCount1) {
    linkCount = linkCount1;
  }

  /**
   * <p>
   * Setter for the field <code>name</code>.
   * </p>
   * 
   * @param name1
   *            a {@link java.lang.String} object.
   */
  public final void setName(final String name1) {
    this.name = name1;
  }

  /**
   * Builds the intent that opens this file in EditDatabase, with the chmod
   * commands to make it readable, make it writable and restore its
   * permissions.
   * 
   * @param ctx
   *            Context
   * @return Intent
   */
  public final Intent buildIntent(final Context ctx) {

    // Slashes are left unencoded so the URI keeps the path structure.
    Uri uri = Uri.parse("file://" + Uri.encode(getFullPath(), "/"));
    Intent intent = new Intent(ctx, EditDatabase.class);
    intent.setData(uri);
    intent.putExtra("permissions", permissions);

    // Make READABLE parent cmd
    StringBuilder chmodref = new StringBuilder();

    String fullPath = this.getFullPath();
    // Each extra is a newline-separated list of chmod commands, one per path, with every path
    // double-quoted and escaped.
    chmodref.append(String.format("%s %d \"%s\"", SQLiteEditor.chmodCommand, this
        .getOctalMode(), quoteArg(fullPath)));

    if (fullPath.length() > 1) {
      String parent = parentPath(fullPath);
      // The parent is included only when it is deeper than "/".
      if (parent.length() > 1) {

        FileEntry pparent = findParentDirectory(parent);
        if (pparent != null) {
          chmodref.append(String.format("\n%s %d \"%s\"", SQLiteEditor.chmodCommand,
              pparent.getOctalMode(), quoteArg(parent)));
        }
      }
    }

    intent.putExtra("make_readable_cmd", chmodref.toString());

    // Make WRITABLE parent cmd
    chmodref = new StringBuilder();
    fullPath = this.getFullPath();
    // Writable set: the file gets other read and write, the -shm, -wal and -journal files get 666
    // whether or not they exist, and the parent gets other read, write and execute.
    chmodref.append(String.format("%s %d \"%s\"", SQLiteEditor.chmodCommand, this
        .getWriteModeOctal(), quoteArg(fullPath)));

    // If this FileEntry is a directory, don't bother trying to
    // make journal/wal/shm files
    if (!isDirectory()) {
      // Also make the shm, wal and journal files writable
      chmodref.append(String.format("\n%s %d \"%s\"\n%s %d \"%s\"\n%s %d \"%s\"", SQLiteEditor.chmodCommand, permissionsToOctal(
        "rw-rw-rw-"), quoteArg(fullPath + "-shm"),
                              SQLiteEditor.chmodCommand, permissionsToOctal("rw-rw-rw-"), 
                              quoteArg(fullPath + "-wal"),
                              SQLiteEditor.chmodCommand, permissionsToOctal("rw-rw-rw-"), 
                              quoteArg(fullPath + "-journal")));
    }

    // Now handle the parent
    if (fullPath.length() > 1) {
      String parent = parentPath(fullPath);
      if (parent.length() > 1) {
        FileEntry pparent = findParentDirectory(parent);
        if (pparent != null) {
          chmodref.append(String.format("\n%s %d \"%s\"", SQLiteEditor.chmodCommand,
                  pparent.getWriteModeOctal(), quoteArg(parent)));
        }
      }
    }

    intent.putExtra("make_writeable_cmd", chmodref.toString());

    // Restore old permissions cmd ////////////////////////////
    chmodref = new StringBuilder();

    fullPath = this.getFullPath();
    // Restore uses the modes as listed now, before any of the built commands have run.
    // getPermissionsTail drops the type character.
    chmodref.append(String.format("%s %d \"%s\"", SQLiteEditor.chmodCommand, permissionsToOctal(
              this.getPermissionsTail()), quoteArg(fullPath)));

    // Also restore the permissions of the shm, wal and journal files
    // where they exist
    if (!isDirectory()) {

      // A side file gets a restore line only if it is found now.
      FileEntry fe = findFile(fullPath + "-shm");
      if (fe != null) {
        chmodref.append(String.format("\n%s %d \"%s\"", SQLiteEditor.chmodCommand, permissionsToOctal(fe
            .getPermissionsTail()), quoteArg(fullPath + "-shm")));
      }
      fe = findFile(fullPath + "-wal");
      if (fe != null) {
        chmodref.append(String.format("\n%s %d \"%s\"", SQLiteEditor.chmodCommand, permissionsToOctal(fe
            .getPermissionsTail()), quoteArg(fullPath + "-wal")));
      }
      fe = findFile(fullPath + "-journal");
      if (fe != null) {
        chmodref.append(String.format("\n%s %d \"%s\"", SQLiteEditor.chmodCommand, permissionsToOctal(fe
            .getPermissionsTail()), quoteArg(fullPath + "-journal")));
      }
    }

    if (fullPath.length() > 1) {
      String parent = parentPath(fullPath);
      if (parent.length() > 1) {
        FileEntry pparent = findParentDirectory(parent);
        if (pparent != null) {
          chmodref.append(String.format("\n%s %d \"%s\"", SQLiteEditor.chmodCommand, permissionsToOctal(
                  pparent.getPermissionsTail()), quoteArg(parent)));
        }
      }
    }

    intent.putExtra("restore_permissions_cmd", chmodref.toString());

    return intent;
  }

  /**
   * <p>
   * Setter for the field <code>permissions</code>.
   * </p>
   * 
   * @param permissions1
   *            a {@link java.lang.String} object.
   */
  public final void setPermissions(final String permissions1) {
    // The type character is read here, so an empty string throws. markAsDirectory can set
    // directoryFlag independently of this.
    this.permissions = permissions1;
    this.directoryFlag = permissions1.charAt(0) == 'd';
  }

  /**
   * <p>
   * Getter for the field <code>name</code>.
   * </p>
   * 
   * @return a {@link java.lang.String} object.
   */
  public final String getName() {
    return name;
  }

  /**
   * <p>
   * Setter for the field <code>directory</code>.
   * </p>
   * 
   * @param directory1
   *            a {@link java.lang.String} object.
   */
  public final void setDirectory(final String directory1) {
    this.directory = directory1;
  }

  /**
   * <p>
   * Getter for the field <code>permissions</code>.
   * </p>
   * 
   * @return a {@link java.lang.String} object.
   */
  public final String getPermissions() {
    return this.permissions;
  }
  /**
   * <p>
   * The field <code>permissions</code> without its first (type) character.
   * </p>
   * 
   * @return a {@link java.lang.String} object.
   */
  public final String getPermissionsTail() {
    String perms = this.permissions;
    return perms.substring(1);
  }

  /**
   * <p>
   * Getter for the field <code>size</code>.
   * </p>
   * 
   * @return a {@link java.lang.Long} object.
   */
  public final Long getSize() {
    // Autoboxed. An entry marked with markAsDirectory reports -1.
    return this.size;
  }

  /**
   * <p>
   * Getter for the field <code>date</code>.
   * </p>
   * 
   * @return a {@link java.util.Date} object.
   */
  public final Date getDate() {
    return this.date;
  }

  /**
   * <p>
   * isDirectory.
   * </p>
   * 
   * @return a boolean.
   */
  public final boolean isDirectory() {
    // True for a 'd' type or after markAsDirectory, whatever the permissions say.
    return this.directoryFlag || this.permissions.charAt(0) == 'd';
  }

  /**
   * <p>
   * isLink.
   * </p>
   * 
   * @return a boolean.
   */
  public final boolean isLink() {
    return this.permissions.charAt(0) == 'l';
  }

  /**
   * Marks this entry so that it is always detected as a SQLite database file.
   */
  public final void markAsDatabase() {
    forcedDatabase = true;
  }

  /**
   * <p>
   * isDatabase.
   * </p>
   * 
   * @return a boolean.
   */
  public final boolean isDatabase() {
    // Extension matching is case-sensitive, and markAsDatabase overrides it.
    return this.forcedDatabase || this.name.endsWith(".db")
        || this.name.endsWith(".sqlite") || this.name.endsWith(".sqlite3")
        || this.name.endsWith(".s3db");
  }

  /**
   * <p>
   * Getter for the field <code>directory</code>.
   * </p>
   * 
   * @return a {@link java.lang.String} object.
   */
  public final String getDirectory() {
    return directory;
  }

  /**
   * <p>
   * Getter for the field <code>linkCount</code>.
   * </p>
   * 
   * @return a int.
   */
  public final int getLinkCount() {
    return linkCount;
  }

  /**
   * The full path for this file entry.
   * 
   * @return - the FULL path for the directory and file name
   */
  public final String getFullPath() {
    // Adds a slash only when directory is non-empty and does not already end in one. For example,
    // "/" with "a.db" gives "/a.db", and "/data" gives "/data/a.db".
    return directory
        + ((directory.length() == 0 || directory.endsWith("/")) ? "" : "/")
        + this.name;
  }

  /**
   * Just return the name of the link's target, not the full path of the link.
   * 
   * @return a {@link java.lang.String} object.
   */
  public final String getLinkTargetName() {
    // Throws when no link target was parsed. For example, "/system/lib/x.so" gives "x.so".
    int index = linkTarget.lastIndexOf('/');
    if (index == -1) {
      return linkTarget;
    } else {
      return linkTarget.substring(index + 1);
    }
  }

  /**
   * <p>
   * getExtensionLabel.
   * </p>
   * 
   * @return a {@link java.lang.String} object.
   */
  public final String getExtensionLabel() {
    if (this.isDirectory()) {
      return "";
    } else {
      // For example, "app.db" gives "Adb", and a name with no dot or a trailing dot gives "A".
      String prefix = "A";
      int index = this.name.lastIndexOf('.');
      if (index == -1 || index == this.name.length() - 1) {
        return prefix;
      }
      return prefix + this.name.substring(index + 1);
    }
  }

  /**
   * <p>
   * getIconResource.
   * </p>
   * 
   * @return a int.
   */
  public final int getIconResource() {
    // Directory is checked before database, so a directory named *.db still shows the folder icon.
    if (this.isDirectory()) {
      return R.drawable.folder;
    }
    if (this.isDatabase()) {
      return R.drawable.database;
    }
    return R.drawable.unknown;
  }

  /**
   * Force this FileEntry to keep its directory flag.
   */
  public final void markAsDirectory() {
    // Size becomes -1 only when the flag was not already set.
    if (!this.directoryFlag) {
      this.size = -1;
    }
    this.directoryFlag = true;
  }
}
