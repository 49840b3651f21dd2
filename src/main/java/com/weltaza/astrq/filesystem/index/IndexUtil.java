/*
 * Static helpers for the file index table. FileInfo objects become column-keyed value maps for
 * writing, and are rebuilt from cursor rows by fixed column position. Extras are kept as
 * Java-serialized bytes and permissions as a semicolon-joined string. buildQuery makes SELECT text
 * plus an argument list that follows its '?' placeholders in order; appendOrderBy, appendLimit and
 * the IN helpers extend such text. Background indexing is scheduled, cancelled and checked via
 * JobScheduler from API 21, and via AlarmManager with IndexService below it, both under id 1001;
 * runIndexing does one pass for a URI.
 */
package com.weltaza.astrq.filesystem.index;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.io.Closeables;
import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.filesystem.Permission;
import com.weltaza.astrq.filesystem.index.IndexContract.FileIndexTable.IndexColumn;
import com.weltaza.astrq.gui.ISort;
import com.weltaza.astrq.gui.ShortcutDefaults;
import com.weltaza.astrq.search.SearchCriteria;
import com.weltaza.astrq.search.SearchOptions;
import com.weltaza.astrq.util.ArrayUtil;
import com.weltaza.astrq.util.BoolUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import unnamed.AppException;
import unnamed.Logger;
import unnamed.MimeType;
import unnamed.Shortcut;

public final class IndexUtil {

  /**
   * Joiner and splitter share the ';' separator, so output from joinPermissions splits back into
   * single names in parsePermissions.
   */
  static final Joiner joiner = Joiner.on(';');
  static final Splitter semicolonSplitter = Splitter.on(';');

  /**
   * Adds the current time as TIMESTAMP and 0 as DELETED on top of the toValueMap columns, so each
   * call stamps the row as written now.
   */
  public static EnumMap<IndexColumn, Object> buildFileValues(FileInfo info) {
    EnumMap<IndexColumn, Object> map = toValueMap(info);
    map.put(IndexColumn.TIMESTAMP, System.currentTimeMillis());
    map.put(IndexColumn.DELETED, 0L);
    return map;
  }

  /**
   * With no listener nothing is batched, so the returned list holds every remaining row of the
   * cursor.
   */
  public static ArrayList<FileInfo> readFileInfos(Cursor c, FileInfo.Builder builder) {
    return readFileInfos(c, builder, null);
  }

  /**
   * Reads from the cursor's current position to its end. With a listener, every 200 rows go to
   * onResults and the list is then cleared, so the listener receives the same list instance and
   * must copy what it keeps. The returned list holds only the leftover rows: 450 rows give two
   * callbacks of 200 and a returned list of 50, and exactly 400 give two callbacks and an empty
   * list.
   */
  public static ArrayList<FileInfo> readFileInfos(Cursor c, FileInfo.Builder builder,
                                                  IndexProvider.ResultListener rl) {
    if (builder == null) {
      builder = FileInfo.builder();
    }
    ArrayList<FileInfo> list;
    // While batching, the list never grows past 200 entries, so 200 suffices for large results;
    // otherwise the row count is the exact size needed.
    if (rl != null && c.getCount() > 400) {
      list = new ArrayList<FileInfo>(200);
    } else {
      list = Lists.newArrayListWithCapacity(c.getCount());
    }
    while (c.moveToNext()) {
      list.add(readFileInfo(c, builder));
      if (rl != null && list.size() == 200) {
        rl.onResults(list);
        list.clear();
      }
    }
    return list;
  }

  /**
   * Holds one entry per column except TIMESTAMP and DELETED, which buildFileValues adds.
   * NAME_LOWER is folded with the default locale, the same fold appendNameGlob applies to patterns
   * when ignoring case. EXTRAS may be null if serialization fails, and a null name throws from
   * toLowerCase.
   */
  public static EnumMap<IndexColumn, Object> toValueMap(FileInfo f) {
    EnumMap<IndexColumn, Object> map = Maps.newEnumMap(IndexColumn.class);
    map.put(IndexColumn.URI, f.uri);
    map.put(IndexColumn.PARENT, f.getParent());
    map.put(IndexColumn.NAME, f.name);
    map.put(IndexColumn.NAME_LOWER, f.name.toLowerCase(Locale.getDefault()));
    map.put(IndexColumn.MIMETYPE, f.mimetype);
    map.put(IndexColumn.PATH, f.path);
    map.put(IndexColumn.SIZE, f.size);
    map.put(IndexColumn.LAST_MODIFIED, f.lastModified);
    map.put(IndexColumn.IS_DIR, f.isDir);
    map.put(IndexColumn.IS_FILE, f.isFile);
    map.put(IndexColumn.EXISTS, f.exists);
    map.put(IndexColumn.IS_HIDDEN, f.hidden);
    map.put(IndexColumn.PERMISSIONS, joinPermissions(f.permissions));
    map.put(IndexColumn.EXTRAS, serializeExtras(f.extras));
    map.put(IndexColumn.CATEGORY, ShortcutDefaults.getCategory(f).name());
    return map;
  }

