/*
 * Backs ParticipantRecord objects with rows of the class_RealmParticipant table: each proxy reads
 * and writes its twelve fields through proxyState, using the column positions held in
 * RealmParticipantColumnInfo. realm$injectObjectContext must run before any getter or setter,
 * because it is the only code here that assigns columnInfo and proxyState. validateTable checks an
 * existing table against the twelve expected columns and returns their positions, while
 * createExpectedObjectSchemaInfo describes the same twelve fields to a schema builder.
 * copyOrUpdate, copy and update move a source object's values into a Realm, sharing a cache map so
 * a source object reached twice maps to one result. The field list repeats in the same order
 * across column info, FIELD_NAMES, the schema, validation, copy, update and toString, so a field
 * change has to be made in each of them.
 */
package io.realm;

import im.ananse.realmpersistence.model2.ParticipantRecord;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealmParticipantRealmProxy extends ParticipantRecord
    implements RealmObjectProxy, RealmParticipantRealmProxyInterface {

  /**
   * Holds the table column position of each of the twelve fields, either looked up by name and
   * expected type from a table or copied field by field from another instance.
   */
  static final class RealmParticipantColumnInfo extends ColumnInfo {
    long idIndex;
    long nameIndex;
    long usernameIndex;
    long emailIndex;
    long avatarUrlIndex;
    long fullUserIndex;
    long createdAtIndex;
    long updatedAtIndex;
    long isDeletedIndex;
    long messageCountIndex;
    long contactIdIndex;
    long isVerifiedIndex;

    RealmParticipantColumnInfo(SharedRealm realm, Table table) {
      // The count passed to super equals the twelve index fields declared above; keep the two in
      // step when a field is added or removed.
      super(12);
      this.idIndex = a(table, "id", RealmFieldType.STRING);
      this.nameIndex = a(table, "name", RealmFieldType.STRING);
      this.usernameIndex = a(table, "username", RealmFieldType.STRING);
      this.emailIndex = a(table, "email", RealmFieldType.STRING);
      this.avatarUrlIndex = a(table, "avatarUrl", RealmFieldType.STRING);
      this.fullUserIndex = a(table, "fullUser", RealmFieldType.BOOLEAN);
      this.createdAtIndex = a(table, "createdAt", RealmFieldType.DATE);
      this.updatedAtIndex = a(table, "updatedAt", RealmFieldType.DATE);
      this.isDeletedIndex = a(table, "isDeleted", RealmFieldType.BOOLEAN);
      this.messageCountIndex = a(table, "messageCount", RealmFieldType.INTEGER);
      this.contactIdIndex = a(table, "contactId", RealmFieldType.INTEGER);
      this.isVerifiedIndex = a(table, "isVerified", RealmFieldType.BOOLEAN);
    }

    /**
     * Copy constructor: the super state comes from src with the given mutable flag, then all
     * twelve indexes are copied by the a(ColumnInfo, ColumnInfo) override below.
     */
    RealmParticipantColumnInfo(ColumnInfo src, boolean mutable) {
      super(src, mutable);
      a(src, this);
    }

    /**
     * Returns a new, separate instance built through the copy constructor, carrying the same
     * twelve indexes as this one.
     */
    @Override
    protected final ColumnInfo a(boolean mutable) {
      return new RealmParticipantColumnInfo(this, mutable);
    }

    /**
     * Both casts throw ClassCastException if either argument is a different ColumnInfo subclass;
     * any index left out of this list keeps its default of 0 in the copy.
     */
    @Override
    protected final void a(ColumnInfo rawSrc, ColumnInfo rawDst) {
      final RealmParticipantColumnInfo src = (RealmParticipantColumnInfo) rawSrc;
      final RealmParticipantColumnInfo dst = (RealmParticipantColumnInfo) rawDst;
      dst.idIndex = src.idIndex;
      dst.nameIndex = src.nameIndex;
      dst.usernameIndex = src.usernameIndex;
      dst.emailIndex = src.emailIndex;
      dst.avatarUrlIndex = src.avatarUrlIndex;
      dst.fullUserIndex = src.fullUserIndex;
      dst.createdAtIndex = src.createdAtIndex;
      dst.updatedAtIndex = src.updatedAtIndex;
      dst.isDeletedIndex = src.isDeletedIndex;
      dst.messageCountIndex = src.messageCountIndex;
      dst.contactIdIndex = src.contactIdIndex;
      dst.isVerifiedIndex = src.isVerifiedIndex;
    }
  }

  /**
   * Built once when the class loads; getExpectedObjectSchemaInfo returns this same instance on
   * every call.
   */
  private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

  /**
   * Stays null until realm$injectObjectContext runs, and every getter and setter dereferences it.
   */
  private RealmParticipantColumnInfo columnInfo;
  private ProxyState<ParticipantRecord> proxyState;

  /**
   * Names in the same order as the column info fields and the schema builder calls; the list is
   * wrapped unmodifiable, so no caller can add or remove names.
   */
  private static final List<String> FIELD_NAMES;
  static {
    List<String> fieldNames = new ArrayList<String>();
    fieldNames.add("id");
    fieldNames.add("name");
    fieldNames.add("username");
    fieldNames.add("email");
    fieldNames.add("avatarUrl");
    fieldNames.add("fullUser");
    fieldNames.add("createdAt");
    fieldNames.add("updatedAt");
    fieldNames.add("isDeleted");
    fieldNames.add("messageCount");
    fieldNames.add("contactId");
    fieldNames.add("isVerified");
    FIELD_NAMES = Collections.unmodifiableList(fieldNames);
  }

  RealmParticipantRealmProxy() {
    proxyState.f();
  }

  /**
   * Binds this instance to the object context obtained from BaseRealm.g.get(), filling columnInfo
   * and a new ProxyState from it.
   */
  @Override
  public void realm$injectObjectContext() {
    // A second call returns here, so the context captured by the first call stays bound to this
    // instance.
    if (this.proxyState != null) {
      return;
    }
    final BaseRealm.RealmObjectContext context = BaseRealm.g.get();
    // The cast assumes the context holds a RealmParticipantColumnInfo; any other ColumnInfo
    // subclass fails here with ClassCastException.
    this.columnInfo = (RealmParticipantColumnInfo) context.c();
    this.proxyState = new ProxyState<ParticipantRecord>(this);
    // The four values taken from the context are handed to the new ProxyState one after another,
    // after columnInfo has been set.
    proxyState.a(context.a());
    proxyState.a(context.b());
    proxyState.a(context.d());
    proxyState.a(context.e());
  }

  /**
   * No setter for id exists in this class: copy hands the id to realm.a(...) when the managed
   * object is obtained, and update never touches it.
   */
  @Override
  @SuppressWarnings("cast")
  public String getId6() {
    proxyState.a().e();
    return (java.lang.String) proxyState.b().k(columnInfo.idIndex);
  }

  @Override
  @SuppressWarnings("cast")
  public String getName2() {
    proxyState.a().e();
    return (java.lang.String) proxyState.b().k(columnInfo.nameIndex);
  }

  /**
   * Two write paths chosen by proxyState.e(): in the first, nothing is written and the call
   * returns quietly when proxyState.c() is false, otherwise the write goes through the row's table
   * with the row index row.c() and a final true. In the second, proxyState.a().e() runs first,
   * then null goes to c(index) and any other value to a(index, value). The other nullable setters
   * below keep this shape.
   */
  @Override
  public void setName2(String value) {
    if (proxyState.e()) {
      if (!proxyState.c()) {
        return;
      }
      final Row row = proxyState.b();
      // Null is an accepted value for name here, unlike for messageCount and isVerified.
      if (value == null) {
        row.b().a(columnInfo.nameIndex, row.c(), true);
        return;
      }
      row.b().a(columnInfo.nameIndex, row.c(), value, true);
    } else {
      proxyState.a().e();
      if (value == null) {
        proxyState.b().c(columnInfo.nameIndex);
        return;
      }
      proxyState.b().a(columnInfo.nameIndex, value);
    }
  }

  @Override
  @SuppressWarnings("cast")
  public String getUsername2() {
    proxyState.a().e();
    return (java.lang.String) proxyState.b().k(columnInfo.usernameIndex);
  }

  /**
   * Same two-path shape as setName2, writing to usernameIndex; null is accepted.
   */
  @Override
  public void setUsername2(String value) {
    if (proxyState.e()) {
      if (!proxyState.c()) {
        return;
      }
      final Row row = proxyState.b();
      if (value == null) {
        row.b().a(columnInfo.usernameIndex, row.c(), true);
        return;
      }
      row.b().a(columnInfo.usernameIndex, row.c(), value, true);
    } else {
      proxyState.a().e();
      if (value == null) {
        proxyState.b().c(columnInfo.usernameIndex);
        return;
      }
      proxyState.b().a(columnInfo.usernameIndex, value);
    }
  }

  @Override
  @SuppressWarnings("cast")
  public String getEmail2() {
    proxyState.a().e();
    return (java.lang.String) proxyState.b().k(columnInfo.emailIndex);
  }

  /**
   * Same two-path shape as setName2, writing to emailIndex; null is accepted.
   */
  @Override
  public void setEmail2(String value) {
    if (proxyState.e()) {
      if (!proxyState.c()) {
        return;
      }
      final Row row = proxyState.b();
      if (value == null) {
        row.b().a(columnInfo.emailIndex, row.c(), true);
        return;
      }
      row.b().a(columnInfo.emailIndex, row.c(), value, true);
    } else {
      proxyState.a().e();
      if (value == null) {
        proxyState.b().c(columnInfo.emailIndex);
        return;
      }
      proxyState.b().a(columnInfo.emailIndex, value);
    }
  }

  @Override
  @SuppressWarnings("cast")
  public String getAvatarUrl3() {
    proxyState.a().e();
    return (java.lang.String) proxyState.b().k(columnInfo.avatarUrlIndex);
  }

  /**
   * Same two-path shape as setName2, writing to avatarUrlIndex; null is accepted.
   */
  @Override
  public void setAvatarUrl3(String value) {
    if (proxyState.e()) {
      if (!proxyState.c()) {
        return;
      }
      final Row row = proxyState.b();
      if (value == null) {
        row.b().a(columnInfo.avatarUrlIndex, row.c(), true);
        return;
      }
      row.b().a(columnInfo.avatarUrlIndex, row.c(), value, true);
    } else {
      proxyState.a().e();
      if (value == null) {
        proxyState.b().c(columnInfo.avatarUrlIndex);
        return;
      }
      proxyState.b().a(columnInfo.avatarUrlIndex, value);
    }
  }

  /**
   * Returns null when proxyState.b().b(fullUserIndex) is true, so the Boolean result can be null;
   * the g(...) read runs only otherwise.
   */
  @Override
  @SuppressWarnings("cast")
  public Boolean getFullUser2() {
    proxyState.a().e();
    if (proxyState.b().b(columnInfo.fullUserIndex)) {
      return null;
    }
    return (java.lang.Boolean) proxyState.b().g(columnInfo.fullUserIndex);
  }

  /**
   * booleanValue() is called only after the null test, so a null never reaches the unboxing call
   * and goes to the null-writing path instead.
   */
  @Override
  public void setFullUser2(Boolean value) {
    if (proxyState.e()) {
      if (!proxyState.c()) {
        return;
      }
      final Row row = proxyState.b();
      if (value == null) {
        row.b().a(columnInfo.fullUserIndex, row.c(), true);
        return;
      }
      row.b().a(columnInfo.fullUserIndex, row.c(), value.booleanValue(), true);
    } else {
      proxyState.a().e();
      if (value == null) {
        proxyState.b().c(columnInfo.fullUserIndex);
        return;
      }
      proxyState.b().a(columnInfo.fullUserIndex, value.booleanValue());
    }
  }

  /**
   * Date fields use the same null test as the nullable Boolean fields, then read the value with
   * j(...).
   */
  @Override
  public Date getCreatedAt() {
    proxyState.a().e();
    if (proxyState.b().b(columnInfo.createdAtIndex)) {
      return null;
    }
    return proxyState.b().j(columnInfo.createdAtIndex);
  }

  /**
   * The Date is passed to the write call as is, with null routed to the null-writing path first.
   */
  @Override
  public void setCreatedAt2(Date value) {
    if (proxyState.e()) {
      if (!proxyState.c()) {
        return;
      }
      final Row row = proxyState.b();
      if (value == null) {
        row.b().a(columnInfo.createdAtIndex, row.c(), true);
        return;
      }
      row.b().a(columnInfo.createdAtIndex, row.c(), value, true);
    } else {
      proxyState.a().e();
      if (value == null) {
        proxyState.b().c(columnInfo.createdAtIndex);
        return;
      }
      proxyState.b().a(columnInfo.createdAtIndex, value);
    }
  }

  /**
   * Same null test as getCreatedAt, against updatedAtIndex.
   */
  @Override
  public Date getUpdatedAt() {
    proxyState.a().e();
    if (proxyState.b().b(columnInfo.updatedAtIndex)) {
      return null;
    }
    return proxyState.b().j(columnInfo.updatedAtIndex);
  }

  /**
   * Same shape as setCreatedAt2, writing to updatedAtIndex.
   */
  @Override
  public void setUpdatedAt2(Date value) {
    if (proxyState.e()) {
      if (!proxyState.c()) {
        return;
      }
      final Row row = proxyState.b();
      if (value == null) {
        row.b().a(columnInfo.updatedAtIndex, row.c(), true);
        return;
      }
      row.b().a(columnInfo.updatedAtIndex, row.c(), value, true);
    } else {
      proxyState.a().e();
      if (value == null) {
        proxyState.b().c(columnInfo.updatedAtIndex);
        return;
      }
      proxyState.b().a(columnInfo.updatedAtIndex, value);
    }
  }

  /**
   * Same null test as getFullUser2, against isDeletedIndex.
   */
  @Override
  @SuppressWarnings("cast")
  public Boolean getIsDeleted() {
    proxyState.a().e();
    if (proxyState.b().b(columnInfo.isDeletedIndex)) {
      return null;
    }
    return (java.lang.Boolean) proxyState.b().g(columnInfo.isDeletedIndex);
  }

  /**
   * Unlike setFullUser2, the non-null Boolean object itself is passed to the write calls rather
   * than value.booleanValue().
   */
  @Override
  public void setIsDeleted(Boolean value) {
    if (proxyState.e()) {
      if (!proxyState.c()) {
        return;
      }
      final Row row = proxyState.b();
      if (value == null) {
        row.b().a(columnInfo.isDeletedIndex, row.c(), true);
        return;
      }
      row.b().a(columnInfo.isDeletedIndex, row.c(), value, true);
    } else {
      proxyState.a().e();
      if (value == null) {
        proxyState.b().c(columnInfo.isDeletedIndex);
        return;
      }
      proxyState.b().a(columnInfo.isDeletedIndex, value);
    }
  }

  /**
   * No null test: the stored value is cast to int and boxed, so this getter never returns null, in
   * line with the setter rejecting null.
   */
  @Override
  @SuppressWarnings("cast")
  public Integer getMessageCount2() {
    proxyState.a().e();
    return (int) proxyState.b().f(columnInfo.messageCountIndex);
  }

  /**
   * Null throws IllegalArgumentException in both branches, but in the first branch only after the
   * proxyState.c() test, so a null passed while c() is false returns quietly instead of throwing.
   * In the second branch proxyState.a().e() runs before the null test.
   */
  @Override
  public void setMessageCount2(Integer value) {
    if (proxyState.e()) {
      if (!proxyState.c()) {
        return;
      }
      final Row row = proxyState.b();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'messageCount' to null.");
      }
      row.b().a(columnInfo.messageCountIndex, row.c(), value.intValue(), true);
    } else {
      proxyState.a().e();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'messageCount' to null.");
      }
      proxyState.b().a(columnInfo.messageCountIndex, value.intValue());
    }
  }

  /**
   * Unlike getMessageCount2, this integer field is tested for null first and can return null.
   */
  @Override
  @SuppressWarnings("cast")
  public Integer getContactId2() {
    proxyState.a().e();
    if (proxyState.b().b(columnInfo.contactIdIndex)) {
      return null;
    }
    return (int) proxyState.b().f(columnInfo.contactIdIndex);
  }

  /**
   * intValue() is called only after the null test, so a null Integer is written through the null
   * path rather than unboxed.
   */
  @Override
  public void setContactId2(Integer value) {
    if (proxyState.e()) {
      if (!proxyState.c()) {
        return;
      }
      final Row row = proxyState.b();
      if (value == null) {
        row.b().a(columnInfo.contactIdIndex, row.c(), true);
        return;
      }
      row.b().a(columnInfo.contactIdIndex, row.c(), value.intValue(), true);
    } else {
      proxyState.a().e();
      if (value == null) {
        proxyState.b().c(columnInfo.contactIdIndex);
        return;
      }
      proxyState.b().a(columnInfo.contactIdIndex, value.intValue());
    }
  }

  /**
   * Reads without a null test, matching the setter, which refuses null for this field.
   */
  @Override
  @SuppressWarnings("cast")
  public Boolean getIsVerified() {
    proxyState.a().e();
    return (java.lang.Boolean) proxyState.b().g(columnInfo.isVerifiedIndex);
  }

  /**
   * Same null rule as setMessageCount2, including the quiet return in the first branch before the
   * null test is reached.
   */
  @Override
  public void setIsVerified(Boolean value) {
    if (proxyState.e()) {
      if (!proxyState.c()) {
        return;
      }
      final Row row = proxyState.b();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'isVerified' to null.");
      }
      row.b().a(columnInfo.isVerifiedIndex, row.c(), value.booleanValue(), true);
    } else {
      proxyState.a().e();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'isVerified' to null.");
      }
      proxyState.b().a(columnInfo.isVerifiedIndex, value.booleanValue());
    }
  }

  public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
    return expectedObjectSchemaInfo;
  }

  /**
   * Describes the twelve fields to the builder in the order used elsewhere in this class. The flag
   * pattern lines up with validateTable: the first flag is true only for id, the second for id,
   * username and email (the three fields checked for an index there), the third only for
   * messageCount and isVerified (the two whose columns must not accept null).
   */
  private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
    // The builder is given the name RealmParticipant, while getTableName and validateTable use
    // class_RealmParticipant.
    final OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("RealmParticipant");
    builder.a("id", RealmFieldType.STRING, true, true, false);
    builder.a("name", RealmFieldType.STRING, false, false, false);
    builder.a("username", RealmFieldType.STRING, false, true, false);
    builder.a("email", RealmFieldType.STRING, false, true, false);
    builder.a("avatarUrl", RealmFieldType.STRING, false, false, false);
    builder.a("fullUser", RealmFieldType.BOOLEAN, false, false, false);
    builder.a("createdAt", RealmFieldType.DATE, false, false, false);
    builder.a("updatedAt", RealmFieldType.DATE, false, false, false);
    builder.a("isDeleted", RealmFieldType.BOOLEAN, false, false, false);
    builder.a("messageCount", RealmFieldType.INTEGER, false, false, true);
    builder.a("contactId", RealmFieldType.INTEGER, false, false, false);
    builder.a("isVerified", RealmFieldType.BOOLEAN, false, false, true);
    return builder.a();
  }

  /**
   * Checks an existing table against the twelve expected fields and returns their column
   * positions; the first mismatch throws RealmMigrationNeededException, built with sharedRealm.g()
   * and a message naming the field.
   */
  public static RealmParticipantColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
    // A missing table fails before any column is inspected.
    if (!sharedRealm.a("class_RealmParticipant")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "The 'RealmParticipant' class is missing from the schema for this Realm.");
    }
    Table table = sharedRealm.b("class_RealmParticipant");
    final long columnCount = table.b();
    // Fewer than twelve columns always throws. More than twelve throws unless allowExtraColumns is
    // true, in which case the count is logged and checking continues; for example 13 columns with
    // allowExtraColumns true logs "expected 12 but was 13" and goes on, with false it throws.
    if (columnCount != 12) {
      if (columnCount < 12) {
        throw new RealmMigrationNeededException(sharedRealm.g(), "Field count is less than expected - expected 12 but was " + columnCount);
      }
      if (allowExtraColumns) {
        RealmLog.a("Field count is more than expected - expected 12 but was %1$d", columnCount);
      } else {
        throw new RealmMigrationNeededException(sharedRealm.g(), "Field count is more than expected - expected 12 but was " + columnCount);
      }
    }
    Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
    // Walks every actual column, extras included, so the name lookups below see the whole table.
    for (long i = 0; i < columnCount; i++) {
      columnTypes.put(table.b(i), table.c(i));
    }

    // Built before the key checks, because the primary-key test compares the table's key column
    // with idIndex.
    final RealmParticipantColumnInfo columnInfo = new RealmParticipantColumnInfo(sharedRealm, table);

    // The id checks run in this order: a primary key exists, the key column is idIndex, an id
    // column exists, its type is STRING, the table.a test on idIndex passes, and the index test
    // passes; the first failure throws.
    if (!table.d()) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Primary key not defined for field 'id' in existing Realm file. @PrimaryKey was added.");
    }
    if (table.c() != columnInfo.idIndex) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Primary Key annotation definition was changed, from field " + table.b(table.c()) + " to field id");
    }
    if (!columnTypes.containsKey("id")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("id") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'id' in existing Realm file.");
    }
    if (!table.a(columnInfo.idIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "@PrimaryKey field 'id' does not support null values in the existing Realm file. Migrate using RealmObjectSchema.setNullable(), or mark the field as @Required.");
    }
    // The index test looks the column up by name through table.a("id") instead of reusing
    // columnInfo.idIndex.
    if (!table.j(table.a("id"))) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Index not defined for field 'id' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
    }
    // The remaining fields repeat presence, type and the table.a test in field order; username and
    // email add the same index test as id, while the other fields have none.
    if (!columnTypes.containsKey("name")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("name") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'name' in existing Realm file.");
    }
    if (!table.a(columnInfo.nameIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'name' is required. Either set @Required to field 'name' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("username")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'username' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("username") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'username' in existing Realm file.");
    }
    if (!table.a(columnInfo.usernameIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'username' is required. Either set @Required to field 'username' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!table.j(table.a("username"))) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Index not defined for field 'username' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
    }
    if (!columnTypes.containsKey("email")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'email' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("email") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'email' in existing Realm file.");
    }
    if (!table.a(columnInfo.emailIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'email' is required. Either set @Required to field 'email' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!table.j(table.a("email"))) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Index not defined for field 'email' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
    }
    if (!columnTypes.containsKey("avatarUrl")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'avatarUrl' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("avatarUrl") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'avatarUrl' in existing Realm file.");
    }
    if (!table.a(columnInfo.avatarUrlIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'avatarUrl' is required. Either set @Required to field 'avatarUrl' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("fullUser")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'fullUser' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("fullUser") != RealmFieldType.BOOLEAN) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Boolean' for field 'fullUser' in existing Realm file.");
    }
    if (!table.a(columnInfo.fullUserIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'fullUser' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'fullUser' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("createdAt")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'createdAt' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("createdAt") != RealmFieldType.DATE) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Date' for field 'createdAt' in existing Realm file.");
    }
    if (!table.a(columnInfo.createdAtIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'createdAt' is required. Either set @Required to field 'createdAt' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("updatedAt")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'updatedAt' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("updatedAt") != RealmFieldType.DATE) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Date' for field 'updatedAt' in existing Realm file.");
    }
    if (!table.a(columnInfo.updatedAtIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'updatedAt' is required. Either set @Required to field 'updatedAt' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("isDeleted")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'isDeleted' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("isDeleted") != RealmFieldType.BOOLEAN) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Boolean' for field 'isDeleted' in existing Realm file.");
    }
    if (!table.a(columnInfo.isDeletedIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'isDeleted' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'isDeleted' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("messageCount")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'messageCount' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("messageCount") != RealmFieldType.INTEGER) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Integer' for field 'messageCount' in existing Realm file.");
    }
    // The test here is the reverse of the one used for the fields above: a true result fails, and
    // the message reports that the column accepts null.
    if (table.a(columnInfo.messageCountIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'messageCount' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'messageCount' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("contactId")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'contactId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("contactId") != RealmFieldType.INTEGER) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Integer' for field 'contactId' in existing Realm file.");
    }
    if (!table.a(columnInfo.contactIdIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'contactId' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'contactId' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("isVerified")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'isVerified' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("isVerified") != RealmFieldType.BOOLEAN) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Boolean' for field 'isVerified' in existing Realm file.");
    }
    // Same reversed test as messageCount, for the other field the schema marks with the third
    // flag.
    if (table.a(columnInfo.isVerifiedIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'isVerified' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'isVerified' or migrate using RealmObjectSchema.setNullable().");
    }
    // Reached only after all twelve fields pass; extra columns allowed earlier play no further
    // part.
    return columnInfo;
  }

  /**
   * Same name that validateTable opens, including the class_ prefix.
   */
  public static String getTableName() {
    return "class_RealmParticipant";
  }

  /**
   * Puts a source object into realm and returns the result. Objects already in this realm come
   * back unchanged, cached sources return their earlier result, and with update true an existing
   * row with the same id is overwritten; otherwise a new object is made by copy.
   */
  public static ParticipantRecord copyOrUpdate(Realm realm, ParticipantRecord object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
    // An object already tied to a Realm whose c field differs from this realm's is refused with
    // IllegalArgumentException before anything else happens.
    if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().a() != null) {
      final BaseRealm otherRealm = ((RealmObjectProxy)object).realmGet$proxyState().a();
      if (otherRealm.c != realm.c) {
        throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
      }
    }
    // An object whose Realm gives the same f() as this realm is returned as is, with no copy and
    // no cache entry.
    if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().a() != null && ((RealmObjectProxy)object).realmGet$proxyState().a().f().equals(realm.f())) {
      return object;
    }
    final BaseRealm.RealmObjectContext objectContext = BaseRealm.g.get();
    // The cache maps source objects to results within one call graph, so a source met twice yields
    // the same managed object.
    RealmObjectProxy cachedRealmObject = cache.get(object);
    if (cachedRealmObject != null) {
      return (ParticipantRecord) cachedRealmObject;
    }

    ParticipantRecord realmObject = null;
    boolean canUpdate = update;
    if (canUpdate) {
      Table table = realm.c(ParticipantRecord.class);
      long pkColumnIndex = table.c();
      // Reads id through a cast to RealmParticipantRealmProxyInterface; a source that does not
      // implement it fails here with ClassCastException.
      String value = ((RealmParticipantRealmProxyInterface) object).getId6();
      long rowIndex;
      // A null id is looked up with table.k(pk) and any other with table.a(pk, value); the check
      // below treats -1 as no matching row.
      if (value == null) {
        rowIndex = table.k(pkColumnIndex);
      } else {
        rowIndex = table.a(pkColumnIndex, value);
      }
      // Example: with update true and no row for id "p1", rowIndex is -1, canUpdate turns false
      // and the object goes to copy as new; if a row exists, a proxy for it is cached and update
      // overwrites its other fields.
      if (rowIndex != -1L) {
        try {
          // The proxy is constructed between objectContext.a(...) and objectContext.f(); the
          // finally runs f() whether or not construction throws.
          objectContext.a(realm, table.f(rowIndex), realm.f.c(ParticipantRecord.class), false, Collections.<String> emptyList());
          realmObject = new io.realm.RealmParticipantRealmProxy();
          cache.put(object, (RealmObjectProxy) realmObject);
        } finally {
          objectContext.f();
        }
      } else {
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
   * Creates the managed object with the source's id through realm.a(...), then copies the other
   * eleven fields onto it.
   */
  public static ParticipantRecord copy(Realm realm, ParticipantRecord newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
    RealmObjectProxy cachedRealmObject = cache.get(newObject);
    // A source already in the cache returns its earlier result without creating a second object.
    if (cachedRealmObject != null) {
      return (ParticipantRecord) cachedRealmObject;
    }

    ParticipantRecord realmObject = realm.a(ParticipantRecord.class, ((RealmParticipantRealmProxyInterface) newObject).getId6(), false, Collections.<String>emptyList());
    // Cached before the field copies, so a later lookup of the same source during this call finds
    // this object.
    cache.put(newObject, (RealmObjectProxy) realmObject);

    RealmParticipantRealmProxyInterface realmObjectSource = (RealmParticipantRealmProxyInterface) newObject;
    RealmParticipantRealmProxyInterface realmObjectCopy = (RealmParticipantRealmProxyInterface) realmObject;

    // Eleven setters copy every field except id, which was passed to realm.a above; a null from
    // getMessageCount2 or getIsVerified makes those setters throw after the earlier fields are
    // already written.
    realmObjectCopy.setName2(realmObjectSource.getName2());
    realmObjectCopy.setUsername2(realmObjectSource.getUsername2());
    realmObjectCopy.setEmail2(realmObjectSource.getEmail2());
    realmObjectCopy.setAvatarUrl3(realmObjectSource.getAvatarUrl3());
    realmObjectCopy.setFullUser2(realmObjectSource.getFullUser2());
    realmObjectCopy.setCreatedAt2(realmObjectSource.getCreatedAt());
    realmObjectCopy.setUpdatedAt2(realmObjectSource.getUpdatedAt());
    realmObjectCopy.setIsDeleted(realmObjectSource.getIsDeleted());
    realmObjectCopy.setMessageCount2(realmObjectSource.getMessageCount2());
    realmObjectCopy.setContactId2(realmObjectSource.getContactId2());
    realmObjectCopy.setIsVerified(realmObjectSource.getIsVerified());
    return realmObject;
  }

  /**
   * Overwrites every field except id on the managed target with the source's values, in the same
   * order as copy; id is the key the target was found by and stays as it is.
   */
  static ParticipantRecord update(Realm realm, ParticipantRecord realmObject, ParticipantRecord newObject, Map<RealmModel, RealmObjectProxy> cache) {
    RealmParticipantRealmProxyInterface realmObjectTarget = (RealmParticipantRealmProxyInterface) realmObject;
    RealmParticipantRealmProxyInterface realmObjectSource = (RealmParticipantRealmProxyInterface) newObject;
    realmObjectTarget.setName2(realmObjectSource.getName2());
    realmObjectTarget.setUsername2(realmObjectSource.getUsername2());
    realmObjectTarget.setEmail2(realmObjectSource.getEmail2());
    realmObjectTarget.setAvatarUrl3(realmObjectSource.getAvatarUrl3());
    realmObjectTarget.setFullUser2(realmObjectSource.getFullUser2());
    realmObjectTarget.setCreatedAt2(realmObjectSource.getCreatedAt());
    realmObjectTarget.setUpdatedAt2(realmObjectSource.getUpdatedAt());
    realmObjectTarget.setIsDeleted(realmObjectSource.getIsDeleted());
    realmObjectTarget.setMessageCount2(realmObjectSource.getMessageCount2());
    realmObjectTarget.setContactId2(realmObjectSource.getContactId2());
    realmObjectTarget.setIsVerified(realmObjectSource.getIsVerified());
    return realmObject;
  }

  /**
   * Returns "Invalid object" when RealmObject.b(this) is false; otherwise the form is
   * RealmParticipant = proxy[{id:p1},{name:null},...] with the twelve fields in schema order. Each
   * nullable getter is called twice, once for the null test and once for the value.
   */
  @Override
  @SuppressWarnings("ArrayToString")
  public String toString() {
    if (!RealmObject.b(this)) {
      return "Invalid object";
    }
    StringBuilder stringBuilder = new StringBuilder("RealmParticipant = proxy[");
    stringBuilder.append("{id:");
    stringBuilder.append(getId6() != null ? getId6() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{name:");
    stringBuilder.append(getName2() != null ? getName2() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{username:");
    stringBuilder.append(getUsername2() != null ? getUsername2() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{email:");
    stringBuilder.append(getEmail2() != null ? getEmail2() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{avatarUrl:");
    stringBuilder.append(getAvatarUrl3() != null ? getAvatarUrl3() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{fullUser:");
    stringBuilder.append(getFullUser2() != null ? getFullUser2() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{createdAt:");
    stringBuilder.append(getCreatedAt() != null ? getCreatedAt() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{updatedAt:");
    stringBuilder.append(getUpdatedAt() != null ? getUpdatedAt() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{isDeleted:");
    stringBuilder.append(getIsDeleted() != null ? getIsDeleted() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{messageCount:");
    // Appended without a null test, because getMessageCount2 always boxes a value.
    stringBuilder.append(getMessageCount2());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{contactId:");
    stringBuilder.append(getContactId2() != null ? getContactId2() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{isVerified:");
    // Appended without a null test, like messageCount.
    stringBuilder.append(getIsVerified());
    stringBuilder.append("}");
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

  /**
   * Returns null until realm$injectObjectContext has run on this instance.
   */
  @Override
  public ProxyState<?> realmGet$proxyState() {
    return proxyState;
  }

  /**
   * Combines the string from proxyState.a().f(), the table name and the row index with the usual
   * 17 and 31 scheme, using the same three values that equals compares. The row index is folded to
   * int by XOR of its high and low halves, for example 5 gives 5 and 2^32 gives 1.
   */
  @Override
  public int hashCode() {
    String realmName = proxyState.a().f();
    String tableName = proxyState.b().b().i();
    long rowIndex = proxyState.b().c();

    int result = 17;
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }

  /**
   * Two proxies are equal when the string from proxyState.a().f(), the table name and the row
   * index all match, even as distinct instances; field values are never compared.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // getClass() is compared exactly, so an instance of any subclass is never equal to this one.
    if (o == null || getClass() != o.getClass()) return false;

    RealmParticipantRealmProxy aRealmParticipant = (RealmParticipantRealmProxy)o;

    String path = proxyState.a().f();
    String otherPath = aRealmParticipant.proxyState.a().f();
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

    String tableName = proxyState.b().b().i();
    String otherTableName = aRealmParticipant.proxyState.b().b().i();
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

    // The row index is compared last, after both string values have matched.
    if (proxyState.b().c() != aRealmParticipant.proxyState.b().c()) return false;

    return true;
  }
}
