/*
 * Backs the recipient-status model with a stored row of three columns: a participant link, a
 * device link and a status string. It also checks that an existing schema matches those columns.
 * validateTable resolves the column positions into a column-info object, and
 * realm$injectObjectContext takes that object and the proxy state from the context fetched through
 * BaseRealm.g; each getter and setter then reads or writes the row at those positions.
 * copyOrUpdate and copy build a stored copy of a record, recursing into the participant and device
 * proxies through a shared cache so an object reached twice is copied once. Equality and hashing
 * use two names from the proxy state plus a long read from the row, never the field values.
 */
package io.realm;

import im.ananse.realmpersistence.model2.DeviceRecord;
import im.ananse.realmpersistence.model2.ParticipantRecord;
import im.ananse.realmpersistence.model2.RecipientStatusRecord;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealmRecipientStatusRealmProxy extends RecipientStatusRecord
    implements RealmObjectProxy, RealmRecipientStatusRealmProxyInterface {

  /**
   * Holds the three column positions for this table, either resolved from a table by name and
   * expected type, or copied field by field from another instance.
   */
  static final class RealmRecipientStatusColumnInfo extends ColumnInfo {
    long participantIndex;
    long deviceIndex;
    long statusIndex;

    RealmRecipientStatusColumnInfo(SharedRealm sharedRealm, Table table) {
      // The 3 matches the three index fields declared above; keep the two in step when a column is
      // added.
      super(3);
      this.participantIndex = this.a(table, "participant", RealmFieldType.OBJECT);
      this.deviceIndex = this.a(table, "device", RealmFieldType.OBJECT);
      this.statusIndex = this.a(table, "status", RealmFieldType.STRING);
    }

    RealmRecipientStatusColumnInfo(ColumnInfo src, boolean mutable) {
      super(src, mutable);
      this.a(src, this);
    }

    /**
     * Copying goes through the copy constructor, which relies on the two-argument a below to carry
     * each index across.
     */
    @Override protected final ColumnInfo a(boolean mutable) {
      return new RealmRecipientStatusColumnInfo(this, mutable);
    }

    /**
     * Every index field must be copied here; one left out stays at Java's default 0 in the new
     * instance.
     */
    @Override protected final void a(ColumnInfo src, ColumnInfo dst) {
      final RealmRecipientStatusColumnInfo srcCasted = (RealmRecipientStatusColumnInfo) src;
      final RealmRecipientStatusColumnInfo dstCasted = (RealmRecipientStatusColumnInfo) dst;
      dstCasted.participantIndex = srcCasted.participantIndex;
      dstCasted.deviceIndex = srcCasted.deviceIndex;
      dstCasted.statusIndex = srcCasted.statusIndex;
    }
  }

  /**
   * Built once at class load, before the static block below runs, since static initialisers run in
   * text order.
   */
  private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
  /**
   * Field names in column order, wrapped read-only so the shared list cannot be changed through
   * this reference.
   */
  private static final List<String> FIELD_NAMES;

  static {
    List<String> fieldNames = new ArrayList<String>();
    fieldNames.add("participant");
    fieldNames.add("device");
    fieldNames.add("status");
    FIELD_NAMES = Collections.unmodifiableList(fieldNames);
  }

  /**
   * Both this and proxyState stay null until realm$injectObjectContext runs, and every accessor
   * dereferences them, so injection must happen first.
   */
  private RealmRecipientStatusColumnInfo columnInfo;
  private ProxyState<RecipientStatusRecord> proxyState;

  RealmRecipientStatusRealmProxy() {
    this.proxyState.f();
  }

  @Override public void realm$injectObjectContext() {
    // The guard makes injection one-time; a second call keeps the first column info and state.
    if (proxyState != null) {
      return;
    }
    // Column info and the four values handed to proxyState all come from whatever this context
    // object holds at the moment of the call.
    final BaseRealm.RealmObjectContext context = BaseRealm.g.get();
    this.columnInfo = (RealmRecipientStatusColumnInfo) context.c();
    this.proxyState = new ProxyState<RecipientStatusRecord>(this);
    proxyState.a(context.a());
    proxyState.a(context.b());
    proxyState.a(context.d());
    proxyState.a(context.e());
  }

  @Override public ProxyState<?> realmGet$proxyState() {
    return proxyState;
  }

  /**
   * When the row's a check on participantIndex is true the result is null; otherwise the long read
   * by m from that column is passed with ParticipantRecord.class and an empty exclusion list to
   * build the returned record.
   */
  @Override public ParticipantRecord realmGetParticipant() {
    proxyState.a().e();
    if (proxyState.b().a(columnInfo.participantIndex)) {
      return null;
    }
    return proxyState.a().a(ParticipantRecord.class, proxyState.b().m(columnInfo.participantIndex), false, Collections.<String>emptyList());
  }

  /**
   * Same pattern as the participant getter, applied to the device column.
   */
  @Override public DeviceRecord realmGetDevice() {
    proxyState.a().e();
    if (proxyState.b().a(columnInfo.deviceIndex)) {
      return null;
    }
    return proxyState.a().a(DeviceRecord.class, proxyState.b().m(columnInfo.deviceIndex), false, Collections.<String>emptyList());
  }

  /**
   * Unlike the link getters, there is no separate test before reading the string column.
   */
  @Override public String realmGetStatus() {
    proxyState.a().e();
    return proxyState.b().k(columnInfo.statusIndex);
  }

  /**
   * Has two paths chosen by proxyState.e(). The first writes through the row's table with a
   * trailing true flag, and only when c() holds. The second writes straight to the row. In both
   * paths null clears the link with o. A non-null value must pass RealmObject.b and share the same
   * proxyState.a() as this object, or IllegalArgumentException is thrown.
   */
  @Override public void realmSetParticipant(ParticipantRecord value) {
    if (proxyState.e()) {
      // Returns silently, leaving the link unchanged, when c() is false or when d() lists
      // 'participant'.
      if (!proxyState.c() || proxyState.d().contains("participant")) {
        return;
      }
      // Unmanaged values are copied into the Realm first
      if (value != null && !(RealmObject.c(value))) {
        final Realm realm = (Realm) proxyState.a();
        value = realm.a(value);
      }

      final Row row = proxyState.b();
      if (value == null) {
        row.o(columnInfo.participantIndex);
      } else {
        if (!RealmObject.b(value)) {
          throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
        // Compared with !=, so only the very same object passes, not merely an equal one.
        if (((RealmObjectProxy) value).realmGet$proxyState().a() != proxyState.a()) {
          throw new IllegalArgumentException("'value' belongs to a different Realm.");
        }
        // The link stores the long from the target row's c(), which is why the target must belong
        // to this same Realm, as checked above.
        row.b().b(columnInfo.participantIndex, row.c(), ((RealmObjectProxy) value).realmGet$proxyState().b().c(), true);
      }
    } else {
      proxyState.a().e();
      if (value == null) {
        proxyState.b().o(columnInfo.participantIndex);
      } else {
        // Unlike the first path, a value failing RealmObject.c is rejected here rather than passed
        // through realm.a.
        if (!RealmObject.c(value) || !RealmObject.b(value)) {
          throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
        if (((RealmObjectProxy) value).realmGet$proxyState().a() != proxyState.a()) {
          throw new IllegalArgumentException("'value' belongs to a different Realm.");
        }
        proxyState.b().b(columnInfo.participantIndex, ((RealmObjectProxy) value).realmGet$proxyState().b().c());
      }
    }
  }

  /**
   * Mirrors realmSetParticipant for the device column, including the silent skip when d() lists
   * 'device'.
   */
  @Override public void realmSetDevice(DeviceRecord value) {
    if (proxyState.e()) {
      if (!proxyState.c() || proxyState.d().contains("device")) {
        return;
      }
      // Unmanaged values are copied into the Realm first
      if (value != null && !(RealmObject.c(value))) {
        final Realm realm = (Realm) proxyState.a();
        value = realm.a(value);
      }

      final Row row = proxyState.b();
      if (value == null) {
        row.o(columnInfo.deviceIndex);
      } else {
        if (!RealmObject.b(value)) {
          throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
        if (((RealmObjectProxy) value).realmGet$proxyState().a() != proxyState.a()) {
          throw new IllegalArgumentException("'value' belongs to a different Realm.");
        }
        row.b().b(columnInfo.deviceIndex, row.c(), ((RealmObjectProxy) value).realmGet$proxyState().b().c(), true);
      }
    } else {
      proxyState.a().e();
      if (value == null) {
        proxyState.b().o(columnInfo.deviceIndex);
      } else {
        if (!RealmObject.c(value) || !RealmObject.b(value)) {
          throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
        if (((RealmObjectProxy) value).realmGet$proxyState().a() != proxyState.a()) {
          throw new IllegalArgumentException("'value' belongs to a different Realm.");
        }
        proxyState.b().b(columnInfo.deviceIndex, ((RealmObjectProxy) value).realmGet$proxyState().b().c());
      }
    }
  }

  @Override public void realmSetStatus(String value) {
    if (proxyState.e()) {
      // Status has no skip-list check, so in this path only c() decides whether the write happens.
      if (!proxyState.c()) {
        return;
      }
      final Row row = proxyState.b();
      // Null and non-null strings go through different overloads, here and in the second path
      // alike.
      if (value == null) {
        row.b().a(columnInfo.statusIndex, row.c(), true);
      } else {
        row.b().a(columnInfo.statusIndex, row.c(), value, true);
      }
    } else {
      proxyState.a().e();
      if (value == null) {
        proxyState.b().c(columnInfo.statusIndex);
      } else {
        proxyState.b().a(columnInfo.statusIndex, value);
      }
    }
  }

  /**
   * Declares two object fields naming the target classes RealmParticipant and RealmDevice, plus a
   * string status built with three false flags.
   */
  private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
    final OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("RealmRecipientStatus");
    builder.a("participant", RealmFieldType.OBJECT, "RealmParticipant");
    builder.a("device", RealmFieldType.OBJECT, "RealmDevice");
    builder.a("status", RealmFieldType.STRING, false, false, false);
    return builder.a();
  }

  public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
    return expectedObjectSchemaInfo;
  }

  /**
   * Checks run in a fixed order: the class table exists, the column count, no primary key, then
   * each field's presence and type, and for links the target table. The first mismatch throws
   * RealmMigrationNeededException; success returns the resolved column positions.
   */
  public static RealmRecipientStatusColumnInfo validateTable(SharedRealm sharedRealm,
      boolean allowExtraColumns) {
    if (!sharedRealm.a("class_RealmRecipientStatus")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "The 'RealmRecipientStatus' class is missing from the schema for this Realm.");
    }
    final Table table = sharedRealm.b("class_RealmRecipientStatus");
    final long columnCount = table.b();
    // Worked case: 4 columns with allowExtraColumns true only logs and continues, 4 with false
    // throws, and 2 throws whatever the flag.
    if (columnCount != 3) {
      if (columnCount < 3) {
        throw new RealmMigrationNeededException(sharedRealm.g(), "Field count is less than expected - expected 3 but was " + columnCount);
      }
      if (allowExtraColumns) {
        RealmLog.a("Field count is more than expected - expected 3 but was %1$d", columnCount);
      } else {
        throw new RealmMigrationNeededException(sharedRealm.g(), "Field count is more than expected - expected 3 but was " + columnCount);
      }
    }
    final Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
    // Maps the name to the type for every column, extra ones included, so the checks below do not
    // depend on column order.
    for (long i = 0; i < columnCount; i++) {
      columnTypes.put(table.b(i), table.c(i));
    }

    // The positions resolved here feed the link-target and status checks further down.
    final RealmRecipientStatusColumnInfo columnInfo = new RealmRecipientStatusColumnInfo(sharedRealm, table);

    // A true table.d() raises the primary-key error, naming the field found at table.c().
    if (table.d()) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Primary Key defined for field " + table.b(table.c()) + " was removed.");
    }

    if (!columnTypes.containsKey("participant")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'participant' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("participant") != RealmFieldType.OBJECT) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'RealmParticipant' for field 'participant'");
    }
    if (!sharedRealm.a("class_RealmParticipant")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing class 'class_RealmParticipant' for field 'participant'");
    }
    final Table table_1 = sharedRealm.b("class_RealmParticipant");
    // Fails with the 'Invalid RealmObject' message unless the table from table.e at the
    // participant column matches the RealmParticipant table under a.
    if (!table.e(columnInfo.participantIndex).a(table_1)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid RealmObject for field 'participant': '" + table.e(columnInfo.participantIndex).i() + "' expected - was '" + table_1.i() + "'");
    }

    if (!columnTypes.containsKey("device")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'device' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("device") != RealmFieldType.OBJECT) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'RealmDevice' for field 'device'");
    }
    if (!sharedRealm.a("class_RealmDevice")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing class 'class_RealmDevice' for field 'device'");
    }
    final Table table_2 = sharedRealm.b("class_RealmDevice");
    // Same target check as for participant, against the RealmDevice table.
    if (!table.e(columnInfo.deviceIndex).a(table_2)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid RealmObject for field 'device': '" + table.e(columnInfo.deviceIndex).i() + "' expected - was '" + table_2.i() + "'");
    }

    if (!columnTypes.containsKey("status")) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'status' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("status") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'status' in existing Realm file.");
    }
    if (!table.a(columnInfo.statusIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'status' is required. Either set @Required to field 'status' or migrate using RealmObjectSchema.setNullable().");
    }

    return columnInfo;
  }

  public static String getTableName() {
    return "class_RealmRecipientStatus";
  }

  /**
   * Resolution order: reject an object whose realm has a different c than this realm, return an
   * object whose realm has the same f() unchanged, reuse a cached copy, and only then copy.
   */
  @SuppressWarnings("cast")
  public static RecipientStatusRecord copyOrUpdate(Realm realm, RecipientStatusRecord object,
      boolean update, Map<RealmModel,RealmObjectProxy> cache) {
    if (object instanceof RealmObjectProxy) {
      final ProxyState existingProxyState = ((RealmObjectProxy) object).realmGet$proxyState();
      if (existingProxyState.a() != null && existingProxyState.a().c != realm.c) {
        throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
            " threads cannot be copied into this Realm instance.");
      }
    }

    // Objects already managed by this Realm are returned as they are
    if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().a() != null
        && ((RealmObjectProxy) object).realmGet$proxyState().a().f().equals(realm.f())) {
      return object;
    }

    final BaseRealm.RealmObjectContext objectContext = BaseRealm.g.get();
    final RealmObjectProxy cachedRealmObject = cache.get(object);
    if (cachedRealmObject != null) {
      return (RecipientStatusRecord) cachedRealmObject;
    } else {
      return copy(realm, object, update, cache);
    }
  }

  /**
   * The new object is created and cached before any field is copied, so a link cycle leading back
   * to newObject finds the partly filled copy instead of recursing without end.
   */
  public static RecipientStatusRecord copy(Realm realm, RecipientStatusRecord newObject,
      boolean update, Map<RealmModel,RealmObjectProxy> cache) {
    final RealmObjectProxy cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (RecipientStatusRecord) cachedRealmObject;
    }

    final RecipientStatusRecord realmObject = realm.a(RecipientStatusRecord.class, false, Collections.<String>emptyList());
    cache.put(newObject, (RealmObjectProxy) realmObject);

    final RealmRecipientStatusRealmProxyInterface realmObjectSource = (RealmRecipientStatusRealmProxyInterface) newObject;
    final RealmRecipientStatusRealmProxyInterface realmObjectCopy = (RealmRecipientStatusRealmProxyInterface) realmObject;

    // Each link is reused from the cache when present, otherwise copied through the target proxy's
    // copyOrUpdate with the same cache and update flag, so a shared participant or device is
    // stored once.
    final ParticipantRecord cparticipant = realmObjectSource.realmGetParticipant();
    if (cparticipant == null) {
      realmObjectCopy.realmSetParticipant(null);
    } else {
      final ParticipantRecord cachecparticipant = (ParticipantRecord) cache.get(cparticipant);
      if (cachecparticipant != null) {
        realmObjectCopy.realmSetParticipant(cachecparticipant);
      } else {
        realmObjectCopy.realmSetParticipant(RealmParticipantRealmProxy.copyOrUpdate(realm, cparticipant, update, cache));
      }
    }

    final DeviceRecord cdevice = realmObjectSource.realmGetDevice();
    if (cdevice == null) {
      realmObjectCopy.realmSetDevice(null);
    } else {
      final DeviceRecord cachecdevice = (DeviceRecord) cache.get(cdevice);
      if (cachecdevice != null) {
        realmObjectCopy.realmSetDevice(cachecdevice);
      } else {
        realmObjectCopy.realmSetDevice(RealmDeviceRealmProxy.copyOrUpdate(realm, cdevice, update, cache));
      }
    }

    // Status is copied as is, null included.
    realmObjectCopy.realmSetStatus(realmObjectSource.realmGetStatus());
    return realmObject;
  }

  /**
   * Starting from 17, each step multiplies by 31 and adds the next part, and a null string adds 0.
   * The long is folded to int by XOR of its high and low 32 bits, so 0x100000001 gives
   * 0x100000000, which casts to 0.
   */
  @SuppressWarnings("cast")
  @Override public int hashCode() {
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
   * Requires the exact same class, then equal strings from proxyState.a().f() and the table's i(),
   * with null matching only null, and the same row c(); field contents are never compared.
   */
  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    RealmRecipientStatusRealmProxy aRecipientStatusRecord = (RealmRecipientStatusRealmProxy)o;

    String path = proxyState.a().f();
    String otherPath = aRecipientStatusRecord.proxyState.a().f();
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

    String tableName = proxyState.b().b().i();
    String otherTableName = aRecipientStatusRecord.proxyState.b().b().i();
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

    if (proxyState.b().c() != aRecipientStatusRecord.proxyState.b().c()) return false;

    return true;
  }

  @SuppressWarnings("ArrayToString")
  @Override public String toString() {
    // Fields are read only once RealmObject.b passes; otherwise a fixed placeholder is returned.
    if (!RealmObject.b(this)) {
      return "Invalid object";
    }
    StringBuilder stringBuilder = new StringBuilder("RealmRecipientStatus = proxy[");
    stringBuilder.append("{participant:");
    // Links print only the target class name or null, so printing never walks into related
    // records.
    stringBuilder.append(realmGetParticipant() != null ? "RealmParticipant" : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{device:");
    stringBuilder.append(realmGetDevice() != null ? "RealmDevice" : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{status:");
    // The getter is called twice, once for the null test and once for the value.
    stringBuilder.append(realmGetStatus() != null ? realmGetStatus() : "null");
    stringBuilder.append("}");
    stringBuilder.append("]");
    return stringBuilder.toString();
  }
}