  /**
   * Reads columns by the fixed positions from getIndex, so the cursor must expose every column at
   * that position, not merely under that name. Boolean columns are stored as ints and converted
   * with BoolUtil.
   */
  public static FileInfo readFileInfo(Cursor c, FileInfo.Builder builder) {
    if (builder == null) {
      builder = FileInfo.builder();
    }
    builder.uri = c.getString(IndexColumn.URI.getIndex());
    builder.name = c.getString(IndexColumn.NAME.getIndex());
    builder.mimetype = MimeType.parse(c.getString(IndexColumn.MIMETYPE.getIndex()));
    builder.path = c.getString(IndexColumn.PATH.getIndex());
    builder.size = c.getLong(IndexColumn.SIZE.getIndex());
    builder.lastModified = c.getLong(IndexColumn.LAST_MODIFIED.getIndex());
    builder.isDir = BoolUtil.toBoolean(c.getInt(IndexColumn.IS_DIR.getIndex()));
    builder.isFile = BoolUtil.toBoolean(c.getInt(IndexColumn.IS_FILE.getIndex()));
    builder.exists = BoolUtil.toBoolean(c.getInt(IndexColumn.EXISTS.getIndex()));
    builder.hidden = BoolUtil.toBoolean(c.getInt(IndexColumn.IS_HIDDEN.getIndex()));
    // PERMISSIONS must not be null here since it is trimmed. A blank value skips parsing, which
    // covers the empty string joinPermissions gives for an empty set.
    String perms = c.getString(IndexColumn.PERMISSIONS.getIndex());
    if (perms.trim().length() > 0) {
      builder.permissions = parsePermissions(perms);
    }
    // A null blob, such as the null toValueMap stores when serializeExtras fails, reads back as an
    // empty map.
    byte[] bytes = c.getBlob(IndexColumn.EXTRAS.getIndex());
    if (bytes != null) {
      builder.extras = deserializeExtras(bytes);
    } else {
      builder.extras = ImmutableMap.of();
    }
    return builder.build();
  }

