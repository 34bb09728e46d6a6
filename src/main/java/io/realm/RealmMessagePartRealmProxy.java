/*
 * Maps a MessagePartRecord onto a Realm table of thirteen columns whose key is the string partId.
 * The nested column-info class holds one column index per field. The accessors read and write the
 * current row through proxyState using those indices, and each setter has a separate path chosen
 * by proxyState.e(). Static helpers describe the expected schema and check an existing table
 * against it. They also copy plain objects in, either creating a row with the key or overwriting
 * the row that already holds it. copyOrUpdate fills the shared object context before building a
 * proxy, and realm$injectObjectContext draws columnInfo and proxyState from that context.
 */
package io.realm;

import im.ananse.realmpersistence.model2.MessagePartRecord;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Proxy subclass of MessagePartRecord. Each overridden accessor goes to the row reached through
 * proxyState and never to fields of the superclass.
 */
public class RealmMessagePartRealmProxy extends MessagePartRecord
    implements RealmObjectProxy, RealmMessagePartRealmProxyInterface {

  /**
   * Holds the column index of each of the thirteen persisted fields. Adding or removing a field
   * means changing, together, the count passed to super, both constructors, the copy method,
   * FIELD_NAMES, the schema builder and the count checks in validateTable.
   */
  static final class RealmMessagePartColumnInfo extends ColumnInfo {
    /**
     * Each index is set from the table in the second constructor and copied one by one in the copy
     * constructor.
     */
    long partIdIndex;
    long mimeIndex;
    long dataIndex;
    long urlIndex;
    long sizeIndex;
    long filePasswordIndex;
    long fileNameIndex;
    long objectNameIndex;
    long fileSizeIndex;
    long filePathIndex;
    long fileEncryptedPathIndex;
    long progressIndex;
    long fileStatusIndex;

    /**
     * Copy constructor: super receives the source and the mutable flag, then a(src, this) copies
     * all thirteen indices from src into the new instance.
     */
    RealmMessagePartColumnInfo(ColumnInfo src, boolean mutable) {
      super(src, mutable);
      a(src, this);
    }

    /**
     * The 13 given to super matches the number of index fields here and the column count
     * validateTable demands. Each call passes the column name and the type the schema builder
     * declares for it.
     */
    RealmMessagePartColumnInfo(SharedRealm sharedRealm, Table table) {
      super(13);
      this.partIdIndex = a(table, "partId", RealmFieldType.STRING);
      this.mimeIndex = a(table, "mime", RealmFieldType.STRING);
      this.dataIndex = a(table, "data", RealmFieldType.BINARY);
      this.urlIndex = a(table, "url", RealmFieldType.STRING);
      this.sizeIndex = a(table, "size", RealmFieldType.INTEGER);
      this.filePasswordIndex = a(table, "filePassword", RealmFieldType.STRING);
      this.fileNameIndex = a(table, "fileName", RealmFieldType.STRING);
      this.objectNameIndex = a(table, "objectName", RealmFieldType.STRING);
      this.fileSizeIndex = a(table, "fileSize", RealmFieldType.INTEGER);
      this.filePathIndex = a(table, "filePath", RealmFieldType.STRING);
      this.fileEncryptedPathIndex = a(table, "fileEncryptedPath", RealmFieldType.STRING);
      this.progressIndex = a(table, "progress", RealmFieldType.INTEGER);
      this.fileStatusIndex = a(table, "fileStatus", RealmFieldType.INTEGER);
    }

    /**
     * Returns a new instance made by the copy constructor, so this instance's indices carry over
     * with the given mutable flag.
     */
    @Override
    protected final ColumnInfo a(boolean mutable) {
      return new RealmMessagePartColumnInfo(this, mutable);
    }

    /**
     * Both arguments are cast to this class, so a ColumnInfo belonging to another model throws
     * ClassCastException before anything is copied.
     */
    @Override
    protected final void a(ColumnInfo rawSrc, ColumnInfo rawDst) {
      final RealmMessagePartColumnInfo src = (RealmMessagePartColumnInfo) rawSrc;
      final RealmMessagePartColumnInfo dst = (RealmMessagePartColumnInfo) rawDst;
      dst.partIdIndex = src.partIdIndex;
      dst.mimeIndex = src.mimeIndex;
      dst.dataIndex = src.dataIndex;
      dst.urlIndex = src.urlIndex;
      dst.sizeIndex = src.sizeIndex;
      dst.filePasswordIndex = src.filePasswordIndex;
      dst.fileNameIndex = src.fileNameIndex;
      dst.objectNameIndex = src.objectNameIndex;
      dst.fileSizeIndex = src.fileSizeIndex;
      dst.filePathIndex = src.filePathIndex;
      dst.fileEncryptedPathIndex = src.fileEncryptedPathIndex;
      dst.progressIndex = src.progressIndex;
      dst.fileStatusIndex = src.fileStatusIndex;
    }
  }

  /**
   * columnInfo and proxyState are set together in realm$injectObjectContext, and the accessors use
   * both without null checks.
   */
  private RealmMessagePartColumnInfo columnInfo;
  private ProxyState<MessagePartRecord> proxyState;
  /**
   * Field names in the same order as the column indices and the schema builder. The list is
   * unmodifiable, so any attempt to change it throws UnsupportedOperationException.
   */
  private static final List<String> FIELD_NAMES;
  static {
    List<String> fieldNames = new ArrayList<String>();
    fieldNames.add("partId");
    fieldNames.add("mime");
    fieldNames.add("data");
    fieldNames.add("url");
    fieldNames.add("size");
    fieldNames.add("filePassword");
    fieldNames.add("fileName");
    fieldNames.add("objectName");
    fieldNames.add("fileSize");
    fieldNames.add("filePath");
    fieldNames.add("fileEncryptedPath");
    fieldNames.add("progress");
    fieldNames.add("fileStatus");
    FIELD_NAMES = Collections.unmodifiableList(fieldNames);
  }

  /**
   * proxyState has no initializer, so a value assigned while the superclass constructor runs is
   * kept. The call below depends on proxyState being set by then.
   */
  RealmMessagePartRealmProxy() {
    proxyState.f();
  }

  /**
   * Runs at most once per proxy, because a non-null proxyState makes it return at once. The
   * context from BaseRealm.g.get() must already be filled, as copyOrUpdate does, because
   * columnInfo and the four values passed into proxyState all come from it.
   */
  @Override
  public void realm$injectObjectContext() {
    if (proxyState != null) {
      return;
    }
    final BaseRealm.RealmObjectContext context = BaseRealm.g.get();
    // The cast assumes the context was filled with column info for this model and throws
    // ClassCastException otherwise.
    columnInfo = (RealmMessagePartColumnInfo) context.c();
    proxyState = new ProxyState<MessagePartRecord>(this);
    proxyState.a(context.a());
    proxyState.a(context.b());
    proxyState.a(context.d());
    proxyState.a(context.e());
  }

  @Override
  public ProxyState<?> realmGet$proxyState() {
    return proxyState;
  }

  /**
   * partId has a getter but no setter in this class. The key is supplied only when copy creates
   * the row.
   */
  @Override
  public String getPartId() {
    // Every getter first calls proxyState.a().e() and only then reads the column by its index.
    proxyState.a().e();
    return (java.lang.String) proxyState.b().k(columnInfo.partIdIndex);
  }

  /**
   * Setters share two paths. When proxyState.e() is true, the setter returns without writing
   * unless proxyState.c() is true, and it then passes the column index, proxyState.b().c() and a
   * final true to proxyState.b().b(). Otherwise it calls proxyState.a().e() first and writes
   * through proxyState.b() directly. In both paths a null value goes to its own call that takes no
   * value.
   */
  @Override
  public void setMime(String value) {
    if (proxyState.e()) {
      if (!proxyState.c()) {
        return;
      }
      if (value == null) {
        proxyState.b().b().a(columnInfo.mimeIndex, proxyState.b().c(), true);
        return;
      }
      proxyState.b().b().a(columnInfo.mimeIndex, proxyState.b().c(), value, true);
      return;
    }

    proxyState.a().e();
    if (value == null) {
      proxyState.b().c(columnInfo.mimeIndex);
      return;
    }
    proxyState.b().a(columnInfo.mimeIndex, value);
  }

  @Override
  public String getMime() {
    proxyState.a().e();
    return (java.lang.String) proxyState.b().k(columnInfo.mimeIndex);
  }

  /**
   * Follows the same two-path pattern as setMime, for the binary data column.
   */
  @Override
  public void setData2(byte[] value) {
    if (proxyState.e()) {
      if (!proxyState.c()) {
        return;
      }
      if (value == null) {
        proxyState.b().b().a(columnInfo.dataIndex, proxyState.b().c(), true);
        return;
      }
      proxyState.b().b().a(columnInfo.dataIndex, proxyState.b().c(), value, true);
      return;
    }

    proxyState.a().e();
    if (value == null) {
      proxyState.b().c(columnInfo.dataIndex);
      return;
    }
    proxyState.b().a(columnInfo.dataIndex, value);
  }

  /**
   * Binary data is read with l() and cast to byte[], where the String getters use k().
   */
  @Override
  public byte[] getData2() {
    proxyState.a().e();
    return (byte[]) proxyState.b().l(columnInfo.dataIndex);
  }

  @Override
  public void setUrl2(String value) {
    if (proxyState.e()) {
      if (!proxyState.c()) {
        return;
      }
      if (value == null) {
        proxyState.b().b().a(columnInfo.urlIndex, proxyState.b().c(), true);
        return;
      }
      proxyState.b().b().a(columnInfo.urlIndex, proxyState.b().c(), value, true);
      return;
    }

    proxyState.a().e();
    if (value == null) {
      proxyState.b().c(columnInfo.urlIndex);
      return;
    }
    proxyState.b().a(columnInfo.urlIndex, value);
  }

  @Override
  public String getUrl2() {
    proxyState.a().e();
    return (java.lang.String) proxyState.b().k(columnInfo.urlIndex);
  }

  /**
   * size is a primitive long, so neither path has a null branch and the value is passed straight
   * on.
   */
  @Override
  public void setSize2(long value) {
    if (proxyState.e()) {
      if (!proxyState.c()) {
        return;
      }
      proxyState.b().b().a(columnInfo.sizeIndex, proxyState.b().c(), value, true);
      return;
    }

    proxyState.a().e();
    proxyState.b().a(columnInfo.sizeIndex, value);
  }

  /**
   * The f() result is cast to long here. The same call is narrowed to int in getProgress and
   * getFileStatus.
   */
  @Override
  public long getSize() {
    proxyState.a().e();
    return (long) proxyState.b().f(columnInfo.sizeIndex);
  }

  @Override
  public void setFilePassword(String value) {
    if (proxyState.e()) {
      if (!proxyState.c()) {
        return;
      }
      if (value == null) {
        proxyState.b().b().a(columnInfo.filePasswordIndex, proxyState.b().c(), true);
        return;
      }
      proxyState.b().b().a(columnInfo.filePasswordIndex, proxyState.b().c(), value, true);
      return;
    }

    proxyState.a().e();
    if (value == null) {
      proxyState.b().c(columnInfo.filePasswordIndex);
      return;
    }
    proxyState.b().a(columnInfo.filePasswordIndex, value);
  }

  @Override
  public String getFilePassword() {
    proxyState.a().e();
    return (java.lang.String) proxyState.b().k(columnInfo.filePasswordIndex);
  }

  @Override
  public void setFileName2(String value) {
    if (proxyState.e()) {
      if (!proxyState.c()) {
        return;
      }
      if (value == null) {
        proxyState.b().b().a(columnInfo.fileNameIndex, proxyState.b().c(), true);
        return;
      }
      proxyState.b().b().a(columnInfo.fileNameIndex, proxyState.b().c(), value, true);
      return;
    }

    proxyState.a().e();
    if (value == null) {
      proxyState.b().c(columnInfo.fileNameIndex);
      return;
    }
    proxyState.b().a(columnInfo.fileNameIndex, value);
  }

  @Override
  public String getFileName2() {
    proxyState.a().e();
    return (java.lang.String) proxyState.b().k(columnInfo.fileNameIndex);
  }

  @Override
  public void setObjectName(String value) {
    if (proxyState.e()) {
      if (!proxyState.c()) {
        return;
      }
      if (value == null) {
        proxyState.b().b().a(columnInfo.objectNameIndex, proxyState.b().c(), true);
        return;
      }
      proxyState.b().b().a(columnInfo.objectNameIndex, proxyState.b().c(), value, true);
      return;
    }

    proxyState.a().e();
    if (value == null) {
      proxyState.b().c(columnInfo.objectNameIndex);
      return;
    }
    proxyState.b().a(columnInfo.objectNameIndex, value);
  }

  @Override
  public String getObjectName() {
    proxyState.a().e();
    return (java.lang.String) proxyState.b().k(columnInfo.objectNameIndex);
  }

  /**
   * fileSize uses the boxed Long. The null check comes before longValue(), which would throw
   * NullPointerException on null.
   */
  @Override
  public void setFileSize(Long value) {
    if (proxyState.e()) {
      if (!proxyState.c()) {
        return;
      }
      if (value == null) {
        proxyState.b().b().a(columnInfo.fileSizeIndex, proxyState.b().c(), true);
        return;
      }
      proxyState.b().b().a(columnInfo.fileSizeIndex, proxyState.b().c(), value.longValue(), true);
      return;
    }

    proxyState.a().e();
    if (value == null) {
      proxyState.b().c(columnInfo.fileSizeIndex);
      return;
    }
    proxyState.b().a(columnInfo.fileSizeIndex, value.longValue());
  }

  /**
   * Checks proxyState.b().b(...) first and returns null when it is true. Otherwise the f() result
   * is boxed to Long. The primitive getters have no such check.
   */
  @Override
  public Long getFileSize() {
    proxyState.a().e();
    return proxyState.b().b(columnInfo.fileSizeIndex) ? null : (java.lang.Long) proxyState.b().f(columnInfo.fileSizeIndex);
  }

  @Override
  public void setFilePath(String value) {
    if (proxyState.e()) {
      if (!proxyState.c()) {
        return;
      }
      if (value == null) {
        proxyState.b().b().a(columnInfo.filePathIndex, proxyState.b().c(), true);
        return;
      }
      proxyState.b().b().a(columnInfo.filePathIndex, proxyState.b().c(), value, true);
      return;
    }

    proxyState.a().e();
    if (value == null) {
      proxyState.b().c(columnInfo.filePathIndex);
      return;
    }
    proxyState.b().a(columnInfo.filePathIndex, value);
  }

  @Override
  public String getFilePath() {
    proxyState.a().e();
    return (java.lang.String) proxyState.b().k(columnInfo.filePathIndex);
  }

  @Override
  public void setFileEncryptedPath(String value) {
    if (proxyState.e()) {
      if (!proxyState.c()) {
        return;
      }
      if (value == null) {
        proxyState.b().b().a(columnInfo.fileEncryptedPathIndex, proxyState.b().c(), true);
        return;
      }
      proxyState.b().b().a(columnInfo.fileEncryptedPathIndex, proxyState.b().c(), value, true);
      return;
    }

    proxyState.a().e();
    if (value == null) {
      proxyState.b().c(columnInfo.fileEncryptedPathIndex);
      return;
    }
    proxyState.b().a(columnInfo.fileEncryptedPathIndex, value);
  }

  @Override
  public String getFileEncryptedPath() {
    proxyState.a().e();
    return (java.lang.String) proxyState.b().k(columnInfo.fileEncryptedPathIndex);
  }

  /**
   * Takes an int, so every value written here fits the int cast in getProgress.
   */
  @Override
  public void setProgress(int value) {
    if (proxyState.e()) {
      if (!proxyState.c()) {
        return;
      }
      proxyState.b().b().a(columnInfo.progressIndex, proxyState.b().c(), value, true);
      return;
    }

    proxyState.a().e();
    proxyState.b().a(columnInfo.progressIndex, value);
  }

  /**
   * The narrowing cast keeps only the low 32 bits: a stored 4294967297 would read back as 1.
   * Values written through setProgress are ints, so they come back unchanged.
   */
  @Override
  public int getProgress() {
    proxyState.a().e();
    return (int) proxyState.b().f(columnInfo.progressIndex);
  }

  @Override
  public void setFileStatus(int value) {
    if (proxyState.e()) {
      if (!proxyState.c()) {
        return;
      }
      proxyState.b().b().a(columnInfo.fileStatusIndex, proxyState.b().c(), value, true);
      return;
    }

    proxyState.a().e();
    proxyState.b().a(columnInfo.fileStatusIndex, value);
  }

  /**
   * Same narrowing to int as getProgress.
   */
  @Override
  public int getFileStatus() {
    proxyState.a().e();
    return (int) proxyState.b().f(columnInfo.fileStatusIndex);
  }

  /**
   * The name validateTable looks up. The schema builder uses the same name without the class_
   * prefix.
   */
  public static String getTableName() {
    return "class_RealmMessagePart";
  }

  /**
   * Returns the one instance built during static initialisation.
   */
  public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
    return schemaInfo;
  }

  /**
   * Lists the expected columns in FIELD_NAMES order. Only partId has the second and third flags
   * set. The fifth flag is true for exactly size, progress and fileStatus, the primitive fields
   * for which validateTable requires table.a to return false.
   */
  private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
    final OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder(
        "RealmMessagePart");
    builder.a("partId", RealmFieldType.STRING, true, true, false);
    builder.a("mime", RealmFieldType.STRING, false, false, false);
    builder.a("data", RealmFieldType.BINARY, false, false, false);
    builder.a("url", RealmFieldType.STRING, false, false, false);
    builder.a("size", RealmFieldType.INTEGER, false, false, true);
    builder.a("filePassword", RealmFieldType.STRING, false, false, false);
    builder.a("fileName", RealmFieldType.STRING, false, false, false);
    builder.a("objectName", RealmFieldType.STRING, false, false, false);
    builder.a("fileSize", RealmFieldType.INTEGER, false, false, false);
    builder.a("filePath", RealmFieldType.STRING, false, false, false);
    builder.a("fileEncryptedPath", RealmFieldType.STRING, false, false, false);
    builder.a("progress", RealmFieldType.INTEGER, false, false, true);
    builder.a("fileStatus", RealmFieldType.INTEGER, false, false, true);
    return builder.a();
  }

  /**
   * Declared after the builder method but still set during static initialisation, before any
   * outside call to getExpectedObjectSchemaInfo can run.
   */
  private static final OsObjectSchemaInfo schemaInfo = createExpectedObjectSchemaInfo();

  /**
   * Checks an existing table against the expected layout and returns column indices read from it.
   * Any mismatch throws RealmMigrationNeededException. The checks run in a fixed order: table
   * present, column count, primary key, then each field's presence, type and nullability.
   */
  public static RealmMessagePartColumnInfo validateTable(SharedRealm sharedRealm,
      boolean allowExtraColumns) {
    if (!sharedRealm.a("class_RealmMessagePart")) {
      throw new RealmMigrationNeededException(sharedRealm.g(),
          "The 'RealmMessagePart' class is missing from the schema for this Realm.");
    }
    Table table = sharedRealm.b("class_RealmMessagePart");
    final long columnCount = table.b();
    // Fewer than 13 columns always fails. More than 13 only logs when allowExtraColumns is true:
    // for example, 14 columns with the flag set passes this step and then goes through the
    // field-by-field checks.
    if (columnCount != 13) {
      if (columnCount < 13) {
        throw new RealmMigrationNeededException(sharedRealm.g(), "Field count is less than expected - expected 13 but was " + columnCount);
      }
      if (allowExtraColumns) {
        RealmLog.a("Field count is more than expected - expected 13 but was %1$d", columnCount);
      } else {
        throw new RealmMigrationNeededException(sharedRealm.g(), "Field count is more than expected - expected 13 but was " + columnCount);
      }
    }
    // Maps each column name to its type so the fields can be looked up by name below. With extra
    // columns allowed, unknown names stay in the map but no check reads them.
    Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
    for (long i = 0; i < columnCount; i++) {
      columnTypes.put(table.b(i), table.c(i));
    }

    // Built before the per-field checks because those checks use its indices.
    final RealmMessagePartColumnInfo columnInfo =
        new RealmMessagePartColumnInfo(sharedRealm, table);

    if (!table.d()) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Primary key not defined for field 'partId' in existing Realm file. @PrimaryKey was added.");
    }
    // The key column reported by table.c() must equal the index found for partId. The message
    // names the column the table reports instead.
    if (table.c() != columnInfo.partIdIndex) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Primary Key annotation definition was changed, from field " + table.b(table.c()) + " to field partId");
    }
    if (!columnTypes.containsKey("partId")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'partId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("partId") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'partId' in existing Realm file.");
    }
    // For the nullable fields (every String field, data and fileSize) table.a on the index must be
    // true. For size, progress and fileStatus the test is inverted further down.
    if (!table.a(columnInfo.partIdIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "@PrimaryKey field 'partId' does not support null values in the existing Realm file. Migrate using RealmObjectSchema.setNullable(), or mark the field as @Required.");
    }
    // table.j receives the column found by name through table.a("partId"), not the index from
    // columnInfo.
    if (!table.j(table.a("partId"))) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Index not defined for field 'partId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
    }
    if (!columnTypes.containsKey("mime")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'mime' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("mime") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'mime' in existing Realm file.");
    }
    if (!table.a(columnInfo.mimeIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'mime' is required. Either set @Required to field 'mime' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("data")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'data' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("data") != RealmFieldType.BINARY) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'byte[]' for field 'data' in existing Realm file.");
    }
    if (!table.a(columnInfo.dataIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'data' is required. Either set @Required to field 'data' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("url")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'url' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("url") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'url' in existing Realm file.");
    }
    if (!table.a(columnInfo.urlIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'url' is required. Either set @Required to field 'url' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("size")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'size' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("size") != RealmFieldType.INTEGER) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'long' for field 'size' in existing Realm file.");
    }
    // size maps to a primitive long, so this check fails when table.a returns true, the opposite
    // of the String checks above.
    if (table.a(columnInfo.sizeIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'size' does support null values in the existing Realm file. Use corresponding boxed type for field 'size' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("filePassword")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'filePassword' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("filePassword") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'filePassword' in existing Realm file.");
    }
    if (!table.a(columnInfo.filePasswordIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'filePassword' is required. Either set @Required to field 'filePassword' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("fileName")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'fileName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("fileName") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'fileName' in existing Realm file.");
    }
    if (!table.a(columnInfo.fileNameIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'fileName' is required. Either set @Required to field 'fileName' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("objectName")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'objectName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("objectName") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'objectName' in existing Realm file.");
    }
    if (!table.a(columnInfo.objectNameIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'objectName' is required. Either set @Required to field 'objectName' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("fileSize")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'fileSize' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("fileSize") != RealmFieldType.INTEGER) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Long' for field 'fileSize' in existing Realm file.");
    }
    // fileSize is checked like the String fields because its Java type is the boxed Long.
    if (!table.a(columnInfo.fileSizeIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'fileSize' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'fileSize' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("filePath")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'filePath' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("filePath") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'filePath' in existing Realm file.");
    }
    if (!table.a(columnInfo.filePathIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'filePath' is required. Either set @Required to field 'filePath' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("fileEncryptedPath")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'fileEncryptedPath' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("fileEncryptedPath") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'fileEncryptedPath' in existing Realm file.");
    }
    if (!table.a(columnInfo.fileEncryptedPathIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'fileEncryptedPath' is required. Either set @Required to field 'fileEncryptedPath' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("progress")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'progress' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("progress") != RealmFieldType.INTEGER) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'int' for field 'progress' in existing Realm file.");
    }
    if (table.a(columnInfo.progressIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'progress' does support null values in the existing Realm file. Use corresponding boxed type for field 'progress' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("fileStatus")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'fileStatus' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("fileStatus") != RealmFieldType.INTEGER) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'int' for field 'fileStatus' in existing Realm file.");
    }
    if (table.a(columnInfo.fileStatusIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'fileStatus' does support null values in the existing Realm file. Use corresponding boxed type for field 'fileStatus' or migrate using RealmObjectSchema.setNullable().");
    }
    // Reached only when every check above has passed.
    return columnInfo;
  }

  /**
   * Returns a managed object for the given one. That is the object itself if it is already managed
   * here, a cached result, the existing row with the same key overwritten when update is true, or
   * a new row otherwise.
   */
  public static MessagePartRecord copyOrUpdate(Realm realm, MessagePartRecord object, boolean update,
      Map<RealmModel, RealmObjectProxy> cache) {
    // Only a RealmObjectProxy whose proxy state has a non-null a() is tested. A plain
    // MessagePartRecord fails the instanceof test and skips this check and the next.
    if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().a() != null && ((RealmObjectProxy) object).realmGet$proxyState().a().c != realm.c) {
      throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
    }
    // Objects already managed by this Realm are returned as they are.
    if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().a() != null && ((RealmObjectProxy) object).realmGet$proxyState().a().f().equals(realm.f())) {
      return object;
    }
    final BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.g.get();
    // The cache holds one result per source object, so a source passed twice in one operation maps
    // to the same managed object.
    RealmObjectProxy cachedRealmObject = cache.get(object);
    if (cachedRealmObject != null) {
      return (MessagePartRecord) cachedRealmObject;
    }

    MessagePartRecord realmObject = null;
    boolean canUpdate = update;
    if (canUpdate) {
      Table table = realm.c(MessagePartRecord.class);
      long pkColumnIndex = table.c();
      String value = ((RealmMessagePartRealmProxyInterface) object).getPartId();
      // A null key is searched with table.k and a non-null one with table.a. -1 means no row holds
      // the key.
      long rowIndex = value == null ? table.k(pkColumnIndex) : table.a(pkColumnIndex, value);
      if (rowIndex != -1L) {
        try {
          // The context is filled right before the proxy is built, because realm$injectObjectContext() reads its state
          // from it. The finally block runs the matching context call even if construction throws.
          realmObjectContext.a(realm, table.f(rowIndex), realm.f.c(MessagePartRecord.class), false, Collections.<String> emptyList());
          realmObject = new RealmMessagePartRealmProxy();
          // Cached before update fills the fields, just as copy caches before copying.
          cache.put(object, (RealmObjectProxy) realmObject);
        } finally {
          realmObjectContext.f();
        }
      } else {
        // With no matching row it falls back to creating one. copy still receives the original
        // update flag: for example, update true with key p1 absent leads to copy(realm, object,
        // true, cache).
        canUpdate = false;
      }
    }

    if (canUpdate) {
      return update(realm, realmObject, object, cache);
    } else {
      return copy(realm, object, update, cache);
    }
  }

  /**
   * Creates a row with the primary key taken from the source, then fills the other twelve fields.
   * The key has to be given at creation because this proxy has no partId setter.
   */
  public static MessagePartRecord copy(Realm realm, MessagePartRecord newObject, boolean update,
      Map<RealmModel, RealmObjectProxy> cache) {
    RealmObjectProxy cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (MessagePartRecord) cachedRealmObject;
    }

    MessagePartRecord realmObject = realm.a(MessagePartRecord.class, ((RealmMessagePartRealmProxyInterface) newObject).getPartId(), false, Collections.<String>emptyList());
    // Cached before the fields are copied, matching copyOrUpdate.
    cache.put(newObject, (RealmObjectProxy) realmObject);
    RealmMessagePartRealmProxyInterface realmObjectSource = (RealmMessagePartRealmProxyInterface) newObject;
    RealmMessagePartRealmProxyInterface realmObjectCopy = (RealmMessagePartRealmProxyInterface) realmObject;

    // Copies each non-key field through the proxy's own setters, so each write takes the setter
    // paths described at setMime. setSize2 pairs with getSize as the interface names them.
    realmObjectCopy.setMime(realmObjectSource.getMime());
    realmObjectCopy.setData2(realmObjectSource.getData2());
    realmObjectCopy.setUrl2(realmObjectSource.getUrl2());
    realmObjectCopy.setSize2(realmObjectSource.getSize());
    realmObjectCopy.setFilePassword(realmObjectSource.getFilePassword());
    realmObjectCopy.setFileName2(realmObjectSource.getFileName2());
    realmObjectCopy.setObjectName(realmObjectSource.getObjectName());
    realmObjectCopy.setFileSize(realmObjectSource.getFileSize());
    realmObjectCopy.setFilePath(realmObjectSource.getFilePath());
    realmObjectCopy.setFileEncryptedPath(realmObjectSource.getFileEncryptedPath());
    realmObjectCopy.setProgress(realmObjectSource.getProgress());
    realmObjectCopy.setFileStatus(realmObjectSource.getFileStatus());
    return realmObject;
  }

  /**
   * Overwrites all twelve non-key fields of the managed object with the source values. partId is
   * left alone because the row was found by it. Unlike copy, this method neither reads nor writes
   * the cache.
   */
  static MessagePartRecord update(Realm realm, MessagePartRecord realmObject, MessagePartRecord newObject,
      Map<RealmModel, RealmObjectProxy> cache) {
    RealmMessagePartRealmProxyInterface realmObjectTarget = (RealmMessagePartRealmProxyInterface) realmObject;
    RealmMessagePartRealmProxyInterface realmObjectSource = (RealmMessagePartRealmProxyInterface) newObject;
    realmObjectTarget.setMime(realmObjectSource.getMime());
    realmObjectTarget.setData2(realmObjectSource.getData2());
    realmObjectTarget.setUrl2(realmObjectSource.getUrl2());
    realmObjectTarget.setSize2(realmObjectSource.getSize());
    realmObjectTarget.setFilePassword(realmObjectSource.getFilePassword());
    realmObjectTarget.setFileName2(realmObjectSource.getFileName2());
    realmObjectTarget.setObjectName(realmObjectSource.getObjectName());
    realmObjectTarget.setFileSize(realmObjectSource.getFileSize());
    realmObjectTarget.setFilePath(realmObjectSource.getFilePath());
    realmObjectTarget.setFileEncryptedPath(realmObjectSource.getFileEncryptedPath());
    realmObjectTarget.setProgress(realmObjectSource.getProgress());
    realmObjectTarget.setFileStatus(realmObjectSource.getFileStatus());
    return realmObject;
  }

  /**
   * Returns the fixed text when RealmObject.b(this) is false, before any getter runs.
   */
  @Override
  public String toString() {
    if (!RealmObject.b(this)) {
      return "Invalid object";
    }
    StringBuilder stringBuilder = new StringBuilder("RealmMessagePart = proxy[");
    stringBuilder.append("{partId:");
    // Each nullable getter is called twice, once for the test and once for the value, so each such
    // column is read twice.
    stringBuilder.append(getPartId() != null ? getPartId() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{mime:");
    stringBuilder.append(getMime() != null ? getMime() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{data:");
    // The ternary's type is Object, so append(Object) is used and a byte array shows its
    // type-and-hash form rather than its bytes.
    stringBuilder.append(getData2() != null ? getData2() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{url:");
    stringBuilder.append(getUrl2() != null ? getUrl2() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{size:");
    stringBuilder.append(getSize());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{filePassword:");
    stringBuilder.append(getFilePassword() != null ? getFilePassword() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{fileName:");
    stringBuilder.append(getFileName2() != null ? getFileName2() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{objectName:");
    stringBuilder.append(getObjectName() != null ? getObjectName() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{fileSize:");
    stringBuilder.append(getFileSize() != null ? getFileSize() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{filePath:");
    stringBuilder.append(getFilePath() != null ? getFilePath() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{fileEncryptedPath:");
    stringBuilder.append(getFileEncryptedPath() != null ? getFileEncryptedPath() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{progress:");
    stringBuilder.append(getProgress());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{fileStatus:");
    stringBuilder.append(getFileStatus());
    stringBuilder.append("}");
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

  /**
   * Combines three values with the 17/31 scheme: the string from proxyState.a().f(), the name from
   * proxyState.b().b().i() and proxyState.b().c(). equals compares the same three values, so equal
   * proxies get equal hashes.
   */
  @Override
  public int hashCode() {
    String realmName = proxyState.a().f();
    String tableName = proxyState.b().b().i();
    long rowIndex = proxyState.b().c();
    int result = 17;
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    // Folds the long into an int. For 4294967299 the shift gives 1, and the XOR gives 4294967298,
    // whose low 32 bits are 2.
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Because getClass is compared, a proxy is never equal to a plain MessagePartRecord or to an
    // instance of another subclass.
    if (o == null || getClass() != o.getClass()) return false;
    RealmMessagePartRealmProxy aRealmMessagePart = (RealmMessagePartRealmProxy)o;
    String path = proxyState.a().f();
    String otherPath = aRealmMessagePart.proxyState.a().f();
    // The comparison is null-safe: two null strings count as equal, but a null and a non-null
    // string do not.
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
    String tableName = proxyState.b().b().i();
    String otherTableName = aRealmMessagePart.proxyState.b().b().i();
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;
    if (proxyState.b().c() != aRealmMessagePart.proxyState.b().c()) return false;
    return true;
  }

}
