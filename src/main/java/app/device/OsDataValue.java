/*
 * Immutable value holding an OS release, code name and rooted flag behind Device.OsData's
 * accessors, with value equality against any OsData implementation carrying the same three values.
 */
package app.device;

final class OsDataValue extends Device.OsData {
  private final String osRelease;
  private final String osCodeName;
  private final boolean isRooted;

  OsDataValue(String osRelease, String osCodeName, boolean isRooted) {
    // Null strings are rejected here because equals and hashCode dereference both fields without
    // checks.
    if (osRelease == null) throw new NullPointerException("Null osRelease");
    this.osRelease = osRelease;
    if (osCodeName == null) throw new NullPointerException("Null osCodeName");
    this.osCodeName = osCodeName;
    this.isRooted = isRooted;
  }

  @Override public final boolean isRooted() {
    return isRooted;
  }

  @Override public final String getOsCodeName() {
    return osCodeName;
  }

  @Override public final String getOsRelease() {
    return osRelease;
  }

  @Override public final boolean equals(Object o) {
    if (o == this) return true;
    if (o instanceof Device.OsData) {
      Device.OsData osData = (Device.OsData) o;
      return osRelease.equals(osData.getOsRelease())
          && osCodeName.equals(osData.getOsCodeName())
          && isRooted == osData.isRooted();
    }
    return false;
  }

  @Override public final int hashCode() {
    // Folds each field in with xor and multiplication by 1000003; the flag adds 1231 when true and
    // 1237 when false, as Boolean.hashCode does.
    return ((((osRelease.hashCode() ^ 1000003) * 1000003) ^ osCodeName.hashCode()) * 1000003) ^ (isRooted ? 1231 : 1237);
  }

  @Override public final String toString() {
    return "OsData{osRelease=" + osRelease + ", osCodeName=" + osCodeName + ", isRooted=" + isRooted + '}';
  }
}