  /**
   * Each URI in the criteria yields one clause that limits PARENT, excludes the URI's own row and
   * requires EXISTS to be nonzero. These clauses are ORed, then each non-empty option group is
   * ANDed on. Include lists are ORed so any match passes; exclude lists use NOT GLOB joined by
   * AND, so every pattern must miss. Every '?' gets its argument appended at the same moment,
   * which keeps query.second aligned with query.first.
   */
  public static Pair<StringBuilder,ArrayList<String>> buildQuery(SearchCriteria criteria,
                                                                   SearchOptions options) {
    Pair<StringBuilder,ArrayList<String>> query =
        Pair.create(new StringBuilder(300), new ArrayList<String>());
    // Scratch builder shared with the glob helpers; each user resets it to length 0 after taking
    // its string.
    StringBuilder temp = new StringBuilder(100);
    query.first.append("SELECT * FROM file_index WHERE (");
    Iterator<Uri> it = criteria.getUris().iterator();
    // The do-while calls next before any hasNext check, so the criteria must hold at least one URI
    // or NoSuchElementException is thrown.
    do {
      Uri uri = it.next();
      if (options.isRecursive(uri)) {
        query.first.append(IndexColumn.PARENT.name).append(" GLOB ?");
        // A recursive search matches any parent starting with the URI text: for /a the argument is
        // /a*, covering parents /a and /a/b. Characters in the URI that GLOB treats as wildcards
        // keep that meaning.
        query.second.add(temp.append(uri).append('*').toString());
        temp.setLength(0);
      } else {
        appendColumnEquals(query.first, IndexColumn.PARENT);
        query.second.add(uri.toString());
      }
      // Excludes the row whose URI is the searched URI itself, and rows whose EXISTS flag is 0;
      // together with the placeholder above, each URI takes two arguments.
      query.first.append(" AND ").append(IndexColumn.URI.name).append("!=?");
      query.first.append(" AND ").append(IndexColumn.EXISTS.name).append("!=0");
      // one more needed for the second argument
      query.second.add(uri.toString());
      if (it.hasNext()) {
        query.first.append(" OR ");
      }
    } while (it.hasNext());
    query.first.append(')');

    // With ignoreCase, NAME_LOWER is compared against a lower-cased pattern; otherwise NAME is
    // compared against the pattern as given. GLOB itself is case-sensitive.
    if (!options.getNameGlobs().isEmpty()) {
      query.first.append(" AND (");
      for (Iterator<String> it1 = options.getNameGlobs().iterator(); it1.hasNext(); ) {
        String glob = it1.next();
        appendNameGlob(query, glob, false, options.isIgnoreCase(), temp);
        if (it1.hasNext()) {
          query.first.append(" OR ");
        }
      }
      query.first.append(')');
    }

    if (!options.getExcludedNameGlobs().isEmpty()) {
      query.first.append(" AND (");
      for (Iterator<String> it1 = options.getExcludedNameGlobs().iterator(); it1.hasNext(); ) {
        String glob = it1.next();
        appendNameGlob(query, glob, true, options.isIgnoreCase(), temp);
        if (it1.hasNext()) {
          query.first.append(" AND ");
        }
      }
      query.first.append(')');
    }

    // Parent patterns work like name patterns, but there is no lower-case parent column, so SQL
    // lower() folds PARENT at query time when ignoring case.
    if (!options.getParentGlobs().isEmpty()) {
      query.first.append(" AND (");
      for (Iterator<String> it1 = options.getParentGlobs().iterator(); it1.hasNext(); ) {
        String glob = it1.next();
        appendParentGlob(query, glob, false, options.isIgnoreCase(), temp);
        if (it1.hasNext()) {
          query.first.append(" OR ");
        }
      }
      query.first.append(')');
    }

    if (!options.getExcludedParentGlobs().isEmpty()) {
      query.first.append(" AND (");
      for (Iterator<String> it1 = options.getExcludedParentGlobs().iterator(); it1.hasNext(); ) {
        String glob = it1.next();
        appendParentGlob(query, glob, true, options.isIgnoreCase(), temp);
        if (it1.hasNext()) {
          query.first.append(" AND ");
        }
      }
      query.first.append(')');
    }

    // MIME types are matched with their toString text used as the GLOB pattern, with no case
    // folding.
    if (!options.getMimeTypes().isEmpty()) {
      query.first.append(" AND (");
      for (Iterator<MimeType> it1 = options.getMimeTypes().iterator(); it1.hasNext(); ) {
        MimeType mimetype = it1.next();
        appendMimeGlob(query, mimetype, false);
        if (it1.hasNext()) {
          query.first.append(" OR ");
        }
      }
      query.first.append(')');
    }

    if (!options.getExcludedMimeTypes().isEmpty()) {
      query.first.append(" AND (");
      for (Iterator<MimeType> it1 = options.getExcludedMimeTypes().iterator(); it1.hasNext(); ) {
        MimeType mimetype = it1.next();
        appendMimeGlob(query, mimetype, true);
        if (it1.hasNext()) {
          query.first.append(" AND ");
        }
      }
      query.first.append(')');
    }

    // Size ranges come as a flat array of min,max pairs, each an inclusive BETWEEN; the length
    // must be even or sr[i++] runs past the end. For {0, 1024, 4096, 8192} this adds two SIZE
    // BETWEEN tests joined by OR, with arguments 0, 1024, 4096 and 8192. The closing parenthesis
    // is appended in the last iteration.
    long[] sr = options.getSizeRanges();
    if (!ArrayUtil.isEmpty(sr)) {
      int len = sr.length;
      query.first.append(" AND (");
      for (int i = 0; i < len; ) {
        long min = sr[i++];
        long max = sr[i++];
        query.first.append(IndexColumn.SIZE.name).append(" BETWEEN ? AND ?");
        query.second.add(Long.toString(min));
        query.second.add(Long.toString(max));
        if (i < len) {
          query.first.append(" OR ");
        } else {
          query.first.append(')');
        }
      }
    }

    // Modified-time ranges use the same pair layout and inclusive bounds, tested against
    // LAST_MODIFIED.
    long[] mr = options.getModifiedRanges();
    if (!ArrayUtil.isEmpty(mr)) {
      int len = mr.length;
      query.first.append(" AND (");
      for (int i = 0; i < len; ) {
        long min = mr[i++];
        long max = mr[i++];
        query.first.append(IndexColumn.LAST_MODIFIED.name).append(" BETWEEN ? AND ?");
        query.second.add(Long.toString(min));
        query.second.add(Long.toString(max));
        if (i < len) {
          query.first.append(" OR ");
        } else {
          query.first.append(')');
        }
      }
    }

    return query;
  }

