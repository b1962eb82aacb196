/*
 * Implements the app's Room database on top of the abstract parent class. The open helper built in
 * createOpenHelper creates 26 app tables, their indexes and room_master_table on a new file. It
 * drops those 26 tables when a destructive migration runs, and checks each one against its
 * expected shape when RoomOpenHelper asks. onOpen gives the opened connection to the parent class
 * and starts the invalidation tracker, which watches the same 26 tables that clearAllTables
 * empties in one transaction before compacting the file. The single DAO is built lazily on first
 * request and reused for the life of the database object.
 */
package app.alvovel.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WhoopDatabase_Impl extends WhoopDatabase {
  // Holds the lazily built DAO and stays null until the first whoopDao call. It is volatile so a
  // thread whose unlocked first check in whoopDao sees a non-null value also sees a fully
  // constructed object, not one whose fields are still being written.
  private volatile WhoopDao _whoopDao;

  // Builds the SQLite open helper Room uses for every connection. The RoomOpenHelper callback made
  // here handles create, upgrade, validation and open, and the factory carried in the
  // configuration turns that callback into the actual helper. mDatabase is not set by this method;
  // it only becomes available once onOpen runs on a real connection.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The number given to Delegate is the schema version. When an existing file stores a lower
    // version, RoomOpenHelper looks for migrations; if none fits and destructive fallback is
    // allowed, it calls dropAllTables and then createAllTables. The two strings after the delegate
    // are the identity hash that createAllTables writes into room_master_table and a legacy hash.
    // On open they are compared with the stored value, and a mismatch stops the open with an
    // error. That is why these strings and the SQL below describe one schema and have to change
    // together.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(23) {
      // Runs on a new or empty file and builds every table, then the indexes each table needs,
      // then room_master_table. IF NOT EXISTS lets it run over a file that already holds some of
      // these tables without failing. One such case is room_master_table, which dropAllTables
      // leaves in place.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // One device row per id. mac, name and both seen timestamps may be null; only the key is
        // required.
        db.execSQL("CREATE TABLE IF NOT EXISTS `device` (`id` TEXT NOT NULL, `mac` TEXT, `name` TEXT, `firstSeen` INTEGER, `lastSeen` INTEGER, PRIMARY KEY(`id`))");
        // The composite key (deviceId, ts) allows one hrSample row per device per timestamp. A
        // second insert with the same pair collides with the first, and what happens then depends
        // on the conflict strategy of the DAO method doing the insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS `hrSample` (`deviceId` TEXT NOT NULL, `ts` INTEGER NOT NULL, `bpm` INTEGER NOT NULL, `synced` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `ts`))");
        // rrMs is part of the key, so several rrInterval rows can share a device and timestamp as
        // long as their rrMs differ. For example, (d1, 1000, 812) and (d1, 1000, 790) both fit,
        // while a second (d1, 1000, 812) collides with the first.
        db.execSQL("CREATE TABLE IF NOT EXISTS `rrInterval` (`deviceId` TEXT NOT NULL, `ts` INTEGER NOT NULL, `rrMs` INTEGER NOT NULL, `synced` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `ts`, `rrMs`))");
        // Keyed by device, timestamp and kind, so event rows of different kinds may share a
        // timestamp. payloadJSON is required text outside the key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `event` (`deviceId` TEXT NOT NULL, `ts` INTEGER NOT NULL, `kind` TEXT NOT NULL, `payloadJSON` TEXT NOT NULL, `synced` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `ts`, `kind`))");
        // One outbox row per eventId, so writing the same event again targets the existing row
        // instead of adding another. payloadJson and lastError may be null, while operation, the
        // attempt count and both times are required.
        db.execSQL("CREATE TABLE IF NOT EXISTS `timelineOutbox` (`eventId` TEXT NOT NULL, `operation` TEXT NOT NULL, `payloadJson` TEXT, `updatedAtEpochMs` INTEGER NOT NULL, `attemptCount` INTEGER NOT NULL, `nextAttemptEpochMs` INTEGER NOT NULL, `lastError` TEXT, PRIMARY KEY(`eventId`))");
        // The index on (nextAttemptEpochMs, updatedAtEpochMs) lets lookups that filter or order by
        // next attempt time, then by update time, avoid a full scan. Its name and column order
        // must match the Index entry built in onValidateSchema, or validation reports the table as
        // changed.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_timelineOutbox_ready` ON `timelineOutbox` (`nextAttemptEpochMs`, `updatedAtEpochMs`)");
        // transformationProfile keeps its content in payloadJson beside required scalar columns.
        // id is the only key column, and every column is NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `transformationProfile` (`id` TEXT NOT NULL, `schemaVersion` INTEGER NOT NULL, `revision` INTEGER NOT NULL, `onboardingStep` INTEGER NOT NULL, `onboardingComplete` INTEGER NOT NULL, `updatedAtEpochMs` INTEGER NOT NULL, `payloadJson` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Only retiredAtEpochMs is nullable in transformationPlan. profileId and profileRevision
        // carry no foreign key, so the schema itself does not tie a plan row to an existing
        // transformationProfile row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `transformationPlan` (`id` TEXT NOT NULL, `schemaVersion` INTEGER NOT NULL, `profileId` TEXT NOT NULL, `profileRevision` INTEGER NOT NULL, `version` INTEGER NOT NULL, `status` TEXT NOT NULL, `createdAtEpochMs` INTEGER NOT NULL, `retiredAtEpochMs` INTEGER, `reason` TEXT NOT NULL, `payloadJson` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // The first of two non-unique indexes on transformationPlan, ordered by status and then
        // creation time. Both indexes are listed again in onValidateSchema and have to stay in
        // step with these statements.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_transformationPlan_status_created` ON `transformationPlan` (`status`, `createdAtEpochMs`)");
        // The second index serves lookups by profileId and then profileRevision. Neither column is
        // part of the primary key, so without this index such lookups would scan the table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_transformationPlan_profile_revision` ON `transformationPlan` (`profileId`, `profileRevision`)");
        // Only the key and synced are required in battery. soc, mv and charging may each be null
        // independently of the others.
        db.execSQL("CREATE TABLE IF NOT EXISTS `battery` (`deviceId` TEXT NOT NULL, `ts` INTEGER NOT NULL, `soc` REAL, `mv` INTEGER, `charging` INTEGER, `synced` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `ts`))");
        // spo2Sample has the same two-column key as the other sample tables, plus two required
        // INTEGER readings, red and ir.
        db.execSQL("CREATE TABLE IF NOT EXISTS `spo2Sample` (`deviceId` TEXT NOT NULL, `ts` INTEGER NOT NULL, `red` INTEGER NOT NULL, `ir` INTEGER NOT NULL, `synced` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `ts`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `skinTempSample` (`deviceId` TEXT NOT NULL, `ts` INTEGER NOT NULL, `raw` INTEGER NOT NULL, `synced` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `ts`))");
        // stepSample stores one required counter value per device and timestamp, under the same
        // (deviceId, ts) key as the other sample tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS `stepSample` (`deviceId` TEXT NOT NULL, `ts` INTEGER NOT NULL, `counter` INTEGER NOT NULL, `synced` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `ts`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `respSample` (`deviceId` TEXT NOT NULL, `ts` INTEGER NOT NULL, `raw` INTEGER NOT NULL, `synced` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `ts`))");
        // gravitySample holds x, y and z as required REAL values plus nine nullable INTEGER
        // columns. A row can therefore be written with only the key, the three axes and synced
        // set.
        db.execSQL("CREATE TABLE IF NOT EXISTS `gravitySample` (`deviceId` TEXT NOT NULL, `ts` INTEGER NOT NULL, `x` REAL NOT NULL, `y` REAL NOT NULL, `z` REAL NOT NULL, `synced` INTEGER NOT NULL, `sleepState` INTEGER, `sleepDepth` INTEGER, `activityClass` INTEGER, `opt68Raw` INTEGER, `opt69Raw` INTEGER, `opt70Raw` INTEGER, `opt71Raw` INTEGER, `spo2Raw` INTEGER, `histVer` INTEGER, PRIMARY KEY(`deviceId`, `ts`))");
        // One dailyMetric row per device and day, with day stored as TEXT. All 18 metric columns
        // are nullable, so a day can hold some metrics while others stay unset.
        db.execSQL("CREATE TABLE IF NOT EXISTS `dailyMetric` (`deviceId` TEXT NOT NULL, `day` TEXT NOT NULL, `totalSleepMin` REAL, `efficiency` REAL, `deepMin` REAL, `remMin` REAL, `lightMin` REAL, `disturbances` INTEGER, `restingHr` INTEGER, `avgHrv` REAL, `recovery` REAL, `strain` REAL, `exerciseCount` INTEGER, `spo2Pct` REAL, `skinTempDevC` REAL, `respRateBpm` REAL, `steps` INTEGER, `activeKcalEst` REAL, `activeMinutes` INTEGER, `zoneMinutes` INTEGER, PRIMARY KEY(`deviceId`, `day`))");
        // metricProvenance allows one row per source, day and metricKey. importedAtEpochSec,
        // precision and origin are required; the observed window bounds and sourceEpochDay may be
        // null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `metricProvenance` (`sourceId` TEXT NOT NULL, `day` TEXT NOT NULL, `metricKey` TEXT NOT NULL, `observedStartEpochSec` INTEGER, `observedEndEpochSec` INTEGER, `importedAtEpochSec` INTEGER NOT NULL, `sourceEpochDay` TEXT, `precision` TEXT NOT NULL, `origin` TEXT NOT NULL, PRIMARY KEY(`sourceId`, `day`, `metricKey`))");
        // This index leads with day and then sourceId, the reverse of the key's first two columns.
        // Queries by day alone can use it, while queries by source use the key.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_metricProvenance_day_source` ON `metricProvenance` (`day`, `sourceId`)");
        // sleepSession is keyed by device and start time. endTs is required, and the per-session
        // figures and stagesJSON are optional.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sleepSession` (`deviceId` TEXT NOT NULL, `startTs` INTEGER NOT NULL, `endTs` INTEGER NOT NULL, `efficiency` REAL, `restingHr` INTEGER, `avgHrv` REAL, `stagesJSON` TEXT, PRIMARY KEY(`deviceId`, `startTs`))");
        // metricSeries stores one REAL value per device, day and key. value is NOT NULL, so a
        // missing measurement can only be expressed by leaving the row out.
        db.execSQL("CREATE TABLE IF NOT EXISTS `metricSeries` (`deviceId` TEXT NOT NULL, `day` TEXT NOT NULL, `key` TEXT NOT NULL, `value` REAL NOT NULL, PRIMARY KEY(`deviceId`, `day`, `key`))");
        // The key orders its columns (deviceId, day, key), while this index orders them (deviceId,
        // key, day). Reading one key across a range of days for a device can follow the index
        // instead of visiting every key of each day.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_metricSeries_device_key_day` ON `metricSeries` (`deviceId`, `key`, `day`)");
        // nutritionLog is keyed only by id, so day and loggedAt are plain required columns. The
        // calorie, macro and water amounts are required, while fiber, caffeine, sugar and sodium
        // may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `nutritionLog` (`id` TEXT NOT NULL, `day` TEXT NOT NULL, `loggedAt` INTEGER NOT NULL, `name` TEXT NOT NULL, `serving` TEXT, `barcode` TEXT, `calories` REAL NOT NULL, `proteinG` REAL NOT NULL, `carbsG` REAL NOT NULL, `fatG` REAL NOT NULL, `waterMl` REAL NOT NULL, `fiberG` REAL, `caffeineMg` REAL, `sugarG` REAL, `sodiumMg` REAL, `source` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Lets a day's entries be read in loggedAt order without sorting the whole table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_nutritionLog_day_loggedAt` ON `nutritionLog` (`day`, `loggedAt`)");
        // savedMeal keeps its items as JSON text in itemsJson, which is required like the name and
        // both timestamps.
        db.execSQL("CREATE TABLE IF NOT EXISTS `savedMeal` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `createdAtEpochMs` INTEGER NOT NULL, `updatedAtEpochMs` INTEGER NOT NULL, `itemsJson` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Single-column index on updatedAtEpochMs. It is listed again in onValidateSchema with
        // ascending order.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_savedMeal_updated` ON `savedMeal` (`updatedAtEpochMs`)");
        // One journal row per device, day and question. answeredYes is stored as INTEGER, and
        // notes may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `journal` (`deviceId` TEXT NOT NULL, `day` TEXT NOT NULL, `question` TEXT NOT NULL, `answeredYes` INTEGER NOT NULL, `notes` TEXT, PRIMARY KEY(`deviceId`, `day`, `question`))");
        // sport is the third key column after deviceId and startTs. Two workout rows with the same
        // device and start time can therefore coexist when their sport differs. endTs, sport and
        // source are required, and the other columns may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `workout` (`deviceId` TEXT NOT NULL, `startTs` INTEGER NOT NULL, `endTs` INTEGER NOT NULL, `sport` TEXT NOT NULL, `source` TEXT NOT NULL, `durationS` REAL, `energyKcal` REAL, `avgHr` INTEGER, `maxHr` INTEGER, `strain` REAL, `distanceM` REAL, `zonesJSON` TEXT, `notes` TEXT, `routePolyline` TEXT, PRIMARY KEY(`deviceId`, `startTs`, `sport`))");
        // strengthSet is keyed by four columns, so each (exerciseOrder, setOrder) pair may appear
        // once per source and workout start. For example, sets (1,1), (1,2) and (2,1) of one
        // workout are three separate rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `strengthSet` (`sourceId` TEXT NOT NULL, `workoutStartTs` INTEGER NOT NULL, `exerciseOrder` INTEGER NOT NULL, `setOrder` INTEGER NOT NULL, `exerciseName` TEXT NOT NULL, `muscleGroup` TEXT NOT NULL, `setType` TEXT NOT NULL, `weightKg` REAL, `reps` INTEGER NOT NULL, `durationSeconds` INTEGER, `rir` INTEGER, `completedAtEpochSec` INTEGER, PRIMARY KEY(`sourceId`, `workoutStartTs`, `exerciseOrder`, `setOrder`))");
        // Index on (sourceId, exerciseName, workoutStartTs) for reading one exercise's sets for a
        // source in workout order. The four-column key cannot serve that lookup because
        // exerciseName is not part of it.
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_strengthSet_exercise_history` ON `strengthSet` (`sourceId`, `exerciseName`, `workoutStartTs`)");
        // workoutSportOverride holds at most one sport per device and start time. Unlike the
        // workout key, sport is not part of this key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `workoutSportOverride` (`deviceId` TEXT NOT NULL, `startTs` INTEGER NOT NULL, `sport` TEXT NOT NULL, `updatedAtEpochSec` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `startTs`))");
        // dismissedWorkout is keyed on device and start time, with endTs required.
        db.execSQL("CREATE TABLE IF NOT EXISTS `dismissedWorkout` (`deviceId` TEXT NOT NULL, `startTs` INTEGER NOT NULL, `endTs` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `startTs`))");
        // Daily per-device rows in which only the key is required and every measurement column is
        // nullable.
        db.execSQL("CREATE TABLE IF NOT EXISTS `appleDaily` (`deviceId` TEXT NOT NULL, `day` TEXT NOT NULL, `steps` INTEGER, `activeKcal` REAL, `basalKcal` REAL, `vo2max` REAL, `avgHr` INTEGER, `maxHr` INTEGER, `walkingHr` INTEGER, `weightKg` REAL, PRIMARY KEY(`deviceId`, `day`))");
        // ppgHrSample uses the same (deviceId, ts) key as hrSample and adds a required REAL conf
        // column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ppgHrSample` (`deviceId` TEXT NOT NULL, `ts` INTEGER NOT NULL, `bpm` INTEGER NOT NULL, `conf` REAL NOT NULL, `synced` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `ts`))");
        // room_master_table holds the schema's identity hash. RoomOpenHelper reads it on open to
        // decide whether the file matches this code or needs validating.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id, combined with INSERT OR REPLACE, keeps exactly one row in
        // room_master_table. Running createAllTables again overwrites the stored hash instead of
        // adding a second row. The hash written here must equal the one passed to RoomOpenHelper.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'aac860164a7cb445a4c77af7abd33f4f')");
      }

      // Used for destructive fallback. It drops the 26 app tables but not room_master_table, then
      // lets each registered callback react through onDestructiveMigration. RoomOpenHelper calls
      // createAllTables afterwards, so a table missing from this list would keep its old layout,
      // because CREATE TABLE IF NOT EXISTS skips tables that already exist.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // No table declares a foreign key, so drop order does not matter here. The statements
        // follow creation order.
        db.execSQL("DROP TABLE IF EXISTS `device`");
        db.execSQL("DROP TABLE IF EXISTS `hrSample`");
        db.execSQL("DROP TABLE IF EXISTS `rrInterval`");
        db.execSQL("DROP TABLE IF EXISTS `event`");
        db.execSQL("DROP TABLE IF EXISTS `timelineOutbox`");
        db.execSQL("DROP TABLE IF EXISTS `transformationProfile`");
        db.execSQL("DROP TABLE IF EXISTS `transformationPlan`");
        db.execSQL("DROP TABLE IF EXISTS `battery`");
        db.execSQL("DROP TABLE IF EXISTS `spo2Sample`");
        db.execSQL("DROP TABLE IF EXISTS `skinTempSample`");
        db.execSQL("DROP TABLE IF EXISTS `stepSample`");
        db.execSQL("DROP TABLE IF EXISTS `respSample`");
        db.execSQL("DROP TABLE IF EXISTS `gravitySample`");
        db.execSQL("DROP TABLE IF EXISTS `dailyMetric`");
        db.execSQL("DROP TABLE IF EXISTS `metricProvenance`");
        db.execSQL("DROP TABLE IF EXISTS `sleepSession`");
        db.execSQL("DROP TABLE IF EXISTS `metricSeries`");
        db.execSQL("DROP TABLE IF EXISTS `nutritionLog`");
        db.execSQL("DROP TABLE IF EXISTS `savedMeal`");
        db.execSQL("DROP TABLE IF EXISTS `journal`");
        db.execSQL("DROP TABLE IF EXISTS `workout`");
        db.execSQL("DROP TABLE IF EXISTS `strengthSet`");
        db.execSQL("DROP TABLE IF EXISTS `workoutSportOverride`");
        db.execSQL("DROP TABLE IF EXISTS `dismissedWorkout`");
        db.execSQL("DROP TABLE IF EXISTS `appleDaily`");
        db.execSQL("DROP TABLE IF EXISTS `ppgHrSample`");
        // mCallbacks is read once into a local, so the loop works on one list even if the field
        // changes meanwhile. It may be null when no callbacks were registered, hence the check.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables on a new file. It only forwards the event to registered
      // callbacks, in list order, so any rows they insert land in freshly built, empty tables.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Called each time a connection is opened, after any create or upgrade work. The order
      // matters: callbacks run last, so they find the connection already attached to the parent
      // class and the tracker already initialised.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the connection on the parent class first, so database methods that go through it
        // can reach the open file from here on.
        mDatabase = db;
        // Sets up the invalidation tracker on this connection before any user callback runs.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Runs before migration steps are applied.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Drops Room's FTS sync triggers so migrations that alter or drop tables do not trip over
        // triggers attached to them. This schema declares no FTS tables, so the call usually finds
        // nothing to drop.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Left empty because this schema declares no FTS tables, so there are no sync triggers to
      // recreate after migration.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Checks the file's actual layout against the expected one, table by table in
      // createAllTables order. It returns at the first mismatch with a message naming the table,
      // its row class and both layouts. RoomOpenHelper calls this after migrations and when a file
      // holds no identity hash, and raises an error carrying that message when the result is
      // invalid. A migration that leaves a column's affinity, nullability or key position
      // different from these maps therefore stops the open.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Each Column gives the name, type affinity, NOT NULL flag, 1-based position in the
        // primary key (0 when outside it), default value and origin. Each map's capacity equals
        // its column count. For device, id holds key position 1, and the other four columns are
        // nullable with position 0.
        final HashMap<String, TableInfo.Column> _columnsDevice = new HashMap<String, TableInfo.Column>(5);
        // id is the only key column of device, so it alone carries position 1.
        _columnsDevice.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("mac", new TableInfo.Column("mac", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("firstSeen", new TableInfo.Column("firstSeen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("lastSeen", new TableInfo.Column("lastSeen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets, because device declares no foreign keys and no indexes, and the comparison
        // expects exactly that.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDevice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDevice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDevice = new TableInfo("device", _columnsDevice, _foreignKeysDevice, _indicesDevice);
        // Reads the layout SQLite reports for the table. A table absent from the file comes back
        // with no columns and so fails the equals check below.
        final TableInfo _existingDevice = TableInfo.read(db, "device");
        // Any difference in columns, foreign keys or indexes ends validation here. Later tables
        // are not checked, so only the first mismatching table is reported.
        if (!_infoDevice.equals(_existingDevice)) {
          // The message starts with the table name and row class, then prints the expected and
          // found layouts. This text is what appears when the open fails.
          return new RoomOpenHelper.ValidationResult(false, "device(app.alvovel.data.DeviceRow).\n"
                  + " Expected:\n" + _infoDevice + "\n"
                  + " Found:\n" + _existingDevice);
        }
        // hrSample gives deviceId key position 1 and ts position 2, mirroring PRIMARY
        // KEY(deviceId, ts). Positions are part of what equals compares, so they must keep
        // matching that clause.
        final HashMap<String, TableInfo.Column> _columnsHrSample = new HashMap<String, TableInfo.Column>(4);
        _columnsHrSample.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHrSample.put("ts", new TableInfo.Column("ts", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHrSample.put("bpm", new TableInfo.Column("bpm", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHrSample.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHrSample = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHrSample = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHrSample = new TableInfo("hrSample", _columnsHrSample, _foreignKeysHrSample, _indicesHrSample);
        final TableInfo _existingHrSample = TableInfo.read(db, "hrSample");
        if (!_infoHrSample.equals(_existingHrSample)) {
          return new RoomOpenHelper.ValidationResult(false, "hrSample(app.alvovel.data.HrSample).\n"
                  + " Expected:\n" + _infoHrSample + "\n"
                  + " Found:\n" + _existingHrSample);
        }
        // rrInterval has a three-column key, so deviceId, ts and rrMs carry positions 1, 2 and 3,
        // while synced stays at 0.
        final HashMap<String, TableInfo.Column> _columnsRrInterval = new HashMap<String, TableInfo.Column>(4);
        _columnsRrInterval.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRrInterval.put("ts", new TableInfo.Column("ts", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRrInterval.put("rrMs", new TableInfo.Column("rrMs", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRrInterval.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRrInterval = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRrInterval = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRrInterval = new TableInfo("rrInterval", _columnsRrInterval, _foreignKeysRrInterval, _indicesRrInterval);
        final TableInfo _existingRrInterval = TableInfo.read(db, "rrInterval");
        if (!_infoRrInterval.equals(_existingRrInterval)) {
          return new RoomOpenHelper.ValidationResult(false, "rrInterval(app.alvovel.data.RrInterval).\n"
                  + " Expected:\n" + _infoRrInterval + "\n"
                  + " Found:\n" + _existingRrInterval);
        }
        // In event, kind holds key position 3, and payloadJSON is NOT NULL but outside the key.
        final HashMap<String, TableInfo.Column> _columnsEvent = new HashMap<String, TableInfo.Column>(5);
        _columnsEvent.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("ts", new TableInfo.Column("ts", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("kind", new TableInfo.Column("kind", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("payloadJSON", new TableInfo.Column("payloadJSON", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEvent = new TableInfo("event", _columnsEvent, _foreignKeysEvent, _indicesEvent);
        final TableInfo _existingEvent = TableInfo.read(db, "event");
        if (!_infoEvent.equals(_existingEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "event(app.alvovel.data.EventRow).\n"
                  + " Expected:\n" + _infoEvent + "\n"
                  + " Found:\n" + _existingEvent);
        }
        // In timelineOutbox, eventId alone is the key, and payloadJson and lastError are the two
        // nullable columns.
        final HashMap<String, TableInfo.Column> _columnsTimelineOutbox = new HashMap<String, TableInfo.Column>(7);
        _columnsTimelineOutbox.put("eventId", new TableInfo.Column("eventId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineOutbox.put("operation", new TableInfo.Column("operation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineOutbox.put("payloadJson", new TableInfo.Column("payloadJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineOutbox.put("updatedAtEpochMs", new TableInfo.Column("updatedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineOutbox.put("attemptCount", new TableInfo.Column("attemptCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineOutbox.put("nextAttemptEpochMs", new TableInfo.Column("nextAttemptEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineOutbox.put("lastError", new TableInfo.Column("lastError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTimelineOutbox = new HashSet<TableInfo.ForeignKey>(0);
        // Capacity 1 for the single index on this table.
        final HashSet<TableInfo.Index> _indicesTimelineOutbox = new HashSet<TableInfo.Index>(1);
        // The Index entry gives the name, the non-unique flag, the columns and one sort order per
        // column. It must agree with the CREATE INDEX statement in createAllTables, including
        // column order.
        _indicesTimelineOutbox.add(new TableInfo.Index("idx_timelineOutbox_ready", false, Arrays.asList("nextAttemptEpochMs", "updatedAtEpochMs"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoTimelineOutbox = new TableInfo("timelineOutbox", _columnsTimelineOutbox, _foreignKeysTimelineOutbox, _indicesTimelineOutbox);
        final TableInfo _existingTimelineOutbox = TableInfo.read(db, "timelineOutbox");
        if (!_infoTimelineOutbox.equals(_existingTimelineOutbox)) {
          return new RoomOpenHelper.ValidationResult(false, "timelineOutbox(app.alvovel.data.TimelineOutboxRow).\n"
                  + " Expected:\n" + _infoTimelineOutbox + "\n"
                  + " Found:\n" + _existingTimelineOutbox);
        }
        // In transformationProfile, only id is in the key, and all seven columns are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsTransformationProfile = new HashMap<String, TableInfo.Column>(7);
        _columnsTransformationProfile.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformationProfile.put("schemaVersion", new TableInfo.Column("schemaVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformationProfile.put("revision", new TableInfo.Column("revision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformationProfile.put("onboardingStep", new TableInfo.Column("onboardingStep", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformationProfile.put("onboardingComplete", new TableInfo.Column("onboardingComplete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformationProfile.put("updatedAtEpochMs", new TableInfo.Column("updatedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformationProfile.put("payloadJson", new TableInfo.Column("payloadJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransformationProfile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransformationProfile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransformationProfile = new TableInfo("transformationProfile", _columnsTransformationProfile, _foreignKeysTransformationProfile, _indicesTransformationProfile);
        final TableInfo _existingTransformationProfile = TableInfo.read(db, "transformationProfile");
        if (!_infoTransformationProfile.equals(_existingTransformationProfile)) {
          return new RoomOpenHelper.ValidationResult(false, "transformationProfile(app.alvovel.data.TransformationProfileRow).\n"
                  + " Expected:\n" + _infoTransformationProfile + "\n"
                  + " Found:\n" + _existingTransformationProfile);
        }
        // transformationPlan has ten columns, and retiredAtEpochMs is the only nullable one.
        final HashMap<String, TableInfo.Column> _columnsTransformationPlan = new HashMap<String, TableInfo.Column>(10);
        _columnsTransformationPlan.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformationPlan.put("schemaVersion", new TableInfo.Column("schemaVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformationPlan.put("profileId", new TableInfo.Column("profileId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformationPlan.put("profileRevision", new TableInfo.Column("profileRevision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformationPlan.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformationPlan.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformationPlan.put("createdAtEpochMs", new TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformationPlan.put("retiredAtEpochMs", new TableInfo.Column("retiredAtEpochMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformationPlan.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransformationPlan.put("payloadJson", new TableInfo.Column("payloadJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransformationPlan = new HashSet<TableInfo.ForeignKey>(0);
        // Both CREATE INDEX statements for this table appear here as Index entries. Removing one
        // from createAllTables but not here, or the reverse, makes this table fail validation on
        // files built afterwards.
        final HashSet<TableInfo.Index> _indicesTransformationPlan = new HashSet<TableInfo.Index>(2);
        _indicesTransformationPlan.add(new TableInfo.Index("idx_transformationPlan_status_created", false, Arrays.asList("status", "createdAtEpochMs"), Arrays.asList("ASC", "ASC")));
        _indicesTransformationPlan.add(new TableInfo.Index("idx_transformationPlan_profile_revision", false, Arrays.asList("profileId", "profileRevision"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoTransformationPlan = new TableInfo("transformationPlan", _columnsTransformationPlan, _foreignKeysTransformationPlan, _indicesTransformationPlan);
        final TableInfo _existingTransformationPlan = TableInfo.read(db, "transformationPlan");
        if (!_infoTransformationPlan.equals(_existingTransformationPlan)) {
          return new RoomOpenHelper.ValidationResult(false, "transformationPlan(app.alvovel.data.TransformationPlanRow).\n"
                  + " Expected:\n" + _infoTransformationPlan + "\n"
                  + " Found:\n" + _existingTransformationPlan);
        }
        // In battery, soc has REAL affinity and mv and charging have INTEGER affinity; all three
        // are nullable.
        final HashMap<String, TableInfo.Column> _columnsBattery = new HashMap<String, TableInfo.Column>(6);
        _columnsBattery.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("ts", new TableInfo.Column("ts", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("soc", new TableInfo.Column("soc", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("mv", new TableInfo.Column("mv", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("charging", new TableInfo.Column("charging", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBattery.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBattery = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBattery = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBattery = new TableInfo("battery", _columnsBattery, _foreignKeysBattery, _indicesBattery);
        final TableInfo _existingBattery = TableInfo.read(db, "battery");
        if (!_infoBattery.equals(_existingBattery)) {
          return new RoomOpenHelper.ValidationResult(false, "battery(app.alvovel.data.BatterySample).\n"
                  + " Expected:\n" + _infoBattery + "\n"
                  + " Found:\n" + _existingBattery);
        }
        // In spo2Sample, red and ir are required INTEGER columns beside the two-column key.
        final HashMap<String, TableInfo.Column> _columnsSpo2Sample = new HashMap<String, TableInfo.Column>(5);
        _columnsSpo2Sample.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpo2Sample.put("ts", new TableInfo.Column("ts", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpo2Sample.put("red", new TableInfo.Column("red", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpo2Sample.put("ir", new TableInfo.Column("ir", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpo2Sample.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSpo2Sample = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSpo2Sample = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSpo2Sample = new TableInfo("spo2Sample", _columnsSpo2Sample, _foreignKeysSpo2Sample, _indicesSpo2Sample);
        final TableInfo _existingSpo2Sample = TableInfo.read(db, "spo2Sample");
        if (!_infoSpo2Sample.equals(_existingSpo2Sample)) {
          return new RoomOpenHelper.ValidationResult(false, "spo2Sample(app.alvovel.data.Spo2Sample).\n"
                  + " Expected:\n" + _infoSpo2Sample + "\n"
                  + " Found:\n" + _existingSpo2Sample);
        }
        // skinTempSample and respSample share the same shape of key, raw and synced, but each is
        // read and compared against its own table.
        final HashMap<String, TableInfo.Column> _columnsSkinTempSample = new HashMap<String, TableInfo.Column>(4);
        _columnsSkinTempSample.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSkinTempSample.put("ts", new TableInfo.Column("ts", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSkinTempSample.put("raw", new TableInfo.Column("raw", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSkinTempSample.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSkinTempSample = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSkinTempSample = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSkinTempSample = new TableInfo("skinTempSample", _columnsSkinTempSample, _foreignKeysSkinTempSample, _indicesSkinTempSample);
        final TableInfo _existingSkinTempSample = TableInfo.read(db, "skinTempSample");
        if (!_infoSkinTempSample.equals(_existingSkinTempSample)) {
          return new RoomOpenHelper.ValidationResult(false, "skinTempSample(app.alvovel.data.SkinTempSample).\n"
                  + " Expected:\n" + _infoSkinTempSample + "\n"
                  + " Found:\n" + _existingSkinTempSample);
        }
        // stepSample stores a required counter per device and timestamp.
        final HashMap<String, TableInfo.Column> _columnsStepSample = new HashMap<String, TableInfo.Column>(4);
        _columnsStepSample.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStepSample.put("ts", new TableInfo.Column("ts", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStepSample.put("counter", new TableInfo.Column("counter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStepSample.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStepSample = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStepSample = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStepSample = new TableInfo("stepSample", _columnsStepSample, _foreignKeysStepSample, _indicesStepSample);
        final TableInfo _existingStepSample = TableInfo.read(db, "stepSample");
        if (!_infoStepSample.equals(_existingStepSample)) {
          return new RoomOpenHelper.ValidationResult(false, "stepSample(app.alvovel.data.StepSample).\n"
                  + " Expected:\n" + _infoStepSample + "\n"
                  + " Found:\n" + _existingStepSample);
        }
        final HashMap<String, TableInfo.Column> _columnsRespSample = new HashMap<String, TableInfo.Column>(4);
        _columnsRespSample.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRespSample.put("ts", new TableInfo.Column("ts", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRespSample.put("raw", new TableInfo.Column("raw", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRespSample.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRespSample = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRespSample = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRespSample = new TableInfo("respSample", _columnsRespSample, _foreignKeysRespSample, _indicesRespSample);
        final TableInfo _existingRespSample = TableInfo.read(db, "respSample");
        if (!_infoRespSample.equals(_existingRespSample)) {
          return new RoomOpenHelper.ValidationResult(false, "respSample(app.alvovel.data.RespSample).\n"
                  + " Expected:\n" + _infoRespSample + "\n"
                  + " Found:\n" + _existingRespSample);
        }
        // gravitySample is the widest sample layout, with 15 columns. Its nine optional INTEGER
        // columns all carry a false NOT NULL flag, so a migration that adds them has to add them
        // as nullable for this check to pass.
        final HashMap<String, TableInfo.Column> _columnsGravitySample = new HashMap<String, TableInfo.Column>(15);
        _columnsGravitySample.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGravitySample.put("ts", new TableInfo.Column("ts", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGravitySample.put("x", new TableInfo.Column("x", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGravitySample.put("y", new TableInfo.Column("y", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGravitySample.put("z", new TableInfo.Column("z", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGravitySample.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGravitySample.put("sleepState", new TableInfo.Column("sleepState", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGravitySample.put("sleepDepth", new TableInfo.Column("sleepDepth", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGravitySample.put("activityClass", new TableInfo.Column("activityClass", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGravitySample.put("opt68Raw", new TableInfo.Column("opt68Raw", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGravitySample.put("opt69Raw", new TableInfo.Column("opt69Raw", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGravitySample.put("opt70Raw", new TableInfo.Column("opt70Raw", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGravitySample.put("opt71Raw", new TableInfo.Column("opt71Raw", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGravitySample.put("spo2Raw", new TableInfo.Column("spo2Raw", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGravitySample.put("histVer", new TableInfo.Column("histVer", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGravitySample = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGravitySample = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGravitySample = new TableInfo("gravitySample", _columnsGravitySample, _foreignKeysGravitySample, _indicesGravitySample);
        final TableInfo _existingGravitySample = TableInfo.read(db, "gravitySample");
        if (!_infoGravitySample.equals(_existingGravitySample)) {
          return new RoomOpenHelper.ValidationResult(false, "gravitySample(app.alvovel.data.GravitySample).\n"
                  + " Expected:\n" + _infoGravitySample + "\n"
                  + " Found:\n" + _existingGravitySample);
        }
        // dailyMetric has 20 columns, and only deviceId and day are required. The 18 metric
        // columns mix REAL and INTEGER affinities, and each must keep its affinity for validation
        // to pass.
        final HashMap<String, TableInfo.Column> _columnsDailyMetric = new HashMap<String, TableInfo.Column>(20);
        _columnsDailyMetric.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("day", new TableInfo.Column("day", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("totalSleepMin", new TableInfo.Column("totalSleepMin", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("efficiency", new TableInfo.Column("efficiency", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("deepMin", new TableInfo.Column("deepMin", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("remMin", new TableInfo.Column("remMin", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("lightMin", new TableInfo.Column("lightMin", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("disturbances", new TableInfo.Column("disturbances", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("restingHr", new TableInfo.Column("restingHr", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("avgHrv", new TableInfo.Column("avgHrv", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("recovery", new TableInfo.Column("recovery", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("strain", new TableInfo.Column("strain", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("exerciseCount", new TableInfo.Column("exerciseCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("spo2Pct", new TableInfo.Column("spo2Pct", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("skinTempDevC", new TableInfo.Column("skinTempDevC", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("respRateBpm", new TableInfo.Column("respRateBpm", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("steps", new TableInfo.Column("steps", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("activeKcalEst", new TableInfo.Column("activeKcalEst", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("activeMinutes", new TableInfo.Column("activeMinutes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyMetric.put("zoneMinutes", new TableInfo.Column("zoneMinutes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDailyMetric = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDailyMetric = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDailyMetric = new TableInfo("dailyMetric", _columnsDailyMetric, _foreignKeysDailyMetric, _indicesDailyMetric);
        final TableInfo _existingDailyMetric = TableInfo.read(db, "dailyMetric");
        if (!_infoDailyMetric.equals(_existingDailyMetric)) {
          return new RoomOpenHelper.ValidationResult(false, "dailyMetric(app.alvovel.data.DailyMetric).\n"
                  + " Expected:\n" + _infoDailyMetric + "\n"
                  + " Found:\n" + _existingDailyMetric);
        }
        // metricProvenance key positions follow sourceId, day and metricKey.
        final HashMap<String, TableInfo.Column> _columnsMetricProvenance = new HashMap<String, TableInfo.Column>(9);
        _columnsMetricProvenance.put("sourceId", new TableInfo.Column("sourceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetricProvenance.put("day", new TableInfo.Column("day", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetricProvenance.put("metricKey", new TableInfo.Column("metricKey", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetricProvenance.put("observedStartEpochSec", new TableInfo.Column("observedStartEpochSec", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetricProvenance.put("observedEndEpochSec", new TableInfo.Column("observedEndEpochSec", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetricProvenance.put("importedAtEpochSec", new TableInfo.Column("importedAtEpochSec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetricProvenance.put("sourceEpochDay", new TableInfo.Column("sourceEpochDay", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetricProvenance.put("precision", new TableInfo.Column("precision", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetricProvenance.put("origin", new TableInfo.Column("origin", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMetricProvenance = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMetricProvenance = new HashSet<TableInfo.Index>(1);
        // Repeats idx_metricProvenance_day_source with day first, matching the CREATE INDEX column
        // order.
        _indicesMetricProvenance.add(new TableInfo.Index("idx_metricProvenance_day_source", false, Arrays.asList("day", "sourceId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoMetricProvenance = new TableInfo("metricProvenance", _columnsMetricProvenance, _foreignKeysMetricProvenance, _indicesMetricProvenance);
        final TableInfo _existingMetricProvenance = TableInfo.read(db, "metricProvenance");
        if (!_infoMetricProvenance.equals(_existingMetricProvenance)) {
          return new RoomOpenHelper.ValidationResult(false, "metricProvenance(app.alvovel.data.MetricProvenance).\n"
                  + " Expected:\n" + _infoMetricProvenance + "\n"
                  + " Found:\n" + _existingMetricProvenance);
        }
        // In sleepSession, startTs holds key position 2, and endTs is required but not part of the
        // key.
        final HashMap<String, TableInfo.Column> _columnsSleepSession = new HashMap<String, TableInfo.Column>(7);
        _columnsSleepSession.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("startTs", new TableInfo.Column("startTs", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("endTs", new TableInfo.Column("endTs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("efficiency", new TableInfo.Column("efficiency", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("restingHr", new TableInfo.Column("restingHr", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("avgHrv", new TableInfo.Column("avgHrv", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepSession.put("stagesJSON", new TableInfo.Column("stagesJSON", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSleepSession = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSleepSession = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSleepSession = new TableInfo("sleepSession", _columnsSleepSession, _foreignKeysSleepSession, _indicesSleepSession);
        final TableInfo _existingSleepSession = TableInfo.read(db, "sleepSession");
        if (!_infoSleepSession.equals(_existingSleepSession)) {
          return new RoomOpenHelper.ValidationResult(false, "sleepSession(app.alvovel.data.SleepSession).\n"
                  + " Expected:\n" + _infoSleepSession + "\n"
                  + " Found:\n" + _existingSleepSession);
        }
        // The metricSeries key columns get positions 1 to 3 in deviceId, day, key order.
        final HashMap<String, TableInfo.Column> _columnsMetricSeries = new HashMap<String, TableInfo.Column>(4);
        _columnsMetricSeries.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetricSeries.put("day", new TableInfo.Column("day", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetricSeries.put("key", new TableInfo.Column("key", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetricSeries.put("value", new TableInfo.Column("value", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMetricSeries = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMetricSeries = new HashSet<TableInfo.Index>(1);
        // The index lists the same columns as deviceId, key, day, and both this order and the key
        // order are checked.
        _indicesMetricSeries.add(new TableInfo.Index("idx_metricSeries_device_key_day", false, Arrays.asList("deviceId", "key", "day"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoMetricSeries = new TableInfo("metricSeries", _columnsMetricSeries, _foreignKeysMetricSeries, _indicesMetricSeries);
        final TableInfo _existingMetricSeries = TableInfo.read(db, "metricSeries");
        if (!_infoMetricSeries.equals(_existingMetricSeries)) {
          return new RoomOpenHelper.ValidationResult(false, "metricSeries(app.alvovel.data.MetricSeriesRow).\n"
                  + " Expected:\n" + _infoMetricSeries + "\n"
                  + " Found:\n" + _existingMetricSeries);
        }
        // In nutritionLog, id is the only key column, so day and loggedAt have position 0 even
        // though the index uses them.
        final HashMap<String, TableInfo.Column> _columnsNutritionLog = new HashMap<String, TableInfo.Column>(16);
        _columnsNutritionLog.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionLog.put("day", new TableInfo.Column("day", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionLog.put("loggedAt", new TableInfo.Column("loggedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionLog.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionLog.put("serving", new TableInfo.Column("serving", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionLog.put("barcode", new TableInfo.Column("barcode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionLog.put("calories", new TableInfo.Column("calories", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionLog.put("proteinG", new TableInfo.Column("proteinG", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionLog.put("carbsG", new TableInfo.Column("carbsG", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionLog.put("fatG", new TableInfo.Column("fatG", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionLog.put("waterMl", new TableInfo.Column("waterMl", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionLog.put("fiberG", new TableInfo.Column("fiberG", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionLog.put("caffeineMg", new TableInfo.Column("caffeineMg", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionLog.put("sugarG", new TableInfo.Column("sugarG", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionLog.put("sodiumMg", new TableInfo.Column("sodiumMg", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionLog.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNutritionLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNutritionLog = new HashSet<TableInfo.Index>(1);
        // Mirrors idx_nutritionLog_day_loggedAt, with day first and loggedAt second, both
        // ascending.
        _indicesNutritionLog.add(new TableInfo.Index("idx_nutritionLog_day_loggedAt", false, Arrays.asList("day", "loggedAt"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoNutritionLog = new TableInfo("nutritionLog", _columnsNutritionLog, _foreignKeysNutritionLog, _indicesNutritionLog);
        final TableInfo _existingNutritionLog = TableInfo.read(db, "nutritionLog");
        if (!_infoNutritionLog.equals(_existingNutritionLog)) {
          return new RoomOpenHelper.ValidationResult(false, "nutritionLog(app.alvovel.data.NutritionLog).\n"
                  + " Expected:\n" + _infoNutritionLog + "\n"
                  + " Found:\n" + _existingNutritionLog);
        }
        // All five savedMeal columns are required.
        final HashMap<String, TableInfo.Column> _columnsSavedMeal = new HashMap<String, TableInfo.Column>(5);
        _columnsSavedMeal.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSavedMeal.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSavedMeal.put("createdAtEpochMs", new TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSavedMeal.put("updatedAtEpochMs", new TableInfo.Column("updatedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSavedMeal.put("itemsJson", new TableInfo.Column("itemsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSavedMeal = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSavedMeal = new HashSet<TableInfo.Index>(1);
        // A one-column Index entry, so both the column list and the order list hold a single
        // element.
        _indicesSavedMeal.add(new TableInfo.Index("idx_savedMeal_updated", false, Arrays.asList("updatedAtEpochMs"), Arrays.asList("ASC")));
        final TableInfo _infoSavedMeal = new TableInfo("savedMeal", _columnsSavedMeal, _foreignKeysSavedMeal, _indicesSavedMeal);
        final TableInfo _existingSavedMeal = TableInfo.read(db, "savedMeal");
        if (!_infoSavedMeal.equals(_existingSavedMeal)) {
          return new RoomOpenHelper.ValidationResult(false, "savedMeal(app.alvovel.data.SavedMealRow).\n"
                  + " Expected:\n" + _infoSavedMeal + "\n"
                  + " Found:\n" + _existingSavedMeal);
        }
        // In journal, question holds key position 3; answeredYes is required and notes is
        // optional.
        final HashMap<String, TableInfo.Column> _columnsJournal = new HashMap<String, TableInfo.Column>(5);
        _columnsJournal.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJournal.put("day", new TableInfo.Column("day", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJournal.put("question", new TableInfo.Column("question", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJournal.put("answeredYes", new TableInfo.Column("answeredYes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJournal.put("notes", new TableInfo.Column("notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJournal = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJournal = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJournal = new TableInfo("journal", _columnsJournal, _foreignKeysJournal, _indicesJournal);
        final TableInfo _existingJournal = TableInfo.read(db, "journal");
        if (!_infoJournal.equals(_existingJournal)) {
          return new RoomOpenHelper.ValidationResult(false, "journal(app.alvovel.data.JournalEntry).\n"
                  + " Expected:\n" + _infoJournal + "\n"
                  + " Found:\n" + _existingJournal);
        }
        // In workout, sport is declared fourth but holds key position 3, because positions follow
        // the PRIMARY KEY clause rather than declaration order.
        final HashMap<String, TableInfo.Column> _columnsWorkout = new HashMap<String, TableInfo.Column>(14);
        _columnsWorkout.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("startTs", new TableInfo.Column("startTs", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("endTs", new TableInfo.Column("endTs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("sport", new TableInfo.Column("sport", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("durationS", new TableInfo.Column("durationS", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("energyKcal", new TableInfo.Column("energyKcal", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("avgHr", new TableInfo.Column("avgHr", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("maxHr", new TableInfo.Column("maxHr", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("strain", new TableInfo.Column("strain", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("distanceM", new TableInfo.Column("distanceM", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("zonesJSON", new TableInfo.Column("zonesJSON", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("notes", new TableInfo.Column("notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkout.put("routePolyline", new TableInfo.Column("routePolyline", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkout = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWorkout = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorkout = new TableInfo("workout", _columnsWorkout, _foreignKeysWorkout, _indicesWorkout);
        final TableInfo _existingWorkout = TableInfo.read(db, "workout");
        if (!_infoWorkout.equals(_existingWorkout)) {
          return new RoomOpenHelper.ValidationResult(false, "workout(app.alvovel.data.WorkoutRow).\n"
                  + " Expected:\n" + _infoWorkout + "\n"
                  + " Found:\n" + _existingWorkout);
        }
        // strengthSet has four key columns with positions 1 to 4. weightKg, durationSeconds, rir
        // and completedAtEpochSec are the nullable columns.
        final HashMap<String, TableInfo.Column> _columnsStrengthSet = new HashMap<String, TableInfo.Column>(12);
        _columnsStrengthSet.put("sourceId", new TableInfo.Column("sourceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrengthSet.put("workoutStartTs", new TableInfo.Column("workoutStartTs", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrengthSet.put("exerciseOrder", new TableInfo.Column("exerciseOrder", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrengthSet.put("setOrder", new TableInfo.Column("setOrder", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrengthSet.put("exerciseName", new TableInfo.Column("exerciseName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrengthSet.put("muscleGroup", new TableInfo.Column("muscleGroup", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrengthSet.put("setType", new TableInfo.Column("setType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrengthSet.put("weightKg", new TableInfo.Column("weightKg", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrengthSet.put("reps", new TableInfo.Column("reps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrengthSet.put("durationSeconds", new TableInfo.Column("durationSeconds", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrengthSet.put("rir", new TableInfo.Column("rir", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrengthSet.put("completedAtEpochSec", new TableInfo.Column("completedAtEpochSec", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStrengthSet = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStrengthSet = new HashSet<TableInfo.Index>(1);
        // Mirrors idx_strengthSet_exercise_history, whose middle column, exerciseName, lies
        // outside the key.
        _indicesStrengthSet.add(new TableInfo.Index("idx_strengthSet_exercise_history", false, Arrays.asList("sourceId", "exerciseName", "workoutStartTs"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoStrengthSet = new TableInfo("strengthSet", _columnsStrengthSet, _foreignKeysStrengthSet, _indicesStrengthSet);
        final TableInfo _existingStrengthSet = TableInfo.read(db, "strengthSet");
        if (!_infoStrengthSet.equals(_existingStrengthSet)) {
          return new RoomOpenHelper.ValidationResult(false, "strengthSet(app.alvovel.data.StrengthSetRecord).\n"
                  + " Expected:\n" + _infoStrengthSet + "\n"
                  + " Found:\n" + _existingStrengthSet);
        }
        // In workoutSportOverride, sport is required but has position 0, unlike in workout.
        final HashMap<String, TableInfo.Column> _columnsWorkoutSportOverride = new HashMap<String, TableInfo.Column>(4);
        _columnsWorkoutSportOverride.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkoutSportOverride.put("startTs", new TableInfo.Column("startTs", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkoutSportOverride.put("sport", new TableInfo.Column("sport", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkoutSportOverride.put("updatedAtEpochSec", new TableInfo.Column("updatedAtEpochSec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkoutSportOverride = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWorkoutSportOverride = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorkoutSportOverride = new TableInfo("workoutSportOverride", _columnsWorkoutSportOverride, _foreignKeysWorkoutSportOverride, _indicesWorkoutSportOverride);
        final TableInfo _existingWorkoutSportOverride = TableInfo.read(db, "workoutSportOverride");
        if (!_infoWorkoutSportOverride.equals(_existingWorkoutSportOverride)) {
          return new RoomOpenHelper.ValidationResult(false, "workoutSportOverride(app.alvovel.data.WorkoutSportOverride).\n"
                  + " Expected:\n" + _infoWorkoutSportOverride + "\n"
                  + " Found:\n" + _existingWorkoutSportOverride);
        }
        // dismissedWorkout has three required columns, two of them in the key.
        final HashMap<String, TableInfo.Column> _columnsDismissedWorkout = new HashMap<String, TableInfo.Column>(3);
        _columnsDismissedWorkout.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDismissedWorkout.put("startTs", new TableInfo.Column("startTs", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDismissedWorkout.put("endTs", new TableInfo.Column("endTs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDismissedWorkout = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDismissedWorkout = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDismissedWorkout = new TableInfo("dismissedWorkout", _columnsDismissedWorkout, _foreignKeysDismissedWorkout, _indicesDismissedWorkout);
        final TableInfo _existingDismissedWorkout = TableInfo.read(db, "dismissedWorkout");
        if (!_infoDismissedWorkout.equals(_existingDismissedWorkout)) {
          return new RoomOpenHelper.ValidationResult(false, "dismissedWorkout(app.alvovel.data.DismissedWorkout).\n"
                  + " Expected:\n" + _infoDismissedWorkout + "\n"
                  + " Found:\n" + _existingDismissedWorkout);
        }
        // Ten columns: the two key columns are required and the eight measurement columns are
        // nullable.
        final HashMap<String, TableInfo.Column> _columnsAppleDaily = new HashMap<String, TableInfo.Column>(10);
        _columnsAppleDaily.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppleDaily.put("day", new TableInfo.Column("day", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppleDaily.put("steps", new TableInfo.Column("steps", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppleDaily.put("activeKcal", new TableInfo.Column("activeKcal", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppleDaily.put("basalKcal", new TableInfo.Column("basalKcal", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppleDaily.put("vo2max", new TableInfo.Column("vo2max", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppleDaily.put("avgHr", new TableInfo.Column("avgHr", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppleDaily.put("maxHr", new TableInfo.Column("maxHr", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppleDaily.put("walkingHr", new TableInfo.Column("walkingHr", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppleDaily.put("weightKg", new TableInfo.Column("weightKg", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppleDaily = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppleDaily = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppleDaily = new TableInfo("appleDaily", _columnsAppleDaily, _foreignKeysAppleDaily, _indicesAppleDaily);
        final TableInfo _existingAppleDaily = TableInfo.read(db, "appleDaily");
        if (!_infoAppleDaily.equals(_existingAppleDaily)) {
          return new RoomOpenHelper.ValidationResult(false, "appleDaily(app.alvovel.data.AppleDaily).\n"
                  + " Expected:\n" + _infoAppleDaily + "\n"
                  + " Found:\n" + _existingAppleDaily);
        }
        // ppgHrSample is the last table checked, and conf is a required REAL.
        final HashMap<String, TableInfo.Column> _columnsPpgHrSample = new HashMap<String, TableInfo.Column>(5);
        _columnsPpgHrSample.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPpgHrSample.put("ts", new TableInfo.Column("ts", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPpgHrSample.put("bpm", new TableInfo.Column("bpm", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPpgHrSample.put("conf", new TableInfo.Column("conf", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPpgHrSample.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPpgHrSample = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPpgHrSample = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPpgHrSample = new TableInfo("ppgHrSample", _columnsPpgHrSample, _foreignKeysPpgHrSample, _indicesPpgHrSample);
        final TableInfo _existingPpgHrSample = TableInfo.read(db, "ppgHrSample");
        if (!_infoPpgHrSample.equals(_existingPpgHrSample)) {
          return new RoomOpenHelper.ValidationResult(false, "ppgHrSample(app.alvovel.data.PpgHrSample).\n"
                  + " Expected:\n" + _infoPpgHrSample + "\n"
                  + " Found:\n" + _existingPpgHrSample);
        }
        // Reached only when all 26 tables matched, so the result is valid and carries no message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "aac860164a7cb445a4c77af7abd33f4f", "0f56913ab005c6dcd2c3e9751162ca8a");
    // The configuration carries the context, the database name and the RoomOpenHelper callback.
    // The factory taken from DatabaseConfiguration decides which SQLite implementation backs the
    // helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The helper is returned without opening a connection. The create, upgrade and open callbacks
    // run when a database is first requested from it.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the tables whose changes Room reports to observers of query results. A write to a table
  // missing from this list would notify no observer, so the list names all 26 tables.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS tables exist, so no shadow-table mapping is needed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // No views exist, so there is no view-to-table mapping either.
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "device","hrSample","rrInterval","event","timelineOutbox","transformationProfile","transformationPlan","battery","spo2Sample","skinTempSample","stepSample","respSample","gravitySample","dailyMetric","metricProvenance","sleepSession","metricSeries","nutritionLog","savedMeal","journal","workout","strengthSet","workoutSportOverride","dismissedWorkout","appleDaily","ppgHrSample");
  }

  // Deletes every row from all 26 tables in one transaction, then checkpoints and compacts the
  // file. If any DELETE throws, endTransaction rolls back because setTransactionSuccessful was not
  // reached. The exception then propagates after the cleanup in finally.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the database was built to allow main-thread
    // queries.
    super.assertNotMainThread();
    // getWritableDatabase opens the file if needed, which runs the create, upgrade and open
    // callbacks first.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Goes through the parent class rather than the raw connection, so the invalidation tracker
      // takes part and observers of the cleared tables hear about the change once the transaction
      // ends.
      super.beginTransaction();
      // Deletes run in creation order. With no foreign keys declared, no particular order is
      // required for them to succeed.
      _db.execSQL("DELETE FROM `device`");
      _db.execSQL("DELETE FROM `hrSample`");
      _db.execSQL("DELETE FROM `rrInterval`");
      _db.execSQL("DELETE FROM `event`");
      _db.execSQL("DELETE FROM `timelineOutbox`");
      _db.execSQL("DELETE FROM `transformationProfile`");
      _db.execSQL("DELETE FROM `transformationPlan`");
      _db.execSQL("DELETE FROM `battery`");
      _db.execSQL("DELETE FROM `spo2Sample`");
      _db.execSQL("DELETE FROM `skinTempSample`");
      _db.execSQL("DELETE FROM `stepSample`");
      _db.execSQL("DELETE FROM `respSample`");
      _db.execSQL("DELETE FROM `gravitySample`");
      _db.execSQL("DELETE FROM `dailyMetric`");
      _db.execSQL("DELETE FROM `metricProvenance`");
      _db.execSQL("DELETE FROM `sleepSession`");
      _db.execSQL("DELETE FROM `metricSeries`");
      _db.execSQL("DELETE FROM `nutritionLog`");
      _db.execSQL("DELETE FROM `savedMeal`");
      _db.execSQL("DELETE FROM `journal`");
      _db.execSQL("DELETE FROM `workout`");
      _db.execSQL("DELETE FROM `strengthSet`");
      _db.execSQL("DELETE FROM `workoutSportOverride`");
      _db.execSQL("DELETE FROM `dismissedWorkout`");
      _db.execSQL("DELETE FROM `appleDaily`");
      _db.execSQL("DELETE FROM `ppgHrSample`");
      // Marks the deletes for commit; without this call, endTransaction rolls them back.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction in finally, so a failed DELETE still leaves the connection out of
      // this transaction before the checkpoint.
      super.endTransaction();
      // A full WAL checkpoint writes committed pages back into the main file before the VACUUM.
      // The cursor is closed at once because its result is not read.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. When a caller wrapped this method in an outer
      // transaction, the connection is still in one here, so the deletes wait on the outer commit
      // and only the compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps the DAO class to the converter classes it needs, so Room can check, when the database is
  // built, that each one was supplied. WhoopDao_Impl reports its own list.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(WhoopDao.class, WhoopDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration specs are declared, so an empty set is returned.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns an empty list because this schema has no auto-migrations. Any upgrade relies on
  // migrations or destructive fallback configured on the builder.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Returns the single DAO for this database using double-checked locking. The unlocked read
  // serves every call after the first, and the second check inside the lock stops two threads that
  // both saw null from each building an instance.
  @Override
  public WhoopDao whoopDao() {
    if (_whoopDao != null) {
      return _whoopDao;
    } else {
      // Locks on the database object itself, so any other code synchronising on this instance
      // contends with the first DAO construction.
      synchronized(this) {
        if(_whoopDao == null) {
          // The DAO receives this database, so its queries run through the same open helper and
          // invalidation tracker.
          _whoopDao = new WhoopDao_Impl(this);
        }
        return _whoopDao;
      }
    }
  }
}