  /**
   * The directory column is the primary key when shown first (IS_DIR 1 before 0). The chosen
   * direction applies only to the sort column, never to IS_DIR.
   */
  public static StringBuilder appendOrderBy(StringBuilder b,  ISort sort) {
    b.append(" ORDER BY ");
    if (sort.getShowDirFirst()) {
      b.append(IndexColumn.IS_DIR.name).append(" DESC, ");
    }

    // by ordinal of the sort type; anything else sorts by lower-case name
    switch (sort.getSortType().ordinal()) {
      // With directories first, sort ordinal 2 and DESCENDING, the clause orders by the IS_DIR
      // column DESC, then the SIZE column DESC.
      case 1: b.append(IndexColumn.LAST_MODIFIED.name); break;
      case 2: b.append(IndexColumn.SIZE.name); break;
      case 3: b.append(IndexColumn.MIMETYPE.name); break;
      case 4: b.append(IndexColumn.URI.name); break;
      default: b.append(IndexColumn.NAME_LOWER.name); break;
    }
    // Only DESCENDING gives DESC; every other direction value gives ASC.
    switch (sort.getSortDirection()) {
      case DESCENDING: b.append(" DESC"); break;
      default: b.append(" ASC"); break;
    }
    return b;
  }

  /**
   * A limit of zero or less appends nothing, leaving the result unbounded.
   */
  public static StringBuilder appendLimit(StringBuilder b, SearchOptions options) {
    int limit = options.getLimit();
    if (limit > 0) {
      b.append(" LIMIT ").append(String.valueOf(limit));
    }
    return b;
  }

  /**
   * The pattern is lower-cased with the default locale, the same way toValueMap fills NAME_LOWER,
   * so both sides fold alike.
   */
  private static void appendNameGlob(Pair<StringBuilder,ArrayList<String>> query, String glob,
                                     boolean not, boolean ignoreCase, StringBuilder temp) {
    if (ignoreCase) {
      query.first.append(IndexColumn.NAME_LOWER.name);
      glob = glob.toLowerCase(Locale.getDefault());
    } else {
      query.first.append(IndexColumn.NAME.name);
    }
    if (not) query.first.append(" NOT");
    query.first.append(" GLOB ?");
    query.second.add(temp.append(glob).toString());
    temp.setLength(0);
  }

  private static void appendParentGlob(Pair<StringBuilder,ArrayList<String>> query, String glob,
                                       boolean not, boolean ignoreCase, StringBuilder temp) {
    if (ignoreCase) {
      query.first.append(" lower(").append(IndexColumn.PARENT.name).append(")");
      glob = glob.toLowerCase(Locale.getDefault());
    } else {
      query.first.append(IndexColumn.PARENT.name);
    }
    if (not) query.first.append(" NOT");
    query.first.append(" GLOB ?");
    query.second.add(temp.append(glob).toString());
    temp.setLength(0);
  }

  /**
   * Always uses GLOB, so a type string containing * matches a family of types; exclusion adds NOT.
   */
  private static void appendMimeGlob(Pair<StringBuilder,ArrayList<String>> query, MimeType mimeType,
                                     boolean not) {
    query.first.append(IndexColumn.MIMETYPE.name);
    if (not) query.first.append(" NOT");
    query.first.append(" GLOB ?");
    query.second.add(mimeType.toString());
  }

  public static StringBuilder appendColumnEquals(final StringBuilder query, final IndexColumn column) {
    return query.append(column.name).append("=?");
  }
  
  public static StringBuilder appendColumnIn(final StringBuilder query, final IndexColumn column, final int size) {
    query.append(column.name);
    return appendPlaceholders(query, size);
  }
  
  /**
   * Writes one '?' per item and breaks after the last, so there is no trailing comma: size 3 gives
   * " IN (?,?,?)". A size of 0 or less gives " IN ()". appendColumnIn puts the column name in
   * front.
   */
  public static StringBuilder appendPlaceholders(final StringBuilder query, final int size) {
    query.append(" IN (");
    if (size > 0) {
      for (int i = 0; ; i++) {
        query.append('?');
        if (i >= size - 1) {
          break;
        }
        query.append(',');
      }
    }
    query.append(')');
    return query;
  }

  /**
   * Writes the map with Java serialization, so a non-serializable map throws
   * NotSerializableException, an IOException. Any IOException is logged and yields null, which
   * readFileInfo later reads back as an empty map.
   */
  public static byte[] serializeExtras(Map<String,String> extras) {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    ObjectOutputStream out = null;
    try {
      out = new ObjectOutputStream(buf);
      out.writeObject(extras);
      out.flush();
      buf.flush();
      return buf.toByteArray();
    } catch (IOException e) {
      Logger.error(IndexUtil.class, e);
    } finally {
      try {
        buf.close();
        if (out != null) out.close();
      } catch (IOException e) {
        Logger.debug(IndexUtil.class, e);
      }
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  public static Map<String,String> deserializeExtras(byte[] bytes) {
    ByteArrayInputStream buf = new ByteArrayInputStream(bytes);
    ObjectInputStream in = null;
    try {
      in = new ObjectInputStream(buf);
      return (Map<String,String>)in.readObject();
    } catch (Exception e) {
      Logger.error(IndexUtil.class, e, "Error deserializing extras");
      return ImmutableMap.of();
    } finally {
      Closeables.closeQuietly(buf);
      Closeables.closeQuietly(in);
    }
  }

  /**
   * Joins each permission's string form with ';'; an empty set gives an empty string.
   */
  public static String joinPermissions(Set<Permission> permissions) {
    return joiner.join(permissions);
  }

  /**
   * Null or empty input gives an empty set. Each piece goes through Permission.valueOf, so an
   * unknown name ends the loop: names before it are kept, the rest are dropped and the error is
   * logged.
   */
  public static EnumSet<Permission> parsePermissions(String perms) {
    EnumSet<Permission> permissions = EnumSet.noneOf(Permission.class);
    if (Strings.isNullOrEmpty(perms)) {
      return permissions;
    }
    try {
      Iterable<String> names = semicolonSplitter.split(perms);
      for (String name : names) {
        permissions.add(Permission.valueOf(name));
      }
    } catch (Exception e) {
      Logger.error(IndexUtil.class, e, "Error trying to unpack permissions");
    }
    return permissions;
  }

  /**
   * From API 21 this registers a JobScheduler job; below that, a wake-up alarm that starts
   * IndexService. Id 1001 ties it to cancelIndexJob and isIndexJobScheduled.
   */
  public static void scheduleIndexJob(Context context) {
    if (Build.VERSION.SDK_INT >= 21) {
      JobScheduler jobScheduler =
          (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
      ComponentName cn = new ComponentName(context, IndexJobService.class);
      // Repeats every 86,400,000 ms (24 hours) and runs only while the device is idle and
      // charging. Scheduling the same id again replaces the earlier job.
      JobInfo jobInfo = new JobInfo.Builder(1001, cn)
          .setPeriodic(86400000L)
          .setRequiresDeviceIdle(true)
          .setRequiresCharging(true).build();
      jobScheduler.schedule(jobInfo);
    } else {
      AlarmManager alarmMan = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
      Intent intent = new Intent(context, IndexService.class);
      // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this intent and request code
      // before making a new one.
      PendingIntent pendingIntent = PendingIntent.getService(context, 1001,
          intent, PendingIntent.FLAG_CANCEL_CURRENT);
      Calendar c = Calendar.getInstance();
      c.setTimeInMillis(System.currentTimeMillis());
      // Only the hour is changed, moving to the next day if that time has passed. The current
      // minutes and seconds are kept, and the alarm is one-shot, not repeating.
      c.set(Calendar.HOUR_OF_DAY, 3);
      // At 14:25:10 the time becomes 03:25:10 today, which has passed, so the alarm lands at
      // 03:25:10 tomorrow. At 01:40 it stays at 03:40 today.
      if (c.getTimeInMillis() <= System.currentTimeMillis()) {
        c.add(Calendar.DAY_OF_MONTH, 1);
      }
      long startTime = c.getTimeInMillis();
      alarmMan.set(AlarmManager.RTC_WAKEUP, startTime, pendingIntent);
    }
  }

  /**
   * Must use the same id or, below API 21, an intent equal to the one scheduleIndexJob built:
   * request code 1001 with IndexService as the component. Otherwise the cancel matches nothing.
   */
  public static void cancelIndexJob(Context context) {
    if (Build.VERSION.SDK_INT >= 21) {
      JobScheduler jobScheduler =
          (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
      jobScheduler.cancel(1001);
    } else {
      AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
      Intent intent = new Intent(context, IndexService.class);
      // Creating this intent with FLAG_CANCEL_CURRENT already cancels the one the alarm holds; the
      // AlarmManager call then removes any alarm matching the new one.
      PendingIntent pendingIntent = PendingIntent.getService(context, 1001,
          intent, PendingIntent.FLAG_CANCEL_CURRENT);
      am.cancel(pendingIntent);
    }
  }

  /**
   * Below API 21 the service is stopped only when found running; from 21 the stop is left to
   * IndexJobService.
   */
  public static void stopIndexService(Activity activity) {
    if (Build.VERSION.SDK_INT < 21) {
      if (isIndexServiceRunning(activity)) {
        activity.stopService(new Intent(activity, IndexService.class));
      }
    } else {
      IndexJobService.stop();
    }
  }

  /**
   * Below API 21 this always returns false, even when an alarm is set.
   */
  public static boolean isIndexJobScheduled(Context context) {
    boolean scheduled = false;
    if (Build.VERSION.SDK_INT >= 21) {
      JobScheduler jobScheduler =
          (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
      List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
      for (JobInfo job : jobs) {
        // The assignment inside the condition keeps the latest comparison, and the loop breaks on
        // the first match. So scheduled ends true only when a pending job has id 1001, and stays
        // false with no pending jobs.
        if (scheduled = job.getId() == 1001) {
          break;
        }
      }
    }
    return scheduled;
  }

  /**
   * Matches running services by IndexService's fully qualified class name.
   */
  public static boolean isIndexServiceRunning(Context context) {
    ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    for (ActivityManager.RunningServiceInfo service :
          manager.getRunningServices(Integer.MAX_VALUE)) {
      if (IndexService.class.getName().equals(service.service.getClassName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Marks a Shortcut for the URI active, resolves the URI to a File2, points its file index at the
   * URI and runs it under the task. The pass counts as finished only when run returns true. A null
   * file or an AppException reports Stopped, and other exceptions propagate.
   */
  static void runIndexing(AsyncTask task, Uri uri) {
    long saveTime = System.currentTimeMillis();

    DebugLog.debug(String.format(Locale.CANADA, "--> Starting search for Uri %s", uri.toString()));
    Logger.info("IndexUtil", String.format(Locale.CANADA, "--> Starting search for Uri %s", uri.toString()));
    new Shortcut(uri).setActive(true);
    boolean completed = false;
    try {
      File2 file = FileSystem.getInstance().getFile(uri);
      if (file != null) {
        file.getFileIndex().setUri(uri);
        completed = file.run(task);
      }
    } catch (AppException e) {
      Logger.warn("IndexUtil", e.getMessage(), e);
      DebugLog.debug(String.format(Locale.CANADA, "--- Indexing caught an exception: %s", e.getMessage()));
      completed = false;
    }
    long duration = System.currentTimeMillis() - saveTime;

    // Locale.CANADA fixes number formatting with a '.' decimal and %f prints six places, so 2500
    // ms shows as 2.500000 seconds.
    DebugLog.debug(String.format(Locale.CANADA, "<-- %s search for Uri %s in %f seconds",
        completed ? "Finished" : "Stopped", uri.toString(), duration/1000.0));
    Logger.info("IndexUtil", String.format(Locale.CANADA, "<-- %s search for Uri %s in %f seconds",
        completed ? "Finished" : "Stopped", uri.toString(), duration/1000.0));
    
  }

  /**
   * Throws, so no instance can be made, even through reflection.
   */
  private IndexUtil() {
    throw new UnsupportedOperationException();
  }
}
